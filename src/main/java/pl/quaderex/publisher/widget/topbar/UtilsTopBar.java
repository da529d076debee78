/*
 * Holds Android resource ids as public static final constants for top bars and their menus. Single
 * ints give the drawable for each button or menu entry, R.array ids name the resource array behind
 * each action menu, two-column int tables give every menu row its pair of icons, and boolean
 * arrays have lengths that line up with those tables. There are no methods; every value is set
 * once when the class is initialized. `final` fixes only the array references, not their elements,
 * so a write to any element is seen by every reader.
 */
package pl.quaderex.publisher.widget.topbar;

import pl.talvivan.R;

/**
 * Every member is static, so callers read the constants through the class name and need no
 * instance.
 */
public class UtilsTopBar {

	/*
	 * Button ids for top bars
	 */
	public static final int BUTTON_SIZE_UP = R.drawable.icn_plus_size;
	/**
	 * Each value is the generated R.drawable id of an icon rather than a separate counter, so
	 * constants that name the same drawable hold equal ints. BUTTON_BACK equals BUTTON_BACK_DARK,
	 * and BUTTON_SEARCH_OPTION equals BUTTON_SEARCH_OPTION2. An equality test against one of them
	 * therefore also matches the other.
	 */
	public static final int BUTTON_SIZE_DOWN = R.drawable.icn_minus_size;
	public static final int BUTTON_TABLE = R.drawable.icn_menu_list;
	public static final int BUTTON_ARCHIEVE = R.drawable.icn_menu_archive_gray;
	public static final int BUTTON_RSS = R.drawable.icn_menu_rss;
	public static final int BUTTON_BACK = R.drawable.arrow_back_blue;
	public static final int BUTTON_BACK_DARK = R.drawable.arrow_back_blue;
	public static final int BUTTON_RIGHT_MENU = R.drawable.icn_zakladki_gray;
	public static final int BUTTON_LEFT_MENU = R.drawable.icn_menu_gray;
	public static final int BUTTON_SHARE = R.drawable.icn_share_con;
	public static final int BUTTON_FULLSREEN = R.drawable.icn_fullscreen;
	public static final int BUTTON_SEARCH_START = R.drawable.ic_search;
	/**
	 * BUTTON_SEARCH_STOP holds the same btn_go id as MENU_TWO_OPTION further down, so the two
	 * compare equal.
	 */
	public static final int BUTTON_SEARCH_STOP = R.drawable.btn_go;
	public static final int BUTTON_SEARCH_OPTION2 = R.drawable.btn_filter;
	public static final int BUTTON_SEARCH_OPTION = R.drawable.btn_filter;
	public static final int BUTTON_MORE = R.drawable.btn_menu_more;
	public static final int BUTTON_ACCOUNT = R.drawable.icn_user_gray;

	/**
	 * Menu entries use the same scheme: the value is the id of the entry's drawable.
	 */
	public static final int MENU_REM_FAV = R.drawable.ic_fav_delete;
	public static final int MENU_ADD_FAV = R.drawable.ic_fav_add;
	public static final int MENU_TABLE_OF_CONTENT = R.drawable.icn_menu_contents;
	public static final int MENU_MORE_VIEW_COVER = R.drawable.icn_menu_coverflow;
	public static final int MENU_MORE_VIEW_LIST = R.drawable.icn_menu_list;
	public static final int MENU_MORE_SIZE_UP = R.drawable.icn_menu_a_plus;
	public static final int MENU_MORE_SIZE_DOWN = R.drawable.icn_menu_a_minus;
	public static final int MENU_MORE_TYPE_TXT = R.drawable.icn_text_mode;
	public static final int MENU_MORE_TYPE_IMG = R.drawable.icn_image;
	public static final int MENU_MORE_REGISTER = R.drawable.icn_menu_register;
	public static final int MENU_MORE_SHARE = R.drawable.icn_menu_share;
	public static final int MENU_MORE_EMAIL = R.drawable.icn_send_via_email;
	public static final int MENU_MORE_SEARCH = R.drawable.icn_search;
	public static final int MENU_MORE_LOGOUT = R.drawable.icn_menu_logout;
	/**
	 * These two point at icn_delete_fav and icn_add_fav, which are different drawables from
	 * ic_fav_delete and ic_fav_add above. So the MENU_MORE_FAV_* pair never compares equal to
	 * MENU_REM_FAV or MENU_ADD_FAV.
	 */
	public static final int MENU_MORE_FAV_REMOVE = R.drawable.icn_delete_fav;
	public static final int MENU_MORE_FAV_ADD = R.drawable.icn_add_fav;
	public static final int MENU_MORE_BOOKMARK = R.drawable.ic_bookmarks;
	public static final int MENU_MORE_REFRESH = R.drawable.icn_menu_refresh;
	public static final int MENU_MORE_LOGIN = R.drawable.icn_menu_login;
	public static final int MENU_MORE_INFO = R.drawable.icn_menu_info;
	public static final int MENU_MORE_SETTINGS = R.drawable.icn_menu_settings;
	public static final int MENU_MORE_HOME = R.drawable.icn_home;
	/**
	 * Same drawable as MENU_TABLE_OF_CONTENT, so both constants hold the same int.
	 */
	public static final int MENU_MORE_TABLE_OF_CONTENT = R.drawable.icn_menu_contents;
	public static final int MENU_TWO_OPTION = R.drawable.btn_go;

