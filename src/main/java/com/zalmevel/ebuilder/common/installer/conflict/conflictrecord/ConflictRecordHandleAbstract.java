/*
 * Turns the results of custom conflict scripts into conflict detail rows and prunes them before
 * returning them. The final batch methods read shared maps from ConflictContextUtil's cache:
 * package data, target data, current delete and update data, and foreign-key id maps. For each
 * insert, delete or update record they build a one-record context, call the matching script hook,
 * and map each returned EbInstallConflictRecord onto an EbInstallConflictDetail, filling gaps from
 * the EbEiConflictConfig. The rows are then arranged into a tree by id and parent id and filtered,
 * so unchanged leaf updates disappear and parents survive only with surviving children. The
 * pre-phase methods write the package data, script pre-results and config list into that cache,
 * where the batch methods read them back.
 */
package com.zalmevel.ebuilder.common.installer.conflict.conflictrecord;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.config.TreeItem;
import com.zalmevel.common.ei.utils.CompressUtils;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbEiConflictConfig;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbInstallConflictDetail;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbInstallConflictRecord;
import com.zalmevel.ebuilder.common.installer.conflict.context.ConflictContextUtil;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusDeleteConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusInsertConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.context.EbEiCusUpdateConflictContext;
import com.zalmevel.ebuilder.common.installer.conflict.util.ConflictFieldShowUtil;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections4.map.CaseInsensitiveMap;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The script hooks called here but not defined in this class come from the implementation:
 * preAnalysis, preCusData, preAnalysisAuth, insertAnalysis, deleteAnalysis and updateAnalysis.
 * preConflict and the three batch*Analysis methods are final, so the caching, context building and
 * filtering around those hooks cannot be overridden. setCusData, preConflictAuth and batchAnalysis
 * can be overridden.
 */
public abstract class ConflictRecordHandleAbstract implements  ConflictRecordHandle {

    private static final Logger logger = LoggerFactory.getLogger(ConflictRecordHandleAbstract.class);

    /**
     * Post-filter shared by all three batch methods. It builds a tree from the flat detail list,
     * rooted at the context's parentRecordId, then keeps only the rows checkCusAnalysisTree
     * accepts, using the context's conflict config, export config and fkTbIdMap.
     */
    private List<EbInstallConflictDetail> afterBatchAnalysis(List<EbInstallConflictDetail> cusAnalysisResultList,
                                                             EbEiCusConflictContext ebEiCusConflictContext) {
        // An empty or null list is returned unchanged without building a tree, so a null input
        // stays null.
        if (org.apache.commons.collections.CollectionUtils.isEmpty(cusAnalysisResultList)) return cusAnalysisResultList;
        // Only rows reachable from the node stored under the context's parentRecordId can appear
        // in the result; rows hanging under any other parent id are left out.
        TreeItem<EbInstallConflictDetail> cusAnalysisTree = parseCusAnalysisTree(cusAnalysisResultList, ebEiCusConflictContext.getParentRecordId());
        ExportConfig exportConfig = ebEiCusConflictContext.getExportConfig();
        EbEiConflictConfig config = ebEiCusConflictContext.getConfig();
        Map<String, Map<String, String>> fkTbIdMap = ebEiCusConflictContext.getFkTbIdMap();
        // The config and export config matter only for leaf rows of type update or none; every
        // other row is judged by the tree shape alone.
        return checkCusAnalysisTree(cusAnalysisTree, fkTbIdMap, config, exportConfig);
    }

    /**
     * 解析cusAnalysisResultList为treeItem,方便后续过滤操作
     */
    private TreeItem<EbInstallConflictDetail> parseCusAnalysisTree(List<EbInstallConflictDetail> cusAnalysisResultList,
                                                                   Long parentRecordId) {
        // The first pass registers one childless node per row id. On a duplicate id the existing
        // node is reused, so the first row with that id stays as the node's data.
        Map<Long, TreeItem<EbInstallConflictDetail>> tmpMap = new HashMap();
        cusAnalysisResultList.forEach(cusAnalysisRecord -> {
            Long id = cusAnalysisRecord.getId();
            TreeItem<EbInstallConflictDetail> nowItem = Optional.ofNullable(tmpMap.get(id)).orElse(new TreeItem<>(cusAnalysisRecord, null));
            tmpMap.put(id, nowItem);
        });
        // The second pass links each node into its parent's children list. Splitting the work into
        // two passes means a child listed before its parent still attaches to the parent's real
        // node instead of a placeholder.
        cusAnalysisResultList.forEach(cusAnalysisRecord -> {
            Long id = cusAnalysisRecord.getId();
            // Rows without a parent id are grouped under key 0L, so a context whose parentRecordId
            // is 0 receives them as its roots.
            Long pId = Objects.isNull(cusAnalysisRecord.getParentRecordId()) ? 0L : cusAnalysisRecord.getParentRecordId();
            TreeItem<EbInstallConflictDetail> nowItem = tmpMap.get(id);
            TreeItem<EbInstallConflictDetail> parentItem = tmpMap.get(pId);
            // When the parent id is not the id of any row, a placeholder node with null data is
            // created and stored under that id, and later rows with the same parent id share it.
            // checkCusAnalysisTree treats such null-data nodes as pass-through containers.
            if (Objects.isNull(parentItem)) {
                parentItem = new TreeItem<>(null, new ArrayList<>());
            }
            // Row nodes start with null children, so the list is created on first use; a node
            // whose children stay null counts as a leaf for the filter.
            List<TreeItem<EbInstallConflictDetail>> childList = Optional.ofNullable(parentItem.getChildren()).orElse(new ArrayList<>());
            childList.add(nowItem);
            parentItem.setChildren(childList);
            tmpMap.put(pId, parentItem);
        });
        // Example: rows A (id 5, parent null) and B (id 6, parent 5) with parentRecordId 0 yield a
        // placeholder under key 0 holding A, with B as A's only child.
        return tmpMap.get(parentRecordId);
    }


