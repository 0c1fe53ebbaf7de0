package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.batch.ImportExportSettingPersonalBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPersonalPO;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingPersonalBaseService;
import org.springframework.stereotype.Service;

@Service
public class ImportExportSettingPersonalBaseServiceImpl extends EbBaseServiceImpl<ImportExportSettingPersonalBaseDao, ImportExportSettingPersonalPO> implements ImportExportSettingPersonalBaseService {
}
