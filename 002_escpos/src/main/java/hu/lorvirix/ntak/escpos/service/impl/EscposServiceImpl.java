/*
 * Sends listing, availability, sending and status-subject calls either to the USB printer service
 * or to the previewer, depending on two application properties. Outside test mode every call goes
 * to USB. In test mode with sending to the connected printer turned off, only the previewer is
 * used. In test mode with it turned on, commands are both previewed and sent over USB.
 */
package hu.lorvirix.ntak.escpos.service.impl;

import hu.lorvirix.ntak.escpos.common.AppMessage;
import hu.lorvirix.ntak.escpos.common.EscPosConstants;
import hu.lorvirix.ntak.escpos.exception.EscposClientHttpException;
import hu.lorvirix.ntak.escpos.model.Command;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.PrinterCommandListDto;
import hu.lorvirix.ntak.escpos.model.enumeration.ResponseStatusCode;
import hu.lorvirix.ntak.escpos.previewer.EscPosPreview;
import hu.lorvirix.ntak.escpos.properties.ApplicationProperties;
import hu.lorvirix.ntak.escpos.service.EscposService;
import hu.lorvirix.ntak.escpos.service.PrinterService;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.codec.binary.Base64;
import org.springframework.stereotype.Service;

@Service
public class EscposServiceImpl implements EscposService {

    private static final Logger log = LogManager.getLogger(EscposServiceImpl.class);

    private final PrinterService usbPrinterService;
    private final EscPosPreview escPosPreview;
    private final ApplicationProperties applicationProperties;


    @Override
    public List<String> getPrinters() throws EscposClientHttpException {

        List<String> printers;

        // Preview-only mode (test on, sending to the connected printer off) skips USB enumeration
        // entirely.
        if (applicationProperties.isTest() && !applicationProperties.isSendCommandsToConnectedPrinter()) {
            printers = new ArrayList<>();
        } else {
            printers = usbPrinterService.getDevices();
        }

        // In test mode the test printer is always added, so the list can't be empty and the
        // exception below is reached only outside test mode; with both flags on, the result is the
        // USB names followed by the test printer name.
        if (applicationProperties.isTest()) {
            printers.add(EscPosConstants.TEST_PRINTER_NAME);
        }

        if (printers.isEmpty()) {
            log.warn(AppMessage.NO_PRINTER_AVAILABLE);
            throw new EscposClientHttpException(ResponseStatusCode.DEVICE_NOT_CONNECTED);
        }

        return printers;
    }

    @Override
    public boolean isAvailable(final String printerName) {
        // Preview-only mode reports every name as available; otherwise each call rescans the USB
        // bus and matches by product name.
        if (applicationProperties.isTest() && !applicationProperties.isSendCommandsToConnectedPrinter()) {
            return true;
        }
        boolean result = usbPrinterService.getDevices().contains(printerName);
        log.info("{} nyomtató {}elérhető", printerName, result ? "" : "nem ");
        return result;
    }


    @Override
    public void sendCommands(final PrinterCommandListDto request) {
        log.info("{} nyomtatási feladat érkezett a(z) {} nyomtató számára.", request.getCommands().size(), request.getPrinterName());

        // Commands run one at a time in list order; an exception from one stops the rest of the
        // batch.
        request.getCommands().forEach(command -> sendCommandToOutput(request.getPrinterName(), command));
    }

    @Override
    public PublishSubject<PrintJobStatusDto> getSubject(final String printerName) {
        // In preview-only mode the printer name is ignored and the previewer's subject is returned
        // after calling initSubject on it.
        if (applicationProperties.isTest() && !applicationProperties.isSendCommandsToConnectedPrinter()) {
            escPosPreview.initSubject();
            return escPosPreview.getSubject();
        }

        return usbPrinterService.getSubject(printerName);
    }


    private void sendCommandToOutput(final String printerName, final Command command) {
        if (applicationProperties.isTest()) {
            // The previewer gets the decoded bytes, while the USB service below is given the
            // command still in Base64 and decodes it itself.
            escPosPreview.showPreview(printerName, command.getCommandId(), Base64.decodeBase64(command.getCommand()));
        }

        // Of the three flag combinations, only preview-only mode skips the USB send; test mode
        // with sending on does both.
        if (!applicationProperties.isTest() || applicationProperties.isSendCommandsToConnectedPrinter()) {
            usbPrinterService.send(printerName, command);
        }
    }


    public EscposServiceImpl(final PrinterService usbPrinterService,
                             final EscPosPreview escPosPreview,
                             final ApplicationProperties applicationProperties) {

        this.usbPrinterService = usbPrinterService;
        this.escPosPreview = escPosPreview;
        this.applicationProperties = applicationProperties;
    }

}
