/*
 * Drives the Main activity under Robolectric and checks its buttons, loader, dialogs, shared
 * links, ad flow and stored counters, then the violin it opens. Each test sets the network through
 * launch before the activity is built, because the ad classes read the network only when their
 * posted answers run. idle then moves the main Looper forward so those answers, the loader's
 * stages and the delayed back handling take place. The ad classes report only through the Android
 * log, so the tests count exact log lines per tag.
 */
package com.garvitra;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Kept from the last launch so that a test can pause, stop, restart and resume the same
	 * activity.
	 */
	ActivityController<Main> controller;

	/**
	 * A null state means no active network at all. CONNECTING gives a network that exists but is
	 * not connected, since isConnected is true only for CONNECTED.
	 */
	Main launch(NetworkInfo.State network) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// valueOf on the name works because the states used here share their names with
		// DetailedState constants.
		shadowOf(cm).setActiveNetworkInfo(network == null ? null : ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.valueOf(network.name()), ConnectivityManager.TYPE_WIFI, 0, true, network));
		// setup runs the whole start-up sequence, so the network has to be set before this call.
		controller = Robolectric.buildActivity(Main.class).setup();
		return controller.get();
	}

	static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}

	static long logged(String tag, String message) {
		// Counts only messages equal to the whole text, so a longer line that starts with it is
		// not counted.
		return ShadowLog.getLogsForTag(tag).stream().filter(l -> l.msg.equals(message)).count();
	}

	/**
	 * Searches depth first from view for the first TextView, buttons included, whose text matches
	 * exactly, and returns null if there is none.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	static void click(Main main, String button) {
		find(main.getWindow().getDecorView(), button).performClick();
	}

	static Intent started() {
		// Each call removes the intent it returns, so a second call gives the next activity that
		// was started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static AlertDialog dialog() {
		// Null when no alert dialog has been shown, which offlineLaunchHasNoLoader relies on.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void launchShowsButtonsBannerAndLoaderThroughItsStages() {
		// The network is present but not connected, so the loader is expected to appear even
		// though every ad request fails.
		Main main = launch(NetworkInfo.State.CONNECTING);
		for (String button : new String[] {"Start", "About", "More Apps", "Share", "Sponsor", "Exit"})
			assertNotNull(button, find(main.getWindow().getDecorView(), button));
		assertSame(main.mAdView, ((LinearLayout) main.findViewById(R.id.admobbanner)).getChildAt(0));
		assertEquals("Preparing data...", shadowOf(dialog()).getTitle());
		// The waits add up: the title changes at 2000 ms and at 6000 ms, and the loader is gone by
		// 10000 ms.
		idle(2000);
		assertEquals("Stage 2 loading...", shadowOf(dialog()).getTitle());
		idle(4000);
		assertEquals("Almost ready...", shadowOf(dialog()).getTitle());
		assertTrue(dialog().isShowing());
		idle(4000);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void offlineLaunchHasNoLoader() {
		launch(null);
		assertNull(dialog());
	}

	@Test
	public void moreAppsOpensTheMarketSearch() {
		click(launch(null), "More Apps");
		assertEquals("market://search?q=pub:\"ExampleDev\"", started().getDataString());
	}

	@Test
	public void shareOffersTheStoreLink() {
		click(launch(null), "Share");
		Intent chooser = started(), send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("https://play.google.com/store/apps/details?id=com.garvitra", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void sponsorShowsAdMobElseFacebook() {
		Main main = launch(NetworkInfo.State.CONNECTED);
		// Gives the posted ad loads time to answer. A launch ad may already have shown by now, so
		// the Facebook count is taken as a baseline.
		idle(3000);
		long facebook = logged("FacebookAds", "interstitial shown");
		click(main, "Sponsor");
		assertEquals(1, logged("AdMob", "interstitial shown"));
		assertEquals(1, logged("FlurryAgent", "event: Click On Ad Button"));
		// The first click used up the AdMob ad, and no idle has let it reload, so this click is
		// expected to fall back to Facebook.
		click(main, "Sponsor");
		assertEquals(1, logged("AdMob", "interstitial shown"));
		assertEquals(facebook + 1, logged("FacebookAds", "interstitial shown"));
	}

	@Test
	public void exitDialogButtons() {
		Main main = launch(null);
		main.onBackPressed();
		assertEquals("EXIT APP?", shadowOf(dialog()).getTitle());
		// The exit dialog borrows the shared exit banner and hides the main banner until the
		// dialog closes.
		assertSame(Main.exitAdView, main.linear.getChildAt(0));
		assertEquals(View.GONE, main.mAdView.getVisibility());
		dialog().findViewById(R.id.button2).performClick();
		assertEquals("market://search?q=pub:\"ExampleDev\"", started().getDataString());
		dialog().findViewById(R.id.button3).performClick();
		assertFalse(dialog().isShowing());
		assertEquals(View.VISIBLE, main.mAdView.getVisibility());
		// Reopens the exit dialog directly, passing no view.
		main.custom_exit(null);
		dialog().findViewById(R.id.button1).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void secondBackLeavesOnlyWithinTwoSeconds() {
		Main main = launch(null);
		main.onBackPressed();
		// Closing the dialog with back is expected to restore the banner once idle(0) runs the
		// posted work.
		dialog().onBackPressed();
		idle(0);
		assertEquals(View.VISIBLE, main.mAdView.getVisibility());
		// After a 2000 ms wait, one back press on its own does not finish the activity; only a
		// second press straight after it does.
		idle(2000);
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void chartboostStartAdShowsAndBackClosesIt() {
		Main main = launch(NetworkInfo.State.CONNECTED);
		// The start interstitial is shown from a posted task, so it appears only after the Looper
		// has idled.
		idle(1000);
		assertEquals(1, logged("Chartboost", "interstitial shown: guitars_start"));
		// The open interstitial takes the first back press, which closes it and logs the close, so
		// no exit dialog appears yet.
		main.onBackPressed();
		assertEquals(1, logged("FlurryAgent", "event: CB_guitars_start -> Closed"));
		assertNotEquals("EXIT APP?", shadowOf(dialog()).getTitle());
		main.onBackPressed();
		assertEquals("EXIT APP?", shadowOf(dialog()).getTitle());
	}

	@Test
	public void chartboostStartAdIsVetoedWhileAdMobShows() {
		launch(NetworkInfo.State.CONNECTED);
		// Set before the posted show runs, so the delegate's display check is expected to refuse
		// the ad.
		Main.AdMob_showing = true;
		idle(1000);
		assertEquals(0, logged("Chartboost", "interstitial shown: guitars_start"));
	}

	@Test
	public void everyThirdResumeAsksForTheResumeAdAndFallsBack() {
		Main main = launch(null);
		idle(1000);
		assertEquals("1", main.read("adcount_res"));
		controller.pause().resume();
		assertEquals("2", main.read("adcount_res"));
		idle(1000);
		assertEquals(0, ShadowLog.getLogsForTag("Interstitial").size());
		controller.pause().resume();
		// The counter goes from 2 back to 0 on the third resume, and that is when the resume ad is
		// requested. With no network, the request fails to load.
		assertEquals("0", main.read("adcount_res"));
		idle(1000);
		assertEquals(1, logged("FlurryAgent", "event: CB_guitars_resume -> FailedLoaded"));
		assertEquals(1, logged("FlurryAgent", "event: CB_guitars_start -> FailedLoaded"));
		assertEquals(1, logged("Interstitial", "false"));
	}

	@Test
	public void startsAreCountedUntilAnAdMobAdCloses() {
		Main main = launch(NetworkInfo.State.CONNECTED);
		String first = main.read("intx");
		controller.pause().stop().restart().resume();
		// One full stop and restart cycle adds one to the start count.
		assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(main.read("intx")));
		idle(3000);
		click(main, "Sponsor");
		// AdMob's close callback is posted, so idling lets it run and reset the count to zero.
		idle(100);
		assertEquals("0", main.read("intx"));
	}

	@Test
	public void launchAdShowsOnceFromTheFirstNetworkToLoad() {
		launch(NetworkInfo.State.CONNECTED);
		idle(3000);
		// Whichever network loads first shows its ad, so the sum of the two counts, not either
		// count alone, must be exactly one.
		assertEquals(1, logged("FacebookAds", "interstitial shown") + logged("AdMob", "interstitial shown"));
	}

	@Test
	public void aboutShowsTheAppName() {
		click(launch(null), "About");
		assertEquals("Violin", shadowOf(dialog()).getTitle());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Dismissal is posted, so it is checked only after the Looper has run.
		idle(0);
		assertFalse(dialog().isShowing());
	}

	@Test
	public void startOpensTheViolinThatPlaysItsNotes() {
		click(launch(null), "Start");
		Intent intent = started();
		assertEquals(LaunchViolin.class.getName(), intent.getComponent().getClassName());
		LaunchViolin violin = Robolectric.buildActivity(LaunchViolin.class, intent).setup().get();
		ViolinView view = (ViolinView) ((ViewGroup) violin.findViewById(android.R.id.content)).getChildAt(0);
		// x at 2.5/4 of the width selects string 2, the A at 440 Hz, and y = 0 gives the open
		// string. y = 0.99 falls in band 7 (0.99 × 8 = 7.92), which is seven semitones up, about
		// 659 Hz. The 3 Hz tolerance covers the error of the crossing count.
		assertEquals(440, played(view, 2.5f / 4, 0), 3);
		assertEquals(440 * Math.pow(2, 7 / 12.0), played(view, 2.5f / 4, 0.99f), 3);
	}

	/**
	 * Estimates the pitch that a touch plays at fractions x and y of the view's size. It captures
	 * the written PCM and counts sign changes between the 16-bit samples.
	 */
	static double played(View view, float x, float y) {
		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> pcm.write(data, 0, data.length));
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x * view.getWidth(), y * view.getHeight(), 0));
		byte[] b = pcm.toByteArray();
		int crossings = 0, last = 0;
		for (int i = 0; i < b.length; i += 2) {
			// Samples are stored low byte first, as ViolinView writes them; the short cast
			// sign-extends the result.
			int s = (short) ((b[i + 1] << 8) | (b[i] & 0xff));
			// Zero samples are skipped and last keeps the latest nonzero one, so the silent ends
			// of the envelope add no crossings.
			if (s != 0 && last != 0 && (s > 0) != (last > 0)) crossings++;
			if (s != 0) last = s;
		}
		// A sawtooth changes sign twice per cycle, so half the crossings give the number of
		// cycles, divided by the length in seconds (samples ÷ RATE). For example, 440 Hz for 0.5 s
		// gives about 440 crossings, which is 220 cycles, which is 440 Hz.
		return crossings / 2 / (b.length / 2.0 / ViolinView.RATE);
	}

	@Test
	public void touchMapsToTheNearestStringAndItsSemitone() {
		// On a 400 by 800 view, each string is 100 px wide and each semitone band is 100 px tall.
		// x = 400 gives 4, which is clamped to string 3, and y = 800 gives 8, which is clamped to
		// semitone 7. y = 99 gives 0.99, which truncates to 0.
		assertEquals(196.00, ViolinView.frequency(0, 0, 400, 800), 0);
		assertEquals(659.26, ViolinView.frequency(399, 0, 400, 800), 0);
		assertEquals(659.26, ViolinView.frequency(400, 0, 400, 800), 0);
		assertEquals(293.66, ViolinView.frequency(100, 99, 400, 800), 0);
		assertEquals(293.66 * Math.pow(2, 1 / 12.0), ViolinView.frequency(199, 100, 400, 800), 1e-9);
		assertEquals(659.26 * Math.pow(2, 7 / 12.0), ViolinView.frequency(300, 800, 400, 800), 1e-9);
	}
}
