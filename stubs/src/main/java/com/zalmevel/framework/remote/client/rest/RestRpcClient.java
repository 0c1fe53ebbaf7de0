// Stand-in for RestRpcClient of the platform framework (REST calls to another service's RPC interface).
// In one program every service is a local bean: a call is served by the bean that implements the named interface.
package com.zalmevel.framework.remote.client.rest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.framework.remote.client.entity.RestRpcEntity;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Component;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@Component
public class RestRpcClient {
    private final ApplicationContext context;

    public RestRpcClient(ApplicationContext context) {
        this.context = context;
    }

    /** Calls the method on the bean that implements the entity's service interface. */
    public Object invoke(RestRpcEntity entity, Method method, Object[] args) {
        try {
            Class<?> type = Class.forName(entity.getService());
            Object bean = context.getBean(type);
            return method.invoke(bean, args);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no service " + entity.getService(), e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }

    /**
     * Serves a call given as JSON (serviceName, methodName, restParameterTypes, restArguments) on the local bean of the
     * service interface; answers the result as JSON.
     */
    public String doInvoke(String paramsJson) {
        JSONObject params = JSON.parseObject(paramsJson);
        try {
            Class<?> type = Class.forName(params.getString("serviceName"));
            JSONArray typeNames = params.getJSONArray("restParameterTypes");
            JSONArray args = params.getJSONArray("restArguments");
            int n = typeNames == null ? 0 : typeNames.size();
            Class<?>[] types = new Class<?>[n];
            Object[] values = new Object[n];
            for (int i = 0; i < n; i++) {
                types[i] = Class.forName(typeNames.getString(i));
                values[i] = args == null || args.size() <= i ? null : args.getObject(i, types[i]);
            }
            Method method = type.getMethod(params.getString("methodName"), types);
            return JSON.toJSONString(method.invoke(context.getBean(type), values));
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalStateException("cannot call " + params.getString("serviceName") + "." + params.getString("methodName"), e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        }
    }
}
