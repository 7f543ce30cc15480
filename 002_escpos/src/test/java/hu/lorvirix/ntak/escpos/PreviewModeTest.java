/*
 * Runs the whole service with application.test=true, where "printingTest" is the only printer. Its
 * jobs are written as text to standard output, and OutputCaptureExtension captures that output.
 * The status stream is opened before printing so that its first event can be read. The later tests
 * build EscPosPreview directly and trace how the row width, the justification padding and the
 * feeds appear in the output.
 */
package hu.lorvirix.ntak.escpos;

import static org.assertj.core.api.Assertions.assertThat;

import hu.lorvirix.ntak.escpos.builder.EscPosCommandBuilder;
import hu.lorvirix.ntak.escpos.model.enumeration.EscPosJustification;
import hu.lorvirix.ntak.escpos.previewer.EscPosPreview;
import hu.lorvirix.ntak.escpos.properties.ApplicationProperties;
import hu.lorvirix.ntak.escpos.util.ColumnPrintUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

/**
 * A szolgáltatás előnézeti (teszt) módban: a "printingTest" nyomtató munkái szövegként a naplóba kerülnek.
 */
@ExtendWith(OutputCaptureExtension.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = {"application.test=true", "application.simulate-big-character-printer=true"})
class PreviewModeTest extends ServiceClient {

    private static final String PRINTER = "printingTest";

    @Test
    void listsTestPrinter() {
        assertThat(get("/api/printers").get("data").toString()).isEqualTo("[\"printingTest\"]");
    }

    @Test
    void testPrinterIsAvailable() {
        assertThat(get("/api/status/" + PRINTER).get("data").asBoolean()).isTrue();
    }

    @Test
    void printRendersPreviewAndStreamsStatus(final CapturedOutput output) throws Exception {
        // The stream is opened for two jobs before the print request, so the server is already
        // subscribed when the statuses arrive.
        final var statusStream = openStatusStream(PRINTER, 2);
        final String itemLine = ColumnPrintUtil.col2(42, new Object[]{"Gulyasleves", "1 200 Ft"});
        final byte[] receipt = new EscPosCommandBuilder().writeLine(itemLine).cut().flush();
        final List<UUID> commandIds = new ArrayList<>();

        assertThat(print(PRINTER, commandIds, receipt, receipt).getStatusCode().is2xxSuccessful()).isTrue();

        // Either job's id may appear in the first event, since the order of status events is not
        // fixed.
        assertThat(firstEvent(statusStream)).contains("SUCCESS").containsAnyOf(commandIds.get(0).toString(),
                commandIds.get(1).toString());
        // Each receipt shows up as its text line followed by a "cut" line, in the order the
        // receipts were sent.
        assertThat(output.getOut()).containsSubsequence(itemLine + "\ncut\n", itemLine + "\ncut\n");
    }

    @Test
    void previewWrapsRowsAtPrinterWidth(final CapturedOutput output) {
        // The properties are changed after the preview is built, so showPreview reads the flag on
        // each call.
        final ApplicationProperties properties = new ApplicationProperties();
        final EscPosPreview preview = new EscPosPreview(properties);
        final byte[] text = new EscPosCommandBuilder().writeLine("x".repeat(50)).flush();

        properties.setSimulateBigCharacterPrinter(true);
        preview.showPreview(PRINTER, UUID.randomUUID(), text);
        // With the flag set, rows are 42 wide. The 43-x check must run before the second preview
        // adds a 48-x row to the same captured output.
        assertThat(output.getOut()).contains("x".repeat(42) + "\n" + "x".repeat(8) + "\n").doesNotContain("x".repeat(43));

        properties.setSimulateBigCharacterPrinter(false);
        preview.showPreview(PRINTER, UUID.randomUUID(), text);
        // Without the flag, "printingTest" rows are 48 wide, so the 50 x's split into 48 and 2.
        assertThat(output.getOut()).contains("x".repeat(48) + "\n" + "x".repeat(2) + "\n");
    }

    @Test
    void previewAlignsJustifiedRows(final CapturedOutput output) {
        final EscPosPreview preview = new EscPosPreview(new ApplicationProperties());
        final byte[] text = new EscPosCommandBuilder()
                .setJustification(EscPosJustification.CENTER).writeLine("abcd")
                .setJustification(EscPosJustification.RIGHT).writeLine("efgh")
                .flush();

        preview.showPreview("SRP-350plusIII", UUID.randomUUID(), text);

        // This printer name gives 42 columns even with default properties. Centring pads (42 - 4)
        // / 2 = 19 spaces, and right alignment pads 42 - 4 = 38.
        assertThat(output.getOut()).contains("\n" + " ".repeat(19) + "abcd\n" + " ".repeat(38) + "efgh\n");
    }

    @Test
    void previewHoldsLargeFeedsAndAlignmentPadding(final CapturedOutput output) {
        final EscPosPreview preview = new EscPosPreview(new ApplicationProperties());
        final EscPosCommandBuilder builder = new EscPosCommandBuilder().feed(100).feed(100)
                .setJustification(EscPosJustification.RIGHT);
        for (int i = 0; i < 10; i++) {
            builder.writeLine("r");
        }

        preview.showPreview("SRP-350plusIII", UUID.randomUUID(), builder.flush());

        // The two feeds of 100 show up as 200 newlines. Each right-justified one-character row
        // gets 41 spaces.
        assertThat(output.getOut()).contains("\n".repeat(200) + (" ".repeat(41) + "r\n").repeat(10));
    }
}
