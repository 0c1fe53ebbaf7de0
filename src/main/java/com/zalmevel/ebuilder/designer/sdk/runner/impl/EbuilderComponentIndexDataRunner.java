/*
 * Runs a tenant-wide refresh that feeds layout components and page datasets, one page at a time,
 * to each LayoutComponentIndexHandler bean that asks for historical data to be flushed. For each
 * of them it inserts the component properties the handler produces that are not already stored.
 * The steps are coordinated through a shared cache. A running flag acts as a lock that expires
 * after lockTime, an interrupt flag lets interruptProcess stop the loop, and total and finished
 * page counters feed getProgress. One code execution log row per handler version and tenant marks
 * the handler as taken, so later calls skip it.
 */
package com.zalmevel.ebuilder.designer.sdk.runner.impl;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.enums.BelongModule;
import com.zalmevel.ebuilder.common.module.designer.entity.CodeExecLogEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.ComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentPropEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageDatasetEntity;
import com.zalmevel.ebuilder.common.spring.EbuilderSpringUtils;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.coms.ei.index.LayoutComponentIndexHandler;
import com.zalmevel.ebuilder.designer.sdk.remote.ComponentService;
import com.zalmevel.ebuilder.designer.sdk.runner.EbuilderDataRunner;
import com.zalmevel.ebuilder.designer.sdk.runner.RunnerStatus;
import com.zalmevel.ebuilder.designer.sdk.service.CodeExecLogService;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentPropService;
import com.zalmevel.ebuilder.designer.sdk.service.LayoutComponentService;
import com.zalmevel.ebuilder.designer.sdk.service.PageDatasetService;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 组件索引数据执行器
 * 目前实现数据刷新目的
 */

@Service
public class EbuilderComponentIndexDataRunner implements EbuilderDataRunner {

    private static final Logger log = LoggerFactory.getLogger(EbuilderComponentIndexDataRunner.class);

    /**
     *  方法所在类路径
     */
    private final String classPath = "EbuilderComponentIndexDataRunner";

    @Resource
    private PageDatasetService pageDatasetService;

    @Resource
    private LayoutComponentService layoutComponentService;

    @Resource
    private LayoutComponentPropService layoutComponentPropService;

    @Resource
    private CodeExecLogService codeExecLogService;

    @Resource
    private ComponentService componentService;

    @Resource
    private BaseCache baseCache;

    /**
     * Prefixes every cache key together with classPath, so the keys are kept apart for each
     * application name.
     */
    @Value("${spring.application.name:weaver-ebuilder-designer-service}")
    private String applicationName;

    //锁时间
    private final int lockTime = 24 * 60 * 60;

    @Override
    public String getClassPath() {
        return classPath;
    }

