package com.zalmevel.ebuilder.coms.sdk.core.util;

import com.zalmevel.ebuilder.coms.sdk.core.dto.query.FilterTree;

import java.util.List;

/**
 * Depth-first walk over a FilterTree: a group calls beforeVisit, its children (visitParent between two
 * children, which gives the group's relationship) and afterVisit; a leaf calls visitLeaf.
 */
public final class FilterTreeWalker {

    private FilterTreeWalker() {
    }

    public static void walk(FilterTree node, FilterTreeVisitor visitor) {
        if (node == null) {
            return;
        }
        List<FilterTree> children = node.getDatas();
        // A node whose isParent is null or false is visited as a leaf.
        if (Boolean.TRUE.equals(node.getIsParent())) {
            visitor.beforeVisit(node);
            // A group with no child list gets only beforeVisit and afterVisit.
            if (children != null) {
                boolean first = true;
                for (FilterTree child : children) {
                    // n children give n - 1 visitParent calls, never one before the first child.
                    if (!first) {
                        visitor.visitParent(node);
                    }
                    first = false;
                    // Recursion depth equals the depth of the tree.
                    walk(child, visitor);
                }
            }
            visitor.afterVisit(node);
        } else {
            visitor.visitLeaf(node);
        }
    }

    /** Callbacks of the walk; every one does nothing unless overridden. */
    public interface FilterTreeVisitor {

        default void beforeVisit(FilterTree node) {
        }

        default void visitParent(FilterTree node) {
        }

        default void afterVisit(FilterTree node) {
        }

        default void visitLeaf(FilterTree node) {
        }
    }
}
