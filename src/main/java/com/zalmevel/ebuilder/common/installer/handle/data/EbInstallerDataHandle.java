/*
 * Runs one service's data import: it parses the task's file into row lists keyed by eid, adds
 * authorization and custom mapping rows, and then hands off to a subclass's dataHandle. It also
 * serves as the EbInstallerHandleService for the task, passing each phase to a local chain of
 * interceptors and, for configs flagged to trigger interception, to other services through
 * dynamicQueueService.sendInstallerTriggerTaskByRest. The phases share and replace dataMap,
 * configList and idMap, and copy the transfer and string mapping maps into installerContext,
 * calling the rollback handler again after most changes. Several phases end the task early and
 * return false when the data or configs become empty. handle must be called first, because
 * beforeHandle fills dataMap and triggerServiceSet and the rollback info is seeded before any
 * phase runs.
 */
package com.zalmevel.ebuilder.common.installer.handle.data;

import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.map.bridge.EiSpringBeanBridge;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerConfig;
import com.zalmevel.ebuilder.common.installer.common.enmus.HrmIeTypeEnum;
import com.zalmevel.ebuilder.common.installer.common.rollback.InstallerRollBackHandler;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.PostProcessContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbFailCallbackInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbForeignKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPostTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreMainInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPrePrimaryKeyInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreRowInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbPreTableInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbRecordUpdateIdMapServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.context.EbUpdateBeforeKfInstallerServiceContext;
import com.zalmevel.ebuilder.common.installer.handle.data.builder.DataHandleBuilder;
import com.zalmevel.ebuilder.common.installer.handle.parent.EbInstallerHandleService;
import com.zalmevel.ebuilder.common.installer.handle.util.EbInstallerUtils;
import com.zalmevel.ebuilder.common.installer.service.InstallerCommonService;
import com.zalmevel.ebuilder.common.installer.service.InstallerCusMappingService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.InstallerExecuteSqlService;
import com.zalmevel.ebuilder.common.installer.service.InstallerOrgMappingHandleService;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.EbInstallerCrossServerUtils;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StopWatch;

import static java.util.Objects.nonNull;

/**
 * Template for import data handlers: a subclass supplies dataHandle, and this class passes each
 * phase hook to installInterceptChain and to the trigger services. The builder constructor takes
 * its dependencies from a DataHandleBuilder of type T. The no-arg constructor leaves the
 * dependency fields null.
 */
@AopClass
public abstract class EbInstallerDataHandle<T extends DataHandleBuilder> implements EbInstallerHandleService {

    /**
     * Static and bound to this class, so every subclass logs under the EbInstallerDataHandle name.
     */
    protected static final Logger logger = LoggerFactory.getLogger(EbInstallerDataHandle.class);

    /**
     * Task-wide context. The hooks copy interceptor results into it: the transfer map, module
     * ecode map, app bind DTOs, file id map and string mappings.
     */
    EbuilderInstallerContext installerContext;

    /**
     * Supplies the task id and service name for logs and outgoing calls, and is what earlyEnd
     * receives when a phase empties the data.
     */
    EbuilderInstallerStatus installerStatus;

    /**
     * Export configs for the task, never null after the builder constructor. beforeHandle narrows
     * it, and several hooks replace it with the list an interceptor context returns.
     */
    List<ExportConfig> configList;

    /**
     * Sends a phase name, triggerServiceSet and a context to the trigger services, and returns a
     * context carrying their results.
     */
    InstallerDynamicQueueService dynamicQueueService;

    LockUtil lockUtil;

    /**
     * Not null-checked by the constructor, unlike the five dependencies that are required.
     */
    InstallerExecuteSqlService executeSqlService;

    /**
     * Not null-checked by the constructor, yet handle calls it on every run, so the builder must
     * supply it. It is initialised once with the full config list, then refreshed whenever a phase
     * may have changed dataMap or configList.
     */
    InstallerRollBackHandler rollBackHandler;

    /**
     * Required. It parses the data file, updates the progress cache on every taskWatchStart, and
     * performs earlyEnd.
     */
    InstallerCommonService installerCommonService;

    /**
     * key eid
     */
    Map<String/*eid*/, List<Map<String, Object>>> dataMap;

    /**
     * 在主拦截中的 用来传 主表 的 mainId
     * <p>
     * key eid  , 老mainId : 新mainId
     */
    Map<String/* eid */, Map<Object, Object>> idMap;

    /**
     * Resolved once from the context in the constructor. Each hook calls its members in list order
     * with the same context object, so a later interceptor sees what an earlier one changed.
     */
    List<EbInstallerHandleService> installInterceptChain;

