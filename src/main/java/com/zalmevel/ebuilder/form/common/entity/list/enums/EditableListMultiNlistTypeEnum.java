package com.zalmevel.ebuilder.form.common.entity.list.enums;

/**
 * Role of a list in a multi-list editable view: the main list or a slave list under it.
 */
public enum EditableListMultiNlistTypeEnum {
    main, slave
}
