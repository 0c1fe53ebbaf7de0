/*
 * Registers the five packing-related queue names with AsyncContainer when the bean starts. Each
 * name follows the same template as the queue expressions on the @AsyncListener methods of
 * EbuilderPackingTaskPublicListener, so the registered names and the listened names resolve to the
 * same strings.
 */
package com.zalmevel.ebuilder.common.packing.async;

import com.zalmevel.common.async.consumer.container.AsyncContainer;
import com.zalmevel.common.async.consumer.dynamic.queue.AsyncDynamicQueue;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EbuilderPackingQueueImpl implements AsyncDynamicQueue {
	
	@Value("${spring.application.name}")
	protected String applicationModuleName;
	
	/**
	 * No default is given, so the context fails to start if this property is absent.
	 */
	@Value("${weaver.ebuilder.packing.db-type}")
	protected String dbType;
	
	/**
	 * Defaults to "0" and is appended with no separator, so an application named "ebuilder" gets
	 * queues such as "Public-ebuilder-EbuildPackingQueue0".
	 */
	@Value("${weaver.publishkit.group:0}")
    private String publishkitGroupKey;
    
    /**
     * Runs once after injection, so all three property fields are filled before any queue name is
     * built.
     */
    @PostConstruct
	public String initAsyncDynamicQueue() {
		// 注册打包相关的动态队列：Public-{应用名}-{队列名}{分组}
		AsyncContainer.setAsyncDynamicQueue(
				new StringBuilder().append("Public-").append(applicationModuleName).append("-")
						.append("EbuildPackingQueue").append(publishkitGroupKey)
						.toString());

		AsyncContainer.setAsyncDynamicQueue(
				new StringBuilder().append("Public-").append(applicationModuleName).append("-")
						.append("Ebuilder-health-monitor").append(publishkitGroupKey)
						.toString());

		AsyncContainer.setAsyncDynamicQueue(
				new StringBuilder().append("Public-").append(applicationModuleName).append("-")
						.append("packing-file-monitor").append(publishkitGroupKey)
						.toString());
		AsyncContainer.setAsyncDynamicQueue(
				new StringBuilder().append("Public-").append(applicationModuleName).append("-")
						.append("packing-version-monitor").append(publishkitGroupKey)
						.toString());
		AsyncContainer.setAsyncDynamicQueue(
				new StringBuilder().append("Public-").append(applicationModuleName).append("-")
						.append("packingFinalResultQueue").append(publishkitGroupKey)
						.toString());

		return null;
	}

}
