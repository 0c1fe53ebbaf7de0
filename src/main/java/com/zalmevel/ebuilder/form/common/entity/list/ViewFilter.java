/*
 * Lets code read and change a view filter's field, owning list and form, order, display, count and
 * default-value settings through one type, whatever class implements it.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ShowCountNumType;
import java.util.Map;

/**
 * A filter field of a view (its field, how it shows, its default values); ListFilter is one.
 */
public interface ViewFilter {

    int getIsDateMenu();

    Long getId();

    String getFieldName();

    void setFieldName(String fieldName);

    String getFieldType();

    void setFieldType(String fieldType);

    void setId(Long id);

    /**
     * The text forms of the field id and show name have getters only; the interface declares no
     * setters for them.
     */
    String getFieldIdStr();

    String getShowNameStr();

    String getComponentKey();

    void setComponentKey(String componentKey);

    String getTenantKey();

    void setTenantKey(String tenantKey);

    Long getListId();

    void setListId(Long listId);

    Long getFieldId();

    void setFieldId(Long fieldId);

    Integer getShowOrder();

    void setShowOrder(Integer showOrder);

    String getShowName();

    void setShowName(String showName);

    /**
     * Also read-only in this interface, and typed as a String rather than a Boolean.
     */
    String getIsQuick();

    Integer getNumber();

    void setNumber(Integer number);

    Long getComplexId();

    void setComplexId(Long complexId);

    Boolean getMultiSelect();

    void setMultiSelect(Boolean multiSelect);

    Integer getEnableShowCountNum();

    void setEnableShowCountNum(Integer enableShowCountNum);

    ShowCountNumType getShowCountNumType();

    void setShowCountNumType(ShowCountNumType showCountNumType);

    Integer getEnableShowCountNumLimit();

    void setEnableShowCountNumLimit(Integer enableShowCountNumLimit);

    Long getObjId();

    void setObjId(Long objId);

    /**
     * The primitive int accessors here, in getDefaultType and in getIsDateMenu cannot carry null,
     * unlike the boxed Integer ones.
     */
    int getOptionEnable();

    void setOptionEnable(int optionEnable);

    int getDefaultType();

    void setDefaultType(int defaultType);

    /**
     * Start and end values are held as text, whatever the field type.
     */
    String getStartValue();

    void setStartValue(String startValue);

    String getEndValue();

    void setEndValue(String endValue);

    Long getSubFormId();

    void setSubFormId(Long subFormId);

    String getStartValueSpan();

    void setStartValueSpan(String startValueSpan);

    String getShowPosition();

    void setShowPosition(String showPosition);

    Boolean getIsOptionTile();

    void setIsOptionTile(Boolean isOptionTile);

    Map<String, Object> getFieldConfig();

    void setFieldConfig(Map<String, Object> fieldConfig);

    /**
     * Read-only, with no matching setter.
     */
    String getGroupJson();
}
