/*
 * Shared java.awt.Color values for the desktop interface, built from hex strings, HSB components
 * or RGB triples. All of them are static final, so each is created once when the class loads.
 */
package alpha.xm;

import java.awt.Color;

public final class ColorConstants {

    public static final Color hexTest = Color.decode( "#636ccc" );
    /**
     * getHSBColor takes hue, saturation and brightness as fractions from 0 to 1.
     */
    public static final Color blue = Color.getHSBColor( 0.5916666f, 1f, 0.6f );
    public static final Color arrow_blue = Color.getHSBColor( 0.5460251f, 1f, 0.9372549f );
    /**
     * blue30, blue20 and blue10 keep nearly the same hue, while saturation falls through 0.45, 0.3
     * and 0.15 and brightness rises, giving successively lighter tints.
     */
    public static final Color blue30 = Color.getHSBColor( 0.5555555f, 0.45f, 0.91f );
    public static final Color blue20 = Color.getHSBColor( 0.5555555f, 0.3f, 0.94f );
    public static final Color blue10 = Color.getHSBColor( 0.5527777f, 0.15f, 0.97f );
    public static final Color hpGreen = new Color( 193, 216, 47 );
    public static final Color orange = new Color( 232, 151, 25 );
    public static final Color yellow = new Color( 255, 242, 0 );
    public static final Color magenta = new Color( 198, 7, 81 );
    public static final Color coolGray = new Color( 173, 175, 178 );
    public static final Color coolGray50 = new Color( 197, 200, 201 );
    public static final Color coolGray25 = new Color( 224, 225, 225 );
    /**
     * An alias for the same Color object as orange, so UI code can refer to a role instead of a
     * palette entry.
     */
    public static final Color editReportSubHeader = orange;
    /**
     * The bad and good pairs give the background and text colours that mark a text field's
     * contents as rejected or accepted.
     */
    public static final Color badTextFieldBackground = Color.RED;
    public static final Color badTextFieldForeground = Color.BLACK;
    public static final Color goodTextFieldBackground = Color.BLACK;
    public static final Color goodTextFieldForeground = Color.WHITE;
    public static final Color tableBackground = Color.decode( "#f0f0f0" );
    public static final Color blueNewAndMellow = Color.decode( "#B8CFE5" );
    public static final Color checkMarkGreen = Color.decode( "#c1d72e" );
    public static final Color mediumGreen = Color.decode( "#2ac736" );

}
