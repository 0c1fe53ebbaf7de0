// Stand-in for FormRecyclingBaseServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.recycling.service.base;

import lombok.Data;

@Data
public class FormRecyclingBaseServiceImpl {
}
