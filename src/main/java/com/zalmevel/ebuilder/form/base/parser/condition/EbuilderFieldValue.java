package com.zalmevel.ebuilder.form.base.parser.condition;

import lombok.Data;

@Data
public class EbuilderFieldValue {
}
