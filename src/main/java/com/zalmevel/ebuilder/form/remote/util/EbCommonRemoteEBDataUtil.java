/*
 * Resolves ebuilder form fields and condition settings for remote data calls.
 * getFormIdModuleFieldsMap fetches an object's fields, including child-form fields, and groups
 * them by form id and then by field id. convertCondition turns an operation's condition map and
 * condition tree into an " and ..." SQL fragment through getConditionSql. getConditionSql picks
 * the physical-table or the shared-table condition builder and sets tenant info around the build.
 * Parse failures and an empty result both surface as an AppException with the PARAM_ERR code.
 */
package com.zalmevel.ebuilder.form.remote.util;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dto.field.QueryFieldDto;
import com.zalmevel.ebuilder.form.base.entity.list.CostWatch;
import com.zalmevel.ebuilder.form.base.parser.condition.EbuilderConditionBuilder;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionUtil;
import com.zalmevel.ebuilder.form.client.entity.data.EBDataReqOperationInfo;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.EbStopWatch;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.remote.cmd.remote.EbCommonRemoteGetFieldsCmd;
import com.zalmevel.ebuilder.form.remote.entity.EbCommonEBRestApiCode;
import com.zalmevel.ebuilder.form.remote.impl.emobile.EbCommonRemoteQueryUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.ConditionTreeDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.zalmevel.ebuilder.form.common.utils.Util.emptyOr;
import static com.zalmevel.ebuilder.form.common.utils.Util.isEmpty;
import static com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty;
import static com.zalmevel.ebuilder.form.common.utils.Util.null2String;

@Component
public class EbCommonRemoteEBDataUtil {
	/**
	 * Static field set by the constructor; each new instance overwrites the shared reference.
	 */
	private static DataDao dataDao;

	@Autowired
	private EbCommonRemoteQueryUtil ebCommonremoteQueryUtil;
	@Autowired
	private EbCommonRemoteGetFieldsCmd ebCommonremoteGetFieldsCmd;
	@Autowired
	private EbuilderConditionBuilder shareEbuilderConditionBuilder;
	/**
	 * Condition builder for physical tables, a different type from the shared-table builder above
	 * despite the same simple name.
	 */
	@Autowired
	private com.zalmevel.ebuilder.form.base.utils.physicaltable.condition.EbuilderConditionBuilder physicalEbuilderConditionBuilder;

	public EbCommonRemoteEBDataUtil(DataDao dataDao) {
		EbCommonRemoteEBDataUtil.dataDao = dataDao;
	}
	private final static Logger logger = LoggerFactory.getLogger(EbCommonRemoteEBDataUtil.class);

	/**
	 * Same as the three-argument overload with no public field settings.
	 */
	public Map<Long, Map<String,ModuleField>> getFormIdModuleFieldsMap(Long objId, SimpleEmployee employee) {
		return this.getFormIdModuleFieldsMap(objId, employee, null);
	}

	public Map<Long, Map<String,ModuleField>> getFormIdModuleFieldsMap(Long objId, SimpleEmployee employee, PublicFieldDto publicFieldDto) {
		//查询ebuilder form表的字段
		EbStopWatch stopWatch = CostWatch.getStopWatch();
		stopWatch.start("getFormFields");
		// employee is dereferenced here, so it must be non-null despite the checks below; the
		// fallbacks to the current context only cover a missing id or tenant key.
		UserUtils.buildTenantInfo(employee.getTenantKey(), employee.getEmployeeId());
		Long employeeId = isNotEmpty(employee) && isNotEmpty(employee.getEmployeeId()) ? employee.getEmployeeId() : UserUtils.getCurrentEmployeeIdLongValue();
		String tenantKey = isNotEmpty(employee) && isNotEmpty(employee.getTenantKey()) ? employee.getTenantKey() : null2String(UserUtils.getCurrentTenantKey());

		int languageid = I18nLanguageUtil.getLangId(employeeId);
		QueryFieldDto queryFieldDto = new QueryFieldDto();
		queryFieldDto.setObjId(objId);
		queryFieldDto.setFormatType("0");
		queryFieldDto.setNeedChild(true);
		queryFieldDto.setEmployeeId(employeeId);
		queryFieldDto.setTenantKey(tenantKey);
		queryFieldDto.setLanguageid(languageid);
		queryFieldDto.setPublicFieldDto(publicFieldDto);
		// Asks for fields of the object and its child forms, with the Editor component type added
		// as an extra component key.
		queryFieldDto.setExtraComponentKeys(Sets.newHashSet(ComponentType.Editor.name()));
		queryFieldDto.setModule("needVformEbuilder");
		List<ModuleField> fields = (List<ModuleField>) emptyOr(ebCommonremoteGetFieldsCmd.getFields(queryFieldDto), Collections.emptyList());
		Map<Long, Map<String,ModuleField>> formIdFieldsMap = Maps.newHashMapWithExpectedSize(fields.size());
		for (ModuleField field : fields) {
			// Fields without a sub-form id belong to the object itself. Example: objId 5, field 11
			// with no sub-form and field 12 with subFormId 7 give {5: {"11": ...}, 7: {"12":
			// ...}}.
			Long formId = emptyOr(field.getSubFormId(), objId);
			String fieldId = null2String(field.getId());
			// Reuses the inner map for a form or starts a new one; a repeated field id within one
			// form keeps the last field seen.
			Map<String,ModuleField> fieldIdFieldMap = (Map<String, ModuleField>) emptyOr(formIdFieldsMap.get(formId), Maps.newHashMap());
			fieldIdFieldMap.put(fieldId, field);
			formIdFieldsMap.put(formId, fieldIdFieldMap);
		}
		stopWatch.stop();
		return formIdFieldsMap;
	}

