/*
 * Immutable error body that carries a code, a message and a parameter map.
 */
package hu.lorvirix.ntak.escpos.model.response;

import java.io.Serializable;
import java.util.Collections;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Value;

/**
 * A HTTP válaszban visszaadott hiba: kódja, üzenete és paraméterei.
 */
@Value
@AllArgsConstructor
public class ErrorDto {
    private final String code;
    private final String message;
    private final Map<String, Serializable> params;

    /**
     * Fills params with an empty map, so errors built without parameters never hold a null map.
     */
    public ErrorDto(final String code, final String message) {
        this(code, message, Collections.emptyMap());
    }
}
