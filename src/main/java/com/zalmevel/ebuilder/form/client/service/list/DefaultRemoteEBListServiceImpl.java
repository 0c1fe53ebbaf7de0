/*
 * Fallback list service whose permission check and base-info lookup both return null; the List in
 * its signatures is the imported list entity, not java.util.List.
 */
package com.zalmevel.ebuilder.form.client.service.list;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.common.entity.list.List;

public class DefaultRemoteEBListServiceImpl implements RemoteEBListService{

    @Override
    public WeaResult<Boolean> checkNoPermissionList(String listId, String tenantKey) {
        return null;
    }

    @Override
    public WeaResult<List> getListBaseInfo(String listId, String tenantKey) {
        return null;
    }
}
