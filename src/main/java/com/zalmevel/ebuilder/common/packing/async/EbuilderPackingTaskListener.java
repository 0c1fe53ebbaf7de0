/*
 * Consumes packing tasks from an async message queue and hands each task's EbuilderPackingContext
 * to PackingServiceImpl.handlePackingTask. Once that call returns, it sends back a result bean
 * marked successful. The log line records the requesting service name and the full context before
 * any work starts.
 */
package com.zalmevel.ebuilder.common.packing.async;

import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.packing.service.impl.PackingServiceImpl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Deprecated
@Component("EbuilderPackingTaskListener")
public class EbuilderPackingTaskListener {
	private final  Logger logger = LoggerFactory.getLogger(getClass());
	@Autowired
	PackingServiceImpl packingService;

	/**
	 * The queue name is resolved from the application name and the configured packing database
	 * type, so each service and database type listens on its own queue.
	 */
	@AsyncListener(queues = "${spring.application.name}-${weaver.ebuilder.packing.db-type}-EbuildPackingQueue")
    public <T> AsyncListenerResultBean receive(AsyncBean<EbuilderPackingContext> asyncBean){
		EbuilderPackingContext messageBean = asyncBean.getMessage();
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        logger.info("导出任务执行："+messageBean.getServiceName()+"服务收到新的打包任务===========" + messageBean);
        // Status is set to success before packing runs, so an exception thrown by handlePackingTask
        // propagates out of this method instead of producing a false result bean.
        asyncListenerResultBean.setStatus(true);
        packingService.handlePackingTask(messageBean);
        return asyncListenerResultBean;
    }
}
