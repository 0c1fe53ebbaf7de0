/*
 * Mapper for ListLineActionPO rows that adds one tenant-scoped query, for an object's url line
 * actions, to BaseMapper's CRUD.
 */
package com.zalmevel.ebuilder.form.core.dao.list.action;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.list.action.po.ListLineActionPO;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ListLineActionBaseDao extends BaseMapper<ListLineActionPO> {

    /**
     * Takes tenantKey before objId, the reverse of the by-object queries in ButtonBaseDao.
     */
    List<ListLineActionPO> queryAllUrlListLineActions(@Param("tenantKey") String tenantKey, @Param("objId") Long objId);
}
