package com.zalmevel.ebuilder.form.sdk.threadlocal;

import lombok.Data;

@Data
public class SaveFieldThreadLocal {
    // AUTOFILLED

}
