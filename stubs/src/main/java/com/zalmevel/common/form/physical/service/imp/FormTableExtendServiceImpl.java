// Stand-in for FormTableExtendServiceImpl of the platform common library (common.form) (not in this repository); members as the parts use them.
package com.zalmevel.common.form.physical.service.imp;

import com.zalmevel.common.form.physical.entity.dto.create.table.FormTableCreateDto;

/**
 * Base that the e-builder module extends (it overrides the members it needs). The platform server behind it is
 * not part of this program: a member that is not overridden answers what it was given, or nothing.
 */
public class FormTableExtendServiceImpl {
    public FormTableCreateDto getCreateTableExtend() {
        return null;
    }
}
