package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.permission.RightTransferLogBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogPO;
import com.zalmevel.ebuilder.form.core.service.permission.RightTransferLogBaseService;
import org.springframework.stereotype.Service;

@Service
public class RightTransferLogBaseServiceImpl extends EbBaseServiceImpl<RightTransferLogBaseDao, RightTransferLogPO> implements RightTransferLogBaseService {
}
