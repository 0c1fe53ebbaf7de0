/*
 * MyBatis-Plus mapper for personal button settings. BaseMapper supplies the generic CRUD, and two
 * statements are added: one removes a user's settings for a page component, and one inserts a list
 * in one call.
 */
package com.zalmevel.ebuilder.coms.dev.base.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.common.module.designer.entity.TablePersonalButtonEntity;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TablePersonalButtonDao extends BaseMapper<TablePersonalButtonEntity> {

    /**
     * Returns the affected row count, as MyBatis does for delete statements; updateTime is bound
     * with the four keys.
     */
    int deletePersonalButtonSetting(@Param("pageId")Long pageId,@Param("compId")String compId,@Param("userId")Long userId,@Param("tenantKey")String tenantKey,@Param("updateTime")Timestamp updateTime);
    /**
     * The list is bound under the name buttonList, which the mapper statement must use.
     */
    void batchInsert(@Param("buttonList") List<TablePersonalButtonEntity> buttonList);
}
