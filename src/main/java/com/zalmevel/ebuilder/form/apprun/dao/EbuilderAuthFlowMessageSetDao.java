/*
 * MyBatis-Plus mapper for message-push allow-settings rows. BaseMapper supplies single-row CRUD,
 * and three paged queries each take a Page plus a condition wrapper.
 */
package com.zalmevel.ebuilder.form.apprun.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.apprun.po.EbuilderAuthFlowMessageSetPO;
import com.zalmevel.ebuilder.form.apprun.request.EbuilderAuthFlowMessageSetVo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 消息推送方案 允许设置 dao
 *
 */
@Mapper
public interface EbuilderAuthFlowMessageSetDao extends BaseMapper<EbuilderAuthFlowMessageSetPO> {

    /**
     * The wrapper is bound as "ew", the alias MyBatis-Plus mapper SQL uses for its condition
     * segment. Results come back as view objects rather than entities.
     */
    Page<EbuilderAuthFlowMessageSetVo> getAuthFlowMessageSet(Page page, @Param("ew") QueryWrapper<String> condition);

    /**
     * Same paging pattern, returning whole entity rows.
     */
    Page<EbuilderAuthFlowMessageSetPO> getAuthFlowMessageSetStatus(Page page, @Param("ew") QueryWrapper<String> condition);

    /**
     * Same paging pattern, filtered and returned as Obj records.
     */
    Page<Obj> getObjInfo(Page page, @Param("ew") QueryWrapper<Obj> condition);
}
