// Stand-in for FormModuleService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.metadata.module;

public interface FormModuleService {
}
