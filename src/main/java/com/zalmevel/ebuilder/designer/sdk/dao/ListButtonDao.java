/*
 * Declares MyBatis statements for list component buttons. Extending BaseMapper gives generic
 * MyBatis-Plus CRUD on ListButtonItem beside the custom statements below. Those statements read,
 * bulk-insert and remove buttons by component ids or data ids within a tenant.
 */
package com.zalmevel.ebuilder.designer.sdk.dao;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.designer.sdk.dto.ListButtonItem;
import java.util.List;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/** Buttons of list components (ebdd_list_btn). */
@Mapper
public interface ListButtonDao extends BaseMapper<ListButtonItem> {

    /**
     * The delete type passes in as a plain int alongside the tenant and component ids.
     */
    List<ListButtonItem> listWithNoPermission(@Param("tenantKey") String tenantKey, @Param("compIds") List<String> compIds, @Param("deleteType") int deleteType);

    void batchInsert(@Param("items") List<ListButtonItem> items);

    void removeAll(@Param("tenantKey") String tenantKey, @Param("compIds") List<String> compIds);

    void removeAllByDataIds(@Param("tenantKey") String tenantKey, @Param("dataIds") List<Long> dataIds);
}
