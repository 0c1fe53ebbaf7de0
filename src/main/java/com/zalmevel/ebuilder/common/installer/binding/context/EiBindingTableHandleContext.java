/*
 * Carries the state a column rule handler needs while processing one configured column of a bound
 * table during installation. The constructor fixes the install context, the mode's export config,
 * the column config and the table data. The per-row fields targetValue and currentData stay null
 * until their setters are called. Handlers read the data lists through the getters and edit the
 * row maps inside them in place, so the caller sees those edits through the same list.
 */
package com.zalmevel.ebuilder.common.installer.binding.context;

import com.zalmevel.common.ei.bean.binding.table.column.EiBindingColumnConfig;
import com.zalmevel.common.ei.config.ExportConfig;
import com.zalmevel.ebuilder.common.installer.dto.EbuilderInstallerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表绑定处理单个或多个模式关系下每一行数据中某一列时的处理上下文
 */
public class EiBindingTableHandleContext {

    /**
     * 安装上下文
     */
    private EbuilderInstallerContext installerContext;

    /**
     * 当前的数据的模式的配置
     */
    private ExportConfig exportConfig;

    /**
     * 当前的数据安装需要处理的列的配置
     */
    private EiBindingColumnConfig eiBindingColumnConfig;

    /**
     * 列下某一行的值
     */
    private Object targetValue;

    /**
     * 当前列下整个的数据
     */
    private Map<String, Object> currentData;

    /**
     * 当前表下某个同名表的当前模式下某一个表的所有数据
     */
    private List<Map<String, Object>> currentTableData;

    /**
     * 多个同名表当前模式下的所有数据。用于结果判定的列的处理
     */
    private Map<String, List<Map<String, Object>>> dataMap;

    /**
     * targetValue and currentData are not set here and remain null until setTargetValue and
     * setCurrentData are called.
     */
    public EiBindingTableHandleContext(EbuilderInstallerContext installerContext,
                                       ExportConfig exportConfig,
                                       EiBindingColumnConfig eiBindingColumnConfig,
                                       List<Map<String, Object>> currentTableData,
                                       Map<String, List<Map<String, Object>>> dataMap) {
        this.installerContext = installerContext;
        this.exportConfig = exportConfig;
        this.eiBindingColumnConfig = eiBindingColumnConfig;
        this.currentTableData = currentTableData;
        this.dataMap = dataMap;
    }

    public EbuilderInstallerContext getInstallerContext() {
        return installerContext;
    }

    public void setInstallerContext(EbuilderInstallerContext installerContext) {
        this.installerContext = installerContext;
    }

    public ExportConfig getExportConfig() {
        return exportConfig;
    }

    public void setExportConfig(ExportConfig exportConfig) {
        this.exportConfig = exportConfig;
    }

    public EiBindingColumnConfig getEiBindingColumnConfig() {
        return eiBindingColumnConfig;
    }

    public void setEiBindingColumnConfig(EiBindingColumnConfig eiBindingColumnConfig) {
        this.eiBindingColumnConfig = eiBindingColumnConfig;
    }

    public Object getTargetValue() {
        return targetValue;
    }

    public void setTargetValue(Object targetValue) {
        this.targetValue = targetValue;
    }

    public Map<String, Object> getCurrentData() {
        return currentData;
    }

    public void setCurrentData(Map<String, Object> currentData) {
        this.currentData = currentData;
    }

    /**
     * When the field is null this returns a fresh empty list that is not stored. Items added to it
     * are lost, but edits to row maps in a stored list are kept.
     */
    public List<Map<String, Object>> getCurrentTableData() {
        return currentTableData == null ? new ArrayList<>() : currentTableData;
    }

    public void setCurrentTableData(List<Map<String, Object>> currentTableData) {
        this.currentTableData = currentTableData;
    }

    /**
     * As with the table data, a null field yields a new empty map that is not kept. Callers always
     * get a non-null map, but writes to it persist only when the field was set.
     */
    public Map<String, List<Map<String, Object>>> getDataMap() {
        return dataMap == null ? new HashMap<>() : dataMap;
    }

    public void setDataMap(Map<String, List<Map<String, Object>>> dataMap) {
        this.dataMap = dataMap;
    }
}
