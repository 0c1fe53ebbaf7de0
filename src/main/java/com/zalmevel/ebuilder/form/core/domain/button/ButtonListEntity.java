package com.zalmevel.ebuilder.form.core.domain.button;

import lombok.Data;

@Data
public class ButtonListEntity {
}
