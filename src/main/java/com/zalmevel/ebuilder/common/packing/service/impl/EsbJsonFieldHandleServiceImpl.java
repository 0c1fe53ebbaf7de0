/*
 * Implements the JSON field hook by looking up the Spring bean named "esbExportHandleServiceImpl"
 * on each call and passing the data map straight to its handle method. The context used for the
 * lookup arrives through setApplicationContext, which Spring calls while initializing the bean,
 * before handle can run.
 */
package com.zalmevel.ebuilder.common.packing.service.impl;

import com.zalmevel.ebuilder.common.packing.service.EsbExportHandleService;
import com.zalmevel.ebuilder.common.packing.service.EsbJsonFieldHandleService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Deprecated
@Service
public class EsbJsonFieldHandleServiceImpl implements EsbJsonFieldHandleService, ApplicationContextAware {

    /**
     * Set once by Spring through ApplicationContextAware and read only by handle.
     */
    private ApplicationContext applicationContext;

    @Override
    public void handle(HashMap<String, List<Map>> dataMap) {

        //-------------------------------处理ESB json字段导出-----------------------------------------
		EsbExportHandleService esbDataHandleService = (EsbExportHandleService) applicationContext.getBean("esbExportHandleServiceImpl");
		if (null != esbDataHandleService) {
			esbDataHandleService.handle(dataMap);
		}
    }

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		this.applicationContext = applicationContext;
	}


}
