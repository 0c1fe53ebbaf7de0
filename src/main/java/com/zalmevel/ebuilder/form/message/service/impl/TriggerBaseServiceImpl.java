/*
 * Writes trigger base records and fills the operation-log context that the @Elog annotations use
 * for each write. Before it touches the database, each method sets the target, old values and new
 * values on ElogUtils.currentElogContext(), and a true tapConfig moves the entry into the
 * "Message_tpa" log group. Updates load the stored row first so the log can show before and after.
 * Deletion removes the trigger row and then its rules through TriggerRuleService, which also
 * supplies the trigger name for the log.
 */
package com.zalmevel.ebuilder.form.message.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;
import com.zalmevel.ebuilder.form.message.dao.TriggerBaseDao;
import com.zalmevel.ebuilder.form.message.service.TriggerBaseService;
import com.zalmevel.ebuilder.form.message.service.TriggerRuleService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.security.user.User;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class TriggerBaseServiceImpl implements TriggerBaseService {
	@Autowired
	private TriggerBaseDao triggerBaseDao;
	@Autowired
	private TriggerRuleService triggerRuleService;

	/**
	 * 新增触发器
	 *
	 * @param user
	 * @param message
	 * @return
	 */
	@Override
	@Elog(module = "form", function = "message", operateType = "1", operateTypeName = "54007", infoMethod = "getTriggerData", groupid = "Trigger", groupName = "69850")
	public String addTriggerBase(User user, @ElogPrimaryBean TriggerBase message, boolean tapConfig) {
		ElogUtils.currentElogContext().setTargetId(message.getAppid());
		ElogUtils.currentElogContext().setTargetName(message.getTriggername());
		// A new record has no earlier state, so the log has no old values and the whole bean as
		// its new value.
		ElogUtils.currentElogContext().setOldValues(null);
		ElogUtils.currentElogContext().setNewValues(message);
		
		if(tapConfig) 
			ElogUtils.currentElogContext().setGroupId("Message_tpa");
		
		String tenantKey = user.getTenantKey();
		// An id is made on every call but used only when the incoming bean has an empty id; a
		// caller-supplied id is kept and returned.
		String id = String.valueOf(IdGenerator.generate());
		if (StringUtils.isEmpty(message.getId())) {
			message.setId(id);
		}
		message.setTenantKey(tenantKey);
		message.setCreateTime(new Date());
		message.setUpdateTime(new Date());
		message.setCreator(user.getEmployeeId());
		message.setDeleteType(0);
		triggerBaseDao.insertSelective(message);
		return message.getId();
	}


	/**
	 * 更新触发器
	 *
	 * @param user
	 * @param message
	 * @return
	 */
	@Override
	@Elog(module = "form", function = "message", operateType = "2", operateTypeName = "212587", infoMethod = "getTriggerData", groupid = "Trigger", groupName = "69850")
	public TriggerBase updateTriggerBase(User user, @ElogPrimaryBean TriggerBase message, boolean tapConfig) {
		// The stored row is read by id and tenant before the update, so the log's old values
		// reflect the database rather than the request.
		TriggerBase triggerBase = triggerBaseDao.selectByPrimaryKey(message.getId(), user.getTenantKey());
		ElogUtils.currentElogContext().setTargetId(message.getAppid());
		ElogUtils.currentElogContext().setTargetName(message.getTriggername());
		ElogUtils.currentElogContext().setOldValues(triggerBase);
		ElogUtils.currentElogContext().setNewValues(message);
		if(tapConfig) 
			ElogUtils.currentElogContext().setGroupId("Message_tpa");
		
		// Creator, create time and tenant key are cleared so the selective update keeps the stored
		// values.
		message.setUpdateTime(new Date());
		message.setCreator(null);
		message.setCreateTime(null);
		message.setTenantKey(null);
		triggerBaseDao.updateByPrimaryKeySelective(message);
		return message;
	}

	@Override
	@Elog(module = "form", function = "message", operateType = "2", operateTypeName = "222625", infoMethod = "getTriggerData", groupid = "Message", groupName = "69850")
	public TriggerBase updateSelectedTpaTrigger(User user, @ElogPrimaryBean TriggerBase message) {
		
		ElogUtils.currentElogContext().setTargetId(message.getAppid());
		ElogUtils.currentElogContext().setTargetName(message.getTriggername());
		
		// Label lookups fall back to the given texts for "unchecked" and "checked".
		String oldValue = SystemEnv.getHtmlLabelName(222628L, "未勾选");
		String newValue = SystemEnv.getHtmlLabelName(222626L, "已勾选");
		
		// A tpaSelect of 0 means the box is being unchecked, so the log's operation name is
		// replaced; a null tpaSelect would throw here.
		if(message.getTpaSelect().intValue() == 0) {
			ElogUtils.currentElogContext().setOperateTypeName(SystemEnv.getHtmlLabelName(222629L, "取消勾选"));
		} 
		
		Map<String, Object> oldValueMap = new HashMap<String, Object>();
		Map<String, Object> newValueMap = new HashMap<String, Object>();
		
		// Old and new values are swapped by direction: for 0 the log shows checked to unchecked,
		// and for any other value unchecked to checked.
		oldValueMap.put("opened", message.getTpaSelect().intValue() == 0 ? newValue : oldValue);
		newValueMap.put("opened", message.getTpaSelect().intValue() == 0 ? oldValue : newValue);
		
		ElogUtils.currentElogContext().setOldValues(oldValueMap);
		ElogUtils.currentElogContext().setNewValues(newValueMap);

		// This method never sets the "Message_tpa" group, so the group comes only from the
		// annotation.
		message.setUpdateTime(new Date());
		message.setCreator(null);
		message.setCreateTime(null);
		message.setTenantKey(null);
		triggerBaseDao.updateByPrimaryKeySelective(message);
		return message;
	}

	@Override
	@Elog(module = "form", function = "message", operateType = "3", operateTypeName = "53951", infoMethod = "getTriggerData", groupid = "Trigger", groupName = "69850")
	public void deleteTriggerBaseRecord(User user, String triggerId, @ElogPrimaryKey String apid, boolean tapConfig) {
		String tenantKey = user.getTenantKey();
		
		// The name is looked up before the delete so the log records it as stored.
		ElogUtils.currentElogContext().setTargetName(triggerRuleService.getTriggerName(triggerId, tenantKey));
		
		if(tapConfig)
			ElogUtils.currentElogContext().setGroupId("Message_tpa");
		
		Map<String, Object> newValueMap = new HashMap<String, Object>();
		newValueMap.put("delete_type", SystemEnv.getHtmlLabelName(53951L, "删除"));
		ElogUtils.currentElogContext().setNewValues(newValueMap);
		
		// The trigger row is deleted first, then its rules; apid is the log's primary key and is
		// also passed to the rule service.
		triggerBaseDao.deleteTriggerBaseRecord(triggerId, tenantKey);
		triggerRuleService.deleteRuleByTriggerId(apid, triggerId, tenantKey, tapConfig);
	}

}
