package com.zalmevel.ebuilder.form.client.entity.esb.enums;

/**
 * Data events that trigger an action flow.
 */
public enum TriggeringEventEnum {
    afterAdd,
    afterUpdate,
    afterDelete;
}
