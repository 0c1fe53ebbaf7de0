/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaTreeNode, written from its callers in this repository.
 */
package com.zalmevel.common.component.tree;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * A node of a tree component.
 */
@Data
@NoArgsConstructor
public class WeaTreeNode implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String pid;
    private boolean isParent;
    private List<WeaTreeNode> childs;
}
