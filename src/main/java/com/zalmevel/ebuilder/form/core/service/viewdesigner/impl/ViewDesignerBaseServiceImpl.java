package com.zalmevel.ebuilder.form.core.service.viewdesigner.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.ViewDesignerBaseDao;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import org.springframework.stereotype.Service;

@Service
public class ViewDesignerBaseServiceImpl extends EbBaseServiceImpl<ViewDesignerBaseDao, ViewDesignerPO> implements ViewDesignerBaseService {
}
