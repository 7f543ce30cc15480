/*
 * Immutable request body naming the target printer and its command list; @ConstructorProperties
 * lets the JSON properties bind through the constructor.
 */
package hu.lorvirix.ntak.escpos.model;

import java.beans.ConstructorProperties;
import java.util.ArrayList;

import lombok.Value;

@Value
public class PrinterCommandListDto {
    private final String printerName;
    private final ArrayList<Command> commands;

    @ConstructorProperties({"printerName", "commands"})
    public PrinterCommandListDto(String printerName, ArrayList<Command> commands) {
        this.printerName = printerName;
        this.commands = commands;
    }
}
