/*
 * Declares the MyBatis mapper for list grouping rows. It reads group options and colour options by
 * group field, and it adds, deletes and updates group rows for a list and view type.
 */
package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonListGroupDao {

    /**
     * isAll is a primitive boolean, so callers must always pass an explicit value.
     */
    List<ListGroup> getGroupOptionsInfo(@Param("listId") Long id, @Param("groupField") Long groupField, @Param("viewType") String viewType, @Param("tenantKey") String tenantKey,@Param("isAll") boolean isAll);

    void addListGroups(@Param("listGroups") List<ListGroup> groups);

    /**
     * The delete is scoped by listId and viewType only. No tenantKey is passed.
     */
    void deleteListGroupByListID(@Param("listId") Long id, @Param("viewType") String viewType);

    /**
     * groupid is a primitive long and cannot be null, unlike the boxed listId and groupField.
     */
    void updateListGroupField(@Param("listId") Long listId, @Param("groupField") Long groupField, @Param("colorShowType") Integer colorShowType, @Param("groupid") long groupid);

    /**
     * Each result row comes back as a Map of column name to value rather than as a typed entity.
     */
    List<Map<String, Object>> getColorOptions(@Param("groupField") Long groupField, @Param("tenantKey") String tenantKey);
}
