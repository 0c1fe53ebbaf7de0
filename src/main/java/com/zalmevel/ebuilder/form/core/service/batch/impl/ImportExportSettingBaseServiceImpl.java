package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.batch.ImportExportSettingBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingBaseService;
import org.springframework.stereotype.Service;

@Service
public class ImportExportSettingBaseServiceImpl extends EbBaseServiceImpl<ImportExportSettingBaseDao, ImportExportSettingPO> implements ImportExportSettingBaseService {
}
