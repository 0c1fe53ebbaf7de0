/*
 * No condition is evaluated here: checkCondtition ignores the DTO and returns null instead of an
 * EBConditionCheckResult, so callers must handle the null themselves.
 */
package com.zalmevel.ebuilder.form.client.service.condition;

import com.zalmevel.ebuilder.form.client.entity.condition.EBConditionCheckDto;
import com.zalmevel.ebuilder.form.client.entity.condition.EBConditionCheckResult;

public class DefaultRemoteEBConditionServiceImpl implements RemoteEBConditionService {
    @Override
    public EBConditionCheckResult checkCondtition(EBConditionCheckDto conditionCheckDto) {
        return null;
    }
}
