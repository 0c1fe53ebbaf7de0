/*
 * Keeps one message-group row per app and tenant in step with a system message group that lives
 * behind an RPC service. saveMessagegroup looks up the app's row, hands its groupId (or null) to
 * addSysMsgGroup, and then updates that row or inserts a new one through addAppMessagegroup.
 * addSysMsgGroup builds the nested request map, calls the RPC, and returns the remote id, or the
 * id it was given when the call yields nothing usable. getMessagegroupInfo reads the same first
 * row and, when none exists, returns an unsaved group named after the app as returned by the app
 * REST service.
 */
package com.zalmevel.ebuilder.form.message.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.ln.util.Util;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.client.entity.message.Messagegroup;
import com.zalmevel.ebuilder.form.message.dao.MessagegroupDao;
import com.zalmevel.ebuilder.form.message.service.MessagegroupService;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderMessageForFormRPCService;
import com.zalmevel.teams.security.user.User;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MessagegroupServiceImpl implements MessagegroupService {

	private final static Logger logger = LoggerFactory.getLogger(MessagegroupServiceImpl.class);

	@Autowired
	private MessagegroupDao messageDao;
	@Autowired
	private EbuilderMessageForFormRPCService ebuilderMessageForFormRPCService;
	@Autowired
	private AppRestRPCService appRest;

	/**
	 * 新增消息分组
	 *
	 * @param user
	 * @param message
	 * @return
	 */
	@Override
	public Long addAppMessagegroup(User user, Messagegroup message) {
		String tenantKey = user.getTenantKey();
		// The id is made locally before the insert, so the caller gets it without reading it back
		// from the database.
		Long id = IdGenerator.generate();
		message.setId(id);
		message.setTenantKey(tenantKey);
		message.setCreateTime(new Date());
		message.setUpdateTime(new Date());
		message.setCreator(user.getEmployeeId());
		message.setDeleteType(0);
		messageDao.insertSelective(message);
		return id;
	}

	/**
	 * 保存消息分组
	 *
	 * @param user
	 * @param message
	 * @return
	 */
	@Override
	public Messagegroup saveMessagegroup(User user, Messagegroup message) {
		Long appId = message.getAppId();
		String tenantKey = user.getTenantKey();
		Long groupId = null;
		Messagegroup messagegroup = null;
		// Only the first row returned for the app and tenant is used; any further rows are ignored
		// here and in getMessagegroupInfo.
		List<Messagegroup> messagegroups = messageDao.selectByAppId(appId, tenantKey);
		if (CollectionUtils.isNotEmpty(messagegroups)) {
			messagegroup = messagegroups.get(0);
		}
		if (messagegroup != null) {
			groupId = messagegroup.getGroupId();
		}
		String msgGroupname = message.getMsgGroupname();
		Integer isMsg = message.getIsMsg();
		String msgIcon = Util.null2String(message.getMsgIcon());
		Long employeeId = user.getEmployeeId();
		// For a new app groupId is null, so the request carries no groupId key; if the RPC fails,
		// the value passed in comes back unchanged, which stays null for a new app.
		groupId = addSysMsgGroup(groupId, msgGroupname, isMsg, msgIcon, employeeId);
		message.setGroupId(groupId);
		// Update path: the existing row's id is reused, and creator, create time and tenant key
		// are cleared so the selective update does not overwrite them.
		if (messagegroup != null) {
			message.setId(messagegroup.getId());
			message.setUpdateTime(new Date());
			message.setCreator(null);
			message.setCreateTime(null);
			message.setTenantKey(null);
			messageDao.updateByPrimaryKeySelective(message);
		} else {
			// Insert path: addAppMessagegroup sets the tenant, creator, timestamps and deleteType
			// 0 on the same object.
			Long id = addAppMessagegroup(user, message);
			message.setId(id);
		}
		return message;
	}

	/**
	 * 获取消息分组
	 *
	 * @param user
	 * @param appId
	 * @return
	 */
	@Override
	public Messagegroup getMessagegroupInfo(User user, Long appId) {
		String tenantKey = user.getTenantKey();
		Messagegroup messagegroup = null;
		List<Messagegroup> messagegroups = messageDao.selectByAppId(appId, tenantKey);
		if (CollectionUtils.isNotEmpty(messagegroups)) {
			messagegroup = messagegroups.get(0);
		}
		// Fallback group has no id or groupId; its name is set only when the app call returns code
		// 200 with a non-null name, otherwise every field stays null.
		if (messagegroup == null) {
			messagegroup = new Messagegroup();
			WeaResult<AppEntity> result = appRest.getDataById(appId);
			if (result != null && result.getCode() == 200) {
				AppEntity entity = result.getData();
				if (entity != null && entity.getName() != null) {
					String name = entity.getName();
					messagegroup.setMsgGroupname(name);
				}
			}
		}
		return messagegroup;
	}

	/**
	 * 添加消息分组
	 *
	 * @param groupId
	 * @param msgGroupname
	 * @param isMsg
	 * @return
	 */
	@Override
	public Long addSysMsgGroup(Long groupId, String msgGroupname, Integer isMsg, String msgIcon, Long employeeId) {
		Map<String, Object> params = new HashMap<String, Object>();
		try {
			Map<String, Object> groupParams = new HashMap<String, Object>();
			// A groupId key is present only when an existing group is being updated.
			if (groupId != null) {
				groupParams.put("groupId", groupId);
			}
			groupParams.put("groupName", msgGroupname);
			groupParams.put("tab", 0);
			groupParams.put("imgid", msgIcon);
			groupParams.put("lt", 0);
			groupParams.put("lu", "");
			groupParams.put("ht", 0);
			groupParams.put("url", "");
			groupParams.put("ext", "");
			groupParams.put("i18nName", "");
			// The group's enable flag comes straight from isMsg.
			groupParams.put("enable", isMsg);
			groupParams.put("top", 0);
			groupParams.put("remind", 2);
			groupParams.put("clear", 1);
			params.put("groupParams", groupParams);
			// The employee id is sent as a string through Util.null2String.
			params.put("employeeId", Util.null2String(employeeId));
			if (logger.isInfoEnabled()) {
				logger.info("addSysMsgGroup groupParams===" + JSONObject.toJSON(params));
			}
			WeaResult<Long> weaResult = ebuilderMessageForFormRPCService.addSysMsgGroup(params);
			if (logger.isInfoEnabled()) {
				logger.info("addSysMsgGroup==<<< {} ", JSON.toJSONString(weaResult));
			}
			// A data value of -1 is treated as failure and keeps the incoming groupId, for example
			// 5 stays 5; a null data value fails on unboxing and is handled by the catch below.
			if (weaResult != null && weaResult.getData() != -1) {
				groupId = weaResult.getData();
			}
		} catch (Exception e) {
			// Errors are only logged, so callers always get a value back: the original groupId.
			logger.error("addSysMsgGroup==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
		}
		return groupId;
	}

}
