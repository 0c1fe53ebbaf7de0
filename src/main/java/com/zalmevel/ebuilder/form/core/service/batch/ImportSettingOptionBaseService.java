package com.zalmevel.ebuilder.form.core.service.batch;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportSettingOptionPO;
import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;

/**
 * Import options of form objects, system and personal.
 */
public interface ImportSettingOptionBaseService extends EbBaseService<ImportSettingOptionPO> {

    /** The saved options for the request's object, type, operation (and user for personal ones); unsaved defaults when none. */
    ImportOptionEntity getByObj(ImportOptionEntity request);

    /**
     * Writes the request's remember flag and items onto the matching row, and creates that row
     * when there is none. Returns the save result.
     */
    boolean saveOrUpdateForObj(ImportOptionEntity request);

    /** Drops the saved options and returns the defaults. */
    ImportOptionEntity restoreImportOptions(ImportOptionEntity request);
}
