/*
 * Application object that holds process-wide state for the whole app through static members. The
 * AppVersion flavour is built lazily from ContentManger.applicationType(), and building it is also
 * the moment a remembered user may be auto-loaded from Dao. Login state lives in two static slots,
 * AuthorizationResult and CustomUser, and amIlogged picks which one counts. Memory-trim and resume
 * callbacks drive pause and resume reporting. A static Handler re-arms itself to send statistics
 * periodically, and the constructor installs the instance as the default uncaught exception
 * handler, forwarding to the one it replaced.
 */
package pl.quaderex.publisher.main;

import android.annotation.SuppressLint;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.orm.SugarApp;

import java.io.File;

import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.SettingsManager;
import pl.quaderex.publisher.authorization.AuthorizationResult;
import pl.quaderex.publisher.talvivan.download.ContentDownloadUtils;
import pl.quaderex.publisher.dao.Dao;
import pl.quaderex.publisher.objects.customauth.CustomUser;
import pl.quaderex.publisher.source.StatusSaver;
import pl.quaderex.publisher.source.Validator;
import pl.quaderex.publisher.statistics.StatsManager;
import pl.quaderex.publisher.util.AnalyticsHandler;
import pl.quaderex.publisher.versions.AHK;
import pl.quaderex.publisher.versions.AndroidMagazine;
import pl.quaderex.publisher.versions.AppVersion;
import pl.quaderex.publisher.versions.Bremer;
import pl.quaderex.publisher.versions.Brief;
import pl.quaderex.publisher.versions.Cash;
import pl.quaderex.publisher.versions.Clinical;
import pl.quaderex.publisher.versions.Connected;
import pl.quaderex.publisher.versions.TalviVan;
import pl.quaderex.publisher.versions.DGP;
import pl.quaderex.publisher.versions.Daltech;
import pl.quaderex.publisher.versions.DigitalPhotographer;
import pl.quaderex.publisher.versions.Dow;
import pl.quaderex.publisher.versions.Electrolux;
import pl.quaderex.publisher.versions.Elektronika;
import pl.quaderex.publisher.versions.Embuk;
import pl.quaderex.publisher.versions.Estilo;
import pl.quaderex.publisher.versions.FoodService;
import pl.quaderex.publisher.versions.Forex;
import pl.quaderex.publisher.versions.Handel;
import pl.quaderex.publisher.versions.Kirp;
import pl.quaderex.publisher.versions.Laboratorium;
import pl.quaderex.publisher.versions.LiveZgora;
import pl.quaderex.publisher.versions.MMP;
import pl.quaderex.publisher.versions.Malemen;
import pl.quaderex.publisher.versions.Mollie;
import pl.quaderex.publisher.versions.NBT;
import pl.quaderex.publisher.versions.NTDentystyczny;
import pl.quaderex.publisher.versions.OPM;
import pl.quaderex.publisher.versions.Photoshop;
import pl.quaderex.publisher.versions.Pixel;
import pl.quaderex.publisher.versions.PrintPartner;
import pl.quaderex.publisher.versions.Rademenes;
import pl.quaderex.publisher.versions.Saga;
import pl.quaderex.publisher.versions.Skarpa;
import pl.quaderex.publisher.versions.Smartbiznes;
import pl.quaderex.publisher.versions.Superapps;
import pl.quaderex.publisher.versions.TPS;
import pl.quaderex.publisher.versions.TopGuitar;
import pl.quaderex.publisher.versions.Vidart;
import pl.quaderex.publisher.versions.WeterynariaWP;
import pl.quaderex.publisher.versions.WydawnictwoLudowe;