    /**
     * @description: 代码执行
     */
    @Override
    public Map<String, Object> execute(String tenantKey) {
        Map<String,Object> execStatus = new HashMap<>();
        // The key is lowercased the same way in execute, interruptProcess and getProgress, so all
        // three read and write the same cache entries and log rows.
        tenantKey = tenantKey.toLowerCase();
        String executeKey = getPrefixKey();
        String executeTotalPageKey = getExecuteTotalPageKey(executeKey);
        String finishedPageKey = getFinishedPageKey(executeKey);
        //判断当前内容是否被执行
        int currentStatus = Util.getIntValue(baseCache.get("EBUILDER_DESIGNER",executeKey,tenantKey),0);
        // A value of 1 means another call holds the lock. This call then returns RUNNING with the
        // current progress and does no work.
        if(currentStatus == 1){
            //代码执行中
            execStatus.put("status",RunnerStatus.RUNNING.getCode());
            execStatus.put("message",RunnerStatus.RUNNING.getMessage());
            execStatus.put("progress",getProgress(tenantKey));
            return execStatus;
        }
        //更新锁状态为正在执行
        baseCache.set("EBUILDER_DESIGNER",executeKey,tenantKey, 1, lockTime); // 获取到锁 24小时之后自动删除
        // Clears an interrupt flag left by an earlier interruptProcess; without this the loop
        // would stop on its first page.
        baseCache.del("EBUILDER_DESIGNER",getInterruptKey(),tenantKey);
        ObjectProvider<LayoutComponentIndexHandler> propRunners = EbuilderSpringUtils.getBeanProvider(LayoutComponentIndexHandler.class);
        List<LayoutComponentIndexHandler> readyExecRunner = new ArrayList<>();
        List<CodeExecLogEntity> logList = new ArrayList<>();
        for (LayoutComponentIndexHandler propRunner : propRunners) {
            // The log class path is this class name followed by the handler version. For example,
            // version 2 gives "EbuilderComponentIndexDataRunner2", so each version is tracked
            // separately for each tenant.
            String runnerClassPath = this.classPath + propRunner.version();
            //如果不刷新历史数据，则不执行
            if(propRunner.flushHistoricalData() == false){
                continue;
            }
            //保存执行sql入库信息
            CodeExecLogEntity logEntity = new CodeExecLogEntity();
            logEntity.setId(IdGenerator.generate());
            logEntity.setCreator(-1l);
            logEntity.setDeleteType(0);
            logEntity.setTenantKey(tenantKey);
            logEntity.setExecStatus(0);
            logEntity.setClassPath(runnerClassPath);
            // When existOrCreate returns true, the handler is skipped. Otherwise the entity is
            // kept so its status can be set to 1 once all pages finish.
            if (codeExecLogService.existOrCreate(logEntity)) {
                continue;
            }
            logList.add(logEntity);
            readyExecRunner.add(propRunner);
        }
        //当logList为空，说明本次所有代码已经全部执行 无需再执行了，释放锁
        if(logList.size() == 0){
            // No handler needs to run, so the lock and counters are dropped and FREE is returned.
            clearCache();
            execStatus.put("status",RunnerStatus.FREE.getCode());
            execStatus.put("message",RunnerStatus.FREE.getMessage());
            return execStatus;
        }
        try {
            //设计器自身组件无需刷新组件属性
            List<ComponentEntity> formComps = componentService.listComponent(BelongModule.EBUILDERFORM, -1L, tenantKey);
            // Components whose prop is "FORM" are excluded, along with the three fixed container
            // types added below.
            List<String> noFlushCompTypes = formComps.stream().filter(comp -> "FORM".equals(comp.getProp())).map(ComponentEntity::getType).collect(Collectors.toList());
            noFlushCompTypes.add("InternalContainer");
            noFlushCompTypes.add("MultiColumn");
            noFlushCompTypes.add("Aggregate");
            //开始遍历所有组件并处理属性
            String lastRunCompId = null;
            int pageSize = 100;
            // Only the first queries ask for a total count; later pages pass false because the
            // page totals are already known.
            Page<LayoutComponentEntity> comps = new Page(1,pageSize,true);
            // Components are paged by cursor: lastRunCompId starts as null, and each later query
            // asks for page 1 after the last id seen. Datasets below use ordinary page numbers
            // instead.
            layoutComponentService.listIdsByTenant(comps,lastRunCompId,tenantKey);
            Page<Long> pageDatasetIds = new Page(1,pageSize,true);
            pageDatasetService.listIdsByTenant(pageDatasetIds,tenantKey);
            // The division rounds up: 250 components with a page size of 100 give 3 pages, and 0
            // components give 0.
            int compForEachCount = new BigDecimal(comps.getTotal()).divide(new BigDecimal(pageSize), RoundingMode.UP).intValue();
            int pageDatasetForEachCount = new BigDecimal(pageDatasetIds.getTotal()).divide(new BigDecimal(pageSize),RoundingMode.UP).intValue();
            // The loop runs for the longer of the two lists, and the shorter one gets empty
            // records once it runs out. For example, with 3 component pages and 1 dataset page,
            // datasets are empty on passes 2 and 3. When both are 0 the loop is skipped and the
            // handlers are marked done.
            int maxCount = Math.max(compForEachCount,pageDatasetForEachCount);
            // The total is stored so that getProgress can compute a percentage while the loop
            // runs.
            baseCache.set("EBUILDER_DESIGNER",executeTotalPageKey,tenantKey,maxCount,lockTime);
            for (int i = 1; i <= maxCount; i++) {
                //随时判断是否被中断
                int interruptStatus = getInterruptStatus(tenantKey);
                // On interrupt the call returns an empty map and leaves the logs unmarked.
                // interruptProcess has already deleted the lock and the log rows.
                if( interruptStatus == 1){
                    return execStatus;
                }
                //如果不是第一页，读取下一页数据
                if (i > 1) {
                    if(i<=compForEachCount){
                        comps = new Page(1, pageSize,false);
                        layoutComponentService.listIdsByTenant(comps,lastRunCompId,tenantKey);
                    }else {
                        // The records are emptied so that the previous page's components are not
                        // processed again.
                        comps.setRecords(Collections.emptyList());
                    }
                    if(i<=pageDatasetForEachCount){
                        pageDatasetIds = new Page(i, pageSize,false);
                        pageDatasetService.listIdsByTenant(pageDatasetIds,tenantKey);
                    }else {
                        pageDatasetIds.setRecords(Collections.emptyList());
                    }
                }
                //记录本页最后一个组件id，作为下一页查询的起点
                if(Util.isNotEmpty(comps.getRecords()) ){
                    // The cursor is taken before filtering, so excluded component types still move
                    // the next query forward.
                    lastRunCompId = comps.getRecords().get(comps.getRecords().size() -1).getId();
                }
                List<String> compIds = comps.getRecords().stream()
                                            .filter(comp -> noFlushCompTypes.contains(comp.getType()) == false)
                                            .map(LayoutComponentEntity::getId).collect(Collectors.toList());
                // Every ready handler sees the same page, and the full component rows are fetched
                // again for each handler.
                for (LayoutComponentIndexHandler propRunner : readyExecRunner) {
                    //根据页面组件id查出
                    if (Util.isNotEmpty(compIds)) {
                        List<LayoutComponentEntity> layComps = layoutComponentService.listByCompIds(compIds,-1L,tenantKey);
                        initProps(layComps,tenantKey,propRunner);
                    }
                    if (Util.isNotEmpty(pageDatasetIds.getRecords())) {
                        List<PageDatasetEntity> pageDatasets = pageDatasetService.listByIds(pageDatasetIds.getRecords(),tenantKey);
                        initProps(pageDatasets,tenantKey,propRunner);
                    }
                }
                //处理完毕一页数据，更新进度
                baseCache.set("EBUILDER_DESIGNER",finishedPageKey,tenantKey,i,lockTime);
                // Writing the total again renews its expiry, but only while the key still exists;
                // a total removed by clearCache is not recreated.
                if(baseCache.containsKey("EBUILDER_DESIGNER",executeTotalPageKey,tenantKey)){
                    baseCache.set("EBUILDER_DESIGNER",executeTotalPageKey,tenantKey,maxCount,lockTime);
                }
            }
            //更新执行状态
            for (CodeExecLogEntity logEntity : logList) {
                // Handlers are marked done only after every page is processed, so a run that stops
                // early leaves them unmarked.
                codeExecLogService.updateExeStatus(logEntity.getId(), 1);
            }

            //代码执行完毕，释放锁
            baseCache.del("EBUILDER_DESIGNER",executeKey,tenantKey);
            execStatus.put("status",RunnerStatus.FINISHED.getCode());
            execStatus.put("message",RunnerStatus.FINISHED.getMessage());
            execStatus.put("progress","100%");
            return execStatus;
        }  catch (Exception e) {
            // After a failure, the lock and counters are cleared and the call returns an empty
            // map. The tenant's log delete is passed exec status 0, the status this run's rows
            // still have.
            log.error("com.zalmevel.ebuilder.designer.core.runner.impl.EbuilderComponentIndexDataRunner.execute error", e);
            clearCache();
            codeExecLogService.delete(null,0,tenantKey);
        }

        // Reached only after the exception path above.
        return execStatus;
    }

