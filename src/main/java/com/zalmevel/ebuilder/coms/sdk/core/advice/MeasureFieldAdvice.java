/*
 * Extension point that derives the data service's statistic fields (GroupStatFieldDto) of a
 * component query from its config, request params, query and field list.
 */
package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupStatFieldDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import java.util.List;

/** Supplies the statistic (measure) fields of a component query. */
public interface MeasureFieldAdvice<C extends BaseConfig, R extends RequestParams> extends Advice {

    /**
     * Its answer has the type that OrderFieldAdvice receives as groupStatFields.
     */
    List<GroupStatFieldDto> advice(C config, R requestParams, QueryDto queryDto, List<QueryField> queryFields);
}
