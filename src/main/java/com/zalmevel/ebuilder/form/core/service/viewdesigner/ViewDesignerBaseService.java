package com.zalmevel.ebuilder.form.core.service.viewdesigner;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;

public interface ViewDesignerBaseService extends EbBaseService<ViewDesignerPO> {
}
