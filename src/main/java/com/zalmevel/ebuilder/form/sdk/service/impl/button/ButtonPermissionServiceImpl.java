/*
 * Builds, fills and stores button permission records, and keeps their linked condition-editor
 * records in step. setBaseAttribute, setShowlevelAttribute and handlerCondition each change a
 * ButtonPermission in memory without writing it; the addList, saveBatch, save and updateBatchById
 * methods write it through the DAO. handlerCondition and saveButtonCondition decide whether a
 * condition is kept inline in conditionData (the new filter format) or as a separate
 * condition-editor record referenced by conditionId, and delete the stale record when a permission
 * leaves the old format. Third-party app config rows keyed by permission id are written with
 * updates when thirdPartyFlag is 1, and removed in deleteByIds.
 */
package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.hrm.cache.HrmConfigSetCache;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonPermissionService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ButtonPermissionServiceImpl")
@AopClass
public class ButtonPermissionServiceImpl implements ButtonPermissionService {

	@Autowired
	private HrmConfigSetCache hrmConfigSetCache;

	@Autowired
	private ButtonPermissionDao buttonPermissionDao;

	@Autowired
	private ConditionEditorService conditionEditorService;

	@Autowired
	private ConditionEditorDao conditionEditorDao;

	@Autowired
	protected ThirdPartyAppConfigService thirdPartyAppConfigService;

	private static final Logger log = LoggerFactory.getLogger(ButtonPermissionServiceImpl.class);

	@Override
	public ButtonPermission getDefaultButtonPermission(Long buttonId, SimpleEmployee user) {
		// Builds an unsaved permission open to everyone: permissionType "all", an empty inline
		// condition, and an index taken from the current millisecond, so two defaults made in the
		// same millisecond share an index.
		ButtonPermission buttonPermission = new ButtonPermission();
		buttonPermission.setButtonId(buttonId);
		buttonPermission.setId(IdGenerator.generate());
		buttonPermission.setTenantKey(user.getTenantKey());
		buttonPermission.setPermissionType("all");
		buttonPermission.setCreator(user.getEmployeeId());
		buttonPermission.setCreateTime(DateUtils.getCurrentTimestamp());
		buttonPermission.setIndex(System.currentTimeMillis());
		buttonPermission.setConditionData("");
		// The security-level bounds are set to the full 0 to 100 range only when the tenant's HRM
		// settings report level support; otherwise both stay unset.
		if(hrmConfigSetCache.isSeclevelSupport(user.getTenantKey())){
			buttonPermission.setMinShowlevel(0);
			buttonPermission.setMaxShowlevel(100);
		}
		return buttonPermission;
	}

	@Override
	public void setBaseAttribute(ButtonPermission buttonPermission, User user) {
		// Any incoming id is replaced with a fresh one, so calling this on an existing permission
		// gives it a new identity.
		buttonPermission.setId(IdGenerator.generate());
		buttonPermission.setTenantKey(user.getTenantKey());
		buttonPermission.setCreator(user.getEmployeeId());
		buttonPermission.setCreateTime(DateUtils.getCurrentTimestamp());
		buttonPermission.setIndex(System.currentTimeMillis());
		ConditionEditorBsRequest condition = buttonPermission.getCondition();
		// Stores the raw rootdata string as conditionData, or an empty string when there is no
		// condition; handlerCondition may later replace it with re-serialised JSON.
		if(Objects.nonNull(condition) && Objects.nonNull(condition.getRootdata())){
			buttonPermission.setConditionData(condition.getRootdata());
		}else{
			buttonPermission.setConditionData("");
		}
	}

	@Override
	public void setShowlevelAttribute(ButtonPermission buttonPermission, User user) {
		// A missing levelScope is treated as an empty map, which leaves both bounds untouched.
		Map<String, Object> levelScope = Optional.ofNullable(buttonPermission.getLevelScope())
				.orElse(new HashMap<>());
		// Each bound is set only when its key holds a non-blank value. For example,
		// {"minShowlevel": "30"} passes "30" to Util.getIntValue for the minimum and keeps the
		// current maximum.
		if(!Util.isEmpty(Util.null2String(levelScope.get("minShowlevel")))) {
			buttonPermission.setMinShowlevel(Util.getIntValue(Util.null2String(levelScope.get("minShowlevel"))));
		}
		if(!Util.isEmpty(Util.null2String(levelScope.get("maxShowlevel")))) {
			buttonPermission.setMaxShowlevel(Util.getIntValue(Util.null2String(levelScope.get("maxShowlevel"))));
		}
	}

