package com.zalmevel.ebuilder.form.bean.ebform.dto.field;

import lombok.Data;

@Data
public class EbFormField {
}
