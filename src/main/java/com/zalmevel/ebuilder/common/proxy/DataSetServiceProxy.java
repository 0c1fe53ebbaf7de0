/*
 * Spring component that lazily builds a single JDK dynamic proxy of DataSetService. The proxy is
 * backed by the injected service and a DataSetServiceInvocationHandler, so callers get its error
 * logging and BusinessException conversion. get() lets code without injection reach the proxy
 * through the Spring context.
 */
package com.zalmevel.ebuilder.common.proxy;

import com.zalmevel.ebuilder.common.service.LogPersistService;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.lang.reflect.Proxy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 为数据源接口提供代理：调用异常时记录日志并抛出 BusinessException
 */
@Component
public class DataSetServiceProxy {
    private static final Logger log = LoggerFactory.getLogger(DataSetServiceProxy.class);

    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private LogPersistService logPersistService;

    private DataSetService dataSetServiceProxy;

    /**
     * @return 数据源接口代理对象
     */
    public DataSetService getProxy() {
        try {
            if (dataSetServiceProxy == null) {
                // The lock is the class object, so it is shared by every instance of this
                // component.
                synchronized (DataSetServiceProxy.class) {
                    // Checked again inside the lock, so a thread that waited for the lock reuses
                    // the proxy built by the first thread instead of building another.
                    if (dataSetServiceProxy == null) {
                        dataSetServiceProxy = (DataSetService) Proxy.newProxyInstance(DataSetService.class.getClassLoader(),
                                new Class<?>[]{DataSetService.class},
                                new DataSetServiceInvocationHandler(dataSetService, logPersistService));
                    }
                }
            }
            return dataSetServiceProxy;
        } catch (Exception e) {
            log.error("DataSetServiceProxy.getProxy exception: ", e);
            // If building the proxy throws, the raw service is returned, and calls through it skip
            // the handler's logging and exception conversion.
            return dataSetService;
        }
    }

    /**
     * @return 数据源接口代理对象
     */
    public static DataSetService get() {
        return EbuilderSpringUtils.getBean(DataSetServiceProxy.class).getProxy();
    }

}
