package com.zalmevel.ebuilder.form.filter;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Puts the form service's licence check in front of the form routes it guards: /api/ebuilder{appId}/form/** (the
 * paths its own code matches, such as /api/ebuilder* /form/datarecycle/**), where a request names its form or app by
 * cid.
 */
@Configuration
public class LicenseFilterConfig implements WebMvcConfigurer {

    @Autowired
    private LicenseFilter licenseFilter;

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // The * stays within one path segment, so /api/ebuilder123/form/... is guarded, but a
        // prefix spanning more segments is not.
        registry.addInterceptor(licenseFilter).addPathPatterns("/api/ebuilder*/form/**")
                // the business-id service (/api/{module}/{submodule}/ebBusinessId) names no form or app
                .excludePathPatterns("/api/*/*/ebBusinessId/**");
    }
}