    /**
     * Parses a foreign-key spec of semicolon-separated column=value pairs into an
     * insertion-ordered map from column to the value ImportUtils.parseTableName derives. It also
     * writes any $~DEFAULT default values into the caller's defaultValueMap. A blank spec yields
     * an empty map and leaves defaultValueMap untouched.
     */
    public Map<String, String> buildForeignMap(String originForeignKey, Map<String, Object> defaultValueMap) {
        Map<String, String> foreignMap = new LinkedHashMap<>();
        if (StringUtils.isBlank(originForeignKey)) {
            return foreignMap;
        }
        // All spaces are removed first, so "a = x ; b = y" parses the same as "a=x;b=y".
        String foreignKey = originForeignKey.replace(" ", "");
        try {
            // Empty segments, such as one after a trailing semicolon, are skipped. A later pair
            // for the same column overwrites the earlier value but keeps the earlier position in
            // the LinkedHashMap.
            for (String foreignStr : foreignKey.split(";")) {
                if (!StringUtils.isBlank(foreignStr)) {
                    // StringUtils.split treats runs of "=" as one separator and drops empty
                    // tokens; only the first two tokens are read, as column and value.
                    String[] split = StringUtils.split(foreignStr, "=");
                    String key = split[0];
                    // Values equal to $appid$ or $exportid$, or starting with $CONST, are stored
                    // verbatim. Every other value is stored as the result of parseTableName.
                    if ((!StringUtils.equals(split[1], "$appid$")) &&
                            (!StringUtils.equals(split[1], "$exportid$")) &&
                            (!StringUtils.startsWith(split[1], "$CONST"))) {
                        // A value such as "$~DEFAULTabc~X" carries a default. "$~DEFAULT" is 9
                        // characters long and the next "~" is at index 12, so the default is
                        // substring(9, 12) = "abc".
                        if (StringUtils.startsWith(split[1], "$~DEFAULT")) {
                            int endIndex = split[1].indexOf("~", "$~DEFAULT".length());
                            String defaultValue = split[1].substring("$~DEFAULT".length(), endIndex);
                            //使用WeaMockUp时,当defaultValue保存成NULL会保存成字符串,这里需要转换
                            if ("NULL".equals(defaultValue)){
                                defaultValueMap.put(key,null);
                            } else{
                                defaultValueMap.put(key, defaultValue);
                            }
                            // The marker is removed by deleting substring(1, endIndex + 1), which
                            // for the example is "~DEFAULTabc~". That leaves "$X", which goes to
                            // parseTableName with the same leading "$" as an unmarked value.
                            split[1] = split[1].replace(split[1].substring(1, endIndex + 1), "");
                            String eid = ImportUtils.parseTableName(null, split[1]);
                            foreignMap.put(key, eid);
                        }else{
                            String eid = ImportUtils.parseTableName(null, split[1]);
                            foreignMap.put(key, eid);
                        }
                    } else {
                        foreignMap.put(key, split[1]);
                    }
                }
            }

        } catch (Exception e) {
            logger.error("originForeignKey:{} buildForeignMap error:{}", originForeignKey, e.getMessage());
            throw e;
        }
        return foreignMap;
    }


    /**
     * 核心方法,遍历树,根据脚本条件进行过滤
     * 注意复杂的情况的逻辑还是需要具体的脚本再判断
     */
    private List<EbInstallConflictDetail> checkCusAnalysisTree(TreeItem<EbInstallConflictDetail> cusAnalysisTree, Map<String, Map<String,
            String>> fkTbIdMap, EbEiConflictConfig config, ExportConfig exportConfig) {
        // Recursive filter that returns the accepted rows in depth-first order, each parent ahead
        // of its descendants. Placeholder nodes contribute only their children's results, leaves
        // are judged on their own values, and inner nodes with data are kept only if at least one
        // descendant is kept.
        List<EbInstallConflictDetail> legalCusAnalysisResult = new ArrayList<>();
        EbInstallConflictDetail data = cusAnalysisTree.getData();
        List<TreeItem<EbInstallConflictDetail>> childrenList = cusAnalysisTree.getChildren();
        // A null-data node is a placeholder that parseCusAnalysisTree made for an unknown parent
        // id; it is never added to the output itself.
        if (Objects.isNull(data)) {
            //说明是伪数据,继续往下检查
            if (Objects.nonNull(childrenList)) {
                List<EbInstallConflictDetail> legalChildCusAnalysis = new ArrayList<>();
                childrenList.forEach(child -> {
                    legalChildCusAnalysis.addAll(checkCusAnalysisTree(child, fkTbIdMap, config, exportConfig));
                });
                legalCusAnalysisResult.addAll(legalChildCusAnalysis);
            }
        } else {
            // A leaf is judged by its own conflict type. An inner node's own source and target are
            // not compared here; only its children decide whether it is kept.
            if (Objects.isNull(childrenList)) {
                //无论如何都要做一个校验
                switch (data.getConflictType().toLowerCase()) {
                    // The cus*Detail builders give every row a non-blank conflict type, defaulting
                    // to insert, delete or update, so the lower-casing has a value to work on, and
                    // a script-supplied "UPDATE" matches here too.
                    case "update":
                    case "none": {
                        // Source and target were stored encoded with CompressUtils.getValueStr and
                        // are decoded back before they are compared.
                        Object sourceVal = CompressUtils.getValueFromByteStr(data.getConflictSource());
                        Object targetVal = CompressUtils.getValueFromByteStr(data.getConflictTarget());
                        // The config's conflict field names the column whose value may be a
                        // foreign id; the export config says which tables such columns point to.
                        String fieldName = config.getConflictField();
                        String foreGinKey = exportConfig.getForeignKey();
                        String jsonPriColumn = exportConfig.getJsonPriColumn();

                        // Column-to-table entries come from the export config's foreign-key spec
                        // through buildForeignMap.
                        Map<String, String> foreignMap = new CaseInsensitiveMap<String, String>();
                        if (StringUtils.isNotBlank(foreGinKey)) {
                            Map<String, Object> defaultValueMap = new CaseInsensitiveMap<String, Object>();
                            //建立外键字段映射<columnName/jsonColumn,tableName>
                            foreignMap = buildForeignMap(foreGinKey, defaultValueMap);
                        }

                        // jsonPriColumn lists JSON columns and the tables their ids belong to. For
                        // example, "ext=t1+t2, doc=t3" gives {ext:[t1,t2], doc:[t3]}, with blank
                        // table names dropped and lookups ignoring case.
                        Map<String, List<String>> columnTablesMap = new CaseInsensitiveMap<String, List<String>>();
                        if (StringUtils.isNotBlank(jsonPriColumn)) {
                            Arrays.stream(jsonPriColumn.trim().split(",")).forEach(x -> {
                                if (StringUtils.isNotBlank(x)) {
                                    // An entry without "=" adds nothing, so its column is compared
                                    // as a plain value unless the foreign-key spec names a table
                                    // for it.
                                    if (x.contains("=")){
                                        String[] split = x.split("=");
                                        String jsonColumn = split[0].trim();
                                        List<String> tables = Arrays.stream(split[1].split("\\+")).filter(StringUtils::isNotBlank).map(String::trim).collect(Collectors.toList());
                                        if (CollectionUtils.isNotEmpty(tables)) {
                                            columnTablesMap.put(jsonColumn, tables);
                                        }
                                    } else {
                                        //private_sql使用xxx_exists来禁用脚本
                                        //说明当前配置不符合预期,不使用脚本
                                    }
                                }
                            });
                        }

                        // The candidate tables for this field are the union of its foreign-key
                        // table and its JSON-column tables; the HashSet keeps a table named in
                        // both only once.
                        Set<String> fkTbSet = new HashSet<>();
                        String fkTb = foreignMap.get(fieldName);
                        if (StringUtils.isNotBlank(fkTb)) {
                            fkTbSet.add(fkTb);
                        }
                        // A field with no JSON-column entry adds no tables at this step.
                        fkTbSet.addAll(Optional.ofNullable(columnTablesMap.get(fieldName)).orElse(new ArrayList<>()));
                        //若有关联表,通过fkTbIdMap中获取映射关系
                        if (fkTbSet.size() > 0) {
                            String strPkgFieldVal = Util.null2String(sourceVal);
                            String strCurrFieldVal = null;
                            // Each candidate table's id map translates the package value into the
                            // id it has on this system, and a table with no map contributes
                            // nothing. When several tables translate the value, the last non-blank
                            // translation in HashSet iteration order wins.
                            for (String tb : fkTbSet) {
                                Map<String, String> idMap = Optional.ofNullable(fkTbIdMap.get(tb)).orElse(new HashMap<>());
                                String tmpStrCurrFieldVal = idMap.get(strPkgFieldVal);
                                if (StringUtils.isNotBlank(tmpStrCurrFieldVal)) {
                                    strCurrFieldVal = tmpStrCurrFieldVal;
                                }
                            }
                            // A value that no table translates is compared unchanged.
                            strCurrFieldVal = StringUtils.isNotBlank(strCurrFieldVal) ? strCurrFieldVal : strPkgFieldVal; //找不到就用原来
                            // Example: fkTbIdMap is {"dept": {"10": "25"}}, the field maps to
                            // dept, and the source is "10". A target of "25" equals the translated
                            // id, so the row is dropped; a target of "30" differs, so the row is
                            // kept.
                            if (!strCurrFieldVal.equals(Util.null2String(targetVal))) {
                                legalCusAnalysisResult.add(data);
                            }
                        } else if (!Util.null2String(sourceVal).equals(Util.null2String(targetVal))) {
                            legalCusAnalysisResult.add(data);
                        }
                        break;
                    }
                    // Insert, delete and any other type of leaf row is kept without comparing
                    // values.
                    default: {
                        //保留
                        legalCusAnalysisResult.add(data);
                        break;
                    }
                }
            } else {
                //说明存在子元素,判断子元素的情况
                List<EbInstallConflictDetail> legalChildCusAnalysis = new ArrayList<>();
                // Children are checked first. The parent joins the output only if at least one
                // child subtree yields a row, and it is placed ahead of the surviving descendants.
                childrenList.forEach(child -> {
                    legalChildCusAnalysis.addAll(checkCusAnalysisTree(child, fkTbIdMap, config, exportConfig));
                });
                // Example: update parent P with children C1 (an update with equal values) and C2
                // (an insert) returns [P, C2]. If C1 were the only child, both P and C1 would be
                // dropped.
                if (CollectionUtils.isNotEmpty(legalChildCusAnalysis)) {
                    legalCusAnalysisResult.add(data);
                    legalCusAnalysisResult.addAll(legalChildCusAnalysis);
                }
            }
        }
        return legalCusAnalysisResult;
    }




