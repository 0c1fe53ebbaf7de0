/*
 * Wraps one list of ModulePreCheckConflict in a serializable bean with a getter and setter. The
 * getter returns the stored list itself, which is null until set.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import com.zalmevel.ebuilder.common.installer.dto.Conflict.ModulePreCheckConflict;

import java.io.Serializable;
import java.util.List;

public class ImportModuleConflict implements Serializable {
    private static final long serialVersionUID = 3730884562283251215L;

    private List<ModulePreCheckConflict> moduleConflictInfoList;

    public List<ModulePreCheckConflict> getModuleConflictInfoList() {
        return moduleConflictInfoList;
    }

    public void setModuleConflictInfoList(List<ModulePreCheckConflict> moduleConflictInfoList) {
        this.moduleConflictInfoList = moduleConflictInfoList;
    }
}
