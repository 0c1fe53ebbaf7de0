package com.zalmevel.ebuilder.form.sdk.datavalue;

import lombok.Data;

@Data
public class EbFormSDKGetDataValues {
}
