/*
 * Hook around a component's data fetch: before sees the query ahead of the run, while after and
 * afterCount take fetched data and answer data.
 */
package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import java.util.List;

/** Runs before a component data fetch and post-processes its result. */
public interface DataFetcherAdvice<T, C extends BaseConfig, R extends RequestParams> extends Advice {

    /**
     * Returns nothing, so any effect must come from changing the given queryDto or requestParams.
     */
    void before(C config, R requestParams, QueryDto queryDto);

    /**
     * Because resultData is typed Object, each component keeps its own data shape.
     */
    Object after(C config, R requestParams, QueryDto queryDto, List<QueryField> queryFields, Object resultData);

    /**
     * Same contract as after, applied to the count result.
     */
    Object afterCount(C config, R requestParams, QueryDto queryDto, List<QueryField> queryFields, Object resultData);
}
