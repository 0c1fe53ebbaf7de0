// Stand-in for the platform's message-queue client: delivers a message to the @AsyncListener of its queue in this
// application context, on a worker thread, with the sender's tenant and user set. A queue without a listener is refused.
package com.zalmevel.common.async.producer.client;

import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.container.AsyncListenerRegistrar;
import com.zalmevel.common.async.producer.bean.send.AsyncSendResultBean;
import com.zalmevel.common.threadPool.entity.LocalRunnable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@Component
public class AsyncClient {

    private static final Logger LOG = LoggerFactory.getLogger(AsyncClient.class);

    @Autowired
    private AsyncListenerRegistrar listenerRegistrar;

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public AsyncSendResultBean send(AsyncBean<?> asyncBean) {
        Object[] listener = asyncBean == null ? null : listenerRegistrar.getListener(asyncBean.getQueue());
        if (listener == null) {
            return new AsyncSendResultBean(false, "no listener for queue " + (asyncBean == null ? null : asyncBean.getQueue()));
        }
        Object bean = listener[0];
        Method method = (Method) listener[1];
        ReflectionUtils.makeAccessible(method);
        executor.execute(new LocalRunnable(asyncBean.getTenantKey(), asyncBean.getEmployeeId()) {
            @Override
            public void execute() throws Exception {
                try {
                    method.invoke(bean, asyncBean);
                } catch (Exception e) {
                    LOG.error("listener of queue {} failed", asyncBean.getQueue(), e);
                }
            }
        });
        return new AsyncSendResultBean(true, null);
    }
}
