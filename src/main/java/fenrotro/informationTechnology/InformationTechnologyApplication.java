/*
 * Holds process-wide singletons in static fields, reached through static getters from anywhere in
 * the app: a web-service consumer, session data, the model, a purchase database and the default
 * shared preferences. onCreate stores the context and preferences first, then builds the consumer,
 * initializes the database, clears session data and initializes the model. The database getter
 * builds from the stored context, so it depends on onCreate having run. login copies stored
 * credentials and host into the consumer and returns the outcome of its login call.
 */
package fenrotro.informationTechnology;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import fenrotro.google.market.PurchaseDatabase;
import fenrotro.helpers.Helper;
import fenrotro.model.BPFWSConsumer;
import fenrotro.model.Model;
import fenrotro.model.ResourcesEx;
import fenrotro.model.SessionData;

public class InformationTechnologyApplication extends Application implements OnSharedPreferenceChangeListener {
	private static BPFWSConsumer bpfWsConsumer = null;
	private static SessionData sessionDataInstance = null;
	private static Model model = null;
	private static Context stContext = null;
	private static PurchaseDatabase purchaseDataBase = null;
	private static SharedPreferences prefs = null;

	@Override
	public void onCreate() {
		super.onCreate();
		// Stored before getDB runs below, because the database is constructed from this context;
		// while it is still null, getDB would pass null instead.
		stContext = getBaseContext();
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The callback below is empty, so the shown code picks up preference changes only by
		// rereading them, as login does.
		prefs.registerOnSharedPreferenceChangeListener(this);
		bpfWsConsumer = new BPFWSConsumer();
		InformationTechnologyApplication.getDB().init();
		InformationTechnologyApplication.getSessionData().clearData();
		InformationTechnologyApplication.getModel().init(this);
		Helper.displayMessage(null, "onCreated");
	}


	public void onTerminate() {
		super.onTerminate();
		Helper.displayMessage(null, "onTerminated");
	}

	/**
	 * Creates the instance on the first call and returns that same one on every later call.
	 */
	public static SessionData getSessionData() {
		if (sessionDataInstance == null)
			sessionDataInstance = new SessionData();
		return sessionDataInstance;
	}

	/**
	 * getElCronistaContext retorna el contexto base de la aplicación.
	 */
	public static Context getElCronistaContext() {
		return stContext;
	}

	public static BPFWSConsumer getWSConsumer() {
		if (bpfWsConsumer == null)
			bpfWsConsumer = new BPFWSConsumer();
		return bpfWsConsumer;
	}

	public static Model getModel() {
		if (model == null)
			model = new Model();
		return model;
	}

	/**
	 * Builds the database lazily from the stored context and calls testOpen on every access,
	 * repeat calls included, before handing it out.
	 */
	public static PurchaseDatabase getDB() {
		if (purchaseDataBase == null)
			purchaseDataBase = new PurchaseDatabase(stContext);
		purchaseDataBase.testOpen();
		return purchaseDataBase;
	}

	/**
	 * Returns null until onCreate has assigned it.
	 */
	public static SharedPreferences getPrefs() {
		return prefs;
	}

	/**
	 * Reads username, password and host:port, using the ResourcesEx defaults for absent keys, and
	 * relies on onCreate having built bpfWsConsumer, since the field is used directly rather than
	 * through getWSConsumer.
	 */
	public boolean login() {
        boolean result = true;
		bpfWsConsumer.setUserName(prefs.getString(ResourcesEx.prefUsername, ResourcesEx.prefDefaultUsername));
		bpfWsConsumer.setPassword(prefs.getString(ResourcesEx.prefPassword, ResourcesEx.prefDefaultPassword));
		bpfWsConsumer.setHostNamePort(prefs.getString(ResourcesEx.prefServerHostnamePort, ResourcesEx.prefDefaultServerHostnamePort));
		result = bpfWsConsumer.callLoginWebService();
		return result;
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
	}

	/**
	 * Uses the resource configuration rather than the display size that BaseActivity compares, so
	 * landscape and undefined orientation both give false.
	 */
	public boolean isPortrait() {
		int orientation = getResources().getConfiguration().orientation;

		if (orientation == Configuration.ORIENTATION_PORTRAIT)
			return true;
		else
			return false;
	}

	/**
	 * Logs every listed Build field at info level, then returns the same fixed string whatever the
	 * device.
	 */
	public static String getDeviceName() {
		Helper.displayMessage(null,"BOARD:"+Build.BOARD,Log.INFO);
		Helper.displayMessage(null,"BOOTLOADER:"+Build.BOOTLOADER,Log.INFO);
		Helper.displayMessage(null,"BRAND:"+Build.BRAND,Log.INFO);
		Helper.displayMessage(null,"CPU ABI:"+Build.CPU_ABI,Log.INFO);
		Helper.displayMessage(null,"CPU ABI2:"+Build.CPU_ABI2,Log.INFO);
		Helper.displayMessage(null,"DEVIDCE:"+Build.DEVICE,Log.INFO);
		Helper.displayMessage(null,"DISPLAY:"+Build.DISPLAY,Log.INFO);
		Helper.displayMessage(null,"FINGERPRINT:"+Build.FINGERPRINT,Log.INFO);
		Helper.displayMessage(null,"HARDWARE:"+Build.HARDWARE,Log.INFO);
		Helper.displayMessage(null,"HOST:"+Build.HOST,Log.INFO);
		Helper.displayMessage(null,"ID:"+Build.ID,Log.INFO);
		Helper.displayMessage(null,"MANUFACTURER:"+Build.MANUFACTURER,Log.INFO);
		Helper.displayMessage(null,"MODEL:"+Build.MODEL,Log.INFO);
		Helper.displayMessage(null,"PRODUCT:"+Build.PRODUCT,Log.INFO);
		Helper.displayMessage(null,"RADIO:"+Build.RADIO,Log.INFO);
		Helper.displayMessage(null,"TAGS:"+Build.TAGS,Log.INFO);
		Helper.displayMessage(null,"TIME_"+Build.TIME,Log.INFO);
		Helper.displayMessage(null,"TYPE:"+Build.TYPE,Log.INFO);
		Helper.displayMessage(null,"USER:"+Build.USER,Log.INFO);
		return "Android";
	}
	
	public static String getMagazineType(){
		return "IT"; //Information Technology
	}

	/**
	 * When the package manager cannot find this package, a fixed placeholder version is returned
	 * instead.
	 */
	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "0.0.0";
		}
	}
}
