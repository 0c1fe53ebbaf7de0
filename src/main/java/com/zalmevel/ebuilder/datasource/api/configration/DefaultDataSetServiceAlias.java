package com.zalmevel.ebuilder.datasource.api.configration;

import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * The services of a logic group are looked up as prefix + "LogicCommonService" / "DataSetServiceImpl"
 * (DataSourceBeanUtil.getBean). The prefix "default" names the program's own tables: its logic common service is
 * "defaultLogicCommonService", and its data-set service is the LOGIC data service, under the name
 * "defaultDataSetServiceImpl".
 */
@Configuration
public class DefaultDataSetServiceAlias {

    /**
     * Static, so the post processor can be built before the configuration class and the alias
     * exists before any lookup by name.
     */
    @Bean
    public static BeanFactoryPostProcessor defaultDataSetServiceImplAlias() {
        // "defaultDataSetServiceImpl" becomes a second name of the bean "logicDataService"; no new
        // bean is created.
        return beanFactory -> beanFactory.registerAlias("logicDataService", "defaultDataSetServiceImpl");
    }
}
