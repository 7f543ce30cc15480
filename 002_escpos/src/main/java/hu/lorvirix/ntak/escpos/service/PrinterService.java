/*
 * Lower-level device contract: list the names of attached devices, send one command to a printer
 * chosen by name, and expose that printer's job-status subject.
 */
package hu.lorvirix.ntak.escpos.service;

import hu.lorvirix.ntak.escpos.model.Command;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

public interface PrinterService
{

    List<String> getDevices();

    void send(final String printerName, final Command command);

    PublishSubject<PrintJobStatusDto> getSubject(final String printerName);
}
