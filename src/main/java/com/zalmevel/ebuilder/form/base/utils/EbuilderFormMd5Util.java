package com.zalmevel.ebuilder.form.base.utils;

import lombok.Data;

@Data
public class EbuilderFormMd5Util {

    private String timestamp;
}
