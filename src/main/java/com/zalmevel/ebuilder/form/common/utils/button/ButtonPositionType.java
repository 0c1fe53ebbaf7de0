package com.zalmevel.ebuilder.form.common.utils.button;

import lombok.Data;

@Data
public class ButtonPositionType {
    // AUTOFILLED

}
