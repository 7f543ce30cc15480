/*
 * Finds USB printers by product name under the javax.usb root hub, caches the devices from the
 * last scan, and keeps a list of open printer connections. init must run first, because every scan
 * goes through the hub it sets. A send fills the cache if it is empty, then resolves the device by
 * name, rescanning after a disconnect. It then reuses or opens a connection and waits up to 15
 * seconds for the connection to report online. Finally it decodes the command, appends the printer
 * ID request and queues the bytes on the connection's status object. Failed stream opens are
 * retried with reconnection.
 */
package hu.lorvirix.ntak.escpos.service.impl;

import hu.lorvirix.ntak.escpos.common.AppMessage;
import hu.lorvirix.ntak.escpos.common.Constants;
import hu.lorvirix.ntak.escpos.exception.EscposClientHttpException;
import hu.lorvirix.ntak.escpos.exception.LockReleaseException;
import hu.lorvirix.ntak.escpos.model.Command;
import hu.lorvirix.ntak.escpos.model.CommandInfo;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.PrinterConnection;
import hu.lorvirix.ntak.escpos.model.enumeration.ResponseStatusCode;
import hu.lorvirix.ntak.escpos.service.PrinterService;
import hu.lorvirix.ntak.escpos.usb.PrinterUsbStatus;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbDisconnectedException;
import javax.usb.UsbException;
import javax.usb.UsbHostManager;
import javax.usb.UsbHub;
import javax.usb.UsbServices;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.tomcat.util.codec.binary.Base64;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class UsbPrinterServiceImpl implements PrinterService {

    private static final Logger log = LogManager.getLogger(UsbPrinterServiceImpl.class);

    /**
     * Az ASB online állapotának ellenőrzései közötti várakozási idő.
     */
    private static final long ASB_CONNECTION_SAMPLING_MILLIS = 500L;

    /**
     * Devices from the last scan whose product name could be read. Every read and write happens
     * inside a synchronized method of this instance or in code called from one.
     */
    private final List<UsbDevice> devices = new ArrayList<>();
    /**
     * Open connections, one added per successful connectToDevice. Entries are removed outside the
     * lock, and the copy-on-write list lets the streams that search it iterate during those
     * removals.
     */
    private final List<PrinterConnection> nyomtatoLista = new CopyOnWriteArrayList<>();


    /**
     * Null until init runs; getDevices dereferences it.
     */
    private UsbHub hub;

    @PostConstruct
    public void init() {
        try {
            UsbServices service = UsbHostManager.getUsbServices();
            hub = service.getRootUsbHub();
        } catch (final UsbException ex) {
            log.error(AppMessage.USB_ROOT_INIT_FAILED, ex);
            // Thrown from a @PostConstruct method, this makes bean creation fail, so the service
            // never starts without a root hub.
            throw new EscposClientHttpException(ex);
        }
    }

    @Override
    public synchronized List<String> getDevices() {
        // Cleared first so that the cache holds only devices seen in this scan.
        devices.clear();

        // A device whose name can't be read maps to null and is dropped, and it is never cached
        // because the add happens after the name is read.
        List<String> deviceNames = ((List<UsbDevice>) hub.getAttachedUsbDevices()).stream()
            .map(this::registerDeviceAndGetName)
            .filter(Objects::nonNull)
            .collect(Collectors.toList());

        log.info("Megtalált eszközök: {}", deviceNames);

        return deviceNames;
    }

    @Override
    public void send(final String printerName, final Command command) {
        sendCommandsToPrinter(printerName, command, 0);
    }

    @Override
    public PublishSubject<PrintJobStatusDto> getSubject(final String printerName) {
        // Unlike send, this doesn't call checkDevices, so with an empty cache the lookup returns
        // null and connectToDevice throws DEVICE_NOT_CONNECTED.
        var device = getDevice(printerName, 5);

        var printerConnection = getPrinterConnection(printerName, device);
        return printerConnection.getStatus().getSubject();
    }

    private String registerDeviceAndGetName(final UsbDevice device) {
        try {
            var descriptor = device.getUsbDeviceDescriptor();
            // The product name is the string descriptor at the iProduct index, the same value
            // getDevice later compares against.
            var productName = device.getString(descriptor.iProduct());
            devices.add(device);
            return productName;
        } catch (UsbException exception) {
            log.debug("Hiba történt az eszköz nevének beolvasása közben: {}", device, exception);
        } catch (final UnsupportedEncodingException exception) {
            log.error("Nem támogatott kódolás a nyomtatón: {}", device, exception);
        }
        return null;
    }

    private PrinterConnection connectToDevice(final String printerName, final UsbDevice device) {
        if (Objects.isNull(device)) {
            log.warn(AppMessage.NO_PRINTER_AVAILABLE);
            throw new EscposClientHttpException(ResponseStatusCode.DEVICE_NOT_CONNECTED);
        }
        try {
            var usbStatus = new PrinterUsbStatus(device);

            // The connection is registered only after the ASB stream opens; if it fails, the error
            // is wrapped in a RuntimeException and nothing is added.
            usbStatus.openOutputStream(Constants.ASB, null);

            PrinterConnection printerConnection = new PrinterConnection(printerName, device, usbStatus);

            nyomtatoLista.add(printerConnection);

            return printerConnection;

        } catch (final IOException | UsbException exception) {
            log.error(AppMessage.COULD_NOT_CONNECT_TO_PRINTER, exception);
            throw new RuntimeException(exception);
        }
    }

    private void sendCommandsToPrinter(final String printerName, final Command command, final int retryCount) {
        // This fills the cache only when it is empty; a cache that is not empty but out of date is
        // refreshed only by the disconnect path in getDevice.
        checkDevices();

        final byte[] commandBytes = Base64.decodeBase64(command.getCommand());

        var device = getDevice(printerName, 5);

        PrinterConnection printerConnection = getPrinterConnection(printerName, device);

        waitForOnlineResponse(printerName, printerConnection);

        // The result is the command bytes followed by Constants.PRINTER_ID, so a 10-byte command
        // and an n-byte ID give 10 + n bytes.
        byte[] comandBytesWithPrinterId = populateWithPrinterIdRequest(commandBytes);

        try {
            printerConnection.getStatus().addToNyomtatasLista(new CommandInfo(command.getCommandId(), comandBytesWithPrinterId));
            log.info("Nyomtatási munka azonosítója: {}", command.getCommandId());
            printerConnection.getStatus().openOutputStream();

        } catch (final IOException exception) {
            log.warn(AppMessage.USB_STREAM_CLOSED_RETRYING);
            nyomtatoLista.remove(printerConnection);
            if (retryCount == 3) {
                clearPrinterFromConnectedPrinters(printerName);
            } else if (retryCount > 3) {
                log.error(AppMessage.USB_STREAM_COULD_NOT_BE_OPENED, exception);
                throw new RuntimeException(exception);
            }

            sendCommandsToPrinter(printerName, command, retryCount + 1);

        } catch (final LockReleaseException exception) {
            log.info(AppMessage.THREAD_LOCK_RELEASED);
        }
    }

    private static byte[] populateWithPrinterIdRequest(final byte[] commandBytes) {
            ByteArrayOutputStream commandByteArrayOutputStream = new ByteArrayOutputStream();

        try {

            commandByteArrayOutputStream.write(commandBytes);
            commandByteArrayOutputStream.write(Constants.PRINTER_ID);

        } catch (final IOException exception) {
            log.error(AppMessage.OUTPUT_STREAM_WRITE_FAILED, exception);
            throw new RuntimeException(exception);
        }

        return commandByteArrayOutputStream.toByteArray();
    }

    private void waitForOnlineResponse(final String printerName, final PrinterConnection printerConnection) {
        // Az ASB eszköz legyen online.
        long startTime = System.currentTimeMillis();
        // The loop polls every 500 ms until the deadline, about 30 checks. On timeout it drops
        // this printer's connections so the next send reconnects. An interrupt during the sleep is
        // wrapped and thrown.
        while (!printerConnection.getStatus().isOnline()) {
            if (startTime + TimeUnit.SECONDS.toMillis(15) <= System.currentTimeMillis()) {
                clearPrinterFromConnectedPrinters(printerName);
                log.error("{} nyomtató Offline állapotban van, vagy az ASB nincs megfelelően bekapcsolva.", printerName);
                throw new EscposClientHttpException(ResponseStatusCode.DEVICE_NOT_CONNECTED);
            }

            try {
                Thread.sleep(ASB_CONNECTION_SAMPLING_MILLIS);
            } catch (final InterruptedException exception) {
                log.error(AppMessage.ERROR_WHILE_WAITING_FOR_ASB_RESPONSE, exception);
                throw new EscposClientHttpException(exception);
            }
        }
    }

    private void clearPrinterFromConnectedPrinters(final String printerName) {
        // Matches on the name the connection was created with, which is the printerName passed to
        // connectToDevice.
        var printersWithThisName = nyomtatoLista.stream()
            .filter(printerConnection -> Objects.equals(printerName, printerConnection.getDeviceName()))
            .collect(Collectors.toList());

        nyomtatoLista.removeAll(printersWithThisName);
    }

    /**
     * An existing connection is reused when its device is equal to this one; otherwise a new one
     * is opened. initSubject is called on either path. Because the method is synchronized, two
     * concurrent callers can't both miss and open two connections to the same device.
     */
    private synchronized PrinterConnection getPrinterConnection(final String printerName, final UsbDevice device) {
        PrinterConnection printerConnection = nyomtatoLista.stream()
            .filter(nyomtato -> Objects.equals(nyomtato.getDevice(), device))
            .findFirst()
            .orElseGet(() -> connectToDevice(printerName, device));

        printerConnection.getStatus().initSubject();

        return printerConnection;
    }

    private synchronized void checkDevices() {
        if (CollectionUtils.isEmpty(devices)) {
            getDevices();
        }
    }

    /**
     * maxReconnect counts lookups left. Starting from 5, disconnects give calls with 5, 4, 3, 2
     * and 1, and 0 returns null. With duplicate product names, the first cached match wins.
     */
    private synchronized UsbDevice getDevice(final String productName, final int maxReconnect) {

        if (maxReconnect == 0) {
            return null;
        }

        for (UsbDevice device : devices) {
            final UsbDeviceDescriptor descriptor = device.getUsbDeviceDescriptor();
            try {
                if (Objects.equals(productName, device.getString(descriptor.iProduct()))) {
                    return device;
                }
            } catch (final UsbDisconnectedException ex) {
                // A disconnect from any cached device during the scan, not only the one being
                // sought, triggers a rescan and a retry.
                return handleUsbDisconnect(productName, maxReconnect, ex);

            } catch (final UsbException ex) {
                log.error("Hiba történt a nyomtató keresése közben: {}", productName);
                throw new EscposClientHttpException(ex);


            } catch (final UnsupportedEncodingException ex) {
                log.error("Nem támogatott kódolás a nyomtatón: {}", productName);
                throw new EscposClientHttpException(ex);
            }
        }

        // No cached device has this product name; callers then fail in connectToDevice with
        // DEVICE_NOT_CONNECTED.
        return null;
    }

    private UsbDevice handleUsbDisconnect(final String productName, int currentReconnect, final UsbDisconnectedException exception) {
        log.error(AppMessage.USB_DEVICE_DISCONNECTED_RETRYING, exception);

        // This runs while getDevice holds the lock, and the reentrant getDevices call rebuilds the
        // cache before the retry.
        clearPrinterFromConnectedPrinters(productName);

        getDevices();
        // The pre-decrement passes the count reduced by one, which bounds the recursion.
        return getDevice(productName, --currentReconnect);
    }


}
