/*
 * Declares the service contract for FileDeleteLogPo records, taking all its operations from
 * EbBaseService.
 */
package com.zalmevel.ebuilder.form.file;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.fileright.po.FileDeleteLogPo;

public interface FileDeleteLogService extends EbBaseService<FileDeleteLogPo> {
}
