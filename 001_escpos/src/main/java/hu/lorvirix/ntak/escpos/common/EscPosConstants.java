/*
 * Byte sequences that EscPosCommandBuilder writes to the printer. Several are prefixes that the
 * builder completes with a parameter byte. printQr writes the QR group in this order: model, size,
 * error level, stored data, then print.
 */
package hu.lorvirix.ntak.escpos.common;

/**
 * ESC/POS utasítások.
 */
public final class EscPosConstants {

    public static final String TEST_PRINTER_NAME = "printingTest";
    public static final byte ESC = 0x1B;
    public static final byte GS = 0x1D;
    public static final byte LF = 0x0A;

    public static final byte[] INITIALIZE_PRINTER = {ESC, '@'};
    public static final byte[] INIT_CODE_PAGE_TO_HUNGARIAN = {ESC, 't', 18};
    /**
     * feed() adds the line count as one byte after these two bytes.
     */
    public static final byte[] FEED = {ESC, 'd'};
    public static final byte[] CUT = {GS, 'V', 0};
    public static final byte[] HALF_CUT = {GS, 'V', 1};
    public static final byte[] SET_JUSTIFICATION = {ESC, 'a'};
    public static final byte[] SET_BOLD = {ESC, 'E'};
    /**
     * The builder follows this with one byte that holds the width in the high nibble and the
     * height in the low nibble.
     */
    public static final byte[] SET_FONT_SIZE = {GS, '!'};

    public static class Qr {

        public static final byte[] SET_MODEL = {GS, '(', 'k', 4, 0, 49, 'A'};
        public static final byte[] SET_SIZE = {GS, '(', 'k', 3, 0, 49, 'C'};
        public static final byte[] SET_ERROR_CORRELATION_LEVEL = {GS, '(', 'k', 3, 0, 49, 'E'};
        /**
         * The builder adds a low and a high length byte equal to the data length plus 3, so 20
         * characters give 23 and 0.
         */
        public static final byte[] FUNCTION_INIT = {GS, '(', 'k'};
        public static final byte[] STORE_TO_SYMBOL_STORAGE_MIDDLE_BYTES = {49, 80, 48};
        public static final byte[] PRINT_FROM_SYMBOL_STORAGE = {GS, '(', 'k', 3, 0, 49, 81, 48};

    }

    /**
     * A whitelist oszlopaihoz szükséges konstans változók.
     */
    public static final class Whitelist {

        public static final int COLUMN_VENDOR_ID = 0;
        public static final int COLUMN_PRODUCT_ID = 1;
        public static final int COLUMN_DISPLAY_NAME = 2;
        public static final int COLUMN_ROWLENGTH = 3;
        public static final int COLUMN_QR_TYPE = 4;

    }

    private EscPosConstants() {
    }

}
