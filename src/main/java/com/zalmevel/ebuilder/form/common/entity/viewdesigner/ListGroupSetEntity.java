/*
 * Holds one option of a group set as a tree node: its name and label, option and parent option
 * ids, order, checked flag and children of the same type.
 */
package com.zalmevel.ebuilder.form.common.entity.viewdesigner;

import lombok.Data;
import java.io.Serializable;
import java.util.List;

@Data
public class ListGroupSetEntity implements Serializable {
    private Long setNameLabelId;

    private String setName;

    private Long id;

    private Long groupId;

    private Integer showOrder;

    private List<ListGroupSetEntity> children;

    private String optionId;

    private String parentOptionId;

    private String optionName;

    private Boolean isChecked;
}
