/*
 * Hashes a printer whitelist by turning each item into its vendor id, product id and name joined
 * together. The strings are sorted so item order does not change the result, then joined without a
 * separator and digested to SHA-256 hex.
 */
package hu.lorvirix.ntak.escpos.util;

import hu.lorvirix.ntak.escpos.model.whitelist.WhitelistItem;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.commons.codec.digest.DigestUtils;

public final class WhitelistHashUtil {

    private WhitelistHashUtil() {
    }

    public static String getHashOfWhitelist(List<WhitelistItem> whitelist) {
        var sortedWhitelist = whitelist.stream()
                .map(nyomtato -> nyomtato.getNyomtatoVendorId()
                        + nyomtato.getNyomtatoProductId()
                        + nyomtato.getNyomtatoNeve())
                .sorted()
                .collect(Collectors.joining());

        return DigestUtils.sha256Hex(sortedWhitelist);
    }
}
