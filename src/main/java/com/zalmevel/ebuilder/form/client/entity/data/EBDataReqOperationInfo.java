/*
 * Carries the conditions of a data request both as a condition tree and as a plain map.
 */
package com.zalmevel.ebuilder.form.client.entity.data;

import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import java.util.Map;

import lombok.Data;

@Data
public class EBDataReqOperationInfo {

    private ConditionTreeDto conditionTreeDto;
    private Map<String, Object> conditions;
}
