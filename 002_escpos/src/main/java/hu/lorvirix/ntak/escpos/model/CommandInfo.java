/*
 * Pairs a command UUID with its raw bytes; Lombok @Data generates accessors, equality and
 * toString.
 */
package hu.lorvirix.ntak.escpos.model;

import java.util.UUID;

import lombok.Data;

@Data
public class CommandInfo {
    private final UUID commandId;
    private final byte[] rawCommand;

    public CommandInfo(UUID commandId, byte[] rawCommand) {
        this.commandId = commandId;
        this.rawCommand = rawCommand;
    }
}
