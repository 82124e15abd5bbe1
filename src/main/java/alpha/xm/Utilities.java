/*
 * Static helpers used across the app: splitting, parsing and checking strings, handling value
 * lists whose index 0 holds an automatic flag ("1") with values after it, writing files and
 * copying streams, named timing profiles, console printing, date-code and elapsed-second
 * arithmetic, and temperature conversion. Every print and println helper goes through
 * shouldIPrint, which returns true, so output always reaches System.out. startProfile and
 * endProfile share the static start-time map, and each endProfile needs an earlier startProfile
 * for the same id.
 */
package alpha.xm;

import com.activeandroid.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * The super collection of useful methods that everyone can print to
 * the screen and so on. Basically if these methods do anything related
 * to the model, view, or controller, they probably belong in one of
 * those classes instead.
 */
public final class Utilities {

    /**
     * Stores the start times for running profiles
     */
    private static HashMap<String, Long> profileStartTimes = new HashMap<String, Long>();
    /**
     * Month lengths for a non-leap year, with index 0 for January; getSecondsSince2000 adds
     * February's leap day separately.
     */
    static final int[] m_DAYS_IN_A_MONTH = {31, 28, 31, 30, 31, 30, 31, 31, 30,
            31, 30, 31};

    /**
     * This method will split a string in the middle so that there is a
     * space character as close to the middle as possible
     *
     * @param text The text to split
     * @return The array list of strings. Will return a null ArrayList if the
     *         text cannot be split because there are no spaces in it.
     */
    static ArrayList<String> splitStringInHalf(String text) {
        ArrayList<String> returnValue = new ArrayList<String>();
        // Scans outward from the middle and checks the lower side first at each distance, so a tie
        // goes to the earlier space. For "ab cd" the middle index 2 is already the space, giving
        // "ab" and "cd" with the space dropped. Text shorter than two characters never enters the
        // loop and gives null.
        int middleOfText = text.length() / 2;
        int indexOfSpace = -1;
        for (int i = 0; i < text.length() / 2; i++) {
            int lowerIndex = middleOfText - i, upperIndex = middleOfText + i;
            if (lowerIndex >= 0 && text.charAt(lowerIndex) == ' ') {
                indexOfSpace = lowerIndex;
                break;
            } else if (upperIndex < text.length() && text.charAt(upperIndex) == ' ') {
                indexOfSpace = upperIndex;
                break;
            }
        }
        if (indexOfSpace != -1) {
            returnValue.add(text.substring(0, indexOfSpace));
            returnValue.add(text.substring(indexOfSpace + 1, text.length()));
        } else {
            println("WARNING (Utilities): Cannot split " + text + " into 2 pieces!");
            returnValue = null;
        }
        return returnValue;
    }

    public static HashMap<String, ArrayList<String>> makeMapping(String key, String value) {
        HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>(1);
        ArrayList<String> valueList = new ArrayList<String>(1);
        valueList.add(value);
        map.put(key, valueList);
        return map;
    }

    public static boolean checkIfStringANumber(String value, ArrayList<String> valuesList) {
        boolean isNumber;
        if (!isStringANumber(value)) {
                String errorMessage = "Value: " + value + " needs to be scaled but it's not a number!";
                Log.e(errorMessage);
                // The message is appended only when the list is non-null and already holds at
                // least one entry; the returned flag depends only on isStringANumber.
                if (valuesList != null && valuesList.size() > 0)
                    valuesList.add(errorMessage);
            isNumber = false;
        } else {
            isNumber = true;
        }
        return isNumber;
    }

    public static boolean isNullOrEmptyString(String s) {
        // The literal text "null", in any case, also counts as empty.
        return s == null || s.equals("") || s.equalsIgnoreCase("null");
    }

    public static boolean isNullOrEmptyString(String[] list) {
        // Only the first element is checked, so {"", "x"} counts as empty.
        return list == null || list.length == 0 || list[0] == null
                || list[0].equals("");
    }

    public static boolean isNullOrEmptyString(ArrayList<String> list) {
        // Same rule as the array form; unlike the String form, the text "null" is not treated as
        // empty here.
        return list == null ? true : list.isEmpty() ? true : list.get(0) == null ? true
                : list.get(0).equals("");
    }

