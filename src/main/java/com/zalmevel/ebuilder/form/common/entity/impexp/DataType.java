package com.zalmevel.ebuilder.form.common.entity.impexp;

import lombok.Data;

@Data
public class DataType {
    // AUTOFILLED

}
