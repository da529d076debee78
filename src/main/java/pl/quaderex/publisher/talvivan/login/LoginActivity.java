/*
 * Acts as the entry screen and as the AutoLoginHelperHandler for signing in. onCreate clears
 * stored files once for each raised database version and restores the download queue. It also
 * reads launch extras that may show an error, log the user out or carry a time-security reason. A
 * saved user with a connection is logged in again behind a LoadingFragment; otherwise
 * LoginFragment is shown. The handler callbacks continue the chain: login success asks
 * AutoLoginHelper to set the parent, onParentSet opens LibraryActivity and finishes, and each
 * failure shows a message and puts LoginFragment back.
 */
package pl.quaderex.publisher.talvivan.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import pl.talvivan.R;
import pl.quaderex.publisher.ContentManger;
import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.library.LibraryActivity;
import pl.quaderex.publisher.talvivan.model.UserData;
import pl.quaderex.publisher.talvivan.offline.DownloadQueue;
import pl.quaderex.publisher.talvivan.offline.LoadingFragment;
import pl.quaderex.publisher.talvivan.offline.StorageFileHelper;
import pl.quaderex.publisher.talvivan.secure.TimeSecurity;
import pl.quaderex.publisher.main.QuadeRexApp;
import pl.quaderex.publisher.util.AnalyticsHandler;

public class LoginActivity extends Activity implements AutoLoginHelperHandler {
    public static final String AUTOLOGIN_ERROR_MESSAGE = "autologin_error";
    private final static int CONTENT_VIEW_ID = R.id.login_activity_content;
    public static final String LOGIN = "do_login";
    private static final String TAG = LibraryActivity.class.getSimpleName();

    private boolean active;

    public static final String LOGOUT = "LoginActivity_doLogout";