    /**
     * The first index in a list represents if the value is automatic
     *
     * @param list The list in question. Must be at least 1 entry long
     * @return true when isNullOrEmptyString(list) == false and list.remove(0).equals("1")
     */
    public static boolean isAutomaticAndRemoveIt(ArrayList<String> list) {
        // Short-circuit evaluation leaves an empty-like list untouched; otherwise the first entry
        // is removed whether or not it equals "1", so the list shrinks by one.
        return !isNullOrEmptyString(list) && list.remove(0).equals("1");
    }

    public static boolean isAutomatic(ArrayList<String> list) {
        // Reads the same flag as isAutomaticAndRemoveIt without changing the list.
        return !isNullOrEmptyString(list) && list.get(0).equals("1");
    }

    public static ArrayList<String> cloneListExceptFirst(ArrayList<String> list) {
        ArrayList<String> dataValues = new ArrayList<String>();
        // Copies the entries from index 1 onward into a new list; an empty or one-entry list gives
        // an empty list, and the source list is not changed.
        for (int i = 1; i < list.size(); i++) {
            dataValues.add(list.get(i));
        }
        return dataValues;
    }

    public static String getSaveFilePDFPath(String dateInNumbers, String time,
                                            String siteID) {
        // Year, month and day come from fixed character positions 0-3, 5-6 and 8-9, so the input
        // needs a four-digit year and two-digit month and day, with one separator character
        // between the fields.
        String year = dateInNumbers.substring(0, 4);
        String month = dateInNumbers.substring(5, 7);
        String day = dateInNumbers.substring(8, 10);

        String monthWord = CalendarXMUtils.convertNumberMonthToTextMonth(month);

        String saveDirectory = Constants.PDF_REPORTS_PATH
                + year
                + Constants.FILE_SEPARATOR
                + monthWord
                + Constants.FILE_SEPARATOR + day + Constants.FILE_SEPARATOR;
        File saveDirectoryFile = new File(saveDirectory);
        // Builds the year, month-word and day folder tree under the PDF reports path, so the
        // returned path can be written to straight away.
        saveDirectoryFile.mkdirs();

        // Colons in the time become dashes, so "10:30" appears as "10-30" in the file name.
        return saveDirectory + "Alpha PMC - " + year + "-" + month
                + "-" + day + "--" + time.replace(':', '-') + " -" + siteID
                + ".pdf";
    }

    public static int findNthIndex(String searchIn, String searchFor, int n, int index) {
        int result = -1;
        // Returns -1 for null text, n below 1, a negative start index, or fewer than n
        // occurrences.
        if (searchIn != null && searchFor != null && n >= 1 && index >= 0) {
            // Starting one before index lets the first search begin exactly at index. Each later
            // search starts one past the previous hit, so overlapping matches count: searching
            // "aaa" for "aa" with n 2 returns 1.
            int foundIndex = index - 1;
            for (int count = 0; count < n; count++) {
                foundIndex = searchIn.indexOf(searchFor, foundIndex + 1);
                if (foundIndex == -1) {
                    break;
                }
            }
            if (foundIndex != -1) {
                result = foundIndex;
            }
        }
        return result;
    }

    public static int findNthIndex(String searchIn, String searchFor, int n) {
        return findNthIndex(searchIn, searchFor, n, 0);
    }

    public static boolean isStringANumber(String value) {
        // matches needs the whole string to fit, so at most one leading space or tab is allowed,
        // then an optional sign and a number written as 12, .5 or 5.; exponents, commas, trailing
        // text and the empty string are rejected.
        return value
                .matches("(^|[ \\t])([-+]?(\\d+|\\.\\d+|\\d+\\.\\d*))$");
    }

