package hu.lorvirix.ntak.escpos.model.response;

import lombok.Getter;

/**
 * A HTTP válaszok törzse: vagy az adat, vagy a hiba.
 *
 * @param <T> az adat típusa
 */
@Getter
public class ResponseDto<T> {
    private final T data;
    private final ErrorDto error;

    public ResponseDto(final T data) {
        this.data = data;
        this.error = null;
    }

    public ResponseDto(final ErrorDto error) {
        this.data = null;
        this.error = error;
    }
}
