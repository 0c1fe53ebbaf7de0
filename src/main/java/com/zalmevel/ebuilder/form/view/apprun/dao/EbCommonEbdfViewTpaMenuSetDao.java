/*
 * MyBatis mapper for the view third-party config entity. BaseMapper supplies the generic CRUD
 * calls, and the two extra queries bind to SQL that lives outside this interface. Each @Param name
 * is the key that SQL must use for its argument.
 */
package com.zalmevel.ebuilder.form.view.apprun.dao;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.view.apprun.dao.po.EbCommonEbdfViewTpaConfigPO;
import com.zalmevel.ebuilder.form.view.apprun.vo.EbCommonViewTpaMenuSetVO;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonEbdfViewTpaMenuSetDao extends BaseMapper<EbCommonEbdfViewTpaConfigPO> {
    /**
     * The parameter named ew is the name MyBatis-Plus expects for a query wrapper, so the
     * wrapper's conditions can be merged into the SQL. The object id and tenant key sit alongside
     * it as separate named values.
     */
    public List<EbCommonViewTpaMenuSetVO> getAllowTpaViewList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("ew") QueryWrapper<EbCommonViewTpaMenuSetVO> queryWrapper);

    /**
     * The Java argument viewId is exposed to the SQL as id, not viewId.
     */
    public Integer getViewThirdPartyFlag(@Param("id") Long viewId, @Param("tenantKey") String tenantKey);
}
