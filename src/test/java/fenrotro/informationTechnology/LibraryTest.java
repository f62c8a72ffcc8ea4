/*
 * Drives the library end to end against the content server: fetching the catalogue, downloading
 * free magazines, the free quota, resuming a failed download, deleting by a long hold, cover
 * placeholders, clearing the cache and paging. Each test fills the catalogue, logs in and fetches
 * through the menu, acts through synthetic touches or menu items, then checks the Model, the
 * database, the stored files and the selector's slots.
 */
package fenrotro.informationTechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fenrotro.helpers.Helper;
import fenrotro.helpers.UIImageSelector;
import fenrotro.model.MagazineEntity;
import fenrotro.model.MagazinePageEntity;
import fenrotro.model.Model;
import fenrotro.model.ResourcesEx;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

public class LibraryTest extends AppTestBase {

	private MainActivity library;
	private Model model;

	/**
	 * Login comes first because the get-numbers item needs a completed login.
	 */
	private MainActivity libraryWithMagazines() throws Exception {
		library = startLibrary();
		model = InformationTechnologyApplication.getModel();
		logIn(library);
		getMagazines(library);
		return library;
	}

	/**
	 * Only visible slots count, so a magazine on another page or already deleted gives null.
	 */
	private ImageView cover(String magazineId) {
		for (int i = 0; i < model.imageSlector.getCount(); i++) {
			if (model.imageSlector.getItem(i).magazineId.equals(magazineId) && model.imageSlector.getItemImage(i).getVisibility() == View.VISIBLE)
				return model.imageSlector.getItemImage(i);
		}
		return null;
	}

	/**
	 * Fails by timeout when the download ends in an error instead.
	 */
	private void download(String magazineId) throws Exception {
		tap(cover(magazineId));
		waitForToast(ResourcesEx.msgNumberDownloadedComplete);
	}

	private boolean pageOnStorage(String magazineId, int page) {
		// Page numbers are zero-based, turned into a file name by makePageNumber.
		return new File(Helper.composeMagazineFile(magazineId, MagazinePageEntity.makePageNumber(page))).isFile();
	}

	@Test
	public void aStartShowsTheSavedMagazinesAndTheVersion() throws Exception {
		addMagazine("90", "2012-01-01", true, 1);
		addMagazine("91", "2012-02-01", false, 1);
		libraryWithMagazines();
		download("90");

		// Static state is gone; only what storage and the database kept is loaded again.
		restartApplication();
		// Starting twice checks a second activity over the same Model, whose selector
		// handleControls clears and rebuilds.
		startLibrary();
		library = startLibrary();
		model = InformationTechnologyApplication.getModel();
		// Fifteen slots, one page, even after two starts.
		assertEquals(15, model.imageSlector.getCount());
		// Only the downloaded magazine is kept; the one that was only a catalogue cover is not.
		assertEquals(1, model.magazines.size());
		assertTrue(cover("90") != null);
		assertNull(cover("91"));
		// No extra version info is added here, so the text is the bare version.
		assertEquals(ResourcesEx.VERSION_INFO, ((TextView) library.findViewById(R.id.txtVersion)).getText().toString());
	}

	@Test
	public void acquireAndDownloadAFreeMagazine() throws Exception {
		addMagazine("20", "2012-01-01", true, 3);
		libraryWithMagazines();
		tap(cover("20"));
		// This toast is shown at the tap, before the background download ends.
		assertEquals(ResourcesEx.getString(ResourcesEx.msgDownloadingStarted) + "Revista 20", ShadowToast.getTextOfLatestToast());
		waitForToast(ResourcesEx.msgNumberDownloadedComplete);

		assertEquals("Revista 20" + ResourcesEx.getString(ResourcesEx.msgNumberDownloadedComplete), ShadowToast.getTextOfLatestToast());
		assertTrue(model.getMagazineById("20").isAcquired());
		// The acquired state is both in memory and saved in the database.
		assertTrue(InformationTechnologyApplication.getDB().getMagazineByID("20").isAcquired());
		for (int page = 0; page < 3; page++)
			assertTrue(pageOnStorage("20", page));
	}

	@Test
	public void pastTheFreeQuotaOnlyFreeMagazinesAreAcquired() throws Exception {
		addMagazine("21", "2012-01-01", false, 1);
		addMagazine("22", "2012-02-01", false, 1);
		addMagazine("23", "2012-03-01", false, 1);
		addMagazine("24", "2012-04-01", true, 1);
		libraryWithMagazines();
		download("21");
		download("22");
		assertEquals(0, model.freeMagazineAvailable());

		tap(cover("23"));
		assertEquals(ResourcesEx.getString(ResourcesEx.msgBillingNotSupported), ShadowToast.getTextOfLatestToast());
		assertTrue(model.getMagazineById("23").isCover());
		assertFalse(pageOnStorage("23", 0));

		download("24");
		assertTrue(model.getMagazineById("24").isAcquired());
	}

