package com.zalmevel.ebuilder.common.installer.service;

import cn.hutool.core.codec.Base64;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.ArrayUtil;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.base.enumeration.result.WeaResultCodeEnum;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.BackupConfig;
import com.zalmevel.common.ei.config.CompareConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.consts.EiConst;
import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.map.execute.BaseCacheValueExecute;
import com.zalmevel.common.ei.strategy.WhereContextService;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.ei.utils.EiEnWithDecryptUtils;
import com.zalmevel.common.ei.utils.EiMapUtils;
import com.zalmevel.common.ei.utils.LockUtil;
import com.zalmevel.common.ei.utils.SpringUtil;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.datasource.utils.rest.CommonRestService;
import com.zalmevel.ebuilder.common.installer.common.annotation.PassThrowingAop;
import com.zalmevel.ebuilder.common.installer.common.bean.ComQueryByIdParams;
import com.zalmevel.ebuilder.common.installer.common.bean.CommonRecordParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallUpdateParams;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerRecordDetail;
import com.zalmevel.ebuilder.common.installer.common.bean.EbuilderInstallerStatus;
import com.zalmevel.ebuilder.common.installer.common.bean.EiCrossCtxParam;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiCrossContext;
import com.zalmevel.ebuilder.common.installer.common.bean.SystemEiEachServerContext;
import com.zalmevel.ebuilder.common.installer.common.bean.ToResolveDataDto;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerKeyReplaceConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerMqTransferConfig;
import com.zalmevel.ebuilder.common.installer.common.config.InstallerUpdateConfig;
import com.zalmevel.ebuilder.common.installer.common.consts.EbuilderInstallerConst;
import com.zalmevel.ebuilder.common.installer.common.enmus.DataTransferEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerErrorEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbInstallerIdRuleEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.EbuilderEcodeEnums;
import com.zalmevel.ebuilder.common.installer.common.enmus.InstallerProcessI18nEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.KeyReplaceModeEnum;
import com.zalmevel.ebuilder.common.installer.common.enmus.ModifySameDataModeEnum;
import com.zalmevel.ebuilder.common.installer.common.exception.EbInstallerException;
import com.zalmevel.ebuilder.common.installer.common.exception.ExceptionLoggingTemplate;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderEcodeDto;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;
import com.zalmevel.ebuilder.common.installer.dto.EcodeAppBindDto;
import com.zalmevel.ebuilder.common.installer.dto.EiDynamicTableMappingDTO;
import com.zalmevel.ebuilder.common.installer.dto.IdMappingRecordDTO;
import com.zalmevel.ebuilder.common.installer.dto.RetryDataDTO;
import com.zalmevel.ebuilder.common.installer.interaction.rpc.InstallerRpcService;
import com.zalmevel.ebuilder.common.installer.service.InstallerDynamicQueueService;
import com.zalmevel.ebuilder.common.installer.service.ParkService;
import com.zalmevel.ebuilder.common.installer.service.impl.*;
import com.zalmevel.ebuilder.common.installer.utils.AsyncUtil;
import com.zalmevel.ebuilder.common.installer.utils.EIReportUtil;
import com.zalmevel.ebuilder.common.installer.utils.EiConfigHandleUtils;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.common.installer.utils.InstallerFileUtil;
import com.zalmevel.ebuilder.common.installer.utils.ThresholdUtils;
import com.zalmevel.ebuilder.datasource.api.entity.ExecuteSqlEntity;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import java.io.File;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import javax.annotation.Resource;
import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;
import org.springframework.util.StopWatch;

/**
 * Installer operations shared by modules. Many come as overloads that differ by one extra argument
 * or by which ExportConfig type they take.
 */
public interface InstallerCommonService {
    Map<String, List<Map<String, Object>>> parseDataMap(EbuilderInstallerContext installerContext);

