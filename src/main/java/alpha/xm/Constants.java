/*
 * Application-wide constants: file extensions, separators, layout gap strings, timeouts, and the
 * directory paths for data, settings, certificates, configs and reports. The path fields are built
 * from ConstantsToDetermineFirst.HIDDEN_DIRECTORY_START and USER_DIRECTORY when this class
 * initialises. ConstantsToDetermineFirst.init() must therefore run before Constants is first used;
 * otherwise those fields are still null and string concatenation writes the text "null" into every
 * derived path.
 */
package alpha.xm;

public final class Constants {
    public static final String serialError = "ERROR";
    /**
     * These are read from the system properties once, when the class loads, and differ by
     * platform.
     */
    public static final String FILE_SEPARATOR = System.getProperty( "file.separator" );
    public static final String PATH_SEPARATOR = System.getProperty( "path.separator" );
    public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
    public static final String REPORT_NAME_PART_SEPARATOR = "--";

    public static final String APP_NAME = "XM360 X-Tractor";
    /**
     * The project name without spaces.
     */
    public static final String PROJECT_NAME = "XM360";

    public static final int MAX_WIDTH_HEIGHT = 400;
    public static final int MIN_WIDTH_HEIGHT = 300;

    /**
     * Always CRLF, whatever the platform, unlike LINE_SEPARATOR.
     */
    public static final String NEW_LINE = "\r\n";
    public static final String NEW_LINE_TWICE = NEW_LINE + NEW_LINE;
    public static final String NEW_LINE_THRICE = NEW_LINE + NEW_LINE + NEW_LINE;
    public static final String LANGUAGE_FILE_EXTENSION = ".txt";
    public static final String CONFIG_FILE_EXTENSION = ".txt";
    public static final String DEMO_CONFIG_SUFFIX = ".xsf";
    public static final String REPORT_DATA_FILE_EXTENSION = ".xmr";
    /**
     * Stored report values carry "1" or "0" to record whether a value was filled in automatically
     * or by hand.
     */
    public static final String REPORT_VALUE_AUTOMATICALLY_FILLED = "1";
    public static final String REPORT_VALUE_MANUALLY_FILLED = "0";
    public static final String SCRUBBER = "XM360 X-Tractor";
    /**
     * These strings are layout constraint text passed to the UI layout code, not numbers;
     * GAP_BETWEEN_BUTTONS_HORIZONTALLY_NUMBER repeats the 7 on its own.
     */
    public static final String REPORT_CONTROL_COL_LAYOUT = "[14][grow]";
    public static final String GAP_BETWEEN_BUTTONS_HORIZONTALLY = "gap 7";
    public static final String GAP_BETWEEN_BUTTONS_HORIZONTALLY_NUMBER = "7";
    public static final String GAP_BETWEEN_BUTTONS_VERTICALLY = "gap 0 0 0 1";
    public static final String GAP_BETWEEN_BUTTONS_NAV_BAR = "gap 0 0 0 3";
    public static final String GAP_BETWEEN_GUI_CHUNKS = "gap 20";

    public static final String SCRUBBER_FILE_DELIMITER = "--->";
    /**
     * Matches exactly three hyphens followed by '>', the same text as SCRUBBER_FILE_DELIMITER, for
     * use where a regex is required.
     */
    public static final String SCRUBBER_FILE_DELIMITER_REGEX = "-{3}>";
    public static final String SCRUBBER_FILE_DIRECTORY = "scrubbedData" + FILE_SEPARATOR;
    /**
     * Ends with a file separator so that the sub-paths below can append their folder or file name
     * directly.
     */
    public static final String HIDDEN_DIRECTORY = ConstantsToDetermineFirst.HIDDEN_DIRECTORY_START + FILE_SEPARATOR + APP_NAME
            + FILE_SEPARATOR;
    public static final String REPORT_DATA_PATH = HIDDEN_DIRECTORY + "data" + FILE_SEPARATOR;
    /**
     * Unlike HIDDEN_DIRECTORY, this has no trailing separator, which is why PDF_REPORTS_PATH adds
     * one before "reports".
     */
    public static final String USER_DOCS_PATH = ConstantsToDetermineFirst.USER_DIRECTORY + FILE_SEPARATOR + Constants.APP_NAME;
    public static final String PDF_REPORTS_PATH = USER_DOCS_PATH + FILE_SEPARATOR + "reports" + FILE_SEPARATOR;
    public static final String PMC_DATA = HIDDEN_DIRECTORY + "pmcData" + FILE_SEPARATOR;
    public static final String TRUST_STORE_DIR = HIDDEN_DIRECTORY + "certs" + FILE_SEPARATOR;
    public static final String TRUST_STORE = TRUST_STORE_DIR + "jssecacerts";
    public static final String DEMO_CONFIGS = HIDDEN_DIRECTORY + "demo" + FILE_SEPARATOR;
    public static final String SETTINGS_PATH = HIDDEN_DIRECTORY + "settings.txt";
    public static final String ALPHA_DATABASE = "Alpha Database";
    public static final long MILLIS_IN_A_SECOND = 1000L;
    /**
     * 10 × 1000 gives a 10000 ms limit; WEBPAGE_TIMEOUT holds the same value cast to int.
     */
    public static final long JAVASCRIPT_TIMEOUT_LENGTH = 10 * MILLIS_IN_A_SECOND;
    public static final int WEBPAGE_TIMEOUT = 10 * ( int ) MILLIS_IN_A_SECOND;
    public static final String PREF_LANGUAGE = "X-Tractor Language";
    public static final String PREF_MSO = "MSO List";
    public static final String LANGUAGE_DIRECTORY = "languages" + FILE_SEPARATOR;
    public static final String CONFIGS_PATH = HIDDEN_DIRECTORY + "configs" + FILE_SEPARATOR;
    public static final String AUTODETECT_FILE_PATH = CONFIGS_PATH + "autodetect.txt";
}
