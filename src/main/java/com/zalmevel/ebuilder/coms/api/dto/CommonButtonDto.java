/*
 * Serializable configuration of one button. It holds identity and display (id, name, key, icon),
 * its type and plugin hook, where it may appear, a display condition, action lists, enable and
 * permission settings, and, for button groups, a tree of member references. Four nested types
 * support it: GroupButton for the group tree, CommonCondition for the filter, and the ButtonType
 * and PositionType enums. No field has a default or is checked, so each is null until set, and
 * list or map values are kept by reference.
 */
package com.zalmevel.ebuilder.coms.api.dto;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CommonButtonDto implements Serializable {

    private String id;
    /**
     * Typed as Object, so readers have to check the runtime type before casting it.
     */
    private Object name;
    // 引用的按钮key
    private String buttonKey;
    /**
     * DATASET: 数据集按钮, COMCUSTOM:自定义按钮，GROUPCUSTOM:自定义按钮组
     */
    private ButtonType buttonType;
    /**
     * 插件名
     */
    private String pluginName;
    /**
     * 插件方法名
     */
    private String pluginFunc;
    /**
     * 按钮位置
     */
    private List<PositionType> btnPositionData;
    /**
     * 显示位置， 参考根据 btnPositionData 取对应位置设置
     */
    private List<PositionType> showPosition;
    private CommonCondition condition;
    /**
     * Nested two deep: each element of the outer list is itself a list of string-keyed maps.
     */
    private List<List<Map<String, Object>>> actions;
    /**
     * enable, onlyIcon, system and conditionEnable are Integer rather than Boolean, so any int or
     * null is accepted, and no set of values is fixed here.
     */
    private Integer enable;
    /**
     * Boxed Boolean, so null is possible besides true and false. Compare with Boolean.TRUE.equals
     * rather than unboxing.
     */
    private Boolean hideAction;
    private Boolean hidePermission;
    /**
     * 权限类型
     */
    private String permissionType;
    /**
     * Free-form string-keyed maps kept next to permissionType, and no key is enforced by this
     * class.
     */
    private List<Map<String, Object>> permissions;
    private Integer onlyIcon;
    private Integer system;
    private String iconPath;
    private Integer conditionEnable;
    private String scope;
    /**
     * 操作按钮配置
     */
    private Object actionOpts;
    /**
     * 按钮组按钮
     */
    private List<GroupButton> groupBtns;

    public String getId() {
        return id;
    }

    public Object getName() {
        return name;
    }

    public String getButtonKey() {
        return buttonKey;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public String getPluginName() {
        return pluginName;
    }

    public String getPluginFunc() {
        return pluginFunc;
    }

    public List<PositionType> getBtnPositionData() {
        return btnPositionData;
    }

    public List<PositionType> getShowPosition() {
        return showPosition;
    }

    public CommonCondition getCondition() {
        return condition;
    }

    public List<List<Map<String, Object>>> getActions() {
        return actions;
    }

    public Integer getEnable() {
        return enable;
    }

    public Boolean getHideAction() {
        return hideAction;
    }

    public Boolean getHidePermission() {
        return hidePermission;
    }

    public String getPermissionType() {
        return permissionType;
    }

    public List<Map<String, Object>> getPermissions() {
        return permissions;
    }

    public Integer getOnlyIcon() {
        return onlyIcon;
    }

    public Integer getSystem() {
        return system;
    }

    public String getIconPath() {
        return iconPath;
    }

    public Integer getConditionEnable() {
        return conditionEnable;
    }

    public String getScope() {
        return scope;
    }

    public Object getActionOpts() {
        return actionOpts;
    }

    public List<GroupButton> getGroupBtns() {
        return groupBtns;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setName(final Object name) {
        this.name = name;
    }

    public void setButtonKey(final String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public void setButtonType(final ButtonType buttonType) {
        this.buttonType = buttonType;
    }

    public void setPluginName(final String pluginName) {
        this.pluginName = pluginName;
    }

    public void setPluginFunc(final String pluginFunc) {
        this.pluginFunc = pluginFunc;
    }

    public void setBtnPositionData(final List<PositionType> btnPositionData) {
        this.btnPositionData = btnPositionData;
    }

    public void setShowPosition(final List<PositionType> showPosition) {
        this.showPosition = showPosition;
    }

    public void setCondition(final CommonCondition condition) {
        this.condition = condition;
    }

    public void setActions(final List<List<Map<String, Object>>> actions) {
        this.actions = actions;
    }

    public void setEnable(final Integer enable) {
        this.enable = enable;
    }

    public void setHideAction(final Boolean hideAction) {
        this.hideAction = hideAction;
    }

    public void setHidePermission(final Boolean hidePermission) {
        this.hidePermission = hidePermission;
    }

    public void setPermissionType(final String permissionType) {
        this.permissionType = permissionType;
    }

    public void setPermissions(final List<Map<String, Object>> permissions) {
        this.permissions = permissions;
    }

    public void setOnlyIcon(final Integer onlyIcon) {
        this.onlyIcon = onlyIcon;
    }

    public void setSystem(final Integer system) {
        this.system = system;
    }

    public void setIconPath(final String iconPath) {
        this.iconPath = iconPath;
    }

    public void setConditionEnable(final Integer conditionEnable) {
        this.conditionEnable = conditionEnable;
    }

    public void setScope(final String scope) {
        this.scope = scope;
    }

    public void setActionOpts(final Object actionOpts) {
        this.actionOpts = actionOpts;
    }

    public void setGroupBtns(final List<GroupButton> groupBtns) {
        this.groupBtns = groupBtns;
    }

    /**
     * One node of a button group. type and refBtnId are plain strings, and children holds nodes of
     * this same class, so groups nest to any depth and form a tree.
     */
    public static class GroupButton implements Serializable {
        private String type;
        private String refBtnId;
        private List<GroupButton> children;

        public void setType(final String type) {
            this.type = type;
        }

        public void setRefBtnId(final String refBtnId) {
            this.refBtnId = refBtnId;
        }

        public void setChildren(final List<GroupButton> children) {
            this.children = children;
        }

        public String getType() {
            return type;
        }

        public String getRefBtnId() {
            return refBtnId;
        }

        public List<GroupButton> getChildren() {
            return children;
        }
    }

    /**
     * Display condition holder with a string-keyed filter map and a separate boxed filterIsNull
     * flag. The class does not tie the two together, so either may be set without the other.
     */
    public static class CommonCondition implements Serializable {
        private Map<String, Object> filter;
        private Boolean filterIsNull;

        public void setFilter(final Map<String, Object> filter) {
            this.filter = filter;
        }

        public void setFilterIsNull(final Boolean filterIsNull) {
            this.filterIsNull = filterIsNull;
        }

        public Map<String, Object> getFilter() {
            return filter;
        }

        public Boolean getFilterIsNull() {
            return filterIsNull;
        }
    }

    /**
     * Java serialization writes enum constants by name, so renaming one breaks reading of data
     * serialized with the old name.
     */
    public enum ButtonType implements Serializable {
        COMCUSTOM,
        DATASET,
        GROUPCUSTOM
    }

    /**
     * 按钮位置，rightTop: 头部按钮，rightTopDropDown: 头部下拉按钮，rightTopBatch: 头部批量按钮
     */
    public enum PositionType implements Serializable {
        rightTop,
        rightTopDropDown,
        rightTopBatch,
        /**
         * Case differs across constants: lineEnd starts lowercase while LineEndDropDown and
         * LineSwipeLeft start uppercase. Enum.valueOf matches names exactly, so text values must
         * use these spellings.
         */
        lineEnd,
        LineEndDropDown,
        LineSwipeLeft;

    }

}
