/*
 * Implements RemoteClassificationDataService by returning null from all three methods without
 * reading arguments.
 */
package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public class DefaultRemoteClassificationDataServiceImpl implements RemoteClassificationDataService {

    @Override
    public List<Long> batchEditClassification(List<Long> dataIdList, Long objId, SimpleEmployee user, Integer classification) {
        return null;
    }

    @Override
    public Boolean openClassfication(Long objId, boolean flashHistoryData, SimpleEmployee user, String feedbackGroup) {
        // No classification is enabled and no feedbackGroup callback is used; the Boolean null
        // throws NullPointerException when unboxed.
        return null;
    }

    @Override
    public Boolean checkObjOpenClassfication(Long objId, SimpleEmployee user) {
        return null;
    }
}
