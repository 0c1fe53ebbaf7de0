/*
 * Spring service binding ButtonPermissionPO rows to ButtonPermissionBaseDao through
 * EbBaseServiceImpl, adding no methods.
 */
package com.zalmevel.ebuilder.form.core.service.button.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonPermissionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPermissionPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonPermissionBaseService;
import org.springframework.stereotype.Service;

@Service
public class ButtonPermissionBaseServiceImpl extends EbBaseServiceImpl<ButtonPermissionBaseDao, ButtonPermissionPO> implements ButtonPermissionBaseService {
}
