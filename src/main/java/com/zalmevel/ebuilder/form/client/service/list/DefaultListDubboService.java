/*
 * Fallback implementation of the list service in which every method ignores its arguments. The
 * permission, listing and update methods return null, and both needMergeHead overloads return
 * false. getAppIdByListId is not overridden and keeps the interface default of null.
 */
package com.zalmevel.ebuilder.form.client.service.list;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.batch.entity.BatchDocumentMessage;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class DefaultListDubboService implements ListDubboService{

    @Override
    public List<Long> batchCheckListRight(List<Long> listIds, SimpleEmployee user) {
        return null;
    }

    @Override
    public boolean needMergeHead(BatchDocumentMessage batchDocumentMessage) {
        return false;
    }

    @Override
    public boolean needMergeHead(NeedMergeHead needMergeHead) {
        return false;
    }

    /**
     * Overrides the interface default, which returns an empty list, so this returns null and
     * callers must null-check the result.
     */
    @Override
    public List<ListDto> getTableListByAppId(Long appId, SimpleEmployee user) {
        return null;
    }

    /**
     * Likewise overrides the empty-list default with null, whatever page number and size are
     * passed.
     */
    @Override
    public List<ListDto> pageTableListByAppId(Long appId, Integer current, Integer pageSize, SimpleEmployee user) {
        return null;
    }

    @Override
    public WeaResult<Boolean> addFieldToDefaultList(Long objId, List<Long> fieldIds, SimpleEmployee user) {
        return null;
    }

    @Override
    public WeaResult<Boolean> updateListConditionData(Long listId, String conditionData, SimpleEmployee user) {
        return null;
    }

    @Override
    public WeaResult<Boolean> syncConditionData(Long sourceListId, Long targetListId, SimpleEmployee user) {
        return null;
    }
}
