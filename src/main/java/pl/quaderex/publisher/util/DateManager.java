/*
 * Converts between millisecond timestamps and date strings in several fixed patterns, and computes
 * a cutoff day from a 7, 14 or 30-day setting. getBorderTime and isMyDateBeforeToday first refresh
 * the shared mTimeSystem calendar with the current time, then reduce times to local midnight
 * through getCleanDay. Parsers that check for a null string return -1 for it, and every parser
 * returns 0 when parsing fails. The month helpers build yyyyMMdd or yyyy-MM-dd text for the first
 * and the 31st of a month.
 */
package pl.quaderex.publisher.util;

import android.text.format.DateUtils;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import pl.talvivan.R;
import pl.quaderex.publisher.main.QuadeRexApp;

public class DateManager {

	/**
	 * Zone used by the calendars of the three parsers below that take it; the formatters use the
	 * device zone instead.
	 */
	public static final String TIMEZONE_ID = "GMT+0";
	
	/**
	 * Returns true only when myTime and now fall on the same local calendar day; a time on any
	 * earlier or later day gives false.
	 */
	public boolean isMyDateBeforeToday(long myTime) {

        // get system timestamp
        setSystemTime();
        long mTimeTodayClean = getCleanDay(mTimeSystem.getTimeInMillis());

        // get clean day
        long mTimeMyClean = getCleanDay(myTime);

        // check
        if (mTimeTodayClean == mTimeMyClean) {
            return true;
        } else {
            return false;
        }

    }

    public boolean isMyDateBeforeToday(Date myDate) {

        return false;
    }

    /**
     * Formats the cutoff as yyyy-MM-dd in the device zone. An unrecognised setting makes
     * getBorderTime return 0, which formats as the epoch's calendar day in that zone.
     */
    public String getFormattedBorderDate(String setts) {
        long borderDate = getBorderTime(setts);
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd");
        Date aDate = new Date();
        aDate.setTime(borderDate);

        return curFormater.format(aDate);

    }



    /**
     * Holds "now" as of the last setSystemTime call. Both methods that read it call setSystemTime
     * first, so the value does not carry over between calls.
     */
    private Calendar mTimeSystem;

    private void setSystemTime() {
        mTimeSystem = Calendar.getInstance();
    }

    /**
     * Matches the setting against the localized option strings from the app's resources, so the
     * argument must be the displayed option text. Unknown text yields 0, and a null argument
     * throws NullPointerException from equals.
     */
    private int getNumberOfDaysFromSetts(String settType) {
        if (settType.equals(QuadeRexApp.getContext().getString(R.string.option_7))) {
            return 7;
        } else if (settType.equals(QuadeRexApp.getContext().getString(R.string.option_14))) {
            return 14;
        } else if (settType.equals(QuadeRexApp.getContext().getString(R.string.option_30))) {
            return 30;
        } else {
            return 0;
        }
    }

    public long getBorderTime(String setts) {
        // get system timestamp
        setSystemTime();

        // get number of days from setts
        int days = getNumberOfDaysFromSetts(setts);

        // Zero days means no cutoff: 0 is returned directly instead of a midnight time.
        if (days == 0) {
            return 0;
        } else {

            // subtract days from today
            long mTimeNow = mTimeSystem.getTimeInMillis();

            // TEST
            Log.v("ePUB", "current time " + mTimeNow);

            // DAY_IN_MILLIS is a long, which keeps the product out of int range. 30 days is
            // 2,592,000,000 ms, above Integer.MAX_VALUE (2,147,483,647).
            mTimeNow -= (days * DateUtils.DAY_IN_MILLIS);

            // TEST
            Log.v("ePUB", "border time " + mTimeNow);

            // clean date - time
            long mTimeCleaned = getCleanDay(mTimeNow);

            // TEST
            Log.v("ePUB", "clean border time " + mTimeCleaned);

            return mTimeCleaned;
        }
    }

    /**
     * Returns local midnight of the day that holds time. Seeding timeB with 0 clears its
     * MILLISECOND field, which set(year, month, day, hour, minute, second) leaves alone, so
     * 15:42:10.250 becomes 00:00:00.000 of the same day. Without that step, leftover milliseconds
     * from Calendar.getInstance would make two equal days compare unequal.
     */
    private long getCleanDay(long time) {

        Calendar timeA = Calendar.getInstance();
        timeA.setTimeInMillis(time);

        Calendar timeB = Calendar.getInstance();
        timeB.setTimeInMillis(0);

        timeB.set(timeA.get(Calendar.YEAR), timeA.get(Calendar.MONTH), timeA.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

        return timeB.getTimeInMillis();
    }
	
	/**
	 * Locale.ENGLISH lets day and month names parse whatever the device language is, and the zone
	 * comes from the string's own offset. Unparseable text yields 0.
	 */
	public long getTimestampFromDate(String dateInString) { 
		Calendar cal = Calendar.getInstance();
		
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        try {
			cal.setTime(sdf.parse(dateInString));
		} catch (ParseException e) {
			Log.e("", "getTimestampFromDate " + e.toString());
			return 0;
		}

        return cal.getTimeInMillis();
   }

    public long getTimestampFromShortDate(String dateInString) {
        if (dateInString == null) {
            return -1;
        }
        // The calendar's zone does not change the instant passed to setTime, and this formatter is
        // given no zone, so the string is read as midnight in the device's default zone.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        try {
            cal.setTime(sdf.parse(dateInString));
        } catch (ParseException e) {
            Log.e("", "getTimestampFromDate " + e.toString());
            return 0;
        }

        return cal.getTimeInMillis();
    }

