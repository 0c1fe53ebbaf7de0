/*
 * Fails the scan when the scan-count limit is switched on and the recorded scan count has reached
 * the configured limit.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.service.validator;

import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ScanTimesValidator implements QrcodeScanValidator {

	@Override
	public ValidationResult validate(QrcodeValidatorConfig validatorInfo) {
		
		//设置了次数校验
		boolean openScanTimesLimit = validatorInfo.getOpenScanTimesLimit();
		if (openScanTimesLimit) {
			

			// A missing scanned count becomes Integer.MIN_VALUE and a missing limit
			// Integer.MAX_VALUE, so a missing value makes the limit practically unreachable.
			Integer scannedTimes = Optional.of(validatorInfo).map(QrcodeValidatorConfig::getScannedTimes).orElse(Integer.MIN_VALUE);
			Integer limitScanTimes = Optional.of(validatorInfo).map(QrcodeValidatorConfig::getLimitScanTimes).orElse(Integer.MAX_VALUE);
					
			// With a limit of 3, three recorded scans fail and two pass.
			if (limitScanTimes <= scannedTimes) {
				//已达上限次数，查看失败
				return ValidationResult.validFailed("scanTimes", SystemEnv.getHtmlLabelName(290927L, "总扫码次数已达上限,无法查看内容"));
			}
		}
		
		return ValidationResult.validPass();
	}

}
