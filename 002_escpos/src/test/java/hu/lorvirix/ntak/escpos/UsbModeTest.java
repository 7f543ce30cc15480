/*
 * Runs the service in USB mode, with SimulatedPrinterUsbServices as the javax.usb implementation
 * and its default device name. The simulated printer appends every byte it receives to a file, and
 * the print test reads that file back to compare it with exactly what the service sent.
 */
package hu.lorvirix.ntak.escpos;

import static org.assertj.core.api.Assertions.assertThat;

import com.fasterxml.jackson.databind.JsonNode;

import hu.lorvirix.ntak.escpos.builder.EscPosCommandBuilder;
import hu.lorvirix.ntak.escpos.common.Constants;
import hu.lorvirix.ntak.escpos.stub.SimulatedPrinterUsbServices;

import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * A szolgáltatás normál módban, USB nyomtatóval: az eszköz a szimulált USB nyomtató (stand-in).
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class UsbModeTest extends ServiceClient {

    private static final String PRINTER = "SRP-350plusIII";

    @TempDir
    static Path paperDirectory;

    private static Path paper;

    @BeforeAll
    static void setPaper() {
        paper = paperDirectory.resolve("paper.bin");
        // The simulated printer looks this property up on every write, so every later print lands
        // in this file.
        System.setProperty(SimulatedPrinterUsbServices.OUTPUT_PROPERTY, paper.toString());
    }

    @Test
    void listsAttachedPrinter() {
        assertThat(get("/api/printers").get("data").toString()).isEqualTo("[\"" + PRINTER + "\"]");
    }

    @Test
    void statusTellsWhetherPrinterIsAttached() {
        assertThat(get("/api/status/" + PRINTER).get("data").asBoolean()).isTrue();
        // An unknown printer name answers false rather than an error.
        assertThat(get("/api/status/nincs").get("data").asBoolean()).isFalse();
    }

    @Test
    void printJobReachesPrinterAndStreamsSuccess() throws Exception {
        get("/api/printers");
        final var statusStream = openStatusStream(PRINTER, 2);
        final byte[] first = new EscPosCommandBuilder().writeLine("Elso").cut().flush();
        final byte[] second = new EscPosCommandBuilder().writeLine("Masodik").cut().flush();
        final List<UUID> commandIds = new ArrayList<>();

        assertThat(print(PRINTER, commandIds, first, second).getStatusCode()).isEqualTo(HttpStatus.OK);

        assertThat(firstEvent(statusStream)).contains("SUCCESS").containsAnyOf(commandIds.get(0).toString(),
                commandIds.get(1).toString());
        final ByteArrayOutputStream expected = new ByteArrayOutputStream();
        // The service sends the ASB switch-on once, then each job followed by GS I 1. The one-byte
        // reply to GS I 1 marks the end of that job.
        for (final byte[] bytes : List.of(Constants.ASB, first, Constants.PRINTER_ID, second, Constants.PRINTER_ID)) {
            expected.write(bytes);
        }
        // The file must hold exactly these bytes, so no other test in the class may print
        // successfully to it.
        assertThat(Files.readAllBytes(paper)).isEqualTo(expected.toByteArray());
    }

    @Test
    void printToDetachedPrinterAnswersErrorBody() {
        final ResponseEntity<JsonNode> response = print("nincs", new ArrayList<>(), new byte[]{'x'});

        // A print to a printer that is not attached answers 404. The error body carries the
        // DEVICE_NOT_CONNECTED code and its message.
        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        assertThat(response.getBody().get("error").get("code").asText()).isEqualTo("DEVICE_NOT_CONNECTED");
        assertThat(response.getBody().get("error").get("message").asText()).isEqualTo("A nyomtató nincs csatlakoztatva.");
    }
}
