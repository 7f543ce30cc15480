package hu.lorvirix.ntak.escpos.common;

/**
 * A nyomtató állapotának lekérdezéséhez használt ESC/POS utasítások.
 */
public final class Constants {

    /** GS a n: az automatikus állapotvisszaküldés (ASB) bekapcsolása, 4 bájtos állapotválaszokkal. */
    public static final byte[] ASB = {EscPosConstants.GS, 'a', (byte) 0xFF};

    /** GS I n: a nyomtató azonosítójának lekérdezése, 1 bájtos válasza a nyomtatási munka végét jelzi. */
    public static final byte[] PRINTER_ID = {EscPosConstants.GS, 'I', 1};

    /**
     * Only holds constants and is never instantiated.
     */
    private Constants() {
        // empty
    }
}
