package com.zalmevel.ebuilder.form.core.dao.list.base;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

import java.util.List;

/**
 * The added queries take tenantKey as an argument, while the inherited BaseMapper methods have no
 * such parameter.
 */
@Mapper
public interface ListBaseDao extends BaseMapper<ListPO> {

    /** Views of the forms of an app; thirdPartyFlag null means any. */
    List<ListPO> getListsByAppId(@Param("appId") Long appId, @Param("thirdPartyFlag") Integer thirdPartyFlag,
                                 @Param("tenantKey") String tenantKey);

    /** App of each view id (businessId = view id). */
    List<EBAppInfo> getAppIdByListIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey);
}
