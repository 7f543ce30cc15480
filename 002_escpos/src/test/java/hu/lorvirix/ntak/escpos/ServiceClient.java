package hu.lorvirix.ntak.escpos;

import com.fasterxml.jackson.databind.JsonNode;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.web.server.LocalServerPort;
import org.springframework.http.ResponseEntity;

/**
 * A szolgáltatás HTTP hívásai, ahogy a pénztár küldi őket.
 */
abstract class ServiceClient {

    /**
     * A fixed wait rather than a signal from the server.
     */
    private static final long SUBSCRIPTION_WAIT_MILLIS = 1000;

    @LocalServerPort
    private int port;

    @Autowired
    protected TestRestTemplate restTemplate;

    protected JsonNode get(final String path) {
        return restTemplate.getForObject(path, JsonNode.class);
    }

    /**
     * Megnyitja a nyomtatási munkák állapotának SSE stream-jét. A szerver a fejléceket csak az első eseménnyel küldi,
     * ezért a kérés a háttérben fut, és a hívás kivárja, hogy a szerver feliratkozzon az állapotokra.
     */
    protected CompletableFuture<HttpResponse<Stream<String>>> openStatusStream(final String printerName,
                                                                               final int jobCount) throws Exception {
        // The path carries the printer name and the number of jobs whose statuses are expected.
        final HttpRequest request = HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/api/print/" + printerName + "/" + jobCount)).build();
        // The body is read line by line, so SSE events can be read as they arrive.
        final CompletableFuture<HttpResponse<Stream<String>>> statusStream =
                HttpClient.newHttpClient().sendAsync(request, HttpResponse.BodyHandlers.ofLines());
        // Blocks the test thread so that the subscription exists before the print request is sent.
        Thread.sleep(SUBSCRIPTION_WAIT_MILLIS);
        return statusStream;
    }

    /**
     * Elküldi a nyomtatási munkákat Base64 kódolva, és visszaadja a választ.
     */
    protected ResponseEntity<JsonNode> print(final String printerName, final List<UUID> commandIds,
                                             final byte[]... jobs) {
        final List<Map<String, Object>> commands = new ArrayList<>();
        for (final byte[] job : jobs) {
            final UUID commandId = UUID.randomUUID();
            // Ids are recorded in job order; callers use them to match status events.
            commandIds.add(commandId);
            // Raw job bytes travel as Base64 in the JSON body.
            commands.add(Map.of("commandId", commandId, "command", Base64.getEncoder().encodeToString(job)));
        }
        // The request body holds one printer name and the list of jobs for it.
        return restTemplate.postForEntity("/api/print",
                Map.of("printerName", printerName, "commands", commands), JsonNode.class);
    }

    /**
     * Az SSE stream első eseményének adata.
     */
    protected static String firstEvent(final CompletableFuture<HttpResponse<Stream<String>>> statusStream)
            throws Exception {
        // Blocks until the first "data:" line arrives; throws if the stream ends without one.
        return statusStream.get().body().filter(line -> line.startsWith("data:")).findFirst().orElseThrow();
    }
}
