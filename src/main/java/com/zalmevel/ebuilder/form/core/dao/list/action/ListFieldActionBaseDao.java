/*
 * Mapper for ListFieldActionPO that adds three tenant-scoped queries to BaseMapper's CRUD: by view
 * ids, by app id, and for an object's url actions.
 */
package com.zalmevel.ebuilder.form.core.dao.list.action;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListFieldActionPO;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ListFieldActionBaseDao extends BaseMapper<ListFieldActionPO> {

    List<ListFieldActionPO> queryByListIds(@Param("listIds") List<Long> listIds, @Param("tenantKey") String tenantKey);

    List<ListFieldActionPO> queryByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    List<ListFieldActionPO> queryAllUrlFieldAction(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);
}
