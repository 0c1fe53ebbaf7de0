/*
 * Serves one GET scan check under the /papi/{module}/{submodule}/qrcode prefix. It hands qrCodeId
 * and cumulativeNumber to IQrCodeService.scanQrCode and wraps the ValidationResult in a success
 * response.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.IQrCodeService;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ValidationResult;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/papi/{module}/{submodule}/qrcode")
public class QrCodeExternalController {

    private final IQrCodeService qrCodeService;

    public QrCodeExternalController(IQrCodeService qrCodeService) {
        this.qrCodeService = qrCodeService;
    }

    @GetMapping(value = "/scan")
    public WeaResult<ValidationResult> scanCheck(@RequestParam String qrCodeId, @RequestParam Integer cumulativeNumber) {
        // Any outcome the service reports travels inside ValidationResult; this handler adds no
        // status of its own.
        ValidationResult result = qrCodeService.scanQrCode(qrCodeId, cumulativeNumber);
        return WeaResult.success(result);
    }


}
