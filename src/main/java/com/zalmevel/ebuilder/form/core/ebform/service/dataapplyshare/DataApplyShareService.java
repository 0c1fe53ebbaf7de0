package com.zalmevel.ebuilder.form.core.ebform.service.dataapplyshare;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.dataapplyshare.po.DataApplySharePO;

public interface DataApplyShareService extends EbBaseService<DataApplySharePO> {
}
