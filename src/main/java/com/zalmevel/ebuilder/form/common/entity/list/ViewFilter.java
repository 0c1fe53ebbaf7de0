package com.zalmevel.ebuilder.form.common.entity.list;

import java.util.Map;

/**
 * A filter field of a view (list filters and the like), as the filter helpers read and build them.
 */
public interface ViewFilter {

    Long getFieldId();

    void setFieldId(Long fieldId);

    void setId(Long id);

    Long getComplexId();

    void setComplexId(Long complexId);

    String getComponentKey();

    void setComponentKey(String componentKey);

    String getShowName();

    void setNumber(Integer number);

    void setFieldConfig(Map<String, Object> fieldConfig);
}
