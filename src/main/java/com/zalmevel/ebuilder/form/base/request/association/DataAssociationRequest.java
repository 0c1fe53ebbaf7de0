/*
 * Carries one data-association configuration for a form: its identity and owning form, display
 * flags and order, the actions it triggers, the condition that gates it, and a list of
 * AssociationPermissionRequest entries attached to it. It is a passive bean with no logic; every
 * getter returns the stored reference and every setter replaces it, with nothing checked or
 * copied. The Swagger annotations only describe fields for generated API docs, while the Jackson
 * annotation on pageNameLabelId changes how that one value is written to JSON.
 */
package com.zalmevel.ebuilder.form.base.request.association;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

/**
 * The Swagger model annotations affect only generated API documentation, not serialization or
 * validation.
 */
@ApiModel(value = "数据关联实体参数类", description = "数据关联实体参数类")
public class DataAssociationRequest {


    @ApiModelProperty(value = "关联id")
    private String id;


    @ApiModelProperty(value = "表单id")
    private String objId;


    /**
     * A nullable Long with no custom serializer, so unlike pageNameLabelId it is written as a
     * plain number.
     */
    @ApiModelProperty(value = "数据id")
    private Long dataId;


    @ApiModelProperty(value = "系统级别")
    private Integer systemLevel;


    @ApiModelProperty(value = "名称")
    private String pageName;


    /**
     * Primitive boolean, so a value that is never set reads as false rather than null; the same
     * holds for defaultAss and selected below.
     */
    @ApiModelProperty(value = "是否开启")
    private boolean open;

    @ApiModelProperty(value = "是否默认 1默认 其他否")
    private boolean defaultAss;
    @ApiModelProperty(value = "是否默认选中 0: 未选中；1: 选中")
    private boolean selected;
    /**
     * A primitive int that starts at 0 and is only stored and returned here.
     */
    private int confirm;
    /**
     * 顺序
     */
    @ApiModelProperty(value = "顺序")
    private Integer order;
    /**
     * 数据源
     */
    @ApiModelProperty(value = "属性已废弃::数据源、pageId、href、pageType、parentId(如果是表格，代表表格id)")
    private Map<String, Object> dataSource;

    /**
     * 关联动作参数
     */
    @ApiModelProperty(value = "关联动作参数")
    private List<AssociationActionPO> associationActions;

    /**
     * 弹框 仅旧版flash 从 1 到 2
     */
    private String showLayout;

    /**
     * 条件
     */
    @ApiModelProperty(value = "条件")
    private ConditionEditor condition;

    /**
     * 关联权限
     */
    @ApiModelProperty(value = "关联权限")
    private List<AssociationPermissionRequest> associationPermissions;


    /**
     * 自定义提示语
     */
    private CustomTips customTips;

    /**
     * 分组信息
     */
    private AssociationGroupVO group;

    /**
     * 第三方应用标识
     */
    @ApiModelProperty(value = "第三方应用标识")
    private Integer thirdPartyFlag;

    /**
     * ToStringSerializer writes this Long as a JSON string, so 1234567890123456789 goes out as
     * "1234567890123456789" and JavaScript clients, whose numbers stay exact only up to
     * 9007199254740991, keep every digit.
     */
    @JsonSerialize(using= ToStringSerializer.class)
    private Long pageNameLabelId;

    /**
     * Declared without an access modifier, so classes in this package can read and write it
     * directly as well as through getLayoutMap and setLayoutMap.
     */
    Map<String, Object> layoutMap;
    /**
     * 适用端
     */
    private List<String> applicable;

    /**
     * 图标
     */
    @ApiModelProperty(value = "图标")
    private String iconPath;


    /**
     * 关联类型
     */
    private String associationType;



    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public List<String> getApplicable() {
        return applicable;
    }

    public void setApplicable(List<String> applicable) {
        this.applicable = applicable;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getObjId() {
        return objId;
    }

    public void setObjId(String objId) {
        this.objId = objId;
    }

    public Long getDataId() {
        return dataId;
    }

    public void setDataId(Long dataId) {
        this.dataId = dataId;
    }

    /**
     * Nullable Integer; callers must handle null before comparing it as a number.
     */
    public Integer getSystemLevel() {
        return systemLevel;
    }

    public void setSystemLevel(Integer systemLevel) {
        this.systemLevel = systemLevel;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }

    public boolean isDefaultAss() {
        return defaultAss;
    }

    public void setDefaultAss(boolean defaultAss) {
        this.defaultAss = defaultAss;
    }

    /**
     * The API description marks this map obsolete, but it is still stored and returned unchanged.
     */
    public Map<String, Object> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Map<String, Object> dataSource) {
        this.dataSource = dataSource;
    }


    /**
     * Returns the list reference, which is null if never set, so callers iterating it must check
     * for null first.
     */
    public List<AssociationPermissionRequest> getAssociationPermissions() {
        return associationPermissions;
    }

    public void setAssociationPermissions(List<AssociationPermissionRequest> associationPermissions) {
        this.associationPermissions = associationPermissions;
    }

    public ConditionEditor getCondition() {
        return condition;
    }

    public void setCondition(ConditionEditor condition) {
        this.condition = condition;
    }

    /**
     * Getter method for property order.
     * @return property value of order
     */
    public Integer getOrder() {
        // Null when no order was sent, so any caller sorting associations must decide where null
        // entries go.
        return order;
    }

    /**
     * Setter method for property <tt>order</tt>.
     * @param order  value to be assigned to property order
     */
    public void setOrder(Integer order) {
        this.order = order;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public  CustomTips getCustomTips() {
        return customTips;
    }

    public void setCustomTips(CustomTips customTips) {
        this.customTips = customTips;
    }

    public String getShowLayout() {
        return showLayout;
    }

    public void setShowLayout(String showLayout) {
        this.showLayout = showLayout;
    }

    public AssociationGroupVO getGroup() {
        return group;
    }

    public void setGroup(AssociationGroupVO group) {
        this.group = group;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    /**
     * The raw Long is returned here; the string form applies only when Jackson serializes this
     * object.
     */
    public Long getPageNameLabelId() {
        return pageNameLabelId;
    }

    public void setPageNameLabelId(Long pageNameLabelId) {
        this.pageNameLabelId = pageNameLabelId;
    }


    /**
     * Actions are held as AssociationActionPO objects from the data-access package, used directly
     * in this request.
     */
    public List<AssociationActionPO> getAssociationActions() {
        return associationActions;
    }

    public void setAssociationActions(List<AssociationActionPO> associationActions) {
        this.associationActions = associationActions;
    }

    public Map<String, Object> getLayoutMap() {
        return layoutMap;
    }

    public void setLayoutMap(Map<String, Object> layoutMap) {
        this.layoutMap = layoutMap;
    }

    /**
     * Stored as a free string; no set of allowed values is enforced here.
     */
    public String getAssociationType() {
        return associationType;
    }

    public void setAssociationType(String associationType) {
        this.associationType = associationType;
    }
}
