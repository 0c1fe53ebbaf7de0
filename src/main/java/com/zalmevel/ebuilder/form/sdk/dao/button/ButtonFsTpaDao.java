/*
 * Declares the MyBatis mapper for follow and like settings and extends MyBatis-Plus
 * BaseMapper<ButtonTpaConfigPO>, which supplies generic CRUD on that type. Unlike ButtonDao's
 * versions, its two show-order shifts take only objId and no tenantKey, while the opened update
 * and both info reads are tenant scoped.
 */
package com.zalmevel.ebuilder.form.sdk.dao.button;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonTpaConfigPO;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 关注 点赞 dao
 */
@Mapper
public interface ButtonFsTpaDao extends BaseMapper<ButtonTpaConfigPO> {

    void updateShowOrderDown(@Param("objId") Long objId, @Param("sourceOrder") Integer sourceOrder, @Param("targetOrder") Integer targetOrder);

    void updateShowOrderUp(@Param("objId") Long objId, @Param("sourceOrder") Integer sourceOrder, @Param("targetOrder") Integer targetOrder);

    /**
     * opened is a primitive int, so a value is always passed with the btnIds list.
     */
    void updateOpenedByBelongIdAfter(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("btnIds") List<Long> btnIds,@Param("opened")int opened);

    /**
     * 获取关注信息
     * @param objId
     * @return
     */
    Map<String, Object> getTpaFollowInfo(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 获取点赞信息
     * @param objId
     * @return
     */
    Map<String, Object> getTpaLikeInfo(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

}
