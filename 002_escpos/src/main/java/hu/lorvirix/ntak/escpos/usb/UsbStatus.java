package hu.lorvirix.ntak.escpos.usb;

import hu.lorvirix.ntak.escpos.exception.LockReleaseException;
import hu.lorvirix.ntak.escpos.model.CommandInfo;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.enumeration.PrintStatus;
import hu.lorvirix.ntak.escpos.usb.util.UsbConnection;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Deque;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import javax.usb.UsbConfiguration;
import javax.usb.UsbConst;
import javax.usb.UsbDevice;
import javax.usb.UsbEndpoint;
import javax.usb.UsbException;
import javax.usb.UsbInterface;
import javax.usb.UsbPipe;
import javax.usb.UsbPlatformException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * USB nyomtató API.
 */
public abstract class UsbStatus {

	private static final Logger log = LogManager.getLogger(UsbStatus.class);

	/**
	 * Eddigi buffer saturation: a nyomtatónak elküldött, még nem nyugtázott bájtok száma.
	 */
	public static final AtomicInteger bufferSaturation = new AtomicInteger();

	/**
	 * Nyomtatásra váró adatok.
	 */
	protected final Deque<CommandInfo> nyomtatasLista = new ConcurrentLinkedDeque<>();

	/**
	 * Feldolgozás alatt álló nyomtatási adatok.
	 */
	protected final Deque<CommandInfo> bufferedNyomtatasLista = new ConcurrentLinkedDeque<>();

	/**
	 * A nyomtató neve.
	 */
	protected final String printerName;

	/**
	 * A nyomtatónál fennálló hibák.
	 */
	protected final Set<String> errors = ConcurrentHashMap.newKeySet();

	/**
	 * A nyomtató aktuális online státusza.
	 */
	protected volatile boolean isOnline = false;
	/**
	 * Eseményközpont.
	 */
	protected volatile PublishSubject<PrintJobStatusDto> subject;
	private final byte endpointAddressOut;
	private final byte endpointAddressIn;

	private final UsbInterface usbInterface;
	private final Object threadLock = new Object();
	private final ExecutorService pool;
	/**
	 * Meg lett-e szakítva a stream.
	 */
	private volatile boolean finished = false;

	/**
	 * The constructor claims the interface and starts the listener at once. initSubject must run
	 * before any status event is emitted on subject.
	 */
	public UsbStatus(final UsbDevice device) throws UsbException, UnsupportedEncodingException {
		UsbConfiguration configuration = device.getActiveUsbConfiguration();
		byte interfaceNumber = getDevicesUsbInterface(device).getUsbInterfaceDescriptor().bInterfaceNumber();

		this.printerName = device.getString(device.getUsbDeviceDescriptor().iProduct());
		usbInterface = UsbConnection.claimUsbInterface(configuration, interfaceNumber);
		this.endpointAddressOut = UsbConnection.getUsbEndpoint(this.usbInterface, UsbConst.ENDPOINT_DIRECTION_OUT);
		this.endpointAddressIn = UsbConnection.getUsbEndpoint(this.usbInterface, UsbConst.ENDPOINT_DIRECTION_IN);

		Runnable runnableStatus = this::openConnectionAndListen;

		// A single thread, so only one listener loop reads the IN endpoint.
		pool = Executors.newFixedThreadPool(1);
		pool.execute(runnableStatus);
	}

	public void initSubject() {
		// A completed subject cannot emit again, so a new one is created. Subscribers of the old
		// one do not receive the new events.
		if (Objects.isNull(subject) || subject.hasComplete()) {
			subject = PublishSubject.create();
		}
	}

	/**
	 * Nyomtatási listából indítja el a következő nyomtatási munkát.
	 * @throws IOException
	 * 			   IOException amikor read / write hibára fut, vagy ha nem lehet elkapcsolni a streamet.
	 * @throws LockReleaseException
	 * 			   LockReleaseException ha a Thread hibára fut, ekkor a munka hibára fut
	 */
	public void openOutputStream() throws IOException, LockReleaseException {
		// Throws NoSuchElementException when the print list is empty. The job moves to the
		// buffered list before sending, so that its one-byte reply can find it.
		CommandInfo processedPrintJob = nyomtatasLista.removeFirst();
		bufferedNyomtatasLista.add(processedPrintJob);

		try {
			openOutputStream(processedPrintJob.getRawCommand(), processedPrintJob.getCommandId());
		} catch (final LockReleaseException exception) {
			// A ki nem küldött munkára nem érkezik PRINTER_ID válasz, ezért már nincs feldolgozás alatt.
			bufferedNyomtatasLista.remove(processedPrintJob);
			bufferSaturation.addAndGet(-processedPrintJob.getRawCommand().length);
			subject.onNext(new PrintJobStatusDto(processedPrintJob.getCommandId(), PrintStatus.ERROR));
			throw exception;
		}
	}


