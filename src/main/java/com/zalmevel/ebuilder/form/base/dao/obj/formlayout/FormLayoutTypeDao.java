/*
 * MyBatis mapper for the per-layout Excel-view setting: read it for many layouts, count one
 * layout's rows, insert one, update the flag by layout id, or delete it by layout id within a
 * tenant.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.formlayout;

import com.zalmevel.ebuilder.form.common.entity.formlayout.LayoutTypeSet;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface FormLayoutTypeDao {

    /** Whether each layout is an Excel view. */
    List<LayoutTypeSet> getLayoutTypeSet(@Param("layoutIds") List<Long> layoutIds, @Param("tenantKey") String tenantKey);

    int getLayoutTypeCount(@Param("layoutId") Long layoutId, @Param("tenantKey") String tenantKey);

    int insert(LayoutTypeSet layoutTypeSet);

    /**
     * The Excel-view flag is passed as text.
     */
    int updateLayoutTypeByLayoutId(@Param("isExcelView") String isExcelView, @Param("layoutId") Long layoutId, @Param("tenantKey") String tenantKey);

    int delete(@Param("layoutId") Long layoutId, @Param("tenantKey") String tenantKey);
}
