// Stand-in for FormInstallerHandleExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.install.extend;

import lombok.Data;

@Data
public class FormInstallerHandleExtendServiceImpl {
}
