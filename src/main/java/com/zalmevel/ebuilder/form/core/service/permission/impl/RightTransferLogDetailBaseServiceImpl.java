/*
 * Spring service bean for RightTransferLogDetailPO rows that adds no methods of its own. All of
 * its data access comes from EbBaseServiceImpl, bound to RightTransferLogDetailBaseDao, behind the
 * RightTransferLogDetailBaseService interface.
 */
package com.zalmevel.ebuilder.form.core.service.permission.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.permission.RightTransferLogDetailBaseDao;
import com.zalmevel.ebuilder.form.core.dao.permission.po.RightTransferLogDetailPO;
import com.zalmevel.ebuilder.form.core.service.permission.RightTransferLogDetailBaseService;
import org.springframework.stereotype.Service;

@Service
public class RightTransferLogDetailBaseServiceImpl extends EbBaseServiceImpl<RightTransferLogDetailBaseDao, RightTransferLogDetailPO> implements RightTransferLogDetailBaseService {
}
