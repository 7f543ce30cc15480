/*
 * Per-printer QR handling mode; unrecognised CSV values fall back to DEFAULT.
 */
package hu.lorvirix.ntak.escpos.model.enumeration;

public enum WhitelistQrMode {
    DEFAULT, BIXOLON
}
