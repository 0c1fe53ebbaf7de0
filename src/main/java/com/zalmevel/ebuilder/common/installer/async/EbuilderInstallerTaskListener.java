/*
 * Consumes three message queues, each named from the application name and the configured database
 * type, and hands each message to InstallerService for import, undo or post-processing. The import
 * and post-process listeners share one cache region, "ebuilder-installer", and use it as a
 * per-task guard so that a repeated delivery of the same task id is skipped for 1800 cache time
 * units. The undo listener has no such guard. All three set a successful status in their result,
 * apart from a skipped post-process message, which gets null.
 */
package com.zalmevel.ebuilder.common.installer.async;

import cn.hutool.core.bean.BeanUtil;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.async.bean.AsyncBean;
import com.zalmevel.common.async.consumer.anno.method.AsyncListener;
import com.zalmevel.common.async.consumer.bean.listener.AsyncListenerResultBean;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderUndoContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.service.InstallerService;
import com.zalmevel.ebuilder.common.installer.utils.Util;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description: 安装任务监听器
 */
@Deprecated
@Component("EbuilderInstallerTaskListener")
public class EbuilderInstallerTaskListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    private BaseCache baseCache;

    @Autowired
    InstallerService installerService;

    @AsyncListener(queues = "${spring.application.name}-${weaver.ebuilder.installer.db-type}-EbuildInstallerQueue")
    public AsyncListenerResultBean receive(AsyncBean<EbuilderInstallerContext> asyncBean) {
        EbuilderInstallerContext installerContext = asyncBean.getMessage();
        Long taskId = installerContext.getTaskId();
        String applicationModuleName = installerContext.getServiceName();
        // The guard key joins service name, queue tag and task id, so service "crm" with task 7
        // reads "crm:EbuildInstallerQueue:7". Any value other than "1" lets the task run.
        String taskHandleFlag = Util.null2String(baseCache.get("ebuilder-installer", applicationModuleName + ":" + "EbuildInstallerQueue" + ":" + taskId));
        if (!"1".equals(taskHandleFlag)) {
            // The flag is written before importDatas runs, so a redelivery during a long import is
            // skipped. If the import throws, the flag stays and a retry within the expiry is
            // skipped too.
            baseCache.set("ebuilder-installer", applicationModuleName + ":" + "EbuildInstallerQueue" + ":" + taskId, "1", 60 * 30);
            EbuilderInstallerContext copyBean = new EbuilderInstallerContext();
            // The copy leaves out dataMap so the log shows the task metadata without the bulk
            // data. The uncopied context, dataMap included, goes to the import.
            BeanUtil.copyProperties(installerContext, copyBean, "dataMap");
            logger.info("EbuilderInstallerTaskListener ==> receive install task:{}", JSON.toJSONString(copyBean));
            installerService.importDatas(installerContext);
        }
        // 创建返回对象
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();
        // The status is true whether the task ran or was skipped as a duplicate.
        asyncListenerResultBean.setStatus(true);
        return asyncListenerResultBean;
    }


    @AsyncListener(queues = "${spring.application.name}-${weaver.ebuilder.installer.db-type}-EbuildUndoQueue")
    public <T> AsyncListenerResultBean receiveUndo(AsyncBean<EbuilderUndoContext> asyncBean) {
        EbuilderUndoContext messageBean = asyncBean.getMessage();

        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();

        logger.info("打包SDK收到回滚任务,taskId{}" + JSON.toJSONString(messageBean), messageBean.getTaskId());

        // 创建返回对象
        asyncListenerResultBean.setStatus(true);
        // No cache check here, so each delivery of an undo message runs undoDatas again.
        installerService.undoDatas(messageBean);
        return asyncListenerResultBean;
    }



    @AsyncListener(queues = "${spring.application.name}-${weaver.ebuilder.installer.db-type}-PostProcessQueue")
    public <T> AsyncListenerResultBean receivePostProcess(AsyncBean<PostProcessContext> asyncBean) {
        PostProcessContext messageBean = asyncBean.getMessage();
        Long taskId = messageBean.getTaskId();
        String applicationModuleName = messageBean.getApplicationName();
        String messageStatus = Util.null2String(baseCache.get("ebuilder-installer", applicationModuleName + ":" + "PostProcessQueue" + ":" + taskId));
        // A duplicate returns null here rather than a result bean.
        if(StringUtils.equals(messageStatus,"1")){
            return null;
        }
        // The flag is set before handlePostProcess for the same reason as in the import listener:
        // a redelivery within the expiry is skipped even if this run fails.
        baseCache.set("ebuilder-installer", applicationModuleName + ":" + "PostProcessQueue" + ":" + taskId, "1", 60 * 30);

        // 创建返回对象
        AsyncListenerResultBean asyncListenerResultBean = new AsyncListenerResultBean();


        // 后置任务
        logger.info("打包SDK收到后置处理任务,messageBean:" + messageBean.toString());
        asyncListenerResultBean.setStatus(true);
        installerService.handlePostProcess(messageBean);
        return asyncListenerResultBean;
    }
}
