package alpha.xm;

/**
 * This is meant only for storing constants that are determined by the OS/environment.
 */
public final class ConstantsToDetermineFirst {

    /**
     * These fields keep their defaults until init() runs, and Constants copies them on first load.
     */
    public static OS_Type OS_TYPE = OS_Type.Unknown;
    /**
     * Windows:<br>
     * %LOCALAPPDATA%<br>
     *     OR<br>
     * %APPDATA%<br>
     *     OR<br>
     * "AppData"<br>
     * <br>
     * 
     * Other systems: <br>
     * "data" followed by the file separator<br>
     */
    public static String HIDDEN_DIRECTORY_START = null;
    /**
     * User's profile directory:<br>
     * Windows: %USERPROFILE%<br>
     * Other systems: the user.home property
     */
    public static String USER_DIRECTORY = null;
    
    private final static String OS = System.getProperty( "os.name" );

    public static void init() {
        OS_TYPE = getOS_Type();
        if ( OS_TYPE.equals( OS_Type.Windows ) ) {
            // LOCALAPPDATA is preferred, then APPDATA. The last fallback, "AppData", is relative,
            // so it resolves against the working directory.
            HIDDEN_DIRECTORY_START = System.getenv( "LOCALAPPDATA" );

            if ( HIDDEN_DIRECTORY_START == null ) {
                HIDDEN_DIRECTORY_START = System.getenv( "APPDATA" );
                if ( HIDDEN_DIRECTORY_START == null ) {
                    // Should never end up here. But if it does, just default to putting the data in the app directory on Windows.
                    HIDDEN_DIRECTORY_START = "AppData";
                }
            }
            USER_DIRECTORY = System.getenv( "USERPROFILE" );
        }
        else {
            HIDDEN_DIRECTORY_START = "data" + System.getProperty( "file.separator" );
            USER_DIRECTORY = System.getProperty( "user.home" );
        }
    }

    /**
     * Substring checks run in this order on the lowercased os.name property: windows, then
     * mac, then linux. The first match wins.
     */
    private static OS_Type getOS_Type() {
        // The OS might be: "windows", "mac", "linux", or "unknown".
        return OS.toLowerCase().contains( "windows" ) ? OS_Type.Windows :
                OS.toLowerCase().contains( "mac" ) ? OS_Type.Mac :
                        OS.toLowerCase().contains( "linux" ) ? OS_Type.Linux :
                                OS_Type.Unknown;
    }
}
