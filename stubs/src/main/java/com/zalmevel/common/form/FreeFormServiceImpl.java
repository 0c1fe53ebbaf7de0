// Stand-in for FreeFormServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form;

import lombok.Data;

@Data
public class FreeFormServiceImpl {
}
