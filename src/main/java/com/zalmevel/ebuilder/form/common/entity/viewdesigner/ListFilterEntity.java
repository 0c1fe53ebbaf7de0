package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.util.List;

@Data
public class ListFilterEntity extends EBBaseEntity {
    private String fieldName;

    private String showName;

    private Long fieldId;

    private Long objId;

    private String optionEnable;

    /**
     * Despite the plural name, this is one FilterDefaultSetEntity holding the filter's default
     * setting.
     */
    private FilterDefaultSetEntity listFilterDefaultSets;

    private String config;

    private Long showNameLabelId;

    private String componentKey;

    private Long subFormId;

    /**
     * multiSelect and isOptionTile also exist on FilterDefaultSetEntity; the two copies are
     * separate fields.
     */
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
}
