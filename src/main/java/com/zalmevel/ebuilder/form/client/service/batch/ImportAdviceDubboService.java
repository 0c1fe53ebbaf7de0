/*
 * Contract for import advice: a data call returning the request, and an event call returning
 * nothing.
 */
package com.zalmevel.ebuilder.form.client.service.batch;

import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseImportDataAdviceDto;

public interface ImportAdviceDubboService {

    BaseImportDataAdviceDto dataAdvice(BaseImportDataAdviceDto req);

    void eventAdvice(BaseImportDataAdviceDto req);

}
