package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.coms.sdk.core.converter.dto.FilterParamsDto;

/** Collects the filters of a component query; gets the result of the previous advice (null for the first). */
public interface CollectConditionFilterAdvice<C extends BaseConfig, R extends RequestParams> extends Advice {

    /**
     * filterParamsDto is the result of the previous advice, or null for the first. The returned
     * filters are what this advice collected.
     */
    FilterParamsDto advice(C config, R requestParams, FilterParamsDto filterParamsDto);
}
