/*
 * One option set of a list group: its condition data, option and parent option ids, name, order,
 * and show and check flags. It implements ViewGroupSet, and Lombok generates the getters and
 * setters that interface requires.
 */
package com.zalmevel.ebuilder.form.common.entity.list;

import com.zalmevel.ebuilder.datasource.api.enums.FieldClassificationEnum;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;

@Data
public class ListGroupSet extends EBBaseEntity implements ViewGroupSet {
    private Long setNameLabelId;

    private String conditionData;

    /**
     * The option id is kept as a String to match ViewGroupSet's getOptionId and setOptionId.
     */
    private String optionId;

    private String parentOptionId;

    private Long listId;

    private Long groupId;

    private String setName;

    private Integer showOrder;

    private Boolean isShow;

    private Boolean isChecked;

    private String moduleType;

    /** Where the option rule comes from (a system option of the field, ...); not stored. */
    private FieldClassificationEnum opType;
}
