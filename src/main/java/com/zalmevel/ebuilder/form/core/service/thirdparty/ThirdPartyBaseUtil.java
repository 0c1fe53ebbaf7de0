package com.zalmevel.ebuilder.form.core.service.thirdparty;

import lombok.Data;

@Data
public class ThirdPartyBaseUtil {

    private String EBFrontParams;
}
