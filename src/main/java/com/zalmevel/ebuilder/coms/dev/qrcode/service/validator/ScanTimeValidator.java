/*
 * Passes only when the current local time falls within the configured begin and end bounds, which
 * arrive as epoch-millisecond strings.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.service.validator;

import com.google.common.collect.Range;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class ScanTimeValidator implements QrcodeScanValidator {

	@Override
	public ValidationResult validate(QrcodeValidatorConfig validatorInfo) {
		// 未设置的边界视为不限
		LocalDateTime limitEndTime = Optional.ofNullable(validatorInfo.getLimitEndTime()).map(Long::parseLong).map(t -> LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())).orElse(LocalDateTime.MAX);
		// A missing bound becomes LocalDateTime.MIN or MAX, so only the other bound applies, and a
		// non-numeric string makes parseLong throw NumberFormatException.
		LocalDateTime limitBeginTime = Optional.ofNullable(validatorInfo.getLimitBeginTime()).map(Long::parseLong).map(t -> LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault())).orElse(LocalDateTime.MIN);
		// The range is closed, so a time equal to either bound passes, and a begin later than the
		// end makes Range.closed throw IllegalArgumentException.
		Range<LocalDateTime> range = Range.closed(limitBeginTime, limitEndTime);
		boolean valid = range.contains(LocalDateTime.now());
		if (!valid) {
			return ValidationResult.validFailed("scanTime", SystemEnv.getHtmlLabelName(290928L, "当前日期未在有效期内,无法查看内容"));
		}
		return ValidationResult.validPass();
	}
}
