package com.zalmevel.ebuilder.form.common.utils.service;

import lombok.Data;

@Data
public class ApplicationContextHelper {
    // AUTOFILLED

}
