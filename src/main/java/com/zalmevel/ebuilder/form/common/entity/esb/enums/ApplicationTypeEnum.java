package com.zalmevel.ebuilder.form.common.entity.esb.enums;

/**
 * Kind of ESB application bound to a button: an event (flow of actions) or a custom one.
 */
public enum ApplicationTypeEnum {
    /**
     * Both constants carry labelId 0L, so labelId does not tell them apart; only id and typeName
     * do.
     */
    EVENT("1", 0L, "事件"),
    CUSTOM("2", 0L, "自定义");

    private final String id;
    private final Long labelId;
    private final String typeName;

    ApplicationTypeEnum(String id, Long labelId, String typeName) {
        this.id = id;
        this.labelId = labelId;
        this.typeName = typeName;
    }

    public String getId() {
        return id;
    }

    public Long getLabelId() {
        return labelId;
    }

    public String getTypeName() {
        return typeName;
    }
}
