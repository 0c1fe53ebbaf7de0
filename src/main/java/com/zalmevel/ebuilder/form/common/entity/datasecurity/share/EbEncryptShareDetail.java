package com.zalmevel.ebuilder.form.common.entity.datasecurity.share;

import lombok.Data;

@Data
public class EbEncryptShareDetail {
    private Integer shareType;
}
