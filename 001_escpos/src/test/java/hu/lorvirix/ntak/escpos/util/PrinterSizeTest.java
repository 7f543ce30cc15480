/*
 * Checks that PrinterSize gives two printer model names their row lengths of 42 and 48 characters.
 */
package hu.lorvirix.ntak.escpos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/**
 * Nyomtatótípusok sorhossza.
 */
class PrinterSizeTest {

    @Test
    void rowLengthOfPrinterModel() {
        assertEquals(42, PrinterSize.getRowLength("SRP-350plusIII"));
        assertEquals(48, PrinterSize.getRowLength("TM-T20"));
    }
}
