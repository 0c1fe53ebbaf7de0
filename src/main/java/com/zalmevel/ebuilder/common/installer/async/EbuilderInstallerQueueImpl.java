/*
 * At bean initialisation, registers ten dynamic async queue names with the shared AsyncContainer.
 * Each name is built from a "Public-" prefix, the Spring application name and a fixed label. Eight
 * of them end with the publishkit group key, so deployments in different groups get distinct queue
 * names. The two multi-module queues carry no suffix and are therefore the same name for every
 * group.
 */
package com.zalmevel.ebuilder.common.installer.async;

import com.zalmevel.common.async.consumer.container.AsyncContainer;
import com.zalmevel.common.async.consumer.dynamic.queue.AsyncDynamicQueue;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EbuilderInstallerQueueImpl implements AsyncDynamicQueue {

	private final static Logger logger = LoggerFactory.getLogger(EbuilderInstallerQueueImpl.class);

	/**
	 * Part of every queue name, so instances of different applications register different queues.
	 */
	@Value("${spring.application.name}")
	protected String applicationModuleName;

	/**
	 * Defaults to "0" when the property is absent; with application name app this gives names such
	 * as "Public-app-EbuildInstallerQueue0".
	 */
	@Value("${weaver.publishkit.group:0}")
	private String publishkitGroupKey;

	@PostConstruct
	public String initAsyncDynamicQueue() {
		logger.info("EbuilderInstallerQueueImpl initAsyncDynamicQueue start");
		// The label is concatenated directly to the group key with no separator, so label "X" and
		// group "1" yield "...-X1".
		AsyncContainer
			.setAsyncDynamicQueue("Public-" + applicationModuleName + "-" + "EbuildInstallerQueue"
				+ publishkitGroupKey);
		AsyncContainer.setAsyncDynamicQueue(
			"Public-" + applicationModuleName + "-" + "PostProcessQueue"
				+ publishkitGroupKey);
		AsyncContainer.setAsyncDynamicQueue("Public-" + applicationModuleName + "-"
			+ "installer-health-monitor" + publishkitGroupKey);
		AsyncContainer.setAsyncDynamicQueue("Public-" + applicationModuleName + "-"
			+ "installer-file-monitor" + publishkitGroupKey);
		AsyncContainer.setAsyncDynamicQueue("Public-" + applicationModuleName + "-"
			+ "installer-version-monitor" + publishkitGroupKey);
		AsyncContainer.setAsyncDynamicQueue("Public-" + applicationModuleName + "-"
			+ "InstallerRollBackQueue" + publishkitGroupKey);
		AsyncContainer.setAsyncDynamicQueue("Public-" + applicationModuleName + "-"
			+ "installerFinalResultQueue" + publishkitGroupKey);
		// No group key is appended here, unlike the queues above.
		AsyncContainer.setAsyncDynamicQueue(
			"Public-" + applicationModuleName + "-" + "MULTI_MODULE_POST_HANDLE_QUEUE");
		AsyncContainer
			.setAsyncDynamicQueue("Public-" + applicationModuleName + "-"
				+ "installer-jar-monitor" + publishkitGroupKey);
		// Like the other multi-module queue, this one also omits the group key.
		AsyncContainer.setAsyncDynamicQueue(
			"Public-" + applicationModuleName + "-" + "MULTI_MODULE_DYNAMIC_HANDLE_QUEUE");
		logger.info("EbuilderInstallerQueueImpl initAsyncDynamicQueue end");
		// The return value carries nothing; it is always null.
		return null;
	}

}
