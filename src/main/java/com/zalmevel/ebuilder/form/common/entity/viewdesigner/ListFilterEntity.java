package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.util.List;

@Data
public class ListFilterEntity {
    // AUTOFILLED
    private String fieldName;

    private String showName;

    private Long fieldId;

    private Long objId;

    private String optionEnable;

    private FilterDefaultSetEntity listFilterDefaultSets;

    private String config;

    private Long showNameLabelId;

    private String componentKey;

    private Long subFormId;

    private Long id;

    private Boolean multiSelect;

    private String number;

    private Integer thirdPartyFlag;

    private String opened;

    private Boolean isOptionTile;

    private String configNameJson;

    private List<String> tileOptionList;

    private Integer required;

    private Long listId;

    private String isAdvance;
}
