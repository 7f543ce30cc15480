/*
 * Serializable Lombok bean describing one allowed printer: its vendor and product ids, names,
 * characters-per-row limit and QR mode. equals and hashCode cover all six fields.
 */
package hu.lorvirix.ntak.escpos.model.dto.whitelist;

import hu.lorvirix.ntak.escpos.model.enumeration.WhitelistQrMode;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@Builder
@ToString
@EqualsAndHashCode
@NoArgsConstructor
@AllArgsConstructor
public final class WhitelistItemDto implements Serializable {

    private String nyomtatoVendorId;
    private String nyomtatoProductId;
    private String nyomtatoMegjelenitettNeve;
    private String nyomtatoNeve;
    /**
     * This is a primitive, so it is 0 when left unset.
     */
    private int maximumKarakterSoronkent;
    private WhitelistQrMode qrTipus;

}
