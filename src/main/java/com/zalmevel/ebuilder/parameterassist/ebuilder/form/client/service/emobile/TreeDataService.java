/*
 * Returns the tree's page id when Util.isNotEmpty accepts it, and otherwise the fixed value
 * 10000000000000000 as a string.
 */
package com.zalmevel.ebuilder.parameterassist.ebuilder.form.client.service.emobile;

import com.zalmevel.common.elog.util.Util;
import com.zalmevel.ebuilder.form.client.entity.tree.TreeEntity;

/**
 * 树数据接口
 */
public class TreeDataService {

    public static String getInitTreeDatas(TreeEntity treeEntity){
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }

        // Falls back to the fixed value instead of null, unlike the same-named tree methods in
        // IEtFormDatasetService; getTreeData and quickSearchTree below follow the same rule.
        return Util.null2String(10000000000000000L);
    }

    public static String getTreeData(TreeEntity treeEntity){
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }

        return Util.null2String(10000000000000000L);
    }

    public static String quickSearchTree(TreeEntity treeEntity){
        if (Util.isNotEmpty(treeEntity.getPageId())) {
            return treeEntity.getPageId();
        }

        return Util.null2String(10000000000000000L);
    }

}
