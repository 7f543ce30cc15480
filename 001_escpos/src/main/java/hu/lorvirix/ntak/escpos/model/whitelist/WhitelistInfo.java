/*
 * Whitelist payload: the printer entries plus a checksum string, both marked @NotNull for Bean
 * Validation, with Lombok accessors and builder.
 */
package hu.lorvirix.ntak.escpos.model.whitelist;

import java.util.List;

import javax.validation.constraints.NotNull;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public final class WhitelistInfo {
    @NotNull
    private List<WhitelistItem> whitelist;
    @NotNull
    private String checksum;
}
