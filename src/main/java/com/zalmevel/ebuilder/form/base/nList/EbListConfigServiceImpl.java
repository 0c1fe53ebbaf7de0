/*
 * Implements EbListConfigService by passing each component id unchanged to
 * NListUtil.flushGeneralConfigCacheByComp; the class keeps no state beyond that injected helper.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.client.service.eblist.EbListConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbListConfigServiceImpl")
public class EbListConfigServiceImpl implements EbListConfigService {

	@Autowired
	private NListUtil nListUtil;

	@Override
	public void flushGeneralConfigCacheByComp(final String compId) {
		nListUtil.flushGeneralConfigCacheByComp(compId);
	}
}
