/*
 * Declares the operations the QR-code controllers call. These are generation with a preview flag,
 * scan checking, scan-count reset, reading and updating a per-code QrcodeValidatorConfig, and
 * building external share data for a user. It also declares a handler that takes a
 * WxCallbackMessage.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.service;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;
import com.zalmevel.ebuilder.coms.dev.qrcode.dto.WxCallbackMessage;
import com.zalmevel.ebuilder.coms.dev.qrcode.service.validator.ValidationResult;
import com.zalmevel.ebuilder.form.client.service.externalshare.ExternalShareRemoteDTO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface IQrCodeService {

    /**
     * 生成二维码
     */
    WeaResult<?> generateQrCode(String compId, Long pageId, String extParam, boolean preview);


    /**
     * 处理微信回调消息
     */
    void handleWxCallback(WxCallbackMessage wxCallbackMessage);



    /**
     * The external controller passes cumulativeNumber through unchanged from the request.
     */
    ValidationResult scanQrCode(String qrCodeId,Integer cumulativeNumber);

    void resetScanTimes(String qrCodeId);

    QrcodeValidatorConfig getValidatorConfig(String qrCodeId);

    void updateQrCodeValidatorConfig(String qrCodeId,QrcodeValidatorConfig config);

    ExternalShareRemoteDTO parseShareData(Long appId, Long formId, Long dataId, SimpleEmployee user);
}
