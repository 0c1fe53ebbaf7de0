/*
 * Applies an install task's cached column binding rules to the exported rows.
 * bindDataSpecialCommonHandle reads the table binding configs stored in baseCache under the task
 * id and export id, and matches each ExportConfig to one of them by config id or by table name.
 * For each column config it then hands a new EiBindingTableHandleContext to the handler chosen by
 * suitable. suitable picks, from the EiBindingColumnRuleHandle beans Spring injects, the one whose
 * @Service name equals the rule name.
 */
package com.zalmevel.ebuilder.common.installer.binding.handle.util;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.ei.bean.binding.table.EiBindingTableConfig;
import com.zalmevel.common.ei.bean.binding.table.column.EiBindingColumnConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.binding.context.EiBindingTableHandleContext;
import com.zalmevel.ebuilder.common.installer.binding.handle.table.column.EiBindingColumnRuleHandle;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;

@Component
public class EiBindConfigDataUtil {
    private final static Logger logger = LoggerFactory.getLogger(EiBindConfigDataUtil.class);
    @Autowired
    private List<EiBindingColumnRuleHandle> columnRuleHandleList;
    /**
     * Source of the binding table configs; without an entry under the task-scoped key below,
     * bindDataSpecialCommonHandle logs and returns.
     */
    @Resource
    private BaseCache baseCache;

    /**
     * 绑定表之间的关联，更新相应字段的值（特殊处理公共方法）
     *
     * @param installerContext
     * @param exportConfigList
     * @param dataMap
     * @param dynamicTableMap
     */
    public void bindDataSpecialCommonHandle(EbuilderInstallerContext installerContext, List<ExportConfig> exportConfigList, Map<String, List<Map<String, Object>>> dataMap, Map<String, String> dynamicTableMap) {
        Long taskId = installerContext.getTaskId();
        // The cache key uses the new app id as text when one is set, otherwise the new export id.
        // For example, task 7 with app id 42 reads
        // SPECIAL_FOLLOW_EI_BINDING_PACKING_TABLE_CONFIG:7:42 in the ebuilder-installer cache.
        String exportId = installerContext.getNewAppId() == null ? installerContext.getNewExportId() : String.valueOf(installerContext.getNewAppId());
        List<EiBindingTableConfig> bindingTableConfigList = (List<EiBindingTableConfig>) baseCache.get("ebuilder-installer", "SPECIAL_FOLLOW_EI_BINDING_PACKING_TABLE_CONFIG:" + taskId + ":" + exportId);
        if (CollectionUtils.isEmpty(bindingTableConfigList)) {
            logger.error("TaskId:{},bindDataSpecialCommonHandle===tempLog,bindingTableConfigList is null", taskId);
            return;
        }
        logger.error("TaskId:{},bindDataSpecialCommonHandle===tempLog,bindingTableConfigList is:{}", taskId, bindingTableConfigList);
        Map<Long, EiBindingTableConfig> eiBindingSystemTableConfigMap = new HashMap<>();
        Map<String, EiBindingTableConfig> eiBindingDynamicTableConfigMap = new HashMap<>();
        // Only whether dynamicTableMap is empty is used. Empty means configs are indexed by id and
        // looked up with ExportConfig.getId; otherwise they are indexed by table name and looked
        // up with getTableName. Configs lacking that key are dropped, and on a duplicate key the
        // first config is kept.
        if (MapUtils.isEmpty(dynamicTableMap)) {
            eiBindingSystemTableConfigMap = bindingTableConfigList.stream().filter(x -> Objects.nonNull(x.getId())).collect(Collectors.toMap(EiBindingTableConfig::getId, x -> x, (exist, replace) -> exist));
        } else {
            eiBindingDynamicTableConfigMap = bindingTableConfigList.stream().filter(x -> StringUtils.isNotBlank(x.getTableName())).collect(Collectors.toMap(EiBindingTableConfig::getTableName, x -> x, (exist, replace) -> exist));
        }
        for (ExportConfig exportConfig : exportConfigList) {
            EiBindingTableConfig eiBindingTableConfig = MapUtils.isEmpty(dynamicTableMap) ? eiBindingSystemTableConfigMap.get(exportConfig.getId()) : eiBindingDynamicTableConfigMap.get(exportConfig.getTableName());
            String eId = exportConfig.getEId();
            // An export config with no matching binding config is skipped, and the loop goes on
            // with the next one.
            if (Objects.isNull(eiBindingTableConfig)) {
                logger.error("TaskId:{},eid is :{},bindDataSpecialCommonHandle===tempLog,eiBindingTableConfig is null", taskId, exportConfig.getEId());
                continue;
            }
            logger.info("TaskId:{},eid is :{},bindDataSpecialCommonHandle===tempLog,eiBindingTableConfig is :{}", taskId, eId, JSON.toJSONString(eiBindingTableConfig));
            // Rows are taken from dataMap by the export config's eId and may be null. The whole
            // dataMap is passed along too, so conditions can read other tables' rows.
            List<Map<String, Object>> currentDataList = dataMap.get(eId);
            List<EiBindingColumnConfig> eiBindingColumnConfigList = eiBindingTableConfig.getEiBindingColumnConfigList();
            if (CollectionUtils.isEmpty(eiBindingColumnConfigList)) {
                logger.error("TaskId:{},eid is :{},bindDataSpecialCommonHandle===tempLog,eiBindingColumnConfigList is null", taskId, eId);
                continue;
            }
            logger.info("TaskId:{},eid is :{},bindDataSpecialCommonHandle===tempLog,eiBindingColumnConfigList is :{}", taskId, eId, eiBindingColumnConfigList);
            // Column configs are handled in list order, each with its own context built from the
            // same export config and row list.
            for (EiBindingColumnConfig eiBindingColumnConfig : eiBindingColumnConfigList) {
                EiBindingColumnRuleHandle suitable = this.suitable(eiBindingColumnConfig.getSimpleHandleRule());
                // A blank rule, or one that matches no bean's name, yields null, and that column
                // config is skipped.
                if (Objects.isNull(suitable)) {
                    logger.info("TaskId:{},eiBindingColumnConfig.getSimpleHandleRule() is :{},bindDataSpecialCommonHandle===tempLog,suitable is null", taskId, eiBindingColumnConfig.getSimpleHandleRule());
                    continue;
                }
                suitable.handle(new EiBindingTableHandleContext(installerContext, exportConfig, eiBindingColumnConfig, currentDataList, dataMap));
            }
        }
    }

    public EiBindingColumnRuleHandle suitable(String columnRule) {
        // A null injected list is treated as empty and null beans are ignored; the first bean in
        // list order whose name matches wins.
        return StringUtils.isNotBlank(columnRule) ? Optional.ofNullable(columnRuleHandleList).orElse(new ArrayList<>()).stream().filter(Objects::nonNull).filter(bean -> {
            Service annotation = bean.getClass().getAnnotation(Service.class);
            if (Objects.isNull(annotation)) {
                // @Service is not marked @Inherited, so getAnnotation on a subclass such as a
                // Spring proxy class finds nothing. findAnnotation also searches superclasses,
                // interfaces and meta-annotations.
                annotation = AnnotationUtils.findAnnotation(bean.getClass(), Service.class);
            }
            // Names are compared ignoring case, so the rule "replace" selects the bean named
            // REPLACE.
            return Objects.nonNull(annotation) && StringUtils.equalsIgnoreCase(annotation.value(), columnRule);
        }).findFirst().orElse(null) : null;
    }
}
