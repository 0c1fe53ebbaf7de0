/*
 * Spring service bean for EbdfPermissionKeyPO rows. It adds no methods, so every operation comes
 * from EbBaseServiceImpl working through EbdfPermissionKeyBaseDao.
 */
package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.permission.EbdfPermissionKeyBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.EbdfPermissionKeyPO;
import com.zalmevel.ebuilder.form.core.service.permission.EbdfPermissionKeyBaseService;
import org.springframework.stereotype.Service;

@Service
public class EbdfPermissionKeyBaseServiceImpl extends EbBaseServiceImpl<EbdfPermissionKeyBaseDao, EbdfPermissionKeyPO> implements EbdfPermissionKeyBaseService {
}
