package com.zalmevel.ebuilder.common.function.menu;

import java.sql.Timestamp;

import lombok.Data;

import java.io.Serializable;

/**
 * A group of an app's menu (pages, forms or flows grouped for display).
 */
@Data
public class MenuGroupEntity implements Serializable {
    private Long id;

    private String name;

    private Long nameLabelId;

    /**
     * Property appid, all lower case, unlike appId elsewhere; JSON and mapping use this name.
     */
    private Long appid;

    private Integer showOrder;

    /** Number of elements in the group. */
    private Integer count;

    private String tenantKey;
    private Timestamp createTime;
    private Long creator;
}
