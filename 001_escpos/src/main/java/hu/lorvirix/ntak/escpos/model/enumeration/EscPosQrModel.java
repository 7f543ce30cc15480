/*
 * Maps each QR model to a two-byte code; every constant here has zero as its second byte.
 */
package hu.lorvirix.ntak.escpos.model.enumeration;

public enum EscPosQrModel {
    MODEL_1((byte) 48, (byte)0), MODEL_2((byte) 49,(byte)0), MICRO((byte) 50,(byte)0);

    private final byte[] code;

    public byte[] getCode() {
        return code;
    }

    EscPosQrModel(byte code1, byte code2) {
        this.code = new byte[]{code1, code2};
    }
}
