package com.zalmevel.ebuilder.common.util;

import lombok.Data;

@Data
public class EBLicenceUtil {
    // AUTOFILLED

}
