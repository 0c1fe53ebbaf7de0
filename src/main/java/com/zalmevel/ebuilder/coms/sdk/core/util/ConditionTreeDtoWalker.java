package com.zalmevel.ebuilder.coms.sdk.core.util;

import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;

import java.util.List;

/**
 * Depth-first walk over a ConditionTreeDto: a group calls beforeVisit, its children (visitParent between two
 * children, which gives the group's relationship) and afterVisit; a leaf calls visitLeaf.
 */
public final class ConditionTreeDtoWalker {

    private ConditionTreeDtoWalker() {
    }

    public static void walk(ConditionTreeDto node, ConditionTreeDtoWalkerVisitor visitor) {
        if (node == null) {
            return;
        }
        List<ConditionTreeDto> children = node.getConditionList();
        // A null isParent counts as a leaf.
        if (Boolean.TRUE.equals(node.getIsParent())) {
            visitor.beforeVisit(node);
            // A group with a null child list still gets beforeVisit and afterVisit.
            if (children != null) {
                boolean first = true;
                for (ConditionTreeDto child : children) {
                    // visitParent runs once between each two children: three children give two
                    // calls.
                    if (!first) {
                        visitor.visitParent(node);
                    }
                    first = false;
                    // Recursive, so the stack depth follows the depth of the tree.
                    walk(child, visitor);
                }
            }
            visitor.afterVisit(node);
        } else {
            visitor.visitLeaf(node);
        }
    }

    /** Callbacks of the walk; every one does nothing unless overridden. */
    public interface ConditionTreeDtoWalkerVisitor {

        default void beforeVisit(ConditionTreeDto node) {
        }

        default void visitParent(ConditionTreeDto node) {
        }

        default void afterVisit(ConditionTreeDto node) {
        }

        default void visitLeaf(ConditionTreeDto node) {
        }
    }
}