	/**
	 * Nyomtatáshoz szükséges kimeneti stream objektum átadása.
	 *
	 * @throws IOException
	 * 			   ha a stream létrehozása vagy használatba vétele során hiba lépett fel
	 * @throws LockReleaseException
	 * 			   lock miatt
	 */
	public void openOutputStream(final byte[] commands, final UUID threadName) throws IOException, LockReleaseException {
		// A finished stream is checked before errors, because closing adds an error of its own.
		if (finished) {
			throw new IOException("Az USB stream be lett fejezve.");
		}

		if (!errors.isEmpty()) {
			throw new IOException("A nyomtatónak automatikusan nem megjavítható hibája van.");
		}

		// A null id is named "init". The call blocks until the bytes are sent.
		new UsbOutputStream(commands, Objects.isNull(threadName) ? "init" : threadName.toString(), usbInterface, endpointAddressOut);
	}

	/**
	 * Bezárja a stream-et, leállítja a jobokat.
	 */
	public void closeStreamAndSetQueueToFailed() {
		// Setting finished first stops the listener loop and turns any repeated call into a no-op.
		if (finished) {
			return;
		}

		finished = true;
		// bufferSaturation is static, so this reset clears the count for every printer.
		bufferSaturation.set(0);
		pool.shutdown();
		errors.clear();

		try {
			// shutdown does not interrupt the listener. When this method is called from the
			// listener's own finally block, the pool cannot terminate first, so the wait lasts the
			// full 3 seconds.
			pool.awaitTermination(3, TimeUnit.SECONDS);
		} catch (InterruptedException exception) {
			log.error("awaitTermination hibára futott.", exception);
			throw new LockReleaseException(exception);
		}

		addError("The UsbStream is finished");

		log.warn("Nyomtató USB stream-je bezárva. A nyomtatandó hátralévő munkái hibára futottak: {}, {}.",
				bufferedNyomtatasLista.stream().map(CommandInfo::getCommandId).collect(Collectors.toList()),
				nyomtatasLista.stream().map(CommandInfo::getCommandId).collect(Collectors.toList()));

		// Every queued and buffered job is reported as ERROR before the lists are cleared.
		nyomtatasLista.forEach(commandInfo ->
				subject.onNext(new PrintJobStatusDto(commandInfo.getCommandId(), PrintStatus.ERROR)));
		bufferedNyomtatasLista.forEach(commandInfo ->
				subject.onNext(new PrintJobStatusDto(commandInfo.getCommandId(), PrintStatus.ERROR)));

		nyomtatasLista.clear();
		bufferedNyomtatasLista.clear();

		if (Objects.nonNull(subject) && !subject.hasComplete()) {
			subject.onComplete();
		}

		// The first call always ends with this exception. Repeated calls return at the top.
		throw new LockReleaseException();
	}

	protected void addError(final String status) {
		errors.add(status);
	}

	protected abstract void processData(final byte[] data, final int size);

	/**
	 * True only when every bit of the mask is set. For example, bitAndCompare(0x28, 0x08) is true,
	 * while bitAndCompare(0x28, 0x0C) is false.
	 */
	protected boolean bitAndCompare(int bit, int toCompare) {
		return (bit & toCompare) == toCompare;
	}

	/**
	 * Az eszköz aktív konfigurációjából az USB interfész lekérdezése.
	 *
	 * @param device
	 *             USB eszköz
	 * @return eszköz USB interfésze
	 */
	private UsbInterface getDevicesUsbInterface(final UsbDevice device) {
		UsbConfiguration configuration = device.getActiveUsbConfiguration();
		// A single interface is used whatever its number. Otherwise interface number 0 is
		// requested.
		if (1 == configuration.getUsbInterfaces().size()) {
			return (UsbInterface) configuration.getUsbInterfaces().get(0);
		} else {
			return configuration.getUsbInterface((byte) 0);
		}
	}

	/**
	 * Létrehoz egy kapcsolatot a cél USB nyomtatóval és inputra fogadó adatokat
	 * olvas.
	 */
	private void openConnectionAndListen() {
		byte[] data = new byte[1024];

		try {
			UsbEndpoint endpointIn = this.usbInterface.getUsbEndpoint(this.endpointAddressIn);
			UsbPipe pipeIn = endpointIn.getUsbPipe();
			pipeIn.open();

			try {
				while (!finished) {
					synchronized (threadLock) {
						// This blocks until the printer sends data, so finished is only checked
						// between reads.
						int received = pipeIn.syncSubmit(data);
						processData(data, received);
					}
				}
			} catch (UsbPlatformException exception) {
				log.warn("Nyomtató lekapcsolódott.", exception);
				pipeIn.close();
				throw new LockReleaseException(exception);
			} finally {
				if (pipeIn.isOpen()) {
					pipeIn.close();
				}

				// This runs on every exit. Because the first call throws, its exception replaces
				// any exception from the try or catch above.
				closeStreamAndSetQueueToFailed();
			}

		} catch (UsbException exception) {
			log.error("Hiba lépett fel az adatok fogadása közben.", exception);
			// This is reached when opening the pipe fails before the read loop starts.
			closeStreamAndSetQueueToFailed();
			throw new LockReleaseException(exception);
		}
	}
}
