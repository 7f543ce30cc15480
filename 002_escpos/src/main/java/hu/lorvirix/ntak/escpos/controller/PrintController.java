/*
 * Exposes the printer service over HTTP under /api, accepting cross-origin calls. Four endpoints
 * list printers, report whether a printer is available, submit a command list for printing, and
 * open a Server-Sent Events stream of job status for one printer. Each endpoint delegates to
 * EscposService. The print endpoint only queues the work and answers 200, and clients follow
 * progress on the SSE endpoint, which subscribes to the service's per-printer subject. It releases
 * that subscription when the emitter completes.
 */
package hu.lorvirix.ntak.escpos.controller;

import hu.lorvirix.ntak.escpos.model.PrintJobStatusDto;
import hu.lorvirix.ntak.escpos.model.PrinterCommandListDto;
import hu.lorvirix.ntak.escpos.model.response.ResponseDto;
import hu.lorvirix.ntak.escpos.service.EscposService;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.servlet.mvc.method.annotation.SseEmitter;

@RequestMapping(value = "/api")
@RestController
@CrossOrigin
public class PrintController {

    private static final Logger log = LogManager.getLogger(PrintController.class);
    /**
     * Window for sample(): within each 500 ms window only the latest status is forwarded to the
     * client, and earlier ones in the same window are dropped.
     */
    private static final long NYOMTATAS_SSE_SAMPLING_MILLIS = 500;
    private final EscposService escposService;

    @GetMapping(value = "/printers")
    public ResponseEntity<ResponseDto<List<String>>> getPrinters() {

        final List<String> printers = this.escposService.getPrinters();

        return ResponseEntity.ok(new ResponseDto<>(printers));
    }

    @GetMapping(value = "/status/{printerName}")
    public ResponseEntity<ResponseDto<Boolean>> isAvailable(@PathVariable(value = "printerName") final String printerName) {

        final boolean isConnected = this.escposService.isAvailable(printerName);

        return ResponseEntity.ok(new ResponseDto<>(isConnected));
    }

    @PostMapping(value = "/print")
    public ResponseEntity<Void> sendCommands(@RequestBody final PrinterCommandListDto request) {
        // No job result is returned here; progress reaches the client only through the
        // /print/{printerName}/{jobCount} event stream.
        this.escposService.sendCommands(request);

        return ResponseEntity.ok().build();
    }

    @GetMapping(value = "/print/{printerName}/{jobCount}")
    public SseEmitter registerToEvents(@PathVariable(value = "printerName") final String printerName,
                                       @PathVariable(value = "jobCount") final int jobCount) {
        // Allows 15 seconds per expected job, so jobCount 3 gives 3 * 15000 = 45000 ms before the
        // emitter times out.
        final Long timeout = TimeUnit.SECONDS.toMillis(15) * jobCount;
        SseEmitter sseEmitter = new SseEmitter(timeout);

        final PublishSubject<PrintJobStatusDto> uuidPublishSubject = this.escposService.getSubject(printerName);

        // A PublishSubject delivers only items emitted after subscribing, so the client should
        // open this stream before or while the jobs run. If sseEmitter::send throws, RxJava routes
        // the exception to the error consumer, which disposes the subscription and logs it at
        // debug level.
        Disposable subscription = uuidPublishSubject
                .sample(NYOMTATAS_SSE_SAMPLING_MILLIS, TimeUnit.MILLISECONDS)
                .subscribe(sseEmitter::send, log::debug);

        // Spring runs completion callbacks on normal completion, timeout and network error, so the
        // subject subscription is always released.
        sseEmitter.onCompletion(subscription::dispose);

        return sseEmitter;
    }

    public PrintController(final EscposService escposService) {
        this.escposService = escposService;
    }
}
