/*
 * Turns one whitelist CSV record into a printer entry, reading columns by the keys in
 * EscPosConstants.Whitelist. The factory copies the vendor, product and display-name values,
 * derives the printer name from the two ids, and hands the row-length and QR-type values to
 * private converters that substitute defaults. Read failures are logged and rethrown to the
 * caller.
 */
package hu.lorvirix.ntak.escpos.model.whitelist;

import hu.lorvirix.ntak.escpos.common.EscPosConstants;
import hu.lorvirix.ntak.escpos.model.enumeration.WhitelistQrMode;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Nyomtatóval kapcsolatos információt tároló osztály.
 * Egy objektum egy CSV fájlból kinyert whitelist rekordot reprezentál.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public final class WhitelistItem implements Serializable {

    private static final Logger log = LogManager.getLogger(WhitelistItem.class);

    /**
     * Row length used when the CSV value is not a plain digit string.
     */
    private static final int DEFAULT_MAXIMUM_KARAKTER_SORONKENT = 42;
    private static final WhitelistQrMode DEFAULT_QR_MODE = WhitelistQrMode.DEFAULT;

    private String nyomtatoVendorId;

    private String nyomtatoProductId;

    private String nyomtatoMegjelenitettNeve;

    private String nyomtatoNeve;

    private int maximumKarakterSoronkent;

    private WhitelistQrMode qrTipus;

    public static WhitelistItem convertCsvRecordToWhitelistItem(final CSVRecord record) {
        try {
            final String vendorId = record.get(EscPosConstants.Whitelist.COLUMN_VENDOR_ID);
            final String productId = record.get(EscPosConstants.Whitelist.COLUMN_PRODUCT_ID);

            // The printer name joins the two ids with an underscore, e.g. vendor 1234 and product
            // 5678 give 1234_5678.
            return new WhitelistItem(vendorId, productId, record.get(EscPosConstants.Whitelist.COLUMN_DISPLAY_NAME),
                    vendorId + '_' + productId,
                    convertToMaximumKarakterSoronkent(record.get(EscPosConstants.Whitelist.COLUMN_ROWLENGTH)),
                    convertToQrTipus(record.get(EscPosConstants.Whitelist.COLUMN_QR_TYPE)));
        } catch (NullPointerException | IndexOutOfBoundsException exception) {
            // A NullPointerException or IndexOutOfBoundsException is logged and rethrown
            // unchanged, so a null QR type value, which fails in toUpperCase, also ends here.
            log.error("Nem sikerült a CSV rekordot felolvasni, vagy a CSV felépítése nem megfelelő",
                    exception);
            throw exception;
        }
    }

    private static WhitelistQrMode convertToQrTipus(final String qrTipus) {
        try {
            // Matching ignores case, so bixolon gives BIXOLON; any other name, such as epson, is
            // logged and mapped to DEFAULT.
            return WhitelistQrMode.valueOf(qrTipus.toUpperCase());
        } catch (IllegalArgumentException exception) {
            log.warn("Nem létező Qr típus érték. Beállítás az alapértelmezett QR értékre",
                    exception);
        }
        return DEFAULT_QR_MODE;
    }

    private static int convertToMaximumKarakterSoronkent(final String maximumKarakterSoronkent) {
        // isNumeric accepts only digits, so null, empty, -1 or 32.5 fall back to 42 while 48 is
        // parsed as 48; a digit string too large for int makes parseInt throw
        // NumberFormatException to the caller.
        return StringUtils.isNumeric(maximumKarakterSoronkent)
            ? Integer.parseInt(maximumKarakterSoronkent)
            : DEFAULT_MAXIMUM_KARAKTER_SORONKENT;
    }
}
