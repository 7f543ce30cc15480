/*
 * Reads an ESC/POS command byte array and builds a plain-text picture of the printed result, which
 * it logs at info level. Recognized ESC and GS sequences are skipped or turned into markers such
 * as line feeds, "cut" or "Qr:". Every other byte is copied, wrapped at the printer's row length
 * and, when justification is not left, moved right by shiftToAlign once its row ends. The
 * alignment and column counters are static fields, so their values carry over between calls and
 * between instances. In test mode without a connected printer, it also emits a simulated status
 * for the command id on the subject that initSubject creates.
 */
package hu.lorvirix.ntak.escpos.previewer;

import hu.lorvirix.ntak.escpos.common.EscPosConstants;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.enumeration.PrintStatus;
import hu.lorvirix.ntak.escpos.properties.ApplicationProperties;
import hu.lorvirix.ntak.escpos.util.PrinterSize;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.nio.charset.Charset;
import java.util.Objects;
import java.util.UUID;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

@Component
public class EscPosPreview {
    private static final Logger log = LogManager.getLogger(EscPosPreview.class);

    /**
     * Lookup table for bytesToHex: a nibble value from 0 to 15 indexes its hex digit.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    /**
     * The ESC a parameter byte is stored as it is; shiftToAlign halves the gap only for 1, and any
     * other nonzero value uses the full gap.
     */
    private static int align = 0; //0 = left; 1 = center; 2 = right
    /**
     * Counts the bytes written to the current row while alignment was not left; shiftToAlign moves
     * exactly this many trailing preview bytes.
     */
    private static int spacesSinceAlignNotLeft = 0;
    /**
     * Column within the current preview row, used to wrap long rows.
     */
    private static int charAt = 0;
    private final ApplicationProperties applicationProperties;

    /**
     * Null until initSubject runs; showPreview emits on it only while it exists and has not
     * completed.
     */
    private PublishSubject<PrintJobStatusDto> subject;

    /**
     * Keeps a live subject so its current subscribers go on receiving statuses, and replaces it
     * only when it is missing or already completed.
     */
    public void initSubject() {
        if (Objects.isNull(subject) || subject.hasComplete()) {
            subject = PublishSubject.create();
        }
    }

    /**
     * Returns null if initSubject has not been called yet.
     */
    public PublishSubject<PrintJobStatusDto> getSubject() {
        return subject;
    }

