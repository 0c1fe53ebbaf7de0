/*
 * Holds one row of the ebdf_data_association table. Per its field comments, that row links a main
 * object (objId) to a related object (refObjId) and carries display name, page, layout, ordering,
 * condition and permission settings. MyBatis-Plus maps the class to the table, and Jackson uses
 * the same class as its JSON shape, so the annotations serve both. Every accessor reads or writes
 * its own field with no validation, except the opened and thirdPartyFlag setters, which replace
 * null with a default.
 */
package com.zalmevel.ebuilder.form.data.dao.association.po;

import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableName;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;

import java.io.Serializable;
import java.util.List;

/**
 * NON_NULL drops null-valued fields from the JSON this class produces, and ignoreUnknown lets
 * incoming JSON carry extra properties without failing. The table name binds the entity to
 * ebdf_data_association for MyBatis-Plus.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
@TableName("ebdf_data_association")
public class DataAssociationPO extends EBBaseEntity implements Serializable {
    /**
     * Fixed version id, so Java serialization does not depend on a computed id that changes
     * whenever fields are added or removed.
     */
    private static final long serialVersionUID = 1L;

    /**
     * 主表ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    /**
     * This annotation belongs to refObjId below, despite the blank line. Like objId, the id is
     * written as a JSON string, so a value such as 9007199254740993 reaches clients that parse
     * numbers as doubles without rounding.
     */
    @JsonSerialize(using = ToStringSerializer.class)

    private Long refObjId; // 关联表ID
    private String pageName; // 显示名称，关联表可做多语处理
    private String isOpen; // 是否开启，默认开启
    private Integer selected;// 是否默认选中，0.不选择，1.选择全部，2.选择保存和提交
    private String pageType; // 页面类型
    private String pageId; // 表单唯一标识

    /**
     * Accessors for iconPath, the layout fields and dataSourcePageName sit ahead of their fields,
     * which Java permits because method bodies may refer to fields declared later in the class.
     */
    public String getIconPath() {
		return iconPath;
	}

	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}

	public Long getSelectLayout() {
		return selectLayout;
	}

	public void setSelectLayout(Long selectLayout) {
		this.selectLayout = selectLayout;
	}

	public Long getSelectMobileLayout() {
		return selectMobileLayout;
	}

	public void setSelectMobileLayout(Long selectMobileLayout) {
		this.selectMobileLayout = selectMobileLayout;
	}

	public String getShowLayout() {
		return showLayout;
	}

	public void setShowLayout(String showLayout) {
		this.showLayout = showLayout;
	}

	public String getDataSourcePageName() {
		return dataSourcePageName;
	}

	public void setDataSourcePageName(String dataSourcePageName) {
		this.dataSourcePageName = dataSourcePageName;
	}

	@JsonSerialize(using = ToStringSerializer.class)
    private Long conditionId; // 关联条件ID
    /**
     * ORDER is an SQL reserved word, so the column name is back-quoted. MyBatis-Plus places this
     * value into generated SQL as written, and an unquoted order column would not parse in
     * MySQL-style SQL.
     */
    @TableField("`order`")
    private Integer order; // 排序值
    private String isDefault; // 是否为默认实例
    private String href; // href
    private String menuName; // 菜单名称

    /**
     * creator has its own string-serialized field here, read and written through the overridden
     * accessors further down.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;
    private Long appId; // 应用ID
    private ConditionEditor conditionEditor; // 关联条件
    private String dataSourcePageName;
    private Long selectLayout;
    private Long selectMobileLayout;
    private String showLayout;

    private Long groupId;// 关联绑定ID
    private Integer opened;// 是否启动关联,默认启动
    private Integer thirdPartyFlag;// 是否为第三方关联设置，0.否，1.是
    /**
     * Applies to pageNameLabelId below. groupId and appId lack this annotation, so they go out as
     * JSON numbers.
     */
    @JsonSerialize(using = ToStringSerializer.class)

    private Long pageNameLabelId; // 显示名称的多语ID
    private Integer historyMigrate; //是否处理旧数据
    private Integer systemLevel; // 层级
    @JsonSerialize(using = ToStringSerializer.class)
    private Long dataId; // 源表单数据ID
    private String applicable; // 权限控制
    private String iconPath; // 图标路径

    private List<AssociationParams> associationParamsList;
    private String associationType;

    /**
     * 视图类型
     */
    private Integer pageViewType;

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getRefObjId() {
        return refObjId;
    }

    public void setRefObjId(Long refObjId) {
        this.refObjId = refObjId;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getPageType() {
        return pageType;
    }

    public void setPageType(String pageType) {
        this.pageType = pageType;
    }

    public String getPageId() {
        return pageId;
    }

    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    public Long getConditionId() {
        return conditionId;
    }

    public void setConditionId(Long conditionId) {
        this.conditionId = conditionId;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(String isDefault) {
        this.isDefault = isDefault;
    }

    public Long getAppId() {
        return appId;
    }

    public void setAppId(Long appId) {
        this.appId = appId;
    }

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public String getMenuName() {
        return menuName;
    }

    public void setMenuName(String menuName) {
        this.menuName = menuName;
    }

    /**
     * The override returns this class's creator field, so callers holding the object as an
     * EBBaseEntity get the same value.
     */
    @Override
    public Long getCreator() {
        return creator;
    }

    @Override
    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public ConditionEditor getConditionEditor() {
        return conditionEditor;
    }

    public void setConditionEditor(ConditionEditor conditionEditor) {
        this.conditionEditor = conditionEditor;
    }

    public List<AssociationParams> getAssociationParamsList() {
        return associationParamsList;
    }

    public void setAssociationParamsList(List<AssociationParams> associationParamsList) {
        this.associationParamsList = associationParamsList;
    }

    public Integer getPageViewType() {
        return pageViewType;
    }

    public void setPageViewType(Integer pageViewType) {
        this.pageViewType = pageViewType;
    }

    public Integer getSelected() {
        return selected;
    }

    public void setSelected(Integer selected) {
        this.selected = selected;
    }

    public Long getGroupId() {
        return groupId;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    /**
     * A null argument is stored as 0: setThirdPartyFlag(null) leaves 0, while setThirdPartyFlag(1)
     * keeps 1. The field is still null until this setter runs, for example when a JSON body omits
     * the property.
     */
    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        if (thirdPartyFlag == null) {
            this.thirdPartyFlag = 0;
        }else{
            this.thirdPartyFlag = thirdPartyFlag;
        }
    }

    public Integer getOpened() {
        return opened;
    }

    /**
     * A null argument becomes 1, so the association counts as opened unless a value is given,
     * while setOpened(0) stores 0. As with thirdPartyFlag, a new instance keeps null until the
     * setter is called.
     */
    public void setOpened(Integer opened) {
        if (opened == null) {
            this.opened = 1;
        }else{
            this.opened = opened;
        }
    }

    public Long getPageNameLabelId() {
        return pageNameLabelId;
    }

    public void setPageNameLabelId(Long pageNameLabelId) {
        this.pageNameLabelId = pageNameLabelId;
    }

    public Integer getHistoryMigrate() {
        return historyMigrate;
    }

    public void setHistoryMigrate(Integer historyMigrate) {
        this.historyMigrate = historyMigrate;
    }

    public Integer getSystemLevel() {
        return systemLevel;
    }

    public void setSystemLevel(Integer systemLevel) {
        this.systemLevel = systemLevel;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    public String getApplicable() {
        return applicable;
    }

    public void setApplicable(String applicable) {
        this.applicable = applicable;
    }

    public String getAssociationType() {
        return associationType;
    }

    public void setAssociationType(String associationType) {
        this.associationType = associationType;
    }
}
