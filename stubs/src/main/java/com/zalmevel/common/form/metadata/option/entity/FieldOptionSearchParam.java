// Stand-in for FieldOptionSearchParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.option.entity;

import lombok.Data;

@Data
public class FieldOptionSearchParam {
    private Long fieldId;
}
