package hu.lorvirix.ntak.escpos.model.enumeration;

/**
 * Az ESC/POS szövegigazítási kódjainak leképezése.
 */
public enum EscPosJustification {

    LEFT((byte)'\u0000'), CENTER((byte)'\u0001'), RIGHT((byte)'\u0002');

    private final byte code;

    public byte getCode() {
        return code;
    }

    EscPosJustification(final byte code) {
        this.code = code;
    }
}
