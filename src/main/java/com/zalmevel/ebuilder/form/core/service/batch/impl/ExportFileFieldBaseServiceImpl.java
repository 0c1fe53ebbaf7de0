/*
 * Spring service binding ExportFileFieldPO rows to ExportFileFieldBaseDao; the list and remove
 * helpers come from the interface defaults.
 */
package com.zalmevel.ebuilder.form.core.service.batch.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.batch.ExportFileFieldBaseDao;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ExportFileFieldPO;
import com.zalmevel.ebuilder.form.core.service.batch.ExportFileFieldBaseService;
import org.springframework.stereotype.Service;

@Service
public class ExportFileFieldBaseServiceImpl extends EbBaseServiceImpl<ExportFileFieldBaseDao, ExportFileFieldPO> implements ExportFileFieldBaseService {
}
