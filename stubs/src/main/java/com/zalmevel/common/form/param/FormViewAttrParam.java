// Stand-in for FormViewAttrParam of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.param;

import lombok.Data;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;

@Data
public class FormViewAttrParam {
    private PageLayoutEntity pageLayout;
}
