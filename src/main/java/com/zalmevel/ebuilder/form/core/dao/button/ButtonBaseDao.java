/*
 * Mapper for ButtonPO rows that adds one query by object id and tenant key to BaseMapper's CRUD.
 * The query's @Param names let its SQL statement refer to the arguments as objId and tenantKey.
 */
package com.zalmevel.ebuilder.form.core.dao.button;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface ButtonBaseDao extends BaseMapper<ButtonPO> {

    /** Buttons of the object, in show order. */
    List<ButtonPO> getButtonListByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);
}
