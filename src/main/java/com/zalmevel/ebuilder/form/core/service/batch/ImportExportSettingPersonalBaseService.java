package com.zalmevel.ebuilder.form.core.service.batch;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPersonalPO;

public interface ImportExportSettingPersonalBaseService extends EbBaseService<ImportExportSettingPersonalPO> {
}
