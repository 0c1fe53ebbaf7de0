/*
 * Wraps a message and a queue name in an AsyncBean and hands it to the injected AsyncClient for
 * sending.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.producer.client.AsyncClient;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AsyncClientUtil {
    @Autowired
    protected AsyncClient asyncClient;

    /**
     * Each call builds a new bean, so no state is shared between sends.
     */
    public void doSend(Object message,String queue){
        AsyncBean asyncBean = new AsyncBean();
        asyncBean.setMessage(message);
        asyncBean.setQueue(queue);
        asyncClient.send(asyncBean);
    }
}
