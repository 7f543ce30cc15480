package hu.lorvirix.ntak.escpos.common;

/**
 * Az alap méretek, amiken az ESCPOS nyomtatási műveletek történhetnek.
 */
public final class DefaultPrinterSize {

    /**
     * Characters per printed line for the two letter sizes.
     */
    public static final int DEFAULT_NAGY_BETUS_SOR_MERET = 42;
    public static final int DEFAULT_KIS_BETUS_SOR_MERET = 48;

    private DefaultPrinterSize() {
    }

}
