/*
 * Column rule registered as REMOVE. When constraint type "1" is set and the success constraint
 * holds (or is "NON"), it sets the configured column to null in every row of the current table
 * where any listed marker column has one of its listed values. The marker list comes from the
 * simple handle value in the form "col=v1|v2,col2=v3". Rows are changed in place in the list taken
 * from the context.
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * This is the name that suitable() looks for, ignoring case.
 */
@Service("REMOVE")
public class EiBindingColumnRemoveRuleHandle extends EiBindingColumnAbstractRuleHandle {
    private static final Logger logger = LoggerFactory.getLogger(EiBindingColumnRemoveRuleHandle.class);

    /**
     * @description 实现父类的接口并处理逻辑。
     *              当表的数据绑定后 满足条件的数据将该字段置空
     *               如果此时表绑定的规则又配置了成功语，则进行成功语的判断，如果为true
     *               则将该字段置空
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

        // A null list in the context arrives here as an empty list, so the later guard skips it.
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

        // Only type "1" leads to removal; other non-blank types do nothing.
        if (StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraintsType(), "1")) {
            boolean executeResult;
            //只要成功条件为NON，则直接满足
            if (StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraints(), "NON")) {
                executeResult = true;
            } else {
                executeResult = EiBindingTableCommonUtil.isExecuteResult(dataMap, simpleHandleConstraints);
            }
            logger.info("TaskId:{},REMOVE inheritedHandle executeResult is:{},tableName is :{}, columnName is :{}", taskId, executeResult, exportConfig.getTableName(), columnName);
            //删除字段业务数据
            if (executeResult) {
                doRemoveHandle(currentTableData, eiBindingColumnConfig.getSimpleHandleValue(), columnName);
            }
        }
    }

    /**
     * @description 满足条件的字段赋值null
     * @params [currentTableData, simpleHandleValue, columnName]
     */
    private void doRemoveHandle(List<Map<String, Object>> currentTableData, String simpleHandleValue, String columnName) {

        // A blank mapping or an empty table leaves the data unchanged.
        if (StringUtils.isNotBlank(simpleHandleValue) && CollectionUtils.isNotEmpty(currentTableData)) {

            String[] splitData = simpleHandleValue.split(",");

            if (ArrayUtil.isNotEmpty(splitData)) {

                Map<String, Set<String>> map = new HashMap<>();
                for (String data : splitData) {

                    // Each item must contain "=" followed by text, since index 1 is read directly.
                    String[] keyAndData = data.split("=");

                    Set<String> set = new HashSet<>();

                    // The value part is trimmed, split on "|" and lowercased. A repeated column
                    // key replaces its earlier set, because put overwrites.
                    String[] split = keyAndData[1].trim().split("\\|");
                    if (ArrayUtil.isNotEmpty(split)) {
                        set.addAll(Arrays.stream(split).map(String::toLowerCase).collect(Collectors.toSet()));
                        map.put(keyAndData[0].toLowerCase(), set);
                    }
                }

                if (MapUtils.isNotEmpty(map)) {

                    for (Map<String, Object> data : currentTableData) {

                        for (Map.Entry<String, Set<String>> entry : map.entrySet()) {

                            String column = entry.getKey();

                            // Rows are read by the lowercased column name, so a row whose key has
                            // upper-case letters is not found under it. The row value is not
                            // lowercased either, so only lower-case values can match the set.
                            String value = Util.null2String(data.get(column));

                            // This is the same set as entry.getValue(), fetched again by key.
                            Set<String> verify = map.get(column);

                            if (verify.contains(value)) {
                                // The key stays in the row with a null value, unlike NO_UPDATE,
                                // which removes the key. Example: "status=a|b" with row {status:
                                // "a", name: "x"} and column "name" gives {status: "a", name:
                                // null}.
                                data.put(columnName, null);
                            }
                        }
                    }
                }
            }
        }
    }

}
