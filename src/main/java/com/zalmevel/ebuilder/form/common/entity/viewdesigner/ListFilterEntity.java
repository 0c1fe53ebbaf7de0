/*
 * Holds one filter of a list or view search area: the field it filters on (id, name, type,
 * component key, sub-form), its display settings and order, and default values both directly and
 * in listFilterDefaultSets. It implements ViewFilter; the two Str getters give the field id as
 * text and the show name, and Lombok adds accessors for the rest.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.list.ViewFilter;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import java.util.List;
import java.util.Map;

@Data
public class ListFilterEntity extends EBBaseEntity implements ViewFilter {
    private String fieldName;

    private String showName;

    private Long fieldId;

    private Long objId;

    /**
     * Primitive, like isDateMenu and defaultType, so it reads 0 when never set.
     */
    private int optionEnable;

    /**
     * Starts as an empty FilterDefaultSetEntity, so a freshly built filter returns an empty
     * settings object rather than null.
     */
    private FilterDefaultSetEntity listFilterDefaultSets = new FilterDefaultSetEntity();

    private String config;

    private Long showNameLabelId;

    private String componentKey;

    private Long subFormId;

    private Boolean multiSelect;

    private Integer number;

    /** The kind of the field (its type name). */
    private String fieldType;

    private Integer thirdPartyFlag;

    private Integer opened;

    private Boolean isOptionTile;

    private String configNameJson;

    private List<String> tileOptionList;

    private Integer required;

    private Long listId;

    private String isAdvance;

    private int isDateMenu;

    private Integer showOrder;

    private String isQuick;

    private Long complexId;

    private Integer enableShowCountNum;

    private ShowCountNumType showCountNumType;

    private Integer enableShowCountNumLimit;

    private int defaultType;

    private String startValue;

    private String endValue;

    private String startValueSpan;

    private String showPosition;

    private Map<String, Object> fieldConfig;

    private String groupJson;

    /**
     * Text form of fieldId, read through the getter and the project's StringUtils.toString.
     */
    public String getFieldIdStr() {
        return StringUtils.toString(getFieldId());
    }

    /**
     * Returns showName unchanged under a second property name.
     */
    public String getShowNameStr() {
        return getShowName();
    }
}
