/*
 * Query of groups by id, name or parentId, paged by pageNao and pageSize.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class GroupQueryEntity {
    private String id;

    private String name;

    private Integer pageNao;

    private Integer pageSize;

    private String parentId;
}
