/*
 * Creates trigger rules, deletes all rules of a trigger, and resolves trigger names for the
 * logging in TriggerBaseServiceImpl. Each operation is scoped by tenant key, and each insert gets
 * a fresh generated id, a creator, timestamps and deleteType 0.
 */
package com.zalmevel.ebuilder.form.message.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerRule;
import com.zalmevel.ebuilder.form.message.dao.TriggerBaseDao;
import com.zalmevel.ebuilder.form.message.dao.TriggerRuleDao;
import com.zalmevel.ebuilder.form.message.service.TriggerRuleService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.security.user.User;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class TriggerRuleServiceImpl implements TriggerRuleService {
	@Autowired
	private TriggerRuleDao triggerRuleDao;
	@Autowired
	private TriggerBaseDao triggerBaseDao;


	@Override
	public String addTriggerRule(User user, TriggerRule message, String appId, boolean tapConfig) {
		String tenantKey = user.getTenantKey();
		// A new id is always generated and overwrites any id already on the rule, unlike
		// addTriggerBase, which keeps a supplied one.
		String id = String.valueOf(IdGenerator.generate());
		message.setId(id);
		message.setTenantKey(tenantKey);
		message.setCreateTime(new Date());
		message.setUpdateTime(new Date());
		message.setCreator(user.getEmployeeId());
		message.setDeleteType(0);
		triggerRuleDao.insertSelective(message);

		return id;
	}


	@Override
	public int deleteRuleByTriggerId(String appId, String triggerid, String tenantKey, boolean tapConfig) {
		// Rules are matched by trigger id and tenant only; the DAO's int result is returned to the
		// caller.
		return triggerRuleDao.deleteRuleByTriggerId(triggerid, tenantKey);
	}


	@Override
	public String getTriggerName(String triggerId, String tenantKey) {
		// An unknown trigger yields an empty string rather than null, so the log's target name is
		// never null.
		TriggerBase triggerBase = triggerBaseDao.selectByPrimaryKey(triggerId, tenantKey);
		if(triggerBase != null)
			return triggerBase.getTriggername();
		else
			return "";
	}
}
