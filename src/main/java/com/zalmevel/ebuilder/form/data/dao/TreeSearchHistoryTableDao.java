/*
 * Declares MyBatis statements that store, look up and remove tree search history rows, keyed by
 * table, tenant, creator and tree type.
 */
package com.zalmevel.ebuilder.form.data.dao;

import com.zalmevel.ebuilder.form.client.entity.tree.TreeSearchHistoryEntity;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface TreeSearchHistoryTableDao {

    void insertSearchHistory(TreeSearchHistoryEntity entity);

    void deleteSearchHistoryById(Long id);

    void deleteSearchHistoryByUse(String tableName, String tenantKey, Long creator, String treeType);

    List<TreeSearchHistoryEntity> getSearchHistoryByUser(String tableName, String tenantKey, Long creator, String treeType);

    TreeSearchHistoryEntity getSearchHistoryByRecord(String tableName, String tenantKey, Long creator, String keyword, String treeType);

    int updateDeleteTypeSearchHistoryById(Long id,Timestamp updateTime);
}
