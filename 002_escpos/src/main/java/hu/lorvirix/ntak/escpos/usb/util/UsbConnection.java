/*
 * Claims a USB interface from a configuration by its number, then looks up the address of the
 * first endpoint on that interface that faces a given direction, so the interface from the first
 * method feeds the second.
 */
package hu.lorvirix.ntak.escpos.usb.util;

import hu.lorvirix.ntak.escpos.common.AppMessage;

import java.util.List;
import java.util.Objects;

import javax.usb.UsbConfiguration;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class UsbConnection {

  private static final Logger log = LogManager.getLogger(UsbConnection.class);

  private UsbConnection() {}

  public static UsbInterface claimUsbInterface(final UsbConfiguration configuration,
      final byte interfaceNumber) throws UsbException {

    UsbInterface usbInterface = configuration.getUsbInterface(interfaceNumber);
    // A missing interface is logged and raised as an unchecked exception, outside the declared
    // UsbException.
    if (Objects.isNull(usbInterface)) {
      log.warn(AppMessage.GETTING_USB_INTERFACE_FAILED);
      throw new RuntimeException(AppMessage.GETTING_USB_INTERFACE_FAILED);
    }
    // the policy always asks for a forced claim
    usbInterface.claim(claimed -> true);
    return usbInterface;
  }

  public static byte getUsbEndpoint(final UsbInterface usbInterface, final byte direction)
      throws UsbException {

    List<UsbEndpoint> usbEndpoints = usbInterface.getUsbEndpoints();
    // Only the first endpoint with the matching direction is used; if none matches, a UsbException
    // is thrown.
    UsbEndpoint endpoint = usbEndpoints.stream()
        .filter(ep -> ep.getDirection() == direction)
        .findFirst()
        .orElseThrow(() -> new UsbException(AppMessage.USB_OUTPUT_DOES_NOT_EXIST));
    // Per the USB standard, the raw address byte also carries the direction bit.
    return endpoint.getUsbEndpointDescriptor().bEndpointAddress();
  }
}
