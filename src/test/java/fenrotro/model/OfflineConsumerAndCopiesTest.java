/*
 * Robolectric tests for the data side of the app. The offline consumer returns a built-in
 * catalogue without any server, then, once pointed at the local test server, downloads a page and
 * a cover. The HTTP file downloader fetches a file from a URL and copies a file from the local
 * repository folder. The database is copied out to a file and the version and device name are
 * checked. Downloaded files are compared byte for byte with the files the server or the repository
 * holds.
 */
package fenrotro.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import fenrotro.helpers.ArrayListEx;
import fenrotro.helpers.Helper;
import fenrotro.informationTechnology.AppTestBase;
import fenrotro.informationTechnology.InformationTechnologyApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OfflineConsumerAndCopiesTest extends AppTestBase {
	/**
	 * The app's package name, which the tests use as the media folder name.
	 */
	private static final String MEDIA = InformationTechnologyApplication.class.getPackage().getName();

	private static byte[] read(String path) throws Exception {
		return Files.readAllBytes(new File(path).toPath());
	}

	@Test
	public void offlineConsumerCatalogueAndPagesDownloadFromItsEndPoint() throws Exception {
		BPFWSConsumerCache offline = new BPFWSConsumerCache();
		// No host has been set yet, so the catalogue and page list come from the consumer itself:
		// 19 magazines, and 6 pages for magazine 3.
		ArrayListEx magazines = offline.fetchAvailableMagazinesNumbers("Android", "");
		assertEquals(19, magazines.size());
		assertEquals("180", ((MagazineEntity) magazines.get(0)).getNumberOfPages());
		ArrayListEx pages = offline.fetchMagazinesPages("Android", "3");
		assertEquals(6, pages.size());
		assertEquals("3/" + MagazinePageEntity.makePageNumber(5), ((MagazinePageEntity) pages.get(5)).getImageUrl());

		addMagazine("3", "2011-03-01", true, 6);
		// From here on, downloads go to the local server under the same application path that it
		// serves.
		offline.setHostNamePort("http://127.0.0.1:" + port);
		offline.setApplicationName("newsapp.appserver");
		assertTrue(offline.fetchNumber("3", 5, ((MagazinePageEntity) pages.get(5)).getImageUrl()));
		// Page index 5 of the list is the sixth page file on the server, 006.jpg.
		assertArrayEquals(read(catalogue + "/3/006.jpg"), read(Helper.composeMagazineFile("3", MagazinePageEntity.makePageNumber(5))));
		assertTrue(offline.fetchCoverPicture("3", "3/cover.png"));
		assertArrayEquals(read(catalogue + "/3/cover.png"), read(Helper.composeMagazineFile("3", MagazineEntity.C_COVER_FILE)));
		// Magazine 3 has only six pages, so asking for 007.jpg gets no file and returns false.
		assertFalse(offline.fetchNumber("3", 6, "3/007.jpg"));
	}

	@Test
	public void downloaderFilesComeFromItsUrlOrTheRepository() throws Exception {
		// A four-byte file at the catalogue root, served at the server's application path, so the
		// byte check shows an exact copy.
		Files.write(new File(catalogue, ResourcesEx.OWNER_LOGO_FILE).toPath(), new byte[] { 0, 1, 2, (byte) 255 });
		HttpFileDownloader downloader = new HttpFileDownloader("http://127.0.0.1:" + port + "/newsapp.appserver/");
		assertTrue(downloader.downloadFromUrlV1(null, ResourcesEx.OWNER_LOGO_FILE));
		assertArrayEquals(new byte[] { 0, 1, 2, (byte) 255 }, read(Helper.composeMediaFile(MEDIA, ResourcesEx.OWNER_LOGO_FILE)));
		// An unknown name gets a 404 from the server, and the download reports false.
		assertFalse(downloader.downloadFromUrlV1(null, "missing.png"));

		// This copy needs no server: the file is placed in the media repository folder for
		// magazine 7, and the downloader copies it into the magazine's folder.
		Files.write(new File(Helper.composeMediaFile(MEDIA + "/repository/7", "001.jpg")).toPath(), new byte[] { 7, 7 });
		assertTrue(new HttpFileDownloader().downloadFromUrl_hardcoded("7", "001.jpg"));
		assertArrayEquals(new byte[] { 7, 7 }, read(Helper.composeMagazineFile("7", "001.jpg")));
	}

	@Test
	public void databaseCopyDeviceAndVersion() throws Exception {
		new MagazineEntity("80", "8", "2012-08-01", "Revista 80", "10", "3", MagazineEntity.C_MAGAZINE_STATE_ACQUIRED, "80/cover.png", "2", "true").save();
		InformationTechnologyApplication.getDB().copyDataBase();
		// An empty magazine id puts purchase.db in the root of the magazines folder. The copy is
		// opened read-only, so it is only read.
		SQLiteDatabase copy = SQLiteDatabase.openDatabase(Helper.composeMagazineFile("", "purchase.db"), null, SQLiteDatabase.OPEN_READONLY);
		// try-with-resources closes the cursor and the finally block closes the database, even
		// when an assertion fails.
		try (Cursor titles = copy.rawQuery("SELECT title FROM magazine WHERE idKey = ?", new String[] { "80" })) {
			assertTrue(titles.moveToFirst());
			assertEquals("Revista 80", titles.getString(0));
		} finally {
			copy.close();
		}

		InformationTechnologyApplication app = (InformationTechnologyApplication) RuntimeEnvironment.getApplication();
		// The version shown in the app is "v" followed by the package version name.
		assertEquals(ResourcesEx.VERSION_INFO, "v" + app.getVersionName());
		assertEquals("Android", InformationTechnologyApplication.getDeviceName());
	}
}