    /**
     * This is the five-argument form. The four-argument default below passes the installer
     * context's file id map into it.
     */
    void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map fileIdMap);

    /**
     * noDefaultValue is a boxed Boolean, so null is a possible value besides true and false.
     */
    void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map fileIdMap, Boolean noDefaultValue);

    void replaceBaseFieldData(EbuilderInstallerContext installerContext, ExportConfig exportConfig, Map<String, Object> record, boolean insert);

    void fillDefaultData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record);

    void fillUpdateData(EbuilderInstallerContext installerContext, List<String> fieldList, Map<String, Object> record);

    void builderEbAppid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList, Map<String, Object> record);

    void handlePermission(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);

    boolean cacheExportIdMap(List<ExportConfig> configList, EbuilderInstallerStatus installerStatus, Map<String, Map<Object, Object>> idMap);

    boolean cacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName, ExportConfig tableConfig, List<Map<String, Object>> originalRecordList);

    Map<String, Map<String, Map<String, String>>> getCacheCusIdmDataMap(String prefix, String taskId, String newExportId,String serverName);

    Map<String, Map<String, Map<Object,Object>>> getNowAllServerIdMap(EbuilderInstallerStatus installerStatus);

    /**
     * The result may be null; parseCacheIdMappingInfo checks for that before copying it.
     */
    Map<String, List<IdMappingRecordDTO>> getPackageIdMapping(EbuilderInstallerStatus installerStatus);

    Map<String, Map<String, String>> getExistUpdateIdMap(EbuilderInstallerStatus installerStatus, List<ExportConfig> configList, Map<String, List<Map<String, Object>>> recordMap,Map<String, List<IdMappingRecordDTO>> packageIdMapping);

    void handleDynamicTableForeignKey(Map<String, List<Map<String, Object>>> dataMapTmp, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<Object, Object> dynamicTable);

    SystemEiCrossContext getCrossServerContext(EiCrossCtxParam ctxParam);

    SystemEiEachServerContext cacheSystemEiEachServerContext(EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap, Map<Object, Object> dynamicObjTableMap, Map<String, Object> customMap, Map<String, Map<Object, Object>> nowCrossServerTmpPkMap);

    void handleTableColumnContent(EbuilderInstallerContext installerContext, SystemEiCrossContext systemEiCrossContext, Map<String, List<Map<String, Object>>> dataMapTmp, List<ExportConfig> configList);

    void handleJsonColumn(List<Map<String, Object>> recordList, ExportConfig exportConfig, Map<String, Map<Object, Object>> idMap, Map<String, String> pkGenRuleMap, Map fileIdMap, EbuilderInstallerContext installerContext, List<ExportConfig> configList);

    /**
     * Same as the overload above, but the config is the installer's own ExportConfig bean type.
     * configList keeps the com.zalmevel.common.ei.config type.
     */
    void handleJsonColumn(List<Map<String, Object>> recordList, com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig, Map<String, Map<Object, Object>> idMap, Map<String, String> pkGenRuleMap, Map fileIdMap, EbuilderInstallerContext installerContext, List<ExportConfig> configList);

    void checkAllCommonRecordDone(String taskId, Map<String, Set<String>> commonRecord);

    Object getTaskExistUpdateNewId(String taskId, Object recordSourceId, Object recordId, Object newRecordId);

    EbuilderInstallUpdateParams getEbuilderInstallCacheParams(String[] serviceArray, EbuilderInstallerStatus installerStatus);

    EbuilderInstallUpdateParams getEbuilderInstallUpdateParams(String[] serviceArray, EbuilderInstallerStatus installerStatus);

    void clearInstallCheckCacheClear(Long taskId, EbuilderInstallUpdateParams installUpdateParams);

    List<String> clearInstallCusOnlyCheckKeyMap(EbuilderInstallerStatus installerStatus);

    List<String> clearInstallUpdateExistRecordLock(EbuilderInstallerStatus installerStatus);

    void cacheMultiDataMap(EbuilderInstallerStatus installerStatus,Map<String, List<Map<String, Object>>> dataMap,List<ExportConfig> configList);

    void cacheMutiIdMap(EbuilderInstallerStatus installerStatus,Map<String, Map<Object, Object>> idMap,List<ExportConfig> configList);

    void cacheOrgRelatedKey(EbuilderInstallerContext installerContext,Map<String, Map<Object, Object>> idMap, List<ExportConfig> configList);

    void cacheSubModuleCommonRecord(CommonRecordParams params);

    List<String> getSupplementCommonRecord(CommonRecordParams params);

    Set<String> getSupplementCommonRecordNew(CommonRecordParams params);

    Map<String, Set<String>> getTableSupplementCommonRecord(CommonRecordParams params);

    List<Map<String, Object>> filterTableCommonRecord(CommonRecordParams params);

    void checkTaskWithLongTime(String taskId);

    void cacheTableExecuteCommonRecord(CommonRecordParams params);

    void buildReverseJsonPriColumnTableMap(String jsonPriColumn, String imgField, String eid, Map<String, List<String>> defaultMap);

    Map<String, String> buildForeignMap(String originForeignKey, Map<String, Object> defaultValueMap);

    Map<String, List<String>> buildForeignTableMap(String originForeignKey);

    void buildReverseForeignTableMap(String originForeignKey, String eid, Map<String, List<String>> defaultMap);

    void setStatusCache(EbuilderInstallerContext installerContext, String status);

    void updateProcessCache(EbuilderInstallerContext installerContext, String progress);

    /**
     * The updateProcessCache overloads take progress alone, progress with an
     * InstallerProcessI18nEnum step, or progress with a free-text message.
     */
    void updateProcessCache(EbuilderInstallerContext installerContext, String progress, InstallerProcessI18nEnum step);

    void updateProcessCache(EbuilderInstallerContext installerContext, String progress, String msg);

    EbuilderInstallerRecordDetail buildInstallerDetail(EbuilderInstallerContext installerContext, ExportConfig exportConfig, int totalCount);

    void earlyEnd(EbuilderInstallerStatus installerStatus);

    void updateImg(Map fileIdMap, String imgField, Map<String, Object> record);

    void handleDisplayName(List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap, boolean replace);

    /**
     * This is the same as the overload above with an installer context added.
     */
    void handleDisplayName(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, List<Map<String, Object>>> dataMap, boolean replace);

    /**
     * cacheBigStringData and cacheBigData take a time value and return a boolean.
     * getCacheBigStringData takes the same taskId, parseSupport, moduleKey and key, and returns
     * Object.
     */
    boolean cacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key, String value, int time);

    boolean cacheBigData(String taskId, boolean parseSupport, String moduleKey, String key, Object value, int time);

    Object getCacheBigStringData(String taskId, boolean parseSupport, String moduleKey, String key);

    void cacheRedisKey(RetryDataDTO retryDataDTO);

    List<String> getExistPkValueList(ExportConfig exportConfig, EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList);

    /**
     * The overloads split by ExportConfig type the same way as handleJsonColumn.
     */
    List<String> getExistPkValueList(com.zalmevel.ebuilder.common.installer.common.bean.ExportConfig exportConfig, EbuilderInstallerContext installerContext, List<Map<String, Object>> recordList);

    Map<String, Map<String, Object>> queryDataByIds(ExportConfig tableConfig, List<String> tablePkList, List<Object> targetPkValueList, EbuilderInstallerContext installerContext);

    Map<String, Map<String, Object>> queryDataByIds(ExportConfig tableConfig, List<String> tablePkList, List<Object> targetPkValueList, EbuilderInstallerContext installerContext, ComQueryByIdParams params);

    Map<String, List<Map<String, Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext, List<ExportConfig> compareColumnQueryConfig, Map<String, Map<Object,Object>> tempIdMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList);

    /**
     * beforeFkReplace is again a boxed Boolean, so null is possible.
     */
    Map<String, List<Map<String, Object>>> queryCurrentTableCompare(EbuilderInstallerContext installerContext, List<ExportConfig> compareColumnQueryConfig, Map<String, Map<Object,Object>> tempIdMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList,Map<String, Map<Object,Object>> idMap, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, Boolean beforeFkReplace, Map<String, List<String>> reverseForeignTableMap, List<String> existsForeignUpdateRelEid);

    /**
     * The caller supplies the function applied to two record lists; it yields a map.
     */
    void compareSelfLoop(EbuilderInstallerContext installerContext, ExportConfig config, List<Map<String, Object>> tableNeedCompareData, String selfLoopField, List<String> pkList, String importType, BiFunction<List<Map<String, Object>>, List<Map<String, Object>>, Map<Object, Object>> function );

    void cacheMultiModuleDataMap(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);

    void handleExistDataIdRelation(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigs, Map<String, Map<Object, Object>> idMap, Map<String, List<Map<String, Object>>> dataMap, Map<String, List<String>> tablePkList, Boolean beforeFkReplace, Map<String, List<Map<String, Object>>> compareNeedUpdateDataMap, Map<String, List<Map<String, Object>>> compareNoHandleDataMap, List<String> existsForeignUpdateRelEid);

    void compareUseFkFieldTableWithFkCompare(boolean compareColumnNoFkField, String eid, List<String> compareColumnList, Map<String, List<String>> fkTableMap, List<Map<String, Object>> tableNeedCompareData, List<String> existsForeignUpdateRelEid, Map<String, Map<Object, Object>> idMap);

    void cacheExistPKValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList);

    void addCachedExistPkValueList(ExportConfig exportConfig, Long taskId, List<String> existPkValueList);

    /**
     * This overload takes only a config and a task id, with no context or records.
     * cacheExistPKValueList and addCachedExistPkValueList take the same two key arguments.
     */
    List<String> getExistPkValueList(ExportConfig exportConfig, Long taskId);

    Map<String, List<String>> batchQueryExistPkValueList(List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap);

    void supplementCloudStorePaid(EbuilderInstallerContext installerContext, Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList);

    void supplementCloudStorePaid(EbuilderInstallerContext installerContext, ExportConfig exportConfig, List<String> fieldList, Map<String, Object> record);

    Map<Object, Object> handleEcodes(EbuilderInstallerContext installerContext , Map<String, Map<Object, Object>> idMap , Map<String, Map<Object, Object>> allServerIdMap , List<ExportConfig> configList, Map<Object, Object> dynamicTableMap , Map fileIdMap , Map<Object, Object> ecodeIdMap , EbuilderEcodeEnums preImportApp);

    /** Foreign keys replaced with the task's file id map. */
    default void handleForeignKey(Map<String, List<Map<String, Object>>> dataMap, List<ExportConfig> configList, EbuilderInstallerContext installerContext, Map<String, Map<Object, Object>> idMap) {
        // The file id map comes from installerContext. A context without one passes null to the
        // five-argument form.
        handleForeignKey(dataMap, configList, installerContext, idMap, installerContext.getFileIdMap());
    }
}
