package hu.lorvirix.ntak.escpos.stub;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.usb.UsbConfiguration;
import javax.usb.UsbDevice;
import javax.usb.UsbDeviceDescriptor;
import javax.usb.UsbEndpoint;
import javax.usb.UsbEndpointDescriptor;
import javax.usb.UsbException;
import javax.usb.UsbHub;
import javax.usb.UsbInterface;
import javax.usb.UsbInterfaceDescriptor;
import javax.usb.UsbIrp;
import javax.usb.UsbPipe;
import javax.usb.UsbServices;
import javax.usb.event.UsbServicesListener;

/**
 * STAND-IN (helyettesítő), nem valódi eszköz: egy szimulált ESC/POS USB blokknyomtató a javax.usb API mögött.
 * A modul saját javax.usb.properties fájlja választja ki, ha az osztályúton a szolgáltatás előtt áll.
 * <p>
 * A gyökér hubon egyetlen nyomtató van, a folyamat teljes élete alatt ugyanaz az eszköz objektum. Termékneve a neve
 * ({@value #NAME_PROPERTY} beállítás). Egy konfigurációja, egy interfésze, egy bulk OUT és egy bulk IN végpontja van.
 * Az OUT végpontra írt minden bájt a kimeneti fájl ({@value #OUTPUT_PROPERTY} beállítás) végére kerül: ez a nyomtató
 * papírja. GS a n (n != 0, ASB bekapcsolva) utasításra 4 bájtos, online ASB állapotot, GS I n utasításra 1 bájtot
 * válaszol az IN végponton; az IN pipe syncSubmit hívása a következő esedékes válaszig vár.
 * Csak a szolgáltatás által hívott tagokat válaszolja meg (java.lang.reflect.Proxy).
 */
public class SimulatedPrinterUsbServices implements UsbServices {

	public static final String NAME_PROPERTY = "usbprinter.name";
	public static final String OUTPUT_PROPERTY = "usbprinter.output";

	private static final String DEFAULT_NAME = "SRP-350plusIII";
	private static final String DEFAULT_OUTPUT = "usb-printer.out";
	private static final byte GS = 0x1D;
	private static final byte[] ASB_ONLINE_STATUS = {0x10, 0x00, 0x00, 0x00};
	private static final byte PRINTER_MODEL_ID = 0x20;
	private static final byte OUT_ADDRESS = 0x01;
	private static final byte IN_ADDRESS = (byte) 0x82;
	private static final byte DIRECTION_IN = (byte) 0x80;
	private static final byte PRODUCT_STRING_INDEX = 2;

	/**
	 * A nyomtató IN végpontján esedékes válaszok, sorrendben.
	 */
	private final BlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();

	private final UsbHub rootHub;

	public SimulatedPrinterUsbServices() {
		final String name = System.getProperty(NAME_PROPERTY, DEFAULT_NAME);
		final List<UsbEndpoint> endpoints = List.of(
				endpoint(OUT_ADDRESS, pipe(this::print)),
				endpoint(IN_ADDRESS, pipe(this::nextAnswer)));
		final UsbInterface usbInterface = proxy(UsbInterface.class, Map.of(
				"getUsbInterfaceDescriptor", args -> proxy(UsbInterfaceDescriptor.class,
						Map.of("bInterfaceNumber", none -> (byte) 0)),
				"claim", args -> null,
				"getUsbEndpoints", args -> endpoints,
				"getUsbEndpoint", args -> endpoints.stream()
						.filter(endpoint -> endpoint.getUsbEndpointDescriptor().bEndpointAddress() == (byte) args[0])
						.findFirst()
						.orElse(null)));
		final UsbConfiguration configuration = proxy(UsbConfiguration.class, Map.of(
				"getUsbInterfaces", args -> List.of(usbInterface),
				"getUsbInterface", args -> usbInterface));
		final UsbDevice printer = proxy(UsbDevice.class, Map.of(
				"getUsbDeviceDescriptor", args -> proxy(UsbDeviceDescriptor.class,
						Map.of("iProduct", none -> PRODUCT_STRING_INDEX)),
				"getString", args -> name,
				"getActiveUsbConfiguration", args -> configuration));
		rootHub = proxy(UsbHub.class, Map.of("getAttachedUsbDevices", args -> List.of(printer)));
	}

