package hu.lorvirix.ntak.escpos.model;

import java.beans.ConstructorProperties;
import java.util.UUID;

import lombok.Value;

/**
 * Egy nyomtatási munka: azonosítója és a Base64 kódolt ESC/POS parancsai.
 */
@Value
public class Command {
    private final UUID commandId;
    private final String command;

    @ConstructorProperties({"commandId", "command"})
    public Command(UUID commandId, String command) {
        this.commandId = commandId;
        this.command = command;
    }
}
