package com.pelvanix.saasinfra.saascontroller.config;

import com.pelvanix.saasinfra.saascontroller.storage.store.SaasControllerSettingsStore;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the controller's shared beans: the settings store the tools use.
 */
@Configuration
public class CommonBeansConfiguration {

    @Bean
    public SaasControllerSettingsStore saasControllerSettingsStore() {
        return new SaasControllerSettingsStore(System.getProperty("settings.store.dir", "settings-store"));
    }
}
