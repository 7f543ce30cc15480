package hu.lorvirix.ntak.escpos.model;

import hu.lorvirix.ntak.escpos.usb.PrinterUsbStatus;

import javax.usb.UsbDevice;

import lombok.Value;

/**
 * Egy csatlakoztatott USB nyomtató: neve, eszköze és állapota.
 */
@Value
public class PrinterConnection {
    /**
     * Name under which the printer is listed and addressed in the API.
     */
    private final String deviceName;
    private final UsbDevice device;
    /**
     * Per-device status object that tracks ASB replies and buffered jobs.
     */
    private final PrinterUsbStatus status;
}