    /**
     * Tries yyyy-MM-dd HH:mm first and then plain yyyy-MM-dd, both read in GMT+0. A date with no
     * time part fails the first pattern and comes back as midnight GMT; 0 is returned only when
     * both patterns fail.
     */
    public long getTimestampFromtDateWithHour(String dateInString) {
        if (dateInString == null) {
            return -1;
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        sdf.setTimeZone(cal.getTimeZone());
        try {
            // DateFormat.parse(String) need not consume the whole string, so text that also
            // carries seconds succeeds here and the seconds are dropped.
            cal.setTime(sdf.parse(dateInString));
        } catch (ParseException e1) {
            try {
                sdf = new SimpleDateFormat("yyyy-MM-dd");
                sdf.setTimeZone(cal.getTimeZone());
                cal.setTime(sdf.parse(dateInString));
            } catch (ParseException e) {
                Log.e("", "getTimestampFromDate " + e.toString());
                return 0;
            }
        }

        return cal.getTimeInMillis();
    }

    /**
     * Same as above with a seconds field and no fallback. The 0 returned on failure is also the
     * epoch instant itself.
     */
    public long getTimestampFromtDate(String dateInString) {
        if (dateInString == null) {
            return -1;
        }
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(TIMEZONE_ID));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(cal.getTimeZone());
        try {
            cal.setTime(sdf.parse(dateInString));
        } catch (ParseException e) {
            Log.e("", "getTimestampFromDate " + e.toString());
            return 0;
        }

        return cal.getTimeInMillis();
    }

   /**
    * Uses the device zone and default locale, unlike the GMT+0 parsers, so midnight GMT from
    * getTimestampFromShortDate's siblings can format as the previous day in zones west of UTC.
    */
   public String getFormattedDateFromLong(long date) {
	   SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
       Date dateToFormat = new Date(date);
       return formatter.format(dateToFormat);
   }

    public String getFormattedDateFromLongWithHour(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH);
        Date dateToFormat = new Date(date);
        return formatter.format(dateToFormat);
    }

    /**
     * Z prints a four-digit offset such as +0100. Cutting the last two characters keeps only the
     * hours, giving text ending in 123+01.
     */
    public String getFormattedDateFromLongWithHourAnMilis(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss.SSSZ", Locale.ENGLISH);
        Date dateToFormat = new Date(date);
        String result = formatter.format(dateToFormat);
        if (result != null && result.length() > 7) {
            result = result.substring(0, result.length() - 2);
        }
        return result;
    }
   
   /**
    * For example, month 3 yields the year followed by 0301.
    */
   public String getFormatedStartOfMonth(int month, int year) {
       StringBuilder formattedDate = getBuilderOfFormattedDate(year, month);
       formattedDate.append("01");
       return formattedDate.toString();
   }
   
   /**
    * Appends day 31 whatever the month's length, so month 2 yields the year followed by 0231.
    */
   public String getFormatedEndOfMonth(int month, int year) {
       StringBuilder formattedDate = getBuilderOfFormattedDate(year, month);
       formattedDate.append("31");
       return formattedDate.toString();
   }

    /**
     * Pads months below 10 to two digits. There is no range check, so 0 gives 00 and 13 passes
     * through as 13; the year is appended as is.
     */
    public StringBuilder getBuilderOfFormattedDate(int year, int month) {
        String monthString = String.valueOf(month);
        if (month < 10) {
            monthString = "0" + monthString;
        }

        StringBuilder formattedDate = new StringBuilder();
        formattedDate.append(year);
        formattedDate.append(monthString);
        return formattedDate;
    }

    /**
     * Same padding as getBuilderOfFormattedDate, but ends with a trailing dash so callers append
     * only the day.
     */
    public StringBuilder getBuilderOfFormattedDateWithSeparator(int year, int month) {
        String monthString = String.valueOf(month);
        if (month < 10) {
            monthString = "0" + monthString;
        }

        StringBuilder formattedDate = new StringBuilder();
        formattedDate.append(year);
        formattedDate.append("-");
        formattedDate.append(monthString);
        formattedDate.append("-");
        return formattedDate;
    }

    public String getFormatedStartOfMonthWithSeparators(int month, int year) {
        StringBuilder formattedDate = getBuilderOfFormattedDateWithSeparator(year, month);
        formattedDate.append("01");
        return formattedDate.toString();
    }

    public String getFormatedEndOfMonthWithSeparators(int month, int year) {
        StringBuilder formattedDate = getBuilderOfFormattedDateWithSeparator(year, month);
        formattedDate.append("31");
        return formattedDate.toString();
    }
}