public class QuadeRexApp extends SugarApp implements
		Thread.UncaughtExceptionHandler {
	public static final String TAG = "ePUB";

	private static QuadeRexApp sInstance;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	/**
	 * Returns the instance stored by the constructor, so it is null only if called before the
	 * framework has constructed the application.
	 */
	public static Context getContext() {
		return sInstance;
	}

	// True when the app is being terminated, false otherwise
	// Used to distinguish when the user wants to close the app, or just visit
	// launcher
	public static boolean isAppGettingKilled = false;

	private static AppVersion sAppVerion = null;
	private static AuthorizationResult sUser = null;

	/**
	 * Builds the flavour on first use. The auto-login lookup runs only when the flavour is null,
	 * so a stored user is restored once, not on every call.
	 */
	public static AppVersion getApkVersion() {

		if (sAppVerion == null) {
			createAppVersion();
			checkIfshouldAutoLoggedUser();
		}
		return sAppVerion;
	}

	/**
	 * Drops the cached StatusSaver, user and flavour so later static access has to rebuild them.
	 */
	@Override
	protected void finalize() throws Throwable {
		StatusSaver.releaseInstance();
		sUser = null;
		sAppVerion = null;
		super.finalize();
	}

	/**
	 * An empty or null MIME type falls back to the wildcard before mapping through
	 * AllowedExtensions. Any exception from building or starting the intent, such as no activity
	 * handling the type, becomes a long toast naming the mapped type.
	 */
	public static void showIntentForFile(String path, String mincetype) {
		if (TextUtils.isEmpty(mincetype))
			mincetype = "*/*";
		mincetype = ContentDownloadUtils.AllowedExtensions.mapType(mincetype);
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(path)), mincetype);
			// Required because the intent is started from the application context, not from an
			// activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			QuadeRexApp.getContext().startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(
					sInstance,
					"Brak aplikacji do obs\u0142ugi formatu pliku:"
							+ mincetype, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Reads the last logged user id from settings and loads that user from Dao only when settings
	 * say auto-login is on; otherwise sUser is left unchanged.
	 */
	private static void checkIfshouldAutoLoggedUser() {
		if (SettingsManager.getInstance(sInstance)
				.shouldAutologUser()) {
			sUser = Dao.getInstance(sInstance).getUserWithId(
					SettingsManager.getInstance(sInstance).getLastLoggedUserId());
		}
	}

	/**
	 * A null customUser leaves the cached and saved custom user untouched, while sUser is always
	 * replaced. StatusSaver is released so its next use reflects the new user.
	 */
	public static void logUser(AuthorizationResult user, CustomUser customUser) {
		if (customUser != null) {
			SettingsManager.getInstance(getContext())
					.saveCustomUser(customUser);
			sCustomUser = customUser;
		}
		sUser = user;
		StatusSaver.releaseInstance();
	}

	private static CustomUser sCustomUser;

	/**
	 * Lazily loads the custom user from settings on first access or after logout cleared the
	 * cache.
	 */
	public static CustomUser getCustomUser() {
		if (sCustomUser == null)
			sCustomUser = SettingsManager.getInstance(getContext())
					.loadCustomUser();
		return sCustomUser;
	}

	/**
	 * After settings are told to log out, getCustomUser reloads whatever settings still hold into
	 * the cache.
	 */
	public static void logOutUser() {
		sUser = null;
		sCustomUser = null;
		SettingsManager.getInstance(getContext()).logOutCustomUser();
		getCustomUser();
		StatusSaver.releaseInstance();
	}

	/**
	 * Flavours with a custom authentication address count as logged in only when the cached custom
	 * user has a session id, login and password. Other flavours just need a non-null sUser. This
	 * reads the field directly, so a custom user stored only in settings counts after
	 * getCustomUser has loaded it.
	 */
	public static boolean amIlogged() {
		if (getApkVersion().getAddressForCustomAuthentication() != null) {
			return sCustomUser != null && sCustomUser.getSessionId() != null
					&& sCustomUser.getLogin() != null
					&& sCustomUser.getPassword() != null;
		} else {
			return sUser != null;
		}
	}

	public static AuthorizationResult getLoggedUser() {
		return sUser;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	private final Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
	/**
	 * 5 * 60 * 1000 = 300000 ms between statistics runs.
	 */
	public static int sStatisticInterval = 5 * 60 * 1000;// five minutes in milliseconds

	/**
	 * Keeps the previous default handler before replacing it, so crashes can still reach it in
	 * uncaughtException.
	 */
	public QuadeRexApp() {
		Log.v(TAG, "AplicationStarted");
		sInstance = this;
		mDefaultUncaughtExceptionHandler = Thread
				.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * Maps the numeric application type to one AppVersion subclass. A type with no case, such as 3
	 * or anything above 41, leaves sAppVerion null, so getApkVersion returns null and tries again
	 * on its next call.
	 */
	private static void createAppVersion() {
		switch (ContentManger.applicationType()) {
		case 0:
			sAppVerion = new Embuk();
			break;
		case 1:
			sAppVerion = new Vidart();
			break;
		case 2:
			sAppVerion = new Malemen();
			break;
		case 4:
			sAppVerion = new PrintPartner();
			break;
		case 5:
			sAppVerion = new Smartbiznes();
			break;
		case 6:
			sAppVerion = new Brief();
			break;
		case 7:
			sAppVerion = new TalviVan();
			break;
		case 8:
			sAppVerion = new Kirp();
			break;
		case 9:
			sAppVerion = new Rademenes();
			break;
		case 10:
			sAppVerion = new TopGuitar();
			break;
		case 11:
			sAppVerion = new Connected();
			break;
		case 12:
			sAppVerion = new Skarpa();
			break;
		case 13:
			sAppVerion = new Superapps();
			break;
		case 14:
			sAppVerion = new LiveZgora();
			break;
		case 15:
			sAppVerion = new DigitalPhotographer();
			break;
		case 16:
			sAppVerion = new WydawnictwoLudowe();
			break;
		case 17:
			sAppVerion = new Bremer();
			break;
		case 18:
			sAppVerion = new AHK();
			break;
		case 19:
			sAppVerion = new Saga();
			break;
		case 20:
			sAppVerion = new Mollie();
			break;
		case 21:
			sAppVerion = new Photoshop();
			break;
		case 22:
			sAppVerion = new Elektronika();
			break;
		case 23:
			sAppVerion = new NBT();
			break;
		case 24:
			sAppVerion = new WeterynariaWP();
			break;
		case 25:
			sAppVerion = new NTDentystyczny();
			break;
		case 26:
			sAppVerion = new Laboratorium();
			break;
		case 27:
			sAppVerion = new AndroidMagazine();
			break;
		case 28:
			sAppVerion = new Dow();
			break;
		case 29:
			sAppVerion = new DGP();
			break;
		case 30:
			sAppVerion = new Clinical();
			break;
		case 31:
			sAppVerion = new TPS();
			break;
		case 32:
			sAppVerion = new OPM();
			break;
		case 33:
			sAppVerion = new Handel();
			break;
		case 34:
			sAppVerion = new MMP();
			break;
		case 35:
			sAppVerion = new FoodService();
			break;
		case 36:
			sAppVerion = new Estilo();
			break;
		case 37:
			sAppVerion = new Forex();
			break;
		case 38:
			sAppVerion = new Daltech();
			break;
		case 39:
			sAppVerion = new Pixel();
			break;
		case 40:
			sAppVerion = new Cash();
			break;
		case 41:
			sAppVerion = new Electrolux();
			break;
		}
	}


	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.w(TAG, "embuk.onLowMemory()");

	}

	private static boolean isAppPaused = false;

	/**
	 * Only TRIM_MEMORY_UI_HIDDEN, sent when all of the app's UI goes to the background, is handled
	 * here.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			// A normal trip to the launcher marks the app paused, clears the validator session id
			// and reports deactivate, which lets reportResume later send the matching activate.
			if (isAppGettingKilled == false) {
				isAppPaused = true;
				Validator.cleanSessionId();
				StatsManager.getInstance().sendAction("deactivate", "app",
						getAppVersion());
			} else {
				// When the kill flag was set, it is reset to false and nothing is reported, so the
				// next UI-hidden event counts as a pause again.
				isAppGettingKilled = isAppGettingKilled == true ? false : true;
			}
		}

		super.onTrimMemory(level);
	}

	/**
	 * If no handler existed before, the exception goes no further than this method.
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		if (mDefaultUncaughtExceptionHandler != null)
			mDefaultUncaughtExceptionHandler.uncaughtException(thread, ex);
	}

	/**
	 * Same check as isOnline, but static through getContext. A connecting network also counts, so
	 * true does not guarantee the link is usable yet.
	 */
	public static boolean isConnection() {

		ConnectivityManager cm = (ConnectivityManager) QuadeRexApp.getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;

	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * True on API 14 and above; it logs the SDK level on each call.
	 */
	public static boolean isDeviceHighApi() {
		int currentapiVersion = Build.VERSION.SDK_INT;
		Log.v("DEVICE API", "" + currentapiVersion);
		return currentapiVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Returns null if the package manager cannot find this package.
	 */
	public static String getAppVersion() {
		String versionName = null;

		try {
			PackageManager packageManager = sInstance.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(
					sInstance.getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "" + e);
		}

		return versionName;
	}

	/**
	 * Created with the looper of the thread that first initializes this class. Message 0 clears
	 * active and calls prepareOrSendStats, which schedules the next message 0, forming a loop with
	 * a gap of sStatisticInterval.
	 */
	private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				active = false;
				prepareOrSendStats();
				break;

			default:
				break;

			}
		};
	};

	private static boolean active = false;

	/**
	 * The active flag stops a second call from starting a parallel loop while a delayed message is
	 * pending. Statistics are sent only when connected, but the next run is scheduled either way,
	 * so an offline period just skips cycles.
	 */
	public static void prepareOrSendStats() {
		if (active) {
			return;
		}
		if (isConnection()) {
			new StatsManager().sendStatistics();
		}
		
		if (mHandler != null) {
			Log.e(TAG, "SEND MULTI STATS -------------");
			mHandler.sendEmptyMessageDelayed(0, sStatisticInterval);
			active = true;
		}
	}

	/**
	 * Reports only after onTrimMemory set the paused flag, and clears it so repeated resumes
	 * report once. Type 7 uses AnalyticsHandler app_open, all other types StatsManager activate.
	 */
	public static void reportResume() {
		if (isAppPaused) {
			isAppPaused = false;
			
			if (ContentManger.applicationType() == 7){
				AnalyticsHandler.sendAction(getContext(), "app_open", getAppVersion());
			} else {
				StatsManager.getInstance().sendAction("activate", "app",
						getAppVersion());				
			}
		}
	}

	/**
	 * The title id is derived from the flavour's start values before the type check. Type 7 sends
	 * app_open or app_close through AnalyticsHandler and returns. Other types need a non-null
	 * title id and send open or close for that title.
	 */
	public static void checkSkippedObjects(boolean isOpening) {
		String szID = Validator.getTitleIdFromPath(getApkVersion()
				.getStartValues());

		if (ContentManger.applicationType() == 7){
			if (isOpening){
				AnalyticsHandler.sendAction(getContext(), "app_open", getAppVersion());
			} else {
				AnalyticsHandler.sendAction(getContext(), "app_close", getAppVersion());
			}
			
			return;
		}
		
		if (szID == null) {
			return;
		}
		if (isOpening) {
			StatsManager.getInstance().sendAction("open", "title", szID);
		} else {
			StatsManager.getInstance().sendAction("close", "title", szID);
		}
	}
}
