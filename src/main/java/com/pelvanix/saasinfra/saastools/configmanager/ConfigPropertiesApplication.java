/*
 * Starts a non-web Spring Boot context with the common beans imported, and Spring calls run once
 * the context is up, passing the program arguments to ConfigProperties.loader. main then closes
 * the context and exits with status 0, so the process ends when loading finishes; an exception
 * from loader propagates out of application.run and skips that exit.
 */
package com.pelvanix.saasinfra.saastools.configmanager;

import com.pelvanix.common.MainUtils;
import com.pelvanix.saasinfra.saascontroller.config.CommonBeansConfiguration;
import com.pelvanix.saasinfra.saastools.configmanager.components.ConfigProperties;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Import;

@SpringBootApplication
@Import(CommonBeansConfiguration.class)

public class ConfigPropertiesApplication implements CommandLineRunner {

    @Autowired
    private ConfigProperties configProperties;

    public static void main(String[] args) {
        MainUtils.init();
        SpringApplication application = new SpringApplication(ConfigPropertiesApplication.class);
        application.setWebApplicationType(WebApplicationType.NONE);
        ConfigurableApplicationContext applicationContext = application.run(args);
        applicationContext.close();
        System.exit(0);
    }

    @Override
    public void run(String... args) throws Exception {
        configProperties.loader(args);
    }
}