    private static final String DB_VERSION_META_NAME = "VERSION";
    /**
     * The key embeds TAG, so renaming LibraryActivity changes the key; the stored version then
     * reads back as 0 and the files are cleared again.
     */
    private static final String DB_VERSION_NEED_CLEAR_FILES = TAG + "_db_version_need_clear_files_";
    /**
     * Used only when the manifest metadata lookup throws.
     */
    private static final int CURRENT_DB_VERSION = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.czaas_czytania_login_activity);

        checkDbVersionAndDeleteFiles();

        Bundle extras = getIntent().getExtras();
        DownloadQueue.getInstance().restoreQueue();
        String errorMessage = null;
        int logoutReason = 0;

        if (extras != null) {
            errorMessage = extras.getString(AUTOLOGIN_ERROR_MESSAGE);
            if (errorMessage != null) {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }

            if (extras.getBoolean(LOGOUT, false)) {
                UserModule.getInstance().logout();
            }
            logoutReason = extras.getInt(TimeSecurity.REASON, 0);
        }

        // An error message in the launch intent suppresses auto-login even when a user is stored,
        // so the login form is shown instead.
        if (errorMessage == null && UserModule.getInstance().getCurrentUser() != null) {
            UserData currentUser = UserModule.getInstance().getCurrentUser();
            // With a connection, login runs with the stored credentials, and the early return
            // leaves LoadingFragment on screen until a handler callback replaces it. Offline, the
            // stored user goes straight to the library without asking the server.
            if(QuadeRexApp.isConnection()){
                replaceFragment(CONTENT_VIEW_ID, new LoadingFragment(), LoadingFragment.TAG, false);
                AutoLoginHelper.login(this, this, currentUser.getLogin(), currentUser.getPassword(), currentUser.getType());
                return;
            } else {
                onParentSet();
            }
        }
        getActionBar().setDisplayHomeAsUpEnabled(false);
        replaceFragment(CONTENT_VIEW_ID, new LoginFragment(), LoginFragment.TAG, false);
        showDialogIfNeeded(logoutReason);

    }

    private void checkDbVersionAndDeleteFiles() {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        int dbNewVersion = getDbVersionFromMeta();
        // Example: a stored 3 and metadata 4 writes 4 and clears the files, and the next launch
        // compares 4 with 4 and does nothing. A fresh install reads 0, so any positive version
        // clears once.
        int dbOldVersion = defaultSharedPreferences.getInt(DB_VERSION_NEED_CLEAR_FILES, 0);

        if (dbOldVersion < dbNewVersion) {
            edit.putInt(DB_VERSION_NEED_CLEAR_FILES, dbNewVersion);
            // The new version is committed before clearing starts, so the next launch does not
            // start another clear.
            edit.commit();
            StorageFileHelper.clearAsync();
        }
    }

    private int getDbVersionFromMeta() {
        int version = CURRENT_DB_VERSION;
        String key = DB_VERSION_META_NAME;
        PackageManager manager = getPackageManager();
        try {
            ApplicationInfo ai = manager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // If metaData exists but has no VERSION entry, getInt yields 0 and no clear happens.
            // If metaData is null, the exception keeps the default of 4.
            version = ai.metaData.getInt(key);
        }
        catch (Exception e) {
            Log.d(TAG, "Couldn't find config value: " + key);
        }
        return version;
    }

    private void showDialogIfNeeded(int logoutReason) {
        // A value of 0 means no reason. INVALID_SERVER_TIME picks the server-time message, and any
        // other nonzero value picks the local-time one.
        if (logoutReason != 0) {
            int msgId = logoutReason == TimeSecurity.INVALID_SERVER_TIME ? R.string.invalid_server_time : R.string.invalid_local_time;
            final Dialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage(msgId).setPositiveButton(
                            R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).create();
            // Skips showing the dialog on an activity that is already finishing.
            if(!isFinishing()) {
                dialog.show();
            }
        }
    }

    @Override
    public void onLoginError() {
        AutoLoginHelper.showErrorDialog(this);
        replaceFragment(CONTENT_VIEW_ID, new LoginFragment(), LoginFragment.TAG, false);
    }

    @Override
    public void onLoginSuccess(UserData userData, int type) {
        // Passes getLastParent() as the parent id that AutoLoginHelper sets on the server for
        // non-guest accounts.
        AutoLoginHelper.onLoginSuccess(this, this, userData, userData.getLastParent(), type);
    }

    @Override
    public void onLoginFail() {
        Toast.makeText(this, "Niepoprawny login lub hasło", Toast.LENGTH_LONG).show();
        replaceFragment(CONTENT_VIEW_ID, new LoginFragment(), LoginFragment.TAG, false);
    }

    protected void replaceFragment(int containerViewId, Fragment fragment, String fragmentTag,
                                   boolean addToBackStack) {
        try {
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.replace(containerViewId, fragment, fragmentTag);
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(null);
            }
            // Allowing state loss lets login callbacks swap fragments even after the activity has
            // saved its state; any IllegalStateException that remains is only printed.
            fragmentTransaction.commitAllowingStateLoss();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.active = true;
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        this.active = false;
        EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    public void onParentSet() {
        Intent intent = new Intent(this, LibraryActivity.class);
        // The LOGIN extra marks this launch as coming from sign-in, and finish removes this screen
        // from the stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(LOGIN, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onAbonamentError() {
        Toast.makeText(this, R.string.cc_abonament_not_found, Toast.LENGTH_LONG).show();
        replaceFragment(CONTENT_VIEW_ID, new LoginFragment(), LoginFragment.TAG, false);
    }

    @Override
    public void onLoginTooMuch(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        // The analytics event is sent only when ContentManger.applicationType() returns 7; the
        // login fragment is restored either way.
        if (ContentManger.applicationType() == 7) {
            AnalyticsHandler.sendAction(this, "login_fail", "Próba logowania - błędnego");
        }
        replaceFragment(CONTENT_VIEW_ID, new LoginFragment(), LoginFragment.TAG, false);
    }
}
