package hu.lorvirix.ntak.escpos.model;

import hu.lorvirix.ntak.escpos.model.enumeration.PrintStatus;

import java.util.UUID;

import lombok.Value;

/**
 * Egy nyomtatási munka állapota, amit az SSE stream küld a hívónak.
 */
@Value
public class PrintJobStatusDto {
    private final UUID commandId;
    /**
     * Each event carries one job's id and its outcome.
     */
    private final PrintStatus status;
}
