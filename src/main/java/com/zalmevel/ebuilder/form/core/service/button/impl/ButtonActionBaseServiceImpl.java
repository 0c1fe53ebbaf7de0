/*
 * Spring service binding ButtonActionPO rows to ButtonActionBaseDao. The batch update declared
 * through ButtonActionBaseService comes from EbBaseServiceImpl or from defaults of
 * EbUpdateBatchService, since this class adds nothing.
 */
package com.zalmevel.ebuilder.form.core.service.button.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonActionBaseDao;
import com.zalmevel.ebuilder.form.core.dao.button.po.ButtonActionPO;
import com.zalmevel.ebuilder.form.core.service.button.ButtonActionBaseService;
import org.springframework.stereotype.Service;

@Service
public class ButtonActionBaseServiceImpl extends EbBaseServiceImpl<ButtonActionBaseDao, ButtonActionPO> implements ButtonActionBaseService {

}
