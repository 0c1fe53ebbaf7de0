/*
 * A list table column: ids, name, text, width, types, owning object, order type, and Boolean flags
 * for hidden, closable, main and key roles.
 */
package com.zalmevel.ebuilder.form.view.nlist.entity;

import lombok.Data;

@Data
public class EbListTableField {
    private String id;

    private String name;

    private Integer width;

    private String type;

    private String objName;

    private Boolean unClosable;

    private String objId;

    private String text;

    private String compType;

    private Boolean mainField;

    private Boolean mainPrimaryKey;

    private Boolean hidden;

    private Boolean isDetailMainKey;

    private String orderType;

    private String uid;
}