    /**
     * Walks the bytes once with index i; each recognized command adds its extra byte count to i
     * and continues, and the loop's own i++ then steps past the last parameter. Example: ESC d 3
     * at i adds 2, and the loop adds 1, so all three bytes are consumed.
     */
    public void showPreview(final String printerName, final UUID commandId, final byte[] commands) {
        try {
            // An interrupt during this wait is only logged, and processing goes on.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            log.warn("sikertelen várakozás.", e);
        }
        // egy bájtból legfeljebb egy soremelés (ESC d n, n <= 127) és egy igazításnyi (sorhossz) előnézeti bájt lesz
        final byte[] commandPreview =
            new byte[Math.max(commands.length * (Byte.MAX_VALUE + getCharacterCountInOneRow(printerName)), 150)];
        // Next free slot in commandPreview; at the end it is also the length of the text that gets
        // logged.
        int previewIndex = 0;
        log.debug("Beérkezett byte-ok: {}", bytesToHex(commands));
        for (int i = 0; i < commands.length; i++) {
            final byte actualByte = commands[i];
            if (actualByte == EscPosConstants.ESC) { // ESC, tehát következő bájt parancsot jelöl
                // ESC @ resets only the alignment; charAt and spacesSinceAlignNotLeft keep their
                // values.
                if (i + 1 <= commands.length && commands[i + 1] == 0x40) { //initialize printer
                    i += 1;
                    reset();
                    continue;

                } else if (i + 1 <= commands.length && commands[i + 1] == 0x74 && i + 2 <= commands.length) { //select character code table
                    // The code page is only logged; the final text is always decoded as IBM852.
                    log.debug("codePage: 0x{}", bytesToHex(new byte[]{commands[i + 2]}));
                    i += 2;
                    continue;

                } else if (i + 1 <= commands.length && commands[i + 1] == 0x64) { //print and feed paper.
                    // The pending aligned row is shifted before the feed so that the newlines
                    // follow it. A parameter byte above 127 is negative as a Java byte, so the
                    // loop below writes no newline for it.
                    if (i + 2 <= commands.length) {
                        if (commands[i + 2] > 0 && align != 0) {
                            previewIndex = shiftToAlign(printerName, commandPreview, previewIndex);
                        }

                        // The aligned-byte count is cleared even when n is 0, because the feed
                        // ends the row.
                        spacesSinceAlignNotLeft = 0;
                        for (int j = 0; j < commands[i + 2]; j++) {
                            commandPreview[previewIndex] = '\n';
                            previewIndex++;
                        }
                    }

                    log.debug("feed {} times", (int) commands[i + 2]);
                    i += 2;
                    charAt = 0;
                    continue;

                } else if (i + 1 <= commands.length && commands[i + 1] == 0x61 && i + 2 <= commands.length) { //select justification
                    log.debug("justification: {}", getJustification(commands[i + 2]));
                    // The new justification applies from the next row end onward; bytes already in
                    // the current row are counted only from here.
                    align = commands[i + 2];
                    i += 2;
                    continue;

                } else if (i + 1 <= commands.length && commands[i + 1] == 0x45 && i + 2 <= commands.length) { //turn emphasized mode on/off
                    // Emphasis has no effect on plain text, so its parameter byte is just skipped.
                    i += 2;
                    log.debug("bold");
                    continue;
                }
            }

            if (actualByte == EscPosConstants.GS) { // GS, tehát következő bájt parancsot jelöl
                // Writes a "cut" row and starts a new row; one parameter byte after GS V is
                // consumed.
                if (i + 1 <= commands.length && commands[i + 1] == 0x56 && i + 2 <= commands.length) { //cut paper
                    log.debug("cut");
                    commandPreview[previewIndex] = 'c';
                    commandPreview[previewIndex + 1] = 'u';
                    commandPreview[previewIndex + 2] = 't';
                    commandPreview[previewIndex + 3] = '\n';
                    previewIndex += 4;
                    charAt = 0;
                    spacesSinceAlignNotLeft = 0;
                    i += 2;
                    continue;

                } else if (i + 1 <= commands.length && commands[i + 1] == 0x21 && i + 2 <= commands.length) { //set character size
                    // The upper nibble of the parameter is the width factor and the lower nibble
                    // the height factor; both are only logged, so wrapping still uses the normal
                    // row length.
                    log.debug("size: {} w{}, h{}", commands[i + 2], commands[i + 2] >> 4, (byte) (commands[i + 2] & 0x0F));
                    i += 2;
                    continue;

                } else if (i + 1 <= commands.length && commands[i + 1] == 0x28 && i + 2 <= commands.length &&
                    commands[i + 2] == 0x6b) { //qr code command
                    // Within GS ( k, the byte at i+6 selects the function. Set model consumes 9
                    // bytes in all, and the other functions here consume 8.
                    if (i + 6 <= commands.length && commands[i + 6] == 0x41 && i + 8 <= commands.length) { //qr code set model
                        log.debug("Qr code model set to {}.", getQrModel(commands[i + 7]));
                        i += 8;
                        continue;

                    } else if (i + 6 <= commands.length && commands[i + 6] == 0x43 && i + 7 <= commands.length) { //qr code set size
                        log.debug("Qr code size set to {}.", (int) commands[i + 7]);
                        i += 7;
                        continue;

                    } else if (i + 6 <= commands.length && commands[i + 6] == 0x45 && i + 7 <= commands.length) { //qr code set error correlation level
                        log.debug("Qr code error correlation level set to {}.", getQrErrorCorrelationLevel(commands[i + 7]));
                        i += 7;
                        continue;

                    } else if (i + 6 <= commands.length && commands[i + 6] == 0x50 && i + 7 <= commands.length) { //qr code print
                        log.debug("Qr code is likely to be printed.");
                        // The three marker bytes are counted in both counters so that shiftToAlign
                        // moves them together with the row.
                        commandPreview[previewIndex] = 'Q';
                        commandPreview[previewIndex + 1] = 'r';
                        commandPreview[previewIndex + 2] = ':';
                        previewIndex += 3;
                        charAt += 3;
                        spacesSinceAlignNotLeft += 3;
                        previewIndex = shiftToAlign(printerName, commandPreview, previewIndex);
                        commandPreview[previewIndex] = '\n';
                        previewIndex += 1;
                        charAt = 0;
                        spacesSinceAlignNotLeft = 0;
                        // Only the 8 bytes through the first parameter are consumed; any bytes
                        // after them are handled as usual in later iterations.
                        i += 7;
                        continue;

                    } else if (i + 6 <= commands.length && commands[i + 6] == 0x51 && i + 7 <= commands.length) { //qr code print from symbol storage
                        log.debug("Qr code printed from symbol storage.");
                        // Printing from symbol storage adds no marker; it only finishes the
                        // current row.
                        previewIndex = shiftToAlign(printerName, commandPreview, previewIndex);
                        commandPreview[previewIndex] = '\n';
                        previewIndex += 1;
                        charAt = 0;
                        spacesSinceAlignNotLeft = 0;
                        i += 7;
                        continue;
                    }
                }
            }

            if (actualByte == '\n') {
                // The row is shifted before the newline is copied at the end of this iteration, so
                // the newline lands after the moved text.
                if (align != 0) {
                    previewIndex = shiftToAlign(printerName, commandPreview, previewIndex);
                }

                charAt = 0;
                spacesSinceAlignNotLeft = 0;
            } else {
                final int characterCountInOneRow = getCharacterCountInOneRow(printerName);

                // Wraps before the byte that would overflow the row. Example with a row length of
                // 32: the 33rd byte gets a newline in front of it, and charAt becomes 1.
                if (charAt >= characterCountInOneRow) {
                    charAt = 0;
                    spacesSinceAlignNotLeft = 0;
                    commandPreview[previewIndex] = '\n';
                    previewIndex += 1;
                }
                charAt += 1;
            }

            // Every byte not consumed as a command is copied as it is, including newlines and
            // unrecognized ESC or GS bytes.
            commandPreview[previewIndex] = actualByte;
            // Newlines are copied but not counted, so shiftToAlign moves only the visible
            // characters of the row.
            if (align != 0 && actualByte != '\n') {
                spacesSinceAlignNotLeft += 1;
            }
            previewIndex += 1;
        }

        // A status is simulated only in test mode when commands are not sent to the connected
        // printer; the success flag chooses SUCCESS or ERROR.
        if (applicationProperties.isTest() && !applicationProperties.isSendCommandsToConnectedPrinter()) {
            final PrintStatus simulatedPrintStatus = applicationProperties.isSimulateSuccessfulPrintJobs() ?
                PrintStatus.SUCCESS : PrintStatus.ERROR;

            // Nothing is emitted if initSubject was never called or the subject has completed.
            if (Objects.nonNull(subject) && !subject.hasComplete()) {
                subject.onNext(new PrintJobStatusDto(commandId, simulatedPrintStatus));
            }
        }

        // Only the filled part of the buffer, up to previewIndex, is decoded.
        log.info("A kérés a következőképpen néz ki: \n\n{}", new String(commandPreview, 0, previewIndex, Charset.forName("IBM852")));
    }

