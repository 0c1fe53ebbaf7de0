// Stand-in for FormLayoutVersionDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.layout;

import lombok.Data;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import java.util.List;

@Data
public class FormLayoutVersionDto {
    private List<PageLayoutEntity> pageLayouts;
}
