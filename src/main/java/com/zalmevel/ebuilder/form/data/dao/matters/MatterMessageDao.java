/*
 * MyBatis mapper that inserts matter messages and counts the approvers who agreed on one data
 * record, for a given sender and tenant.
 */
package com.zalmevel.ebuilder.form.data.dao.matters;

import com.zalmevel.ebuilder.form.common.entity.matters.MatterMessage;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface MatterMessageDao {
    void add(MatterMessage matterMessage);

    //获取数据已同意的的审批人数
    int getAgreeCount(@Param("dataId") Long dataId, @Param("senderId") Long senderId, @Param("tenantKey") String tenantKey);
}
