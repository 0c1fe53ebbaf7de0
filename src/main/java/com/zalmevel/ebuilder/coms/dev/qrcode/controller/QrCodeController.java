/*
 * Exposes REST endpoints under /api/{module}/{submodule}/qrcode that hand each request to the
 * injected IQrCodeService and wrap the outcome in WeaResult.success. Generation and preview call
 * one service method and differ only in the boolean flag. The reset and validator-config endpoints
 * are keyed by qrCodeId, and the share-data endpoint also passes the current user from
 * UserContext.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.IQrCodeService;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.ApiOperation;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 二维码控制器
 *
 */
@RestController
@RequestMapping("/api/{module}/{submodule}/qrcode")
public class QrCodeController {

    /**
     * Set once through the constructor and used by every handler; the controller holds no other
     * state.
     */
    private final IQrCodeService qrCodeService;

    public QrCodeController(IQrCodeService qrCodeService) {
        this.qrCodeService = qrCodeService;
    }

    /**
     * 生成二维码
     *
     */
    @PostMapping("/generate")
    @ApiOperation("生成二维码")
    public WeaResult<?> generateQrCode(
            @RequestParam String compId,
            @RequestParam Long pageId,
            @RequestParam(required = false) String extParam
    ) {
        // Passes preview=false, and extParam may be null because it is optional. The service's
        // WeaResult is returned as is, not wrapped again.
        return qrCodeService.generateQrCode(compId, pageId, extParam, false);
    }


    /**
     * 预览二维码
     *
     */
    @PostMapping("/preview")
    @ApiOperation("预览二维码")
    public WeaResult<?> previewQrCode(
            @RequestParam String compId,
            @RequestParam Long pageId,
            @RequestParam(required = false) String extParam
    ) {
        // Same call as generateQrCode but with preview=true, so any difference between the two
        // endpoints lies in the service.
        return qrCodeService.generateQrCode(compId, pageId, extParam, true);
    }


    /**
     * 重置剩余扫码次数
     *
     */
    @PostMapping("/reset/remainingScanCount")
    @ApiOperation("重置剩余扫码次数")
    public WeaResult<?> resetScanCount(
            @RequestParam String qrCodeId
    ) {
        qrCodeService.resetScanTimes(qrCodeId);
        // The service returns nothing, so success with an empty string is sent whenever the reset
        // does not throw.
        return WeaResult.success("");
    }


    /**
     * 获取扫码配置
     */
    @PostMapping("/getValidatorConfig")
    @ApiOperation("获取扫码限制基本配置")
    public WeaResult<QrcodeValidatorConfig> getValidatorConfig(
            @RequestParam String qrCodeId
    ) {
        // Whatever the service returns, null included, is wrapped in a success result.
        return WeaResult.success(qrCodeService.getValidatorConfig(qrCodeId));
    }


    /**
     * 更新扫码限制配置
     */
    @PostMapping("/updateQrCodeValidatorConfig")
    @ApiOperation("更新扫码限制配置")
    public WeaResult<?> updateQrCodeValidatorConfig(
            @RequestParam String qrCodeId,
            @RequestBody QrcodeValidatorConfig qrcodeValidatorConfig
    ) {
        qrCodeService.updateQrCodeValidatorConfig(qrCodeId, qrcodeValidatorConfig);
        // Echoes the request body as it was sent, not a value read back from the service.
        return WeaResult.success(qrcodeValidatorConfig);
    }

    /**
     * 获取外部共享地址
     */
    @GetMapping("/getShareData")
    @ApiOperation("获取外部共享地址")
    public WeaResult<?> getShareData(
            @RequestParam Long appId,
            @RequestParam(required = false) Long formId,
            @RequestParam(required = false) Long dataId
    ) {
        // The user comes from the current security context, not from the request parameters.
        // formId and dataId may be null.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(qrCodeService.parseShareData(appId, formId, dataId, user));
    }


}
