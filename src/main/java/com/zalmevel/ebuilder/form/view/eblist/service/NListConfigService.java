/*
 * Declares configuration lookup by config id, object name, form id and module, plus list
 * initialization by list id.
 */
package com.zalmevel.ebuilder.form.view.eblist.service;

import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface NListConfigService {

    Map<String, Object> getConfig(Long configId, String objectName, String formId, String module, SimpleEmployee employee);

    Map<String, Object> nlistInit(Long listId, SimpleEmployee employee);
}
