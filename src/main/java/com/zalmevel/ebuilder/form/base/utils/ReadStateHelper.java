package com.zalmevel.ebuilder.form.base.utils;

import lombok.Data;

@Data
public class ReadStateHelper {

    private String dataReadMap;
    private String readState;
}
