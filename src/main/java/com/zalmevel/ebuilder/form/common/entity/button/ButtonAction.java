package com.zalmevel.ebuilder.form.common.entity.button;

import lombok.Data;

@Data
public class ButtonAction {
}