    /**
     * Called once per copied non-newline byte and once per shift, as well as for the buffer size.
     */
    private int getCharacterCountInOneRow(String printerName) {
        //ez csak arra jó, hogy predefiniált nevekkel könnyebb legyen a tesztelés. printingTest névvel küldve
        // ellenőrízhető hogyan nézne ki a nyomtatvány normális szélességű papíron és kis szélességűn.
        if (Objects.equals(printerName, EscPosConstants.TEST_PRINTER_NAME)) {
            return applicationProperties.isSimulateBigCharacterPrinter() ?
                PrinterSize.NAGY_BETUS_SOR_MERET : PrinterSize.KIS_BETUS_SOR_MERET;
        } else {
            return PrinterSize.getRowLength(printerName);
        }
    }

    /**
     * Only the alignment is cleared here.
     */
    private void reset() {
        log.debug("reset");
        EscPosPreview.align = 0;
    }

    /**
     * Used only for logging; every value other than 0 and 1 is reported as right.
     */
    private static String getJustification(byte justification) {
        if (justification == (byte) 0x00) {
            return "left";

        } else if (justification == (byte) 0x01) {
            return "center";

        } else {
            return "right";
        }
    }

    /**
     * Maps the model parameter bytes 0x30 to 0x32 to names for logging; any other value gets a
     * fallback text.
     */
    private static String getQrModel(byte qrModel) {
        if (qrModel == 0x30) {
            return "MODEL_1";
        } else if (qrModel == 0x31) {
            return "MODEL_2";
        } else if (qrModel == 0x32) {
            return "MICRO";
        } else {
            return "not a qr model";
        }
    }

