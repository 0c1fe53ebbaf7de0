/*
 * Stand-in for the platform UI component library (table, browser, search, permission): WeaTreeNode, written from its callers in this repository.
 */
package com.zalmevel.common.component.tree;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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
    /** The id of the parent node, empty at the top. */
    private String parentId;
    private String title;
    /** What the node shows beside its title (plain text or a JSON card). */
    private String content;
    private String icon;
    /** The kind of node (e.g. a department, a subcompany). */
    private String type;
    private Boolean isLeaf;
    private boolean disabled;
    private boolean disabledCheck;
    private String sideTitle;
    private String sideTitleIcon;
    private Map<String, Object> sideTitleParameters;
    /** The node's child nodes; a new node has none (an empty list), to which its builders add. */
    private List<WeaTreeNode> children = new ArrayList<>();
    private Map<String, Object> customParameters;
}
