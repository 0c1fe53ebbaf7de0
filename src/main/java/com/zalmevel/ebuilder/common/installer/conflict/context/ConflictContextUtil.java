/*
 * Stores and fetches conflict-analysis data in the ebuilder cache namespace, using keys built from
 * a conflict context. Each key joins ANALYSIS_PREFIX, a data-kind constant and IDs from the
 * context with colons. Writers set an expiry looked up under the HALF_HOUR constant's name. Most
 * readers substitute an empty map or list on a miss, and the update and delete readers flatten
 * per-table row maps into per-table row lists. All methods are static and create a fresh
 * BaseCacheValueExecute per call, so this class holds no state.
 */
package com.zalmevel.ebuilder.common.installer.conflict.context;

import com.zalmevel.common.ei.enums.ConstantEnum;
import com.zalmevel.common.ei.map.core.EiMapBuilder;
import com.zalmevel.common.ei.map.execute.BaseCacheValueExecute;
import com.zalmevel.ebuilder.common.installer.conflict.bean.EbEiConflictConfig;
import com.zalmevel.ebuilder.common.installer.utils.GeneralUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections4.map.CaseInsensitiveMap;

import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.ANALYSIS_PREFIX;
import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.CONFLICT_CONFIG_LIST;
import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.CUS_AUTH_INFO;
import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.DELETE_DATA_MAP;
import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.FK_TABLE_ID_MAP;
import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.PKG_DATA_MAP;
import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.PRE_CUS_DATA;
import static com.zalmevel.ebuilder.common.installer.conflict.consts.EbInstallerConflictConst.UPDATE_DATA_MAP;

/**
 * A static helper; it has no fields.
 */
public class ConflictContextUtil {


