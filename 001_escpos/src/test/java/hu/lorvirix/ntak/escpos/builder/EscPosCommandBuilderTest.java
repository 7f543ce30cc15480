/*
 * Checks the exact bytes EscPosCommandBuilder collects. Each builder opens with ESC @ and ESC t
 * 18, which are the five bytes the QR test skips, and every chained call then appends its own
 * command. The QR tests trace printQr's five GS ( k blocks and the bounds on its size argument.
 */
package hu.lorvirix.ntak.escpos.builder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import hu.lorvirix.ntak.escpos.model.enumeration.EscPosJustification;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Az ESC/POS parancsok bájtjai.
 */
class EscPosCommandBuilderTest {

    private static final byte ESC = 0x1B;
    private static final byte GS = 0x1D;

    @Test
    void buildsFormattedTextAndFlushesIt() {
        final EscPosCommandBuilder builder = new EscPosCommandBuilder()
                .setBold()
                .setJustification(EscPosJustification.CENTER)
                .setFontSize(1, 1)
                .write("Ár")
                .feed(2)
                .writeRowOfLine(3)
                .cut()
                .halfCut();

        // Font size 1,1 becomes the single byte 0x11, and writeRowOfLine sends GS ! 0 before its
        // dashes and newline.
        assertArrayEquals(new byte[]{ESC, '@', ESC, 't', 18, ESC, 'E', 1, ESC, 'a', 1, GS, '!', 0x11,
                (byte) 0xB5, 'r', ESC, 'd', 2, GS, '!', 0, '-', '-', '-', '\n', GS, 'V', 0, GS, 'V', 1}, builder.flush());
        // Flush hands over the collected bytes and also empties the builder.
        assertEquals(0, builder.flush().length);
    }

    @Test
    void printsQrCode() {
        final byte[] commands = new EscPosCommandBuilder().printQr("abc", 3).flush();

        // The store block's length of 6 is the 3 data bytes plus 3.
        assertArrayEquals(new byte[]{GS, '(', 'k', 4, 0, 49, 'A', 48, 0, GS, '(', 'k', 3, 0, 49, 'C', 3,
                GS, '(', 'k', 3, 0, 49, 'E', 0x31, GS, '(', 'k', 6, 0, 49, 80, 48, 'a', 'b', 'c',
                GS, '(', 'k', 3, 0, 49, 81, 48}, Arrays.copyOfRange(commands, 5, commands.length));
    }

    @Test
    void qrStoreLengthAndSizeBounds() {
        // Size 0 is raised to 1 and size 20 lowered to 16. The size byte at index 21 follows the
        // 5-byte prefix, the 9-byte model block and 7 bytes of the size block.
        final byte[] large = new EscPosCommandBuilder().printQr("x".repeat(300), 0).flush();
        final byte[] small = new EscPosCommandBuilder().printQr("x", 20).flush();

        // a méret a 21., a tárolás pL és pH bájtja a 33. és 34. helyen áll; 300 + 3 = 0x012F
        assertEquals(1, large[21]);
        assertEquals(16, small[21]);
        assertArrayEquals(new byte[]{0x2F, 0x01}, Arrays.copyOfRange(large, 33, 35));
    }
}
