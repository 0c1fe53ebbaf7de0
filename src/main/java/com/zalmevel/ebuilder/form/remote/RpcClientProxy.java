/*
 * Turns calls on a Java interface into generic REST RPC requests: create stores the group,
 * interface and client, getProxy wraps them in a JDK dynamic proxy, and invoke runs on every call.
 * Object methods are answered locally by identity. Any other call is packed into RestRpcParams,
 * serialized with fastjson and sent through RestRpcClient.doInvoke, and the JSON reply is parsed
 * back into the method's return type.
 */
package com.zalmevel.ebuilder.form.remote;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.form.util.FormUtils;
import com.zalmevel.framework.remote.client.rest.RestRpcClient;
import com.zalmevel.framework.remote.entity.RestRpcParams;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RpcClientProxy<T> implements InvocationHandler {
    private static final Logger log = LoggerFactory.getLogger(RpcClientProxy.class);
    private String group;

    private RestRpcClient restRpcClient;

    private Class<T> proxyInterface;

    private RpcClientProxy(String group, Class<T> proxyInterface, RestRpcClient rpcClient) {
        this.group = group;
        this.restRpcClient = rpcClient;
        this.proxyInterface = proxyInterface;
    }

    public static <T> RpcClientProxy<T> create(String group, Class<T> proxyInterface, RestRpcClient restRpcClient) {
        return new RpcClientProxy<T>(group, proxyInterface, restRpcClient);
    }

    public T getProxy() {
        // The unchecked cast holds because the proxy implements only proxyInterface, which must be
        // an interface or newProxyInstance throws.
        return (T) Proxy.newProxyInstance(proxyInterface.getClassLoader(), new Class[]{proxyInterface}, this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // equals, hashCode and toString are not sent remotely; equals compares proxy identity, so
        // two proxies over the same service are unequal.
        if (method.getDeclaringClass() == Object.class) {
            switch (method.getName()) {
                case "equals":
                    return proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                default:
                    return proxyInterface.getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
            }
        }
        RestRpcParams restRpcParams = new RestRpcParams();
        restRpcParams.setGroup(group);
        restRpcParams.setRestArguments(args);
        restRpcParams.setMethodName(method.getName());
        restRpcParams.setServiceName(proxyInterface.getName());
        // Parameter types are joined by class name and then split again, so (Long, String) becomes
        // "java.lang.Long,java.lang.String" and then a two-element array; when the join returns
        // null, an empty array is sent.
        String parameterTypes = FormUtils.listJoinString(Arrays.asList(method.getParameterTypes()), ",", Class::getName);
        restRpcParams.setRestParameterTypes(Objects.nonNull(parameterTypes) ? parameterTypes.split(",") : new String[]{});
        Map<String, Object> attachments = new HashMap<>();
        attachments.put("dubboApplication", "weaver-ebuilder-form-service");
        restRpcParams.setAttachments(attachments);
        String s = restRpcClient.doInvoke(JSON.toJSONString(restRpcParams));
        // Parsing against the generic return type keeps type arguments, so a List<Long> result is
        // built with its element type rather than raw JSON.
        return JSON.parseObject(s, method.getGenericReturnType());
    }
}
