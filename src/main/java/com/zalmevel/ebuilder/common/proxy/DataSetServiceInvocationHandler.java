/*
 * Forwards each proxied call to the wrapped DataSetService by reflection. Any failure is logged,
 * persisted through LogPersistService and rethrown as a BusinessException with a localized
 * message.
 */
package com.zalmevel.ebuilder.common.proxy;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.exception.BusinessException;
import com.zalmevel.ebuilder.common.service.LogPersistService;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.datasource.api.ex.DSException;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DataSetServiceInvocationHandler implements InvocationHandler {
    private static final Logger log = LoggerFactory.getLogger(DataSetServiceInvocationHandler.class);
    private DataSetService dataSetService;
    private LogPersistService logPersistService;

    public DataSetServiceInvocationHandler(DataSetService dataSetService, LogPersistService logPersistService) {
        this.dataSetService = dataSetService;
        this.logPersistService = logPersistService;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        try {
            // Reflection wraps an exception thrown by the service in InvocationTargetException, so
            // e.getCause() below is the service's own exception.
            return method.invoke(dataSetService, args);
        } catch (Exception e) {
            log.error("调用数据源接口时出现异常", e);
            // The arguments are serialized only when debug logging is on, which avoids the JSON
            // cost otherwise.
            if(log.isDebugEnabled()) {
                log.debug("调用数据源接口时出现异常，请求参数：{}", JSONUtil.stringify(args));
            }
            // Records DataSetServiceProxy as the source class, not this handler.
            logPersistService.save(e, DataSetServiceProxy.class, method.getName(), null, e.getStackTrace(), args);
            String msg = SystemEnv.getHtmlLabelName(263534L, "调用数据源接口时出现异常");
            // Only a DSException thrown by the service adds its own message to the localized text.
            if(e.getCause() instanceof DSException) {
                DSException exception = (DSException)e.getCause();
                msg += ": " + exception.getMsg();
            }
            // The original exception is kept as the cause under the code
            // EBUILDER_DATASOURCE_REQUEST_ERR.
            throw new BusinessException(msg, "EBUILDER_DATASOURCE_REQUEST_ERR", false, e);
        }
    }
}
