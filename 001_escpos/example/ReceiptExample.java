/*
 * Builds one sample receipt with a chained builder and writes its bytes Base64-encoded to standard
 * output. It then parses an embedded CSV into whitelist items and prints each item and a hash over
 * the list. The row length is looked up once from the printer name and passed to every column,
 * separator and wrap call, so all lines share one width. Call order matters on the builder: reset
 * follows the centered bold header so later lines drop that style, and justification is set again
 * before the QR code.
 */
package hu.lorvirix.ntak.escpos.example;

import hu.lorvirix.ntak.escpos.builder.EscPosCommandBuilder;
import hu.lorvirix.ntak.escpos.model.enumeration.EscPosJustification;
import hu.lorvirix.ntak.escpos.model.whitelist.WhitelistItem;
import hu.lorvirix.ntak.escpos.util.ColumnPrintUtil;
import hu.lorvirix.ntak.escpos.util.PrinterSize;
import hu.lorvirix.ntak.escpos.util.PrinterTextUtil;
import hu.lorvirix.ntak.escpos.util.WhitelistHashUtil;

import java.io.IOException;
import java.text.DecimalFormat;
import java.time.LocalDateTime;
import java.util.Base64;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;

/**
 * Példa a könyvtár használatára: egy kis nyugta ESC/POS bájtjai Base64 kódolva, ahogy a nyomtató szolgáltatás
 * POST /api/print kérésének command mezője várja; majd egy kétsoros whitelist CSV elemei és ellenőrzőösszegük.
 */
public class ReceiptExample {

    /**
     * Only used to look up the row length.
     */
    private static final String PRINTER_NAME = "SRP-350plusIII";
    /**
     * Two records of five fields each; CSVFormat.DEFAULT reads no header row, so both lines become
     * items.
     */
    private static final String WHITELIST_CSV = "04b8,0202,Epson TM-T20,48,DEFAULT\n"
            + "1504,0006,Bixolon SRP-350plusIII,42,BIXOLON\n";

    public static void main(final String[] args) throws IOException {
        final int rowLength = PrinterSize.getRowLength(PRINTER_NAME);
        final DecimalFormat price = PrinterTextUtil.getDecimalFormatter();

        // The total is a literal equal to 3800 + 2450.5 and is not computed from the item lines,
        // so changing an item price needs it changed too.
        final byte[] receipt = new EscPosCommandBuilder()
                .setJustification(EscPosJustification.CENTER).setBold().setFontSize(1, 1)
                .writeLine("VENDÉGEM")
                .reset()
                .writeLine(PrinterTextUtil.getDateTimeFormatter().format(LocalDateTime.now()))
                .writeRowOfLine(rowLength)
                .writeLine(ColumnPrintUtil.col3(rowLength, new Object[]{"2 db", "Gulyásleves", price.format(3800)}))
                .writeLine(ColumnPrintUtil.col3(rowLength, new Object[]{"1 db", "Túrós csusza", price.format(2450.5)}))
                .writeRowOfLine(rowLength)
                .setBold()
                .writeLine(ColumnPrintUtil.col2(rowLength, new Object[]{"Összesen", price.format(6250.5) + " Ft"}))
                .resetBold()
                .writeLine(PrinterTextUtil.wrapText("Köszönjük, hogy nálunk étkezett! A számla QR kódja alább "
                        + "olvasható, kérjük, őrizze meg a nyugtát.", rowLength))
                .setJustification(EscPosJustification.CENTER)
                .printQr("NYUGTA-2026-000123", 6)
                .reset()
                .feed(3)
                .cut()
                .flush();
        // Base64 turns the raw bytes, including non-printable control codes, into plain text.
        System.out.println(Base64.getEncoder().encodeToString(receipt));

        // The parser is closed even when a record fails to convert.
        try (CSVParser parser = CSVParser.parse(WHITELIST_CSV, CSVFormat.DEFAULT)) {
            final List<WhitelistItem> whitelist = parser.getRecords().stream()
                    .map(WhitelistItem::convertCsvRecordToWhitelistItem)
                    .collect(Collectors.toList());
            whitelist.forEach(System.out::println);
            System.out.println("Ellenőrzőösszeg: " + WhitelistHashUtil.getHashOfWhitelist(whitelist));
        }
    }
}