	/**
	 * The *_CUSTOM drawables here are the same ids that fill the two *_CUSTOM library tables
	 * below.
	 */
	public static final int MENU_MORE_REFRESH_CUSTOM = R.drawable.ic_refresh_custom;
	public static final int MENU_MORE_LOGIN_CUSTOM = R.drawable.ic_login_custom;
	public static final int MENU_MORE_LOG_OUT_CUSTOM = R.drawable.ic_logout_custom;
	public static final int MENU_MORE_INFO_CUSTOM = R.drawable.ic_info_custom;
	public static final int MENU_MORE_SETTINGS_CUSTOM = R.drawable.ic_settings_custom;

	/*
	 * Buttons for action menus
	 */
	public static final int ACTION_MENU_IN_READING = R.array.menu_reading_options;
	/**
	 * These are R.array ids, not drawables. Each one names a resource array that holds one menu's
	 * entries, and a caller loads its contents through the Android resource system.
	 */
	public static final int ACTION_MENU_IN_IMAGE_READER_FOR_IMG = R.array.menu_reading_options_image_reader_activity_for_img;
	public static final int ACTION_MENU_IN_READING_IMG = R.array.menu_reading_options_img;
	public static final int ACTION_MENU_IN_READING_TXT = R.array.menu_reading_options_txt;
	public static final int ACTION_MENU_IN_READING_IN_EMBUK = R.array.menu_reading_options_in_embuk;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_UNLOGGED = R.array.menu_embuk_library_un_logged;
	public static final int ACTION_MENU_IN_READING_IN_EMBUK_WITH_SHARING = R.array.menu_reading_options_in_embuk_with_sharing;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_LOGGED = R.array.menu_embuk_library_logged;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_LOGGED_WITHOUT_SECOND_VIEW = R.array.menu_embuk_library_logged_without_second_view;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_UNLOGGED_WITHOUT_SECOND_VIEW = R.array.menu_embuk_library_un_logged_without_second_view;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_WITH_DISEABLE_LOGIN = R.array.menu_embuk_library_with_diseable_login;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_UNLOGGED_WITH_REGISTER = R.array.menu_embuk_library_un_logged_with_register;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_UNLOGGED_WITHOUT_SECOND_VIEW_WITH_REGISTER = R.array.menu_embuk_library_un_logged_without_second_view_with_register;
	public static final int ACTION_MENU_IN_SIMPLE_READING_WITH_SIZE = R.array.menu_reading_options_with_size;
	public static final int ACTION_MENU_IN_EMBUK_LIBRARY_NO_SECOND_VIEW_NO_LOGIN = R.array.menu_embuk_library_with_no_login_no_second_view;
	public static final int ACTION_MENU_IN_ARTICLE_ACTIVITY = R.array.menu_reading_options_article_activity;
	public static final int ACTION_MENU_IN_ARTICLE_ACTIVITY_FROM_IMAGE = R.array.menu_reading_options_article_activity_from_image;
	public static final int ACTION_MENU_IN_ARTICLE_ACTIVITY_IN_SEARCH = R.array.menu_reading_options_article_activity_in_search;

