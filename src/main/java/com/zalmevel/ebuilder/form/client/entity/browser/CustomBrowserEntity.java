/*
 * Describes a custom browse button: the object id, primary key, button type, title field, the
 * columns to display and a ModuleField. Plain getters and setters move these values in and out.
 */
package com.zalmevel.ebuilder.form.client.entity.browser;

import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;

import java.util.List;

/**
* @Description: 自定义浏览按钮实体类
**/
public class CustomBrowserEntity {
    // objId
    private String objId;
    // 主键
    private String primaryKey;
    // 浏览按钮类型
    private String browserType;
    // 标题字段
    private String TitleField;
    // 展示列
    private List<String> displayColumns;
    // 数据字段
    private ModuleField moduleField;

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public String getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(String primaryKey) {
        this.primaryKey = primaryKey;
    }

    /**
     * Bean tools derive the property name titleField from this getter, even though the field
     * itself is capitalized.
     */
    public String getTitleField() {
        return TitleField;
    }

    /**
     * The parameter name differs from the capitalized field, so the plain assignment reaches the
     * field without needing this.
     */
    public void setTitleField(String titleField) {
        TitleField = titleField;
    }

    public List<String> getDisplayColumns() {
        return displayColumns;
    }

    public void setDisplayColumns(List<String> displayColumns) {
        this.displayColumns = displayColumns;
    }

    public ModuleField getModuleField() {
        return moduleField;
    }

    public void setModuleField(ModuleField moduleField) {
        this.moduleField = moduleField;
    }

    public String getBrowserType() {
        return browserType;
    }

    public void setBrowserType(String browserType) {
        this.browserType = browserType;
    }
}
