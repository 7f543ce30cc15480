/*
 * Starts the Spring Boot application and, once the context is up, logs a banner with the active
 * profiles taken from the returned context's environment.
 */
package hu.lorvirix.ntak.escpos;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

@SpringBootApplication
public class EscposClientApplication {

    private static final Logger log = LogManager.getLogger(EscposClientApplication.class);

    public static void main(final String[] args) {
        // SpringApplication.run returns only after the context has started, so the banner below is
        // logged after startup.
        final ConfigurableApplicationContext context = SpringApplication.run(EscposClientApplication.class, args);

        log.info("\n----------------------------------------------------------\n" +
                "Application 'VENDÉGEM nyomtató szolgáltatás' is running!\n" +
                "Profile(s): {}\n" +
                "----------------------------------------------------------", (Object[]) context.getEnvironment().getActiveProfiles());
    }

}
