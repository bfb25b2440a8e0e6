/*
 * Command-line entry point that starts a Spring context with no web server. Spring Boot calls run
 * once the context is up, and run hands the arguments to the restore service. main then closes the
 * context and exits the JVM with status 0.
 */
package com.pelvanix.saasinfra.saastools.scoauthRestore;

import com.pelvanix.common.MainUtils;
import com.pelvanix.saasinfra.saascontroller.config.CommonBeansConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import({CommonBeansConfiguration.class})
public class SCOAuthRecordRestore implements CommandLineRunner {

    @Autowired
    private SCOAuthRecordsRestoreService scoAuthRecordsRestoreService;

    public static void main(String[] args) {
        MainUtils.init();
        SpringApplication app = new SpringApplication(SCOAuthRecordRestore.class);
        app.setWebApplicationType(WebApplicationType.NONE);
        // app.run returns only after the runner has finished, so the restore is complete before
        // close. An exception from the restore leaves main before System.exit is reached.
        app.run(args).close();
        System.exit(0);
    }

    @Override
    public void run(String... args) throws Exception {
        scoAuthRecordsRestoreService.loader(args);
    }
}
