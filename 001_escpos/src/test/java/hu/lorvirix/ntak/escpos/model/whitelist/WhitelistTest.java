/*
 * Checks how WhitelistItem.convertCsvRecordToWhitelistItem reads a CSV line of two hex ids, a
 * name, a row length and a QR type. Also checks that the checksum from WhitelistHashUtil does not
 * change with the order of the items.
 */
package hu.lorvirix.ntak.escpos.model.whitelist;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import hu.lorvirix.ntak.escpos.model.enumeration.WhitelistQrMode;
import hu.lorvirix.ntak.escpos.util.WhitelistHashUtil;

import java.io.IOException;
import java.util.List;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVRecord;
import org.junit.jupiter.api.Test;

/**
 * A nyomtató whitelist CSV rekordjai és ellenőrzőösszege.
 */
class WhitelistTest {

    private static final String EPSON = "04b8,0202,Epson TM-T20,48,bixolon";
    private static final String BIXOLON = "1504,0006,Bixolon SRP-350plusIII,42,DEFAULT";

    @Test
    void convertsCsvRecord() throws IOException {
        // The fourth constructor value joins the first two fields with an underscore. The
        // lowercase "bixolon" still maps to WhitelistQrMode.BIXOLON.
        assertEquals(new WhitelistItem("04b8", "0202", "Epson TM-T20", "04b8_0202", 48, WhitelistQrMode.BIXOLON),
                item(EPSON));
    }

    @Test
    void invalidRowLengthAndQrTypeTakeDefaults() throws IOException {
        // A non-numeric row length falls back to 42, and an unknown QR type falls back to DEFAULT,
        // instead of failing.
        final WhitelistItem item = item("04b8,0202,Epson TM-T20,sok,QR");

        assertEquals(42, item.getMaximumKarakterSoronkent());
        assertEquals(WhitelistQrMode.DEFAULT, item.getQrTipus());
    }

    @Test
    void tooShortRecordFails() {
        // With only four fields, reading the fifth throws, so a short line is rejected rather than
        // given defaults.
        assertThrows(IndexOutOfBoundsException.class, () -> item("04b8,0202,Epson TM-T20,48"));
    }

    @Test
    void checksumIsSha256OfSortedItemsInAnyOrder() throws IOException {
        // Both list orders must yield this same checksum, which shows the hash ignores item order.
        final String checksum = "72129ddb2aa638a5f7b5909eeefb7eab432151d143d80d1a3adc0768575dbc92";

        assertEquals(checksum, WhitelistHashUtil.getHashOfWhitelist(List.of(item(EPSON), item(BIXOLON))));
        assertEquals(checksum, WhitelistHashUtil.getHashOfWhitelist(List.of(item(BIXOLON), item(EPSON))));
    }

    private static WhitelistItem item(final String csvLine) throws IOException {
        // Parses the one line with the default CSV format and converts its first record.
        final CSVRecord record = CSVParser.parse(csvLine, CSVFormat.DEFAULT).getRecords().get(0);
        return WhitelistItem.convertCsvRecordToWhitelistItem(record);
    }
}