    /**
     * 预处理
     * 1)加载并构建pkgDataMap
     * 2)加载conflictConfig
     * 3)提前使用sql调用结果,可用groupby嵌套简单逻辑
     *
     * @param eiCusConflictContext
     * @return WeaResult<Boolean>
     */
    @Override
    public final WeaResult<Boolean> preConflict(EbEiCusConflictContext eiCusConflictContext) {
        // Fills the context with the cached package data map and conflict config list, then runs
        // the implementation's preAnalysis on that context. On success it writes the package data,
        // script pre-result and config list back to the cache. Failure is reported through the
        // data flag, not the result status: a false or throwing step yields success(false).
        logger.info("preConflict start taskId:{}", eiCusConflictContext.getTaskId());
        try {
            //1)加载并构建pkgDataMap
            Map<String, List<Map<String, Object>>> pkgDataMap = ConflictContextUtil.getCachePkgDataMap(eiCusConflictContext);
            // preAnalysis receives the context already holding the package data and config list.
            eiCusConflictContext.setDataMap(pkgDataMap);
            //2)加载conflictConfig
            List<EbEiConflictConfig> conflictConfigList = ConflictContextUtil.getCacheConflictConfigList(eiCusConflictContext);
            eiCusConflictContext.setConflictConfigList(conflictConfigList);
            //3)提前使用sql调用结果,可用groupby嵌套简单逻辑
            WeaResult<Boolean> weaResult = preAnalysis(eiCusConflictContext);
            // A null data flag from preAnalysis fails when unboxed; the exception is caught below,
            // so that case also ends in false.
            if (weaResult.getData()) {
                // The && chain stops at the first cache write that returns false and skips the
                // writes after it.
                return WeaResult.success(ConflictContextUtil.cachePkgDataMap(eiCusConflictContext) &&
                        ConflictContextUtil.cachePreCusData(eiCusConflictContext) &&
                        ConflictContextUtil.cacheConflictConfigList(eiCusConflictContext)
                );
            }
            return WeaResult.success(false);
        } catch (Exception e) {
            logger.error("taskId:{} preConflict error msg:{} ", eiCusConflictContext.getTaskId(), e.getMessage(), e);
            return WeaResult.success(false);
        }
    }

