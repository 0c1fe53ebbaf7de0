/*
 * No-op ClassificationRefreshFeedBack: refreshFinish ignores both arguments and does nothing, so
 * null arguments are accepted.
 */
package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.teams.security.user.User;

public class DefaultClassificationRefreshFeedBackImpl implements ClassificationRefreshFeedBack {
    @Override
    public void refreshFinish(Long objId, User user) {
    }
}
