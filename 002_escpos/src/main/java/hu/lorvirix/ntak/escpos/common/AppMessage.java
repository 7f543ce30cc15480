/*
 * Holds the application's fixed Hungarian messages for USB printer access, stream writing, printer
 * connection and thread-lock failures as string constants, so code that logs or reports these
 * errors shares one wording.
 */
package hu.lorvirix.ntak.escpos.common;

public final class AppMessage {

    /** Hiba konstansok. */
    public static final String GETTING_USB_INTERFACE_FAILED = "Az USB konfiguráció interfészének lekérése sikertelen.";
    public static final String USB_OUTPUT_DOES_NOT_EXIST = "USB kimeneti végpont nem létezik.";
    public static final String USB_PIPE_THREW_EXCEPTION = "Hiba lépett fel az USB pipe használata során.";
    public static final String USB_DEVICE_DISCONNECTED_RETRYING = "Az eszköz le van választva. Újracsatlakozási kísérlet.";
    public static final String USB_STREAM_COULD_NOT_BE_OPENED = "Nyomtató USB stream-jét nem sikerült kinyitni.";
    public static final String USB_STREAM_CLOSED_RETRYING = "Nyomtató USB stream-je bezárva. Újranyitási kísérlet.";
    public static final String USB_ROOT_INIT_FAILED = "Nem sikerült a gyökér USB HUB-ot iniciaizálni.";
    public static final String OUTPUT_STREAM_WRITE_FAILED = "Nem sikerült a parancsok stream-re helyezése.";
    public static final String SENDING_MESSAGE_FAILED = "Hiba történt az üzenet küldése közben.";
    public static final String COULD_NOT_CONNECT_TO_PRINTER = "Nem sikerült a nyomtatóhoz kapcsolódni.";
    public static final String NO_PRINTER_AVAILABLE = "Nincs elérhető nyomtató.";
    public static final String THREAD_LOCK_RELEASED = "Thread lock elengedve.";

    /**
     * Kept apart from the USB group above because it concerns waiting for a response rather than
     * the printer connection.
     */
    public static final String ERROR_WHILE_WAITING_FOR_ASB_RESPONSE = "Hiba ASB válaszra várakozás közben.";

    /**
     * The class is final and this constructor is private, so it cannot be instantiated or
     * subclassed and serves only as a constant holder.
     */
    private AppMessage() {
        // empty
    }
}
