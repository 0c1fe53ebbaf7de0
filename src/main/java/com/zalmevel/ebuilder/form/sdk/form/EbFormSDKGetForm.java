package com.zalmevel.ebuilder.form.sdk.form;

import lombok.Data;

@Data
public class EbFormSDKGetForm {
    // AUTOFILLED

}
