package com.zalmevel.ebuilder.form.core.service.relateview;

import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.ebuilder.form.base.service.EbBaseService;

public interface RelateViewReferencesPOBaseService extends EbBaseService<RelateViewReferencesPO> {
}
