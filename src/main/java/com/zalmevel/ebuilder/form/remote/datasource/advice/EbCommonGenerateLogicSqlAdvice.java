/*
 * Declares a hook that lets an implementation append extra SQL select columns to a data-source
 * query.
 */
package com.zalmevel.ebuilder.form.remote.datasource.advice;

import java.util.Map;
import java.util.Set;

public interface EbCommonGenerateLogicSqlAdvice {

    void doIt(StringBuilder sqlSelect, StringBuilder sqlFrom, boolean isPhysical, Map<String, Object> customeParams, String employeeId, String tenantKey, Set<String> queryValueSet);
}
