/*
 * Extension point that chooses which QueryField entries a component query reads.
 */
package com.zalmevel.ebuilder.coms.sdk.core.advice;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.BaseConfig;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.request.RequestParams;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import java.util.List;

/** Supplies the fields a component query reads. */
public interface QueryFieldAdvice<C extends BaseConfig, R extends RequestParams> extends Advice {

    /**
     * Unlike the other field advices it gets no field list. Its answer has the List<QueryField>
     * type those advices take.
     */
    List<QueryField> advice(C config, R requestParams, QueryDto queryDto);
}