	@Override
	public void handlerCondition(ButtonPermission buttonPermission, User user) {
		boolean isNewFilter = false;
		ConditionEditorBsRequest condition = buttonPermission.getCondition();
		// A blank rootdata clears the condition, as the condition editor reads it.
		if(Objects.nonNull(condition) && Util.isNotEmpty(condition.getRootdata())){
			try {
				JSONObject rootData = JSONObject.parseObject(condition.getRootdata());
				// The nonNull check avoids unboxing a missing flag, so only an explicit true
				// selects the inline format. With {"isNewFilter":true} the JSON is kept in
				// conditionData and any stored condition record is dropped. With
				// {"isNewFilter":false}, or no flag, the condition is saved as a condition-editor
				// record.
				isNewFilter = Objects.nonNull(rootData.getBoolean("isNewFilter")) && rootData.getBoolean("isNewFilter");
				if (isNewFilter) {
					buttonPermission.setConditionData(rootData.toJSONString());
					Long oldConditionId = buttonPermission.getConditionId();
					// A positive old conditionId means a separate condition record exists. It is
					// deleted, with the permission id as its module, so it is not left behind once
					// the condition lives inline.
					if(oldConditionId != null && oldConditionId > 0){
						ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
						conditionDelTemp.setModuleId(buttonPermission.getId());
						conditionDelTemp.setConditionId(oldConditionId);
						conditionEditorService.delete(conditionDelTemp, (SimpleEmployee) user);
					}
					// Zero marks that no condition-editor record is attached.
					buttonPermission.setConditionId(0l);
				}else{
					// The old format goes through saveButtonCondition, which saves the record and
					// returns its id for conditionId. The user must be a SimpleEmployee here and
					// in the delete calls.
					Long conditionId = saveButtonCondition(buttonPermission, (SimpleEmployee) user);
					buttonPermission.setConditionId(conditionId);
				}
			}catch (Exception e){
				log.error("handle button permission condition failed, permissionId:{}", buttonPermission.getId(), e);
				// Parse, save and delete failures are logged with the permission id and rethrown
				// unchecked, so the caller sees the failure rather than a silent skip.
				throw new IllegalStateException("handle button permission condition failed", e);
			}
		}else{
			buttonPermission.setConditionData("");
			Long oldConditionId = buttonPermission.getConditionId();
			if(oldConditionId != null && oldConditionId > 0){
				ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
				conditionDelTemp.setModuleId(buttonPermission.getId());
				conditionDelTemp.setConditionId(oldConditionId);
				conditionEditorService.delete(conditionDelTemp, (SimpleEmployee) user);
			}
			buttonPermission.setConditionId(0l);
		}
	}

	@Override
	public void batchDeleteNotIn(List<Long> updatePermissionIdList, Long buttonId, SimpleEmployee user) {
		// Deletes this tenant's permissions whose ids are not in the list, scoped by the button
		// id.
		buttonPermissionDao.batchDeleteNotIn(updatePermissionIdList, buttonId, user.getTenantKey());
	}

	@Override
	public void batchDeleteNotIn(List<Long> updatePermissionIdList,  SimpleEmployee user) {
		// Passes null as the button id; the DAO query decides what a null scope covers.
		this.batchDeleteNotIn(updatePermissionIdList, null, user);
	}

	@Override
	public void addList(List<ButtonPermission> addPermissionList, User user) {
		// An empty list skips the DAO call.
		if(Util.isNotEmpty(addPermissionList)){
			buttonPermissionDao.addList(addPermissionList);
		}
	}

