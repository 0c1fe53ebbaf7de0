// Stand-in for the platform's cache library configuration: the RestTemplate bean "cacheRestTemplate" that services
// inject by that name for HTTP calls between the platform's servers (here all one program).
package com.zalmevel.common.cache.rest;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.client.RestTemplate;

@Configuration
public class CacheRestTemplateConfig {

    @Bean("cacheRestTemplate")
    public RestTemplate cacheRestTemplate() {
        return new RestTemplate();
    }
}
