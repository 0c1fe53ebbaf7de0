package com.zalmevel.ebuilder.coms.sdk.dao;

import com.zalmevel.ebuilder.common.module.designer.entity.ComponentCustomEntity;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Reading of user customisations of components by the component SDK. */
@Mapper
public interface LayoutComponentCustomDao {

    List<ComponentCustomEntity> listByCompIds(@Param("compIds") List<String> compIds, @Param("userId") Long userId, @Param("tenantKey") String tenantKey);
}
