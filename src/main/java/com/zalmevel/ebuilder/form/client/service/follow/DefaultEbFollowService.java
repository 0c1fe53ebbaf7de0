/*
 * Default EbFollowService that resolves no app id: it returns null for any entity id and user.
 */
package com.zalmevel.ebuilder.form.client.service.follow;

import com.zalmevel.teams.domain.user.SimpleEmployee;

public class DefaultEbFollowService implements EbFollowService {
  @Override
  public Long getAppIByFollowEntityId(Long entityId, SimpleEmployee user) {
    return null;
  }
}
