package com.zalmevel.ebuilder.form.base.utils.network;

import lombok.Data;

@Data
public class EbuilderNetWorkUtil {

    private String remoteAddr;
}