    /**
     * 缓存源端数据.
     * @param eiCusConflictContext 冲突上下文
     * @return 是否成功
     */
    public static boolean cachePkgDataMap(EbEiCusConflictContext eiCusConflictContext) {
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        // The key is the prefix, PKG_DATA_MAP, then the task, export target and target import IDs.
        // For example, task t1, export e1 and import i1 give
        // conflict_analysis:pkg_data_map:t1:e1:i1.
        String key = ANALYSIS_PREFIX + ":" + PKG_DATA_MAP + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        // Stores the context's whole data map under that key and passes the boolean from
        // cacheValue straight back to the caller.
        return valueExecute.cacheValue("ebuilder", key, eiCusConflictContext.getDataMap(),
                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }

    /**
     * 从源端缓存获取源端数据.
     * @param eiCusConflictContext 冲突上下文.
     * @return 源端数据
     */
    public static Map<String, List<Map<String, Object>>> getCachePkgDataMap(EbEiCusConflictContext eiCusConflictContext) {
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        // This key adds the module name after the data-kind segment. For example, module m, task
        // t1, export e1 and import i1 give conflict_analysis:pkg_data_map:m:t1:e1:i1.
        String key = ANALYSIS_PREFIX + ":" + PKG_DATA_MAP + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        Object cacheValue = valueExecute.getCacheValue("ebuilder", key);
        // A miss yields a fresh empty HashMap rather than null, so callers can iterate without a
        // null check. A non-map value throws ClassCastException here, while a map with other entry
        // types fails only when its entries are used.
        return Objects.nonNull(cacheValue) ? (Map<String, List<Map<String, Object>>>) cacheValue : new HashMap<String, List<Map<String, Object>>>();
    }

    /**
     * 从源端目标端缓存获取源端数据.
     * @param eiCusConflictContext 冲突上下文.
     * @return 源端数据
     */
    public static Map<String, List<Map<String, Object>>> getCacheTargetPkgDataMap(EbEiCusConflictContext eiCusConflictContext) {
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        // The two ID segments are in the opposite order from getCachePkgDataMap, so this reads the
        // entry whose key has the target import ID before the export target ID.
        String key = ANALYSIS_PREFIX + ":" + PKG_DATA_MAP + ":" + moduleName + ":" + taskId + ":" + targetImportId + ":"
                + exportTargetId;
        Object cacheValue = valueExecute.getCacheValue("ebuilder", key);
        // On a miss this also gives an empty HashMap, with the same unchecked cast as
        // getCachePkgDataMap.
        return Objects.nonNull(cacheValue) ? (Map<String, List<Map<String, Object>>>) cacheValue : new HashMap<String, List<Map<String, Object>>>();
    }

    /**
     * 缓存自定义对比前数据.
     * @param eiCusConflictContext 上下文
     * @return 是否缓存成功
     */
    public static boolean cachePreCusData(EbEiCusConflictContext eiCusConflictContext) {
        Object preCusData = eiCusConflictContext.getPreCusData();
        // Null custom data counts as success without touching the cache, so callers get true when
        // there is nothing to store.
        if (Objects.isNull(preCusData)) {
            return true;
        }
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        // The key is the prefix, PRE_CUS_DATA, then the task, export target and target import IDs,
        // with no module segment.
        String key = ANALYSIS_PREFIX + ":" + PRE_CUS_DATA + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        // Stores the custom data as it is, with the HALF_HOUR-based expiry.
        return valueExecute.cacheValue("ebuilder", key, preCusData,
                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }

    /**
     * 获取缓存自定义数据.
     * @param eiCusConflictContext 冲突上下文
     * @return 自定义数据
     */
    public static Object getCachePreCusData(EbEiCusConflictContext eiCusConflictContext) {
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        // This key includes the module name between PRE_CUS_DATA and the task ID.
        String key = ANALYSIS_PREFIX + ":" + PRE_CUS_DATA + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        // No default is substituted, so whatever getCacheValue gives on a miss reaches the caller
        // unchanged.
        return valueExecute.getCacheValue("ebuilder", key);
    }

    /**
     * 获取缓存中目标端涉及更新的数据.
     * @param eiCusConflictContext 冲突上下文
     * @return 缓存数据
     */
    public static Map<String, List<Map<String, Object>>> getCacheCurrUpdateDataMap(EbEiCusConflictContext eiCusConflictContext) {
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        String key = ANALYSIS_PREFIX + ":" + UPDATE_DATA_MAP + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        Object cacheValue  = valueExecute.getCacheValue("ebuilder", key);
        // The result map comes from EiMapBuilder configured with forceAllKey(true) and executeType
        // zip. It is returned empty when nothing is cached.
        Map<String, List<Map<String, Object>>> updateDataMap = new EiMapBuilder<String, List<Map<String, Object>>>() {
        }.forceAllKey(true).executeType("zip").build();
        if (Objects.nonNull(cacheValue)) {
            // The cached form is table name to a map of rows. A value of another shape fails with
            // ClassCastException here or inside the loop below.
            Map<String, Map<String, Map<String, Object>>> currUpdateData = (Map<String, Map<String, Map<String, Object>>>) cacheValue;
            // Each table's rows are copied into a new list and the inner keys are dropped. For
            // example, {tb_a: {k1: r1, k2: r2}} becomes {tb_a: [r1, r2]}, in the inner map's
            // iteration order.
            currUpdateData.forEach((tbName, values) -> updateDataMap.put(tbName, new ArrayList<>(values.values())));
        }
        return updateDataMap;
    }

    /**
     * 获取缓存中目标端将会被删除的数据.
     * @param eiCusConflictContext 冲突上下文
     * @return 被删除的数据
     */
    public static Map<String, List<Map<String, Object>>> getCacheCurrDeleteDataMap(EbEiCusConflictContext eiCusConflictContext) {
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        String key = ANALYSIS_PREFIX + ":" + DELETE_DATA_MAP + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        Object cacheValue  = valueExecute.getCacheValue("ebuilder", key);
        // The result map is built the same way as in getCacheCurrUpdateDataMap and is returned
        // empty on a miss.
        Map<String, List<Map<String, Object>>> deleteDataMap = new EiMapBuilder<String, List<Map<String, Object>>>() {
        }.forceAllKey(true).executeType("zip").build();
        if (Objects.nonNull(cacheValue)) {
            Map<String, Map<String, Map<String, Object>>> currDeleteData = (Map<String, Map<String, Map<String, Object>>>) cacheValue;
            // Applies the same flattening as getCacheCurrUpdateDataMap to the DELETE_DATA_MAP
            // entry, turning each table's row map into a row list.
            currDeleteData.forEach((tbName, values) -> deleteDataMap.put(tbName, new ArrayList<>(values.values())));
        }
        return deleteDataMap;
    }

    /**
     * Fk table id map.
     * @param eiCusConflictContext 冲突上下文
     * @return 外键表
     */
    public static Map<String, Map<String, String>> getCacheFkTbIdMap(EbEiCusConflictContext eiCusConflictContext) {
        // Case-insensitive lookup applies only on a miss. A cached map replaces this default as it
        // is, so key matching then follows whatever map was stored.
        Map<String, Map<String, String>> fkTableIdMap = new CaseInsensitiveMap<String, Map<String, String>>();
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        String key = ANALYSIS_PREFIX + ":" + FK_TABLE_ID_MAP + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        Object cacheValue = valueExecute.getCacheValue("ebuilder", key);
        if (Objects.nonNull(cacheValue)) {
            fkTableIdMap = (Map<String, Map<String, String>>) cacheValue;
        }
        return fkTableIdMap;
    }

    /**
     * Writes the auth string under a key that includes the module name, the same layout
     * getCacheCusAuth reads, with the HALF_HOUR-based expiry.
     */
    public static boolean cacheCusAuth(EbEiCusConflictContext eiCusConflictContext, String authInfo) {
        // 缓存授权信息.
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        String key = ANALYSIS_PREFIX + ":" + CUS_AUTH_INFO + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        return valueExecute.cacheValue("ebuilder",key, authInfo,
                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }

    public static String getCacheCusAuth(EbEiCusConflictContext eiCusConflictContext) {
        // 获取缓存的授权信息.
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        String key = ANALYSIS_PREFIX + ":" + CUS_AUTH_INFO + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        Object cacheValue = valueExecute.getCacheValue("ebuilder", key);
        // A plain cast: a missing entry passes through whatever getCacheValue returns, and a
        // non-String value throws ClassCastException.
        return (String)cacheValue;
    }


    /**
     * Reads the CONFLICT_CONFIG_LIST entry under a key that includes the module name.
     */
    public static List<EbEiConflictConfig> getCacheConflictConfigList(EbEiCusConflictContext eiCusConflictContext) {
        String moduleName = eiCusConflictContext.getModuleName();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        String key = ANALYSIS_PREFIX + ":" + CONFLICT_CONFIG_LIST + ":" + moduleName + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        Object cacheValue = valueExecute.getCacheValue("ebuilder", key);
        // A miss gives a new empty ArrayList, so callers can loop without a null check.
        return Objects.nonNull(cacheValue) ? (List<EbEiConflictConfig>) cacheValue : new ArrayList<>();
    }

    public static boolean cacheConflictConfigList(EbEiCusConflictContext eiCusConflictContext) {
        BaseCacheValueExecute<Object> valueExecute = new BaseCacheValueExecute<>();
        String taskId = eiCusConflictContext.getTaskId();
        String exportTargetId = eiCusConflictContext.getExportTargetId();
        String targetImportId = eiCusConflictContext.getTargetImportId();
        // The key is the prefix, CONFLICT_CONFIG_LIST, then the task, export target and target
        // import IDs, with no module segment.
        String key = ANALYSIS_PREFIX + ":" + CONFLICT_CONFIG_LIST + ":" + taskId + ":" + exportTargetId + ":"
                + targetImportId;
        // Stores the context's conflict config list with the HALF_HOUR-based expiry and returns
        // the cache call's result.
        return valueExecute.cacheValue("ebuilder", key, eiCusConflictContext.getConflictConfigList(),
                GeneralUtil.getConstantValue(ConstantEnum.HALF_HOUR.getName()));
    }

}
