package com.zalmevel.ebuilder.form.sdk.tips.utils;

import lombok.Data;

@Data
public class TipsEncryptUtil {
    // AUTOFILLED

}
