/*
 * At the end of Spring Boot startup, adds this application's name to a shared set kept in
 * BaseCache under region WEAVER_DATA_SOURCE and key DATASOURCE_SERVICE_KEY. It does this by
 * reading the set, adding to it and writing it back.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.zalmevel.common.cache.base.BaseCache;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.CommandLineRunner;
import org.springframework.stereotype.Component;

/**
 * SpringBoot容器初始化服务时，服务启动完成时，将当前服务注册到数据集合服务缓存
 */
@Component
public class DSServiceRegister implements CommandLineRunner {

    private static final Logger logger = LoggerFactory.getLogger(DSServiceRegister.class);

    @Autowired
    private BaseCache baseCache;

    @Value("${spring.application.name:}")
    private String serviceName;

    @Override
    public void run(String... args) throws Exception {
        Set<String> serviceNameSet = (Set<String>) baseCache.get("WEAVER_DATA_SOURCE", "DATASOURCE_SERVICE_KEY");
        // A missing or empty entry starts a new set. Because it is a Set, a restart of the same
        // service leaves one entry, not two.
        if (CollectionUtils.isEmpty(serviceNameSet)) {
            serviceNameSet = new HashSet<>();
        }
        serviceNameSet.add(serviceName);
        baseCache.set("WEAVER_DATA_SOURCE", "DATASOURCE_SERVICE_KEY", serviceNameSet);
        logger.info("服务【" + serviceName + "】注册到数据集合群组");
    }
}
