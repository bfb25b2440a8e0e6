package com.pelvanix.saasinfra.saastools.scoauthBackup;

import com.pelvanix.common.MainUtils;
import com.pelvanix.saasinfra.saascontroller.config.CommonBeansConfiguration;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

/**
 * Class as part of entry point of saas-tools for converting the SC Oauth Authetication object
 */
@SpringBootApplication
@Import(CommonBeansConfiguration.class)
public class SCOAuthRecordBackup implements CommandLineRunner {
    /**
     * Service to start converting the SC Oauth records.
     */
    @Autowired
    private SCOAuthRecordsBackupService scoAuthRecordsBackupService;

    /**
     * Main  method
     *
     * @param args default args for main
     */
    public static void main(String[] args) {
        // Same startup order as the other tools: MainUtils.init, then a non-web Spring context,
        // closed after run() and followed by an explicit exit.
        MainUtils.init();
        SpringApplication application = new SpringApplication(SCOAuthRecordBackup.class);
        application.setWebApplicationType(WebApplicationType.NONE);
        ConfigurableApplicationContext applicationContext = application.run(args);
        applicationContext.close();
        System.exit(0);
    }

    /**
     * Entry run method where all the operation starts.
     *
     * @param args main args
     * @throws Exception from service
     */
    @Override
    public void run(String... args) throws Exception {
        // The service pulls the records from the settings store, converts them, writes them to a
        // file and uploads that file to S3.
        scoAuthRecordsBackupService.loader(args);
    }
}
