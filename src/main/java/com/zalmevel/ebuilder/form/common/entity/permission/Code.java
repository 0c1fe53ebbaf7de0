package com.zalmevel.ebuilder.form.common.entity.permission;

import lombok.Data;

@Data
public class Code {
    // AUTOFILLED

}
