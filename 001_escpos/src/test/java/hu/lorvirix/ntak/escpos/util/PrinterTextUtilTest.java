/*
 * Checks PrinterTextUtil's line wrapping and its number and date formatters.
 */
package hu.lorvirix.ntak.escpos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

/**
 * Szövegtördelés és magyar szám- és dátumformátum.
 */
class PrinterTextUtilTest {

    @Test
    void wrapsTextToRowLength() {
        final String text = "a".repeat(20) + " " + "b".repeat(20) + " " + "c".repeat(5);

        // The 47-character text breaks at the last space within 42 columns, giving a 41-character
        // first line. At 48 columns it fits unchanged.
        assertEquals("a".repeat(20) + " " + "b".repeat(20) + "\n" + "c".repeat(5), PrinterTextUtil.wrapText(text, 42));
        assertEquals(text, PrinterTextUtil.wrapText(text, 48));
    }

    @Test
    void formatsHungarianNumbersAndDates() {
        // A space groups thousands, a comma separates decimals, and .891 is rounded to two digits.
        assertEquals("1 234 567,89", PrinterTextUtil.getDecimalFormatter().format(1234567.891));
        assertEquals("2026.03.05 14:07",
                PrinterTextUtil.getDateTimeFormatter().format(LocalDateTime.of(2026, 3, 5, 14, 7)));
    }
}
