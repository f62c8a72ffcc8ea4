/*
 * Launcher, the host's part: there is no device here, the app's host is Robolectric. It starts the
 * content server stand-in on 127.0.0.1 with the sample catalogue under stubs/catalogue, points the
 * server preference at it, mounts storage and starts the Application and MainActivity; then it
 * prints what the screen shows and writes target/screen.png. Run: mvn -q test -Dtest=AppLauncher
 */
package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import contentserver.ContentServer;
import fenrotro.helpers.UIImageSelector;
import fenrotro.informationTechnology.InformationTechnologyApplication;
import fenrotro.informationTechnology.MainActivity;
import fenrotro.informationTechnology.R;
import fenrotro.model.ResourcesEx;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
	static final String PASSWORD = "demo";

	@Test
	public void start() throws Exception {
		ContentServer server = new ContentServer(new File("stubs/catalogue"), ResourcesEx.prefDefaultUsername, PASSWORD);
		int port = server.start(0);
		InformationTechnologyApplication.getPrefs().edit()
				.putString(ResourcesEx.prefServerHostnamePort, "http://127.0.0.1:" + port)
				.putString(ResourcesEx.prefPassword, PASSWORD).commit();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		MainActivity library = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Content server: http://127.0.0.1:" + port + "/newsapp.appserver/ (user " + ResourcesEx.prefDefaultUsername + ")");
		System.out.println("Version: " + ((TextView) library.findViewById(R.id.txtVersion)).getText());
		UIImageSelector covers = InformationTechnologyApplication.getModel().imageSlector;
		StringBuilder visible = new StringBuilder();
		for (int i = 0; i < covers.getCount(); i++) {
			if (covers.getItemImage(i).getVisibility() == View.VISIBLE)
				visible.append(" ").append(covers.getItem(i).magazineId);
		}
		System.out.println("Visible covers:" + (visible.length() == 0 ? " none" : visible));

		View screen = library.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
		server.stop();
	}
}
