/*
 * Maps each QR error-correction level to the single byte code that getCode returns for it.
 */
package hu.lorvirix.ntak.escpos.model.enumeration;

public enum EscPosQrErrorCorrectionLevel {

    QR_ECLEVEL_L_7((byte)0x30), QR_ECLEVEL_M_15((byte)0x31), QR_ECLEVEL_Q_25((byte)0x32), QR_ECLEVEL_H_30((byte)0x33);

    private final byte code;

    public byte getCode() {
        return code;
    }

    EscPosQrErrorCorrectionLevel(final byte code) {
        this.code = code;
    }
}
