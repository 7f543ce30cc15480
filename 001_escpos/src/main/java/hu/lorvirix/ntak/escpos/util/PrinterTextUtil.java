/*
 * Provides receipt text helpers that word-wrap text to a printer row length and build number and
 * date-time formatters with Hungarian symbols.
 */
package hu.lorvirix.ntak.escpos.util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Pattern;

public final class PrinterTextUtil {

    private static final String DATE_TIME_PATTERN = "yyyy.MM.dd HH:mm";
    private static final String FORMAT_PATTERN = "###,###.##";
    private static final String REPLACE_REGEX = "$1\n";
    private static final DecimalFormatSymbols FORMAT_SYMBOLS = new DecimalFormatSymbols(new Locale("hu", "HU"));

    /**
     * Each match takes up to 42 non-newline characters that end before a whitespace, and the
     * replacement turns that whitespace into a newline. The lookahead skips a match when the rest
     * of the text already fits, so short final lines are left alone. Any row length other than the
     * large-letter size uses the 48 pattern.
     */
    private static final Pattern NAGY_BETUS_SOR_MERET_PATTERN = Pattern.compile("(?![^\\n]{1,42}$)([^\\n]{1,42})\\s");
    private static final Pattern KIS_BETUS_SOR_MERET_PATTERN = Pattern.compile("(?![^\\n]{1,48}$)([^\\n]{1,48})\\s");

    static {
        // Changes the shared symbols before any formatter is built, so 1234567.891 formats as "1
        // 234 567,89".
        initDecimalFormatter();
    }

    private PrinterTextUtil() {
    }

    public static String wrapText(String text, int rowLength) {
        if (rowLength == PrinterSize.NAGY_BETUS_SOR_MERET) {
            return NAGY_BETUS_SOR_MERET_PATTERN.matcher(text).replaceAll(REPLACE_REGEX);
        }
        return KIS_BETUS_SOR_MERET_PATTERN.matcher(text).replaceAll(REPLACE_REGEX);
    }

    public static DecimalFormat getDecimalFormatter() {
        return new DecimalFormat(FORMAT_PATTERN, FORMAT_SYMBOLS);
    }

    public static DateTimeFormatter getDateTimeFormatter() {
        return DateTimeFormatter.ofPattern(DATE_TIME_PATTERN);
    }

    private static void initDecimalFormatter() {
        FORMAT_SYMBOLS.setGroupingSeparator(' ');
        FORMAT_SYMBOLS.setDecimalSeparator(',');
    }
}
