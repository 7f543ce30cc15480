package hu.lorvirix.ntak.escpos.usb;

import hu.lorvirix.ntak.escpos.model.CommandInfo;
import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.enumeration.PrintStatus;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.io.IOException;
import java.util.UUID;

import javax.usb.UsbDevice;
import javax.usb.UsbException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ebből példányosodik a nyomtató.
 */
public class PrinterUsbStatus extends UsbStatus {

	private static final Logger log = LogManager.getLogger(PrinterUsbStatus.class);

	public PrinterUsbStatus(final UsbDevice device) throws IOException, UsbException {
		super(device);
	}

	public boolean isOnline() {
		return isOnline;
	}

	public void addToNyomtatasLista(final CommandInfo commandInfo) {
		nyomtatasLista.add(commandInfo);
	}

	/**
	 * Nyomtatótól jövő buffer feldolgozása.
	 */
	@Override
	protected void processData(final byte[] data, final int size) {
		// A one-byte reply matches neither of the later branches, so it needs no early return.
		if (size == 1) {
			// Az 1 byte hosszú válasz egy nyomtatási munka befejezését jelzi.
			processOneByteData(data);
		}

		// Only the last 4-byte group counts. For size 8 the status bytes are data[4], data[5] and
		// data[6], and the fourth byte of the group is not read.
		if ((size % 4 == 0) && (size >= 4)) {
			// Itt a nyomtató válaszolt valamilyen utasításra.
			// Az utolsó 4 bájt a lényeges.
			int elsoStatuszByte = data[size - 4];
			int masodikStatuszByte = data[size - 3];
			int harmadikStatuszByte = data[size - 2];

			// Each full status reply rebuilds the error set from scratch. While the set is
			// non-empty, openOutputStream refuses to print.
			errors.clear();
			processOnlineInfo(elsoStatuszByte);
			processOfflineStatus(elsoStatuszByte, masodikStatuszByte, harmadikStatuszByte);
			return;
		}

		// Replies of any other length, such as 2, 3 or 5 bytes, are only logged.
		if (size > 1) {
			log.debug("Más adat érkezett: {}", (Object) data);
		}
	}

	/**
	 * Only the unrecoverable-error bit adds to errors and so blocks printing. The other conditions
	 * are only logged.
	 */
	private void processOfflineStatus(final int elsoStatuszByte, final int masodikStatuszByte, final int harmadikStatuszByte) {
		// bit 5: 1: Cover is open.
		if (bitAndCompare(elsoStatuszByte, 0x20)) {
			log.debug("Cover is open.");
		}
		// bit 6: 1: Feeding paper by switch.
		if (bitAndCompare(elsoStatuszByte, 0x40)) {
			log.debug("Feeding paper by switch.");
		}
		// bit 3: 1: Autocutter error.
		if (bitAndCompare(masodikStatuszByte, 0x08)) {
			log.debug("Autocutter error.");
		}
		// bit 5: 1: Unrecoverable error occurs.
		if (bitAndCompare(masodikStatuszByte, 0x20)) {
			log.debug("Unrecoverable error.");
			addError("Unrecoverable error");
		}
		// bit 6: 1: Automatically recoverable error occurs.
		if (bitAndCompare(masodikStatuszByte, 0x40)) {
			log.debug("Automatically recoverable error.");
		}
		// bit 2: 1: Paper end sensor; no paper
		// bit 3: 1: Roll paper end sensor; no paper
		if (bitAndCompare(harmadikStatuszByte, 0x04) || bitAndCompare(harmadikStatuszByte, 0x08)) {
			log.debug("Paper end.");
		}

	}

	private void processOnlineInfo(final int statusByte) {
		// bit 3: 1: Offline
		if (bitAndCompare(statusByte, 0x08)) {
			isOnline = false;
			log.debug("Offline.");
			// Ha van buffereltben maradt adat, akkor kezelni kell.
			if (!bufferedNyomtatasLista.isEmpty()) {
				UUID errorCommandId = bufferedNyomtatasLista.getFirst().getCommandId();
				log.error("{} nyomtatási munka hibára futott.", errorCommandId);
				subject.onNext(new PrintJobStatusDto(errorCommandId, PrintStatus.ERROR));
			}
		} else {
			isOnline = true;
			log.debug("Online.");
		}
	}

	/**
	 * 1 hosszú bufferelt adat feldolgozása, utasításra válaszként érkező adat.
	 */
	private void processOneByteData(final byte[] data) {
		// Jobs are acknowledged in send order: each one-byte reply belongs to the oldest buffered
		// job.
		if (!bufferedNyomtatasLista.isEmpty()) {
			CommandInfo commandInfo = bufferedNyomtatasLista.removeFirst();

			// Ha bufferelt adat érkezik, csökkenteni kell a bufferelt adatmennyiséget.
			bufferSaturation.addAndGet(-commandInfo.getRawCommand().length);

			log.info("PRINTER_ID státuszválasz érkezett. id: {} Nyomtatás sikeresen befejeződött. Adat: 0x{}", commandInfo.getCommandId(), Integer.toHexString(data[0]));
			subject.onNext(new PrintJobStatusDto(commandInfo.getCommandId(), PrintStatus.SUCCESS));
		} else {
			// Nincs függő nyomtatási munka, csak logolni kell.
			log.info("1 byte válasz érkezett: {}", byteToBinaryString(data));
		}
	}

	private static String byteToBinaryString(final byte[] data) {
		// Adding 0x100 forces nine binary digits, and substring(1) drops the extra one. For
		// example, 0x05 becomes 0x105, which gives "100000101" and then "00000101".
		int byteUnsignedValue = (data[0] & 0xFF) + 0x100;
		return Integer.toBinaryString(byteUnsignedValue).substring(1);
	}

	public PublishSubject<PrintJobStatusDto> getSubject() {
		return subject;
	}
}
