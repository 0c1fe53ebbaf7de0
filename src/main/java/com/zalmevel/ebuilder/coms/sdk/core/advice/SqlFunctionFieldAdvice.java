package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.SqlFunctionDto;
import java.util.List;

/** Supplies the calculated (sql function) fields of a component query. */
public interface SqlFunctionFieldAdvice<C extends BaseConfig, R extends RequestParams> extends Advice {

    /**
     * Gets the fields the query reads (queryFields) and answers the calculated fields built as SQL
     * functions.
     */
    List<SqlFunctionDto> advice(C config, R requestParams, QueryDto queryDto, List<QueryField> queryFields);
}
