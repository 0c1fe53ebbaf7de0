/*
 * Fallback implementation that saves nothing and returns false for every operation log.
 */
package com.zalmevel.ebuilder.form.client.ai.rest;

import com.zalmevel.ebuilder.form.entity.ai.AiChatOperationLog;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public class DefaultEBAISceneOperationLogRest implements EBAISceneOperationLogRest {
	@Override
	public boolean saveOperationLog(AiChatOperationLog aiChatOperationLog, SimpleEmployee employee) {
		return false;
	}
}
