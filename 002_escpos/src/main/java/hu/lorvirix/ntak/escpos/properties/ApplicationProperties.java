/*
 * Holds four boolean switches bound from the "application" configuration prefix, each false unless
 * it is set. The explicit getters and setters sit alongside Lombok's @Data. EscPosPreview reads
 * them to choose the row length for the test printer and whether and how it reports a simulated
 * print status.
 */
package hu.lorvirix.ntak.escpos.properties;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "application")
@Data
public class ApplicationProperties {
    /**
     * Together with sendCommandsToConnectedPrinter set to false, this makes showPreview emit
     * simulated statuses.
     */
    private boolean test;
    private boolean sendCommandsToConnectedPrinter;
    /**
     * Chooses between the two preview row lengths used for the test printer name.
     */
    private boolean simulateBigCharacterPrinter;
    /**
     * Selects SUCCESS when true and ERROR when false for simulated statuses.
     */
    private boolean simulateSuccessfulPrintJobs;

    public boolean isTest() {
        return test;
    }

    public boolean isSendCommandsToConnectedPrinter() {
        return sendCommandsToConnectedPrinter;
    }

    public boolean isSimulateBigCharacterPrinter() {
        return simulateBigCharacterPrinter;
    }

    public boolean isSimulateSuccessfulPrintJobs() {
        return simulateSuccessfulPrintJobs;
    }

    public void setTest(final boolean test) {
        this.test = test;
    }

    public void setSendCommandsToConnectedPrinter(final boolean sendCommandsToConnectedPrinter) {
        this.sendCommandsToConnectedPrinter = sendCommandsToConnectedPrinter;
    }

    public void setSimulateBigCharacterPrinter(final boolean simulateBigCharacterPrinter) {
        this.simulateBigCharacterPrinter = simulateBigCharacterPrinter;
    }

    public void setSimulateSuccessfulPrintJobs(final boolean simulateSuccessfulPrintJobs) {
        this.simulateSuccessfulPrintJobs = simulateSuccessfulPrintJobs;
    }
}
