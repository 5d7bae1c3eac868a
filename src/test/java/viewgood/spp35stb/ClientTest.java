/*
 * Base class for the screen tests: before each test the server's address is saved as a preference
 * and the launcher screen is started from it. A recording proxy selector and an inline AsyncTask
 * executor are installed first, so that all traffic goes through the recorder and images load
 * synchronously. After each test everything pending is drained, the server is stopped, the
 * selector restored and the recorded list must be empty. The helpers act like a user or remote
 * control and finish with idle(), so what a test asserts is the settled screen.
 */
package viewgood.spp35stb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubserver.MediaServer;

/**
 * Starts the media server's stand-in, points the server-address setting at it and starts the
 * home screen from the manifest's launcher intent, as a user's first step. Each test then fails if
 * a screen sent a request to the server from the main thread.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ClientTest {
	protected MediaServer server;
	protected Application app;
	protected VGNTV_STBActivity home;
	private ProxySelector proxySelector;
	/** Requests made on the main thread; images aside, which the tests download in place. */
	private final List<URI> mainThreadRequests = Collections.synchronizedList(new ArrayList<URI>());

	@Before
	public void startHome() throws Exception {
		server = new MediaServer(0);
		// Every HTTP connection asks the default proxy selector, in the thread that opens it.
		Thread main = Thread.currentThread();
		// The old selector is kept so that stopServer can put it back; otherwise the recorder
		// would stay installed for every later test in the JVM.
		proxySelector = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Only the path is checked. Image URLs are left out because the inline executor
				// deliberately downloads them on the main thread.
				if (Thread.currentThread() == main && !uri.getPath().startsWith("/images/"))
					mainThreadRequests.add(uri);
				// A direct connection for every URI, so requests reach the local server whatever
				// the JVM's proxy settings are.
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		// Image downloads run in the calling thread, so each screen is complete once idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the address is saved before the home screen reads it
		// while it is being created.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(VGNTV_STBActivity.SERVER_ADDRESS_BUNDLE_KEY, server.address()).commit();
		// Starting from the launcher intent also checks that the manifest names VGNTV_STBActivity
		// as the launcher; the cast fails otherwise.
		home = (VGNTV_STBActivity) start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@After
	public void stopServer() {
		// Draining first lets queued requests finish while the server is still running.
		idle();
		server.stop();
		// The selector is restored before the assertion, so a failing test still leaves the
		// default selector in place for the tests after it.
		ProxySelector.setDefault(proxySelector);
		assertEquals("requests made on the main thread", Collections.emptyList(), mainThreadRequests);
	}

	/** Starts the activity an intent names, as the system would, and lets its requests finish. */
	protected static Activity start(Intent intent) throws ClassNotFoundException {
		// The class is looked up from the intent's component, so only explicit intents work: an
		// implicit one has a null component and throws. setup() takes the activity through create,
		// start and resume.
		Activity activity = Robolectric
				.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		idle();
		return activity;
	}

	/**
	 * Runs the main looper's messages and the screens' background requests, which AsyncTask's
	 * serial executor runs in order, until neither has anything left.
	 */
	protected static void idle() {
		// When the latch task runs, every task queued before it on the serial executor has
		// finished. Those tasks may post results to the main looper, so the loop repeats until the
		// looper has nothing left.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		do {
			main.idle();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			try {
				done.await();
			} catch (InterruptedException e) {
				// An interrupted wait becomes a test failure instead of being silently ignored.
				throw new AssertionError(e);
			}
		} while (!main.isIdle());
	}

	protected static Intent next(Activity activity) {
		// Takes the next started intent off the shadow's queue, so each intent is returned once;
		// the result is null when nothing was started.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Clicks the index-th button of the home screen's main row and starts the screen it asks for. */
	protected Activity openFromHome(int index) throws ClassNotFoundException {
		((LinearLayout) home.findViewById(R.id.LinearLayoutMainBtn)).getChildAt(index).performClick();
		return start(next(home));
	}

	/** Opens the detail screen of the index-th top program from the home screen's posters. */
	protected VodDetailActivity openTopProgram(int index) throws ClassNotFoundException {
		((Gallery) ((LinearLayout) home.findViewById(R.id.posterlayout)).getChildAt(0)).performItemClick(null, 5000 + index, 0);
		// Gallery positions are offset by 5000, so position 5000 + index is the poster at that
		// index; HomeTest shows the positions wrapping around the poster count.
		return (VodDetailActivity) start(next(home));
	}

	protected long rows(String table) {
		// Opens the app's played-records database anew on each call and closes it in finally, so
		// counts reflect what the screens committed.
		SQLiteDatabase db = app.openOrCreateDatabase("playedrecords.db", 0, null);
		try {
			return DatabaseUtils.queryNumEntries(db, table);
		} finally {
			db.close();
		}
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String lastDialog() {
		// Throws if no AlertDialog has been shown yet.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses a button of the dialog shown last and lets its handler run. */
	protected static void answerDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		idle();
	}

	/** Moves the remote's focus to a view and presses centre on it. */
	protected static void choose(View view) {
		// The assertion fails if the view cannot take focus. Both the down and the up event are
		// sent, which a complete key press needs.
		assertTrue(view.requestFocus());
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		idle();
	}

	protected static void press(View view, int keyCode) {
		assertTrue(view.requestFocus());
		// Unlike choose, this sends only the key-down event.
		view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		idle();
	}
}
