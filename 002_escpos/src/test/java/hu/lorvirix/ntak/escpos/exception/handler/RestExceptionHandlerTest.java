/*
 * Calls RestExceptionHandler directly, without Spring, and checks the ResponseDto bodies it
 * builds. The service's own exception keeps the HTTP status and code of its ResponseStatusCode,
 * while any other exception becomes a 500.
 */
package hu.lorvirix.ntak.escpos.exception.handler;

import static org.assertj.core.api.Assertions.assertThat;

import hu.lorvirix.ntak.escpos.exception.EscposClientHttpException;
import hu.lorvirix.ntak.escpos.model.enumeration.ResponseStatusCode;
import hu.lorvirix.ntak.escpos.model.response.ErrorDto;
import hu.lorvirix.ntak.escpos.model.response.ResponseDto;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;

/**
 * A HTTP hibaválaszok: a szolgáltatás saját kivétele és bármely más kivétel.
 */
class RestExceptionHandlerTest {

    private final RestExceptionHandler handler = new RestExceptionHandler();

    @Test
    void serviceExceptionAnswersItsStatusCode() {
        // The same handler method receives both kinds of exception, and its result depends on the
        // exception's type.
        final ResponseEntity<ResponseDto<Object>> response = handler.escposClientHttpException(
                new EscposClientHttpException(ResponseStatusCode.DEVICE_NOT_CONNECTED));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.NOT_FOUND);
        final ErrorDto error = response.getBody().getError();
        // The error code is the enum constant's name and the message comes from the constant,
        // while the data stays null.
        assertThat(error.getCode()).isEqualTo("DEVICE_NOT_CONNECTED");
        assertThat(error.getMessage()).isEqualTo(ResponseStatusCode.DEVICE_NOT_CONNECTED.getMessage());
        assertThat(response.getBody().getData()).isNull();
    }

    @Test
    void otherExceptionAnswersInternalServerError() {
        final ResponseEntity<ResponseDto<Object>> response = handler.escposClientHttpException(
                new IllegalStateException("váratlan"));

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.INTERNAL_SERVER_ERROR);
        assertThat(response.getBody().getError().getCode()).isEqualTo("INTERNAL_SERVER_ERROR");
    }
}