    @Override
    public Map<String, Object> interruptProcess(String tenantKey) {
        Map<String,Object> result = new HashMap<>();
        tenantKey = tenantKey.toLowerCase();
        String executeKey = getPrefixKey();
        String finishedPageKey = getFinishedPageKey(executeKey);
        //将当前入库status全部清理掉
        codeExecLogService.delete(null,0,tenantKey);
        //刷新中断状态
        baseCache.set("EBUILDER_DESIGNER",getInterruptKey(),tenantKey,1,lockTime);
        // Deleting the lock lets a new execute start right away; that call clears the interrupt
        // flag again.
        baseCache.del("EBUILDER_DESIGNER",executeKey,tenantKey);
        result.put("status",RunnerStatus.INTERRUPTED.getCode());
        result.put("message",RunnerStatus.INTERRUPTED.getMessage());
        result.put("current finishPage：",Util.getIntValue(baseCache.get("EBUILDER_DESIGNER",finishedPageKey,tenantKey),0));
        return result;
    }


    private int getInterruptStatus(String tenantKey){
        return Util.getIntValue(baseCache.get("EBUILDER_DESIGNER",getInterruptKey(),tenantKey),0);
    }


    @Override
    public Map<String, Object> getProgress(String tenantKey) {
        tenantKey = tenantKey.toLowerCase();
        String exeKey = getPrefixKey();
        String executeTotalPageKey = getExecuteTotalPageKey(exeKey);
        String finishedPageKey = getFinishedPageKey(exeKey);
        Map<String,Object> progress = new HashMap<>();
        int totalPage = Util.getIntValue(baseCache.get("EBUILDER_DESIGNER",executeTotalPageKey,tenantKey),0);
        int finishPage = Util.getIntValue(baseCache.get("EBUILDER_DESIGNER",finishedPageKey,tenantKey),0);
        progress.put("totalPage",totalPage);
        progress.put("finishPage",finishPage);
        // With a total of 3 and 1 page finished, 100 / 3 rounds to 2 places and gives "33.33%". A
        // total of 0 gives "0%", and equal counts give "100%".
        progress.put("progress",totalPage == 0 ? "0%" : totalPage == finishPage ? "100%" : new BigDecimal(finishPage * 100).divide(new BigDecimal(totalPage), 2, RoundingMode.HALF_EVEN).doubleValue()+ "%");
        //读取当前中断状态
        progress.put("InterruptStatus",getInterruptStatus(tenantKey));
        return progress;
    }

