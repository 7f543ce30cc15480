/*
 * Maps a printer name to its characters per receipt row: names in the list get 42, any other name
 * gets 48.
 */
package hu.lorvirix.ntak.escpos.util;

import java.util.Arrays;
import java.util.List;

public final class PrinterSize {

  public static final int NAGY_BETUS_SOR_MERET = 42;
  public static final int KIS_BETUS_SOR_MERET = 48;

  /**
   * Matching is exact and case-sensitive, so a null or unlisted name falls back to 48.
   */
  private static final List<String> BIG_FONT_PRINTERS = Arrays.asList(
      "SRP-350plusIII",
      "SRP-350plusII",
      "SRP-350plus",
      "SRP-350III",
      "SRP-350II",
      "PrintClassDevice"
  );

  private PrinterSize() {
  }

  public static int getRowLength(String printerName) {
    return (isBigFontSizedPrinter(printerName)) ? NAGY_BETUS_SOR_MERET : KIS_BETUS_SOR_MERET;
  }


  private static boolean isBigFontSizedPrinter(String printerName) {
    return BIG_FONT_PRINTERS.contains(printerName);
  }
}
