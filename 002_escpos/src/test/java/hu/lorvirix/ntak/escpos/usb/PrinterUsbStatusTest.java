/*
 * Drives PrinterUsbStatus by hand with 4-byte ASB replies and failing sends, using the device from
 * a fresh SimulatedPrinterUsbServices. It then checks the job statuses published on its subject,
 * where each failed job appears as exactly one ERROR.
 */
package hu.lorvirix.ntak.escpos.usb;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import hu.lorvirix.ntak.escpos.exception.LockReleaseException;
import hu.lorvirix.ntak.escpos.model.CommandInfo;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.enumeration.PrintStatus;
import hu.lorvirix.ntak.escpos.stub.SimulatedPrinterUsbServices;

import io.reactivex.rxjava3.observers.TestObserver;

import java.io.IOException;
import java.nio.file.Path;
import java.util.UUID;

import javax.usb.UsbDevice;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A nyomtató 4 bájtos ASB állapotválaszainak feldolgozása.
 */
class PrinterUsbStatusTest {

    private PrinterUsbStatus status;

    @BeforeEach
    void connect() throws Exception {
        final UsbDevice device = (UsbDevice) new SimulatedPrinterUsbServices().getRootUsbHub()
                .getAttachedUsbDevices().get(0);
        status = new PrinterUsbStatus(device);
        // initSubject must run before getSubject(). Each test subscribes to the subject before
        // acting on the status object.
        status.initSubject();
    }

    @Test
    void offlineStatusMarksBufferedJobError() {
        final UUID commandId = UUID.randomUUID();
        final TestObserver<PrintJobStatusDto> statuses = status.getSubject().test();
        // The job goes straight into the buffered list, which is the list the offline status marks
        // as ERROR.
        status.bufferedNyomtatasLista.add(new CommandInfo(commandId, new byte[]{'x'}));

        // This reply differs from the simulated printer's online status {0x10, 0, 0, 0} only in
        // its first byte, and it turns the printer offline.
        status.processData(new byte[]{0x18, 0x00, 0x00, 0x00}, 4);

        assertThat(status.isOnline()).isFalse();
        statuses.assertValue(new PrintJobStatusDto(commandId, PrintStatus.ERROR));
    }

    @Test
    void failedSendMarksJobError(@TempDir final Path folder) {
        final UUID commandId = UUID.randomUUID();
        final TestObserver<PrintJobStatusDto> statuses = status.getSubject().test();
        status.addToNyomtatasLista(new CommandInfo(commandId, new byte[]{'x'}));
        // a kimenet egy mappa, így a nyomtató nem tudja fogadni az adatot
        System.setProperty(SimulatedPrinterUsbServices.OUTPUT_PROPERTY, folder.toString());
        try {
            assertThatThrownBy(() -> status.openOutputStream()).isInstanceOf(LockReleaseException.class);
        } finally {
            // The property is cleared in finally, so later writes fall back to the default output
            // file.
            System.clearProperty(SimulatedPrinterUsbServices.OUTPUT_PROPERTY);
        }

        statuses.assertValue(new PrintJobStatusDto(commandId, PrintStatus.ERROR));
        assertThat(status.bufferedNyomtatasLista).isEmpty();
    }

    @Test
    void unrecoverableErrorFailsNextOutputStream() {
        // Only the second byte differs from the online status. The printer stays online, but the
        // next send throws IOException.
        status.processData(new byte[]{0x10, 0x20, 0x00, 0x00}, 4);

        assertThat(status.isOnline()).isTrue();
        assertThatThrownBy(() -> status.openOutputStream(new byte[]{'x'}, UUID.randomUUID()))
                .isInstanceOf(IOException.class);
    }
}
