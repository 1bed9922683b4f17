/*
 * Stand-in for the third-party widget cn.w.song.widget.navigation.PressNavigationBar
 * (an outside navigation-bar library not shipped with this repo). The app only declares
 * a field of this type (main/FirstAct.java), so a plain View subclass is enough.
 */
package cn.w.song.widget.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PressNavigationBar extends View {

	public PressNavigationBar(Context context) {
		super(context);
	}

	public PressNavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
