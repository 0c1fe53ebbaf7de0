/*
 * Column rule registered as NO_UPDATE. For non-insert imports whose column config has constraint
 * type "1", it checks the success constraint against the data of all same-named tables, treating
 * "NON" as met. When that check is true, it removes the configured column from those rows of the
 * current table whose marker field matches one of the listed values. Rows are edited in place in
 * the list taken from the context, so the caller sees the result after handle() returns.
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

/**
 * The name given here is what suitable() compares against the column rule string.
 */
@Service("NO_UPDATE")
public class EiBindingColumnNoUpdateRuleHandle extends EiBindingColumnAbstractRuleHandle {

    private static final Logger logger = LoggerFactory.getLogger(EiBindingColumnNoUpdateRuleHandle.class);

    /**
     * @description 实现父类的接口并处理逻辑。
     *              如果importType =insert 不处理。
     *              当表的数据绑定有写入的常量表达式时 则不更新正常的业务数据
     *               如果此时表绑定的规则又配置了成功语，则进行成功语的判断，如果为true
     *               则不更新正常的业务数据
     * @params [eiBindingTableHandleContext]
     */
    @Override
    public void inheritedHandle(EiBindingTableHandleContext eiBindingTableHandleContext) {

        // Runs after the base class's effect-type filter, so both checks must pass before any row
        // is touched.
        EbuilderInstallerContext installerContext = eiBindingTableHandleContext.getInstallerContext();
        //处理importType = insert走默认逻辑
        if (StringUtils.equalsIgnoreCase(installerContext.getImportType(), "insert")) {
            return;
        }

        // Read only for the log lines below.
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

        //处理成功语的处理逻辑
        if (StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraintsType(), "1")) {
            boolean executeResult;
            //当成功条件为NON时 直接成功执行
            if (StringUtils.equalsIgnoreCase(eiBindingColumnConfig.getSimpleHandleConstraints(), "NON")) {
                executeResult = true;
            } else {
                // Passes the data of every same-named table, not just the current one, so the
                // constraint can refer to other tables.
                executeResult = EiBindingTableCommonUtil.isExecuteResult(dataMap, simpleHandleConstraints);
            }
            logger.info("TaskId:{},NO_UPDATE inheritedHandle executeResult is:{},tableName is :{}, columnName is :{}", taskId, executeResult, exportConfig.getTableName(), columnName);
            //成功执行后不更新业务数据
            if (executeResult) {
                doNoUpdateHandle(currentTableData, eiBindingColumnConfig.getSimpleHandleValue(), columnName);
            }
        }
    }

    /**
     * @description 值为选项分割的字符串里 满足条件的不更新业务数据
     * @params [currentTableData, simpleHandleValue, columnName]
     */
    private void doNoUpdateHandle(List<Map<String, Object>> currentTableData, String simpleHandleValue, String columnName) {

        // Expects the form "table.column=v1|v2". The value must contain "=" with text after it and
        // a "." before it, since indexes 0 and 1 of both splits are read without length checks.
        String[] splitHandleValue = simpleHandleValue.split("=");

        if (ArrayUtil.isNotEmpty(splitHandleValue)) {
            //0：表.字段，1：是多个选项用｜分隔 并分别是 若是最终导入则表示更新则不回写；若则最终更新表示生成的结果判定表达式仍旧true时不更新业务表。多个配置值只需要有一个不同均可生效
            String[] tableAndColumn = splitHandleValue[0].split("\\.");
            String[] multiValue = splitHandleValue[1].split("\\|");
            if (ArrayUtil.isNotEmpty(multiValue)) {
                // Blank options are dropped, and both the options and the row values are
                // lowercased, so matching ignores case. For example "t.status=A|b" gives {a, b},
                // and a row whose status is "B" matches.
                Set<String> set = Arrays.stream(multiValue).filter(StringUtils::isNotBlank).map(String::toLowerCase).collect(Collectors.toSet());
                for (Map<String, Object> map : currentTableData) {
                    String relationValue = Util.null2String(map.get(tableAndColumn[1])).toLowerCase();
                    if (set.contains(relationValue)) {
                        // The key is removed from the row map rather than set to null, so the
                        // column is absent from that row's data afterwards.
                        map.remove(columnName);
                    }
                }
            }
        }

    }
}
