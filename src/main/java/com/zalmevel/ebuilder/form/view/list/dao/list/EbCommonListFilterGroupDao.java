package com.zalmevel.ebuilder.form.view.list.dao.list;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterGroup;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterGroupPo;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 搜索组
 *
 */
@Mapper
public interface EbCommonListFilterGroupDao extends BaseMapper<EbCommonListFilterGroupPo>{
	
	/**
	 * 创建搜索组
	 * @param listFilterGroup 搜索组
	 */
	public void create(ListFilterGroup listFilterGroup);
	
	/**
	 * 修改目标对象搜索组
	 * @param listFilterGroup
	 */
	public int updateByTargetId(ListFilterGroup listFilterGroup);
	
	/**
	 * 通过目标对象ID获取搜索组
	 * @param targetId
	 * @return
	 */
	public ListFilterGroup getByTargetId(@Param(value = "targetId") Long targetId,@Param(value = "tenantKey") String tenantKey);
	
}
