/*
 * Checks how ColumnPrintUtil spreads two, three or four values over a row of the given character
 * count.
 */
package hu.lorvirix.ntak.escpos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Többoszlopos nyugtasorok.
 */
class ColumnPrintUtilTest {

    @Test
    void col2AlignsRightPartToRowEnd() {
        // 5 + 29 + 8 = 42, so the right part ends exactly at the row end.
        assertEquals("Leves" + " ".repeat(29) + "1 200 Ft", ColumnPrintUtil.col2(42, new Object[]{"Leves", "1 200 Ft"}));
    }

    @Test
    void col2MovesRightPartToNewLineWhenItDoesNotFit() {
        final String left = "L".repeat(40);

        // 40 + 8 exceeds 42, so the right part moves to a new line, padded to end at column 42.
        assertEquals(left + "\n" + " ".repeat(34) + "1 200 Ft", ColumnPrintUtil.col2(42, new Object[]{left, "1 200 Ft"}));
    }

    @Test
    void col3OffsetsFollowRowLength() {
        final Object[] row = {"2 db", "600", "1 200"};

        // The centre column starts at 23 for 42 columns and at 25 for 48, and in both cases the
        // right part ends at the row end.
        assertEquals("2 db " + " ".repeat(18) + "600 " + " ".repeat(10) + "1 200", ColumnPrintUtil.col3(42, row));
        assertEquals("2 db " + " ".repeat(20) + "600 " + " ".repeat(14) + "1 200", ColumnPrintUtil.col3(48, row));
    }

    @Test
    void col3LeavesNoRoomForCenterWhenLeftPartPassesOffset() {
        final String left = "L".repeat(30);

        // When the left part runs past offset 23, "600" does not appear, and the right part
        // follows after twelve spaces.
        assertEquals(left + "  " + " ".repeat(10) + "1 200", ColumnPrintUtil.col3(42, new Object[]{left, "600", "1 200"}));
    }

    @Test
    void col4FillsRow() {
        // Columns start at 0, 12, 27 and 37, and 37 + 5 = 42.
        assertEquals("1 " + " ".repeat(10) + "Leves " + " ".repeat(9) + "2 db " + " ".repeat(5) + "1 200",
                ColumnPrintUtil.col4(42, new Object[]{"1", "Leves", "2 db", "1 200"}));
    }
}
