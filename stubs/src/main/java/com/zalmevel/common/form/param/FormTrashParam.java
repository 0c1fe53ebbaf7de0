// Stand-in for FormTrashParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.param;

import lombok.Data;
import java.util.List;

@Data
public class FormTrashParam {
    /** The ids of the forms, or of the fields, in the trash to restore or to delete for good. */
    private List<Long> ids;
}
