package com.zalmevel.ebuilder.form.sdk.field;

import lombok.Data;

@Data
public class EbFormSDKFieldCommonUtil {
}
