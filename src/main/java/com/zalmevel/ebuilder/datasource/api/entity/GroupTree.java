package com.zalmevel.ebuilder.datasource.api.entity;

import java.util.ArrayList;
import java.util.List;
import lombok.Data;

/**
 * A group of logic tables, with its sub groups.
 */
@Data
public class GroupTree {

    private String id;

    private String name;

    private String parentId;

    /**
     * Starts as an empty list, so a new leaf group has no null children.
     */
    private List<GroupTree> children = new ArrayList<>();
}
