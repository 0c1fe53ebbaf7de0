/*
 * Callback contract taking an object id and user for a finished classification refresh.
 */
package com.zalmevel.ebuilder.form.client.service.data;

import com.zalmevel.teams.security.user.User;

/**
 * 分类刷新完成回调
 */
public interface ClassificationRefreshFeedBack {

    void refreshFinish(Long objId,User user);
}
