// Stand-in for FormViewRelateConfigService of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.relate.view;

public interface FormViewRelateConfigService {
}
