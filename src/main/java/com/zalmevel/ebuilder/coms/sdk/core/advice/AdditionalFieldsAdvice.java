/*
 * Extension point that contributes extra data-service query fields to a component query, working
 * from the component config, the request params, the component's query fields and the query being
 * built.
 */
package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryFieldDto;
import java.util.List;

/** Adds query fields to a component query (null: none). */
public interface AdditionalFieldsAdvice<C extends BaseConfig, R extends RequestParams> extends Advice {

    /**
     * The fields come in as QueryField and go out as QueryFieldDto. C and R narrow the config and
     * params to one component's own types.
     */
    List<QueryFieldDto> advice(C config, R requestParams, List<QueryField> queryFields, QueryDto queryDto);
}
