/*
 * Holds one configured filter of a list view as a mutable bean that Jackson reads and writes and
 * that implements Serializable. Most members are plain getters and setters, many overriding
 * ViewFilter and IViewPersonalFilter, so code written against those interfaces reads and writes
 * this object's fields directly. Identity comes from seven fields: id, tenantKey, listId, fieldId,
 * showOrder, showName and isQuick. equals, hashCode and toString all use these seven, and no other
 * setting, such as config, the start and end values or the set lists, takes part in comparison.
 * Long ids travel in JSON as strings.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ShowCountNumType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Null fields are left out of the JSON written for this object, and unknown JSON keys are skipped
 * on reading rather than causing a failure. The int fields such as isDateMenu or deleteType can
 * never be null, so they are always written, as 0 when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class ListFilter implements Serializable, ViewFilter, IViewPersonalFilter {
    /**
     * Written to JSON through toString, so an id of 1234 appears as the string "1234"; getId
     * carries the same serializer.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;
    /**
     * Part of equals and hashCode together with id, listId, fieldId, showOrder, showName and
     * isQuick. Changing any of these while the object sits in a hash-based collection leaves it
     * filed under its old hash.
     */
    private String tenantKey;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long listId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long fieldId;

    /**
     * Not part of equality, so two filters with the same fieldId and other identity fields compare
     * equal even if their fieldName or fieldType differ.
     */
    private String fieldName;
    private String fieldType;

    private Integer showOrder;
    private String showName;

    private String componentKey;

    /**
     * <pre>
     * {
     *     componentMode = 'hide' | 'view' | 'edit',
     *     isFull = true | false,
     *     textRules = [],
     *     minDate = number,
     *     maxDate = number,
     *     precision = int,
     *     numberScale = '#,### | # | #%'
     *     showDateType = date | datetime | time | week | month | year
     * }
     *
     * config.componentMode
     * </pre>
     */
    private String config;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long complexId;
    /**
     * Kept as text and compared with String.equals, so values that differ only in case or spacing
     * make two filters unequal.
     */
    private String isQuick;
    private Integer required;
    private String isAdvance;
    private Integer number;
    /**
     * 是否多选
     */
    private Boolean multiSelect;
    /**
     * 是否显示数量
     */
    private Integer enableShowCountNum;
    /**
     * 显示类型： 0数量大小过滤  1枚举过滤
     */
    private ShowCountNumType showCountNumType;
    /**
     * 是否限制显示个数
     */
    private Integer enableShowCountNumLimit;
    /**
     * Primitive, so it defaults to 0 rather than null and backs an interface getter that returns
     * int. The same 0 default applies to isCurrentMax, deleteType, optionEnable and defaultType.
     */
    private int isDateMenu;
    /**
     * 是否默认当前最大值
     */
    private int isCurrentMax;
    /**
     * 默认文本
     */
    private String startDefaultLabel;

    /**
     * 是否包含时间
     */
    private Integer enableTime;

    private Integer thirdPartyFlag;

    private Integer opened;

    /**
     * 是否启用 浏览按钮 或 编辑搜索
     * 0:编辑搜索
     * 1:浏览按钮
     */
    private Integer enableBrowserFilter;

    /**
     * Like the other Long ids here, written to JSON as a string; subFormId and creator below are
     * handled the same way.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long objId;
    @JsonSerialize(using = ToStringSerializer.class)
    private Long subFormId;


    @JsonSerialize(using = ToStringSerializer.class)
    private Long creator;

    private Timestamp createTime;

    private Timestamp updateTime;

    private int deleteType;

    private int optionEnable;
    private int defaultType;
    /**
     * startValue, endValue and startValueSpan are plain strings with no parsing here, so reading
     * them as dates or numbers is left to callers.
     */
    private String startValue;
    private String endValue;
    private String startValueSpan;

    /**
     * Starts as null, unlike listGroupSets, so callers need to check it before iterating.
     */
    private java.util.List<ListFilterSet> listFilterSets;

    private String showPosition;

    /**
     * A Boolean that may be null, so unboxing it in a condition throws NullPointerException when
     * unset; multiSelect behaves the same way.
     */
    private Boolean isOptionTile;
    private String tileOptions;

    public Integer getEnableBrowserFilter() {
        return enableBrowserFilter;
    }

    public void setEnableBrowserFilter(Integer enableBrowserFilter) {
        this.enableBrowserFilter = enableBrowserFilter;
    }

    public Integer getEnableTime() {
        return enableTime;
    }

    public void setEnableTime(Integer enableTime) {
        this.enableTime = enableTime;
    }

    @Override
    public int getIsDateMenu() {
        return isDateMenu;
    }


    public void setIsDateMenu(int isDateMenu) {
        this.isDateMenu = isDateMenu;
    }

    public int getIsCurrentMax() {
        return isCurrentMax;
    }

    public void setIsCurrentMax(int isCurrentMax) {
        this.isCurrentMax = isCurrentMax;
    }

    /**
     * Defaults to the shared immutable empty list, so getListGroupSets is non-null until it is set
     * to null. Calling add on that default throws UnsupportedOperationException, so give the
     * filter a new list through setListGroupSets before adding.
     */
    private java.util.List<ListGroupSet> listGroupSets = Collections.emptyList();

    /**
     * Starts as an empty mutable HashMap, and getFieldConfig hands back this same map, so entries
     * put through the getter change this filter's configuration directly.
     */
    private Map<String, Object> fieldConfig = new HashMap<>();

    private String showDateStyle;

    private String groupJson;

    private String configNameJson;

    private String otherProperties;

    public java.util.List<ListGroupSet> getListGroupSets() {
        return listGroupSets;
    }

    /**
     * The list passed in becomes the field itself, so later getListGroupSets calls return that
     * same list, and callers can add to it if it is mutable.
     */
    public void setListGroupSets(java.util.List<ListGroupSet> listGroupSets) {
        this.listGroupSets = listGroupSets;
    }

    public String getOtherProperties() {
        return otherProperties;
    }

    public void setOtherProperties(String otherProperties) {
        this.otherProperties = otherProperties;
    }

    /**
     * Fixed at 1 for Java serialization and also printed by toString.
     */
    private static final long serialVersionUID = 1L;

    private String conditionTypeValue;

    /**
     * Serialized as a string like the other ids, but not part of equals or hashCode.
     */
    @JsonSerialize(using = ToStringSerializer.class)
    private Long showNameLabelId;

    /**
     * Both the field and this getter carry ToStringSerializer, so id is written as a string
     * whichever of the two Jackson picks up.
     */
    @Override
    @JsonSerialize(using = ToStringSerializer.class)
    public Long getId() {
        return id;
    }

    @Override
    public String getFieldName() {
        return fieldName;
    }

    public String getShowDateStyle() {
        return showDateStyle;
    }

    public void setShowDateStyle(String showDateStyle) {
        this.showDateStyle = showDateStyle;
    }

    @Override
    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String getFieldType() {
        return fieldType;
    }

    @Override
    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Derives its text from getFieldId through StringUtils.toString instead of storing a separate
     * string, so it reflects the current fieldId on each call.
     */
    @Override
    public String getFieldIdStr() {
        return StringUtils.toString(getFieldId());
    }

    /**
     * Returns showName as stored, with no formatting or fallback.
     */
    @Override
    public String getShowNameStr() {
        return getShowName();
    }

    @Override
    public String getComponentKey() {
        return componentKey;
    }

    @Override
    public void setComponentKey(String componentKey) {
        this.componentKey = componentKey;
    }

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    @Override
    public String getTenantKey() {
        return tenantKey;
    }

    @Override
    public void setTenantKey(String tenantKey) {
        this.tenantKey = tenantKey;
    }

    @Override
    public Long getListId() {
        return listId;
    }

    @Override
    public void setListId(Long listId) {
        this.listId = listId;
    }

    @Override
    public Long getFieldId() {
        return fieldId;
    }

    @Override
    public void setFieldId(Long fieldId) {
        this.fieldId = fieldId;
    }

    @Override
    public Integer getShowOrder() {
        return showOrder;
    }

    @Override
    public void setShowOrder(Integer showOrder) {
        this.showOrder = showOrder;
    }

    @Override
    public String getShowName() {
        return showName;
    }

    @Override
    public void setShowName(String showName) {
        this.showName = showName;
    }

    public Integer getRequired() {
        return required;
    }

    public void setRequired(Integer required) {
        this.required = required;
    }

    @Override
    public String getIsQuick() {
        return isQuick;
    }

    public void setIsQuick(String isQuick) {
        this.isQuick = isQuick;
    }

    public String getIsAdvance() {
        return isAdvance;
    }

    public void setIsAdvance(String isAdvance) {
        this.isAdvance = isAdvance;
    }

    @Override
    public Integer getNumber() {
        return number;
    }

    @Override
    public void setNumber(Integer number) {
        this.number = number;
    }

    public Long getCreator() {
        return creator;
    }

    public void setCreator(Long creator) {
        this.creator = creator;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Timestamp getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Timestamp updateTime) {
        this.updateTime = updateTime;
    }

    public int getDeleteType() {
        return deleteType;
    }

    public void setDeleteType(int deleteType) {
        this.deleteType = deleteType;
    }

    @Override
    public Long getComplexId() {
        return complexId;
    }

    @Override
    public void setComplexId(Long complexId) {
        this.complexId = complexId;
    }

    @Override
    public Boolean getMultiSelect() {
        return multiSelect;
    }

    @Override
    public void setMultiSelect(Boolean multiSelect) {
        this.multiSelect = multiSelect;
    }

    @Override
    public Integer getEnableShowCountNum() {
        return enableShowCountNum;
    }

    @Override
    public void setEnableShowCountNum(Integer enableShowCountNum) {
        this.enableShowCountNum = enableShowCountNum;
    }

    @Override
    public ShowCountNumType getShowCountNumType() {
        return showCountNumType;
    }

    @Override
    public void setShowCountNumType(ShowCountNumType showCountNumType) {
        this.showCountNumType = showCountNumType;
    }

    @Override
    public Integer getEnableShowCountNumLimit() {
        return enableShowCountNumLimit;
    }

    @Override
    public void setEnableShowCountNumLimit(Integer enableShowCountNumLimit) {
        this.enableShowCountNumLimit = enableShowCountNumLimit;
    }

    @Override
    public Long getObjId() {
        return objId;
    }

    @Override
    public void setObjId(Long objId) {
        this.objId = objId;
    }

    @Override
    public int getOptionEnable() {
        return optionEnable;
    }

    @Override
    public void setOptionEnable(int optionEnable) {
        this.optionEnable = optionEnable;
    }

    @Override
    public int getDefaultType() {
        return defaultType;
    }

    @Override
    public void setDefaultType(int defaultType) {
        this.defaultType = defaultType;
    }

    @Override
    public String getStartValue() {
        return startValue;
    }

    @Override
    public void setStartValue(String startValue) {
        this.startValue = startValue;
    }

    @Override
    public String getEndValue() {
        return endValue;
    }

    @Override
    public void setEndValue(String endValue) {
        this.endValue = endValue;
    }

    @Override
    public Long getSubFormId() {
        return subFormId;
    }

    @Override
    public void setSubFormId(Long subFormId) {
        this.subFormId = subFormId;
    }

    @Override
    public String getStartValueSpan() {
        return startValueSpan;
    }

    @Override
    public void setStartValueSpan(String startValueSpan) {
        this.startValueSpan = startValueSpan;
    }

    public java.util.List<ListFilterSet> getListFilterSets() {
        return listFilterSets;
    }

    public void setListFilterSets(java.util.List<ListFilterSet> listFilterSets) {
        this.listFilterSets = listFilterSets;
    }

    @Override
    public String getShowPosition() {
        return showPosition;
    }

    @Override
    public void setShowPosition(String showPosition) {
        this.showPosition = showPosition;
    }

    @Override
    public Boolean getIsOptionTile() {
        return isOptionTile;
    }

    @Override
    public void setIsOptionTile(Boolean isOptionTile) {
        this.isOptionTile = isOptionTile;
    }

    @Override
    public Map<String, Object> getFieldConfig() {
        return fieldConfig;
    }

    /**
     * Replaces the map reference outright; passing null makes getFieldConfig return null instead
     * of the initial empty map.
     */
    @Override
    public void setFieldConfig(Map<String, Object> fieldConfig) {
        this.fieldConfig = fieldConfig;
    }

    public String getTileOptions() {
        return tileOptions;
    }

    public void setTileOptions(String tileOptions) {
        this.tileOptions = tileOptions;
    }

    @Override
    public String getGroupJson() {
        return groupJson;
    }

    public void setGroupJson(String groupJson) {
        this.groupJson = groupJson;
    }

    public String getConfigNameJson() {
        return configNameJson;
    }

    public void setConfigNameJson(String configNameJson) {
        this.configNameJson = configNameJson;
    }

    public String getStartDefaultLabel() {
        return startDefaultLabel;
    }

    public void setStartDefaultLabel(String startDefaultLabel) {
        this.startDefaultLabel = startDefaultLabel;
    }

    public String getConditionTypeValue() {
        return conditionTypeValue;
    }

    public void setConditionTypeValue(String conditionTypeValue) {
        this.conditionTypeValue = conditionTypeValue;
    }

    public Long getShowNameLabelId() {
        return showNameLabelId;
    }

    public void setShowNameLabelId(Long showNameLabelId) {
        this.showNameLabelId = showNameLabelId;
    }

    public Integer getThirdPartyFlag() {
        return thirdPartyFlag;
    }

    public void setThirdPartyFlag(Integer thirdPartyFlag) {
        this.thirdPartyFlag = thirdPartyFlag;
    }

    public Integer getOpened() {
        return opened;
    }

    public void setOpened(Integer opened) {
        this.opened = opened;
    }

    /**
     * Two filters are equal only if they have the exact same runtime class, so a subclass instance
     * never equals a plain ListFilter even when its fields are identical.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        if (getClass() != that.getClass()) {
            return false;
        }
        ListFilter other = (ListFilter) that;
        // Each of the seven fields is compared null-safely: both null counts as a match, while
        // only one null does not. For example, two filters with id 5 and every other compared
        // field null are equal even if their config strings differ.
        return (this.getId() == null ? other.getId() == null : this.getId().equals(other.getId()))
                && (this.getTenantKey() == null ? other.getTenantKey() == null : this.getTenantKey().equals(other.getTenantKey()))
                && (this.getListId() == null ? other.getListId() == null : this.getListId().equals(other.getListId()))
                && (this.getFieldId() == null ? other.getFieldId() == null : this.getFieldId().equals(other.getFieldId()))
                && (this.getShowOrder() == null ? other.getShowOrder() == null : this.getShowOrder().equals(other.getShowOrder()))
                && (this.getShowName() == null ? other.getShowName() == null : this.getShowName().equals(other.getShowName()))
                && (this.getIsQuick() == null ? other.getIsQuick() == null : this.getIsQuick().equals(other.getIsQuick()));
    }

    /**
     * Hashes the same seven fields as equals, in the same order, starting at 1 and multiplying by
     * 31 at each step, with 0 for a null. A filter with all seven null gives 31 to the power 7,
     * which wraps in int arithmetic to 1742810335.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getId() == null) ? 0 : getId().hashCode());
        result = prime * result + ((getTenantKey() == null) ? 0 : getTenantKey().hashCode());
        result = prime * result + ((getListId() == null) ? 0 : getListId().hashCode());
        result = prime * result + ((getFieldId() == null) ? 0 : getFieldId().hashCode());
        result = prime * result + ((getShowOrder() == null) ? 0 : getShowOrder().hashCode());
        result = prime * result + ((getShowName() == null) ? 0 : getShowName().hashCode());
        result = prime * result + ((getIsQuick() == null) ? 0 : getIsQuick().hashCode());
        return result;
    }

    /**
     * Prints the hash, then the seven identity fields read straight from the fields with null
     * shown as the word null, then the constant serialVersionUID; all other settings are left out.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getClass().getSimpleName());
        sb.append(" [");
        sb.append("Hash = ").append(hashCode());
        sb.append(", id=").append(id);
        sb.append(", tenantKey=").append(tenantKey);
        sb.append(", listId=").append(listId);
        sb.append(", fieldId=").append(fieldId);
        sb.append(", showOrder=").append(showOrder);
        sb.append(", showName=").append(showName);
        sb.append(", isQuick=").append(isQuick);
        sb.append(", serialVersionUID=").append(serialVersionUID);
        sb.append("]");
        return sb.toString();
    }
}
