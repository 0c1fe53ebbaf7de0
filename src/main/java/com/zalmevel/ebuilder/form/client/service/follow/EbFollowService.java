package com.zalmevel.ebuilder.form.client.service.follow;

import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Resolves which app a followed entity belongs to, on behalf of the given user.
 */
public interface EbFollowService {
  /**
   * 根据关注对象id获取appId
   *
   * @param entityId 关注对象Id
   * @param user     当前代理人
   * @return appId
   */
  Long getAppIByFollowEntityId(Long entityId, SimpleEmployee user);
}
