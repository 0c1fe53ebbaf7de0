package com.zalmevel.ebuilder.form.action.paitem.util;

import lombok.Data;

@Data
public class TableNameUtils {
    // AUTOFILLED

}
