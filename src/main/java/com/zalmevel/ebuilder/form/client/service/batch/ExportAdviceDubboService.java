/*
 * Contract for export advice: a data call returning the request, and an event call returning
 * nothing.
 */
package com.zalmevel.ebuilder.form.client.service.batch;

import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseExportDataAdviceDto;

public interface ExportAdviceDubboService {

    BaseExportDataAdviceDto dataAdvice(BaseExportDataAdviceDto req);

    void eventAdvice(BaseExportDataAdviceDto req);

}
