// Stand-in for the platform's web library: the shared HTTP client bean (cacheRestTemplate) that services of the
// parts inject for calls to other servers.
package com.zalmevel.framework.web.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class CommonRestTemplateConfig {

    @Bean
    public RestTemplate cacheRestTemplate() {
        return new RestTemplate();
    }
}
