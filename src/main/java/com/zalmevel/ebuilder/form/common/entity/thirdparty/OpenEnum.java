package com.zalmevel.ebuilder.form.common.entity.thirdparty;

/**
 * Which third-party configs a search takes: all of them or only the opened ones.
 */
public enum OpenEnum {
    /**
     * ALL's id is null; OPEN's id 1 is the opened value of a config.
     */
    ALL(null),
    OPEN(1);

    private final Integer id;

    OpenEnum(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
