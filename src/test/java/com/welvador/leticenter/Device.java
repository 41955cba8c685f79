/*
 * Helpers that every test class calls around its runs. start creates the local server once per
 * process and reseeds it on later calls, closes any open database, grants permissions and
 * registers sound files with the media player shadow. stop waits for the AsyncTask pool to drain,
 * runs what those tasks posted to the main looper, and closes the database. waitFor and settle
 * pump the main looper while background threads work, because under Robolectric main-thread
 * callbacks run only when the looper is idled. The server and the URL system property are shared
 * static state, so each test must call start before it touches the network.
 */
package com.welvador.leticenter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Looper;

import com.welvador.leticenter.filesystem.Filesystem;
import com.welvador.leticenter.network.requests.NRequest;
import com.welvador.leticenter.persist.DatabaseManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import stub.StubServer;

/**
 * The device's part of a run: the stand-in server the app talks to, the permissions the manifest
 * asks for, and time passing on the main thread while background work finishes.
 */
public final class Device {
	/**
	 * Kept across tests in the same process; later starts reset it instead of opening a new one.
	 */
	private static StubServer server;

	private Device() {
	}

	/**
	 * Starts (once) or reseeds the stand-in server, points the app at it, grants permissions and
	 * gives the media player the seed's sounds.
	 */
	public static StubServer start() throws Exception {
		if (server == null) {
			server = new StubServer(0);
		} else {
			server.reset();
		}
		// Set on every start, since serverDown may have changed it in an earlier test.
		System.setProperty(NRequest.SERVER_URL_SETTING, server.getBaseUrl());
		// A database left open by an earlier run belongs to another app folder.
		DatabaseManager.getInstance(true).stop();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET,
			Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WAKE_LOCK);
		// The media player's view of the sound files the app stores.
		for (String sound : new String[] {"bg.wav", "knock.wav"}) {
			// Registered by absolute path inside the sounds directory so that a player opened on
			// those files can prepare; 200 is the reported duration in milliseconds and 0 the
			// preparation delay.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Filesystem.getFileHandle(sound,
				Filesystem.Directory.COMIC_SOUNDS_DIR).getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200, 0));
		}
		return server;
	}

	/** Points the app at an address where nothing answers. */
	public static void serverDown() {
		System.setProperty(NRequest.SERVER_URL_SETTING, "http://127.0.0.1:9");
	}

	/** Lets the app's background tasks finish, then closes its database, as the process ends. */
	public static void stop() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// The pool must look idle on five checks in a row, 20 ms apart; a task that starts between
		// checks resets the count to 0, so work chained off a finishing task is waited for too.
		for (int quiet = 0; quiet < 5; ) {
			waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
			Thread.sleep(20);
			quiet = (pool.getActiveCount() == 0) ? quiet + 1 : 0;
		}
		// Runs the callbacks the finished tasks posted, such as onPostExecute, before the database
		// is closed beneath them.
		shadowOf(Looper.getMainLooper()).idle();
		DatabaseManager.getInstance(true).stop();
	}

	/** Runs the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// The looper is idled before each check so results posted by background threads reach
			// the main thread; a condition that already holds returns without sleeping.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Lets background work started now run to its end. */
	public static void settle() throws Exception {
		// 25 rounds of 20 ms give background threads about half a second, with the main looper
		// idled between rounds and once more at the end.
		for (int i = 0; i < 25; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
