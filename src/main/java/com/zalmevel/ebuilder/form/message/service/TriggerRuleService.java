/*
 * Contract for adding trigger rules, deleting the rules of a trigger within a form and tenant, and
 * looking up a trigger's name.
 */
package com.zalmevel.ebuilder.form.message.service;

import com.zalmevel.ebuilder.form.common.entity.message.TriggerRule;
import com.zalmevel.teams.security.user.User;

public interface TriggerRuleService {
	String addTriggerRule(User user, TriggerRule record, String status, boolean copyType);

	int deleteRuleByTriggerId(String triggerId, String formId, String tenantKey, boolean isService);

	String getTriggerName(String triggerId, String tenantKey);
}
