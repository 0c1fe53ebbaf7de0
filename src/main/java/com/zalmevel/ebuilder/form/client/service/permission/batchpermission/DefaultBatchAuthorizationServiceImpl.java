/*
 * Implements BatchAuthorizationService without doing any work: both list methods return null
 * rather than an empty list, and deleteByTempId returns false, so callers must handle null.
 */
package com.zalmevel.ebuilder.form.client.service.permission.batchpermission;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class DefaultBatchAuthorizationServiceImpl implements BatchAuthorizationService {
    @Override
    public List<BatchAuthObject> getListByTempId(Long tempId, SimpleEmployee user) {
        return null;
    }

    @Override
    public List<BatchAuthObject> batchAuthorization(BatchPermissionDTO batchPermissionDTO, List<BatchAuthObject> targetList, SimpleEmployee user) {
        return null;
    }

    @Override
    public boolean deleteByTempId(Long tempId, SimpleEmployee user) {
        return false;
    }
}
