/*
 * Renders a report as a Letter-size PDF by running a JSON script of drawing actions, and builds
 * smoothed battery discharge charts. The script is parsed once after injection; generatePdfString
 * then walks it in order, carrying the current page, font and text color from action to action and
 * passing each action's positional string parameters to a process method that draws with pdfjet.
 * Report values come from ReportViewModel answers looked up by id, and imageDecl actions register
 * image names for later lookups. createDischargeChart turns comma-separated voltage rows for
 * sixteen series into a chart through a chain of smoothing passes.
 */
package alpha.xm.android.common;

import alpha.xm.ExponentialWeight;
import alpha.xm.Utilities;
import alpha.xm.android.AlphaApplication;
import alpha.xm.android.R;
import alpha.xm.android.report.ActionParam;
import alpha.xm.android.report.Answer;
import alpha.xm.android.report.Image;
import alpha.xm.android.report.ImageList;
import alpha.xm.android.report.ScriptAction;
import alpha.xm.android.viewmodels.ReportViewModel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.common.io.Files;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.pdfjet.Align;
import com.pdfjet.Box;
import com.pdfjet.Cell;
import com.pdfjet.Color;
import com.pdfjet.CoreFont;
import com.pdfjet.Font;
import com.pdfjet.Letter;
import com.pdfjet.Line;
import com.pdfjet.PDF;
import com.pdfjet.Page;
import com.pdfjet.TextLine;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.afree.chart.AFreeChart;
import org.afree.chart.axis.NumberAxis;
import org.afree.chart.axis.NumberTickUnit;
import org.afree.chart.axis.ValueAxis;
import org.afree.chart.plot.XYPlot;
import org.afree.chart.renderer.xy.XYItemRenderer;
import org.afree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.afree.chart.title.LegendTitle;
import org.afree.chart.title.TextTitle;
import org.afree.data.xy.XYSeries;
import org.afree.data.xy.XYSeriesCollection;
import org.afree.graphics.geom.OvalShape;
import org.afree.graphics.geom.RectShape;
import org.afree.graphics.geom.Shape;
import org.afree.ui.HorizontalAlignment;
import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Singleton scope means one instance serves every report. pdfActions is loaded once, and
 * declaredImages keeps entries from earlier runs; a later imageDecl for the same name replaces the
 * stored path.
 */
@EBean(scope = EBean.Scope.Singleton)
public class XMReportFactory {

    public final static String PDF_STRING_ENCODING = "ISO-8859-1";
    private static final String TRANSLATE_CODEWORD = "trnslt";

    /**
     * Constants
     */
    private static float m_TEXT_PADDING = 3;
    /**
     * Largest allowed gap between a window value and the center value of a smoothing window, in
     * the units of the voltage data; the median pass replaces values farther away with the center
     * value, and every ExponentialWeight is built with it.
     */
    static double OUTLIER_LIMIT = 0.5;
    /**
     * When true, the unsmoothed readings are added as a second dataset drawn as points over the
     * smoothed lines, sharing the same axes.
     */
    static boolean IS_PLOTTING_RAW_POINTS = false;
    // Font styles for the chart fonts
    int PLAIN = 0;
    int ITALIC = 1;
    int BOLD = 2;
    private static String m_DEFAULT_FILL_BOX_COLOR = "ALPHA_COOL_GRAY_25";
    private final int COLOR_FONT = 0xC1D82F;
    private final int COLOR_HEADER_BG = 0x2C2C2C;
    private final CoreFont FONT_BASE = CoreFont.HELVETICA;
    private final int PADDING_HEADER_LEFT = 5;
    private final int PADDING_HEADER_TOP = 15;
    private final int HEADER_HEIGHT = 20;
    private final int HEADER_FONT_SIZE = 14;
    private final int CELL_FONT_SIZE = 7;
    private final int PDF_MARGIN = 50;
    /**
     * With the Letter width of 612 points and 50-point margins on both sides this is 512, the span
     * drawText centers across and the width used for the header, footer and extra-page images.
     */
    private final int PDF_WIDTH = (int) Letter.PORTRAIT[0] - PDF_MARGIN * 2;
    /**
     * 792 minus four margins, giving 592.
     */
    private final int PDF_HEIGHT = (int) Letter.PORTRAIT[1] - (PDF_MARGIN * 4);
    @App
    AlphaApplication application;
    /**
     * Supplies the assets, string resources and color resources that the script and the chart
     * labels are resolved against.
     */
    @RootContext
    Context context;
    @Bean
    ExceptionManager exceptionManager;
    /**
     * Script actions in file order, each an action name plus positional string parameters; stays
     * null if the asset could not be read.
     */
    List<ScriptAction> pdfActions;
    /**
     * Image name to path, filled by imageDecl actions and read by drawImage(String, ...); the
     * extra image page looks up the names "header" and "footer" here, so the script must declare
     * them.
     */
    HashMap<String, String> declaredImages = new HashMap<>();

    /**
     * Chosen by drawBoxWithText from the vertical-centering flag and passed on to drawWrapText.
     */
    enum VAlign {
        TOP, CENTER, BOTTOM
    }

    /**
     * Runs after injection, so context and exceptionManager are already set; a read failure is
     * reported through exceptionManager and leaves pdfActions unset.
     */
    @AfterInject
    void onAfterInject() {

        /**
         * Builds the Gson variable object with no final, transient or static attributes so they won't appear in the JSON string
         */
        final Gson gson = new GsonBuilder().excludeFieldsWithModifiers(Modifier.FINAL, Modifier.TRANSIENT, Modifier.STATIC).create();

        try {
            InputStreamReader scriptInputStream = new InputStreamReader(context.getAssets().open("pmc_pdf_script.json"));
            // The anonymous TypeToken subclass keeps the generic type ArrayList<ScriptAction> at
            // run time, which Gson needs to build ScriptAction elements instead of generic maps.
            Type collectionType = new TypeToken<ArrayList<ScriptAction>>() {
            }.getType();
            pdfActions = gson.fromJson(scriptInputStream, collectionType);
        } catch (IOException e) {
            exceptionManager.handleError(context, e.getMessage(), e);
        }
    }

    /**
     * Lays out the keys as table rows, four key/value pairs per row: each key becomes a text cell
     * followed by a value cell. Example: five keys give one row of eight cells and a second row of
     * two; an empty array gives no rows.
     */
    List<List<Cell>> getData(String[] metaData, Font font, Page page) throws Exception {

        final List<List<Cell>> rows = new ArrayList<List<Cell>>();
        List<Cell> currentRow = null;
        final int MAX_COL = 4;
        int currentCol = 0;

        // Eight cells share the printable width: (512 + 5) / 8 is 64 with integer division, so a
        // full row spans 512.
        int columnWidth = ((PDF_WIDTH + 5) / (MAX_COL * 2));

        for (String key : metaData) {

            // A new row starts before the 1st, 5th, 9th key and so on, so currentRow is set before
            // the first add.
            if (currentCol % MAX_COL == 0) {
                currentRow = new ArrayList<Cell>();
                rows.add(currentRow);
            }

            /**
             * Meta Data Key
             */
            Cell rowCell = new Cell(font, key);
            rowCell.setWidth(columnWidth);
            currentRow.add(rowCell);

            /**
             * Meta Data Value
             */
            rowCell = new Cell(font);
            // The value cell gets no text; only its light gray background marks where the value
            // goes.
            rowCell.setBgColor(Color.lightgray);
            rowCell.setWidth(columnWidth);
            currentRow.add(rowCell);

            currentCol++;
        }
        return rows;
    }

    /**
     * Maps a two-digit month such as "03" to a three-letter lowercase name such as "mar". "3" or
     * "13" fall through to a fixed error text rather than throwing; a null month throws
     * NullPointerException on the first comparison.
     */
    public String convertNumberMonthToTextMonth(String month) {

        if (month.equalsIgnoreCase("01"))
            return "jan";
        else if (month.equalsIgnoreCase("02"))
            return "feb";
        else if (month.equalsIgnoreCase("03"))
            return "mar";
        else if (month.equalsIgnoreCase("04"))
            return "apr";
        else if (month.equalsIgnoreCase("05"))
            return "may";
        else if (month.equalsIgnoreCase("06"))
            return "jun";
        else if (month.equalsIgnoreCase("07"))
            return "jul";
        else if (month.equalsIgnoreCase("08"))
            return "aug";
        else if (month.equalsIgnoreCase("09"))
            return "sep";
        else if (month.equalsIgnoreCase("10"))
            return "oct";
        else if (month.equalsIgnoreCase("11"))
            return "nov";
        else if (month.equalsIgnoreCase("12"))
            return "dec";
        else
            return "ERROR! Call Sam.";

    }

