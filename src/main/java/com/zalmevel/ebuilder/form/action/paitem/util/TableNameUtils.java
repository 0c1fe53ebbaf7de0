package com.zalmevel.ebuilder.form.action.paitem.util;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Table settings of the installer: componentidExclude lists (comma separated) the component ids whose
 * component_tenant_rel rows an install keeps (setting ebuilder.installer.componentid-exclude).
 */
@Component
public class TableNameUtils {

    /**
     * The empty default makes an absent setting read as "", not null.
     */
    @Value("${ebuilder.installer.componentid-exclude:}")
    public String componentidExclude;
}
