/*
 * Column rule registered as REGENERATE. When constraint type "1" is configured and the success
 * constraint holds (or is "NON"), it rewrites the configured column in selected rows of the
 * current table. It does this by calling ImportUtils.generateIdByRule with a rule chosen by the
 * row's primary key value. The mapping from primary id to rule comes from the comma-separated
 * simple handle value, and rows are changed in place in the context's list.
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
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * suitable() matches the column rule string against this name, ignoring case.
 */
@Service("REGENERATE")
public class EiBindingColumnRegenerateRuleHandle extends EiBindingColumnAbstractRuleHandle {

    private static final Logger logger = LoggerFactory.getLogger(EiBindingColumnRegenerateRuleHandle.class);

    /**
     * @description 实现父类的接口并处理逻辑。
     * 当表的数据绑定后 重新生成该字段业务key/id规则
     * 如果此时表绑定的规则又配置了成功语，则进行成功语的判断，如果为true
     * 则重新生成该字段
     * @params [eiBindingTableHandleContext]
     */
    @Override
    public void inheritedHandle(EiBindingTableHandleContext eiBindingTableHandleContext) {

        EbuilderInstallerContext installerContext = eiBindingTableHandleContext.getInstallerContext();

        Long taskId = installerContext.getTaskId();

        EiBindingColumnConfig eiBindingColumnConfig = eiBindingTableHandleContext.getEiBindingColumnConfig();

        ExportConfig exportConfig = eiBindingTableHandleContext.getExportConfig();

        //列名
        String columnName = eiBindingColumnConfig.getColumnName();

        String simpleHandleConstraints = eiBindingColumnConfig.getSimpleHandleConstraints();

        Map<String, List<Map<String, Object>>> dataMap = eiBindingTableHandleContext.getDataMap();

        List<Map<String, Object>> currentTableData = eiBindingTableHandleContext.getCurrentTableData();

        //如果没有配置成功条件直接走默认规则。
        if (StringUtils.isBlank(eiBindingColumnConfig.getSimpleHandleConstraintsType())) {
            return;
        }

        //配置了成功条件型的验证条件但是未配置就返回
        if (StringUtils.isBlank(simpleHandleConstraints)) {
            logger.info("TaskId:{},simpleHandleConstraints is Blank", taskId);
            return;
        }

        // Only type "1" leads to regeneration; other non-blank types do nothing.
        if (StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraintsType(), "1")) {

            boolean executeResult;
            // 成功语为NON时直接成功
            if (StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraints(), "NON")) {
                executeResult = true;
            } else {
                // The constraint is evaluated over all same-named tables' data from the context,
                // not per row, so it either applies to the whole current table or to none of it.
                executeResult = EiBindingTableCommonUtil.isExecuteResult(dataMap, simpleHandleConstraints);
            }
            logger.info("TaskId:{},REGENERATE inheritedHandle executeResult is:{},tableName is :{}, columnName is :{}", taskId, executeResult, exportConfig.getTableName(), columnName);
            if (executeResult) {
                //重新生成需要处理的字段
                doRegenerateHandle(currentTableData, eiBindingColumnConfig.getSimpleHandleValue(), exportConfig, columnName);
            }
        }
    }

    /**
     * @description 重新生成字段的处理逻辑
     * @params [currentTableData, simpleHandleValue, exportConfig, columnName]
     */
    private void doRegenerateHandle(List<Map<String, Object>> currentTableData, String simpleHandleValue, ExportConfig exportConfig, String columnName) {

        //0:数据为空不处理
        if (CollectionUtils.isEmpty(currentTableData) || StringUtils.isBlank(simpleHandleValue)) {
            return;
        }

        //1:按逗号切分
        String[] splitData = simpleHandleValue.trim().split(",");

        if (ArrayUtil.isEmpty(splitData)) {
            return;
        }

        //2:解析成key=value的形式的映射
        Map<String, String> map = new HashMap<>();
        for (String data : splitData) {
            // Each item must have the form "id=rule" with a non-empty part after "=", because
            // index 1 is read without a length check.
            String[] keyAndData = data.split("=");
            // Both sides are lowercased, and a repeated id keeps the last rule. For example
            // "101=RuleA,101=ruleB" maps "101" to "ruleb".
            map.put(keyAndData[0].toLowerCase(), keyAndData[1].toLowerCase());
        }

        //3:遍历当前表的每条数据处理
        if (MapUtils.isNotEmpty(map)) {
            // The primary key column name comes from the export config of the current mode.
            String primaryKey = exportConfig.getPrimaryKey();
            for (Map<String, Object> data : currentTableData) {
                // The row's id is not lowercased, while the map keys are, so only ids written in
                // lower case or without letters can match.
                String primaryId = Util.null2String(data.get(primaryKey));
                if (map.containsKey(primaryId)) {
                    // The current column value is passed along with the rule, and the result
                    // overwrites the column in the same row map.
                    data.put(columnName, ImportUtils.generateIdByRule(map.get(primaryId), data.get(columnName)));
                }
            }
        }

    }


}