    /**
     * A null report does nothing. Any exception from creating folders or writing the PDF is caught
     * and passed to exceptionManager, not rethrown, so callers see no exception from PDF
     * generation.
     */
    public void generateReport(ReportViewModel report, InputStream selfTestImage, InputStream outageImage) throws Exception {
        if (report != null) {
            try {
                String fileName = report.getPdfFilePath();
                // Creates any missing folders above the PDF path so the FileOutputStream in
                // generatePdfString can open the file.
                Files.createParentDirs(new File(fileName));
                generatePdfString(fileName, report, selfTestImage, outageImage);
            } catch (Exception e) {
                exceptionManager.handleError(context, "Failed to generate PDF" , e);
            }
        }
    }

    /************************************************************************************************************
     * INDEP FUNCTIONS
     ***********************************************************************************************************/

    private float getTextWidth(Font font, String text, float fieldWidth) throws Exception {
        // Returns the font's width of the text; fieldWidth does not affect the result.
        return font.stringWidth(text);
    }

    /**
     * Splits the spare width equally on both sides. Example: field 100 wide starting at 20, text
     * 40 wide: nudge is 30, so the text starts at 50.
     */
    private float getXCoordToCenterThisText(Font font, String text, float xStart, float fieldWidth) throws Exception {

        float textWidth = getTextWidth(font, text, fieldWidth);
        float xNudge = (fieldWidth - textWidth) / 2;
        return xStart + xNudge;
    }

    /**
     * Places the text so its end meets the field's right edge. Example: field 100 wide at 20, text
     * 40 wide: starts at 80.
     */
    private float getXCoordToRightJustifyThisText(Font font, String text, float xStart, float fieldWidth) throws Exception {

        float textWidth = getTextWidth(font, text, fieldWidth);
        return xStart + fieldWidth - textWidth;
    }

    /**
     * Returns yStart unchanged, so the vertical-centering branch in drawTextAligned draws at the
     * given y with no padding added.
     */
    private float getYCoordToCenterThisText(Font font, String text, float yStart, float fieldHeight) {
        return yStart;
    }

    /**
     * Fits text into a field: when it is too wide, it is split at the space nearest its middle,
     * then each part gets an x for center, right (minus padding) or left (plus padding)
     * justification, and the text after the split is drawn through drawText.
     */
    private void drawTextAligned(Page page, Font font, String text, float xStart, float yStart, float fieldWidth, float fieldHeight, boolean doVerticalCentering, String horizontalJustify, int color) throws Exception {

        String firstTextPart = null;
        // The text needs its own width plus 3 units of padding on each side to fit.
        if (fieldWidth < getTextWidth(font, text, fieldWidth) + 2 * m_TEXT_PADDING) {

            // Break it up...
            int middleOfText = text.length() / 2;
            int indexOfSpace = -1;
            // Checks positions at growing distance from the middle, the lower one first. Example:
            // "Battery Voltage" has 15 characters, middle 7, and charAt(7) is a space, so it
            // splits into "Battery" and "Voltage".
            for (int i = 0; i < text.length() / 2; i++) {
                int lowerIndex = middleOfText - i;
                int upperIndex = middleOfText + i;
                if (lowerIndex >= 0 && text.charAt(lowerIndex) == ' ') {
                    indexOfSpace = lowerIndex;
                    break;
                } else if (upperIndex < text.length() && text.charAt(upperIndex) == ' ') {
                    indexOfSpace = upperIndex;
                    break;
                }
            }
            // Without a space near the middle the text is kept whole and drawn wider than the
            // field, with only a warning logged.
            if (indexOfSpace != -1) {
                firstTextPart = text.substring(0, indexOfSpace);
                text = text.substring(indexOfSpace + 1, text.length());
            } else {
                Utilities.println("WARNING (PDFUtility): Cannot fit " + text + " into the space given and cannot break it up either!");
            }
        }

        float xJustifiedForUpper = xStart;
        float xJustifiedForLower = xStart;
        // Any justify value other than "center" or "right", compared without case, is treated as
        // left.
        if (horizontalJustify.equalsIgnoreCase("center")) {
            if (firstTextPart != null) {
                xJustifiedForUpper = getXCoordToCenterThisText(font, firstTextPart, xStart, fieldWidth);
            }
            xJustifiedForLower = getXCoordToCenterThisText(font, text, xStart, fieldWidth);
        } else if (horizontalJustify.equalsIgnoreCase("right")) {
            if (firstTextPart != null) {
                xJustifiedForUpper = getXCoordToRightJustifyThisText(font, firstTextPart, xStart, fieldWidth) - m_TEXT_PADDING;
            }
            xJustifiedForLower = getXCoordToRightJustifyThisText(font, text, xStart, fieldWidth) - m_TEXT_PADDING;
        } else {
            // Left Align
            xJustifiedForUpper += m_TEXT_PADDING;
            xJustifiedForLower += m_TEXT_PADDING;
        }

        // With vertical centering the text is drawn at yStart; without it, 3 units of padding are
        // added to y.
        if (doVerticalCentering) {
            float yJustified = getYCoordToCenterThisText(font, text, yStart, fieldHeight);
            drawText(page, text, xJustifiedForLower, yJustified, font, color, horizontalJustify);
        } else {
            drawText(page, text, xJustifiedForLower, yStart + m_TEXT_PADDING, font, color, horizontalJustify);
        }
    }

    /**
     * Draws a label in a box, splitting it across two lines when it does not fit; alignment is one
     * of pdfjet's Align values and only CENTER and RIGHT move the text from itemX.
     */
    private void drawWrapText(String label, Page page, Font font, Integer color, float itemX,
                              float itemY, float width, float height, int alignment, VAlign vAlign) throws Exception {

        boolean boolWordWrapped = false;
        // Trailing spaces pad the text
        TextLine tl = new TextLine(font, label + "  ");
        // Left alignment keeps the text at the box's x.
        float xLocation = itemX;

        // Width is measured with the two padding spaces included, so centered text sits slightly
        // left of the visual center of the label itself.
        if (alignment == Align.CENTER) {
            xLocation = xLocation + (width - tl.getWidth()) / 2;
        } else if (alignment == Align.RIGHT) {
            xLocation = xLocation + width - tl.getWidth();
        }
        if (color != null) {
            tl.setColor(color);
        }

        // Centers one line in the box height. Example: text height 8, box height 20, itemY 100: y
        // is 100 + 14 = 114, or 111 when the box is 10 high.
        Float yLocation = (tl.getHeight() + height) / 2 + itemY;
        if (height == 10) {
            yLocation = yLocation - 3; // Shift the text in small boxes
        }

        // see if we need to word wrap
        if ((tl.getWidth() >= width || width - tl.getWidth() < 2)) {
            // Find a break
            int i = label.length() / 2;
            // Break search. When the middle character is neither whitespace nor '/', the next
            // space after it is tried, then the first '/', then the first space; a candidate is
            // dropped when fewer than 3 characters follow it. Example: "Input Voltage" (13
            // characters) has 'V' at 6, no space after it and no '/', so it breaks at the space at
            // 5 into "Input" and " Voltage".
            if (!Character.isWhitespace(label.charAt(i)) && label.charAt(i) != '/') {
                i = label.indexOf(' ', i);
                if (i < 0 || label.length() - i < 3)
                    i = label.indexOf('/');
                if (i < 0 || label.length() - i < 3)
                    i = label.indexOf(" ");
            }

            // A break at index 0 or none found leaves boolWordWrapped false, so the label is drawn
            // on one line even though it overflows.
            if (i > 0) {
                TextLine tlWrap1 = new TextLine(font, label.substring(0, i) + "  ");
                TextLine tlWrap2 = new TextLine(font, label.substring(i, label.length()) + "  ");

                // The two lines are centered as a block. Example: text height 8, box height 20,
                // itemY 100: the first line sits at 110 and the second 6 units lower at 116.
                Float yCenterVerticalWrap = (tlWrap1.getHeight() + height - 8) / 2 + itemY;

                xLocation = itemX;
                if (alignment == Align.CENTER) {
                    xLocation = xLocation + (width - tlWrap1.getWidth()) / 2;
                } else if (alignment == Align.RIGHT) {
                    xLocation = xLocation + width - tlWrap1.getWidth();
                }
                tlWrap1.setPosition(xLocation, yCenterVerticalWrap);

                xLocation = itemX;
                if (alignment == Align.CENTER) {
                    xLocation = xLocation + (width - tlWrap2.getWidth()) / 2;
                } else if (alignment == Align.RIGHT) {
                    xLocation = xLocation + width - tlWrap2.getWidth();
                }
                // The second part keeps the space or '/' found by the break search at its start.
                tlWrap2.setPosition(xLocation, 6 + yCenterVerticalWrap);

                tlWrap1.drawOn(page);
                tlWrap2.drawOn(page);

                boolWordWrapped = true;
            }
        }

        // Only reached when no wrap was drawn, so the label is never drawn twice.
        if (!boolWordWrapped) {
            tl.setPosition(xLocation, yLocation);
            tl.drawOn(page);
        }
    }