	/**
	 * 转换ebuilder条件配置
	 */
	public String convertCondition(Obj obj, EBDataReqOperationInfo operationInfo, SimpleEmployee employee) {
		StringBuilder conditionSql = new StringBuilder();
		try {
			Map<String, Object> conditions = operationInfo.getConditions();
			if (isNotEmpty(conditions)) {
				ConditionTreeDto conditionTreeDto = EbuilderConditionUtil.analysisCondtionCfg2ConditionTreeDto(conditions);
				// 转sql
				String conditionSqlStr = getConditionSql(obj, conditionTreeDto, employee);
				if (isNotEmpty(conditionSqlStr)) {
					// Each fragment starts with " and ", so with both sources set the result is "
					// and A and B", ready to follow existing SQL conditions.
					conditionSql.append(" and ").append(conditionSqlStr);
				}
			}
			ConditionTreeDto conditionTreeDto = operationInfo.getConditionTreeDto();
			if (isNotEmpty(conditionTreeDto)) {
				String conditionSqlStr = getConditionSql(obj, conditionTreeDto, employee);
				if (isNotEmpty(conditionSqlStr)) {
					conditionSql.append(" and ").append(conditionSqlStr);
				}
			}
		} catch (Exception e) {
			// Any failure, including an AppException from getConditionSql, is logged and rethrown
			// as a single PARAM_ERR AppException.
			logger.error("convertConditionGetDatas:{} emp:{} err", obj.getId(), employee.getEmployeeId());
			logger.error("convertConditionGetDatasErr :", e);
			throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "批量更新条件解析异常,批量更新失败!");
		}
		// Outside the try, so this exception is not rewrapped; an operation whose conditions yield
		// no SQL is rejected instead of getting an empty filter.
		if (StringUtils.isEmpty(conditionSql)) {
			throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "批量更新条件解析异常,批量更新失败!");
		}
		return conditionSql.toString();
	}

	/**
	 * 获取条件的sql
	 */
	public String getConditionSql(Obj obj, ConditionTreeDto conditionTreeDto, SimpleEmployee employee) {
		String conditionsSql = "";
		// A missing object or tree yields an empty string, which convertCondition skips.
		if(isEmpty(obj) || isEmpty(conditionTreeDto)) {
			return conditionsSql;
		}
		Long objId = obj.getId();
		boolean isPhysicalTable =  PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
		try {
			String tenantKey = employee.getTenantKey();
			Long employeeId = employee.getEmployeeId();
			// Sets the tenant context for the builders below; employee must be non-null.
			UserUtils.buildTenantInfo(tenantKey, employeeId);
			if(isPhysicalTable) {//物理表条件解析
				conditionsSql = physicalEbuilderConditionBuilder.getConditionSql(employee, objId, conditionTreeDto);
			} else {
				// 获取当前表单的私有字段id:field对应关系
				Map<String, Object> objInfosMap = ebCommonremoteQueryUtil.getObjInfosMap(tenantKey, "obj_data", objId);
				// 转sql
				conditionsSql = shareEbuilderConditionBuilder.getConditionSql(tenantKey, null, "", objId, objInfosMap, conditionTreeDto);
			}
			// Clears the tenant info only after a successful build; an exception skips this call.
			UserUtils.remoteTenantInfo(true,true, false);
		} catch (Exception e) {
			logger.error("getConditionSql err:", e);
			throw new AppException(EbCommonEBRestApiCode.PARAM_ERR.getCode(), "条件解析异常");
		}
		return conditionsSql;
	}

}
