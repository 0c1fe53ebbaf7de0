/*
 * Spring bean registered as "ImportAdviceDubboService" that routes import advice requests through
 * BaseDataAdviceService.
 */
package com.zalmevel.ebuilder.form.client.service.batch;

import com.zalmevel.ebuilder.form.client.service.batch.dto.BaseImportDataAdviceDto;

import org.springframework.stereotype.Service;

@Service("ImportAdviceDubboService")
public class DefaultImportAdviceDubboServiceImpl implements ImportAdviceDubboService {
    @Override
    public BaseImportDataAdviceDto dataAdvice(BaseImportDataAdviceDto req) {
        // The request's event flag chooses which bean hook runs, not which of these two methods is
        // called.
        return BaseDataAdviceService.getBaseImportDataAdviceDto(req);
    }

    @Override
    public void eventAdvice(BaseImportDataAdviceDto req) {
        // The returned request is discarded.
        BaseDataAdviceService.getBaseImportDataAdviceDto(req);
    }
}
