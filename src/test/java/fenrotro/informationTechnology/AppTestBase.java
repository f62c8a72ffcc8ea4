/*
 * Runs each test in Robolectric against a ContentServer started on a free local port over a
 * temporary catalogue folder, with the app's preferences set to its address and credentials. After
 * each test the server stops and the app's static fields are nulled so the next test's Application
 * starts empty. Helpers create catalogue magazines, start the library, click menu items, pump the
 * main looper until a condition or toast appears and send synthetic touches. A test adds magazines
 * before getMagazines so the fetch sees them.
 */
package fenrotro.informationTechnology;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import contentserver.ContentServer;
import fenrotro.model.ResourcesEx;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The app as it starts here: storage mounted, the content server stand-in on 127.0.0.1 with a
 * catalogue the test fills, the server preferences pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The server is built with these credentials and the preferences carry the same ones, so logIn
	 * succeeds.
	 */
	protected static final String USER = "demo_user";
	protected static final String PASSWORD = "secret";

	/**
	 * The catalogue lives here and is deleted after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	protected File catalogue;
	protected ContentServer server;
	protected int port;

	@Before
	public void startServer() throws IOException {
		// Makes Robolectric report external storage as mounted for the app's files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		catalogue = folder.newFolder("catalogue");
		server = new ContentServer(catalogue, USER, PASSWORD);
		// Port 0 lets the server pick one; the port it returns is the one written to the
		// preferences.
		port = server.start(0);
		// commit writes synchronously, so the preferences are in place before the test body runs.
		InformationTechnologyApplication.getPrefs().edit()
				.putString(ResourcesEx.prefServerHostnamePort, "http://127.0.0.1:" + port)
				.putString(ResourcesEx.prefUsername, USER)
				.putString(ResourcesEx.prefPassword, PASSWORD).commit();
	}

	@After
	public void stopServer() throws Exception {
		server.stop();
		resetSingletons();
	}

	/** Static fields outlive a test here: the next Application starts from nothing. */
	private static void resetSingletons() throws Exception {
		// Closed before its field is nulled so the database is not left open.
		InformationTechnologyApplication.getDB().close();
		// A renamed field makes getDeclaredField throw, failing teardown.
		for (String name : new String[] { "bpfWsConsumer", "sessionDataInstance", "model", "stContext", "purchaseDataBase", "prefs" }) {
			Field field = InformationTechnologyApplication.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
	}

	/** The process starts again: the Application's onCreate over the same storage and database. */
	protected static void restartApplication() throws Exception {
		resetSingletons();
		// Reruns onCreate on the same Application, so state rebuilt from storage and the database
		// is what a fresh start would load.
		RuntimeEnvironment.getApplication().onCreate();
	}

	/** A magazine folder: its data, a cover and pages of widths 100, 110, ... to tell them apart. */
	protected void addMagazine(String id, String date, boolean free, int pages) throws IOException {
		File dir = new File(catalogue, id);
		dir.mkdirs();
		StringBuilder files = new StringBuilder();
		for (int i = 1; i <= pages; i++) {
			// Three pages give 001.jpg, 002.jpg and 003.jpg, joined by commas into the pages
			// entry.
			String name = String.format("%03d.jpg", i);
			// Width 90 + 10 * i: 100 for the first page, 110 for the second.
			ImageIO.write(new BufferedImage(90 + 10 * i, 150, BufferedImage.TYPE_INT_RGB), "jpg", new File(dir, name));
			files.append(i > 1 ? "," : "").append(name);
		}
		// The 60-pixel width is what LibraryTest checks for a slot without a placeholder.
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "cover.png"));
		try (FileWriter data = new FileWriter(new File(dir, "magazine.properties"))) {
			data.write("code=" + id + "\ndate=" + date + "\ntitle=Revista " + id + "\nprice=10\nisFree=" + free
					+ "\ntype=IT\npages=" + files + "\n");
		}
	}

	protected MainActivity startLibrary() {
		// setup drives the activity through create, start and resume.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	protected static void menu(MainActivity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
	}

	/** Runs the main looper while the app's background tasks work, up to 20 seconds. */
	protected static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// After 20000 ms the assertion fails, reporting the latest toast.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out; last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			// idle runs the main-thread messages that background tasks posted, such as
			// onPostExecute.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	protected static void waitForToast(int message) throws InterruptedException {
		// String.valueOf turns a missing toast into the text "null" instead of throwing.
		waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(ResourcesEx.getString(message)));
	}

	protected static void logIn(MainActivity activity) throws InterruptedException {
		menu(activity, R.id.menuitem_login);
		waitForToast(ResourcesEx.msgLoginCompleted);
	}

	protected static void getMagazines(MainActivity activity) throws InterruptedException {
		menu(activity, R.id.menuitem_get_numbers);
		// The dialog is captured right after the click, when the fetch task has just shown it.
		Dialog progress = ShadowDialog.getLatestDialog();
		waitUntil(() -> !progress.isShowing());
	}

	/** A finger down at the view's center, moved by dx, lifted after the given time. */
	protected static void touch(View view, float dx, long heldMillis) {
		long down = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// A touch with no movement sends no move event.
		if (dx != 0)
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		// The lift's event time is the down time plus heldMillis, which Swep compares with
		// C_LONG_CLICK_DURATION.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + heldMillis, MotionEvent.ACTION_UP, x + dx, y, 0));
	}

	protected static void tap(View view) {
		touch(view, 0, 100);
	}
}