    /**
     * Draws a two-part box: a key label on the left and an answer value on a gray background on
     * the right. Parameters by position: key text (may carry the translate codeword), answer id,
     * x, y, key width, value width, height.
     */
    private void processKeyValueBox(ScriptAction action, Page currPage, Font currFont, ReportViewModel reportViewModel) throws Exception {
        String value;
        String keyText;
        Answer answerValue;

        keyText = getMultiLingualString(action.getActionParams().get(0).getValue());
        String commonID = action.getActionParams().get(1).getValue();
        float xStart = Float.parseFloat(action.getActionParams().get(2).getValue());
        // Script y is converted by calculateYFromBottom and then moved 16 units; a script y of 700
        // gives 792 - 700 - 16 = 76.
        float yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(3).getValue())) - 16;

        // Widths of the key and value sections and the box height
        float keyWidth = Float.parseFloat(action.getActionParams().get(4).getValue());
        float valueWidth = Float.parseFloat(action.getActionParams().get(5).getValue());
        float height = Float.parseFloat(action.getActionParams().get(6).getValue());

        // Make the value section grey
        Box valueBox = new Box((xStart + keyWidth), yStart, valueWidth, height);
        // The gray fill is drawn first so the key text, border and value drawn later appear on top
        // of it.
        valueBox.setFillShape(true);
        valueBox.setColor(Color.lightgray);
        valueBox.drawOn(currPage);

        // word wrap for the key text to let it wrap to two lines
        Float yLocation = (new TextLine(currFont, keyText).getHeight() + height) / 2 + yStart;
        // The key text is right-aligned inside the key section and may wrap to two lines.
        drawWrapText(keyText, currPage, currFont, null, xStart, yStart, keyWidth, height, Align.RIGHT, VAlign.CENTER);

        // border
        Line line = new Line(xStart, yStart, xStart + keyWidth + valueWidth, yStart);
        // Four segments: the edge at yStart across the full width, the left edge, the edge at
        // yStart + height, then the right edge.
        line.drawOn(currPage);
        line.setPointB(xStart, yStart + height);
        line.drawOn(currPage);
        line.setPointA(xStart, yStart + height);
        line.setPointB(xStart + keyWidth + valueWidth, yStart + height);
        line.drawOn(currPage);
        line.setPointA(xStart + keyWidth + valueWidth, yStart);
        line.setPointB(xStart + keyWidth + valueWidth, yStart + height);
        line.drawOn(currPage);

        // A missing answer or a null answer value shows as an empty value; any other value is
        // shown through toString in upper case.
        answerValue = reportViewModel.getAnswer(commonID);
        value = (answerValue != null && answerValue.getValue() != null) ? answerValue.getValue().toString() : "";
        value = value.toUpperCase();

        TextLine valueBoxText = new TextLine(currFont, value);
        // Answers not marked as extracted are drawn in red.
        if (answerValue != null && !answerValue.getIsExtracted()) {
            valueBoxText.setColor(Color.red);
        }
        // Centers the value in its section. Example: value section 80 wide, text 30 wide: the
        // value starts 25 units right of the key section. The y reuses yLocation, computed from
        // the key text height like drawWrapText does, so key and value share a line when the key
        // does not wrap and height is not 10.
        float centerValueBox = (valueWidth - valueBoxText.getWidth()) / 2;
        valueBoxText.setPosition(xStart + keyWidth + centerValueBox, yLocation);
        valueBoxText.drawOn(currPage);

    }

    /**
     * Maps a color name, compared without case, to a 0xRRGGBB integer. Some names share one value.
     * Null and unknown names give 0, which drawText treats as "leave the default color".
     */
    private int getColor(String colorName) {

        int color = 0;
        if (colorName == null) {
            color = 0;
        } else if (colorName.equalsIgnoreCase("DEFAULT_BOX_SHADE") || colorName.equalsIgnoreCase("ALPHA_COOL_GRAY_25")) {
            color = 0xE0E1E1;
        } else if (colorName.equalsIgnoreCase("DARK_GRAY_DARKER")) {
            color = 0xA9A9A9;
        } else if (colorName.equalsIgnoreCase("HP_GREEN")) {
            color = 0xC1D82F;
        } else if (colorName.equalsIgnoreCase("ORANGE")) {
            color = 0xFFA500;
        } else if (colorName.equalsIgnoreCase("DARK_GRAY")) {
            color = 0xA9A9A9;
        } else if (colorName.equalsIgnoreCase("GRAY")) {
            color = 0x808080;
        } else if (colorName.equalsIgnoreCase("RED")) {
            color = 0xFF0000;
        } else if (colorName.equalsIgnoreCase("BLUE")) {
            color = 0x0000FF;
        } else if (colorName.equalsIgnoreCase("CYAN")) {
            color = 0x00FFFF;
        } else if (colorName.equalsIgnoreCase("YELLOW")) {
            color = 0xFFFF00;
        } else if (colorName.equalsIgnoreCase("ALPHA_ARROW_BLUE")) {
            color = 0x5F9EA0;
        } else if (colorName.equalsIgnoreCase("ALPHA_COOL_GRAY")) {
            color = 0x778899;
        } else if (colorName.equalsIgnoreCase("ALPHA_COOL_GRAY_50")) {
            color = 0x708090;
        } else if (colorName.equalsIgnoreCase("ALPHA_ORANGE")) {
            color = 0xFFA500;
        } else if (colorName.equalsIgnoreCase("ALPHA_BLUE")) {
            color = 0xB0C4DE;
        } else {
            // Unknown names are only logged; drawing carries on with 0.
            Utilities.println("The color " + colorName + " is not a recognized color for the pdf utility.");
        }

        return color;
    }


    /************************************************************************************************************
     * GENERATE PDF
     ***********************************************************************************************************/
    public void generatePdfString(String filePath, ReportViewModel reportViewModel, InputStream selfTestImage, InputStream outageImage) throws Exception {

        // Interprets the script onto a new PDF at filePath. Actions run strictly in file order, so
        // an imageDecl must come before any image action that uses its name, and font and color
        // changes affect only later actions.
        FileOutputStream fos = new FileOutputStream(filePath);
        PDF pdf = new PDF(fos);

        // The first page exists before any action runs; currPage, currFont and currColor are the
        // state carried between actions.
        Page currPage = new Page(pdf, Letter.PORTRAIT);
        Font currFont = new Font(pdf, FONT_BASE);
        int currColor = 0;

        // Action names are compared exactly, with case; an action with any other name is skipped
        // without a message.
        for (ScriptAction action : pdfActions) {

            // Parameters: path, then name; the name is the key later image actions pass.
            if (action.getAction().equals("imageDecl")) {
                String imagePath = action.getActionParams().get(0).getValue();
                String imageName = action.getActionParams().get(1).getValue();
                declaredImages.put(imageName, imagePath);
            } else if (action.getAction().equals("nextPage")) {
                // Later actions draw on the new page; earlier pages are not revisited.
                currPage = new Page(pdf, Letter.PORTRAIT);
            } else if (action.getAction().equals("keyValueBox")) {
                processKeyValueBox(action, currPage, currFont, reportViewModel);
            } else if (action.getAction().equals("value")) {
                processValue(action, pdf, currPage, currFont, currColor, reportViewModel);
            } else if (action.getAction().equals("text")) {
                processText(action, pdf, currPage, currFont, currColor);
            } else if (action.getAction().equals("line")) {
                processLine(action, currPage);
            } else if (action.getAction().equals("filledBox")) {
                processFilledBox(action, currPage);
            } else if (action.getAction().equals("changeColor")) {
                // Both color actions set the same text color that text, value and boxWithText
                // actions use.
                currColor = processChangeColor(action, currPage);
            } else if (action.getAction().equals("changeLineColor")) {
                currColor = processChangeColor(action, currPage);
            } else if (action.getAction().equals("changeLineSize")) {
                // Line size changes are ignored
            } else if (action.getAction().equals("changeFontSize")) {
                // Changes the size of the current font object in place, so every later action
                // using it draws at the new size.
                changeFontSize(action, currPage, currFont);
            } else if (action.getAction().equals("changeFont")) {
                // A new font object replaces currFont and keeps the current size and italic flag.
                currFont = processChangeFont(action, pdf, currPage, currFont);
            } else if (action.getAction().equals("boxWithText")) {
                processBoxWithText(action, currPage, currFont, currColor);
            } else if (action.getAction().equals("boxWithValue")) {
                processBoxWithValue(action, currPage, currFont, currColor, reportViewModel);
            } else if (action.getAction().equals("image")) {
                processImage(action, pdf, currPage);
            } else if (action.getAction().equals("textAndValueRight")) {
                processTextAndValueRight(action, currPage, currFont, currColor, reportViewModel);
            } else if (action.getAction().equals("imageList")) {
                processImageList(action, currPage, currFont, currColor, reportViewModel, pdf);
            }
        }

        // Extra page with the outage and self test images
        if (selfTestImage != null || outageImage != null) {

            // Create a new page
            currPage = new Page(pdf, Letter.PORTRAIT);
            // drawImage converts each y with calculateYFromBottom, so 770, 710, 400 and 75 become
            // 22, 82, 392 and 717.
            float yCoordOfOutageImage = 710;
            float yCoordOfSelfTestImage = 400;

            // Draw header
            drawImage("header", 0, pdf, currPage, 50, 770, 512, 50);
            // Draw regular image
            if (outageImage != null)
                drawImage(outageImage, 0, pdf, currPage, 50, yCoordOfOutageImage, 512, 300);
            // Either image may be absent; the extra page is only added when at least one is given.
            if (selfTestImage != null)
                drawImage(selfTestImage, 0, pdf, currPage, 50, yCoordOfSelfTestImage, 512, 300);
            // Draw footer
            drawImage("footer", 0, pdf, currPage, 50, 75, 512, 34);
        }

        // The PDF is written out by flush before the stream is closed.
        pdf.flush();
        fos.close();
    }

    /**
     * Draws each existing image from the view model's image list in a column at x, stepping y down
     * by the image height plus 10 and starting a new page when the next image of the same height
     * would not fit. Missing files are skipped.
     */
    private void processImageList(ScriptAction action, Page currPage, Font currFont, int currColor, ReportViewModel reportViewModel, PDF pdf) throws Exception {

        //starting coordinates
        float xStart = Float.parseFloat(action.getActionParams().get(0).getValue());
        float yStart = Float.parseFloat(action.getActionParams().get(1).getValue());
        // pageTop is the script y plus 75, the y used at the top of each new page.
        float pageTop = yStart + 75;
        ImageList imageList = reportViewModel.getImageList();

        if (imageList != null) {
            for (int i = 0; i < imageList.size(); i++) {
                Image image = imageList.get(i);
                File imageFile = new File(image.imageFilePath);
                if (imageFile != null && imageFile.exists()) {
                    // The decoded bitmap's pixel size is used as the drawn width and height, so
                    // images are not scaled to fit.
                    Bitmap img = BitmapFactory.decodeFile(image.imageFilePath);
                    int height = img.getHeight();
                    int width = img.getWidth();
                    // The path goes to drawImage(String, ...), which tries declaredImages, the
                    // assets and the image folder before opening the path directly.
                    drawImage(image.imageFilePath, 0, pdf, currPage, xStart, yStart, width, height);

                    yStart -= height + 10;

                    // Example: start at 700 with images 200 high: after the first image y is 490
                    // (490 - 210 = 280, fits), after the second 280 (70, fits), after the third 70
                    // (70 - 210 < 0), so the next image goes on a new page at 775.
                    if (yStart - height - 10 < 0) {
                        currPage = new Page(pdf, Letter.PORTRAIT);
                        yStart = pageTop;
                    }
                }
            }
        }

    }

    /**
     * Draws a label followed by an answer value so the combined text ends 5 units left of the
     * given x. Parameters: label (may carry the translate codeword), answer id, x, y.
     */
    private void processTextAndValueRight(ScriptAction action, Page currPage, Font currFont, int currColor, ReportViewModel reportViewModel) throws Exception {

        String text;
        float xStart;
        float yStart;

        text = getMultiLingualString(action.getActionParams().get(0).getValue());
        String commonID = action.getActionParams().get(1).getValue();
        xStart = Float.parseFloat(action.getActionParams().get(2).getValue());
        yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(3).getValue()));

        Answer answer = reportViewModel.getAnswer(commonID);
        String fillText = (answer != null && answer.getValue() != null) ? answer.getValue().toString() : "";

        // Example: label "Total" with answer 12 gives "Total 12"; a missing answer leaves "Total "
        // with a trailing space.
        text = String.format("%s %s", text, fillText);

        TextLine line = new TextLine(currFont, text);
        // The x moves left by the text width, since drawText itself only shifts text for "center".
        drawText(currPage, text, xStart - line.getWidth() - 5, yStart, currFont, currColor, "right");
    }

    /**
     * Draws an answer value in a bordered box. Parameters: answer id, x, y, width, height, then
     * optional horizontal justify, vertical alignment and box fill color name.
     */
    private void processBoxWithValue(ScriptAction action, Page currPage, Font currFont, int currColor, ReportViewModel reportViewModel) throws Exception {

        Answer answer = reportViewModel.getAnswer(action.getActionParams().get(0).getValue());
        String text = (answer != null && answer.getValue() != null) ? answer.getValue().toString() : "";

        float xStart = Float.parseFloat(action.getActionParams().get(1).getValue());
        float yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(2).getValue()));
        Float fWidth = Float.parseFloat(action.getActionParams().get(3).getValue());
        Float fHeight = Float.parseFloat(action.getActionParams().get(4).getValue());

        String horizontalJustify = "left";
        // Justify defaults to left when the sixth parameter is absent.
        if (action.getActionParams().size() >= 6)
            horizontalJustify = action.getActionParams().get(5).getValue();

        boolean doVerticalCentering = true;
        // Vertical centering stays on when the seventh parameter is absent or is "center" or
        // "bottom"; any other value, such as "top", turns it off.
        if (action.getActionParams().size() >= 7 && !action.getActionParams().get(6).getValue().equalsIgnoreCase("center") && !action.getActionParams().get(6).getValue().equalsIgnoreCase("bottom"))
            doVerticalCentering = false;

        String colorOfBox = null;
        // The fill color is read only when there are exactly eight parameters, and an empty eighth
        // value leaves the box unfilled.
        if (action.getActionParams().size() == 8) {
            if (!action.getActionParams().get(7).getValue().equals(""))
                colorOfBox = action.getActionParams().get(7).getValue();
        }

        int color = 0;
        // Extracted answers draw in color 0; unextracted ones in red.
        if (answer != null && !answer.getIsExtracted()) {
            color = Color.red;
        }

        drawBoxWithText(text, xStart, yStart, fWidth, fHeight, horizontalJustify, doVerticalCentering, colorOfBox, color, currPage, currFont);


    }

    /**
     * Draws an answer value centered across the printable width. Parameters: answer id, x, y, font
     * size, color name; the color comes from the fifth parameter rather than the current color.
     */
    private void processValue(ScriptAction action, PDF pdf, Page currPage, Font currFont, int currColor, ReportViewModel reportViewModel) throws Exception {

        String text;
        int transColor;
        float xStart;
        float yStart;

        String commonID = action.getActionParams().get(0).getValue();
        xStart = Float.parseFloat(action.getActionParams().get(1).getValue());
        yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(2).getValue()));
        // The size must still be a number: a non-numeric value throws NumberFormatException and
        // stops the PDF.
        Float.parseFloat(action.getActionParams().get(3).getValue()); // font size, not applied
        transColor = getColor(action.getActionParams().get(4).getValue());

        Answer answer = reportViewModel.getAnswer(commonID);
        text = (answer != null && answer.getValue() != null) ? answer.getValue().toString() : "";

        // With "center", drawText places the text at x + 256 minus half its width; x 50 with text
        // 40 wide gives 286.
        drawText(currPage, text, xStart, yStart, currFont, transColor, "center");
    }

    /**
     * The size applies to every later action until a changeFont, which copies it onto the new
     * font.
     */
    private void changeFontSize(ScriptAction action, Page currPage, Font currFont) {

        Float fFontSize = Float.parseFloat(action.getActionParams().get(0).getValue());
        currFont.setSize(fFontSize);
    }

    /**
     * Picks a Helvetica variant by name: "italics", "bold-italics", "bold", and plain Helvetica
     * for any other name.
     */
    private Font processChangeFont(ScriptAction action, PDF pdf, Page currPage, Font currFont) throws Exception {

        String fontName = action.getActionParams().get(0).getValue();
        Font font = null;
        if (fontName.equalsIgnoreCase("italics")) {
            font = new Font(pdf, CoreFont.HELVETICA_OBLIQUE);
        } else if (fontName.equalsIgnoreCase("bold-italics")) {
            font = new Font(pdf, CoreFont.HELVETICA_BOLD_OBLIQUE);
        } else if (fontName.equalsIgnoreCase("bold")) {
            font = new Font(pdf, CoreFont.HELVETICA_BOLD);
        } else {
            font = new Font(pdf, CoreFont.HELVETICA);
        }

        // Copying the size makes the font size survive font changes.
        font.setSize(currFont.getSize());
        // pdfjet keeps the italic flag in its skew15 field and has no getter for it.
        java.lang.reflect.Field italic = Font.class.getDeclaredField("skew15");
        // getDeclaredField throws NoSuchFieldException if the pdfjet Font class has no skew15
        // field, which stops the PDF.
        italic.setAccessible(true);
        font.setItalic(italic.getBoolean(currFont));

        return font;
    }

    /**
     * Returns the parsed color for the caller to keep as currColor; the page is not changed.
     */
    private int processChangeColor(ScriptAction action, Page currPage) {

        return getColor(action.getActionParams().get(0).getValue());
    }

    /**
     * Draws a filled rectangle. Parameters: x, y, width, height, Android color resource name; the
     * name is resolved as a resource, not through getColor.
     */
    private void processFilledBox(ScriptAction action, Page currPage) throws Exception {

        float xStart = Float.parseFloat(action.getActionParams().get(0).getValue());
        // Script y is converted and moved 18 units: 700 becomes 792 - 700 - 18 = 74.
        float yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(1).getValue())) - 18;
        float width = Float.parseFloat(action.getActionParams().get(2).getValue());
        float height = Float.parseFloat(action.getActionParams().get(3).getValue());
        String fillColor = action.getActionParams().get(4).getValue();

        // getIdentifier returns 0 for an unknown name, which leaves the fill color 0.
        int colorID = context.getResources().getIdentifier(fillColor, "color", context.getPackageName());
        // Resolve the color resource to its value
        int filledColor = colorID != 0 ? context.getResources().getColor(colorID) : 0;

        Box filledBox = new Box(xStart, yStart, width, height);
        filledBox.setColor(filledColor);
        filledBox.setFillShape(true);
        filledBox.drawOn(currPage);
    }

    /**
     * Draws a line between two script points; both y values are converted, and the current text
     * color is not applied.
     */
    private void processLine(ScriptAction action, Page currPage) throws Exception {

        float xStart = Float.parseFloat(action.getActionParams().get(0).getValue());
        float yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(1).getValue()));
        float xEnd = Float.parseFloat(action.getActionParams().get(2).getValue());
        float yEnd = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(3).getValue()));

        Line line = new Line(xStart, yStart, xEnd, yEnd);

        line.drawOn(currPage);
    }

    /**
     * Text starting with the translate codeword names a string resource; other text is returned
     * unchanged.
     */
    private String getMultiLingualString(String text) {

        if (text.startsWith(TRANSLATE_CODEWORD)) {
            // Example: "trnsltVoltage" looks up the string resource "Voltage".
            String resourceName = text.substring(TRANSLATE_CODEWORD.length());
            text = resourceName;
            try { // Get translation
                // If no resource matches, the resource name itself is kept as the text.
                text = context.getString(context.getResources().getIdentifier(resourceName, "string", context.getPackageName()));
            } catch (Exception e) {
                // catch the exception and  don't look for translation if it can't be found
            }
            // Translated text is capitalized word by word; œ (U+0153) has no code in ISO-8859-1,
            // the encoding named by PDF_STRING_ENCODING, so it is written as "oe".
            text = Utilities.capitalizeEveryFirstLetter(text);
            if (text.contains("\u0153")) {
                text = text.replace("\u0153", "oe");
            }
            Utilities.println("(PDFUtility) Translating " + resourceName + " to " + text);
        }
        return text; // Don't change anything if there is no translate codeword.
    }

    /**
     * Draws a label at a script point. Parameters: text (may carry the translate codeword), x, y,
     * then optionally font size and alignment.
     */
    private void processText(ScriptAction action, PDF pdf, Page currPage, Font currFont, int currColor) throws Exception {

        String text;
        float xStart;
        float yStart;

        text = getMultiLingualString(action.getActionParams().get(0).getValue());
        xStart = Float.parseFloat(action.getActionParams().get(1).getValue());
        yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(2).getValue()));

        String alignment = "left";
        // More than three parameters requires both the fourth and fifth, else get(4) throws
        // IndexOutOfBoundsException.
        if (action.getActionParams().size() > 3) {
            Float.parseFloat(action.getActionParams().get(3).getValue()); // font size, not applied
            alignment = action.getActionParams().get(4).getValue();
        }

        drawText(currPage, text, xStart, yStart, currFont, currColor, alignment);
    }

    /**
     * Draws one line of text; alignment "center" shifts x by half of PDF_WIDTH minus half the text
     * width, and every other alignment leaves x as given.
     */
    private void drawText(Page page, String text, float xStart, float yStart, Font font, int color, String alignment) throws Exception {

        TextLine textLine = new TextLine(font, text);

        float xLocation = xStart;
        if (alignment.equalsIgnoreCase("center")) {
            xLocation = xLocation + ((PDF_WIDTH / 2) - (textLine.getWidth() / 2));
        }

        // Color 0 leaves the TextLine's default color, so a color that is exactly 0x000000 cannot
        // be set through this method.
        if (color != 0) {
            textLine.setColor(color);
        }

        textLine.setPosition(xLocation, yStart);
        textLine.setFont(font);
        textLine.drawOn(page);
    }

    // Converts a y coordinate measured from the top of the page into one measured from the bottom, kept on the page
    private Float calculateYFromBottom(Float originalY) {

        // With the Letter height of 792 points, 100 becomes 692; an input above 792 clamps to 0
        // and a negative one clamps to 792.
        Float yFromBottom = Letter.PORTRAIT[1] - originalY;
        if (yFromBottom < 0) {
            yFromBottom = 0f;
        }
        if (yFromBottom > Letter.PORTRAIT[1]) {
            yFromBottom = Letter.PORTRAIT[1];
        }
        return yFromBottom;
    }

    /**
     * Draws the stream's image with the converted y; the same coordinates are used by every image
     * path.
     */
    private void drawImage(InputStream imageStream, int imageType, PDF pdf, Page page, float x, float y, float width, float height) throws Exception {

        float yFromBottom = calculateYFromBottom(y);
        com.pdfjet.Image image = new com.pdfjet.Image(pdf, imageStream, imageType);
        Box box = new Box(x, yFromBottom, width, height);
        // The image sits at the box's origin because its own offset is 0, 0.
        image.setPosition(0, 0);
        image.placeIn(box);
        image.drawOn(page);
    }

    /**
     * Finds the stream for an image name and draws it; if every lookup fails the image is skipped
     * with no message.
     */
    private void drawImage(String imageName, int imageType, PDF pdf, Page page, float x, float y, float width, float height) throws Exception {

        String sourceImage = declaredImages.get(imageName);
        InputStream imageStream = null;

        // Look in the assets first
        try {
            // An undeclared name gives a null source path, whose lookup fails and falls through.
            imageStream = new BufferedInputStream(context.getAssets().open(sourceImage));
        } catch (Exception e) {
            // try the next location
        }

        // Then in the application's image folder
        if (imageStream == null) {
            try {
                // The second place is the "images/" folder under the application's root folder
                // path.
                imageStream = new FileInputStream(application.getApplicationRootFolderPath() + "images/" + sourceImage);
            } catch (Exception e) {
                // try the next location
            }
        }

        // Finally treat the name as a file path
        if (imageStream == null) {
            try {
                // The third place opens the name itself as a file path.
                imageStream = new FileInputStream(imageName);
            } catch (Exception e) {
                // the image is skipped
            }
        }

        if (imageStream != null) {
            drawImage(imageStream, imageType, pdf, page, x, y, width, height);
        }
    }

    /**
     * Draws a declared image. Parameters: image name, x, y, width, height; y is passed as given
     * because drawImage converts it.
     */
    private void processImage(ScriptAction action, PDF pdf, Page currPage) throws Exception {

        String imageName = action.getActionParams().get(0).getValue();
        Float xStart = Float.parseFloat(action.getActionParams().get(1).getValue());
        Float yStart = Float.parseFloat(action.getActionParams().get(2).getValue());
        Float fWidth = Float.parseFloat(action.getActionParams().get(3).getValue());
        Float fHeight = Float.parseFloat(action.getActionParams().get(4).getValue());

        drawImage(imageName, 0, pdf, currPage, xStart, yStart, fWidth, fHeight);
    }

    /**
     * Draws text in a box with a border at yStart - 16; the fill is drawn only when colorOfBox is
     * not null, and a null text color keeps the font's default color.
     */
    private void drawBoxWithText(String text, float xStart, float yStart, float width, float height, String horizontalJustify, boolean doVerticalCentering, String colorOfBox, Integer color, Page currPage, Font currFont) throws Exception {

        // Same 16-unit move as processKeyValueBox.
        float yTop = yStart - 16;

        Box box = new Box(xStart, yTop, width, height);
        box.setFillShape(true);
        box.setColor(getColor(colorOfBox));
        // The fill goes first so text and border are drawn over it.
        if (colorOfBox != null) {
            box.drawOn(currPage);
        }

        TextLine textLine = new TextLine(currFont, text);
        textLine.setFont(currFont);

        int hAlign = Align.LEFT;
        VAlign vAlign = VAlign.TOP;

        if (color != null) {
            textLine.setColor(color);
        }

        if (doVerticalCentering) {
            vAlign = VAlign.CENTER;
        }

        // Justify compares without case; anything other than "center" or "right" stays left.
        if (horizontalJustify.equalsIgnoreCase("center")) {
            hAlign = Align.CENTER;
        } else if (horizontalJustify.equalsIgnoreCase("right")) {
            hAlign = Align.RIGHT;
        }

        drawWrapText(text, currPage, currFont, color, xStart, yTop, width, height, hAlign, vAlign);

        // border, placed relative to the box
        Line line = new Line(0, 0, 0, height);
        // The segment ends are relative to the box; placeIn moves them to its corner, giving the
        // left, top, right and bottom edges in turn.
        line.placeIn(box);
        line.drawOn(currPage);
        line.setPointB(width, 0);
        line.placeIn(box);
        line.drawOn(currPage);
        line.setPointA(width, height);
        line.placeIn(box);
        line.drawOn(currPage);
        line.setPointB(0, height);
        line.placeIn(box);
        line.drawOn(currPage);
    }

    /**
     * Same parameter layout as boxWithValue, but the first parameter is literal or translatable
     * text instead of an answer id.
     */
    private void processBoxWithText(ScriptAction action, Page currPage, Font currFont, int currColor) throws Exception {

        String text = getMultiLingualString(action.getActionParams().get(0).getValue());

        float xStart = Float.parseFloat(action.getActionParams().get(1).getValue());
        float yStart = calculateYFromBottom(Float.parseFloat(action.getActionParams().get(2).getValue()));
        Float fWidth = Float.parseFloat(action.getActionParams().get(3).getValue());
        Float fHeight = Float.parseFloat(action.getActionParams().get(4).getValue());

        String horizontalJustify = "left";
        if (action.getActionParams().size() >= 6)
            horizontalJustify = action.getActionParams().get(5).getValue();

        boolean doVerticalCentering = true;
        if (action.getActionParams().size() >= 7 && !action.getActionParams().get(6).getValue().equalsIgnoreCase("center") && !action.getActionParams().get(6).getValue().equalsIgnoreCase("bottom"))
            doVerticalCentering = false;

        String colorOfBox = null;
        if (action.getActionParams().size() == 8) {
            if (!action.getActionParams().get(7).getValue().equals(""))
                colorOfBox = action.getActionParams().get(7).getValue();
        }

        // A null color leaves the text in the font's default color, so currColor is not applied.
        drawBoxWithText(text, xStart, yStart, fWidth, fHeight, horizontalJustify, doVerticalCentering, colorOfBox, null, currPage, currFont);
    }

    /**
     * Builds the discharge chart, then adds a subtitle with the time stamp, temperature and load,
     * and sets the fonts of the title, legend and axes.
     */
    public AFreeChart createDischargeChart(String title, ArrayList<String> voltageData, int minutesBetweenRecords, String timeStamp, double temperature, double load) {
        AFreeChart chart = createDischargeChart(title, voltageData, minutesBetweenRecords);

        // Subtitle
        // Convert temperatures to Celsius
        double degreesC = (temperature - 32) / 1.8;
        // "#.0" keeps one decimal and drops a leading zero: 77 °F gives 25.0 °C shown as "25.0",
        // and 0.5 would show as ".5".
        DecimalFormat decimalFormat = new DecimalFormat("#.0");
        String degreesCString = decimalFormat.format(degreesC);
        String degreesFString = decimalFormat.format(temperature);

        // Example subtitle: time stamp, then "77.0 °F / 25.0 °C", then "12.5 A".
        TextTitle chartSubtitle = new TextTitle(timeStamp +
                ", " + degreesFString + " \u00B0F / " + degreesCString + " \u00B0C" +
                ", " + load + " A",
                new org.afree.graphics.geom.Font("Arial", ITALIC , 14));
        chart.addSubtitle(chartSubtitle);

        // Legend
        LegendTitle legend = chart.getLegend();
        legend.setItemFont(new org.afree.graphics.geom.Font("Arial", BOLD , 12));

        // Axis labels
        XYPlot plot = chart.getXYPlot();
        ValueAxis rangeAxis = plot.getRangeAxis();
        rangeAxis.setLabelFont(new org.afree.graphics.geom.Font("Arial", BOLD , 14));
        rangeAxis.setTickLabelFont(new org.afree.graphics.geom.Font("Arial", PLAIN, 12));
        ValueAxis domainAxis = plot.getDomainAxis();
        domainAxis.setLabelFont(new org.afree.graphics.geom.Font("Arial", BOLD , 14));
        domainAxis.setTickLabelFont(new org.afree.graphics.geom.Font("Arial", PLAIN, 12));

        // Title
        TextTitle chartTitle = chart.getTitle();
        chartTitle.setFont(new org.afree.graphics.geom.Font("Arial", BOLD , 18));


        return chart;
    }

    /**
     * Each voltageData entry is one sample holding comma-separated readings for sixteen series, A1
     * to D4; the x value of each sample is its time in minutes.
     */
    public AFreeChart createDischargeChart(String title, ArrayList<String> voltageData, int minutesBetweenRecords){
        XYPlot plot = new XYPlot();

        // Smoothed data, one line per battery. Series without data are not plotted.
        XYSeries[] dischargeSeries = new XYSeries[16];
        // Series names set the legend labels; only series with at least one positive reading are
        // added to the chart.
        dischargeSeries[0] = new XYSeries("A1");
        dischargeSeries[1] = new XYSeries("A2");
        dischargeSeries[2] = new XYSeries("A3");
        dischargeSeries[3] = new XYSeries("A4");
        dischargeSeries[4] = new XYSeries("B1");
        dischargeSeries[5] = new XYSeries("B2");
        dischargeSeries[6] = new XYSeries("B3");
        dischargeSeries[7] = new XYSeries("B4");
        dischargeSeries[8] = new XYSeries("C1");
        dischargeSeries[9] = new XYSeries("C2");
        dischargeSeries[10] = new XYSeries("C3");
        dischargeSeries[11] = new XYSeries("C4");
        dischargeSeries[12] = new XYSeries("D1");
        dischargeSeries[13] = new XYSeries("D2");
        dischargeSeries[14] = new XYSeries("D3");
        dischargeSeries[15] = new XYSeries("D4");
        // Raw data, drawn as points when IS_PLOTTING_RAW_POINTS is set.
        XYSeries[] virginDischargeSeries = new XYSeries[16];
        virginDischargeSeries[0] = new XYSeries("A1");
        virginDischargeSeries[1] = new XYSeries("A2");
        virginDischargeSeries[2] = new XYSeries("A3");
        virginDischargeSeries[3] = new XYSeries("A4");
        virginDischargeSeries[4] = new XYSeries("B1");
        virginDischargeSeries[5] = new XYSeries("B2");
        virginDischargeSeries[6] = new XYSeries("B3");
        virginDischargeSeries[7] = new XYSeries("B4");
        virginDischargeSeries[8] = new XYSeries("C1");
        virginDischargeSeries[9] = new XYSeries("C2");
        virginDischargeSeries[10] = new XYSeries("C3");
        virginDischargeSeries[11] = new XYSeries("C4");
        virginDischargeSeries[12] = new XYSeries("D1");
        virginDischargeSeries[13] = new XYSeries("D2");
        virginDischargeSeries[14] = new XYSeries("D3");
        virginDischargeSeries[15] = new XYSeries("D4");


        // True if the series is being plotted.
        boolean[] seriesIsActive = new boolean[16];
        // A series becomes active on its first positive reading.
        for (int b = 0; b < 16; b++)
            seriesIsActive[b] = false;

        // Bad battery flags per series
        int[] seriesIsBadBattery = new int[16];
        for (int b = 0; b < 16; b++)
            seriesIsBadBattery[b] = 0;

        // Arrays are sized by the row count, so time index t matches the row index.
        int numPoints = voltageData.size();

        // Deviation
        double[][] vDifferenceFromMean = new double[16][numPoints];
        for (int b = 0; b < 16; b++)
            for (int t = 0; t < numPoints; t++)
                vDifferenceFromMean[b][t] = 0;

        // Voltage limit
        double maximumVoltage = Double.MIN_VALUE;
        // Starts above any reading so the first positive smoothed value replaces it.
        double minimumVoltage = Double.MAX_VALUE;
        // Lowest value the range axis may start at, in volts.
        final double MINIMUM_VOLTAGE = 6;


        // 2-D array voltage data in the format of [battery][time]
        double[][] v = new double[16][numPoints];
        // Builds v[battery][time]. Readings that are zero, negative or fail to parse leave 0 and
        // do not activate their series.
        for (int t = 0; t < voltageData.size(); t++) { // For each column / epoch
            String[] readings = voltageData.get(t).split(",");
            // Parsing stops at the first row with fewer than sixteen fields; that row and all
            // later ones stay 0 in v.
            if (readings != null && readings.length >= 16) {
                for (int b = 0; b < 16; b++) {
                    try {
                        double voltage = Utilities.parseDouble(readings[b]);
                        if (voltage > 0) {
                            v[b][t] = voltage;
                            seriesIsActive[b] = true;
                        }
                    } catch (Exception e) {
                        Utilities.println("WARNING: The voltage " + readings[b] + " failed to convert to a double.");
                    }
                }
            } else {
                break;
            }
        }

        // Number of samples covering the first 10 minutes
        int samplesInTenMinutes = 10 / minutesBetweenRecords;

        // Smooth in several passes of weighted moving averages and a moving median.
        double[][] v0 = smoothMovingAverageExponentialWeights(v, seriesIsActive, numPoints, 2, 0.90, 1, samplesInTenMinutes, true);
        // With 2-minute records samplesInTenMinutes is 5 (integer division: a 0 interval throws
        // ArithmeticException and an interval over 10 gives 0). The first two weighted passes
        // touch only the opening samples, indices 1 to 4 and then 1 to 7 here; the next three
        // passes cover index 5 up to the second-to-last sample, and index 0 and the last sample
        // pass through unchanged.
        double[][] v001 = smoothMovingAverageExponentialWeights(v0, seriesIsActive, numPoints, 2, 0.75, 1, samplesInTenMinutes + 3, true);
        double[][] v01 = smoothMovingAverageExponentialWeights(v001, seriesIsActive, numPoints, 7, 0.50, samplesInTenMinutes, numPoints - 1, false);
        double[][] v1 = smoothMovingMedian(v01, seriesIsActive, numPoints, 3, samplesInTenMinutes, numPoints - 1, true);
        double[][] v2 = smoothMovingAverageExponentialWeights(v1, seriesIsActive, numPoints, 7, 0.5, samplesInTenMinutes, numPoints - 1, true);

        // Extrapolate one point past the end then do a light smooth.
        double[][] vExtrapolated = extrapolate(v2, seriesIsActive, numPoints, 1);
        // The extrapolated column lets the last real sample get a window of one on each side in
        // this final 5-neighbor pass, which runs to the end; the extra column is not plotted
        // because the loop below stops at numPoints.
        double[][] v3 = smoothMovingAverageExponentialWeights(vExtrapolated, seriesIsActive, numPoints + 1, 5, 0.7, samplesInTenMinutes, numPoints + 1, true);

        // Time in minutes of the current sample: 0, 2, 4, and so on for 2-minute records.
        int count = 0;

        // The raw reading is parsed again here for the raw series, while the plotted line takes
        // the smoothed value from v3.
        for (int t = 0; t < numPoints; t++) { // For each column / epoch

            String[] readings = voltageData.get(t).split(",");
            double total = 0;
            double activeVoltages = 0;

            for (int b = 0; b < 16; b++) { // Each data point in the current column aka different batteries
                if (seriesIsActive[b]) {
                    try {
                        // A reading that fails to parse skips both series for that sample and is
                        // not counted in the mean.
                        double voltage = Utilities.parseDouble(readings[b]); // From CSV file
                        // Read the smoothed value from the arrays
                        double smoothedVoltage = v3[b][t];
                        total += smoothedVoltage;
                        activeVoltages++;

                        dischargeSeries[b].add(count, smoothedVoltage);
                        virginDischargeSeries[b].add(count, voltage);

                        if (smoothedVoltage > 0) {
                            // Find maximums and minimums while looping
                            if (smoothedVoltage > maximumVoltage)
                                maximumVoltage = smoothedVoltage;
                            // The stored minimum is never below MINIMUM_VOLTAGE, since each new
                            // low is raised to at least 6.
                            if (smoothedVoltage < minimumVoltage)
                                minimumVoltage = Math.max(MINIMUM_VOLTAGE, smoothedVoltage);
                        }
                    } catch (Exception e) {
                        Utilities.println("WARNING: The voltage " + readings[b] + " failed to convert to a double.");
                    }
                }
            }

            // Calculate the mean for this column / epoch
            double meanVoltageForThisMinute = total / activeVoltages;

            // Records the mean of the smoothed values minus each active series' unsmoothed value
            // for this sample.
            for (int b = 0; b < 16; b++) { // Each data point in the current column aka different batteries
                if (seriesIsActive[b]) {
                    double voltage = v[b][t];
                    // Difference from the mean
                    double differenceFromMean = meanVoltageForThisMinute - voltage;
                    vDifferenceFromMean[b][t] = differenceFromMean;
                }
            }

            count += minutesBetweenRecords;
        }

        // Add the series to a dataset
        final XYSeriesCollection dischargeDataset = new XYSeriesCollection();
        final XYSeriesCollection dischargeDatasetScatter = new XYSeriesCollection();
        // Only active series go into the datasets, so dataset series indices follow battery order
        // with inactive ones left out.
        for (int i = 0; i < 16; i++) {
            if (seriesIsActive[i]) {
                dischargeDataset.addSeries(dischargeSeries[i]);
                dischargeDatasetScatter.addSeries(virginDischargeSeries[i]);
            }
        }

        // Lines without shapes for the smoothed dataset.
        final XYItemRenderer dischargeRenderer = new XYLineAndShapeRenderer(true, false);
        // Axis labels come from string resources, formatted as "label (unit)".
        final ValueAxis axisDomain = new NumberAxis(String.format("%s (%s)", context.getResources().getString(R.string.Time), context.getResources().getString(R.string.Minutes)));
        final ValueAxis axisRange = new NumberAxis(String.format("%s (%s)", context.getResources().getString(R.string.Voltage), context.getResources().getString(R.string.V)));

        plot.setDataset(0, dischargeDataset);
        plot.setRenderer(0, dischargeRenderer);
        plot.setDomainAxis(0, axisDomain);
        plot.setRangeAxis(0, axisRange);
        plot.mapDatasetToDomainAxis(0, 0);
        plot.mapDatasetToRangeAxis(0, 0);

        // Plot the virgin data also.
        if (IS_PLOTTING_RAW_POINTS) {
            // Shapes without lines for the raw points, mapped onto the same axes as the smoothed
            // lines.
            final XYItemRenderer dischargeRendererScatter = new XYLineAndShapeRenderer(false, true);
            plot.setDataset(1, dischargeDatasetScatter);
            plot.setRenderer(1, dischargeRendererScatter);
            plot.mapDatasetToDomainAxis(1, 0);
            plot.mapDatasetToRangeAxis(1, 0);
        }

        // Finalization
        AFreeChart chart = new AFreeChart(title, AFreeChart.DEFAULT_TITLE_FONT, plot, true);

        ValueAxis rangeAxis = plot.getRangeAxis();
        // Fit the range to whole volts around the data.
        NumberAxis range = (NumberAxis) rangeAxis;

        // One-volt ticks between whole volts around the data: smoothed values from 10.3 to 13.7
        // give an axis from 10 to 14; a low of 5.2 gives a lower bound of 6.
        range.setTickUnit(new NumberTickUnit(1));
        range.setLowerBound(Math.max(Math.floor(minimumVoltage), MINIMUM_VOLTAGE));
        range.setUpperBound(Math.ceil(maximumVoltage));

        // Center the legend and offset it with a margin.
        LegendTitle legend = chart.getLegend();
        // Legend centered, offset by a 43-unit left margin and a 4-unit bottom margin.
        legend.setHorizontalAlignment(HorizontalAlignment.CENTER);
        legend.setMargin(0, 43, 4, 0);

        // Style the scatter plot. Disabled currently.
        Shape scatterPointShape = new OvalShape(1f, 1f, 3, 3);
        // A zero-size shape, set for all sixteen renderer series, so no markers appear on the
        // smoothed lines.
        Shape nothing = new RectShape( 0f, 0f, 0f, 0f);
        for (int b = 0; b < 16; b++) {
            plot.getRenderer(0).setSeriesShape(b, nothing);

            if (IS_PLOTTING_RAW_POINTS) {
                plot.getRenderer(1).setSeriesShape(b, scatterPointShape);
            }
        }

        return chart;
    }

    /**
     * Moving average with exponential weights.
     */
    private double[][] smoothMovingAverageExponentialWeights(double[][] voltageData, boolean[] seriesIsActive, int seconds, int neighbors, double weightingCoefficient, int indexToStartSmoothing, int indexToStopSmoothing, boolean easeEnds) {

        // Returns a new [16][seconds] array: columns before indexToStartSmoothing and from
        // indexToStopSmoothing on are copied, and each column in between is replaced by the
        // weighted combination of its window. Inactive series stay 0.
        double[][] vMovingAverage = new double[16][seconds];

        // Copy the unsmoothed beginning
        fillStart(vMovingAverage, voltageData, seriesIsActive, Math.min(seconds, indexToStartSmoothing));

        // The smoothing range is clamped to the array, so a stop past the end smooths up to the
        // last column.
        int firstPoint = Math.max(0, indexToStartSmoothing);
        int lastPoint = Math.min(seconds, indexToStopSmoothing);

        for (int t = firstPoint; t < lastPoint; t++) {
            // The window narrows on both sides near the end so it never passes the last column.
            // Example: seconds 10, neighbors 2: t = 8 uses columns 7 to 9, and t = 9 uses only
            // itself.
            int neighborsCorrected = Math.min(neighbors, seconds - 1 - t);
            for (int b = 0; b < 16; b++) { // Each data point in the current column aka different batteries
                if (seriesIsActive[b]) {
                    // The accumulator starts from the center value and the window's first offset,
                    // then receives each window value from left to right.
                    ExponentialWeight weight = new ExponentialWeight(voltageData[b][t], -neighborsCorrected, weightingCoefficient, OUTLIER_LIMIT);
                    for (int i = t - neighborsCorrected; i <= t + neighborsCorrected; i++) {
                        // Near the start a window can begin before column 0; with easeEnds the
                        // center value is added in place of each missing column, without it those
                        // slots are left out.
                        if (easeEnds) {
                            if (i >= 0 && i < seconds) {
                                weight.weightAndAddPoint(voltageData[b][i]);
                            } else {
                                weight.weightAndAddPoint(voltageData[b][t]);
                            }
                        } else {
                            if (i >= 0 && i < seconds) {
                                weight.weightAndAddPoint(voltageData[b][i]);
                            }
                        }
                    }
                    // The smoothed value is the accumulator's numerator divided by its
                    // denominator.
                    vMovingAverage[b][t] = weight.getNumerator() / weight.getDenominator();
                }
            }
        }

        // Copy the unsmoothed end
        fillEnd(vMovingAverage, voltageData, seriesIsActive, indexToStopSmoothing, seconds);

        return vMovingAverage;
    }

    /**
     * Moving median with the same copy-start, smooth-middle, copy-end layout and end-narrowing
     * window as the weighted average.
     */
    private double[][] smoothMovingMedian(double[][] voltageData, boolean[] seriesIsActive, int seconds, int neighbors, int indexToStartSmoothing, int indexToStopSmoothing, boolean easeEnds) {

        double[][] vMovingMedian = new double[16][seconds];

        // Copy the unsmoothed beginning
        fillStart(vMovingMedian, voltageData, seriesIsActive, Math.min(seconds, indexToStartSmoothing));

        int firstPoint = Math.max(0, indexToStartSmoothing);
        int lastPoint = Math.min(seconds, indexToStopSmoothing);

        for (int t = firstPoint; t < lastPoint; t++) {
            int neighborsCorrected = Math.min(neighbors, seconds - 1 - t);
            for (int b = 0; b < 16; b++) { // Each data point in the current column aka different batteries
                if (seriesIsActive[b]) {
                    Vector<Double> neighborhood = new Vector<>(neighborsCorrected * 2 + 1);
                    double[] neighborhoodArray = new double[neighborsCorrected * 2 + 1];
                    int index = 0;
                    for (int n = t - neighborsCorrected; n <= t + neighborsCorrected; n++, index++) {
                        // With easeEnds, out-of-range slots take the center value and values more
                        // than OUTLIER_LIMIT away are replaced by it. Example: center 12.0, window
                        // 11.9, 12.0, 13.5, 12.0, 12.1, 12.05, 11.95: 13.5 becomes 12.0, the
                        // sorted middle value is 12.0.
                        if (easeEnds) {
                            if (n >= 0 && n < seconds) {
                                double voltageDataAtLocation = voltageData[b][n];
                                // Outliers are replaced by the center value
                                if (Math.abs(voltageDataAtLocation - voltageData[b][t]) > OUTLIER_LIMIT)
                                    voltageDataAtLocation = voltageData[b][t];
                                neighborhoodArray[index] = voltageDataAtLocation;
                            } else {
                                neighborhoodArray[index] = voltageData[b][t];
                            }
                        } else {
                            if (n >= 0 && n < seconds) {
                                double voltageDataAtLocation = voltageData[b][n];
                                if (Math.abs(voltageDataAtLocation - voltageData[b][t]) > 0.5)
                                    voltageDataAtLocation = voltageData[b][t];
                                neighborhood.add(voltageDataAtLocation);
                            }
                        }
                    }
                    // The window has 2k + 1 slots for k neighbors, so its length is odd.
                    Arrays.sort(neighborhoodArray);
                    int middle = neighborhoodArray.length / 2;
                    double median;
                    if (neighborhoodArray.length % 2 == 1) {
                        median = neighborhoodArray[middle];
                    } else {
                        median = (neighborhoodArray[middle - 1] + neighborhoodArray[middle]) / 2;
                    }
                    vMovingMedian[b][t] = median;
                }
            }
        }

        fillEnd(vMovingMedian, voltageData, seriesIsActive, indexToStopSmoothing, seconds);

        return vMovingMedian;
    }

    /**
     * Copies columns 0 up to but excluding indexToStartSmoothing for active series, leaving
     * inactive ones 0.
     */
    private void fillStart(double[][] vSmoothed, double[][] voltageData, boolean[] seriesIsActive, int indexToStartSmoothing) {
        // Fill the beginning with the original data.
        for (int t = 0; t < indexToStartSmoothing; t++) {
            for (int b = 0; b < 16; b++) { // Each data point in the current column aka different batteries
                if (seriesIsActive[b])
                    vSmoothed[b][t] = voltageData[b][t];
            }
        }
    }

    /**
     * Copies columns from indexToStopSmoothing to the end for active series; a stop at or past
     * timePoints copies nothing.
     */
    private void fillEnd(double[][] vSmoothed, double[][] voltageData, boolean[] seriesIsActive, int indexToStopSmoothing, int timePoints) {

        // Fill the end with the original data.
        for (int t = indexToStopSmoothing; t < timePoints; t++) {
            for (int b = 0; b < 16; b++) { // Each data point in the current column aka different batteries
                if (seriesIsActive[b])
                    vSmoothed[b][t] = voltageData[b][t];
            }
        }
    }

    /**
     * Slope over a run of x; callers pass 1, giving the difference between consecutive samples.
     */
    private double getSlope(double y0, double y1, double x) {
        return (y1 - y0) / x;
    }

    /**
     * Adds a point past the end, extrapolated from the slopes of the last points and never rising.
     */
    private double[][] extrapolate(double[][] voltageData, boolean[] seriesIsActive, int seconds, int pointsToExtrapolate) {
        // Returns a copy one or more columns longer, filling only the first added column.
        double slopeLast;

        // Active series are copied unchanged into the first columns.
        double[][] voltageDataWithExtrapolation = new double[16][seconds + pointsToExtrapolate];
        for (int t = 0; t < seconds; t++) {
            for(int b = 0; b < 16; b++) {
                if (seriesIsActive[b])
                    voltageDataWithExtrapolation[b][t] = voltageData[b][t];
            }
        }

        for(int b = 0; b < 16; b++) {
            if (seriesIsActive[b]) {
                // This reads the last three points; with fewer, the first point stands in for the
                // missing ones. Inactive series stay all zero, including the added slot.
                double slopeEnd0 = getSlope(voltageData[b][Math.max(seconds - 2, 0)], voltageData[b][seconds - 1], 1);
                double slopeEnd1 = getSlope(voltageData[b][Math.max(seconds - 3, 0)], voltageData[b][Math.max(seconds - 2, 0)], 1);
                // Extends the last slope by its change: 2 × last slope − previous slope. Example:
                // last three values 12.3, 12.2, 12.0 give slopes −0.2 and −0.1, so −0.3 and an
                // added value of 11.7.
                slopeLast = slopeEnd0 + (slopeEnd0 - slopeEnd1);
                // Forces the slope to be zero or negative: rising ends 12.0, 12.1, 12.3 give +0.3,
                // which becomes −0.3, so the added value is 12.0.
                slopeLast = Math.min(slopeLast, -slopeLast);
                voltageDataWithExtrapolation[b][seconds] = voltageData[b][seconds - 1] + slopeLast;
            }
        }

        return voltageDataWithExtrapolation;
    }
}
