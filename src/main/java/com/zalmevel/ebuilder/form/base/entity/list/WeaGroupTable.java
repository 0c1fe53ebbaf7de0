/*
 * Table result whose rows are grouped: data maps a string key to that group's list of rows,
 * surrounded by display settings, columns, operate buttons, permissions and group search options.
 * Its one method with logic is setPage(Page, Map). That method copies the current page, total and
 * page size from a Page into this table and its inherited pageSize, and stores the grouped data.
 * Everything else is plain getters and setters over shared references. Jackson leaves out null
 * properties and always skips page and pageNum, so the Page object itself never reaches the JSON
 * output.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.zalmevel.common.component.table.AbstractWeaTable;
import com.zalmevel.common.component.table.column.ColumnsNumConfig;
import com.zalmevel.common.component.table.column.WeaTableColumn;
import com.zalmevel.common.component.table.operate.WeaTableOperate;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.component.table.permission.Permission;
import com.zalmevel.common.component.table.type.WeaTableTypeEnum;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Because of NON_NULL, unset reference fields such as data or groupOptions are left out of the
 * output, while primitives like total and hasMore are always written.
 */
@JsonIgnoreProperties({"page", "pageNum"})
@JsonInclude(JsonInclude.Include.NON_NULL)
public class WeaGroupTable<T> extends AbstractWeaTable<T> implements CostWatch {

    /**
     * 表格类型
     */
    private WeaTableTypeEnum tableType = WeaTableTypeEnum.NONE;

    /**
     * 是否显示复选框
     */
    private boolean showCheck = Boolean.TRUE;

    /**
     * 内容超出显示省略号
     */
    private boolean ellipsis = Boolean.TRUE;

    /**
     * 总行数
     */
    private long total;

    /**
     * 当前页数
     */
    private long current;


    /**
     * 表头字段
     */
    private List<WeaTableColumn> columns = new ArrayList<>();

    /**
     * 功能按钮列表
     */
    private List<WeaTableOperate> operates = new ArrayList<>();

    /**
     * 横向滚动条配置
     */
    private ColumnsNumConfig columnsNumConfig;

    /**
     * 数据列表
     */
    private Map<String, List<T>> data;

    /**
     * 如果启用逻辑分页，需要另外的前端展示数据
     */
    private Map<String, List<T>> displayData;

    /**
     * 功能按钮权限
     */
    private List<List<Permission>> operatesPermission;
    /**
     * 复选框权限
     */
    private List<Permission> checkBoxPermission;

    /**
     * 模块名
     */
    private String module;

    // Filled only by setPage and has no getter; the class annotation also keeps it out of JSON.
    private Page<T> page;

    /**
     * 用于自定义标签组件，用户前端透传参数，公共部分无用
     */
    private Map<String, Object> customParameters;

    // Nothing here ties hasMore to isLastPage or to total; each flag holds only what its setter
    // was given.
    private boolean hasMore;

    // Boxed Long, so it stays null, and is omitted from JSON, until set.
    private Long groupOptionPageNo;

    /**分组搜索的数据*/
    private List<ListGroupOptionEntity> groupOptions;

    /**是否为最后一页*/
    private boolean isLastPage;

    public WeaTableTypeEnum getTableType() {
        return tableType;
    }

    public void setTableType(WeaTableTypeEnum tableType) {
        this.tableType = tableType;
    }

    public long getTotal() {
        return total;
    }

    public void setTotal(long total) {
        this.total = total;
    }

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public List<WeaTableColumn> getColumns() {
        return columns;
    }

    // Replaces the default empty list; passing null makes the property disappear from JSON under
    // NON_NULL.
    public void setColumns(List<WeaTableColumn> columns) {
        this.columns = columns;
    }

    public List<List<Permission>> getOperatesPermission() {
        return operatesPermission;
    }

    public void setOperatesPermission(List<List<Permission>> operatesPermission) {
        this.operatesPermission = operatesPermission;
    }

    public List<Permission> getCheckBoxPermission() {
        return checkBoxPermission;
    }

    public void setCheckBoxPermission(List<Permission> checkBoxPermission) {
        this.checkBoxPermission = checkBoxPermission;
    }

    public List<WeaTableOperate> getOperates() {
        return operates;
    }

    // Same as columns: the default empty list is replaced, and null removes the property from
    // output.
    public void setOperates(List<WeaTableOperate> operates) {
        this.operates = operates;
    }

    public boolean isShowCheck() {
        return showCheck;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public boolean isEllipsis() {
        return ellipsis;
    }

    public void setEllipsis(boolean ellipsis) {
        this.ellipsis = ellipsis;
    }

    public ColumnsNumConfig getColumnsNumConfig() {
        return columnsNumConfig;
    }

    public Map<String, Object> getCustomParameters() {
        return customParameters;
    }

    public void setCustomParameters(Map<String, Object> customParameters) {
        this.customParameters = customParameters;
    }

    public void setColumnsNumConfig(ColumnsNumConfig columnsNumConfig) {
        this.columnsNumConfig = columnsNumConfig;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Long getGroupOptionPageNo() {
        return groupOptionPageNo;
    }

    public void setGroupOptionPageNo(Long groupOptionPageNo) {
        this.groupOptionPageNo = groupOptionPageNo;
    }

    public List<ListGroupOptionEntity> getGroupOptions() {
        return groupOptions;
    }

    public void setGroupOptions(List<ListGroupOptionEntity> groupOptions) {
        this.groupOptions = groupOptions;
    }

    // The get prefix on a boolean makes Jackson name the property isLastPage, matching the field
    // name.
    public boolean getIsLastPage() {
        return isLastPage;
    }

    public void setIsLastPage(boolean lastPage) {
        isLastPage = lastPage;
    }

    // Takes two arguments, so Jackson never uses it as a property setter. A null page throws
    // NullPointerException when current is read, after page has already been assigned. Example: a
    // Page with current 2, size 20 and total 45 leaves current = 2, total = 45 and pageSize = 20.
    // The data map is stored as given, and nothing checks that it matches the page's contents.
    public void setPage(Page<T> page, Map<String, List<T>> data) {
        this.page = page;
        this.current = page.getCurrent();
        this.data = data;
        this.total = page.getTotal();
        // pageSize is inherited from AbstractWeaTable, so this call also updates the base table's
        // paging state.
        this.pageSize = page.getSize();
    }

    public Map<String, List<T>> getData() {
        return data;
    }

    // Replaces the grouped rows without touching total or current, so those keep the values from
    // setPage or their own setters.
    public void setData(Map<String, List<T>> data) {
        this.data = data;
    }

    public Map<String, List<T>> getDisplayData() {
        return displayData;
    }

    // Kept apart from data; neither setter fills or updates the other.
    public void setDisplayData(Map<String, List<T>> displayData) {
        this.displayData = displayData;
    }
}
