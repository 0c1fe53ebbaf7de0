// Stand-in for FormBuilderServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.builder;

import lombok.Data;

@Data
public class FormBuilderServiceImpl {
}
