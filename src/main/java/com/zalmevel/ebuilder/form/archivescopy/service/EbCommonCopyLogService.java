package com.zalmevel.ebuilder.form.archivescopy.service;

import com.zalmevel.ebuilder.form.archivescopy.dao.po.EbCommonCopyLogPO;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;

/**
 * ClassName: EbCommonCopyLogService
 */
public interface EbCommonCopyLogService extends EbBaseService<EbCommonCopyLogPO> {

}
