package com.zalmevel.ebuilder.form.core.ebform.service.obj;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;

public interface ObjBaseService extends EbBaseService<ObjPO> {
}
