/*
 * Serves one endpoint that returns a page of batch import/export log entries as a PageResponse of
 * BaseBatchLogDto, validating the request and passing it to ImpExpLogService.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.impExp;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.entity.impExp.BaseBatchLogDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpExpLogRequest;
import com.zalmevel.ebuilder.form.base.service.impExp.ImpExpLogService;
import com.zalmevel.ebuilder.form.entity.base.PageResponse;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@WeaPermission(publicPermission = true)
@RequestMapping(value = {"/api/ebuilder/form/impExpLog","/api/ebuilder{appId}/form/impExpLog"})
public class ImpExpLogController {

    @Autowired
    private ImpExpLogService impExpLogService;

    @RequestMapping("/bsQueryPageLog")
    public WeaResult<PageResponse<BaseBatchLogDto>> queryPageLog(@RequestBody @Valid ImpExpLogRequest impExpLogRequest) {
        // The second argument to queryPageLog is always null from this endpoint.
        return WeaResult.success(impExpLogService.queryPageLog(impExpLogRequest, null));
    }
}