    /**
     * Cached emptiness check of the chain. When it is false, the phase hooks skip both the local
     * loop and the copy-back of context fields, while the row hooks iterate the list directly.
     */
    boolean hasHandle;

    /**
     * May be null. Only its enableTaskWatch flag is read here, to decide whether timing is on.
     */
    InstallerConfig installerConfig;

    /**
     * Names of the other services to call in the cross-service halves of the hooks. It stays null
     * unless beforeHandle finds at least one, and the hooks skip those halves when it is null or
     * empty.
     */
    Set<String> triggerServiceSet;
    // 迁入计时相关
    StopWatch stopWatch;

    DataSetService dataSetService;

    /**
     * Used by beforeHandle to add custom mapping rows to dataMap. It is not null-checked, and
     * beforeHandle dereferences it whenever the parsed data is non-empty.
     */
    InstallerCusMappingService installerCusMappingService;

    /**
     * Used by beforeHandle to add authorization rows to dataMap. Like the custom mapping service,
     * it is not checked for null.
     */
    InstallerOrgMappingHandleService installerOrgMappingHandleService;

    /**
     * Initialised at declaration, so it is an empty list under either constructor.
     */
    List<String> existsForeignUpdateRelEid = new ArrayList<>();

    /**
     * False until beforeHandle reads the flag from the global EI map system config.
     */
    private boolean eiMapUseAllKey;

    /**
     * Creates an instance with no dependencies. handle and the phase hooks rely on the fields that
     * only the builder constructor sets.
     */
    public EbInstallerDataHandle() {
    }

    /**
     * Checks five mandatory builder values in a fixed order and throws IllegalAccessException
     * naming the first one that is null. The remaining services are copied as they are, and then
     * the interceptor chain and optional timing are set up.
     */
    public EbInstallerDataHandle(T builder) throws IllegalAccessException {
        if (Objects.isNull(builder.getInstallerContext())) {
            throw new IllegalAccessException(" installerContext not allow null ");
        }
        if (Objects.isNull(builder.getInstallerStatus())) {
            throw new IllegalAccessException(" installerStatus not allow null ");
        }
        if (Objects.isNull(builder.getDynamicQueueService())) {
            throw new IllegalAccessException(" dynamicQueueService not allow null ");
        }
        if (Objects.isNull(builder.getInstallerCommonService())) {
            throw new IllegalAccessException(" installerCommonService not allow null ");
        }
        if (Objects.isNull(builder.getLockUtil())) {
            throw new IllegalAccessException(" lockUtil not allow null ");
        }
        this.installerContext = builder.getInstallerContext();
        this.installerStatus = builder.getInstallerStatus();
        // A null or empty builder list becomes a fresh ArrayList, so the streams in beforeHandle
        // never meet null.
        this.configList = CollectionUtils.isEmpty(builder.getConfigList()) ? new ArrayList<>() : builder.getConfigList();
        this.dynamicQueueService = builder.getDynamicQueueService();
        this.executeSqlService = builder.getExecuteSqlService();
        this.rollBackHandler = builder.getRollBackHandler();
        this.installerCommonService = builder.getInstallerCommonService();
        // The chain is fixed for this handler's lifetime; later changes to the context do not
        // reload it.
        this.installInterceptChain = EbInstallerUtils.getHandleService(installerContext);
        this.hasHandle = CollectionUtils.isNotEmpty(installInterceptChain);
        this.lockUtil = builder.getLockUtil();
        this.installerOrgMappingHandleService = builder.getInstallerOrgMappingHandleService();
        this.installerCusMappingService = builder.getInstallerCusMappingService();
        // Logs the chain size and the class names of its interceptors, so the order in which they
        // run can be read from the log.
        if (hasHandle) {
            logger.info("获取拦截类 end, size:{}, 子类:{}", installInterceptChain.size(), installInterceptChain.stream().map(x -> x.getClass().getName()).collect(Collectors.joining(",")));
        } else {
            logger.info("获取拦截类 end, size:0");
        }
        this.installerConfig = builder.getInstallerConfig();
        // Timing is on only when a config is present and its flag is set. Otherwise stopWatch
        // stays null, and the start and stop helpers skip it.
        if (nonNull(installerConfig) && installerConfig.getEnableTaskWatch()) {
            this.setStopWatch();
        }
    }

    /**
     * Labels the watch with the task id. It is only created here, so a null field means timing is
     * off.
     */
    void setStopWatch() {
        this.stopWatch = new StopWatch(installerContext.getTaskId() + ":迁入任务监控");
    }

