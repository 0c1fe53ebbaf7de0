package com.zalmevel.ebuilder.form.common.entity.common;

import lombok.Data;

@Data
public class StatusMsg {
    // AUTOFILLED
    private Boolean status;
}