	@Override
	public List<ButtonPermission> getButtonPermissionList(Long buttonId, SimpleEmployee user, TPSearchDto tpSearchDto) {
		return buttonPermissionDao.getList(buttonId, user.getTenantKey(), tpSearchDto);
	}

	public Long saveButtonCondition(ButtonPermission buttonPermission, SimpleEmployee user) {
		// handlerCondition reaches this method with non-empty rootdata. When there is no
		// condition, the stored conditionId is read from the DAO rather than from the in-memory
		// object, that record is deleted, and 0 is returned.
		if (buttonPermission.getCondition() == null || buttonPermission.getCondition().getRootdata() == null) {
			Long oldConditionId =buttonPermissionDao.getButtonPermissionConditionId(buttonPermission.getId(), user.getTenantKey());
			if (oldConditionId != null && oldConditionId > 0) {
				ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
				conditionDelTemp.setModuleId(buttonPermission.getId());
				conditionDelTemp.setConditionId(oldConditionId);
				conditionEditorService.delete(conditionDelTemp, user);
			}
			return 0l;
		}
		ConditionEditorBsRequest condition = buttonPermission.getCondition();
		condition.setModuleId(buttonPermission.getId());
		// Tagging the condition with the permission id and type "buttonRight" ties the saved
		// record to this permission; the returned record's id becomes the permission's
		// conditionId.
		condition.setType("buttonRight");
		if (buttonPermission.getCondition().getId() != null && buttonPermission.getCondition().getId() > 0) {
			condition.setId(buttonPermission.getCondition().getId());
		}
		ConditionEditor conditionEditor = conditionEditorService.saveOrUpdate(condition, user);
		return conditionEditor.getId();
	}



	/**
	 * 获取按钮权限
	 *
	 * @param buttonId
	 * @param user
	 * @return
	 */
	@Override
	@Deprecated
	public List<ButtonPermission> getButtonPermissionList(Long buttonId, SimpleEmployee user) {
		// Delegates with TPSearchDto.systemConfig as the search settings.
		return this.getButtonPermissionList(buttonId, user, TPSearchDto.systemConfig);
	}


	@Override
	public void saveBatch(List<ButtonPermission> addPermissionList) {
		for(ButtonPermission permission : addPermissionList){
			// Permissions without a role level default to 1 before insert. Unlike addList, this
			// method has no empty-list guard.
			if(Util.isEmpty(permission.getRoleLevel())){
				permission.setRoleLevel(1);
			}
		}
		buttonPermissionDao.addList(addPermissionList);
	}

	@Override
	@Deprecated
	public void updateBatchById(List<ButtonPermission> updatePermissionList, SimpleEmployee user) {
		// Flag 0 skips the third-party config writes.
		this.updateBatchById(updatePermissionList, user, 0);
	}

	@Override
	@Transactional
	public void updateBatchById(List<ButtonPermission> updatePermissionList, SimpleEmployee user, Integer thirdPartyFlag) {
		for(ButtonPermission permission : updatePermissionList){

			// With flag 1, each permission's opened state is first stored as third-party app
			// config keyed by its id. All writes run in one transaction, so a runtime failure
			// rolls back the earlier updates in the batch.
			if(Util.equals(1, thirdPartyFlag)){
				thirdPartyAppConfigService.saveOrUpdate(permission.getId(), permission.getOpened(), ThirdPartyAppConfigType.FormButtonPermission, user);
			}

			buttonPermissionDao.batchUpdate(permission);
		}
	}

	@Override
	public void save(ButtonPermission permission) {
		// Reuses the batch insert with a one-element list.
		buttonPermissionDao.addList(Arrays.asList(permission));
	}

	/**
	 * 按id删除按钮权限
	 * @param ids
	 * @param user
	 */
	@Override
	public void deleteByIds(List<Long> ids, User user) {
		// The delete runs even for an empty list, while the third-party cleanup below is skipped
		// in that case.
		buttonPermissionDao.batchDeleteIn(ids, null, user.getTenantKey());

		if(Util.isNotEmpty(ids)){
			thirdPartyAppConfigService.deleteByBelongIds(ids, ThirdPartyAppConfigType.FormButtonPermission, user.getTenantKey());
		}
	}

}
