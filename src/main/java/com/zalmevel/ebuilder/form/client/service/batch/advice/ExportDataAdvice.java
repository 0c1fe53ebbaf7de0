/*
 * Export advice whose hooks default to no-ops, so an implementer overrides only the hook it needs.
 */
package com.zalmevel.ebuilder.form.client.service.batch.advice;

import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseExportDataAdviceDto;

public interface ExportDataAdvice extends BaseDataAdvice<BaseExportDataAdviceDto> {

    /**
     * The default leaves the request unchanged.
     */
    @Override
    default void dataAdvice(BaseExportDataAdviceDto req) {

    }

    @Override
    default void eventAdvice(BaseExportDataAdviceDto req) {

    }
}