	/*
	 * arrays for action menu description
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_MENU = {
			{ R.drawable.icn_send_via_email,
					R.drawable.icn_send_via_email },
			{ R.drawable.icn_menu_share, R.drawable.icn_menu_share },
			{ R.drawable.ic_bookmarks, R.drawable.ic_bookmarks },
			{ R.drawable.icn_text_mode, R.drawable.icn_image } };

	/**
	 * As in the four-row table above it, each row pairs two drawable ids for one menu entry. Most
	 * rows repeat the same id twice. Only the last row of the table above (text_mode, image) and
	 * the last row here (add_fav, delete_fav) carry two different icons.
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_MENU_ARTICLE_ACTIVITY = {
			{ R.drawable.icn_menu_contents, R.drawable.icn_menu_contents },
			{ R.drawable.icn_send_via_email,
					R.drawable.icn_send_via_email },
			{ R.drawable.icn_menu_share, R.drawable.icn_menu_share },
			{ R.drawable.icn_search, R.drawable.icn_search },
			{ R.drawable.icn_add_fav, R.drawable.icn_delete_fav } };

	/**
	 * Has the same five rows as the article-activity table, except that row 0 shows icn_home
	 * instead of icn_menu_contents.
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_MENU_ARTICLE_ACTIVITY_FROM_IMG = {
			{ R.drawable.icn_home, R.drawable.icn_home },
			{ R.drawable.icn_send_via_email,
					R.drawable.icn_send_via_email },
			{ R.drawable.icn_menu_share, R.drawable.icn_menu_share },
			{ R.drawable.icn_search, R.drawable.icn_search },
			{ R.drawable.icn_add_fav, R.drawable.icn_delete_fav } };

	/**
	 * Its content matches the FROM_IMG table entry for entry; only the name differs.
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_MENU_ARTICLE_ACTIVITY_IN_SEARCH = {
			{ R.drawable.icn_home, R.drawable.icn_home },
			{ R.drawable.icn_send_via_email,
					R.drawable.icn_send_via_email },
			{ R.drawable.icn_menu_share, R.drawable.icn_menu_share },
			{ R.drawable.icn_search, R.drawable.icn_search },
			{ R.drawable.icn_add_fav, R.drawable.icn_delete_fav } };

	/**
	 * Four rows, the same length as LIST_BOOLAEN_FOR_READING_IMG_IMAGE_READER_ACTIVITY.
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_IMG_MENU_IMAGE_READER = {
			{ R.drawable.icn_home, R.drawable.icn_home },
			{ R.drawable.icn_text_mode, R.drawable.icn_text_mode },
			{ R.drawable.icn_search, R.drawable.icn_search },
			{ R.drawable.icn_menu_contents, R.drawable.icn_menu_contents } };

	/**
	 * Library tables for the logged-in case. Row 1 is the only row that pairs two different icons,
	 * coverflow and list.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_LOGGED = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_coverflow, R.drawable.icn_menu_list },
			{ R.drawable.icn_menu_logout, R.drawable.icn_menu_logout },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * The logged table without that coverflow/list row, leaving four rows: refresh, logout, info,
	 * settings.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_LOGGED_WITHOUD_SECOND_VIEW = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_logout, R.drawable.icn_menu_logout },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * The same four-row shape as the table above, with each icon swapped for its *_custom
	 * drawable.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_LOGGED_WITHOUD_SECOND_VIEW_CUSTOM = {
			{ R.drawable.ic_refresh_custom, R.drawable.ic_refresh_custom },
			{ R.drawable.ic_logout_custom, R.drawable.ic_logout_custom },
			{ R.drawable.ic_info_custom, R.drawable.ic_info_custom },
			{ R.drawable.ic_settings_custom, R.drawable.ic_settings_custom } };

	/**
	 * The same shape as the unlogged table without a second view, using the *_custom drawables,
	 * with login in place of logout.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_UNLOGGED_WITHOUT_SECOND_VIEW_CUSTOM = {
			{ R.drawable.ic_refresh_custom, R.drawable.ic_refresh_custom },
			{ R.drawable.ic_login_custom, R.drawable.ic_login_custom },
			{ R.drawable.ic_info_custom, R.drawable.ic_info_custom },
			{ R.drawable.ic_settings_custom, R.drawable.ic_settings_custom } };

	/**
	 * Keeps the coverflow/list row but has no login or logout row, so it has four rows.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_WITH_DISEABLE_LOGIN = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_coverflow, R.drawable.icn_menu_list },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * Drops both the login row and the coverflow/list row, leaving three rows: refresh, info,
	 * settings.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_WITH_NO_LOGIN_NO_SECOND_VIEW = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * Mirrors the logged five-row table, with icn_menu_login where that table has icn_menu_logout.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_UNLOGGED = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_coverflow, R.drawable.icn_menu_list },
			{ R.drawable.icn_menu_login, R.drawable.icn_menu_login },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * The unlogged table minus the coverflow/list row: four rows.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_UNLOGGED_WITHOUT_SECOND_VIEW = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_login, R.drawable.icn_menu_login },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * Adds a register row after login, giving five rows.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_UNLOGGED_WITHOUT_SECOND_VIEW_WITH_REGISTER = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_login, R.drawable.icn_menu_login },
			{ R.drawable.icn_menu_register, R.drawable.icn_menu_register },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * At six rows this is the longest table, and its length equals that of
	 * LIST_BOOLAEN_FOR_LIBRARY.
	 */
	public static final int[][] LIST_ICONS_FOR_MENU_LIBRARY_ACTIVITY_UNLOGGED_WITH_REGISTER = {
			{ R.drawable.icn_menu_refresh, R.drawable.icn_menu_refresh },
			{ R.drawable.icn_menu_coverflow, R.drawable.icn_menu_list },
			{ R.drawable.icn_menu_login, R.drawable.icn_menu_login },
			{ R.drawable.icn_menu_register, R.drawable.icn_menu_register },
			{ R.drawable.icn_menu_info, R.drawable.icn_menu_info },
			{ R.drawable.icn_menu_settings, R.drawable.icn_menu_settings } };

