/*
 * Extension point that derives the data service's group fields (GroupFieldsDto) of a component
 * query from its config, request params, query and field list.
 */
package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.GroupFieldsDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import java.util.List;

/** Supplies the group (dimension) fields of a component query. */
public interface DimensionFieldAdvice<C extends BaseConfig, R extends RequestParams> extends Advice {

    /**
     * Gets queryFields alongside queryDto, so group fields can be built from the component's field
     * list.
     */
    List<GroupFieldsDto> advice(C config, R requestParams, QueryDto queryDto, List<QueryField> queryFields);
}
