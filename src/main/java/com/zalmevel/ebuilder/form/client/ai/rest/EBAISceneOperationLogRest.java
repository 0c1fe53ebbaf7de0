/*
 * Contract for saving an AI chat operation log on behalf of an employee, with the outcome reported
 * as a boolean.
 */
package com.zalmevel.ebuilder.form.client.ai.rest;

import com.zalmevel.ebuilder.form.entity.ai.AiChatOperationLog;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EBAISceneOperationLogRest {
	boolean saveOperationLog(AiChatOperationLog aiChatOperationLog, SimpleEmployee employee);
}
