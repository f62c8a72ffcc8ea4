/*
 * Robolectric tests that drive the library activity through its menu against the inherited test
 * server, then check the session flag, the toasts, the model's magazine list and its image
 * selector. Login reads the password from the app preferences, so the failure case overwrites that
 * preference and later restores it. The server is stopped to force failures and restarted on the
 * same port before each test ends. Magazines are put in the catalogue before the library starts,
 * then checked in the model, the selector, the media folder and the database.
 */
package fenrotro.informationTechnology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import fenrotro.helpers.Helper;
import fenrotro.model.MagazineEntity;
import fenrotro.model.Model;
import fenrotro.model.ResourcesEx;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginAndMagazinesTest extends AppTestBase {

	@Test
	public void logInWithThePreferencesUser() throws Exception {
		MainActivity library = startLibrary();
		logIn(library);
		assertTrue(InformationTechnologyApplication.getSessionData().getLogginCompleted());
	}

	@Test
	public void wrongPasswordOrStoppedServerFailsVisibly() throws Exception {
		MainActivity library = startLibrary();
		// commit() writes the preference synchronously, so the login started by the next line
		// already reads the wrong password.
		InformationTechnologyApplication.getPrefs().edit().putString(ResourcesEx.prefPassword, "wrong").commit();
		menu(library, R.id.menuitem_login);
		waitForToast(ResourcesEx.msgNotLoged);
		assertFalse(InformationTechnologyApplication.getSessionData().getLogginCompleted());

		InformationTechnologyApplication.getPrefs().edit().putString(ResourcesEx.prefPassword, PASSWORD).commit();
		server.stop();
		// Clears the recorded toasts, so the second check cannot pass on the toast left by the
		// first failed login.
		ShadowToast.reset();
		menu(library, R.id.menuitem_login);
		waitForToast(ResourcesEx.msgNotLoged);
		assertFalse(InformationTechnologyApplication.getSessionData().getLogginCompleted());
		// Restarts on the same port, so the rest of the suite can still reach the server.
		server.start(port);
	}

	@Test
	public void magazinesOnlyAfterLoginNewestFirstWithTheirCovers() throws Exception {
		addMagazine("10", "2012-01-01", false, 2);
		addMagazine("11", "2012-03-01", false, 2);
		addMagazine("12", "2012-02-01", true, 2);
		addMagazine("13", "2012-04-01", true, 2);
		assertTrue(new File(catalogue, "13/cover.png").delete());
		MainActivity library = startLibrary();
		Model model = InformationTechnologyApplication.getModel();

		menu(library, R.id.menuitem_get_numbers);
		// Before login the get-numbers menu shows only the not-logged-in toast and loads nothing
		// into the model.
		assertEquals(ResourcesEx.getString(ResourcesEx.msgNotLoged), ShadowToast.getTextOfLatestToast());
		assertEquals(0, model.magazines.size());

		logIn(library);
		getMagazines(library);
		// Four magazines were added but 13 had its cover file deleted, and the test expects it to
		// be left out, giving 3.
		assertEquals(3, model.magazines.size());
		// Sorted by date, newest first: 11 (2012-03-01), 12 (2012-02-01), 10 (2012-01-01); the
		// free flag has no effect on the order.
		String[] newestFirst = { "11", "12", "10" };
		for (int i = 0; i < 3; i++) {
			assertEquals(newestFirst[i], model.imageSlector.getItem(i).magazineId);
			assertEquals(View.VISIBLE, model.imageSlector.getItemImage(i).getVisibility());
			assertTrue(((MagazineEntity) model.magazines.get(i)).isCover());
			assertTrue(new File(Helper.composeMagazineFile(newestFirst[i], "cover.png")).isFile());
			assertEquals(newestFirst[i], InformationTechnologyApplication.getDB().getMagazineByID(newestFirst[i]).getIdKey());
		}
		// Only three magazines are loaded, so the fourth selector slot stays invisible.
		assertEquals(View.INVISIBLE, model.imageSlector.getItemImage(3).getVisibility());

		// Known magazines are not fetched again; with the server stopped nothing is added.
		addMagazine("14", "2012-05-01", true, 2);
		getMagazines(library);
		assertEquals(4, model.magazines.size());
		assertEquals("14", model.imageSlector.getItem(0).magazineId);
		addMagazine("15", "2012-06-01", true, 2);
		server.stop();
		getMagazines(library);
		// Magazine 15 is in the catalogue but the server is down, so the list keeps its 4 entries
		// and nothing fails.
		assertEquals(4, model.magazines.size());
		server.start(port);
	}
}
