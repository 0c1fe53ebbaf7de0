package com.zalmevel.ebuilder.form.core.service.button.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonBaseDao;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonBaseService;
import org.springframework.stereotype.Service;

@Service
public class ButtonBaseServiceImpl extends EbBaseServiceImpl<ButtonBaseDao, ButtonPO> implements ButtonBaseService {
}
