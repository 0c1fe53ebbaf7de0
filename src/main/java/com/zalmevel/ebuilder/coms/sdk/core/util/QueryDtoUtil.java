/*
 * Prunes a query's condition tree in place before the query is sent. optimizedQueryDto passes the
 * root tree to optimizedConditionTree, which recurses into each child group before judging it, so
 * a group emptied by pruning is itself removed by its parent in the same pass. The pruned children
 * reach the tree only through setConditionList at the end. A null query, a leaf root or a root
 * without a list is left untouched.
 */
package com.zalmevel.ebuilder.coms.sdk.core.util;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** Tidies a query before it goes to the data service. */
public final class QueryDtoUtil {

    private QueryDtoUtil() {
    }

    /** Tidies the condition tree of the query. */
    public static void optimizedQueryDto(Dataset dataset, QueryDto queryDto) {
        if (queryDto == null) {
            return;
        }
        optimizedConditionTree(queryDto.getConditionTrees());
    }

    /**
     * Drops empty leaves (no field, value, condition id or SQL) and groups left without children;
     * a group with one child group takes over that child's children.
     */
    public static void optimizedConditionTree(ConditionTreeDto tree) {
        if (tree == null || !Boolean.TRUE.equals(tree.getIsParent()) || tree.getConditionList() == null) {
            return;
        }
        // The list is copied so that removal through the iterator leaves the tree's own list
        // alone; the tree gets the pruned copy at the end.
        List<ConditionTreeDto> children = new ArrayList<>(tree.getConditionList());
        Iterator<ConditionTreeDto> iterator = children.iterator();
        while (iterator.hasNext()) {
            ConditionTreeDto child = iterator.next();
            if (Boolean.TRUE.equals(child.getIsParent())) {
                // The child is pruned first so its emptiness is judged afterwards: group [group
                // [emptyLeaf]] loses emptyLeaf, then the inner group, now childless, is dropped
                // here.
                optimizedConditionTree(child);
                if (child.getConditionList() == null || child.getConditionList().isEmpty()) {
                    // A childless group that still has SQL text is kept, since that text is still
                    // a condition.
                    if (child.getConditionStr() == null || child.getConditionStr().isEmpty()) {
                        iterator.remove();
                    }
                }
            } else if (child.getFieldName() == null && child.getConditionValue() == null
                    && child.getConditionId() == null && (child.getConditionStr() == null || child.getConditionStr().isEmpty())) {
                iterator.remove();
            }
        }
        // Only a child group without SQL text is lifted. Example: root AND [group OR [a, b]]
        // becomes root OR [a, b]; the child was already pruned and lifted by its own recursive
        // call.
        if (children.size() == 1 && Boolean.TRUE.equals(children.get(0).getIsParent())
                && (children.get(0).getConditionStr() == null || children.get(0).getConditionStr().isEmpty())) {
            ConditionTreeDto only = children.get(0);
            children = only.getConditionList() == null ? new ArrayList<>() : new ArrayList<>(only.getConditionList());
            tree.setRelationship(only.getRelationship());
        }
        tree.setConditionList(children);
    }
}
