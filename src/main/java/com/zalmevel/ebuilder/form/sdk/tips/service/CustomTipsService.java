/*
 * Defines the contract for custom tips, which are tenant-scoped records tied to a target id. The
 * operations cover storing tips, loading them singly or in batch, checking tip SQL, and running a
 * tip as an action, an SQL query or a custom API call. checkTipsSql and executeSqlTips are
 * declared as read-only transactions, so they run inside a transaction that is not meant to write.
 */
package com.zalmevel.ebuilder.form.sdk.tips.service;

import com.zalmevel.ebuilder.form.base.request.tips.CustomTipsRequest;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

@AopClass
public interface CustomTipsService {

	void create(CustomTips customTips);

	int updateById(CustomTips customTips);
	
	void save(CustomTips customTips);

	CustomTips getTipsById(Long tipsId, String tenantKey);

	CustomTips getTipsBytargetId(Long targetId, String tenantKey);
	
	CustomTips getSimpleTipsBytargetId(Long targetId, String tenantKey);
	
	Object executeActionTips(CustomTipsRequest request, SimpleEmployee simpleEmployee, String tipsAction);
	
	@Transactional(readOnly = true)
	Map<String,Object> executeSqlTips(CustomTipsRequest request, SimpleEmployee simpleEmployee);

	/**
	 * The controller treats a returned empty string as valid SQL and any other text as the error
	 * message to show.
	 */
	@Transactional(readOnly = true)
	String checkTipsSql(CustomTips customTips, SimpleEmployee simpleEmployee);

	/**
	 * This overload takes the API string explicitly, while the next one receives only the request
	 * and user.
	 */
	Object executeCustomApiTips(CustomTipsRequest request, String tipsCustomApi, SimpleEmployee simpleEmployee);
	
	Object executeCustomApiTips(CustomTipsRequest request, SimpleEmployee simpleEmployee);
	
	List<CustomTips> getTipsBytargetIds(List<Long> targerIds, String tenantKey);
	
}
