package com.zalmevel.ebuilder.coms.dev.qrcode.service.validator;

import lombok.Data;

/** ValidationResult */
@Data
public class ValidationResult {
}
