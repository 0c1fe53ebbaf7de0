package com.zalmevel.ebuilder.form.client.entity.field;

import lombok.Data;

@Data
public class Field {
}
