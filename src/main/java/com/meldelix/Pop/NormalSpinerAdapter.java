/*
 * Binds the generic spinner adapter base to String items and adds nothing of its own.
 */
package com.meldelix.Pop;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {
	public NormalSpinerAdapter(Context context)
	{
		super(context);
	}
}
