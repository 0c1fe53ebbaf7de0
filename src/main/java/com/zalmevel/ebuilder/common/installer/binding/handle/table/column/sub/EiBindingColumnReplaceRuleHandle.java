/*
 * Rewrites one column of the current table's rows when a configured condition holds.
 * inheritedHandle checks the constraint type and the constraint text, then either skips the check
 * or tests the condition against the exported tables through EiBindingTableCommonUtil.
 * doReplaceHandle then looks up each row's primary-key value in a comma-separated key=value list
 * and writes the mapped value into the column. Rows are changed in place, so any holder of the
 * same row maps sees the new values.
 */
package com.zalmevel.ebuilder.common.installer.binding.handle.table.column.sub;

import cn.hutool.core.util.ArrayUtil;

import com.zalmevel.common.ei.bean.binding.table.column.EiBindingColumnConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.common.ei.utils.Util;
import com.zalmevel.ebuilder.common.installer.binding.context.EiBindingTableHandleContext;
import com.zalmevel.ebuilder.common.installer.binding.handle.table.column.EiBindingColumnAbstractRuleHandle;
import com.zalmevel.ebuilder.common.installer.binding.handle.table.util.EiBindingTableCommonUtil;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The bean name REPLACE is what EiBindConfigDataUtil.suitable compares, ignoring case, with a
 * column config's simple handle rule, so renaming it unlinks this handler from configs that use
 * that rule.
 */
@Service("REPLACE")
public class EiBindingColumnReplaceRuleHandle extends EiBindingColumnAbstractRuleHandle {
    private static final Logger logger = LoggerFactory.getLogger(EiBindingColumnReplaceRuleHandle.class);

    @Override
    public void inheritedHandle(EiBindingTableHandleContext eiBindingTableHandleContext) {
        EiBindingColumnConfig eiBindingColumnConfig = eiBindingTableHandleContext.getEiBindingColumnConfig();
        Map<String, List<Map<String, Object>>> dataMap = eiBindingTableHandleContext.getDataMap();
        List<Map<String, Object>> currentTableData = eiBindingTableHandleContext.getCurrentTableData();
        EbuilderInstallerContext installerContext = eiBindingTableHandleContext.getInstallerContext();
        String columnName = eiBindingColumnConfig.getColumnName();
        ExportConfig exportConfig = eiBindingTableHandleContext.getExportConfig();
        String simpleHandleValue = eiBindingColumnConfig.getSimpleHandleValue();
        String simpleHandleConstraints = eiBindingColumnConfig.getSimpleHandleConstraints();
        // Both the constraint type and the constraint text must be non-blank, even for the
        // unconditional NON case, or no row is touched.
        if (StringUtils.isBlank(eiBindingColumnConfig.getSimpleHandleConstraintsType())) {
            return;
        }
        if (StringUtils.isBlank(simpleHandleConstraints)) {
            return;
        }
        //1:有条件
        if (StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraintsType(), "1")) {
            // Only constraint type "1" is acted on; any other type falls through and leaves the
            // rows unchanged.
            boolean executeResult;
            // The literal NON, in any case, means replace without checking. Anything else is
            // parsed as table.column=value units and tested against dataMap, so esb_constant.id=5
            // passes only if some esb_constant row has id 5.
            if (!StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraints(), "NON")) {
                executeResult = EiBindingTableCommonUtil.isExecuteResult(dataMap, simpleHandleConstraints);
            } else {
                executeResult = true;
            }
            logger.info("TaskId:{},REPLACE inheritedHandle executeResult is:{},tableName is :{}, columnName is :{}", installerContext.getTaskId(), executeResult, exportConfig.getTableName(), columnName);
            if (executeResult) {
                doReplaceHandle(currentTableData, simpleHandleValue, exportConfig, columnName);
            }
        }
    }

    /**
     * 替换值
     *
     * @param currentTableData
     * @param simpleHandleValue
     * @param exportConfig
     * @param columnName
     */
    private void doReplaceHandle(List<Map<String, Object>> currentTableData, String simpleHandleValue, ExportConfig exportConfig, String columnName) {
        //      ei平台（wg_40003=2,wg_50028=3）填写此格式
        if (StringUtils.isNotBlank(simpleHandleValue) && CollectionUtils.isNotEmpty(currentTableData)) {
            // Each comma-separated entry is read as one primaryKeyValue=newValue pair.
            String[] splitData = simpleHandleValue.split(",");
            if (ArrayUtil.isNotEmpty(splitData)) {
                Map<String, String> map = new HashMap<>();
                for (String data : splitData) {
                    String[] keyAndData = data.split("=");
                    // Keys and values are lowercased before storing, and a repeated key keeps the
                    // last pair because put overwrites, e.g. "wg_40003=2,WG_40003=5" maps wg_40003
                    // to 5.
                    map.put(keyAndData[0].toLowerCase(), keyAndData[1].toLowerCase());
                }
                if (MapUtils.isNotEmpty(map)) {
                    String primaryKey = exportConfig.getPrimaryKey();
                    for (Map<String, Object> data : currentTableData) {
                        // The row's primary-key value is compared as is against the lowercased
                        // keys. With the pair wg_40003=2, a row whose id is wg_40003 gets
                        // columnName set to the String "2", while a row whose id has uppercase
                        // letters, or whose id is not listed, keeps its old value.
                        String primaryId = Util.null2String(data.get(primaryKey));
                        if (map.containsKey(primaryId)) {
                            data.put(columnName, map.get(primaryId));
                        }
                    }
                }
            }
        }
    }
}
