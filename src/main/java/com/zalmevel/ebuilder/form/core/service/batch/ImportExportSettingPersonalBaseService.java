package com.zalmevel.ebuilder.form.core.service.batch;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPersonalPO;
import com.zalmevel.teams.domain.user.SimpleEmployee;

/**
 * A user's own import/export settings (ebdf_import_export_setting_personal), per view or per object.
 */
public interface ImportExportSettingPersonalBaseService extends EbBaseService<ImportExportSettingPersonalPO> {

    /** The user's setting of the view; a new unsaved one when there is none. */
    ImportExportSettingPersonalPO getOrCreateByListId(Long listId, SimpleEmployee user);

    /** The user's setting of the object; a new unsaved one when there is none. */
    ImportExportSettingPersonalPO getOrCreateByObjId(Long objId, SimpleEmployee user);
}
