// Stand-in for FormTableExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service.imp;

import lombok.Data;

@Data
public class FormTableExtendServiceImpl {
}
