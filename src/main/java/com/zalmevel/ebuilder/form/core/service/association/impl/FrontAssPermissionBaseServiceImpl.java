/*
 * Binds FrontAssPermissionPO rows to FrontAssPermissionBaseDao through EbBaseServiceImpl and
 * registers the result as a Spring service, with no behaviour of its own.
 */
package com.zalmevel.ebuilder.form.core.service.association.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.association.FrontAssPermissionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.association.po.FrontAssPermissionPO;
import com.zalmevel.ebuilder.form.core.service.association.FrontAssPermissionBaseService;
import org.springframework.stereotype.Service;

@Service
public class FrontAssPermissionBaseServiceImpl extends EbBaseServiceImpl<FrontAssPermissionBaseDao, FrontAssPermissionPO> implements FrontAssPermissionBaseService {
}
