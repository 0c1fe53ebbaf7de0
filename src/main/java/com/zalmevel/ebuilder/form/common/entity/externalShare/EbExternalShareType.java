package com.zalmevel.ebuilder.form.common.entity.externalShare;

public enum EbExternalShareType {
    ;
}
