/*
 * Implements the physical-table view-list service as a Spring bean that passes each call's
 * arguments, as given, to an injected command object and returns that command's result.
 */
package com.zalmevel.ebuilder.form.view.viewlist.service.impl;

import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.viewlist.cmd.physicaltable.EbCommonPhysicalTableGetViewListCmd;
import com.zalmevel.ebuilder.form.view.viewlist.service.EbCommonPhysicalTableViewListService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The explicit bean name lets other beans pick this implementation by name.
 */
@Service("ebuilderform_EbCommonPhysicalTableViewListServiceImpl")
public class EbCommonPhysicalTableViewListServiceImpl implements EbCommonPhysicalTableViewListService {
	
	@Autowired
	private EbCommonPhysicalTableGetViewListCmd ebCommonphysicalTableGetViewListCmd;

	@Override
	public Map<String, Object> getViewlist(SimpleEmployee simpleEmployee, Long dataId) {
		return ebCommonphysicalTableGetViewListCmd.getViewlist(simpleEmployee,dataId);
	}

	@Override
	public Map<String, Object> getViewlist(SimpleEmployee simpleEmployee, Long dataId, TPSearchDto tpSearchDto) {
		// The overload forwards the search parameters too, so any narrowing of the list happens
		// inside the command.
		return ebCommonphysicalTableGetViewListCmd.getViewlist(simpleEmployee, dataId, tpSearchDto);
	}
}
