/*
 * Formats parts of one date and time as zero-padded strings in several layouts, and converts
 * between month abbreviations and two-digit month numbers. The calendar is captured when the
 * object is constructed, so every getter on one instance reports the same moment; a new instance
 * is needed to read a later time. The composite formatters only join the single-field getters,
 * which pad through fixTwoDigitNumber. The two static methods work on strings alone and need no
 * instance.
 */
package alpha.xm;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class CalendarXMUtils {
    /**
     * Set once in the constructor to the current time in the default time zone; nothing in this
     * class changes it afterwards.
     */
    GregorianCalendar cal;

    public CalendarXMUtils() {
        cal = new GregorianCalendar();
    }

    public String getYear() {
        return String.valueOf( cal.get( Calendar.YEAR ) );
    }

    public String getMonthNameShort() {
        // Locale.US keeps the abbreviation in English, such as "Aug", whatever the default locale
        // is. convertPrettyDateToAlphabeticSortingDate compares against English abbreviations.
        return cal.getDisplayName( Calendar.MONTH, Calendar.SHORT, Locale.US );
    }

    public String getMonthNumber() {
        int monthNumber = cal.get( Calendar.MONTH ) + 1; // Gregorian Calendar starts months from zero but humans don't.
        return fixTwoDigitNumber( monthNumber );
    }

    public String getDay() {
        int dayNumber = cal.get( Calendar.DAY_OF_MONTH );
        return fixTwoDigitNumber( dayNumber );
    }

    public String getNumericDate( String separator ) {
        return getMonthNumber() + separator + getDay() + separator + getYear();
    }

    public String getSortableNumericDate( String separator ) {
        // Puts the year first so that the strings sort by date when compared as text, e.g.
        // "2012-08-10" with "-" as the separator.
        return getYear() + separator + getMonthNumber() + separator + getDay();
    }

    public String getPrettyDate() {
        // Gives e.g. "Aug. 10, 2012", which is exactly the fixed layout that
        // convertPrettyDateToAlphabeticSortingDate cuts apart.
        return getMonthNameShort() + ". " + getDay() + ", " + getYear();
    }

    public String getHour12() {
        int hour = cal.get( Calendar.HOUR );
        // Calendar.HOUR runs from 0 to 11, so noon and midnight read 0; mapping 0 to 12 gives
        // "12:30 PM" rather than "00:30 PM".
        if ( hour == 0 ) hour = 12;
        return fixTwoDigitNumber( hour );
    }

    public String getHour24() {
        int hour = cal.get( Calendar.HOUR_OF_DAY );
        return fixTwoDigitNumber( hour );
    }

    public String getMinute() {
        return fixTwoDigitNumber( cal.get( Calendar.MINUTE ) );
    }

    public String getSecond() {
        return fixTwoDigitNumber( cal.get( Calendar.SECOND ) );
    }

    public String getAmPm() {
        return ( cal.get( Calendar.AM_PM ) == Calendar.AM ) ? "AM" : "PM";
    }

    public String getTime( String separator ) {
        // Uses the 12-hour clock with an "AM" or "PM" suffix, e.g. "06:06:30 PM" with ":".
        return getHour12() + separator + getMinute() + separator + getSecond() + " " + getAmPm();
    }

    public String getTimeWithoutSeconds( String separator ) {
        return getHour12() + separator + getMinute() + " " + getAmPm();
    }

    /**
     * 
     * @param separator separator between hours, minutes, and seconds. 
     * @param includeSeconds true if this returns seconds, false if it stops at minutes.
     * @return this returns a string representing the time formatted on a 24 hour clock. For example, 18:06:30 (or a similar string) would be returned if it "is" 6:06:30PM (the current machine time).
     */
    public String getTime24( String separator, boolean includeSeconds ) {
        String time = getHour24() + separator + getMinute();
        if ( includeSeconds ) time += separator + getSecond();
        return time;
    }

    public static String convertPrettyDateToAlphabeticSortingDate( String prettyDate ) {
        // Example date: "Aug. 10, 2012".
        String month;
        // The fixed offsets assume the getPrettyDate layout. For "Aug. 10, 2012", 0–3 gives "Aug",
        // 5–7 gives "10" and 9–13 gives "2012", so the result is "20120810". A string shorter than
        // 13 characters makes substring throw StringIndexOutOfBoundsException.
        String monthAbbreviation = prettyDate.substring( 0, 3 );
        String day = prettyDate.substring( 5, 7 );
        String year = prettyDate.substring( 9, 13 );

        // The month is matched without regard to case, so "AUG" and "aug" both give "08". An
        // unknown abbreviation falls through to the last branch's text.
        if ( monthAbbreviation.equalsIgnoreCase( "jan" ) ) month = "01";
        else if ( monthAbbreviation.equalsIgnoreCase( "feb" ) ) month = "02";
        else if ( monthAbbreviation.equalsIgnoreCase( "mar" ) ) month = "03";
        else if ( monthAbbreviation.equalsIgnoreCase( "apr" ) ) month = "04";
        else if ( monthAbbreviation.equalsIgnoreCase( "may" ) ) month = "05";
        else if ( monthAbbreviation.equalsIgnoreCase( "jun" ) ) month = "06";
        else if ( monthAbbreviation.equalsIgnoreCase( "jul" ) ) month = "07";
        else if ( monthAbbreviation.equalsIgnoreCase( "aug" ) ) month = "08";
        else if ( monthAbbreviation.equalsIgnoreCase( "sep" ) ) month = "09";
        else if ( monthAbbreviation.equalsIgnoreCase( "oct" ) ) month = "10";
        else if ( monthAbbreviation.equalsIgnoreCase( "nov" ) ) month = "11";
        else if ( monthAbbreviation.equalsIgnoreCase( "dec" ) ) month = "12";
        else month = "ERROR! Call Sam.";

        // Joined without separators as year, month, day, so the result sorts by date as plain
        // text.
        return year + month + day;
    }

    public static String convertNumberMonthToTextMonth( String monthNums ) {
        // Reverses the two-digit month numbers into lowercase abbreviations, e.g. "08" gives
        // "aug". Only zero-padded input matches, so "8" reaches the final fallback text.
        return monthNums.equalsIgnoreCase( "01" ) ? "jan"
                : ( monthNums.equalsIgnoreCase( "02" ) ) ? "feb"
                        : ( monthNums.equalsIgnoreCase( "03" ) ) ? "mar"
                                : ( monthNums.equalsIgnoreCase( "04" ) ) ? "apr"
                                        : ( monthNums.equalsIgnoreCase( "05" ) ) ? "may"
                                                : ( monthNums.equalsIgnoreCase( "06" ) ) ? "jun"
                                                        : ( monthNums.equalsIgnoreCase( "07" ) ) ? "jul"
                                                                : ( monthNums.equalsIgnoreCase( "08" ) ) ? "aug"
                                                                        : ( monthNums.equalsIgnoreCase( "09" ) ) ? "sep"
                                                                                : ( monthNums.equalsIgnoreCase( "10" ) ) ? "oct"
                                                                                        : ( monthNums.equalsIgnoreCase( "11" ) ) ? "nov"
                                                                                                                                : (monthNums.equalsIgnoreCase( "12" ) ) ? "dec"
                                                                                                                                        : "ERROR! Call Sam.";

    }

    /**
     * Adds a leading zero to values below 10, e.g. 6 gives "06" while 18 stays "18". Every getter
     * that pads goes through here.
     */
    private String fixTwoDigitNumber( int num ) {
        String fixedNum;
        if ( num < 10 ) fixedNum = "0" + String.valueOf( num );
        else fixedNum = String.valueOf( num );
        return fixedNum;
    }
}
