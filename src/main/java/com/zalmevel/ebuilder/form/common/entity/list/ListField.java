/*
 * Holds the configuration of one column in a custom list as a plain data object that Jackson maps
 * to and from JSON and that Java serialization can store. It has no logic: each getter returns its
 * field and each setter overwrites it, so any rule stated in a field's comment (such as width
 * versus widthPercent) has to be kept by callers. Columns nest: subFieldList holds child ListField
 * objects and listFieldActions holds the column's actions. Null fields are left out of the JSON,
 * unknown JSON properties are ignored on read, and every Long field is written as a JSON string.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 自定义列表 - 列表配置(字段)表 POJO
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListField implements Serializable {

    /**
     * 主键(自定义列表配置ID)
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * 字段显示名称
     */
    private String showName;

    /**
     * 字段id(contentId) 对于固有字段为 fieldId 对于扩展字段为组件ID
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;

    /**
     * 字段类型,取 field_type
     */
    private String fieldType;

    /**
     * 字段组件Key
     */
    private String componentKey;

    /**
     * 表单列表id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;

    /**
     * 表单id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;

    /**
     * 列表字段宽度    width_percent=null时有效
     */
    private Integer width;

    /**
     * 列表字段宽度百分比 widthPercent=0时有效
     */
    private String widthPercent;

    /**
     * 展示顺序(字段排序)
     */
    private Integer showOrder;

    /**
     * 租户ID
     */
    private String tenantKey;

    /**
     * 跳转链接类型 none 不跳转  workflow 跳转到流程
     * =workflow
     */
    private String hrefLink;

    /**
     * 跳转链接详情    hrefLink=workflow的时候有效
     * pc-ml:pc和移动    pc:仅pc   ml:仅移动
     */
    private String hrefType;

    /**
     * 打开的类型 window : 新窗口   frame:iframe显示  href: 当前页面跳转
     */
    private String openType;

    /**
     * 页面的宽度
     */
    private Integer pageWidth;

    /**
     * 对齐方式  默认：default   居左 left  居中：center  居右：right
     */
    private String alignment;

    /**
     * 求和 sum  ；算平均数 AVA
     */
    private String formulaType;

    /**
     * 公式显示的范围；  根据复杂id
     */
    private String formulaRange;

    /**
     * 备注
     */
    private String remark;

    /**
     * L左列固定  N不固定
     */
    private String fixed;

    /**
     * 是否能够批量下载
     */
    private String batchDownload;

    /**
     * 是否不能连接
     */
    private boolean canNotLink = false;

    /**
     * 是否为移动端配置;
     */
    private Integer isMobile;

    /**
     * 是否子表;
     */
    private Integer isSubForm = 0;

    /**
     * 子表id;
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;

    /**
     * 子表名称;
     */
    private String subForName;

    /**
     * 子字段
     */
    private List<ListField> subFieldList = Collections.emptyList();

    /**
     * 自定义转换
     */
    private String conversionSet;
    /**
     * 创建人
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;
    /**
     * 创建时间
     */
    private Date createTime;
    /**
     * 修改时间
     */
    private Date updateTime;

    /**
     * This is a primitive int, so it starts at 0 and can never be null. Because of that it always
     * appears in the JSON even under NON_NULL, and it stays 0 when the incoming JSON lacks it.
     */
    private int deleteType;

    /**
     * 针对复杂类型，取 field_id
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long complexId;

    /**
     * Starts as an empty, mutable HashMap, so getFieldConfig never returns null unless
     * setFieldConfig(null) is called. The getter hands out this same map, so entries put through
     * it change this object directly.
     */
    private Map<String, Object> fieldConfig = new HashMap<>();

    /**
     * Has no default, so it stays null and is left out of the JSON until setListFieldActions is
     * called.
     */
    private List<ListFieldAction> listFieldActions;

    private String objName;

    /**
     * 值 关闭默认连接  0：默认一行改变颜色；1，不改变颜色
     */
    private Integer closeDefaultLink;

    /**
     * 查看明细  0:表单弹层   1:详情弹层
     */
    private Integer viewDataDetail;
    /**
     * Nothing in this class ties this flag to listFieldActions; it changes only through
     * setHaveActions. Being a primitive boolean, it is always serialized and is false by default.
     */
    private boolean haveActions = false;
    /**
     * 是否可编辑;
     */
    private Integer isEditField;

    /**
     * 是否富文本编辑;
     */
    private boolean richEditor;
    
    private String fieldName;
    
    /**
     * 列表是否隐藏
     */
    private Integer hiddenColumn;
    
    /**
     * 换行设置
     */
    private String wrapSetting;
    
    /**
	 * 列宽单位
	 */
	private String widthUnit;
	
	/**
	 * 显示名称语言包id;
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long showNameLabelId;

    /**
     * 父字段id  当列属于关联表单字段时不为空
     */
    private String oriFieldId;
    /**
     * 其他属性
     */
	private String otherProperties;

    /**
     * 第三方类别
     */
    private Integer thirdPartyFlag;

    /**
     * 个性化字段标识  0 非个性化  1 个性化
     */
    private Integer personalColumn;

    /**
     * Fixed at 1, so Java serialization treats streams written before and after field changes as
     * the same class version. Fields missing from an older stream read back as null or 0 rather
     * than the initializers above, because field initializers do not run during deserialization;
     * fieldConfig and subFieldList would then be null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Uses the same ToStringSerializer as the field, so an id of 123 reaches JSON as "123" rather
     * than 123. This keeps every digit of a 64-bit id for readers that parse JSON numbers as
     * doubles.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

	/**
	 * Because the boolean getter uses the is prefix, Jackson names the property richEditor; it is
	 * always written and is false unless set.
	 */
	public boolean isRichEditor() {
		return richEditor;
	}

	public void setRichEditor(boolean richEditor) {
		this.richEditor = richEditor;
	}

	public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public Long getFieldId() {
        return fieldId;
    }

    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

	/**
	 * Defaults to false and, as a primitive, is always present in the JSON, so readers cannot tell
	 * an unset value from an explicit false.
	 */
	public boolean isCanNotLink() {
		return canNotLink;
	}

	public void setCanNotLink(boolean canNotLink) {
		this.canNotLink = canNotLink;
	}

    public String getComponentKey() {
        return componentKey;
    }

    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    public String getTenantKey() {
        return tenantKey;
    }

    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    public String getHrefLink() {
        return hrefLink;
    }

    public void setHrefLink(String hrefLink) {
        this.hrefLink = hrefLink;
    }

    public String getHrefType() {
        return hrefType;
    }

    public void setHrefType(String hrefType) {
        this.hrefType = hrefType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public Integer getPageWidth() {
        return pageWidth;
    }

    public void setPageWidth(Integer pageWidth) {
        this.pageWidth = pageWidth;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }

    public String getFormulaType() {
        return formulaType;
    }

    public void setFormulaType(String formulaType) {
        this.formulaType = formulaType;
    }

    public String getFormulaRange() {
        return formulaRange;
    }

    public void setFormulaRange(String formulaRange) {
        this.formulaRange = formulaRange;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getFixed() {
        return fixed;
    }

    public void setFixed(String fixed) {
        this.fixed = fixed;
    }

    public String getBatchDownload() {
        return batchDownload;
    }

    public void setBatchDownload(String batchDownload) {
        this.batchDownload = batchDownload;
    }

    /**
     * A boxed Integer with no default, unlike isSubForm, so it stays null and is omitted from the
     * JSON until set.
     */
    public Integer getIsMobile() {
        return isMobile;
    }

    public void setIsMobile(Integer isMobile) {
        this.isMobile = isMobile;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    public String getWidthPercent() {
        return widthPercent;
    }

    /**
     * Stored as text, not as a number; this class neither parses it nor clears width when it is
     * set, so both width and widthPercent can appear in the JSON at once.
     */
    public void setWidthPercent(String widthPercent) {
        this.widthPercent = widthPercent;
    }

    public Long getComplexId() {
        return complexId;
    }

    public void setComplexId(Long complexId) {
        this.complexId = complexId;
    }

    public Long getObjId() {
        return objId;
    }

    public void setObjId(Long objId) {
        this.objId = objId;
    }

    public Long getSubFormId() {
        return subFormId;
    }

    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    /**
     * Defaults to Collections.emptyList(), which is immutable, so calling add on the returned list
     * throws UnsupportedOperationException until setSubFieldList installs a mutable list. Because
     * the default is non-null, a fresh object serializes subFieldList as [] rather than leaving it
     * out.
     */
    public List<ListField> getSubFieldList() {
        return subFieldList;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show up here. Passing
     * null makes the getter return null and drops the property from the JSON.
     */
    public void setSubFieldList(List<ListField> subFieldList) {
        this.subFieldList = subFieldList;
    }

    /**
     * Starts at 0 rather than null, so it is written to JSON even when never set; only
     * setIsSubForm(null) makes it omitted.
     */
    public Integer getIsSubForm() {
        return isSubForm;
    }

    public void setIsSubForm(Integer isSubForm) {
        this.isSubForm = isSubForm;
    }

    public String getSubForName() {
        return subForName;
    }

    public void setSubForName(String subForName) {
        this.subForName = subForName;
    }

    public String getConversionSet() {
        return conversionSet;
    }

    public void setConversionSet(String conversionSet) {
        this.conversionSet = conversionSet;
    }

    public Map<String, Object> getFieldConfig() {
        return fieldConfig;
    }

    /**
     * Replaces the whole map, so entries put through the old getter result are no longer seen. A
     * null argument leaves getFieldConfig returning null and the property out of the JSON.
     */
    public void setFieldConfig(Map<String, Object> fieldConfig) {
        this.fieldConfig = fieldConfig;
    }

    public List<ListFieldAction> getListFieldActions() {
        return listFieldActions;
    }

    public void setListFieldActions(List<ListFieldAction> listFieldActions) {
        this.listFieldActions = listFieldActions;
    }

    public boolean isHaveActions() {
        return haveActions;
    }

    public void setHaveActions(boolean haveActions) {
        this.haveActions = haveActions;
    }

    public String getObjName() {
        return objName;
    }

    public void setObjName(String objName) {
        this.objName = objName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public Integer getIsEditField() {
        return isEditField;
    }

    public void setIsEditField(Integer isEditField) {
        this.isEditField = isEditField;
    }

    public Integer getHiddenColumn() {
        return hiddenColumn;
    }

    public void setHiddenColumn(Integer hiddenColumn) {
        this.hiddenColumn = hiddenColumn;
    }

    public String getWrapSetting() {
        return wrapSetting;
    }

    public void setWrapSetting(String wrapSetting) {
        this.wrapSetting = wrapSetting;
    }

    public Long getShowNameLabelId() {
        return showNameLabelId;
    }

    public void setShowNameLabelId(Long showNameLabelId) {
        this.showNameLabelId = showNameLabelId;
    }

	public String getWidthUnit() {
		return widthUnit;
	}

	public void setWidthUnit(String widthUnit) {
		this.widthUnit = widthUnit;
	}

    public String getOriFieldId() {
        return oriFieldId;
    }

    public void setOriFieldId(String oriFieldId) {
        this.oriFieldId = oriFieldId;
    }

	public String getOtherProperties() {
		return otherProperties;
	}

	public void setOtherProperties(String otherProperties) {
		this.otherProperties = otherProperties;
	}

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Integer getCloseDefaultLink() {
        return closeDefaultLink;
    }

    public void setCloseDefaultLink(Integer closeDefaultLink) {
        this.closeDefaultLink = closeDefaultLink;
    }

    public Integer getViewDataDetail() {
        return viewDataDetail;
    }

    public void setViewDataDetail(Integer viewDataDetail) {
        this.viewDataDetail = viewDataDetail;
    }

    public Integer getPersonalColumn() {
        return personalColumn;
    }

    public void setPersonalColumn(Integer personalColumn) {
        this.personalColumn = personalColumn;
    }
}
