package com.zalmevel.ebuilder.form.base.dao.obj.formlayout;

import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * updateLayoutVersion writes the same name and describe to every version of one multiple layout.
 * deleteLayoutIds returns a subset of its input ids.
 */
@Mapper
public interface MultipleLayoutDao {

    /** Renames the layout versions of the multiple layout. */
    int updateLayoutVersion(@Param("name") String name, @Param("describe") String describe, @Param("multipleLayoutId") Long multipleLayoutId,
                            @Param("tenantKey") String tenantKey);

    /** The ids among layoutIds whose form layout is deleted. */
    List<Long> deleteLayoutIds(@Param("layoutIds") List<Long> layoutIds);
}
