/*
 * Declares the MyBatis mapper for list statistics. It reads statistics by list, by name, by id or
 * by ids, and it offers inserts, updates, a delete, status changes and display-order changes. Most
 * methods take tenantKey alongside the list or row id.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@AopClass
@Mapper
public interface EbCommonListStatisticsDao {

    List<ListStatistics> getByListIdAndName(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("name") String name);

    /**
     * Unlike most methods here, the lookup is by id alone, with no tenantKey.
     */
    ListStatistics getById(@Param("id")Long id);

    int insert(ListStatistics info);

    int updateById(ListStatistics info);

    int deleteById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * onlyEnabled is a boxed Boolean, so a null value reaches the statement as-is.
     */
    List<ListStatistics> getByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("onlyEnabled") Boolean onlyEnabled);

    Integer getEnabledCountByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * This method and removeCondition take no tenantKey.
     */
    void setShowOrder(@Param("id") Long id, @Param("listId") Long listId);

    List<ListStatistics> getByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);

    /**
     * The sourceOrder and targetOrder positions and the isUpper direction are all handed to the
     * statement. The statement uses them to move display order within one list and tenant.
     */
    void updateShowOrder(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("sourceOrder") Integer sourceOrder, @Param("targetOrder") Integer targetOrder, @Param("isUpper") boolean isUpper);

    void removeCondition(@Param("id") Long id);

    int insertList(@Param("list") List<ListStatistics> result);

    /**
     * enable is passed as a String, not a boolean.
     */
    void updateStatus(@Param("id") Long id, @Param("enable") String enable, @Param("tenantKey") String tenantKey);
}