    /**
     * Updates the progress cache with the phase name even when timing is off. Spring's StopWatch
     * throws IllegalStateException when started while already running, so every start must be
     * matched by taskWatchStop before the next one. Each hook therefore stops on every return
     * path.
     */
    void taskWatchStart(String taskName) {
        installerCommonService.updateProcessCache(installerContext, null, taskName);
        if (nonNull(this.stopWatch)) {
            this.stopWatch.start(installerContext.getTaskId() + ":" + taskName);
        }
    }

    /**
     * StopWatch.stop throws when no task is running, which is why calls pair exactly with
     * taskWatchStart.
     */
    void taskWatchStop() {
        if (nonNull(this.stopWatch)) {
            this.stopWatch.stop();
        }
    }

    /**
     * True when dataMap is null or has no entries. The hooks combine it with an empty-configList
     * check to decide on an early end.
     */
    boolean isEarlyEnd() {
        return MapUtils.isEmpty(dataMap);
    }

    /**
     * 解析-自定义-组织架构数据
     */
    boolean beforeHandle() {
        // Starts the preprocessing timer. Both return paths below stop it before returning.
        this.taskWatchStart("迁入数据预处理");
        //是否开启多key去重配置(业务流程)
        this.eiMapUseAllKey = EiSpringBeanBridge.getBridge().getEiMapSysConfig().getEnableEiMapAllKey();
        //文件数据
        dataMap = Optional.ofNullable(installerCommonService.parseDataMap(installerContext)).orElse(new CaseInsensitiveMap<>());
        // Clears the context's data map once parsing is done. From here on, rows are read from and
        // replaced in this handler's dataMap.
        installerContext.setDataMap(null);
        // No rows means no enrichment and no trigger services. The method still returns true, so
        // handle goes on to the rollback setup and dataHandle with an empty map.
        if (MapUtils.isEmpty(dataMap)) {
            logger.warn(" taskId:{} service:{} install dataMap isEmpty", installerStatus.getTaskId(), installerStatus.getServiceName());
            this.taskWatchStop();
            return true;
        }
        // Runs the history field conversion over configList and dataMap before the authorization
        // and custom mapping builders see them.
        ImportUtils.handleHistoryFieldConvert(configList, dataMap);
        //填充授权信息数据
        installerOrgMappingHandleService.buildAuthData(installerContext, dataMap, configList);
        // 填充自定义迁移数据
        installerCusMappingService.buildCustomMappingData(installerContext, dataMap, configList);
        //迁入不处理特殊表
        configList = configList.stream().filter(x -> StringUtils.isBlank(x.getSubIetype()) || HrmIeTypeEnum.notContains(x.getSubIetype())).collect(Collectors.toList());
        //可能触发拦截的服务
        Set<String> triggerServiceSet =
                configList.stream()
                        .filter(x -> "1".equals(x.getTriggerIntercept()))
                        .map(ExportConfig::getServiceName)
                        .filter(StringUtils::isNotBlank)
                        .filter(service -> {
                            // For a flagged service, collects every config of that service by
                            // case-insensitive name, including configs that are not flagged
                            // themselves.
                            List<ExportConfig> filterConfigs = configList.stream().filter(config -> StringUtils.equalsIgnoreCase(service, config.getServiceName())).collect(Collectors.toList());
                            // The service is kept if any of its configs has rows in dataMap.
                            // Example: service S has configs with eids A and B, and only B has
                            // rows, so S is kept. If neither had rows, S would be logged as an
                            // error and dropped.
                            for (ExportConfig filterConfig : filterConfigs) {
                                if (CollectionUtils.isNotEmpty(dataMap.get(filterConfig.getEId()))) {
                                    return true;
                                }
                            }
                            logger.error("TaskId:{},getTriggerService filter result is false,filter service is :{}", installerContext.getTaskId(), service);
                            return false;
                        })
                        .collect(Collectors.toSet());
        // Assigns the field only when the local set is non-empty. The local variable shadows the
        // field, and the field otherwise stays null.
        if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
            this.triggerServiceSet = triggerServiceSet;
            logger.info("TaskId:{}, 主服务触发关联服务业务拦截列表:{}", installerContext.getTaskId(), String.join(",", triggerServiceSet));
        }
        this.taskWatchStop();
        // Both paths return true, so the early return in handle is not reached from this
        // implementation.
        return true;
    }

    /**
     * Fixed order: preprocess, seed the rollback info, run the subclass's dataHandle, then report
     * timing. The phase hooks are expected to be called from inside dataHandle.
     */
    public void handle() {
        if (!this.beforeHandle()) {
            return;
        }
        // The empty-data warning is logged again, but processing continues rather than returning.
        if (MapUtils.isEmpty(dataMap)) {
            logger.warn(" taskId:{} service:{} install dataMap isEmpty", installerStatus.getTaskId(), installerStatus.getServiceName());
        }
        //第一次传给 rollbackhandle 必须为全量 一定要在此 执行！
        rollBackHandler.initRollBackBaseInfo(installerContext, configList);
        // 数据处理入口
        dataHandle();
        // Writes the pretty-printed per-phase timings both to the log and to the import report.
        if (nonNull(this.stopWatch)) {
            logger.info("迁入记时情况:{}", this.stopWatch.prettyPrint());
            EIReportUtil.importLog("### 业务处理迁入更新耗时", this.stopWatch.prettyPrint());
        }
    }

    /**
     * 数据迁入,处理任务
     */
    abstract void dataHandle();

    /**
     * Runs the local chain and then the trigger services. If the chain leaves dataMap or
     * configList empty, the task ends early and false is returned.
     */
    @Override
    public boolean prePrimaryKeyHandle(EbPrePrimaryKeyInstallerServiceContext primaryKeyInsallerServiceContext) {
        //当前服务处理
        this.taskWatchStart("当前服务prePrimaryKeyHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.prePrimaryKeyHandle(primaryKeyInsallerServiceContext);
            }
            // Only a non-empty transfer map replaces the context's one, so an interceptor that
            // clears the map leaves the previous value in place.
            if (MapUtils.isNotEmpty(primaryKeyInsallerServiceContext.getTransferMap())) {
                logger.info("taskid:{}, prePrimaryKeyHandle getTransferMap:{}", installerContext.getTaskId(), primaryKeyInsallerServiceContext.getTransferMap());
                installerContext.setTransferMap(primaryKeyInsallerServiceContext.getTransferMap());
            }
            // Takes dataMap and configList back from the chain context even if unchanged, so the
            // next check tests what the interceptors left behind.
            dataMap = primaryKeyInsallerServiceContext.getDataMap();
            configList = primaryKeyInsallerServiceContext.getExportConfigs();
            if (isEarlyEnd() || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error(" prePrimaryKeyInstallerService, dataMap or exportConfig change to empty, task early end.", new Exception());
                this.taskWatchStop();
                return false;
            }
            // String mappings are merged only after the early-end check, so a task that ended
            // keeps its earlier mappings.
            installerContext.getStrMappingMap().putAll(primaryKeyInsallerServiceContext.getStrMappingMap());
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        //跨服务处理
        this.taskWatchStart("跨服务prePrimaryKeyHandle");
        if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
            // Stamps the calling service's name on the context before sending it to the trigger
            // services.
            primaryKeyInsallerServiceContext.setServiceName(installerStatus.getServiceName());
            EbPrePrimaryKeyInstallerServiceContext otherPrimaryKeyInsallerServiceContext =
                    dynamicQueueService.sendInstallerTriggerTaskByRest("prePrimaryKeyHandle", triggerServiceSet, primaryKeyInsallerServiceContext);
            // 处理数据缓存
            if (MapUtils.isNotEmpty(otherPrimaryKeyInsallerServiceContext.getDataMap())) {
                // A remote data map replaces dataMap only when non-empty, and it is rebuilt
                // through ImportUtils.rebuildDatas rather than used as returned.
                dataMap = ImportUtils.rebuildDatas(otherPrimaryKeyInsallerServiceContext.getDataMap());
            }
            // The remote config list is taken only while the current configList is non-empty.
            if (CollectionUtils.isNotEmpty(configList)) {
                configList = otherPrimaryKeyInsallerServiceContext.getExportConfigs();
            }
            if (MapUtils.isNotEmpty(otherPrimaryKeyInsallerServiceContext.getTransferMap())) {
                logger.info("taskid:{}, prePrimaryKeyHandle getTransferMap:{}", installerContext.getTaskId(), otherPrimaryKeyInsallerServiceContext.getTransferMap());
                installerContext.setTransferMap(otherPrimaryKeyInsallerServiceContext.getTransferMap());
            }
            // 公共表是否存在相关配置
            primaryKeyInsallerServiceContext.setCommonTableList(otherPrimaryKeyInsallerServiceContext.getCommonTableList());
            // The common table, custom check and dynamic table results are written onto the
            // caller's context, so whoever called this hook reads them from the object it passed
            // in.
            primaryKeyInsallerServiceContext.setCommonTableExportId(otherPrimaryKeyInsallerServiceContext.getCommonTableExportId());
            // 自定义查表
            primaryKeyInsallerServiceContext.setCusOnlyCheckKey(otherPrimaryKeyInsallerServiceContext.getCusOnlyCheckKey());
            primaryKeyInsallerServiceContext.setCusOnlyCheckMessage(otherPrimaryKeyInsallerServiceContext.getCusOnlyCheckMessage());
            //动态表
            primaryKeyInsallerServiceContext.setDynamicTableMap(otherPrimaryKeyInsallerServiceContext.getDynamicTableMap());
            installerContext.getStrMappingMap().putAll(primaryKeyInsallerServiceContext.getStrMappingMap());
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Runs only the local chain. It has no early-end check, does not re-read dataMap or
     * configList, and always returns true.
     */
    @Override
    public boolean updateBeforeFkHandle(EbUpdateBeforeKfInstallerServiceContext ebUpdateBeforeKfInstallerServiceContext) {
        //当前服务处理
        this.taskWatchStart("当前服务updateBeforeFkHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.updateBeforeFkHandle(ebUpdateBeforeKfInstallerServiceContext);
            }
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Runs only the local chain, then re-reads dataMap and configList from the context and ends
     * the task early if either is empty.
     */
    @Override
    public boolean foreignKeyHandle(EbForeignKeyInstallerServiceContext foreignKeyContext) {
        this.taskWatchStart("当前服务prePrimaryKeyHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.foreignKeyHandle(foreignKeyContext);
            }
            if (MapUtils.isNotEmpty(foreignKeyContext.getTransferMap())) {
                logger.info("TaskId:{}, foreignKeyContext getTransferMap:{}", installerContext.getTaskId(), foreignKeyContext.getTransferMap());
                installerContext.setTransferMap(foreignKeyContext.getTransferMap());
            }
            dataMap = foreignKeyContext.getDataMap();
            configList = foreignKeyContext.getExportConfigs();
            if (isEarlyEnd() || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error(" prePrimaryKeyInstallerService, dataMap or exportConfig change to empty, task early end.", new Exception());
                this.taskWatchStop();
                return false;
            }
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Runs the local chain, copies back the transfer map, module ecode map and app bind DTOs, then
     * the trigger services, whose dynamic table and custom replacement results go onto the
     * caller's context.
     */
    @Override
    public boolean preHandle(EbPreInstallerServiceContext ebPreInstallerContext) {
        //当前服务处理
        this.taskWatchStart("当前服务preHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.preHandle(ebPreInstallerContext);
            }
            if (MapUtils.isNotEmpty(ebPreInstallerContext.getTransferMap())) {
                installerContext.setTransferMap(ebPreInstallerContext.getTransferMap());
            }
            if (MapUtils.isNotEmpty(ebPreInstallerContext.getModuleEcodeMap())) {
                installerContext.setModuleEcodeMap(ebPreInstallerContext.getModuleEcodeMap());
            }
            if (CollectionUtils.isNotEmpty(ebPreInstallerContext.getEcodeAppBindDtos())) {
                installerContext.setAppBindDtos(ebPreInstallerContext.getEcodeAppBindDtos());
            }
            // idMap is only replaced here and in preMainHandle. String mappings are merged before
            // the early-end check, unlike in prePrimaryKeyHandle.
            configList = ebPreInstallerContext.getExportConfigs();
            dataMap = ebPreInstallerContext.getDataMap();
            idMap = ebPreInstallerContext.getIdMap();
            installerContext.getStrMappingMap().putAll(ebPreInstallerContext.getStrMappingMap());
            if (isEarlyEnd() || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error("EbInstallerDataHandle ==> *** ==> preHandle, dataMap or exportConfig change to empty, task early end.", new Exception());
                this.taskWatchStop();
                return false;
            }
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        //跨服务处理
        this.taskWatchStart("跨服务preHandle");
        if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
            ebPreInstallerContext.setServiceName(installerStatus.getServiceName());
            EbPreInstallerServiceContext otherPreInstallerContext =
                    dynamicQueueService.sendInstallerTriggerTaskByRest("preHandle", triggerServiceSet, ebPreInstallerContext);
            // 处理数据缓存
            if (MapUtils.isNotEmpty(otherPreInstallerContext.getDataMap())) {
                dataMap = ImportUtils.rebuildDatas(otherPreInstallerContext.getDataMap());
            }
            // As in prePrimaryKeyHandle, remote configs replace configList only while the current
            // list is non-empty.
            if (CollectionUtils.isNotEmpty(configList)) {
                configList = otherPreInstallerContext.getExportConfigs();
            }
            if (MapUtils.isNotEmpty(otherPreInstallerContext.getTransferMap())) {
                installerContext.setTransferMap(otherPreInstallerContext.getTransferMap());
            }
            if (CollectionUtils.isNotEmpty(otherPreInstallerContext.getEcodeAppBindDtos())) {
                installerContext.setAppBindDtos(otherPreInstallerContext.getEcodeAppBindDtos());
            }
            //动态表
            ebPreInstallerContext.setDynamicTableMap(otherPreInstallerContext.getDynamicTableMap());
            //自定义特殊数据处理
            ebPreInstallerContext.setCustomDataReplace(otherPreInstallerContext.getCustomDataReplace());
            installerContext.getStrMappingMap().putAll(otherPreInstallerContext.getStrMappingMap());
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Runs the local chain and then the trigger services, and copies the remote insert, update,
     * delete and dynamic table maps onto the caller's context. configList is checked but not
     * re-read from the chain context.
     */
    @Override
    public boolean preMainHandle(EbPreMainInstallerServiceContext ebPreMainInstallerServiceContext) {
        this.taskWatchStart("当前服务preMainHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.preMainHandle(ebPreMainInstallerServiceContext);
            }
            if (MapUtils.isNotEmpty(ebPreMainInstallerServiceContext.getTransferMap())) {
                installerContext.setTransferMap(ebPreMainInstallerServiceContext.getTransferMap());
            }
            idMap = ebPreMainInstallerServiceContext.getIdMap();
            dataMap = ebPreMainInstallerServiceContext.getDataMap();
            // The file id map is copied unconditionally, so a null from the chain context replaces
            // the context's value.
            installerContext.setFileIdMap(ebPreMainInstallerServiceContext.getFileIdMap());
            if (isEarlyEnd() || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error("InstallerPublicService ==> xxxx ==> preMainHandle, dataMap or exportConfig change to empty, task early end.", new Exception());
                this.taskWatchStop();
                return false;
            }
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        //跨服务处理
        this.taskWatchStart("跨服务preMainHandle");
        if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
            ebPreMainInstallerServiceContext.setServiceName(installerStatus.getServiceName());
            EbPreMainInstallerServiceContext otherEbPreMainInstallerServiceContext = dynamicQueueService.sendInstallerTriggerTaskByRest("preMainHandle", triggerServiceSet, ebPreMainInstallerServiceContext);
            // A remote idMap replaces the current one only when non-empty, so a local chain result
            // survives an empty remote reply.
            if (MapUtils.isNotEmpty(otherEbPreMainInstallerServiceContext.getIdMap())) {
                idMap = otherEbPreMainInstallerServiceContext.getIdMap();
            }
            if (MapUtils.isNotEmpty(otherEbPreMainInstallerServiceContext.getDataMap())) {
                dataMap = ImportUtils.rebuildDatas(otherEbPreMainInstallerServiceContext.getDataMap());
            }
            if (MapUtils.isNotEmpty(otherEbPreMainInstallerServiceContext.getTransferMap())) {
                installerContext.setTransferMap(otherEbPreMainInstallerServiceContext.getTransferMap());
            }
            // 替换增、改记录的addr
            otherEbPreMainInstallerServiceContext.setInsertMap(EbInstallerCrossServerUtils.changeRecordAddr(
                    otherEbPreMainInstallerServiceContext.getInsertMap(), this.dataMap, otherEbPreMainInstallerServiceContext.getExportConfigs()));
            // Both maps go through changeRecordAddr with this handler's dataMap, which may just
            // have been rebuilt from the remote data above. The rebuild therefore has to come
            // first.
            otherEbPreMainInstallerServiceContext.setUpdateMap(EbInstallerCrossServerUtils.changeRecordAddr(
                    otherEbPreMainInstallerServiceContext.getUpdateMap(), this.dataMap, otherEbPreMainInstallerServiceContext.getExportConfigs()));
            // The delete map is copied without the address rewrite applied to the insert and
            // update maps.
            ebPreMainInstallerServiceContext.setInsertMap(otherEbPreMainInstallerServiceContext.getInsertMap());
            ebPreMainInstallerServiceContext.setUpdateMap(otherEbPreMainInstallerServiceContext.getUpdateMap());
            ebPreMainInstallerServiceContext.setDeleteMap(otherEbPreMainInstallerServiceContext.getDeleteMap());
            // 动态表
            ebPreMainInstallerServiceContext.setDynamicTableMap(otherEbPreMainInstallerServiceContext.getDynamicTableMap());
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Runs only the local chain. It checks the current dataMap and configList for an early end
     * without re-reading them from the context.
     */
    @Override
    public boolean preRecordUpdateIdMapHandle(EbRecordUpdateIdMapServiceContext ebRecordUpdateIdMapServiceContext) {
        //当前服务处理
        this.taskWatchStart("当前服务preRecordUpdateIdMapHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.preRecordUpdateIdMapHandle(ebRecordUpdateIdMapServiceContext);
            }
            if (MapUtils.isNotEmpty(ebRecordUpdateIdMapServiceContext.getTransferMap())) {
                logger.info("taskid:{}, preRecordUpdateIdMapHandle getTransferMap:{}", installerContext.getTaskId(), ebRecordUpdateIdMapServiceContext.getTransferMap());
                installerContext.setTransferMap(ebRecordUpdateIdMapServiceContext.getTransferMap());
            }
            if (isEarlyEnd() || CollectionUtils.isEmpty(configList)) {
                installerCommonService.earlyEnd(installerStatus);
                logger.error("InstallerPublicService ==> xxxx ==> preRecordUpdateIdMapHandle, dataMap or exportConfig change to empty, task early end.", new Exception());
                this.taskWatchStop();
                return false;
            }
            installerContext.getStrMappingMap().putAll(ebRecordUpdateIdMapServiceContext.getStrMappingMap());
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Runs once per table. The transfer map is copied back even without a local chain. The trigger
     * services are called only when this table's config is flagged.
     */
    @Override
    public boolean preTableHandle(EbPreTableInstallerServiceContext ebPreTableInstallerServiceContext) {
        //当前服务处理
        this.taskWatchStart(ebPreTableInstallerServiceContext.getTableName() + "当前服务preTableHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.preTableHandle(ebPreTableInstallerServiceContext);
            }
        }
        if (MapUtils.isNotEmpty(ebPreTableInstallerServiceContext.getTransferMap())) {
            logger.info("taskid:{}, preTableHandle getTransferMap:{}", installerContext.getTaskId(), ebPreTableInstallerServiceContext.getTransferMap());
            installerContext.setTransferMap(ebPreTableInstallerServiceContext.getTransferMap());
        }
        this.taskWatchStop();
        this.taskWatchStart(ebPreTableInstallerServiceContext.getTableName() + "跨服务preTableHandle");
        //跨服务处理
        if (CollectionUtils.isNotEmpty(triggerServiceSet) &&
                "1".equals(ebPreTableInstallerServiceContext.getExportConfig().getTriggerIntercept())) {
            ebPreTableInstallerServiceContext.setServiceName(installerStatus.getServiceName());
            // Sends the full current configList with the table context, so the remote side sees
            // every config, not only this table's one.
            ebPreTableInstallerServiceContext.setExportConfigs(configList);
            EbPreTableInstallerServiceContext otherEbPreTableInstallerServiceContext =
                    dynamicQueueService.sendInstallerTriggerTaskByRest("preTableHandle", triggerServiceSet, ebPreTableInstallerServiceContext);
            if (MapUtils.isNotEmpty(otherEbPreTableInstallerServiceContext.getTransferMap())) {
                logger.info("taskid:{}, preTableHandle getTransferMap:{}", installerContext.getTaskId(), ebPreTableInstallerServiceContext.getTransferMap());
                installerContext.setTransferMap(otherEbPreTableInstallerServiceContext.getTransferMap());
            }
            // Remote insert, update and delete records are wrapped by
            // ImportUtils.buildCaseIgnoreMap before being set on the caller's context.
            ebPreTableInstallerServiceContext.setInsertRecord(ImportUtils.buildCaseIgnoreMap(otherEbPreTableInstallerServiceContext.getInsertRecord()));
            ebPreTableInstallerServiceContext.setUpdateRecord(ImportUtils.buildCaseIgnoreMap(otherEbPreTableInstallerServiceContext.getUpdateRecord()));
            ebPreTableInstallerServiceContext.setDeleteRecord(ImportUtils.buildCaseIgnoreMap(otherEbPreTableInstallerServiceContext.getDeleteRecord()));
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Per-table counterpart of preTableHandle, run after the table is written. It has the same
     * flag check and the same case-insensitive record copy-back.
     */
    @Override
    public boolean postTableHandle(EbPostTableInstallerServiceContext ebPostTableInstallerServiceContext) {
        //当前服务处理
        this.taskWatchStart(ebPostTableInstallerServiceContext.getTableName() + "当前服务preTableHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.postTableHandle(ebPostTableInstallerServiceContext);
            }
        }
        if (MapUtils.isNotEmpty(ebPostTableInstallerServiceContext.getTransferMap())) {
            installerContext.setTransferMap(ebPostTableInstallerServiceContext.getTransferMap());
        }
        this.taskWatchStop();
        this.taskWatchStart(ebPostTableInstallerServiceContext.getTableName() + "跨服务preTableHandle");
        //跨服务处理
        if (CollectionUtils.isNotEmpty(triggerServiceSet) &&
                "1".equals(ebPostTableInstallerServiceContext.getExportConfig().getTriggerIntercept())) {
            ebPostTableInstallerServiceContext.setServiceName(installerStatus.getServiceName());
            ebPostTableInstallerServiceContext.setExportConfigs(configList);
            EbPostTableInstallerServiceContext otherEbPreTableInstallerServiceContext =
                    dynamicQueueService.sendInstallerTriggerTaskByRest("postTableHandle", triggerServiceSet, ebPostTableInstallerServiceContext);
            if (MapUtils.isNotEmpty(otherEbPreTableInstallerServiceContext.getTransferMap())) {
                installerContext.setTransferMap(otherEbPreTableInstallerServiceContext.getTransferMap());
            }
            ebPostTableInstallerServiceContext.setInsertRecord(ImportUtils.buildCaseIgnoreMap(otherEbPreTableInstallerServiceContext.getInsertRecord()));
            ebPostTableInstallerServiceContext.setUpdateRecord(ImportUtils.buildCaseIgnoreMap(otherEbPreTableInstallerServiceContext.getUpdateRecord()));
            ebPostTableInstallerServiceContext.setDeleteRecord(ImportUtils.buildCaseIgnoreMap(otherEbPreTableInstallerServiceContext.getDeleteRecord()));
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Reversed order: the trigger services run first, then the local chain.
     */
    @Override
    public boolean postHandle(EbPostInstallerServiceContext ebPostInstallerServiceContext) {
        this.taskWatchStart("跨服务postHandle");
        //跨服务处理
        if (CollectionUtils.isNotEmpty(triggerServiceSet)) {
            ebPostInstallerServiceContext.setServiceName(installerStatus.getServiceName());
            // Replaces the parameter with the remote result, so the local chain below sees the
            // context returned by the trigger services, not the one passed in.
            ebPostInstallerServiceContext = dynamicQueueService.sendInstallerTriggerTaskByRest("postHandle", triggerServiceSet, ebPostInstallerServiceContext);
            if (MapUtils.isNotEmpty(ebPostInstallerServiceContext.getTransferMap())) {
                installerContext.setTransferMap(ebPostInstallerServiceContext.getTransferMap());
            }
            //拦截可能处理了dataMap和配置 重新进行必要的回滚重新设置数据
            rollBackHandler.refreshRollBackBaseInfo(installerContext, configList);
        }
        this.taskWatchStop();
        //当前服务处理
        this.taskWatchStart("当前服务postHandle");
        if (hasHandle) {
            for (EbInstallerHandleService item : installInterceptChain) {
                item.postHandle(ebPostInstallerServiceContext);
            }
        }
        // Copies the transfer map from whichever context ran last, even when no local chain
        // exists.
        if (MapUtils.isNotEmpty(ebPostInstallerServiceContext.getTransferMap())) {
            installerContext.setTransferMap(ebPostInstallerServiceContext.getTransferMap());
        }
        this.taskWatchStop();
        return true;
    }

    /**
     * Delegates to the interface default and does not pass the failure to installInterceptChain.
     */
    @Override
    public void failCallBack(EbFailCallbackInstallerServiceContext ebFailCallbackInstallerServiceContext) {
        EbInstallerHandleService.super.failCallBack(ebFailCallbackInstallerServiceContext);
    }

    /**
     * Delegates to the interface default and does not run installInterceptChain or the trigger
     * services.
     */
    @Override
    public boolean postFinalHandle(PostProcessContext postProcessContext) {
        return EbInstallerHandleService.super.postFinalHandle(postProcessContext);
    }

    /**
     * Called per row. It runs every interceptor without timing or a hasHandle check, so it needs
     * installInterceptChain to be non-null. It always returns true, whatever the interceptors do.
     */
    @Override
    public boolean postRowHandle(EbPostRowInstallerServiceContext ebPostRowInstallerServiceContext) {
        installInterceptChain.forEach(item -> item.postRowHandle(ebPostRowInstallerServiceContext));
        return true;
    }

    // 逐行回调拦截链
    @Override
    public boolean preRowHandle(EbPreRowInstallerServiceContext ebPreRowInstallerServiceContext) {
        // Same per-row pattern as postRowHandle: no timing, no trigger services, and always true.
        installInterceptChain.forEach(item -> item.preRowHandle(ebPreRowInstallerServiceContext));
        return true;
    }
}