    public static void sleep(long millis) {
        // An interrupt ends the sleep early and is only logged; the method returns normally
        // without rethrowing.
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            println("Could not sleep! " + e.getMessage());
            printStackTrace(e);
        }
    }

    public static void startProfile(String id) {
        // A second start for an id that is still running keeps the first start time, so the
        // reported time covers the earliest start.
        if (profileStartTimes.containsKey(id)) {
            println("Already profiling " + id + " for "
                    + getTimeDifferenceToNow(profileStartTimes.get(id)) + " milliseconds! Not going to start over.");
        } else {
            profileStartTimes.put(id, System.currentTimeMillis());
        }
    }

    public static void endProfile(String id) {
        if (!profileStartTimes.containsKey(id)) {
            println("Not profiling " + id + "! Did you forget to add it?");
        } else {
            // Removing the entry lets the same id be profiled again after this call.
            long startTime = profileStartTimes.remove(id);
            println("PROFILE (" + id + "): "
                    + getTimeDifferenceToNow(startTime) + " milliseconds.");
        }
    }

    private static long getTimeDifferenceToNow(long startTime) {
        return System.currentTimeMillis() - startTime;
    }

    public static File writeStringToFile(String path, String data) {
        File file = null;
        if (path == null || data == null) {
            println("path or data is null");
        } else {
            boolean successfullyCompleted = true;
            file = new File(path);
            // mkdirs here creates the whole path as directories, the last part included. The
            // exists and delete step then removes that empty last directory, or an older file, and
            // leaves the parent folders for createNewFile. A non-empty directory at the path
            // cannot be deleted, so the method returns null.
            file.mkdirs();
            if (file.exists()) {
                if (!file.delete()) {
                    println("Failed to delete the pre-existing file");
                    file = null;
                    return file;
                }
            }
            try {
                file.createNewFile();
            } catch (IOException e) {
                println("Failed to create new update file, " + e.getMessage());
                return null;
            }

            FileOutputStream fileOut = null;
            try {
                fileOut = new FileOutputStream(file);
                // getBytes encodes with the platform default charset.
                fileOut.write(data.getBytes());
            } catch (IOException e) {
                println("Failed to save update file to disc.");
                successfullyCompleted = false;
            } finally {
                if (fileOut != null) {
                    try {
                        fileOut.close();
                    } catch (IOException e) {
                        println("Failed to close the update file output stream.");
                        successfullyCompleted = false;
                    }
                }
            }

            if (!successfullyCompleted) {
                file = null;
            }
        }
        return file;
    }

    public static void copyStream(InputStream in, OutputStream out)
            throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            // read returns -1 at end of stream; each chunk of up to 1024 bytes is written exactly
            // as read.
            int len = in.read(buffer);
            if (len < 0) {
                break;
            }
            out.write(buffer, 0, len);
        }
        // Both streams are closed once the input is used up, so callers must not reuse them
        // afterwards.
        in.close();
        out.close();
    }

    public static void mergeMappedLists(
            HashMap<String, ArrayList<AlphaUpdatable>> mergeTo,
            HashMap<String, ArrayList<AlphaUpdatable>> mergeFrom) {
        Set<Map.Entry<String, ArrayList<AlphaUpdatable>>> entrySet = mergeFrom.entrySet();
        ArrayList<AlphaUpdatable> mergeFromList;
        ArrayList<AlphaUpdatable> mergeToList;
        String commonID;
        for (Map.Entry<String, ArrayList<AlphaUpdatable>> entry : entrySet) {
            commonID = entry.getKey();
            mergeFromList = mergeFrom.get(commonID);
            // Existing target lists are extended in place. A new key gets a fresh list, so mergeTo
            // never holds the same list object as mergeFrom, though the elements themselves are
            // shared.
            if (mergeTo.containsKey(commonID)) {
                mergeToList = mergeTo.get(commonID);
                mergeToList.addAll(mergeFromList);
            } else {
                mergeToList = new ArrayList<AlphaUpdatable>();
                mergeToList.addAll(mergeFromList);
                mergeTo.put(commonID, mergeToList);
            }
        }
    }

    public static <E> ArrayList<E> makeList(E whatever) {
        ArrayList<E> returnValue = new ArrayList<E>(1);
        returnValue.add(whatever);
        return returnValue;
    }

    public static boolean isAlarmValueNotAnAlarm(String value) {
        // Null, empty, "OK" and "noAlarm", in any case, mean no alarm; any other text counts as an
        // alarm.
        return value == null || value.equals("") || value.equalsIgnoreCase("OK") || value.equalsIgnoreCase("noAlarm");
    }

    public static String getFirstString(ArrayList<String> values) {
        // Returns the flag entry at index 0, under the same emptiness rule as isNullOrEmptyString.
        return isNullOrEmptyString(values) ? null : values.get(0);
    }

    public static String getValue(ArrayList<String> values) {
        // Index 1 holds the first value after the automatic flag, so a list holding only the flag
        // gives null.
        return isNullOrEmptyString(values) || values.size() == 1 ? null
                : values.get(1);
    }

    /**
     * Retrieves all of the values in the array list except the first one
     * because the first one is automatic true / false.
     *
     * @param values The list to retrieve values from
     * @return Returns null if values are null or the size is only 1.
     *         Otherwise returns the values from position 1 (not 0) to the
     *         end of the array list, joined with "|".
     */
    public static String getAllValues(ArrayList<String> values) {
        String s = null;
        if (!isNullOrEmptyString(values) && values.size() != 1) {
            StringBuilder valueBuilder = new StringBuilder();
            int length = values.size();
            for (int i = 1; i < length; i++) {
                valueBuilder.append(values.get(i));
                if (i != length - 1) {
                    valueBuilder.append("|");
                }
            }
            // With more than one value, as in ["1", "a", "b"] giving "a|b", the joined text is
            // also printed.
            if (length > 2) {
                println("This entry had multiple values: "
                        + valueBuilder.toString());
            }
            s = valueBuilder.toString();
        }
        return s;
    }

    public static double readDouble(String text) {
        // Unlike parseDouble, the text is parsed as it is, with no characters stripped; a failure
        // is logged and NaN is returned.
        double result = Double.NaN;
        try {
            result = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            println("(WARNING!) : The string " + text
                    + " is trying to be read as a double, but it can't! - "
                    + e.getMessage());
            printStackTrace(e);
        }
        return result;
    }

    public static boolean isDoubleOutOfRange(String value, double min, double max) {
        // The 1e-10 margin keeps values that sit on a bound after rounding inside the range: with
        // max 10, 10.00000000001 is not out of range.
        double epsilon = 1e-10;
        // parseDouble strips units and other non-numeric characters first, so "12.5V" is read as
        // 12.5.
        double doubleValue = parseDouble(value);
        return doubleValue != Double.NaN
                && (doubleValue < min - epsilon || doubleValue > max + epsilon);
    }

    public static String capitalizeEveryFirstLetter(String string) {
        final int length = string.length();
        final StringBuilder builder = new StringBuilder(length);

        boolean nextCharacterIsCapital = true;
        for (int i = 0; i < length; i++) {
            char c = string.charAt(i);

            if (nextCharacterIsCapital) {
                c = Character.toUpperCase(c);
            }

            nextCharacterIsCapital = false;
            // The test runs after the case change, so each whitespace character arms
            // capitalization of the character after it. Only those characters become upper case
            // and all others keep their case, so "hello  world" becomes "Hello  World".
            if (Character.isWhitespace(c)) {
                nextCharacterIsCapital = true;
            }

            builder.append(c);
        }

        return builder.toString();
    }

    static int parseInt(String text) throws NumberFormatException {
        StringBuilder fixedText = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Every character except digits and minus signs is dropped, so "wk 12" parses as 12.
            // Text with no digits left, or with a minus sign between digits such as "1-2", makes
            // Integer.parseInt throw NumberFormatException.
            if (Character.isDigit(c) || c == '-') {
                fixedText.append(c);
            }
        }
        return Integer.parseInt(fixedText.toString());
    }

    public static double parseDouble(String text) throws NumberFormatException {
        double d = Double.NaN;
        StringBuilder fixedText = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);

            // Keeps only digits, dots and minus signs, so "1,234.5 kV" becomes 1234.5.
            if (Character.isDigit(c) || c == '.' || c == '-') {
                fixedText.append(c);
            }
        }
        String s = fixedText.toString();
        // Empty leftovers, or ones that cannot be parsed such as "-" or "1.2.3", give NaN instead
        // of an exception.
        if (!s.isEmpty()) {
            try {
                d = Double.parseDouble(s);
            } catch (Exception e) {
            }
        }
        return d;
    }

    static String capitalize(String toCap) {
        final int length = toCap.length();
        final StringBuilder capitalizedString = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            char c = toCap.charAt(i);
            if (Character.isLowerCase(c)) {
                c = Character.toUpperCase(c);
            }
            capitalizedString.append(c);
        }
        return capitalizedString.toString();
    }

    static boolean shouldIPrint() {
        return true;
    }

    static void printStackTrace(Throwable e) {
        // Prints only the throwable's message and no stack frames, so a throwable with a null
        // message prints "null".
        println(e.getMessage());
    }

    static void print(String text) {
        if (shouldIPrint()) {
            System.out.print(text);
        }
    }

    static void print(char c) {
        if (shouldIPrint()) {
            System.out.print(c);
        }
    }

    static void print(char[] c) {
        if (shouldIPrint()) {
            System.out.print(c);
        }
    }

    public static void println(String text) {
        if (shouldIPrint()) {
            System.out.println(text);
        }
    }

    static void println() {
        if (shouldIPrint()) {
            System.out.println();
        }
    }

    static void println(char c) {
        if (shouldIPrint()) {
            System.out.println(c);
        }
    }

    static void println(char[] c) {
        if (shouldIPrint()) {
            System.out.println(c);
        }
    }

    static void println(Object o) {
        if (shouldIPrint()) {
            System.out.println(o);
        }
    }

    static String makeHTMLCompatible(String message) {
        // When "<html>" appears anywhere, every <html> and </html> tag is removed and a single
        // pair wraps the whole text, so "a<html>b</html>" becomes "<html>ab</html>". Text without
        // an opening tag is returned unchanged.
        if (message.contains("<html>")) {
            message = message.replace("<html>", "");
            message = "<html>" + message;
            message = message.replace("</html>", "");
            message = message + "</html>";
        }
        return message;
    }

    static void restartXTractor() {
        try {
            // Starts the executable through cmd.exe /C. A launch failure is ignored, and the
            // current process still exits with status 1.
            new ProcessBuilder("cmd.exe", "/C", "XM360 X-Tractor.exe")
                    .start();
        } catch (IOException e) {
        }
        sleep(100);
        System.exit(1);
    }

    public static String processDateCode(String valueString) {
        if (valueString == null) {
            return null;
        }
        // All whitespace is removed before the length is measured, so spaces inside the serial
        // number do not count toward the 12 characters.
        valueString = valueString.replaceAll("\\s", "");

        String dateCode = null;
        String trimmedDateValue = "";
        // Only text longer than 12 characters yields its last 12. Text of 12 or fewer characters
        // leaves trimmedDateValue empty, and the method returns null.
        if (valueString.length() > 12) {
            trimmedDateValue = valueString.substring(valueString.length() - 12, valueString.length());
        }

        if (trimmedDateValue.length() < 12) {
            return null;
        } else {
            android.util.Log.d("XT", "DATE CODE X-TRACTION. Transformer S/N is: " + trimmedDateValue);
            // Characters 0-1 of the trimmed value are the two-digit year and characters 2-3 the
            // week number.
            String year = trimmedDateValue.substring(0, 2);
            String week = trimmedDateValue.substring(2, 4);

            int yearNum, weekNum;
            try {
                yearNum = parseInt(year);
                weekNum = parseInt(week);

                // Two-digit years below 70 map to 2000-2069 and the rest to 1970-1999, so "07"
                // becomes 2007 and "85" becomes 1985. The returned code keeps the original two
                // characters.
                if (yearNum < 70) {
                    yearNum += 2000;
                } else {
                    yearNum += 1900;
                }

            } catch (NumberFormatException e) {
                return dateCode;
            }

            GregorianCalendar cal = new GregorianCalendar(yearNum, Calendar.JANUARY, 1);

            if (year.length() == 1) {
                year = "0" + year;
            }

            // Weeks 1 to 3 are treated as January, so year "07" with week "02" gives "0107".
            if (weekNum <= 3) {
                dateCode = "01" + year;
            } else {
                int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so adding 8 minus it lands on
                // the first Sunday after January 1; a January 1 that is itself a Sunday moves a
                // full week.
                cal.add(Calendar.DAY_OF_MONTH, 8 - dayOfWeek);
                dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                // Adding weekNum - 1 weeks to that Sunday picks the week, 11 weeks for week 12.
                // The month of the day reached, padded to two digits, then goes before the year,
                // so a day in March with year "07" gives "0307".
                cal.add(Calendar.WEEK_OF_YEAR, (weekNum - 1));
                dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

                int month = cal.get(Calendar.MONTH);
                // Calendar.MONTH is zero-based, so the increment gives 1 for January.
                month++;
                android.util.Log.d("XT", "DATE CODE X-TRACTION. Month is: " + month);

                String monStr = month + "";
                if (monStr.length() == 1) {
                    monStr = "0" + monStr;
                }

                dateCode = monStr + year;
            }
            android.util.Log.d("XT", "DATE CODE X-TRACTION. Serial Number: " + trimmedDateValue + ", date code: " + dateCode);
        }
        return dateCode;
    }

    public static int getSecondsSince2000(int year, int month, int day, int hour, int minute, int second) {
        int seconds_from_years, seconds_from_month, seconds_from_day, seconds_from_hours, seconds_from_minutes, seconds_from_seconds;

        //Get seconds from years
        int yearsSince2000 = year - 2000;
        int daysFromYears = 0;
        // Counts whole years from 2000, and gives 366 days to each year whose offset from 2000 is
        // a multiple of 4. For a year before 2000 the loop runs zero times, so the years add
        // nothing.
        for (int currentYear = 0; currentYear < yearsSince2000; currentYear++) {
            int daysThisYear = 365;

            if (currentYear % 4 == 0)
                daysThisYear = 366;

            daysFromYears += daysThisYear;
        }

        seconds_from_years = daysFromYears * 24 * 60 * 60;

        //Get seconds from Month
        int daysFromMonth = 0;
        // Month and day are 1-based: month 1 adds no month days, and day 1 adds no day seconds.
        for (int currentMonth = 1; currentMonth < month; currentMonth++) {
            daysFromMonth += m_DAYS_IN_A_MONTH[currentMonth - 1];

            // leap day once February has fully passed
            if (year % 4 == 0 && currentMonth == 2)
                daysFromMonth += 1;
        }

        seconds_from_month = daysFromMonth * 24 * 60 * 60;
        seconds_from_day = (day - 1) * 24 * 60 * 60;
        seconds_from_hours = hour * 60 * 60;
        seconds_from_minutes = minute * 60;
        seconds_from_seconds = second;

        // For arguments 2001, 3, 1, 0, 0, 0, the year loop gives 366 days and the month loop gives
        // 31 + 28 = 59 days, with no leap day because 2001 is not divisible by 4. Day 1 adds
        // nothing, so the result is 425 × 86400 = 36,720,000 seconds.
        return seconds_from_years + seconds_from_month + seconds_from_day + seconds_from_hours + seconds_from_minutes + seconds_from_seconds;
    }

    public static int daysBetween(Calendar startDate, Calendar endDate) {
        // The clone keeps the caller's startDate unchanged while it is stepped.
        Calendar date = (Calendar) startDate.clone();
        int daysBetween = 0;
        // Full timestamps are compared, so a partial day counts as a whole step: a start at 10:00
        // and an end at 09:00 the next day gives 1. An end before the start gives a negative
        // count, and equal instants give 0.
        if (date.before(endDate)) {
            while (date.before(endDate)) {
                date.add(Calendar.DAY_OF_MONTH, 1);
                daysBetween++;
            }
        } else {
            while (date.after(endDate)) {
                date.add(Calendar.DAY_OF_MONTH, -1);
                daysBetween--;
            }
        }

        return daysBetween;
    }

    public static double calculateTempF(double tempC) {
        // Rounds to the nearest whole degree: 37 °C gives 98.6, returned as 99.0.
        return Math.round((tempC * 1.8) + 32);
    }

    public static double calculateTempC(double tempF) {
        // The cast makes 5/9 a floating-point division rather than integer 0; 100 °F gives 37.78,
        // returned as 38.0.
        return Math.round((tempF - 32) * ((double) 5 / 9));
    }
}
