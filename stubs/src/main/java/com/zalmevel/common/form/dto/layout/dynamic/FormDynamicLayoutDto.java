// Stand-in for FormDynamicLayoutDto of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.dto.layout.dynamic;

import com.zalmevel.common.form.metadata.ModuleSource;
import lombok.Data;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;

@Data
public class FormDynamicLayoutDto {
    private Long formId;
    private LayoutType layoutType;
    private TerminalType terminalType;
    private Long pageId;
    private ModuleSource module;
}
