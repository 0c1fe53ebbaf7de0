/*
 * Spring bean registered as "ExportAdviceDubboService" that routes export advice requests through
 * BaseDataAdviceService.
 */
package com.zalmevel.ebuilder.form.client.service.batch;

import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseExportDataAdviceDto;

import org.springframework.stereotype.Service;

@Service("ExportAdviceDubboService")
public class DefaultExportAdviceDubboServiceImpl implements ExportAdviceDubboService {

    @Override
    public BaseExportDataAdviceDto dataAdvice(BaseExportDataAdviceDto req) {
        // The request's event flag chooses which bean hook runs, not which of these two methods is
        // called.
        return BaseDataAdviceService.getBaseImportDataAdviceDto(req);
    }

    @Override
    public void eventAdvice(BaseExportDataAdviceDto req) {
        // The returned request is discarded.
        BaseDataAdviceService.getBaseImportDataAdviceDto(req);
    }
}
