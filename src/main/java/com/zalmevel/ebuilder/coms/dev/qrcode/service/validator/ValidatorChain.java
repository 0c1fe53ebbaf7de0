/*
 * Runs the added validators in insertion order and returns the first failure; an empty chain, or
 * one where every validator passes, yields a pass.
 */
package com.zalmevel.ebuilder.coms.dev.qrcode.service.validator;

import com.google.common.collect.Lists;
import com.zalmevel.ebuilder.coms.dev.qrcode.config.QrcodeValidatorConfig;

import java.util.List;

public class ValidatorChain {

	private List<QrcodeScanValidator> validators = Lists.newArrayList();
	
	public void addValidator(QrcodeScanValidator validator) {
		validators.add(validator);
	}
	
	public ValidationResult validate(QrcodeValidatorConfig validatorInfo) {
		
		for (QrcodeScanValidator validator : validators) {
			ValidationResult validate = validator.validate(validatorInfo);
			// Later validators are skipped once one fails, so the order of addValidator calls
			// decides which failure is reported.
			if (!validate.isValid()) {
				return validate;
			}
		}
		
		return ValidationResult.validPass();
	}
	
}
