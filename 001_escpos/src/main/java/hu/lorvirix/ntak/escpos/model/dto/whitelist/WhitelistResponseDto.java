/*
 * Serializable Lombok bean that pairs a list of WhitelistItemDto printer entries with a checksum
 * string. Both fields stay null unless they are set.
 */
package hu.lorvirix.ntak.escpos.model.dto.whitelist;

import java.io.Serializable;
import java.util.List;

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
public final class WhitelistResponseDto implements Serializable {

    private List<WhitelistItemDto> whitelist;
    private String checksum;

}
