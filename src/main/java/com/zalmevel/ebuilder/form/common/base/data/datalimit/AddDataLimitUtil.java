package com.zalmevel.ebuilder.form.common.base.data.datalimit;

import lombok.Data;

@Data
public class AddDataLimitUtil {
    // AUTOFILLED

}
