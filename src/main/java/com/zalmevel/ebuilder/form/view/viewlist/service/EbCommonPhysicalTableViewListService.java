/*
 * Declares view-list lookup for an employee and data source, with an overload that also takes
 * third-party search parameters.
 */
package com.zalmevel.ebuilder.form.view.viewlist.service;

import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

public interface EbCommonPhysicalTableViewListService {

	Map<String, Object> getViewlist(SimpleEmployee user, Long datasourceId);

	Map<String, Object> getViewlist(SimpleEmployee user, Long datasourceId, TPSearchDto tpSearchDto);
}
