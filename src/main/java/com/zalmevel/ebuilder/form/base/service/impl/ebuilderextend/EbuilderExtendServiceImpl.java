package com.zalmevel.ebuilder.form.base.service.impl.ebuilderextend;

import com.zalmevel.ebuilder.form.base.dao.ebuilderextend.EbuilderExtendDao;
import com.zalmevel.ebuilder.form.base.dao.ebuilderextend.po.EbuilderExtendPO;
import com.zalmevel.ebuilder.form.base.service.ebuilderextend.EbuilderExtendService;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;

import org.springframework.stereotype.Service;

/**
 * @className: EbuilderExtendServiceImpl
 * @packageName: com.zalmevel.ebuilder.form.base.service.impl.ebuilderextend
 * @description: 表单扩展
 */
@Service
public class EbuilderExtendServiceImpl extends EbBaseServiceImpl<EbuilderExtendDao, EbuilderExtendPO> implements EbuilderExtendService {
}
