/*
 * Carries a View inside a Serializable extra; the transient field is skipped when serialized, so a
 * copy read back holds a null view.
 */
package com.meldelix.jf;

import android.view.View;

import java.io.Serializable;

/**
 * 通过 Bundle 传递列表项的 View（只在进程内经 Handler 传递，View 不参与序列化）
 */
public class ListDate implements Serializable {

	private static final long serialVersionUID = 1L;

	private transient View view;

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

}
