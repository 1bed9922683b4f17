/*
 * Starts the backend, launches whatever activity the manifest names as launcher, and runs three
 * seconds of looper time so its replies arrive. It then prints the visible view tree as indented
 * lines of class name, resource entry name and text.
 */
package com.meldelix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as its host would: the backend stand-in, then the manifest's launcher activity
 * under Robolectric; prints what the screen shows (each shown view's id name and text).
 * Not a test: README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startBackend();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class comes from the launch intent's component, so it follows the manifest rather
		// than a fixed activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		TestSupport.idleFor(3000);
		print(activity.getWindow().getDecorView(), "");
		TestSupport.stopBackend();
	}

	static void print(View v, String indent) {
		if (!v.isShown()) {
			return;
		}
		String line = "";
		// Only ids whose top byte is 0x7f, the package id of the app's own resources, are looked
		// up by entry name. Framework and generated ids print no name.
		if (v.getId() != View.NO_ID && v.getId() >>> 24 == 0x7f) {
			line = v.getResources().getResourceEntryName(v.getId());
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			line += " \"" + ((TextView) v).getText() + "\"";
		}
		if (!line.isEmpty()) {
			System.out.println(indent + v.getClass().getSimpleName() + " " + line.trim());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Children go one step deeper only under a printed line, so unnamed wrapper
				// layouts add no indentation.
				print(((ViewGroup) v).getChildAt(i), indent + (line.isEmpty() ? "" : "  "));
			}
		}
	}
}