	@Test
	public void aFailedDownloadStaysDownloadingAndResumes() throws Exception {
		addMagazine("30", "2012-01-01", true, 3);
		// Moving the second page out of the catalogue makes the download fail partway; moving it
		// back lets the next tap resume.
		File page = new File(catalogue, "30/002.jpg");
		File aside = new File(folder.getRoot(), "002.jpg");
		assertTrue(page.renameTo(aside));
		libraryWithMagazines();

		tap(cover("30"));
		waitForToast(ResourcesEx.errDownloadingMagazinePagesInterrupted);
		assertTrue(model.getMagazineById("30").isDownloading());
		assertTrue(InformationTechnologyApplication.getDB().getMagazineByID("30").isDownloading());
		// The second page, index 1, never reached storage.
		assertFalse(pageOnStorage("30", 1));

		assertTrue(aside.renameTo(page));
		// This tap takes the downloading branch and resumes the download.
		download("30");
		assertTrue(model.getMagazineById("30").isAcquired());
		for (int i = 0; i < 3; i++)
			assertTrue(pageOnStorage("30", i));
	}

	@Test
	public void holdingACoverDeletesItsMagazine() throws Exception {
		addMagazine("40", "2012-01-01", true, 2);
		libraryWithMagazines();
		download("40");

		// Holding for exactly the duration meets the at-least test in Swep.
		touch(cover("40"), 0, ResourcesEx.C_LONG_CLICK_DURATION);
		assertNull(model.getMagazineById("40"));
		assertNull(InformationTechnologyApplication.getDB().getMagazineByID("40"));
		assertFalse(pageOnStorage("40", 0));
		// The cover file is removed along with the pages.
		assertFalse(new File(Helper.composeMagazineFile("40", MagazineEntity.C_COVER_FILE)).exists());
		assertNull(cover("40"));
	}

	@Test
	public void slotsWithoutAPlaceholderOrACoverFile() throws Exception {
		addMagazine("41", "2012-01-01", true, 1);
		libraryWithMagazines();
		// -1 asks for no placeholder: the slot gets the cover only, 60 pixels wide.
		UIImageSelector noPlaceholder = new UIImageSelector();
		// -1 asks for no placeholder and null gives no touch listener.
		noPlaceholder.init(library, -1, null);
		noPlaceholder.setDataSource(model.magazines);
		assertEquals(60, ((BitmapDrawable) noPlaceholder.getItemImage(0).getDrawable()).getBitmap().getWidth());

		// A slot that showed a cover whose file is gone shows the placeholder, as the device's
		// decoder gives no bitmap for a missing file.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		assertTrue(new File(Helper.composeMagazineFile("41", MagazineEntity.C_COVER_FILE)).delete());
		getMagazines(library);
		Bitmap shown = ((BitmapDrawable) cover("41").getDrawable()).getBitmap();
		assertFalse(shown.isRecycled());
		assertEquals(model.imageSlector.cover_width, shown.getWidth());
	}

	@Test
	public void clearCacheEmptiesTheLibrary() throws Exception {
		addMagazine("50", "2012-01-01", true, 1);
		libraryWithMagazines();
		download("50");

		menu(library, R.id.menuitem_clearCache);
		// The cache clear empties both the model's list and the database.
		assertEquals(0, model.magazines.size());
		assertEquals(0, InformationTechnologyApplication.getDB().getMagazineAll().size());
		assertNull(cover("50"));
	}

	@Test
	public void swipeAndBulletsPageSixteenCovers() throws Exception {
		// Sixteen free magazines, each dated one day later than the one before.
		for (int i = 1; i <= 16; i++)
			addMagazine("m" + i, String.format("2012-01-%02d", i), true, 1);
		libraryWithMagazines();
		// Sixteen covers over fifteen slots a page make two pages.
		assertEquals(2, model.imageSlector.getPagesCount());
		assertEquals(0, model.imageSlector.getCurrentPage());

		// A 200-pixel swipe to the left on the newest cover moves to the second page.
		touch(cover("m16"), -200, 100);
		assertEquals(1, model.imageSlector.getCurrentPage());
		ImageView oldest = cover("m1");
		// The oldest magazine sits alone in the first slot of the second page and the next slot is
		// hidden.
		assertEquals(model.imageSlector.getItemImage(0), oldest);
		assertEquals(View.INVISIBLE, model.imageSlector.getItemImage(1).getVisibility());
		assertTrue(model.getMagazineById("m1").isCover());

		// The indicator is the first child added to the page_indicator layout.
		View bullets = ((android.view.ViewGroup) library.findViewById(R.id.page_indicator)).getChildAt(0);
		assertEquals(View.VISIBLE, bullets.getVisibility());
		long down = SystemClock.uptimeMillis();
		// A tap near the indicator's left edge goes back to the first page.
		bullets.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		bullets.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals(0, model.imageSlector.getCurrentPage());
		// The last slot of the full first page is visible again.
		assertEquals(View.VISIBLE, model.imageSlector.getItemImage(14).getVisibility());

		// Deleting the only cover of the last page shows the page before it.
		touch(cover("m16"), -200, 100);
		// The long hold deletes the last page's only magazine.
		touch(cover("m1"), 0, ResourcesEx.C_LONG_CLICK_DURATION);
		assertEquals(1, model.imageSlector.getPagesCount());
		assertEquals(0, model.imageSlector.getCurrentPage());
		assertEquals(View.VISIBLE, model.imageSlector.getItemImage(0).getVisibility());
	}
}
