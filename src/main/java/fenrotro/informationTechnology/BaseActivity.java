/*
 * Base activity declared as a shared-preference listener whose creation, preference-change and
 * header methods do nothing, leaving orientation detection from the default display's width and
 * height as its only working logic.
 */
package fenrotro.informationTechnology;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.view.Display;

public class BaseActivity extends Activity implements OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private void handleControls() {
	}

    public void setHeader()
    {
    }



	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	public boolean isPortrait() {
		Display display = getWindowManager().getDefaultDisplay();
		boolean bResult = true;
		if (display != null) {
			int width = display.getWidth();
			int height = display.getHeight();
			// Only a width strictly greater than the height counts as landscape, so a square or
			// missing display reports portrait.
			if (width > height)
				bResult = false;
		}
		return bResult;

	}
}
