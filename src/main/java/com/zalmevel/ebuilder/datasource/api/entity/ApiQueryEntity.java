package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Query for the APIs of a group, page by page and by name; or one API by id.
 */
@Data
@NoArgsConstructor
public class ApiQueryEntity {

    private Long id;

    private Long groupId;

    private Integer pageNo;

    private Integer pageSize;

    private String name;

    /**
     * Leaves id null; this constructor is for the paged lookup by group and name.
     */
    public ApiQueryEntity(Long groupId, Integer pageNo, Integer pageSize, String name) {
        this.groupId = groupId;
        this.pageNo = pageNo;
        this.pageSize = pageSize;
        this.name = name;
    }
}
