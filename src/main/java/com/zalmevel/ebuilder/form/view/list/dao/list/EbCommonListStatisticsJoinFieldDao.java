/*
 * Declares the MyBatis mapper for the join fields attached to list statistics. It reads join
 * fields by statistics id or by list, deletes all join fields of one statistic, and bulk inserts
 * them.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.ebuilder.form.base.entity.list.ListStatisticsJoinFieldInfoEntity;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatisticsJoinField;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonListStatisticsJoinFieldDao {
    /**
     * This read returns the ListStatisticsJoinFieldInfoEntity type, while getByListId and
     * insertList use ListStatisticsJoinField.
     */
    List<ListStatisticsJoinFieldInfoEntity> getByStatisticsId(@Param("statisticsId") Long statisticsId, @Param("tenantKey") String tenantKey);

    /**
     * The int results of this delete and of insertList are the row counts that MyBatis reports.
     */
    int deleteByStatisticsId(@Param("statisticsId") Long statisticsId, @Param("tenantKey") String tenantKey);

    int insertList(@Param("list") List<ListStatisticsJoinField> result);

    /**
     * onlyEnabled is a boxed Boolean, so null is passed through to the statement.
     */
    List<ListStatisticsJoinField> getByListId(@Param("listId") Long listId, @Param("tenantKey") String tenantKey, @Param("onlyEnabled") Boolean onlyEnabled);

}
