package com.zalmevel.ebuilder.form.core.ebform.service.obj.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.ObjBaseDao;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import org.springframework.stereotype.Service;

@Service
public class ObjBaseServiceImpl extends EbBaseServiceImpl<ObjBaseDao, ObjPO> implements ObjBaseService {
}
