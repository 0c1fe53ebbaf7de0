/*
 * Another passive request bean for one data association, shaped like DataAssociationRequest with a
 * few differences: pageName is typed Object, actions are AssociationActionMul entries instead of
 * AssociationActionPO, and an Integer opened flag sits beside thirdPartyFlag. It has no
 * pageNameLabelId or associationType, and no field carries a custom serializer. Permissions reuse
 * the same AssociationPermissionRequest list type. Every accessor just reads or replaces its
 * field, with no checks, copies or defaults beyond those Java gives.
 */
package com.zalmevel.ebuilder.form.base.request.association;

import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.Map;

@ApiModel(value = "数据关联工具实体参数类", description = "数据关联工具实体参数类")
public class DataAssociationRequestMul {


    @ApiModelProperty(value = "关联id")
    private String id;


    @ApiModelProperty(value = "表单id")
    private String objId;


    /**
     * dataId and systemLevel carry no API documentation annotation here; both are nullable
     * wrappers.
     */
    private Long dataId;


    private Integer systemLevel;


    /**
     * Declared as Object, so whatever structure arrives for the name (a string, a map or a list)
     * is kept as is; readers must check its runtime type before casting.
     */
    @ApiModelProperty(value = "名称")
    private Object pageName;


    /**
     * open is a primitive boolean that defaults to false, while opened further down is a nullable
     * Integer; they are separate fields and neither setter touches the other.
     */
    @ApiModelProperty(value = "是否开启")
    private boolean open;

    @ApiModelProperty(value = "是否默认 1默认 其他否")
    private boolean defaultAss;
    @ApiModelProperty(value = "是否默认选中 0: 未选中；1: 选中")
    private boolean selected;
    /**
     * A primitive int that starts at 0 and is only stored and returned.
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
    private List<AssociationActionMul> associationActions;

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
    @ApiModelProperty(value = "分组信息")
    private AssociationGroupVO group;

    /**
     * 第三方应用标识
     */
    @ApiModelProperty(value = "第三方应用标识")
    private Integer thirdPartyFlag;

    /**
     * 第三方应用启用标识
     */
    @ApiModelProperty(value = "第三方应用启用标识")
    private Integer opened;

    /**
     * Declared without an access modifier, so classes in this package can reach it directly as
     * well as through its accessors.
     */
    Map<String, Object> layoutMap;
    /**
     * 适用端
     */
    @ApiModelProperty(value = "适用端")
    private List<String> applicable;

    /**
     * 图标
     */
    @ApiModelProperty(value = "图标")
    private String iconPath;


    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getShowLayout() {
        return showLayout;
    }

    public void setShowLayout(String showLayout) {
        this.showLayout = showLayout;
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

    public Integer getSystemLevel() {
        return systemLevel;
    }

    public void setSystemLevel(Integer systemLevel) {
        this.systemLevel = systemLevel;
    }

    /**
     * Returns the stored object with its runtime type unchanged; callers must not assume it is a
     * String.
     */
    public Object getPageName() {
        return pageName;
    }

    public void setPageName(Object pageName) {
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
     * Still stored and returned unchanged even though its API description calls it obsolete.
     */
    public Map<String, Object> getDataSource() {
        return dataSource;
    }

    public void setDataSource(Map<String, Object> dataSource) {
        this.dataSource = dataSource;
    }


    /**
     * Returns the list reference, null if never set, so callers iterating it must check for null
     * first.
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
        // Null when no order was sent, so callers sorting by it need a rule for null.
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
     * Nullable Integer kept apart from thirdPartyFlag; setting one does not set the other.
     */
    public Integer getOpened() {
        return opened;
    }

    public void setOpened(Integer opened) {
        this.opened = opened;
    }

    /**
     * Holds AssociationActionMul entries, not the AssociationActionPO type used by
     * DataAssociationRequest, so converting between the two classes needs a mapping of each
     * action.
     */
    public List<AssociationActionMul> getAssociationActions() {
        return associationActions;
    }

    public void setAssociationActions(List<AssociationActionMul> associationActions) {
        this.associationActions = associationActions;
    }

    public Map<String, Object> getLayoutMap() {
        return layoutMap;
    }

    public void setLayoutMap(Map<String, Object> layoutMap) {
        this.layoutMap = layoutMap;
    }

    /**
     * Returns the list reference, which is null when no applicable clients were given.
     */
    public List<String> getApplicable() {
        return applicable;
    }

    public void setApplicable(List<String> applicable) {
        this.applicable = applicable;
    }
}
