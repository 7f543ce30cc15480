/*
 * Lays out up to four values as one fixed-width receipt row by padding each column with spaces to
 * a computed width. A null array gives "", null elements print as empty strings, and padding
 * right-aligns a value in its width, cutting off its leftmost characters when it is too long.
 */
package hu.lorvirix.ntak.escpos.util;

import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public final class ColumnPrintUtil {

    private static final int COL2_LEADING_SPACES = 17;
    private static final int COL3_LEADING_SPACES = 14;
    private static final int NAGY_BETUS_SOR_MERET_OFFSET = 25;
    private static final int KIS_BETUS_SOR_MERET_OFFSET = 27;

    private static final int FORCED_SPACE_OFFSET = 1;

    private ColumnPrintUtil() {
    }

    @SuppressWarnings({"pmd:OnlyOneReturn"})
    public static String col2(int rowLength, Object[] value, int divider) {
        if (Objects.isNull(value)) {
            return "";
        }

        divider = (divider == 0) ? 1 : divider;
        var leftPart = getValueOrEmpty(value[0]);
        var rightPart = getValueOrEmpty(value[1]);
        var leadingSpaces = rowLength / divider - leftPart.length() % (rowLength / divider);

        if (leadingSpaces < rightPart.length() + FORCED_SPACE_OFFSET) {
            return leftPart + '\n' + padding(rowLength / divider, rightPart);
        }
        return leftPart + padding(leadingSpaces, rightPart);
    }

    public static String col2(int rowLength, Object[] value) {
        return col2(rowLength, value, 1);
    }

    public static String col3(int rowLength, Object[] value, boolean padded) {
        if (Objects.isNull(value)) {
            return "";
        }

        var leftPart = getValueOrEmpty(value[0]);
        var additionalSize = padded ? COL3_LEADING_SPACES : leftPart.length();
        var centerPart = getValueOrEmpty(value[1]);
        var rightPart = getValueOrEmpty(value[2]);
        var offset = PrinterSize.NAGY_BETUS_SOR_MERET == rowLength ? NAGY_BETUS_SOR_MERET_OFFSET : KIS_BETUS_SOR_MERET_OFFSET;
        // The two subtracted spaces are the separators, so the row adds up to rowLength. For
        // example, a 4-char unpadded left text with offset 27 gives a 23-wide center and leaves
        // rowLength minus 29 for the right part.
        var rightLeadingSpaces = rowLength - offset - 2;
        var leftText = col3LeftText(padded, leftPart, additionalSize);

        return leftText
                + ' ' + padding(offset - additionalSize, centerPart)
                + ' ' + padding(rightLeadingSpaces, rightPart);
    }

    public static String col3(int rowLength, Object[] value) {
        return col3(rowLength, value, false);
    }

    public static String col4(int rowLength, Object[] value) {
        if (Objects.isNull(value)) {
            return "";
        }

        var preText = getValueOrEmpty(value[0]);
        var leftPart = getValueOrEmpty(value[1]);
        var centerPart = getValueOrEmpty(value[2]);
        var rightPart = getValueOrEmpty(value[3]);
        // The left column always ends at column 17, whatever the length of preText. With rowLength
        // 48, the right column is 16 wide.
        var rightLeadingSpaces = rowLength - (COL2_LEADING_SPACES + COL3_LEADING_SPACES) - FORCED_SPACE_OFFSET;

        return preText
                + ' ' + padding(COL2_LEADING_SPACES - preText.length() - 1, leftPart) // offset space is needed
                + ' ' + padding(COL3_LEADING_SPACES - 1, centerPart) // offset space is needed
                + ' ' + padding(rightLeadingSpaces, rightPart);
    }

    private static String col3LeftText(boolean padded, String leftPart, int additionalSize) {
        return padded ? padding(additionalSize, leftPart) : leftPart;
    }

    private static String getValueOrEmpty(Object value) {
        return Objects.isNull(value) ? "" : value.toString();
    }

    private static String padding(int padSize, String string) {
        var result = StringUtils.repeat(' ', padSize) + string;
        return StringUtils.right(result, padSize);
    }
}
