package com.zalmevel.ebuilder.form.common.entity.datasecurity.share;

import lombok.Data;

/**
 * shareType is a plain String, so a value outside the listed ones is not rejected here.
 */
@Data
public class EbEncryptShareDetail {
    /** ALL or CHOOSE (EbdfEncryptShareType). */
    private String shareType;
}
