/*
 * Reads group fields and group options for a list and saves group entries; three of its four
 * methods are marked deprecated.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListGroupBsRequest;
import com.zalmevel.teams.security.user.User;

import java.util.List;
import java.util.Map;

public interface EbCommonListGroupService  {

    /**
     * Deprecated form without hideOnepageDataGroupStatUid; listId is a String here but a Long in
     * getGroupOptionsInfo and saveOrUpdateListGroup.
     */
    @Deprecated
    List<Map<String, String>> getGroupFields(String listId, String viewType);

    List<Map<String, String>> getGroupFields(String listId, String viewType, Integer hideOnepageDataGroupStatUid);

    /**
     * 根据选择的分组字段，返回分组选项信息
     *
     * @param listId
     * @return
     */
    @Deprecated
    List<ListGroup> getGroupOptionsInfo(Long listId, Long groupField, String viewType, User simpleEmployee,boolean isFirstRequest,Integer hideOnepageDataGroupStatUid);

    /**
     * Takes and returns the same EbCommonListGroupBsRequest list type that
     * EbCommonListGroupRequest carries; the user is the security User type, not SimpleEmployee.
     */
    @Deprecated
    List<EbCommonListGroupBsRequest> saveOrUpdateListGroup(Integer saveType, Long listId, String viewType, Long groupField, List<EbCommonListGroupBsRequest> listGroups, User simpleEmployee) ;
}