	@Override
	public UsbHub getRootUsbHub() {
		return rootHub;
	}

	@Override
	public void addUsbServicesListener(final UsbServicesListener listener) {
		// a szimulált hubra nem csatlakozik új eszköz
	}

	@Override
	public void removeUsbServicesListener(final UsbServicesListener listener) {
		// a szimulált hubra nem csatlakozik új eszköz
	}

	@Override
	public String getApiVersion() {
		return "1.0.2";
	}

	@Override
	public String getImpVersion() {
		return "1.0.0";
	}

	@Override
	public String getImpDescription() {
		return "Szimulált ESC/POS USB nyomtató (stand-in)";
	}

	/**
	 * Az OUT végpontra küldött adat kinyomtatása: a kimeneti fájl végére írja, és előjegyzi a kért válaszokat.
	 */
	private Object print(final Object[] args) throws UsbException {
		final UsbIrp irp = (UsbIrp) args[0];
		final byte[] data = Arrays.copyOfRange(irp.getData(), irp.getOffset(), irp.getOffset() + irp.getLength());
		try {
			Files.write(Paths.get(System.getProperty(OUTPUT_PROPERTY, DEFAULT_OUTPUT)), data,
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (final IOException exception) {
			throw new UsbException("A kimeneti fájl írása sikertelen: " + exception.getMessage());
		}
		for (int i = 0; i + 2 < data.length; i++) {
			if (data[i] == GS && data[i + 1] == 'a' && data[i + 2] != 0) {
				answers.add(ASB_ONLINE_STATUS.clone());
			} else if (data[i] == GS && data[i + 1] == 'I') {
				answers.add(new byte[]{PRINTER_MODEL_ID});
			}
		}
		irp.setActualLength(data.length);
		irp.complete();
		return null;
	}

	/**
	 * Az IN végpont olvasása: a következő esedékes választ adja, addig vár.
	 */
	private Object nextAnswer(final Object[] args) throws InterruptedException {
		final byte[] buffer = (byte[]) args[0];
		final byte[] answer = answers.take();
		System.arraycopy(answer, 0, buffer, 0, answer.length);
		return answer.length;
	}

	private static UsbEndpoint endpoint(final byte address, final UsbPipe pipe) {
		final UsbEndpointDescriptor descriptor = proxy(UsbEndpointDescriptor.class,
				Map.of("bEndpointAddress", args -> address));
		return proxy(UsbEndpoint.class, Map.of(
				"getDirection", args -> (byte) (address & DIRECTION_IN),
				"getUsbEndpointDescriptor", args -> descriptor,
				"getUsbPipe", args -> pipe));
	}

	private static UsbPipe pipe(final Answer syncSubmit) {
		final AtomicBoolean open = new AtomicBoolean();
		return proxy(UsbPipe.class, Map.of(
				"open", args -> {
					open.set(true);
					return null;
				},
				"close", args -> {
					open.set(false);
					return null;
				},
				"isOpen", args -> open.get(),
				"abortAllSubmissions", args -> null,
				"syncSubmit", syncSubmit));
	}

	/**
	 * Egy javax.usb típus példánya, amely csak a megadott tagokat válaszolja meg.
	 */
	private static <T> T proxy(final Class<T> type, final Map<String, Answer> members) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> {
			switch (method.getName()) {
				case "equals":
					return self == args[0];
				case "hashCode":
					return System.identityHashCode(self);
				case "toString":
					return "Szimulált " + type.getSimpleName();
				default:
					final Answer answer = members.get(method.getName());
					if (answer == null) {
						throw new UnsupportedOperationException(type.getSimpleName() + "." + method.getName());
					}
					return answer.apply(args);
			}
		}));
	}

	/**
	 * Egy tag válasza a hívás argumentumaiból.
	 */
	@FunctionalInterface
	private interface Answer {
		Object apply(Object[] args) throws Exception;
	}
}
