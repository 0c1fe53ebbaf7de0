package com.zalmevel.ebuilder.form.core.service.batch;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * Import/export settings of a form object (ebdf_import_export_setting).
 */
public interface ImportExportSettingBaseService extends EbBaseService<ImportExportSettingPO> {

    /** The object's setting; a new unsaved one when there is none. */
    ImportExportSettingPO getOrCreateByObjId(Long objId, SimpleEmployee user);
}
