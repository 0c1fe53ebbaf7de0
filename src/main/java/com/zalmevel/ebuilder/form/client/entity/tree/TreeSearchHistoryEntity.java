package com.zalmevel.ebuilder.form.client.entity.tree;

import java.sql.Timestamp;
import lombok.Data;

/**
 * One search of a user in a tree (table ebdf_tree_search_history, TreeSearchHistoryTableDao): the tree it was made in
 * (tableName, treeType), the user and tenant, the search text (keyword); a deleted entry keeps its row with
 * delete_type 1.
 */
@Data
public class TreeSearchHistoryEntity {

    private Long id;

    private String tableName;

    private String treeType;

    private String keyword;

    private Long creator;

    private String tenantKey;

    private Integer deleteType;

    /**
     * java.sql.Timestamp keeps nanoseconds beyond the millisecond time, and its equals never
     * matches a plain java.util.Date.
     */
    private Timestamp createTime;

    private Timestamp updateTime;
}
