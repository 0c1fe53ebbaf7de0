// Stand-in for FormTableExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service.imp;

import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableCreateDto;

public class FormTableExtendServiceImpl {
    public FormTableCreateDto getCreateTableExtend() {
        return null;
    }
}
