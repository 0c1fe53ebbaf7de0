package com.zalmevel.ebuilder.form.base.dto.permission;

import lombok.Data;

@Data
public class MatrixConditionFieldDto {
}