    /**
     * This value is the lock key itself; the total and finished keys add a suffix to it.
     */
    public String getPrefixKey(){
        return applicationName+classPath;
    }

    public String getExecuteTotalPageKey(String executeKey){
        return executeKey + "total";
    }

    public String getFinishedPageKey(String executeKey){
        return executeKey + "finished";
    }

    /**
     * Gives the same value as getPrefixKey with a suffix added, but it is built directly.
     */
    private String getInterruptKey(){
        return applicationName+classPath+".interruptStatusKey";
    }


    /**
     * Deletes the lock, the interrupt flag and both page counters without a tenant argument. It is
     * called at startup, when no handler needs to run, and after a failed run.
     */
    public void clearCache(){
        String exeKey = getPrefixKey();
        String executeTotalPageKey = exeKey + "total";
        String finishedPageKey = exeKey + "finished";
        baseCache.del("EBUILDER_DESIGNER",exeKey);
        baseCache.del("EBUILDER_DESIGNER",getInterruptKey());
        baseCache.del("EBUILDER_DESIGNER",executeTotalPageKey);
        baseCache.del("EBUILDER_DESIGNER",finishedPageKey);
    }

    /**
     * 初始化组件属性
     * Entity extends BaseEntity
     * @param list              表单和组件
     * @param tenantKey         租户id
     * @param propRunner        属性处理器
     */
    private <T> void initProps(List<T> list, String tenantKey, LayoutComponentIndexHandler propRunner) {
        // Checking the interrupt flag here also stops work partway through a page, between
        // handlers.
        if (Util.isEmpty(list) || getInterruptStatus(tenantKey) == 1) {
            return;
        }
        List<LayoutComponentPropEntity> addList = new ArrayList<>();
        // Ids come from BaseEntity first, then LayoutComponentEntity; any other type maps to an
        // empty string.
        List<String> compIds = list.stream().map(t -> {
            if (t instanceof BaseEntity) {
                return Util.null2String(((BaseEntity) t).getId());
            }
            if (t instanceof LayoutComponentEntity) {
                return ((LayoutComponentEntity) t).getId();
            }
            return "";
        }).collect(Collectors.toList());
        //防止重复，根据组件id查询组件属性，再根据组件、propKey、propValue判断是否进行插入属性
        List<LayoutComponentPropEntity> oriProps = layoutComponentPropService.listByCompIds(compIds, tenantKey);
        // Existing properties are keyed by compId + propKey + propValue concatenated; for example,
        // "12", "a" and "b" give "12ab". When keys repeat, the first id is kept.
        Map<String, Long> groupMap = oriProps.stream().collect(Collectors.toMap(entity -> entity.getCompId() + entity.getPropKey() + entity.getPropValue(), BaseEntity::getId, (e1, e2) -> e1));
        List<LayoutComponentPropEntity> propList = propRunner.getProps(list, -1l, tenantKey, null);
        if (Util.isEmpty(propList)) {
            return;
        }
        for (LayoutComponentPropEntity prop : propList) {
            String joinKey = prop.getCompId() + prop.getPropKey() + prop.getPropValue();
            if(groupMap.containsKey(joinKey) == false){
                addList.add(prop);
            }
        }
        // Only properties missing from the stored set are inserted, so rerunning a handler adds no
        // duplicates of existing triples.
        if (addList.size() > 0) {
            layoutComponentPropService.insert(addList);
        }
    }


}
