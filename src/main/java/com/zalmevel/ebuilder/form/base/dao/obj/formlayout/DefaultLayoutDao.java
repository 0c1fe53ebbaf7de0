/*
 * MyBatis mapper for the default layouts of form objects. getDefaultLayout reads an object's
 * default layouts within a tenant, filtered by layout, client type and layout type where those are
 * given. The other methods insert a layout, update one by its id, or delete one by id and tenant
 * with the given update time, each returning the count of affected rows.
 */
package com.zalmevel.ebuilder.form.base.dao.obj.formlayout;

import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.client.entity.layout.DefaultLayout;
import com.zalmevel.ebuilder.form.client.entity.layout.menu.DefaultLayoutType;
import java.sql.Timestamp;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DefaultLayoutDao {

    /** Default layouts of the object; layoutId, clientType and layoutType filter when not null. */
    List<DefaultLayout> getDefaultLayout(@Param("objId") Long objId, @Param("layoutId") Long layoutId,
                                         @Param("clientType") TerminalType clientType, @Param("layoutType") DefaultLayoutType layoutType,
                                         @Param("tenantKey") String tenantKey);

    int insert(DefaultLayout defaultLayout);

    int updateDefaultLayoutById(DefaultLayout defaultLayout);

    int delete(@Param("id") Long id, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);
}
