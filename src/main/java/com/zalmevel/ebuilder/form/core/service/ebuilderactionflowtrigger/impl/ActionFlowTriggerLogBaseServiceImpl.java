/*
 * Spring service binding ActionFlowTriggerLogPO rows to ActionFlowTriggerLogBaseDao. Every
 * operation comes from EbBaseServiceImpl, so queries and saves behave as in the other base
 * services.
 */
package com.zalmevel.ebuilder.form.core.service.ebuilderactionflowtrigger.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.ActionFlowTriggerLogBaseDao;
import com.zalmevel.ebuilder.form.core.dao.ebuilderactionflowtrigger.po.ActionFlowTriggerLogPO;
import com.zalmevel.ebuilder.form.core.service.ebuilderactionflowtrigger.ActionFlowTriggerLogBaseService;
import org.springframework.stereotype.Service;

@Service
public class ActionFlowTriggerLogBaseServiceImpl extends EbBaseServiceImpl<ActionFlowTriggerLogBaseDao, ActionFlowTriggerLogPO> implements ActionFlowTriggerLogBaseService {
}
