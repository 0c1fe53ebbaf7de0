// Stand-in for FormDataRedundancy of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.data.entity;

import lombok.Data;

@Data
public class FormDataRedundancy {
}
