/*
 * Robolectric tests of playback. Each launches MainActivity through Launcher with a one-station
 * list, usually pointing at a StreamServer on loopback. They check the screen, the loading dialog,
 * the notification, the timer and toasts, and through the server's listenerLeft latch whether the
 * app closed its socket. awaitTitles is the shared sync point: it waits until the ICY name, and
 * then the StreamTitle sent by StreamServer, reach both title views.
 */
package com.drarovio.edmdancemusicradio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
	private MainActivity activity;

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shown(int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private void pickFirstRow(int list) {
		ListView listView = activity.findViewById(list);
		// performItemClick runs the list's click listener as a tap on the first row would.
		listView.performItemClick(listView.getChildAt(0), 0, 0);
	}

	/** Starts the app on a one-station list, picks that station and waits for its titles. */
	private void playFirstRow(String link) throws Exception {
		activity = Launcher.launch(StreamServer.stations(link));
		pickFirstRow(R.id.listView1);
		awaitTitles();
	}

	private void awaitTitles() throws InterruptedException {
		// Titles arrive in order: first the icy-name header "Test FM", then the StreamTitle from
		// the first metadata block. Waiting for each in turn keeps the test in step with the
		// player.
		Launcher.waitFor(() -> text(R.id.view_main_text_meta_title).equals("Test FM"));
		assertEquals("Test FM", text(R.id.view_main_text_meta_title1));
		Launcher.waitFor(() -> text(R.id.view_main_text_meta_title).equals("Artist - Song"));
		assertEquals("Artist - Song", text(R.id.view_main_text_meta_title1));
	}

	@Test
	public void pickingAStationPlaysItAndPostsTheNotification() throws Exception {
		try (StreamServer station = new StreamServer("HTTP/1.0 200 OK")) {
			activity = Launcher.launch(StreamServer.stations(station.link("http")));
			pickFirstRow(R.id.listView1);
			// The loading dialog must already be showing straight after the pick, before any
			// stream data has been handled.
			ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			assertEquals("Test Station", text(R.id.view_main_station));
			assertEquals("Test Station", text(R.id.view_main_station1));
			assertTrue(shown(R.id.view_main_button_stop) && shown(R.id.view_main_button_stopbig));
			assertFalse(shown(R.id.view_main_button_play) || shown(R.id.view_main_button_playbig));
			awaitTitles();
			// The dialog closes once the titles have arrived.
			assertFalse(loading.isShowing());

			NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification notification = shadowOf(manager).getAllNotifications().get(0);
			assertEquals("EDM Dance Music", notification.extras.getString(Notification.EXTRA_TITLE));
			assertEquals("Test FM", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			// The content intent returns to MainActivity; CLEAR_TOP with SINGLE_TOP reuses the
			// running instance rather than stacking a new one.
			Intent back = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
			assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());

			// Moving the clock 65 s lets the next timer tick show 1:05, that is, minutes followed
			// by two-digit seconds.
			ShadowSystemClock.advanceBy(Duration.ofSeconds(65));
			Launcher.waitFor(() -> text(R.id.timerValue).equals("1:05"));
			activity.findViewById(R.id.view_main_button_stop).performClick();
		}
	}

	@Test
	public void playWithNothingPickedPlaysTheFirstStation() throws Exception {
		try (StreamServer station = new StreamServer("HTTP/1.0 200 OK")) {
			activity = Launcher.launch(StreamServer.stations(station.link("http")));
			// The big play button with no row picked must still play, and it picks the first
			// station.
			activity.findViewById(R.id.view_main_button_playbig).performClick();
			assertEquals("Test Station", text(R.id.view_main_station1));
			awaitTitles();
			activity.findViewById(R.id.view_main_button_stopbig).performClick();
		}
	}

	@Test
	public void stopClosesTheStreamAndResetsTheScreen() throws Exception {
		try (StreamServer station = new StreamServer("HTTP/1.0 200 OK")) {
			playFirstRow(station.link("http"));
			activity.findViewById(R.id.view_main_button_stop).performClick();
			// The latch counts down when the server's write fails, which happens once the app has
			// closed the socket.
			assertTrue(station.listenerLeft.await(5, TimeUnit.SECONDS));
			assertEquals("SONG TITLE", text(R.id.view_main_text_meta_title));
			assertEquals("SONG TITLE", text(R.id.view_main_text_meta_title1));
			assertEquals("RADIO STATION", text(R.id.view_main_station));
			assertEquals("RADIO STATION", text(R.id.view_main_station1));
			assertTrue(shown(R.id.view_main_button_play) && shown(R.id.view_main_button_playbig));
			assertFalse(shown(R.id.view_main_button_stop) || shown(R.id.view_main_button_stopbig));
			assertEquals("0:00", text(R.id.timerValue));
			// Stop also clears the checked row in every tab's list.
			for (int list : new int[] {R.id.listView1, R.id.listView2, R.id.listView3}) {
				assertEquals(ListView.INVALID_POSITION, ((ListView) activity.findViewById(list)).getCheckedItemPosition());
			}
		}
	}

	@Test
	public void destroyingWhilePlayingReleasesThePlayerTimerAndCallListener() throws Exception {
		try (StreamServer station = new StreamServer("HTTP/1.0 200 OK")) {
			playFirstRow(station.link("http"));
			// As on rotation; the controller's own steps would idle the looper behind a live timer.
			ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(activity);
			// The server's failed write proves that destroy closed the stream.
			assertTrue(station.listenerLeft.await(5, TimeUnit.SECONDS));
			// Drains the tasks still queued, which the stopped timer no longer refills.
			Launcher.waitFor(shadowOf(Looper.getMainLooper())::isIdle);
			// Clears the log so that any line tagged EndCallListener could only come from the call
			// below; an empty result means the listener no longer reacts.
			ShadowLog.clear();
			TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
			assertTrue(ShadowLog.getLogsForTag("EndCallListener").isEmpty());
		}
	}

	@Test
	public void anUnreachableStationIsReported() throws Exception {
		int closedPort;
		// Binds an ephemeral port and closes it at once, so the port is most likely free and a
		// connect to it is refused.
		try (ServerSocket probe = new ServerSocket(0)) {
			closedPort = probe.getLocalPort();
		}
		activity = Launcher.launch(StreamServer.stations("http://127.0.0.1:" + closedPort + "/"));
		pickFirstRow(R.id.listView1);
		Launcher.waitFor(() -> "Station Unavailable".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(R.id.view_main_button_play));
		assertFalse(shown(R.id.view_main_button_stop));
	}

	@Test
	public void withNoConnectionNothingPlays() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, NetworkUtil reports "no connection", and the launch answers with
		// the alert checked below.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		activity = Launcher.launch(StreamServer.stations("http://127.0.0.1:1/"));
		assertEquals("NO CONNECTION!!!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		activity.findViewById(R.id.view_main_button_play).performClick();
		assertEquals("NO CONNECTION", ShadowToast.getTextOfLatestToast());
		// Moves the clock 3 s and runs one due task if there is one, then checks that nothing has
		// started.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
		if (!shadowOf(activity.getMainLooper()).isIdle()) {
			shadowOf(activity.getMainLooper()).runOneTask();
		}
		assertEquals("0:00", text(R.id.timerValue));
		assertEquals("RADIO STATION", text(R.id.view_main_station));
		assertTrue(shown(R.id.view_main_button_play));
	}

	@Test
	public void anIcyLinkPlaysThroughTheIcyHandler() throws Exception {
		// An icy link with an ICY status line goes through IcyURLStreamHandler; awaitTitles shows
		// that its headers and metadata still parse.
		try (StreamServer station = new StreamServer("ICY 200 OK")) {
			playFirstRow(station.link("icy"));
			activity.findViewById(R.id.view_main_button_stop).performClick();
		}
	}
}
