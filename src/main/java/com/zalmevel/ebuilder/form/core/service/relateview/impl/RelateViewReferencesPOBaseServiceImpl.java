package com.zalmevel.ebuilder.form.core.service.relateview.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.relateview.RelateViewReferencesBaseDao;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.ebuilder.form.core.service.relateview.RelateViewReferencesPOBaseService;
import org.springframework.stereotype.Service;

@Service
public class RelateViewReferencesPOBaseServiceImpl extends EbBaseServiceImpl<RelateViewReferencesBaseDao, RelateViewReferencesPO> implements RelateViewReferencesPOBaseService {
}
