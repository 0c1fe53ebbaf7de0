// Stand-in for FormFieldDataFormatEnum of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.ebuilder.component;

import lombok.Data;

@Data
public class FormFieldDataFormatEnum {
}
