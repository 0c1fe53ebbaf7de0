package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.util.List;

/**
 * A list filter as the designer sends and reads it, its show name possibly multilingual: the properties of
 * ListFilterEntity, which saveSearchFilter copies from it by name (the field's id, name and type ...).
 */
@Data
public class ListFilterEntityMul {
    /**
     * An Object, not a String, because the show name may be multilingual, so it takes whatever
     * shape the designer sends.
     */
    private Object showName;

    private FilterDefaultSetEntityMul listFilterDefaultSets;

    private Integer thirdPartyFlag;

    private Long id;

    private Integer opened;

    private String componentKey;

    private String isAdvance;

    private String fieldName;

    private Long fieldId;

    private Long objId;

    private Long subFormId;

    private String fieldType;

    private String config;

    private Long showNameLabelId;

    private Boolean multiSelect;

    private Integer number;

    private Boolean isOptionTile;

    private String configNameJson;

    /**
     * A list, unlike the scalar fields around it, so a null list and an empty list are two
     * different states.
     */
    private List<String> tileOptionList;

    private Integer required;

    private Long listId;

    private Integer showOrder;

    private String isQuick;

    private Long complexId;

    private Integer enableShowCountNum;

    private ShowCountNumType showCountNumType;

    private Integer enableShowCountNumLimit;

    private String showPosition;

    private String groupJson;
}
