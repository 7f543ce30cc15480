/*
 * Declares the print operations used by callers: list printer names, check whether a named printer
 * is present, send a batch of encoded commands, and get a subject that publishes print-job status
 * for a printer.
 */
package hu.lorvirix.ntak.escpos.service;

import hu.lorvirix.ntak.escpos.exception.EscposClientHttpException;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.PrinterCommandListDto;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

public interface EscposService {

    List<String> getPrinters() throws EscposClientHttpException;

    boolean isAvailable(String printer);

    void sendCommands(PrinterCommandListDto request);

    PublishSubject<PrintJobStatusDto> getSubject(final String printer);

}
