/*
 * Stores, reads, partially updates and soft-deletes ESB event rules for a form object or app,
 * converting between persistence rows and DTOs. Writes pass through eventDto2EventConvertor, which
 * packs the triggering-event set into one string column. Reads pass through
 * event2EventDtoConvertor, which unpacks it again. saveOrUpdateESBAction inserts when the id is
 * empty or no row matches, otherwise it updates and then re-reads through getESBAction, which also
 * fills app and object display names. Id-based wrappers are initialised with the operator's tenant
 * key, and list queries keep only rows whose deleteType is 0, the value that deletion replaces
 * with 1.
 */
package com.zalmevel.ebuilder.form.esb.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.utils.app.AppUtil;
import com.zalmevel.ebuilder.form.client.entity.esb.EbuilderESBEventDto;
import com.zalmevel.ebuilder.form.client.entity.esb.enums.TriggeringEventEnum;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.esb.dao.EbCommonEbuilderESBEventDao;
import com.zalmevel.ebuilder.form.esb.dao.po.EbCommonEbuilderESBEvent;
import com.zalmevel.ebuilder.form.esb.service.EbCommonEbuilderESBEventService;
import com.zalmevel.ebuilder.teams.etform.org.bean.EBSimpleEmployee;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonEbuilderESBEventServiceImpl")
public class EbCommonEbuilderESBEventServiceImpl extends EbBaseServiceImpl<EbCommonEbuilderESBEventDao, EbCommonEbuilderESBEvent>
		implements EbCommonEbuilderESBEventService {
	/**
	 * Used only by buildDtoShowName to look up the app whose name is shown with an event.
	 */
	@Autowired
	private AppUtil appUtil;
	@Autowired
	private ObjService objService;

	/**
	 * Lists every active event of one object in the user's tenant; the DTOs carry no app or object
	 * names, and each operator is rebuilt from the stored tenant and creator.
	 */
	@Override
	public List<EbuilderESBEventDto> getObjESBAction(Long objId, User user) {
		QueryWrapper<EbCommonEbuilderESBEvent> qw = new QueryWrapper<>();
		qw.lambda().eq(EbCommonEbuilderESBEvent::getObjId, objId).eq(BaseEntity::getTenantKey, user.getTenantKey())
				.eq(BaseEntity::getDeleteType, 0);
		// Falls back to an empty list when the query gives nothing, so the capacity and loop below
		// still work and an empty list is returned.
		List<EbCommonEbuilderESBEvent> list = Util.emptyOr(list(qw), Collections.emptyList());
		List<EbuilderESBEventDto> dtoList = Lists.newArrayListWithCapacity(list.size());
		for (EbCommonEbuilderESBEvent ebuilderESBEvent:list) {
			EbuilderESBEventDto ebuilderESBEventDto = event2EventDtoConvertor(ebuilderESBEvent);
			dtoList.add(ebuilderESBEventDto);
		}
		return dtoList;
	}

	/**
	 * 根据ebuilderESBEventDto 参数构造更新wrapper
	 *
	 * @param ebuilderESBEventDto
	 * @return
	 */
	private UpdateWrapper<EbCommonEbuilderESBEvent> buildESBEventUpdateQW(EbuilderESBEventDto ebuilderESBEventDto) {
		// Dereferences the operator without checking it, so callers must ensure an operator is
		// present first.
		EBSimpleEmployee ebSimpleEmployee = ebuilderESBEventDto.getOperator();
		UpdateWrapper<EbCommonEbuilderESBEvent> qw = initUpdateWrapper(ebSimpleEmployee.getTenantKey());
		// The id condition narrows the update to the single row being edited.
		qw.lambda().eq(BaseEntity::getId, ebuilderESBEventDto.getId());
		return qw;
	}

	/**
	 * 检查 ebuilderESBEventDto 是否存在空，这个是用于更新的 ebuilderESBEventDto 检查
	 *
	 * @param ebuilderESBEventDto
	 * @return
	 */
	private boolean checkEmptyEventDto4Update(EbuilderESBEventDto ebuilderESBEventDto) {
		// Returns true when the DTO, its id, its operator or the operator's tenant key is empty;
		// the short-circuit order means getOperator() is only called after the DTO itself passed.
		if (Util.isEmpty(ebuilderESBEventDto)
			|| Util.isEmpty(ebuilderESBEventDto.getId())
			|| Util.isEmpty(ebuilderESBEventDto.getOperator())
			|| Util.isEmpty(ebuilderESBEventDto.getOperator().getTenantKey())) {
			return true;
		}
		return false;
	}

	/**
	 * Inserts a new row; the create time is set here, while the update time comes from the
	 * converter.
	 */
	public EbuilderESBEventDto saveESBAction(EbuilderESBEventDto ebuilderESBEventDto) {
		EbCommonEbuilderESBEvent ebuilderESBEvent = eventDto2EventConvertor(ebuilderESBEventDto);
		ebuilderESBEvent.setCreateTime(DateUtils.getCurrentTimestamp());
		save(ebuilderESBEvent);
		// MyBatis-Plus writes the generated key back into the entity on save, and copying it into
		// the DTO lets the caller see the new id.
		ebuilderESBEventDto.setId(ebuilderESBEvent.getId());
		// Fills appName and objName on the same DTO instance that is returned.
		buildDtoShowName(ebuilderESBEventDto);
		return ebuilderESBEventDto;
	}

	/**
	 * esb事件ebuilderESBEventDto 转换成ebuilderESBEvent
	 *
	 * @param ebuilderESBEventDto
	 * @return
	 */
	private EbCommonEbuilderESBEvent eventDto2EventConvertor(EbuilderESBEventDto ebuilderESBEventDto) {
		// Builds a full row from the DTO for both insert and update; on update only the columns
		// chosen in updateESBAction are actually written.
		EbCommonEbuilderESBEvent ebuilderESBEvent = new EbCommonEbuilderESBEvent();
		ebuilderESBEvent.setApplicationId(ebuilderESBEventDto.getApplicationId());
		ebuilderESBEvent.setAppId(ebuilderESBEventDto.getAppId());
		ebuilderESBEvent.setObjId(ebuilderESBEventDto.getObjId());
		Set<TriggeringEventEnum> triggeringEvent = ebuilderESBEventDto.getTriggeringEvent();
		// The set of triggering events is encoded into one string column;
		// TriggeringEventEnum.getTriggerTypes decodes it on read.
		String triggerTypeStr = TriggeringEventEnum.getTriggerTypeStr(triggeringEvent);
		ebuilderESBEvent.setTriggeringEvent(triggerTypeStr);
		ebuilderESBEvent.setTriggerType(ebuilderESBEventDto.getTriggerType());
		ebuilderESBEvent.setConditionStr(ebuilderESBEventDto.getConditionStr());
		// A null enable flag is stored as false, because only Boolean.TRUE counts as enabled.
		ebuilderESBEvent.setEnableFlag(Boolean.TRUE.equals(ebuilderESBEventDto.getEnableFlag()));
		// The DTO id is kept, so a save for an id with no matching row inserts under that supplied
		// id.
		ebuilderESBEvent.setId(ebuilderESBEventDto.getId());
		EBSimpleEmployee operator = ebuilderESBEventDto.getOperator();
		ebuilderESBEvent.setUpdateTime(DateUtils.getCurrentTimestamp());
		// Dereferences the operator directly; every path reaching here has already passed an
		// operator and tenant check.
		ebuilderESBEvent.setCreator(Util.getLongValue(operator.getEmployeeId()));
		ebuilderESBEvent.setTenantKey(operator.getTenantKey());
		ebuilderESBEvent.setDeleteType(0);
		return ebuilderESBEvent;
	}

	/**
	 * 填充对象名称和 应用名称，前端展示，对应与 appName， objName.
	 *
	 * @param ebuilderESBEventDto
	 */
	private void buildDtoShowName(EbuilderESBEventDto ebuilderESBEventDto) {
		// Name lookup needs an operator and tenant; without them the DTO is returned with its
		// names unset.
		if (checkEmptyEventDto(ebuilderESBEventDto)) {
			return;
		}
		String appId = ebuilderESBEventDto.getAppId();
		// The app lookup needs a SimpleEmployee, so the operator is converted, with an empty
		// employee used if conversion yields nothing.
		SimpleEmployee simpleEmployee = Util.emptyOr(EBSimpleEmployee.convert2SimpleEmployee(ebuilderESBEventDto.getOperator()), new SimpleEmployee());

		// The string appId is turned into a long; appName stays unchanged when no app is found.
		AppEntity appEntity = appUtil.getAppEntity(Util.getLongValue(appId), simpleEmployee);
		if (Util.isNotEmpty(appEntity)) {
			ebuilderESBEventDto.setAppName(appEntity.getName());
		}

		String objId = ebuilderESBEventDto.getObjId();
		// The object is looked up by id within the operator's tenant and only sets objName when
		// found.
		Obj objByid = objService.selectByPrimaryKey(Util.getLongValue(objId), simpleEmployee.getTenantKey());
		if (Util.isNotEmpty(objByid)) {
			ebuilderESBEventDto.setObjName(objByid.getObjName());
		}
	}

	/**
	 * 构建esb 事件查询wrapper
	 * @param ebuilderESBEventDto
	 * @return
	 */
	private QueryWrapper<EbCommonEbuilderESBEvent> buildESBEventQueryQW(EbuilderESBEventDto ebuilderESBEventDto) {
		EBSimpleEmployee ebSimpleEmployee = ebuilderESBEventDto.getOperator();
		QueryWrapper<EbCommonEbuilderESBEvent> qw = initQueryWrapper(ebSimpleEmployee.getTenantKey());
		qw.lambda().eq(BaseEntity::getId, ebuilderESBEventDto.getId());
		return qw;
	}

	/**
	 * 检查 ebuilderESBEventDto、操作人及其租户是否存在空
	 * @param ebuilderESBEventDto
	 * @return
	 */
	private boolean checkEmptyEventDto(EbuilderESBEventDto ebuilderESBEventDto) {
		// Same as checkEmptyEventDto4Update but without the id requirement, so new events with no
		// id still pass.
		if (Util.isEmpty(ebuilderESBEventDto)
			|| Util.isEmpty(ebuilderESBEventDto.getOperator())
			|| Util.isEmpty(ebuilderESBEventDto.getOperator().getTenantKey())
		) {
			return true;
		}
		return false;
	}

	/**
	 * Same listing as getObjESBAction, but keyed by app id and an explicit tenant key.
	 */
	@Override
	public List<EbuilderESBEventDto> getObjESBActionByAppId(Long appId, String tenantKey) {
		QueryWrapper<EbCommonEbuilderESBEvent> qw = new QueryWrapper<>();
		qw.lambda().eq(EbCommonEbuilderESBEvent::getAppId, appId)
				.eq(BaseEntity::getTenantKey, tenantKey)
				.eq(BaseEntity::getDeleteType, 0);
		List<EbCommonEbuilderESBEvent> list = Util.emptyOr(list(qw), Collections.emptyList());
		List<EbuilderESBEventDto> dtoList = Lists.newArrayListWithCapacity(list.size());
		for (EbCommonEbuilderESBEvent ebuilderESBEvent:list) {
			EbuilderESBEventDto ebuilderESBEventDto = event2EventDtoConvertor(ebuilderESBEvent);
			dtoList.add(ebuilderESBEventDto);
		}
		return dtoList;
	}

	@Override
	public EbuilderESBEventDto saveOrUpdateESBAction(EbuilderESBEventDto ebuilderESBEventDto) {
		// A missing DTO, operator or tenant yields null instead of a write.
		if (checkEmptyEventDto(ebuilderESBEventDto)) {
			return null;
		}

		// An empty id always means insert.
		if (Util.isEmpty(ebuilderESBEventDto.getId())) {
			return saveESBAction(ebuilderESBEventDto);
		}

		QueryWrapper<EbCommonEbuilderESBEvent> qw = buildESBEventQueryQW(ebuilderESBEventDto);
		EbCommonEbuilderESBEvent ebuilderESBEvent = this.getBaseMapper().selectOne(qw);
		// An id that matches no row in this tenant is inserted rather than rejected.
		if (Util.isEmpty(ebuilderESBEvent)) {
			return saveESBAction(ebuilderESBEventDto);
		} else {
			return updateESBAction(ebuilderESBEventDto);
		}
	}

	/**
	 * Partial update: only non-empty fields overwrite stored columns, then the row is re-read with
	 * display names.
	 */
	public EbuilderESBEventDto updateESBAction(EbuilderESBEventDto ebuilderESBEventDto) {
		if (checkEmptyEventDto4Update(ebuilderESBEventDto)) {
			return null;
		}

		// The DTO is first converted so the triggering-event set is already encoded and the enable
		// flag already a plain boolean.
		UpdateWrapper<EbCommonEbuilderESBEvent> qw = buildESBEventUpdateQW(ebuilderESBEventDto);
		EbCommonEbuilderESBEvent ebuilderESBEvent = eventDto2EventConvertor(ebuilderESBEventDto);
		// Each conditional set is skipped when its value is empty, so a blank appId, trigger type,
		// object id, triggering event, condition or enable flag leaves the stored column unchanged.
		qw.lambda().set(Util.isNotEmpty(ebuilderESBEvent.getAppId()), EbCommonEbuilderESBEvent::getAppId, ebuilderESBEvent.getAppId())
				.set(Util.isNotEmpty(ebuilderESBEventDto.getEnableFlag()), EbCommonEbuilderESBEvent::getEnableFlag,  ebuilderESBEvent.getEnableFlag() ? 1 : 0)
				.set(Util.isNotEmpty(ebuilderESBEvent.getTriggerType()), EbCommonEbuilderESBEvent::getTriggerType,  ebuilderESBEvent.getTriggerType())
				.set(Util.isNotEmpty(ebuilderESBEvent.getObjId()), EbCommonEbuilderESBEvent::getObjId,  ebuilderESBEvent.getObjId())
				.set(Util.isNotEmpty(ebuilderESBEvent.getTriggeringEvent()), EbCommonEbuilderESBEvent::getTriggeringEvent, ebuilderESBEvent.getTriggeringEvent())
				.set(Util.isNotEmpty(ebuilderESBEvent.getConditionStr()), EbCommonEbuilderESBEvent::getConditionStr,   ebuilderESBEvent.getConditionStr())
				.set(BaseEntity::getUpdateTime,   DateUtils.getCurrentTimestamp());
		// The boolean result of the update is not used; the re-read below reflects what was
		// stored.
		update(qw);
		// Returns null if the row can no longer be found for this id and tenant.
		return getESBAction(ebuilderESBEventDto.getId(), ebuilderESBEventDto.getOperator());
	}

	/**
	 * Soft delete: setting deleteType to 1 hides the row from both list methods, which filter on
	 * deleteType 0.
	 */
	@Override
	public boolean deleteESBAction(EbuilderESBEventDto ebuilderESBEventDto) {
		// No emptiness check precedes this, so the DTO must carry an operator with a tenant key.
		UpdateWrapper<EbCommonEbuilderESBEvent> qw = buildESBEventUpdateQW(ebuilderESBEventDto);
		qw.lambda().set(BaseEntity::getDeleteType, 1);
		return update(qw);
	}

	@Override
	public EbuilderESBEventDto getESBAction(Long id,EBSimpleEmployee ebSimpleEmployee) {
		// A probe DTO lets the same emptiness check and query builder used for updates be reused
		// here.
		EbuilderESBEventDto ebuilderESBEventDto = new EbuilderESBEventDto();
		ebuilderESBEventDto.setId(id);
		ebuilderESBEventDto.setOperator(ebSimpleEmployee);
		// A null id, operator or tenant key gives null.
		if(checkEmptyEventDto4Update(ebuilderESBEventDto)){
            return null;
		}
		QueryWrapper<EbCommonEbuilderESBEvent> qw = buildESBEventQueryQW(ebuilderESBEventDto);
		EbCommonEbuilderESBEvent ebuilderESBEvent = this.getBaseMapper().selectOne(qw);
		if (ebuilderESBEvent == null) {
			return null;
		}
		EbuilderESBEventDto ebuilderESBEventDtoResult = event2EventDtoConvertor(ebuilderESBEvent);
		// Names are added for single fetches only; list methods skip this extra lookup per row.
		buildDtoShowName(ebuilderESBEventDtoResult);
		return ebuilderESBEventDtoResult;
	}

	/**
	 * ebuilderESBEvent 持久层的ESB事件对象转换成前端展示，作为接口数据对象的dto
	 *
	 * @param ebuilderESBEvent 持久层对象
	 * @return dto层对象
	 */
	public EbuilderESBEventDto event2EventDtoConvertor(EbCommonEbuilderESBEvent ebuilderESBEvent) {
		EbuilderESBEventDto ebuilderESBEventDto = new EbuilderESBEventDto();
		ebuilderESBEventDto.setId(ebuilderESBEvent.getId());
		ebuilderESBEventDto.setApplicationId(ebuilderESBEvent.getApplicationId());
		ebuilderESBEventDto.setAppId(ebuilderESBEvent.getAppId());
		ebuilderESBEventDto.setObjId(ebuilderESBEvent.getObjId());
		String triggeringEvent = ebuilderESBEvent.getTriggeringEvent();
		Set<TriggeringEventEnum> triggerTypes = TriggeringEventEnum.getTriggerTypes(triggeringEvent);
		ebuilderESBEventDto.setTriggeringEvent(triggerTypes);
		ebuilderESBEventDto.setTriggerType(ebuilderESBEvent.getTriggerType());
		ebuilderESBEventDto.setConditionStr(ebuilderESBEvent.getConditionStr());
		// The flag is copied as stored, so a read always yields the persisted value.
		ebuilderESBEventDto.setEnableFlag(ebuilderESBEvent.getEnableFlag());
		// Only tenant key and creator id are restored; other employee fields stay unset, which is
		// enough for buildDtoShowName and the tenant checks.
		EBSimpleEmployee ebSimpleEmployee = new EBSimpleEmployee();
		ebSimpleEmployee.setTenantKey(ebuilderESBEvent.getTenantKey());
		ebSimpleEmployee.setEmployeeId(Util.null2String(ebuilderESBEvent.getCreator()));
		ebuilderESBEventDto.setOperator(ebSimpleEmployee);
		return ebuilderESBEventDto;
	}

}
