package hu.lorvirix.ntak.escpos.usb;

import hu.lorvirix.ntak.escpos.common.AppMessage;
import hu.lorvirix.ntak.escpos.common.Constants;
import hu.lorvirix.ntak.escpos.exception.LockReleaseException;

import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Arrays;
import java.util.Objects;

import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbIrp;
import javax.usb.UsbPipe;
import javax.usb.util.DefaultUsbIrp;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Nyomtatáshoz használt kimeneti stream objektum. Példányosításkor bezárja a kimeneti átvezetést is.
 */
public class UsbOutputStream {

	private static final Logger log = LogManager.getLogger(UsbOutputStream.class);
	private final Object threadLock = new Object();
	private final UsbInterface usbInterface;
	private final byte endpointAddress;
	/**
	 * A nyomtatási thread-en keletkezett hiba, a thread befejeződése után a hívónak továbbdobva.
	 */
	private volatile Throwable printThreadException;

	/**
	 * Construction sends the commands and returns only after the print thread has ended. A failure
	 * surfaces as LockReleaseException.
	 */
	public UsbOutputStream(final byte[] commands, final String threadName, final UsbInterface usbInterface, final byte endpointAddress) throws IOException {
		this.usbInterface = usbInterface;
		this.endpointAddress = endpointAddress;

		startPrintJob(commands, threadName);
	}

	/**
	 * Kimeneti stream-et elindítja.
	 *
	 * @param commands
	 * 			bájtsorozat, amit ki kell küldeni
	 * @param threadName
	 * 			a stream azonosítására szolgál, a háttérben futó thread-eknek
	 * @throws IOException
	 * 			a stream closolásakor keletkező hibára
	 * @throws LockReleaseException
	 * 			ha a nyomtatási thread hibára fut
	 */
	private void startPrintJob(final byte[] commands, final String threadName) throws IOException {
		try (PipedOutputStream pipedOutputStream = new PipedOutputStream();) {
			PipedInputStream pipedInputStream = new PipedInputStream();
			pipedOutputStream.connect(pipedInputStream);

		}

		Thread.UncaughtExceptionHandler uncaughtException = this::handleUncaughtException;
		Runnable runnablePrint = () -> openConnectionAndSendCommands(commands);

		Thread threadPrint = new Thread(runnablePrint, "Print Job - " + threadName);
		// The handler is set before start, so any exception thrown by the thread is captured.
		threadPrint.setUncaughtExceptionHandler(uncaughtException);
		threadPrint.start();

		try {
			// Waiting here makes the send synchronous. It also ensures printThreadException has
			// been written before it is checked.
			threadPrint.join();
		} catch (InterruptedException exception) {
			// When the wait is interrupted, the print thread may still be running.
			throw new LockReleaseException(exception);
		}

		if (Objects.nonNull(printThreadException)) {
			throw new LockReleaseException(printThreadException);
		}
	}

	/**
	 * Thread-ben keletkező hibát naplózza, és eltárolja, hogy a thread befejeződése után LockReleaseException-ként
	 * dobódjon tovább.
	 *
	 * @param thread
	 * 			thread
	 * @param throwable
	 * 			dobott throwable
	 */
	private void handleUncaughtException(final Thread thread, final Throwable throwable) {
		log.error("Exception dobódott a {} thread-en.", thread, throwable);
		printThreadException = throwable;
	}

	private void openConnectionAndSendCommands(final byte[] commands) {
		try {
			synchronized (threadLock) {
				UsbEndpoint endpoint = usbInterface.getUsbEndpoint(endpointAddress);
				UsbPipe pipe = endpoint.getUsbPipe();

				// submitData closes the pipe after every transfer, so each job normally reopens
				// it.
				if (!pipe.isOpen()) {
					pipe.open();
				}

				// The wait lasts while at least 1024 sent bytes are unacknowledged. The status
				// listener lowers the count when a job's one-byte reply arrives.
				while (UsbStatus.bufferSaturation.get() >= 1024) {
					// megvárja, amíg a nyomtató buffere felszabadul
				}

				// ASB utasítás esetén ne számolja bele a bufferben lévő bájtok hosszába
				if (!Arrays.equals(commands, Constants.ASB)) {
					UsbStatus.bufferSaturation.addAndGet(commands.length);
				}

				submitData(commands, pipe);
			}
		} catch (UsbException exception) {
			log.error(AppMessage.USB_PIPE_THREW_EXCEPTION, exception);
			throw new LockReleaseException(exception);
		}
	}

	/**
	 * syncSubmit blocks until the transfer ends. LockReleaseException is thrown from the Runnable,
	 * so it reaches handleUncaughtException and is rethrown after join.
	 */
	private void submitData(final byte[] commands, final UsbPipe pipe) throws UsbException {
		try {
			UsbIrp irp = new DefaultUsbIrp();

			irp.setData(commands);

			pipe.syncSubmit(irp);
		} catch (UsbException exception) {
			log.error(AppMessage.SENDING_MESSAGE_FAILED, exception);
			throw new LockReleaseException(exception);
		} finally {
			pipe.abortAllSubmissions();
			pipe.close();
		}
	}
}
