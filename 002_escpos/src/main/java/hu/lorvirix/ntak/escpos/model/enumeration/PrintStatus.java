/*
 * Names the two outcomes a print job status can carry: success or error.
 */
package hu.lorvirix.ntak.escpos.model.enumeration;

public enum PrintStatus {
    SUCCESS,
    ERROR
}
