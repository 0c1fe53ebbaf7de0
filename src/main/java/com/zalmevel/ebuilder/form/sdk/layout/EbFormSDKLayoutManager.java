package com.zalmevel.ebuilder.form.sdk.layout;

import lombok.Data;

@Data
public class EbFormSDKLayoutManager {
}
