/*
 * Declares the MyBatis mapper for list settings: the lists of a module, a single field action or
 * line action by id and tenant, and two read-state checks that return primitive int counts.
 */
package com.zalmevel.ebuilder.form.sdk.dao.button;

import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 列表 dao
 **/
@Mapper
public interface EbdfListDao {

    /**
     * The return element is the project's List entity, written fully qualified because
     * java.util.List is also imported.
     */
    List<com.zalmevel.ebuilder.form.common.entity.list.List> findListByCondition(@Param("objId") Long objId);

    ListFieldAction getListFieldActionById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    ListAction getListLineActionById(@Param("id") Long id, @Param("tenantKey") String tenantKey);

    /**
     * 判断该模块是否存在开启突出显示字段为已读未读的列表
     * @param objId
     * @param listId
     * @return
     */
    int isOpenReadState(@Param("objId") Long objId,@Param("listId") Long listId, @Param("tenantKey") String tenantKey);

    /**
     * 判断该模块下是否存在开启突出显示字段为已读未读的列表
     * @param objId
     * @param tenantKey
     * @return
     */
    int existOpenReadStateList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);
}