    /**
     * Maps the parameter bytes 0x30 to 0x33 to level names for logging; any other value gets a
     * fallback text.
     */
    private static String getQrErrorCorrelationLevel(byte errorCorrelationLevel) {
        if (errorCorrelationLevel == 0x30) {
            return "QR_ECLEVEL_L_7";
        } else if (errorCorrelationLevel == 0x31) {
            return "QR_ECLEVEL_M_15";
        } else if (errorCorrelationLevel == 0x32) {
            return "QR_ECLEVEL_Q_25";
        } else if (errorCorrelationLevel == 0x33) {
            return "QR_ECLEVEL_H_30";
        } else {
            return "not a qr correlation level";
        }
    }

    /**
     * Moves the last spacesSinceAlignNotLeft bytes right by the free width, or by half of it for
     * center, and fills the gap with spaces. Example: row length 32, ten centered bytes ending
     * before index p: the shift is (32 - 10) / 2 = 11, spaces fill p-10 through p, the text ends
     * up at p+1 through p+10, and p+11 is returned.
     */
    private int shiftToAlign(final String printerName, final byte[] commandPreview, int previewIndex) {
        final int characterCountInOneRow = getCharacterCountInOneRow(printerName);
        final int shiftValue = (characterCountInOneRow - spacesSinceAlignNotLeft) / (align == 1 ? 2 : 1);

        // A zero shift, such as a right-aligned row that already fills its width, leaves the
        // buffer as it is.
        if (shiftValue == 0) {
            return previewIndex;
        }

        // Holds the trailing bytes in reverse order; the third loop writes them back from the new
        // end downward, which restores their order.
        final byte[] temp = new byte[spacesSinceAlignNotLeft];
        for (int j = 0; j < spacesSinceAlignNotLeft; j++) {
            temp[j] = commandPreview[previewIndex - 1 - j];
            commandPreview[previewIndex - 1 - j] = ' ';
        }

        for (int j = 0; j < shiftValue; j++) {
            commandPreview[previewIndex - 1 + shiftValue - j] = ' ';
        }

        for (int j = 0; j < temp.length; j++) {
            commandPreview[previewIndex - 1 + shiftValue - j] = temp[j];
        }

        previewIndex += shiftValue;
        return previewIndex;
    }

    /**
     * Three characters per byte: two hex digits and a space, so {0x1B, 0x40} becomes "1B 40 ".
     * Masking with 0xFF keeps negative bytes from sign-extending into an index outside the table.
     */
    private static String bytesToHex(final byte[] bytes) {
        final char[] hexChars = new char[bytes.length * 3];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;

            hexChars[j * 3] = HEX_ARRAY[v >>> 4];
            hexChars[j * 3 + 1] = HEX_ARRAY[v & 0x0F];
            hexChars[j * 3 + 2] = ' ';
        }

        return new String(hexChars);
    }

    /**
     * The properties are supplied by Spring through constructor injection.
     */
    public EscPosPreview(final ApplicationProperties applicationProperties) {
        this.applicationProperties = applicationProperties;
    }
}
