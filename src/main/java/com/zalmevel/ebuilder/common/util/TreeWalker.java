/*
 * Walks a tree in pre-order by recursion. A leaf gets only visitLeaf and its children are never
 * asked for; an inner node gets visitNode before each of its children is walked, in the order
 * getChildren returns them.
 */
package com.zalmevel.ebuilder.common.util;

/**
 * Depth-first walk over a tree given by a {@link WalkerImpl}.
 */
public class TreeWalker {

    private TreeWalker() {
    }

    public static <T> void walk(T root, WalkerImpl<T> walker) {
        if (root == null) {
            return;
        }
        if (walker.isLeaf(root)) {
            walker.visitLeaf(root);
            return;
        }
        walker.visitNode(root);
        Iterable<? extends T> children = walker.getChildren(root);
        if (children != null) {
            for (T child : children) {
                walk(child, walker);
            }
        }
    }

    public abstract static class WalkerImpl<T> {
        public abstract Iterable<? extends T> getChildren(T node);

        public abstract boolean isLeaf(T node);

        public void visitLeaf(T node) {
        }

        public void visitNode(T node) {
        }
    }
}
