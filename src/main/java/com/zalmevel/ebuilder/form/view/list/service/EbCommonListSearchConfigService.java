/*
 * Builds a WeaSearchCondition for one list from the list id, the user, the view type and a tenant
 * key that is passed in explicitly.
 */
package com.zalmevel.ebuilder.form.view.list.service;

import com.zalmevel.common.component.search.WeaSearchCondition;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbCommonListSearchConfigService {
    WeaSearchCondition getListSearchCriteriasUs(Long listId, SimpleEmployee user, String viewType, String tenantKey);
}