    /**
     * Lighter pre-phase that handles only script pre-results. It loads the cached package, current
     * update and current delete maps into the context, runs preCusData, and caches the pre-result
     * when the hook reports true. Unlike preConflict it neither reloads nor recaches the config
     * list. Any exception yields success(false).
     */
    @Override
    public WeaResult<Boolean> setCusData(EbEiCusConflictContext eiCusConflictContext) {
        logger.info("setCusData start taskId:{}", eiCusConflictContext.getTaskId());
        try {
            //1)加载并构建pkgDataMap
            Map<String, List<Map<String, Object>>> pkgDataMap = ConflictContextUtil.getCachePkgDataMap(eiCusConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrDeleteDataMap = ConflictContextUtil.getCacheCurrDeleteDataMap(eiCusConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrUpdateDataMap = ConflictContextUtil.getCacheCurrUpdateDataMap(eiCusConflictContext);
            eiCusConflictContext.setDataMap(pkgDataMap);
            eiCusConflictContext.setCurrUpdateDataMap(cacheCurrUpdateDataMap);
            eiCusConflictContext.setCurrDeleteDataMap(cacheCurrDeleteDataMap);
            //2)提前使用sql调用结果,可用groupby嵌套简单逻辑,只执行sql脚本,不获取结果
            WeaResult<Boolean> weaResult = preCusData(eiCusConflictContext);
            if (weaResult.getData()) {
                return WeaResult.success(ConflictContextUtil.cachePreCusData(eiCusConflictContext));
            }
            return WeaResult.success(false);
        } catch (Exception e) {
            logger.error("taskId:{} setCusData error msg:{} ", eiCusConflictContext.getTaskId(), e.getMessage(), e);
            return WeaResult.success(false);
        }
    }

    /**
     * Loads the current delete and update maps, asks preAnalysisAuth for an authorization string
     * and caches it after passing it through Util.null2String. It reports true whatever the string
     * holds; only an exception gives false, including one from a null result returned by the hook.
     */
    @Override
    public WeaResult<Boolean> preConflictAuth(EbEiCusConflictContext eiCusConflictContext) {
        logger.info("preConflictAuth start taskId:{}", eiCusConflictContext.getTaskId());
        try {
            Map<String, List<Map<String, Object>>> cacheCurrDeleteDataMap = ConflictContextUtil.getCacheCurrDeleteDataMap(eiCusConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrUpdateDataMap = ConflictContextUtil.getCacheCurrUpdateDataMap(eiCusConflictContext);
            eiCusConflictContext.setCurrDeleteDataMap(cacheCurrDeleteDataMap);
            eiCusConflictContext.setCurrUpdateDataMap(cacheCurrUpdateDataMap);
            WeaResult<String> authStrInfo = preAnalysisAuth(eiCusConflictContext);
            String data = authStrInfo.getData();
            ConflictContextUtil.cacheCusAuth(eiCusConflictContext, Util.null2String(data));
            return WeaResult.success(true);
        } catch (Exception e) {
            logger.error("taskId:{} preConflictAuth error msg:{} ", eiCusConflictContext.getTaskId(), e.getMessage(), e);
            return WeaResult.success(false);
        }
    }


    /**
     * 只写了大体流程,细节由实现类实现
     * 1)加载insertData
     * 2)循环执行自定义脚本
     * 3)构造conflictRecord
     *
     * @param batchInsertConflictContext
     * @return
     */
    @Override
    public final WeaResult<List<EbInstallConflictDetail>> batchInsertAnalysis(EbEiCusInsertConflictContext batchInsertConflictContext) {
        // Runs insertAnalysis once per record in the context's insert list, turns the returned
        // records into insert details, then filters them with afterBatchAnalysis. On any exception
        // the error is logged and the details collected so far are returned; they are unfiltered
        // if the failure came during filtering.
        logger.info("batchInsertAnalysis start taskId:{}", batchInsertConflictContext.getTaskId());
        List<EbInstallConflictDetail> res = new ArrayList<>();
        try {
            //1)加载insertData
            List<Map<String, Object>> insertRecordList = batchInsertConflictContext.getInsertRecordList();
            // The cache is read once per batch, and the same map objects are handed to every
            // per-record context built below.
            EbEiConflictConfig config = batchInsertConflictContext.getConfig();
            Map<String, List<Map<String, Object>>> pkgDataMap = ConflictContextUtil.getCachePkgDataMap(batchInsertConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrDeleteDataMap = ConflictContextUtil.getCacheCurrDeleteDataMap(batchInsertConflictContext);
            Map<String, List<Map<String, Object>>> tragetPkgDataMap = ConflictContextUtil.getCacheTargetPkgDataMap(batchInsertConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrUpdateDataMap = ConflictContextUtil.getCacheCurrUpdateDataMap(batchInsertConflictContext);
            Map<String, Map<String, String>> cacheFkTbIdMap = ConflictContextUtil.getCacheFkTbIdMap(batchInsertConflictContext);
            Object preCusData = ConflictContextUtil.getCachePreCusData(batchInsertConflictContext);
            //2)循环执行自定义脚本
            for (Map<String, Object> record : insertRecordList) {
                // Each record gets its own context carrying that single insertRecord plus the
                // shared maps. parentRecordId, pkList and exportConfig are not passed on;
                // cusInsertDetail and afterBatchAnalysis read them from the batch context instead.
                EbEiCusInsertConflictContext insertConflictContext = EbEiCusInsertConflictContext.builder()
                        .taskId(batchInsertConflictContext.getTaskId())
                        .targetImportId(batchInsertConflictContext.getTargetImportId())
                        .exportTargetId(batchInsertConflictContext.getExportTargetId())
                        .dataMap(pkgDataMap)
                        .currDeleteDataMap(cacheCurrDeleteDataMap)
                        .currUpdateDataMap(cacheCurrUpdateDataMap)
                        .fkTbIdMap(cacheFkTbIdMap)
                        .targetDataMap(tragetPkgDataMap)
                        .config(config)
                        .insertRecord(record)
                        .preCusData(preCusData)
                        .realEmployeeId(batchInsertConflictContext.getRealEmployeeId())
                        .realTenantKey(batchInsertConflictContext.getRealTenantKey())
                        .taskType(batchInsertConflictContext.getTaskType())
                        .parentsCurrTableData(batchInsertConflictContext.getParentsCurrTableData())
                        .moduleName(batchInsertConflictContext.getModuleName())
                        .build();
                // A null data list from the hook counts as no conflicts for that record.
                List<EbInstallConflictRecord> cusInsertRecords = Optional.ofNullable(insertAnalysis(insertConflictContext).getData()).orElse(new ArrayList<>());
                res.addAll(cusInsertDetail(cusInsertRecords, record, batchInsertConflictContext));
            }
            // The log records the unfiltered details. afterBatchAnalysis then prunes them using
            // the batch context's parentRecordId, config, export config and fkTbIdMap.
            logger.info("batchInsertAnalysis taskId:{} testLog cusInsertDetail:{}", batchInsertConflictContext.getTaskId(), JSON.toJSONString(res));
            //目前设置在res以外设置treeList,需要结合树来对res进行过滤
            //树节点为EbInstallConflictRecord
            //脚本无论如何都要检查
            res = afterBatchAnalysis(res, batchInsertConflictContext);
        } catch (Exception e) {
            logger.error("batchInsertAnalysis error taskId:{} msg:{}", batchInsertConflictContext.getTaskId(), e.getMessage(), e);
        }
        return WeaResult.success(res);
    }

    /**
     * Maps each script record to one detail row for the package record. Audit fields and ids come
     * from the batch context, and display fields fall back to the conflict config wherever the
     * script leaves them blank. The package record's primary-key value becomes exportId, while
     * importId and conflictTarget are set to null.
     */
    private List<EbInstallConflictDetail> cusInsertDetail(List<EbInstallConflictRecord> cusRecords, Map<String, Object> record,
                                                          EbEiCusInsertConflictContext batchInsertConflictContext) {
        EbEiConflictConfig config = batchInsertConflictContext.getConfig();
        String exportTargetId = batchInsertConflictContext.getExportTargetId();
        String targetImportId = batchInsertConflictContext.getTargetImportId();
        Long parentRecordId = batchInsertConflictContext.getParentRecordId();
        List<String> pkList = batchInsertConflictContext.getPkList();
        String realTenantKey = batchInsertConflictContext.getRealTenantKey();
        Long realEmployeeId = batchInsertConflictContext.getRealEmployeeId();
        String taskId = batchInsertConflictContext.getTaskId();
        List<EbInstallConflictDetail> res = new ArrayList<>();
        // A null script list yields no rows.
        Optional.ofNullable(cusRecords).orElse(new ArrayList<>()).forEach(item -> {
            EbInstallConflictDetail conflictRecord = new EbInstallConflictDetail();
            Date now = new Date();
            conflictRecord.setCreateTime(now);
            conflictRecord.setUpdateTime(now);
            conflictRecord.setCreator(realEmployeeId);
            conflictRecord.setTenantKey(realTenantKey);
            conflictRecord.setDeleteType(0);
            conflictRecord.setTaskId(taskId);
            conflictRecord.setExportTargetId(exportTargetId);
            conflictRecord.setImportTargetId(targetImportId);
            // Every row is tagged with the config's relation table as its eid.
            conflictRecord.setEid(config.getRelationTable());
            /**
             * 导出包中该数据对应的id
             */
            conflictRecord.setExportId(String.valueOf(ImportUtils.getPkValueMatchKey(pkList, record)));
            conflictRecord.setImportId(null);
            //防止自定义逻辑非要多条信息
            conflictRecord.setId(Objects.nonNull(item.getTmpId()) ? item.getTmpId() : IdGenerator.generate());
            // A script can nest rows: one row sets tmpId 100 and others set tmpPId 100, and
            // afterBatchAnalysis then treats the first as their parent. Rows without a tmpId get a
            // generated id, and rows without a tmpPId hang under the batch's parentRecordId.
            conflictRecord.setParentRecordId(Objects.nonNull(item.getTmpPId()) ? item.getTmpPId() : parentRecordId);
            conflictRecord.setFunIcon(StringUtils.isNotBlank(item.getFunIcon()) ? item.getFunIcon() : config.getFunIcon());
            conflictRecord.setFunType(StringUtils.isNotBlank(item.getTmpFunType()) ? item.getTmpFunType() : config.getFunType());
            conflictRecord.setFunLabel(StringUtils.isNotBlank(item.getFunLabel()) ? item.getFunLabel() : config.getFunLabel());
            conflictRecord.setFunName(StringUtils.isNotBlank(item.getFunName()) ? item.getFunName() : config.getFunContent());
            conflictRecord.setFunDetailLabel(StringUtils.isNotBlank(item.getFunDetailLabel()) ? item.getFunDetailLabel() : config.getFunDesLabel());
            // When the script gives no detail name, the package record's value in the column named
            // by config.getFunSimpleDes() is used.
            conflictRecord.setFunDetailName(StringUtils.isNotBlank(item.getFunDetailName()) ? item.getFunDetailName() : Util.null2String(record.get(config.getFunSimpleDes())));
            // The default type insert falls into the filter's default branch, so such rows are
            // kept unless they are parents with no surviving child.
            conflictRecord.setConflictType(StringUtils.isNotBlank(item.getConflictType()) ? item.getConflictType() : "insert");
            Object cusConflictSource = item.getConflictSource();
            // The script's source value is stored encoded with CompressUtils.getValueStr. An
            // explicit sourceShow from the script takes precedence; otherwise display text is
            // built from the script's show config and the decoded stored value.
            conflictRecord.setConflictSource(CompressUtils.getValueStr(cusConflictSource));
            conflictRecord.setConflictSourceShow(Objects.nonNull(item.getConflictSourceShow()) ? item.getConflictSourceShow() :
                    ConflictFieldShowUtil.preBuildShowValue(item.getTmpConflictShowConfigList(),
                            CompressUtils.getValueFromByteStr(conflictRecord.getConflictSource())));
            conflictRecord.setConflictTarget(null);
            conflictRecord.setShowMergeTag(item.getShowMergeTag());
            // An empty showOrder falls back to the config's order, converted with String.valueOf.
            conflictRecord.setShowOrder(StringUtils.isEmpty(item.getShowOrder()) ? String.valueOf(config.getShowOrder()) : item.getShowOrder());
            res.add(conflictRecord);
        });
        return res;
    }


    /**
     * 只写了大体流程,细节由实现类实现
     * 1)加载deleteData
     * 2)循环执行自定义脚本
     * 3)构造conflictRecord
     *
     * @param batchDeleteConflictContext
     * @return
     */
    @Override
    public final WeaResult<List<EbInstallConflictDetail>> batchDeleteAnalysis(EbEiCusDeleteConflictContext batchDeleteConflictContext) {
        // Same flow as batchInsertAnalysis, applied to the context's delete list: deleteAnalysis
        // per record, cusDeleteDetail, then afterBatchAnalysis. Exceptions are logged, and the
        // details gathered so far are returned.
        logger.info("batchDeleteAnalysis start taskId:{}", batchDeleteConflictContext.getTaskId());
        List<EbInstallConflictDetail> res = new ArrayList<>();
        try {
            //1)加载deleteData
            List<Map<String, Object>> deleteRecordList = batchDeleteConflictContext.getDeleteRecordList();
            EbEiConflictConfig config = batchDeleteConflictContext.getConfig();
            Map<String, List<Map<String, Object>>> pkgDataMap = ConflictContextUtil.getCachePkgDataMap(batchDeleteConflictContext);
            Map<String, List<Map<String, Object>>> tragetPkgDataMap = ConflictContextUtil.getCacheTargetPkgDataMap(batchDeleteConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrDeleteDataMap = ConflictContextUtil.getCacheCurrDeleteDataMap(batchDeleteConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrUpdateDataMap = ConflictContextUtil.getCacheCurrUpdateDataMap(batchDeleteConflictContext);
            Map<String, Map<String, String>> cacheFkTbIdMap = ConflictContextUtil.getCacheFkTbIdMap(batchDeleteConflictContext);
            Object preCusData = ConflictContextUtil.getCachePreCusData(batchDeleteConflictContext);
            //2)循环执行自定义脚本
            for (Map<String, Object> record : deleteRecordList) {
                // Each context carries one deleteRecord plus the batch-wide shared maps and cached
                // pre-result.
                EbEiCusDeleteConflictContext deleteConflictContext = EbEiCusDeleteConflictContext.builder()
                        .taskId(batchDeleteConflictContext.getTaskId())
                        .targetImportId(batchDeleteConflictContext.getTargetImportId())
                        .exportTargetId(batchDeleteConflictContext.getExportTargetId())
                        .dataMap(pkgDataMap)
                        .currDeleteDataMap(cacheCurrDeleteDataMap)
                        .currUpdateDataMap(cacheCurrUpdateDataMap)
                        .targetDataMap(tragetPkgDataMap)
                        .fkTbIdMap(cacheFkTbIdMap)
                        .config(config)
                        .deleteRecord(record)
                        .preCusData(preCusData)
                        .realEmployeeId(batchDeleteConflictContext.getRealEmployeeId())
                        .realTenantKey(batchDeleteConflictContext.getRealTenantKey())
                        .taskType(batchDeleteConflictContext.getTaskType())
                        .parentsCurrTableData(batchDeleteConflictContext.getParentsCurrTableData())
                        .moduleName(batchDeleteConflictContext.getModuleName())
                        .build();
                // A null data list from the hook counts as no conflicts for that record.
                List<EbInstallConflictRecord> cusDeleteRecords = Optional.ofNullable(deleteAnalysis(deleteConflictContext).getData()).orElse(new ArrayList<>());
                //3)构造conflictRecord
                res.addAll(cusDeleteDetail(cusDeleteRecords, record, batchDeleteConflictContext));
            }
            logger.info("batchDeleteAnalysis taskId:{} testLog cusDeleteDetail:{}", batchDeleteConflictContext.getTaskId(), JSON.toJSONString(res));
            res = afterBatchAnalysis(res, batchDeleteConflictContext);
        } catch (Exception e) {
            logger.error("batchDeleteAnalysis error taskId:{} msg:{}", batchDeleteConflictContext.getTaskId(), e.getMessage(), e);
        }
        return WeaResult.success(res);
    }

    /**
     * Mirror of cusInsertDetail for delete records. The record's key fills importId, exportId is
     * set to null and conflictSource is left unset, and the script's target value is encoded and
     * displayed instead.
     */
    private List<EbInstallConflictDetail> cusDeleteDetail(List<EbInstallConflictRecord> cusRecords, Map<String, Object> record,
                                                          EbEiCusDeleteConflictContext batchDeleteConflictContext) {
        List<EbInstallConflictDetail> res = new ArrayList<>();
        EbEiConflictConfig config = batchDeleteConflictContext.getConfig();
        String exportTargetId = batchDeleteConflictContext.getExportTargetId();
        String targetImportId = batchDeleteConflictContext.getTargetImportId();
        Long parentRecordId = batchDeleteConflictContext.getParentRecordId();
        List<String> pkList = batchDeleteConflictContext.getPkList();
        String realTenantKey = batchDeleteConflictContext.getRealTenantKey();
        Long realEmployeeId = batchDeleteConflictContext.getRealEmployeeId();
        String taskId = batchDeleteConflictContext.getTaskId();
        Optional.ofNullable(cusRecords).orElse(new ArrayList<>()).forEach(item -> {
            EbInstallConflictDetail conflictRecord = new EbInstallConflictDetail();
            Date now = new Date();
            conflictRecord.setCreateTime(now);
            conflictRecord.setUpdateTime(now);
            conflictRecord.setCreator(realEmployeeId);
            conflictRecord.setTenantKey(realTenantKey);
            conflictRecord.setDeleteType(0);
            conflictRecord.setTaskId(taskId);
            conflictRecord.setExportTargetId(exportTargetId);
            conflictRecord.setImportTargetId(targetImportId);
            conflictRecord.setEid(config.getRelationTable());
            /**
             * 导出包中该数据对应的id
             */
            conflictRecord.setExportId(null);
            conflictRecord.setImportId(String.valueOf(ImportUtils.getPkValueMatchKey(pkList, record)));
            //防止自定义逻辑非要多条信息
            conflictRecord.setId(Objects.nonNull(item.getTmpId()) ? item.getTmpId() : IdGenerator.generate());
            conflictRecord.setParentRecordId(Objects.nonNull(item.getTmpPId()) ? item.getTmpPId() : parentRecordId);
            conflictRecord.setFunIcon(StringUtils.isNotBlank(item.getFunIcon()) ? item.getFunIcon() : config.getFunIcon());
            conflictRecord.setFunType(StringUtils.isNotBlank(item.getTmpFunType()) ? item.getTmpFunType() : config.getFunType());
            conflictRecord.setFunLabel(StringUtils.isNotBlank(item.getFunLabel()) ? item.getFunLabel() : config.getFunLabel());
            conflictRecord.setFunName(StringUtils.isNotBlank(item.getFunName()) ? item.getFunName() : config.getFunContent());
            conflictRecord.setFunDetailLabel(StringUtils.isNotBlank(item.getFunDetailLabel()) ? item.getFunDetailLabel() : config.getFunDesLabel());
            conflictRecord.setFunDetailName(StringUtils.isNotBlank(item.getFunDetailName()) ? item.getFunDetailName() : Util.null2String(record.get(config.getFunSimpleDes())));
            // Rows with the default type delete, like inserts, pass through the filter's default
            // branch.
            conflictRecord.setConflictType(StringUtils.isNotBlank(item.getConflictType()) ? item.getConflictType() : "delete");
            Object cusConflictTarget = item.getConflictTarget();
            conflictRecord.setConflictTarget(CompressUtils.getValueStr(cusConflictTarget));
            conflictRecord.setConflictTargetShow(item.getConflictTargetShow());
            // An explicit targetShow from the script takes precedence; otherwise display text is
            // built from the show config and the decoded stored target.
            conflictRecord.setConflictTargetShow(Objects.nonNull(item.getConflictTargetShow()) ? item.getConflictTargetShow() :
                    ConflictFieldShowUtil.preBuildShowValue(item.getTmpConflictShowConfigList(),
                            CompressUtils.getValueFromByteStr(conflictRecord.getConflictTarget())));
            conflictRecord.setShowMergeTag(item.getShowMergeTag());
            // An empty showOrder falls back to the config's order.
            conflictRecord.setShowOrder(StringUtils.isEmpty(item.getShowOrder()) ? String.valueOf(config.getShowOrder()) : item.getShowOrder());
            res.add(conflictRecord);
        });
        return res;
    }


    /**
     * 只写了大体流程,细节由实现类实现
     * 1)加载updateData
     * 2)循环执行自定义脚本
     * 3)构造conflictRecord
     *
     * @param batchUpdateConflictContext
     * @return
     */
    @Override
    public final WeaResult<List<EbInstallConflictDetail>> batchUpdateAnalysis(EbEiCusUpdateConflictContext batchUpdateConflictContext) {
        // For each package record in an update batch, finds the matching current row, runs
        // updateAnalysis with both records, builds update details and finally filters them.
        // Exceptions are handled as in the other batch methods, returning what was gathered so
        // far.
        logger.info("batchUpdateAnalysis start taskId:{}", batchUpdateConflictContext.getTaskId());
        List<EbInstallConflictDetail> res = new ArrayList<>();
        try {
            //1)加载updateData
            EbEiConflictConfig config = batchUpdateConflictContext.getConfig();
            List<Map<String, Object>> pkgRecordList = batchUpdateConflictContext.getPkgRecordList();
            List<String> pkList = batchUpdateConflictContext.getPkList();
            Map<String, Map<String, String>> updateRecordPkMap = batchUpdateConflictContext.getUpdateRecordPkMap();
            Map<String, Map<String, Object>> trueTargetUpdateList = batchUpdateConflictContext.getTrueTargetUpdateList();
            Map<String, List<Map<String, Object>>> pkgDataMap = ConflictContextUtil.getCachePkgDataMap(batchUpdateConflictContext);
            Map<String, List<Map<String, Object>>> tragetPkgDataMap = ConflictContextUtil.getCacheTargetPkgDataMap(batchUpdateConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrDeleteDataMap = ConflictContextUtil.getCacheCurrDeleteDataMap(batchUpdateConflictContext);
            Map<String, List<Map<String, Object>>> cacheCurrUpdateDataMap = ConflictContextUtil.getCacheCurrUpdateDataMap(batchUpdateConflictContext);
            Map<String, Map<String, String>> cacheFkTbIdMap = ConflictContextUtil.getCacheFkTbIdMap(batchUpdateConflictContext);
            Object preCusData = ConflictContextUtil.getCachePreCusData(batchUpdateConflictContext);
            //2)循环执行自定义脚本
            for (Map<String, Object> record : pkgRecordList) {
                // The package record's key, resolved through the context's pkList, is the export
                // id that cusUpdateDetail later stores.
                String exportId = String.valueOf(ImportUtils.getPkValueMatchKey(pkList, record));
                // updateRecordPkMap is keyed first by relation table and then by export id. It
                // yields the id under which trueTargetUpdateList holds the current row, and that
                // row feeds both the script context and importId.
                String targetExportId = updateRecordPkMap.get(config.getRelationTable()).get(exportId);
                Map<String, Object> targetRecord = trueTargetUpdateList.get(targetExportId);
                // The context carries pkgRecord and currRecord, the package side and the current
                // side of the update.
                EbEiCusUpdateConflictContext updateConflictContext = EbEiCusUpdateConflictContext.builder()
                        .taskId(batchUpdateConflictContext.getTaskId())
                        .targetImportId(batchUpdateConflictContext.getTargetImportId())
                        .exportTargetId(batchUpdateConflictContext.getExportTargetId())
                        .dataMap(pkgDataMap)
                        .currDeleteDataMap(cacheCurrDeleteDataMap)
                        .currUpdateDataMap(cacheCurrUpdateDataMap)
                        .targetDataMap(tragetPkgDataMap)
                        .fkTbIdMap(cacheFkTbIdMap)
                        .config(config)
                        .pkgRecord(record)
                        .currRecord(targetRecord)
                        .preCusData(preCusData)
                        .realEmployeeId(batchUpdateConflictContext.getRealEmployeeId())
                        .realTenantKey(batchUpdateConflictContext.getRealTenantKey())
                        .taskType(batchUpdateConflictContext.getTaskType())
                        .parentsCurrTableData(batchUpdateConflictContext.getParentsCurrTableData())
                        .moduleName(batchUpdateConflictContext.getModuleName())
                        .build();
                // A null data list from the hook counts as no conflicts for that record.
                List<EbInstallConflictRecord> cusUpdateRecords = Optional.ofNullable(updateAnalysis(updateConflictContext).getData()).orElse(new ArrayList<>());
                res.addAll(cusUpdateDetail(cusUpdateRecords, record, exportId, targetRecord, batchUpdateConflictContext));
            }
            logger.info("batchUpdateAnalysis taskId:{} testLog cusUpdateDetail:{}", batchUpdateConflictContext.getTaskId(), JSON.toJSONString(res));
            // afterBatchAnalysis reads fkTbIdMap from the context it is given, so the cached map
            // is placed on the batch context first. The insert and delete paths filter with
            // whatever fkTbIdMap their batch context already holds.
            batchUpdateConflictContext.setFkTbIdMap(cacheFkTbIdMap);
            res = afterBatchAnalysis(res, batchUpdateConflictContext);
        } catch (Exception e) {
            logger.error("batchUpdateAnalysis error taskId:{} msg:{}", batchUpdateConflictContext.getTaskId(), e.getMessage(), e);
        }
        return WeaResult.success(res);
    }

    /**
     * Builds update details carrying both sides of the change. Source and target values are each
     * encoded and given display text separately, each falling back to the script's show config
     * when no explicit show text is given.
     */
    private List<EbInstallConflictDetail> cusUpdateDetail(List<EbInstallConflictRecord> cusRecords, Map<String, Object> record,
                                                          String exportId, Map<String, Object> targetRecord,
                                                          EbEiCusUpdateConflictContext batchUpdateConflictContext) {
        List<EbInstallConflictDetail> res = new ArrayList<>();
        EbEiConflictConfig config = batchUpdateConflictContext.getConfig();
        String exportTargetId = batchUpdateConflictContext.getExportTargetId();
        String targetImportId = batchUpdateConflictContext.getTargetImportId();
        Long parentRecordId = batchUpdateConflictContext.getParentRecordId();
        List<String> pkList = batchUpdateConflictContext.getPkList();
        String realTenantKey = batchUpdateConflictContext.getRealTenantKey();
        Long realEmployeeId = batchUpdateConflictContext.getRealEmployeeId();
        String taskId = batchUpdateConflictContext.getTaskId();
        Optional.ofNullable(cusRecords).orElse(new ArrayList<>()).forEach(item -> {
            EbInstallConflictDetail conflictRecord = new EbInstallConflictDetail();
            Date now = new Date();
            conflictRecord.setCreateTime(now);
            conflictRecord.setUpdateTime(now);
            conflictRecord.setCreator(realEmployeeId);
            conflictRecord.setTenantKey(realTenantKey);
            conflictRecord.setDeleteType(0);
            conflictRecord.setTaskId(taskId);
            conflictRecord.setExportTargetId(exportTargetId);
            conflictRecord.setImportTargetId(targetImportId);
            conflictRecord.setEid(config.getRelationTable());
            /**
             * 导出包中该数据对应的id
             */
            conflictRecord.setExportId(exportId);
            // importId is the current row's key, read with the same pkList that produced exportId
            // from the package record.
            conflictRecord.setImportId(String.valueOf(ImportUtils.getPkValueMatchKey(pkList, targetRecord)));
            //防止自定义逻辑非要多条信息
            conflictRecord.setId(Objects.nonNull(item.getTmpId()) ? item.getTmpId() : IdGenerator.generate());
            conflictRecord.setParentRecordId(Objects.nonNull(item.getTmpPId()) ? item.getTmpPId() : parentRecordId);
            conflictRecord.setFunType(StringUtils.isNotBlank(item.getTmpFunType()) ? item.getTmpFunType() : config.getFunType());
            conflictRecord.setFunIcon(StringUtils.isNotBlank(item.getFunIcon()) ? item.getFunIcon() : config.getFunIcon());
            conflictRecord.setFunLabel(StringUtils.isNotBlank(item.getFunLabel()) ? item.getFunLabel() : config.getFunLabel());
            conflictRecord.setFunName(StringUtils.isNotBlank(item.getFunName()) ? item.getFunName() : config.getFunContent());
            conflictRecord.setFunDetailLabel(StringUtils.isNotBlank(item.getFunDetailLabel()) ? item.getFunDetailLabel() : config.getFunDesLabel());
            conflictRecord.setFunDetailName(StringUtils.isNotBlank(item.getFunDetailName()) ? item.getFunDetailName() : Util.null2String(record.get(config.getFunSimpleDes())));
            // Rows with the default type update are the ones afterBatchAnalysis compares value by
            // value. They survive only when source and target still differ after foreign-id
            // translation, or when they have a surviving child.
            conflictRecord.setConflictType(StringUtils.isNotBlank(item.getConflictType()) ? item.getConflictType() : "update");
            Object cusConflictSource = item.getConflictSource();
            conflictRecord.setConflictSource(CompressUtils.getValueStr(cusConflictSource));
            Object cusConflictTarget = item.getConflictTarget();
            conflictRecord.setConflictTarget(CompressUtils.getValueStr(cusConflictTarget));
            // Source and target display text are built independently from the same show config
            // list.
            conflictRecord.setConflictSourceShow(Objects.nonNull(item.getConflictSourceShow()) ? item.getConflictSourceShow() :
                    ConflictFieldShowUtil.preBuildShowValue(item.getTmpConflictShowConfigList(),
                            CompressUtils.getValueFromByteStr(conflictRecord.getConflictSource())));
            conflictRecord.setConflictTargetShow(Objects.nonNull(item.getConflictTargetShow()) ? item.getConflictTargetShow() :
                    ConflictFieldShowUtil.preBuildShowValue(item.getTmpConflictShowConfigList(),
                            CompressUtils.getValueFromByteStr(conflictRecord.getConflictTarget())));
            conflictRecord.setShowMergeTag(item.getShowMergeTag());
            conflictRecord.setShowOrder(StringUtils.isEmpty(item.getShowOrder()) ? String.valueOf(config.getShowOrder()) : item.getShowOrder());
            res.add(conflictRecord);
        });
        return res;
    }

    /**
     * Dispatches each context by its runtime type to the matching batch method and concatenates
     * their results in input order; a context of any other type contributes nothing. Each batch
     * method catches its own exceptions and returns a list, so one failing context adds its
     * partial list without stopping the rest.
     */
    @Override
    public WeaResult<List<EbInstallConflictDetail>> batchAnalysis(List<EbEiCusConflictContext> ebEiCusBatchConflictContextList) {
        List<EbInstallConflictDetail> results = new ArrayList<>();
        //按上下文类型分别调用删除、新增、更新的批量分析方法
        for (EbEiCusConflictContext ebEiCusConflictContext : ebEiCusBatchConflictContextList) {
            if (ebEiCusConflictContext instanceof EbEiCusDeleteConflictContext) {
                WeaResult<List<EbInstallConflictDetail>> result = batchDeleteAnalysis((EbEiCusDeleteConflictContext) ebEiCusConflictContext);
                List<EbInstallConflictDetail> data = result.getData();
                results.addAll(data);
            } else if (ebEiCusConflictContext instanceof EbEiCusInsertConflictContext) {
                WeaResult<List<EbInstallConflictDetail>> result = batchInsertAnalysis((EbEiCusInsertConflictContext) ebEiCusConflictContext);
                List<EbInstallConflictDetail> data = result.getData();
                results.addAll(data);
            } else if (ebEiCusConflictContext instanceof EbEiCusUpdateConflictContext) {
                WeaResult<List<EbInstallConflictDetail>> result = batchUpdateAnalysis((EbEiCusUpdateConflictContext) ebEiCusConflictContext);
                List<EbInstallConflictDetail> data = result.getData();
                results.addAll(data);
            }
        }
        return WeaResult.success(results);
    }
}
