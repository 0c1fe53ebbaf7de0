package com.zalmevel.ebuilder;

import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.datasource.api.util.DataSourceSpringContext;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentService;
import com.zalmevel.ebuilder.form.common.utils.service.ApplicationContextHelper;
import com.zalmevel.framework.context.WeaverSpringContext;
import org.springframework.boot.LazyInitializationExcludeFilter;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.test.mock.mockito.MockBean;
import org.springframework.context.annotation.Bean;

/**
 * For tests that start the program with spring.main.lazy-initialization=true: some beans of other parts cannot be
 * made yet (their implementations are still excluded from the build, see pom.xml), so those tests create only the
 * beans their jobs reach. The static application-context holders are still made at start, as in the eager program.
 * LayoutComponentService: its implementation (root src LayoutComponentServiceImpl) is still excluded, and the runner
 * DesignerSDKRunner needs it at start; drop the mock when it builds.
 */
@TestConfiguration
@MockBean(LayoutComponentService.class)
public class LazyStartConfig {

    @Bean
    static LazyInitializationExcludeFilter contextHolders() {
        return LazyInitializationExcludeFilter.forBeanTypes(EbuilderSpringUtils.class, ApplicationContextHelper.class,
                DataSourceSpringContext.class, WeaverSpringContext.class, SpringUtil.class);
    }
}
