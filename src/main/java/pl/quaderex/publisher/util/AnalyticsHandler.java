/*
 * Sends user-interaction events to Google Analytics through EasyTracker and holds the string
 * constants used for them. Every event shares the category "android", and callers supply an action
 * constant and a label. Labels are often one of the Polish MESSAGE_ texts, or the labels
 * getMessageView and getSortMessage return for numeric view and sort settings. getAppVersion reads
 * the installed package's version name. All members are static and the class keeps no state.
 */
package pl.quaderex.publisher.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

public class AnalyticsHandler {

    /**
     * Event category passed with every event that sendAction sends, so all actions here fall under
     * one category.
     */
    public final static String CATEGORY = "android";

    //LOGIN ACTIONS
    public final static String ACTION_LOGIN = "login_success";
    public final static String ACTION_LOGIN_ERROR = "login_fail";
    public final static String ACTION_LOGIN_GUEST = "login_guest";
    public final static String ACTION_REGISTRATION = "registration";

    //MENU ACTIONS
    public final static String ACTION_MENU_SHELF = "menu_shelf";
    public final static String ACTION_MENU_CATEGORY = "menu_categories";
    public final static String ACTION_MENU_FREE = "menu_free";
    public final static String ACTION_MENU_RENTAL = "menu_rental";
    public final static String ACTION_MENU_SETTINGS = "menu_settings";
    public final static String ACTION_MENU_CATEGORY_TEIM = "menu_category_item";
    public final static String MENU_ACTION_TUTORIAL = "menu_tutorial";

    // MAIN LIBRARY SETTINGS MENU
    public final static String ACTION_LIBSETTINGS_VIEW = "lib_view";
    public final static String ACTION_LIBSETTINGS_SORT = "lib_sort";

    /* MESSAGES */
    public final static String MESSAGE_LOGIN_SUCCESS = "Zalogowanie się poprawnie";
    public final static String MESSAGE_LOGIN_ERROR = "Próba logowania - błędnego";
    public final static String MESSAGE_LOGIN_GUEST = "Korzystaj jako gość";
    public final static String MESSAGE_MENU_SHELF = "Moja półka";
    public final static String MESSAGE_MENU_CATEGORY = "Kategorie";
    public final static String MESSAGE_MENU_FREE = "Darmowe";
    public final static String MESSAGE_MENU_RENTAL = "Wypożyczalnia";
    public final static String MESSAGE_MENU_SETTINGS = "Ustawienia";
    public final static String MESSAGE_MENU_TUTORIAL = "Tutorial";
    public final static String MESSAGE_REGISTRATION = "Rejestracja";

    /**
     * Shorthand for events without a numeric value; the null value is handed on to createEvent
     * unchanged.
     */
    public static void sendAction(Context context, String action, String label) {
        sendAction(context, action, label, null);
    }

    public static void sendAction(Context context, String action, String label, Long value) {
        // EasyTracker.getInstance returns the tracker for this context. send hands it the hit map
        // built from category, action, label and value.
        EasyTracker easyTracker = EasyTracker.getInstance(context);
        easyTracker.send(MapBuilder.createEvent(CATEGORY, action, label, value).build());
    }

    /**
     * Returns the versionName of this app's own package. A NameNotFoundException is swallowed and
     * leaves the empty string; a package with no versionName declared yields null instead.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo i = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = i.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        }
        return version;
    }

    /**
     * Maps the library view setting to a label: 0 gives the grid label and 1 the list label. Any
     * other value, e.g. 2, matches no case and returns null.
     */
    public static String getMessageView(int setting) {

        String message = null;

//        0 - Grid view
//        1 - List view

        switch (setting) {
            case 0:
                message = MESSAGE_VIEW_GRID;
                break;
            case 1:
                message = MESSAGE_VIEW_LIST;
                break;
        }
        return message;
    }

    /**
     * These private constants can follow the methods that use them, because forward references are
     * only restricted in initializers, not in method bodies.
     */
    private final static String MESSAGE_VIEW_LIST = "lista";
    private final static String MESSAGE_VIEW_GRID = "siatka";


    /**
     * Maps sort codes 1 to 10 to labels in ascending/descending pairs per field: title, author,
     * publisher, publication date and last-read date. Unmatched codes, including 0, return the
     * empty string, not the null that getMessageView returns.
     */
    public static String getSortMessage(int setting) {
        String message = "";

        switch (setting) {
            case 1:
                message = SORT_TITLE_ASC;
                break;
            case 2:
                message = SORT_TITLE_DESC;
                break;
            case 3:
                message = SORT_AUTHOR_ASC;
                break;
            case 4:
                message = SORT_AUTHOR_DESC;
                break;
            case 5:
                message = SORT_PUBLISHER_ASC;
                break;
            case 6:
                message = SORT_PUBLISHER_DESC;
                break;
            case 7:
                message = SORT_DATE_ASC;
                break;
            case 8:
                message = SORT_DATE_DESC;
                break;
            case 9:
                message = SORT_READDATE_ASC;
                break;
            case 10:
                message = SORT_READDATE_DESC;
                break;
        }
        return message;
    }

    private final static String SORT_TITLE_ASC = "Tytuł: A-Z";
    private final static String SORT_TITLE_DESC = "Tytuł: Z-A";
    private final static String SORT_AUTHOR_ASC = "Autor: A-Z";
    private final static String SORT_AUTHOR_DESC = "Autor: Z-A";
    private final static String SORT_PUBLISHER_ASC = "Wydawca: A-Z";
    private final static String SORT_PUBLISHER_DESC = "Wydawca: Z-A";
    private final static String SORT_DATE_ASC = "Data publikacji: od najnowszej";
    private final static String SORT_DATE_DESC = "Data publikacji: od najstarszej";
    private final static String SORT_READDATE_ASC = "Data ostatniego czytania: od najnowszej";
    private final static String SORT_READDATE_DESC = "Data ostatniego czytania: od najstarszej";

    // SETTINGS
    public final static String ACTION_SETTINGS_NIGHTMODE = "settings_nightmode";
    public final static String ACTION_SETTINGS_FONTTYPE = "settings_fonttype";
    public final static String ACTION_SETTINGS_FONTSIZE = "settings_fontsize";
    public final static String ACTION_SETTINGS_LEAD = "settings_lead";
    public final static String ACTION_SETTINGS_MARGIN = "settings_margin";
    public final static String ACTION_SETTINS_BRIGHT = "settings_bright";
    public final static String ACTION_SETTINGS_LANGUAGE = "settings_language";
    public final static String NIGHTMODE_ON = "1";
    public final static String NIGHTMODE_OFF = "0";

    // BOOK SETTINGS
    public final static String ACTION_BOOK_OPEN ="book_open";
    public final static String ACTION_BOOK_CLOSE ="book_close";
    public final static String ACTION_BOOK_FRAGMENT = "book_fragment";
    public final static String ACTION_BOOK_CONTENT = "book_content";
    public final static String ACTION_BOOK_READ = "book_read";
    public final static String ACTION_BOOK_SEARCH = "book_search";

    //BOOK ACTIONS
    public final static String ACTION_BOOK_RENT = "book_rent";
    public final static String ACTION_BOOK_RETURN = "book_return";
    public final static String ACTION_BOOK_DELETE = "book_delete";

    //APPLICATION ACTIONS
    public final static String ACTION_APP_OPEN = "app_open";
    public final static String ACTION_APP_CLOSE = "app_close";

}
