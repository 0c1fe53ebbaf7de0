/*
 * Import advice whose hooks default to no-ops, so an implementer overrides only the hook it needs.
 */
package com.zalmevel.ebuilder.form.client.service.batch.advice;

import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseImportDataAdviceDto;

public interface ImportDataAdvice extends BaseDataAdvice<BaseImportDataAdviceDto> {

    /**
     * The default leaves the request unchanged.
     */
    @Override
    default void dataAdvice(BaseImportDataAdviceDto req) {

    }

    @Override
    default void eventAdvice(BaseImportDataAdviceDto req) {

    }

}
