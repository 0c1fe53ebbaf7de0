/*
 * One pre-view check on a QR code's configuration, returning pass or failure.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.service.validator;

import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;

public interface QrcodeScanValidator {

	/**
	 * 二维码查看校验器
	 */
	ValidationResult validate(QrcodeValidatorConfig validatorInfo);
}
