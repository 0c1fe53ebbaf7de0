/*
 * Mapper for view descriptions. Extending MyBatis-Plus BaseMapper gives it generic CRUD on
 * ViewDescribePO. The methods declared here take or return ViewDescribe entities, and the queries
 * among them filter by tenant key.
 */
package com.zalmevel.ebuilder.form.base.dao.viewdescribe;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.base.dao.viewdescribe.po.ViewDescribePO;
import com.zalmevel.ebuilder.form.common.entity.viewdescribe.ViewDescribe;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 视图描述
 */
@Mapper
public interface ViewDescribeDao extends BaseMapper<ViewDescribePO> {

    /**
     * Takes the ViewDescribe entity rather than the PO type used by the inherited BaseMapper
     * methods, and returns the count of rows inserted.
     */
    int insertSelective(ViewDescribe viewDescribe);

    /**
     * 根据视图id列表、租户id获取视图描述信息
     */
    List<ViewDescribe> selectByViewIds(@Param("viewIdList") List<Long> viewIdList, @Param("tenantKey") String tenantKey);


    /**
     * 根据视图id、租户id获取视图描述
     */
    ViewDescribe getViewDescribe(@Param("viewId") Long viewId, @Param("tenantKey") String tenantKey);


    /**
     * 根据视图id更新视图描述
     */
    int updateViewDescribe(ViewDescribe viewDescribe);


    /**
     * 根据id列表、租户id删除视图描述
     */
    int deleteViewDescribe(@Param("idList") List<Long> idList, @Param("tenantKey") String tenantKey);

}
