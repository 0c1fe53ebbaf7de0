/*
 * Button view model sent to clients. setButton copies a stored Button's settings in, replacing
 * some nulls with defaults, and separate setters attach actions, child buttons, tips and extra
 * parameters. Children are of this same type, so buttons can nest into a tree. The class is
 * Serializable, and Java serialization also requires each non-null object it holds at runtime to
 * be serializable.
 */
package com.zalmevel.ebuilder.form.base.entity.button;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class ButtonWithAction implements Serializable {
    private String id;
    private String buttonKey;
    private String name;
    private JSONArray showPosition;
    /**
     * Defaults to false, so a button is visible unless a caller hides it; getHidden can still
     * return null after setHidden(null).
     */
    private Boolean hidden = false;
    /**
     * Primitive int, so it starts at 0, and setButton maps a null source value to 0 instead of
     * failing on unboxing.
     */
    private int onlyIcon;
    private String iconPath;
    private String iconSelectedPath;
    private int conditionEnable;
    // 条件ID
    private String conditionId;
    /**
     * Starts at 0; setButton does not touch likeNum or likeInfo, so they keep whatever a setter
     * last stored.
     */
    private int likeNum;
    private int likeInfo;
    /**
     * 按钮排序 从小到大
     */
    private Integer showOrder;
    //子级
    private List<ButtonWithAction> children;

    private List<String> subButtonKeys;

    private String conditionData;

    private Integer operatColumnFixation;

    /**
     * 系统自带参数
     */
    private String sysParams;

    private CustomTips customTips;

    private Map<String, Object> buttonCustomParm;

    private String listDataFilterType;

    // 二次确定提醒
    private String tipsMessage;

    /**
     * Not copied by setButton; only setAddBtnType assigns it.
     */
    private String addBtnType;

    private String operateType;

    public Map<String, Object> getButtonCustomParm() {
        return buttonCustomParm;
    }

    public void setButtonCustomParm(Map<String, Object> buttonCustomParm) {
        this.buttonCustomParm = buttonCustomParm;
    }

    public String getConditionData() {
        return conditionData;
    }

    public void setConditionData(String conditionData) {
        this.conditionData = conditionData;
    }

    public List<String> getSubButtonKeys() {
        return subButtonKeys;
    }

    public void setSubButtonKeys(List<String> subButtonKeys) {
        this.subButtonKeys = subButtonKeys;
    }

    public int getLikeInfo() {
        return likeInfo;
    }

    public void setLikeInfo(int likeInfo) {
        this.likeInfo = likeInfo;
    }

    public int getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(int likeNum) {
        this.likeNum = likeNum;
    }

    /**
     * Starts as an empty ArrayList, so getActions returns null only after setActions(null); the
     * list is returned by reference, and callers may add to it directly.
     */
    private List<ButtonAction> actions = new ArrayList<>();

    public List<ButtonAction> getActions() {
        return actions;
    }

    public void setActions(List<ButtonAction> actions) {
        this.actions = actions;
    }

    public Integer getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }


    public String getSysParams() {
        return sysParams;
    }

    public void setSysParams(String sysParams) {
        this.sysParams = sysParams;
    }

    /**
     * Copies a stored Button into this view, overwriting the affected fields on each call; button
     * must not be null. The id goes through StringUtils.toString and conditionId through
     * Util.null2String. A null iconPath becomes "", and a null onlyIcon or conditionEnable becomes
     * 0. Every other copied field, nulls included, is taken as-is. showPosition, hidden, actions,
     * children, customTips, buttonCustomParm, subButtonKeys, likeNum, likeInfo,
     * operatColumnFixation and addBtnType are left untouched and must be set separately.
     */
    public void setButton(Button button) {
        this.id = StringUtils.toString(button.getId());
        this.buttonKey = button.getButtonKey();
        this.name = button.getName();
        // Example: a Button with no icon yields iconPath "" rather than null, so clients can use
        // the value without a null check.
        this.iconPath = button.getIconPath() != null ? button.getIconPath() : "";
        this.onlyIcon = button.getOnlyIcon() != null ? button.getOnlyIcon() : 0;
        // Objects.isNull avoids unboxing a null Integer into the int field, which would throw
        // NullPointerException; for example, null gives 0 and 1 gives 1.
        this.conditionEnable = Objects.isNull(button.getConditionEnable()) ? 0 : button.getConditionEnable();
        this.conditionId = Util.null2String(button.getConditionId());
        this.showOrder = button.getShowOrder();
        this.operateType = button.getOperateType();
        this.iconSelectedPath = button.getIconSelectedPath();
        this.conditionData = button.getConditionData();
        this.sysParams = button.getSysParams();
        this.listDataFilterType = button.getListDataFilterType();
        this.tipsMessage = button.getTipsMessage();

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the stored key passed through StringUtils.toString, unlike the other getters, which
     * return their field directly.
     */
    public String getButtonKey() {
        return StringUtils.toString(buttonKey);
    }

    public void setButtonKey(String buttonKey) {
        this.buttonKey = buttonKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Never filled by setButton; it stays null until setShowPosition is called.
     */
    public JSONArray getShowPosition() {
        return showPosition;
    }

    public void setShowPosition(JSONArray showPosition) {
        this.showPosition = showPosition;
    }

    public Boolean getHidden() {
        return hidden;
    }

    public void setHidden(Boolean hidden) {
        this.hidden = hidden;
    }

    public int getOnlyIcon() {
        return onlyIcon;
    }

    public void setOnlyIcon(int onlyIcon) {
        this.onlyIcon = onlyIcon;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public int getConditionEnable() {
        return conditionEnable;
    }

    public void setConditionEnable(int conditionEnable) {
        this.conditionEnable = conditionEnable;
    }

    public String getConditionId() {
        return conditionId;
    }

    public void setConditionId(String conditionId) {
        this.conditionId = conditionId;
    }

    /**
     * Null until set; each child is a full ButtonWithAction that may have children of its own, so
     * code walking the tree must handle null and recurse.
     */
    public List<ButtonWithAction> getChildren() {
        return children;
    }

    public void setChildren(List<ButtonWithAction> children) {
        this.children = children;
    }

    public String getOperateType() {
        return operateType;
    }

    public void setOperateType(String operateType) {
        this.operateType = operateType;
    }

    public String getIconSelectedPath() {
        return iconSelectedPath;
    }

    public void setIconSelectedPath(String iconSelectedPath) {
        this.iconSelectedPath = iconSelectedPath;
    }

    public Integer getOperatColumnFixation() {
        return operatColumnFixation;
    }

    public void setOperatColumnFixation(Integer operatColumnFixation) {
        this.operatColumnFixation = operatColumnFixation;
    }

    public CustomTips getCustomTips() {
        return customTips;
    }

    public void setCustomTips(CustomTips customTips) {
        this.customTips = customTips;
    }

    public String getListDataFilterType() {
        return listDataFilterType;
    }

    public void setListDataFilterType(String listDataFilterType) {
        this.listDataFilterType = listDataFilterType;
    }

    public String getTipsMessage() {
        return tipsMessage;
    }

    public void setTipsMessage(String tipsMessage) {
        this.tipsMessage = tipsMessage;
    }

    public String getAddBtnType() {
        return addBtnType;
    }

    public void setAddBtnType(String addBtnType) {
        this.addBtnType = addBtnType;
    }
}
