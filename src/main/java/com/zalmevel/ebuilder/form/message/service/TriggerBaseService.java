/*
 * Contract for adding, updating and deleting a user's trigger base records; the two update
 * variants return the resulting TriggerBase.
 */
package com.zalmevel.ebuilder.form.message.service;

import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;
import com.zalmevel.teams.security.user.User;

public interface TriggerBaseService {

	String addTriggerBase(User user, TriggerBase record, boolean copyType);
	
	TriggerBase updateTriggerBase(User user, TriggerBase record, boolean closeTriger);

	TriggerBase updateSelectedTpaTrigger(User user, TriggerBase record);

	void deleteTriggerBaseRecord(User user, String formId, String triggerId, boolean flag);

}
