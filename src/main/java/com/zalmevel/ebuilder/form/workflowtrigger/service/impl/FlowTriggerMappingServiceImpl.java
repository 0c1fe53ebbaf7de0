/*
 * Spring service bean that binds FlowTriggerMappingDao to FlowTriggerIdMappingPO through
 * EbBaseServiceImpl. The class body is empty, so every operation comes from that base class.
 */
package com.zalmevel.ebuilder.form.workflowtrigger.service.impl;

import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.workflowtrigger.dao.FlowTriggerMappingDao;
import com.zalmevel.ebuilder.form.workflowtrigger.dao.po.FlowTriggerIdMappingPO;
import com.zalmevel.ebuilder.form.workflowtrigger.service.FlowTriggerMappingService;

import org.springframework.stereotype.Service;

@Service
public class FlowTriggerMappingServiceImpl extends EbBaseServiceImpl<FlowTriggerMappingDao, FlowTriggerIdMappingPO> implements FlowTriggerMappingService {
}
