/*
 * Starts Main under Robolectric with the log sent to standard output. It then runs the main Looper
 * ten seconds ahead so that the loader and the posted ad answers finish. Finally it prints the
 * visible text of the screen, followed by that of any dialog still showing.
 */
package com.garvitra;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

// Starts the app under Robolectric: `mvn -q test -Dtest=Start`.
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() {
		ShadowLog.stream = System.out;
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// Ten seconds is long enough for the loader, which MainTest expects to be gone by 10000
		// ms.
		ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS);
		System.out.println("== screen");
		print(main.getWindow().getDecorView());
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog");
			print(dialog.getWindow().getDecorView());
		}
	}

	static void print(View view) {
		// isShown also checks ancestors, so text inside hidden groups is skipped even though the
		// recursion still visits those groups.
		if (view instanceof TextView && view.isShown()) System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
	}
}
