package com.zalmevel.ebuilder.form.base.entity.multilingual;

import lombok.Data;

@Data
public class UpdateMultilingEntity {
}
