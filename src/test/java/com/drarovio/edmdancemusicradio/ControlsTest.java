/*
 * Robolectric tests that launch MainActivity through Launcher, mostly with a one-station list
 * pointing at a local StreamServer. They drive the UI and check the results through Robolectric
 * shadows: the audio manager, started intents, alert dialogs, the process kill flag,
 * notifications, the call state and the "Ads" log written by the ad stubs. The helpers all read
 * the activity field, so each test must assign it before calling them. Several tests click stop at
 * the end, and those using StreamServer close it through try-with-resources.
 */
package com.drarovio.edmdancemusicradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The volume bar, the menu, exit, the sliding panel, phone calls and the interstitials. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	/**
	 * Assigned by each test before any helper runs; every helper reads it.
	 */
	private MainActivity activity;

	private ShadowActivity shadow() {
		// The cast selects the shadowOf overload that returns ShadowActivity, which offers
		// clickMenuItem and getNextStartedActivity.
		return shadowOf((Activity) activity);
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean playing() {
		// A visible stop button is taken as the sign that a station is playing; the tests rely on
		// MainActivity swapping its play and stop buttons.
		return activity.findViewById(R.id.view_main_button_stop).getVisibility() == View.VISIBLE;
	}

	/** The decor's action bar: the content view's sibling. */
	private View actionBar() {
		ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content).getParent();
		// The loop has no bound and returns the first child whose id is not the content id. If
		// there were no such sibling, getChildAt would run past the last child, return null and
		// end in a NullPointerException.
		for (int i = 0; ; i++) {
			if (root.getChildAt(i).getId() != android.R.id.content) {
				return root.getChildAt(i);
			}
		}
	}

	/** Robolectric draws nothing: steps the panel's frames until it settles. */
	private void slide(SlidingUpPanelLayout panel, BooleanSupplier settled) {
		// Runs at most 200 frames of 16 ms, about 3.2 s of simulated time. Each frame moves the
		// clock, lets the panel's scroller compute its next position, then runs whatever that
		// posted to the main looper.
		for (int frame = 0; frame < 200 && !settled.getAsBoolean(); frame++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(16));
			panel.computeScroll();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails if the panel has not settled within those 200 frames.
		assertTrue(settled.getAsBoolean());
	}

	@Test
	public void theSeekBarSetsTheMusicVolume() throws Exception {
		// Passing null writes no station file, so whatever list is stored, or the bundled one, is
		// used.
		activity = Launcher.launch(null);
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		SeekBar seekBar = activity.findViewById(R.id.seekbar1);
		// Checks both directions: the bar is initialised from the music stream, and moving it
		// writes back to that stream.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), seekBar.getMax());
		assertEquals(audio.getStreamVolume(AudioManager.STREAM_MUSIC), seekBar.getProgress());
		seekBar.setProgress(seekBar.getMax() - 1);
		assertEquals(seekBar.getMax() - 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void theMenuOpensThePolicySharesAndLinksToMoreApps() throws Exception {
		activity = Launcher.launch(null);
		// getNextStartedActivity consumes each recorded intent, so the three menu checks read
		// their intents in order.
		shadow().clickMenuItem(R.id.action_policy_app);
		Intent policy = shadow().getNextStartedActivity();
		assertEquals(PolicyActivity.class.getName(), policy.getComponent().getClassName());
		// The started intent is only recorded, not run, so the policy activity is built by hand
		// from it to check what it shows.
		PolicyActivity policyActivity = Robolectric.buildActivity(PolicyActivity.class, policy).setup().get();
		// PolicyActivity sets a bare TextView as its content, so that view is the content frame's
		// first child.
		TextView policyText = (TextView) ((ViewGroup) policyActivity.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(policyText.getText().toString().startsWith("Privacy Policy"));

		shadow().clickMenuItem(R.id.action_share_app);
		Intent chooser = shadow().getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The share action arrives wrapped: the chooser carries the ACTION_SEND intent in
		// EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("EDM Dance Music by Example Apps", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Click the link for EDM Dance Music"));

		shadow().clickMenuItem(R.id.action_more_app);
		Intent more = shadow().getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().startsWith("market://search?q="));
	}

	@Test
	public void exitAsksFirstThenRemovesTheNotificationAndEndsTheProcess() throws Exception {
		try (StreamServer station = new StreamServer("HTTP/1.0 200 OK")) {
			activity = Launcher.launch(StreamServer.stations(station.link("http")));
			NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			click(R.id.view_main_button_play);
			// Waiting for the notification lets playback get under way before exit is tried.
			Launcher.waitFor(() -> !shadowOf(notifications).getAllNotifications().isEmpty());

			shadow().clickMenuItem(R.id.action_exit_app);
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Are you sure you want to exit?", shadowOf(ask).getMessage().toString());
			// Answering no closes the dialog without ending the process; waitFor runs queued tasks
			// until the dialog is gone.
			ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Launcher.waitFor(() -> !ask.isShowing());
			assertFalse(ShadowProcess.wasKilled(Process.myPid()));

			activity.onBackPressed();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Back raises a new dialog, not the dismissed one, so the identity check tells the two
			// apart.
			assertTrue(dialog != ask);
			assertEquals("Are you sure you want to exit?", shadowOf(dialog).getMessage().toString());
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// ShadowProcess only records the kill, so the test keeps running and can still check
			// that the notification was removed.
			Launcher.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
			// Stops playback so the player and its timer do not carry on after the test.
			click(R.id.view_main_button_stop);
		}
	}

	@Test
	public void theSlidingPanelMovesTheActionBarAndBackCollapsesIt() throws Exception {
		// Built without an intent or a station file of its own, since this test needs no stream.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		SlidingUpPanelLayout panel = activity.findViewById(R.id.sliding_layout);
		View compactTitle = activity.findViewById(R.id.view_main_text_meta_title);

		// At half expansion the panel counts as anchored; the action bar stays visible but is
		// moved up.
		panel.expandPanel(0.5f);
		slide(panel, panel::isPanelAnchored);
		assertEquals(View.VISIBLE, actionBar().getVisibility());
		assertTrue(actionBar().getTranslationY() < 0);
		// Back on an open panel collapses it instead of asking to exit, which the null latest
		// dialog confirms.
		activity.onBackPressed();
		slide(panel, () -> actionBar().getTranslationY() == 0);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Fully expanded, the panel hides the action bar and the compact title and station views.
		panel.expandPanel();
		slide(panel, panel::isPanelExpanded);
		assertEquals(View.GONE, actionBar().getVisibility());
		assertEquals(View.INVISIBLE, compactTitle.getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.view_main_station).getVisibility());
		// State is saved while the panel is fully expanded, so the activity rebuilt from it at the
		// end must start with the action bar gone.
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		activity.onBackPressed();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		slide(panel, () -> compactTitle.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, actionBar().getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_main_station).getVisibility());

		// The rebuilt activity replaces the field, so actionBar() now looks at the new window.
		activity = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
		assertEquals(View.GONE, actionBar().getVisibility());
	}

	@Test
	public void everyPhoneCallStopsThePlayingStationAndAnAnsweredOneResumesIt() throws Exception {
		try (StreamServer station = new StreamServer("HTTP/1.0 200 OK")) {
			activity = Launcher.launch(StreamServer.stations(station.link("http")));
			TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// Each inner array is one call, started by pressing play. RINGING alone stops
			// playback; OFFHOOK stops it and the following IDLE resumes it. The third call
			// therefore begins from a resumed station and stops again on ringing.
			int[][] calls = {{TelephonyManager.CALL_STATE_RINGING}, {TelephonyManager.CALL_STATE_OFFHOOK,
					TelephonyManager.CALL_STATE_IDLE}, {TelephonyManager.CALL_STATE_RINGING}};
			for (int[] call : calls) {
				click(R.id.view_main_button_play);
				assertTrue(playing());
				for (int state : call) {
					shadowOf(phone).setCallState(state);
					// Only the IDLE that ends an answered call counts as resumed. Then the station
					// name is back; otherwise the "RADIO STATION" placeholder shows.
					boolean resumed = state == TelephonyManager.CALL_STATE_IDLE;
					assertEquals(resumed, playing());
					assertEquals(resumed ? "Test Station" : "RADIO STATION",
							((TextView) activity.findViewById(R.id.view_main_station)).getText().toString());
				}
			}
		}
	}

	@Test
	public void everyFourthPickShowsAnInterstitial() throws Exception {
		// The link need not answer: the test counts ad log lines per pick, not playback.
		activity = Launcher.launch(StreamServer.stations("http://127.0.0.1:1/"));
		// Two "Ads" lines are logged at launch, before any pick.
		assertEquals(2, ShadowLog.getLogsForTag("Ads").size());
		ListView list = activity.findViewById(R.id.listView1);
		for (int pick = 1; pick <= 17; pick++) {
			list.performItemClick(list.getChildAt(0), 0, 0);
			// One interstitial per four picks, capped at four. For example, pick 7 gives 2 + 1 = 3
			// lines, and pick 17 gives 17 / 4 = 4, so 2 + 4 = 6.
			assertEquals(2 + Math.min(pick / 4, 4), ShadowLog.getLogsForTag("Ads").size());
		}
		// Index 5 is the sixth and last line, the fourth interstitial, so its unit id shows which
		// ad unit the fourth show uses.
		assertEquals("interstitial YOUR_INTERSTITIAL_AD_UNIT_ID_4", ShadowLog.getLogsForTag("Ads").get(5).msg);
		click(R.id.view_main_button_stop);
	}
}
