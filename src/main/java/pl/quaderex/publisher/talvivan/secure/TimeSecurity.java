/*
 * Checks timestamps for signs that the device clock was changed and, when they appear, sends the
 * user back to login. checkDeviceTime stores the user's last-login time as the server time.
 * isInvalidTime compares the device clock with an item's read time or that stored server time, and
 * handleInvalidTime acts on a nonzero result.
 */
package pl.quaderex.publisher.talvivan.secure;

import android.app.Activity;
import android.content.Intent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.quaderex.publisher.talvivan.dao.UserModule;
import pl.quaderex.publisher.talvivan.login.LoginActivity;
import pl.quaderex.publisher.talvivan.model.LibraryItem;
import pl.quaderex.publisher.talvivan.model.UserData;

public class TimeSecurity {

	public static final String DATE_HEADER = "Date";
	
	public static final int VALID = 0;
	
	public static final int INVALID_SERVER_TIME = 1;
	public static final int INVALID_LOCAL_TIME = 2;

	private static final long ONE_HOUR = 60 * 60 * 1000;

	private static final String TAG = TimeSecurity.class.getSimpleName();
	public static final String REASON = TAG + "_reason_";

	
	private static Calendar sCalendar = Calendar.getInstance(TimeZone.getTimeZone("Europe/Warsaw")); 

	public static void checkDeviceTime(String server, UserData user) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
		
		String inputDate = user.getUser().getLastLogin();
		// A guest's user has no last login: there is no server time to keep.
		if (inputDate == null) return;
        try {
			// The text is read in the device's default time zone, since the format sets none; a
			// parse failure only prints the stack trace and leaves the stored server time
			// unchanged.
			Date date = format.parse(inputDate);
			long temp = date.getTime();
			// A date at or before the epoch is replaced by the current device time.
			if( temp <= 0 ) temp = System.currentTimeMillis();
			user.getUser().setServerTime(temp);
			user.getUser().save();  
		} 
        catch (ParseException e) {
			e.printStackTrace();  
		}  
	}

	public static int isInvalidTime(LibraryItem item, UserData user) {
		long readTime = item.getReadedTime();

		if (readTime <= 0) {
			// With no read time, the stored server time of the current user is used and may run at
			// most one hour ahead of the device clock: a server time of 10:00 against a device at
			// 8:30 gives INVALID_SERVER_TIME, while exactly one hour ahead passes.
			readTime = UserModule.getInstance().getCurrentUser().getUser().getServerTime();
	        if( readTime - System.currentTimeMillis() > ONE_HOUR) return TimeSecurity.INVALID_SERVER_TIME;
		} 
		else if( System.currentTimeMillis() < readTime ) {
			return INVALID_LOCAL_TIME;
		}
		
		return VALID;
	}

	public static void handleInvalidTime(Activity activity, int reason) {

		Intent intent = new Intent(activity, LoginActivity.class);
		intent.putExtra("LoginActivity_doLogout", true);
		intent.putExtra(REASON, reason);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
	}
}
