package com.zalmevel.ebuilder.form.common.utils;

import lombok.Data;

@Data
public class StopWatch {
    // AUTOFILLED

}
