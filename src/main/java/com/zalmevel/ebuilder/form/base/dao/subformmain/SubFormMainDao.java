package com.zalmevel.ebuilder.form.base.dao.subformmain;

import com.zalmevel.ebuilder.form.common.entity.list.ListField;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @className: SubFormMainDao
 */
@Mapper
public interface SubFormMainDao {
    /**
     * 明细表数据中有没数据
     * @param listId
     * @param tenantKey
     * @return
     */
    List<ListField>  getListDetailFields( @Param("listId") Long listId,@Param("tenantKey")  String tenantKey);
}