	/**
	 * A single row with the contents icon; LIST_BOOLAEN_FOR_READING_EMBUK likewise has one entry.
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_EMBUK_READER = {
			{ R.drawable.icn_menu_contents, R.drawable.icn_menu_contents } };

	/**
	 * Uses the same drawables as MENU_MORE_HOME, MENU_MORE_SIZE_UP and MENU_MORE_SIZE_DOWN. Its
	 * three rows match the length of LIST_BOOLAEN_FOR_SIMPLE_READING_MENU.
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_SIMPLE_MENU_READING_WITH_SIZE = {
			{ R.drawable.icn_home, R.drawable.icn_home },
			{ R.drawable.icn_menu_a_plus, R.drawable.icn_menu_a_plus },
			{ R.drawable.icn_menu_a_minus, R.drawable.icn_menu_a_minus } };

	/**
	 * Two rows, matching the length of LIST_BOOLAEN_2.
	 */
	public static final int[][] LIST_ICONS_FOR_READING_ACTION_EMBUK_READER_WITH_SHARE = {
			{ R.drawable.icn_menu_contents, R.drawable.icn_menu_contents },
			{ R.drawable.icn_menu_share, R.drawable.icn_menu_share } };

	/*
	 * Array of ids in to array for reading baloon
	 */
	public static final int[] LIST_ICONS_FOR_READING_ACTION_MENU_TXT = {
			R.drawable.arrow_back_blue, R.drawable.icn_image,
			R.drawable.ic_search, R.drawable.icn_menu_contents,
			R.drawable.btn_go, R.drawable.icn_send_via_email,
			R.drawable.icn_menu_share, R.drawable.arrow_back_blue };

	/**
	 * Flat array, one drawable id per slot, unlike the two-column tables. The trailing comma adds
	 * no element, so it holds four ids. It shares its first, third and fourth ids with the
	 * eight-entry TXT array above. The second entry differs: icn_text_mode here, icn_image there.
	 */
	public static final int[] LIST_ICONS_FOR_READING_ACTION_MENU_IMG = {
			R.drawable.arrow_back_blue, R.drawable.icn_text_mode,
			R.drawable.ic_search, R.drawable.icn_menu_contents, };

	/*
	 * Array of booleans for set access button to menu in to array
	 */
	public static final boolean[] LIST_BOOLAEN_FOR_READING_ARTICLE_ACTIVITY = {
			true, true, true, true, true, };

	/**
	 * Trailing commas never add an element. So the array above holds five entries, as many as the
	 * rows of the article-activity icon tables, and this one holds four, as many as the
	 * image-reader table.
	 */
	public static final boolean[] LIST_BOOLAEN_FOR_READING_IMG_IMAGE_READER_ACTIVITY = {
			true, true, true, true, };

	/**
	 * Six entries, equal to the row count of the six-row unlogged-with-register library table. The
	 * shorter library tables have fewer rows than this.
	 */
	public static final boolean[] LIST_BOOLAEN_FOR_LIBRARY = { true, true, true,
			true, true, true, };

	/**
	 * Four entries, the same length as the flat IMG icon array and the four-row reading table.
	 */
	public static final boolean[] LIST_BOOLAEN_FOR_READING_TXT = { true, true,
			true, true, };

	/**
	 * The only array here with a false entry, in slot 0. Every other slot is true, and its length
	 * of four matches LIST_ICONS_FOR_READING_ACTION_MENU_IMG.
	 */
	public static final boolean[] LIST_BOOLAEN_FOR_READING_IMG = { false, true,
			true, true, };

	/**
	 * Three entries, one per row of the simple reading table with size.
	 */
	public static final boolean[] LIST_BOOLAEN_FOR_SIMPLE_READING_MENU = {
			true, true, true, };

	/**
	 * One entry, matching the single-row table at LIST_ICONS_FOR_READING_ACTION_EMBUK_READER.
	 */
	public static final boolean[] LIST_BOOLAEN_FOR_READING_EMBUK = { true, };

	/**
	 * Two entries, the same length as LIST_ICONS_FOR_READING_ACTION_EMBUK_READER_WITH_SHARE.
	 */
	public static final boolean[] LIST_BOOLAEN_2 = { true, true, };

}
