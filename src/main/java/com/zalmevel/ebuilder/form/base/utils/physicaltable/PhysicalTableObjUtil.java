/*
 * Builds the SQL source for reading a form's physical table data, and pre-checks a new form's
 * table name before it is created. The short getSqlFrom overloads fill in defaults (empty
 * condition, alias form_table_data, no sub-form browser, no text-area columns) and all reach the
 * thirteen-argument version. That version assembles a select list, joins and where conditions,
 * then applies share, full-right or per-permission filtering. It returns a string of the form "
 * from (...) form_table_data" for callers to prefix with their own select. Permission fragments
 * for users without full data right are computed concurrently and combined with OR.
 */
package com.zalmevel.ebuilder.form.base.utils.physicaltable;

import cn.hutool.core.util.StrUtil;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.zalmevel.common.form.component.base.ComponentConfig;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableDynamicService;
import com.zalmevel.common.form.physical.service.FormTableFieldService;
import com.zalmevel.common.form.physical.util.PhysicalTableDataUtils;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.ReadStateHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.EbuilderTenantUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.TableNameCheckResult;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.rpc.EbuilderDataRemoteRPCService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @description： 实体表单
 */
@Component
public class PhysicalTableObjUtil {

	@Autowired
	private ObjDao objDao;
	@Autowired
	private PermissionUtils permissionUtils;
	@Autowired
	private EbuilderTenantUtil tenantUtil;
	@Autowired
	private DatabaseMapper databaseMapper;
	/**
	 * Decides whether the employee holds right over all data of an object and whether the object
	 * is linked to a workflow; both answers steer the filtering branch chosen at the end of the
	 * full getSqlFrom.
	 */
	@Autowired
	private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;
	@Autowired
	private EbuilderConfiguration ebuilderConfiguration;
	@Autowired
	private FormTableFieldService formTableFieldService;
	@Autowired
	private FormTableDynamicService formTableDynamicService;
	@Autowired
	private ClassficationHelper classficationHelper;
	@Autowired
	private RightSqlUtil rightSqlUtil;
	@Autowired
	private EbuilderDBUtil ebuilderDBUtil;
	@Autowired
	private HrmCommonEmployeeService hrmCommonEmployeeService;
	@Autowired
	private DataSqlUtil dataSqlUtil;
	@Autowired
	private ReadStateHelper readStateHelper;
	@Autowired
	private ButtonDao buttonDao;
	@Autowired
	private EbuilderDataRemoteRPCService ebuilderDataRemoteService;

	@Autowired
	private DataUtil dataUtil;
	@Autowired
	private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;
	public static final Logger logger = LoggerFactory.getLogger(PhysicalTableObjUtil.class);

	@Autowired
	private BaseRightUtil baseRightUtil;
	/**
	 * 获取表单数据来源SQL（类似于SELECT *）
	 *
	 * @param objId
	 * @return
	 */
	public String getSqlFrom(Long objId, String tenantKey, Long employeeId) {
		// Delegates with an empty extra condition, so only tenant, delete state and permission
		// filtering apply.
		return getSqlFrom(objId, tenantKey, employeeId, "");
	}

	/**
	 * 获取表单数据来源SQL（类似于SELECT *）
	 *
	 * @param objId
	 *            表单ID
	 * @param tenantKey
	 * @param whereStr
	 * @return
	 */
	public String getSqlFrom(Long objId, String tenantKey, String whereStr, Long employeeId, boolean noRightLimit,
			Map<String, List<Long>> subFieldsMap, String tableAlias, boolean multipleSubForm) {
		// The full builder reads obj.getId() and obj.getTableName() directly, so objId must
		// resolve to an existing Obj for this tenant.
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		// isBrowser is fixed to false and a fresh empty otherParams is passed, so none of the
		// batch, follow or share flags can be set through this overload.
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, false, new HashMap<>(1), subFieldsMap,
				tableAlias, multipleSubForm);
	}

	public String getSqlFrom(Obj obj,String tenantKey, Long employeeId) {
		return getSqlFrom(obj, tenantKey, employeeId, "", false);
	}

	/**
	 * @Description: 获取表单数据来源SQL（类似于SELECT *）
	 * @Param: [objId,userId,whereStr]
	 * @Return: java.lang.String
	 */
	public String getSqlFrom(Long objId, String tenantKey, Long employeeId, String sqlWhere) {
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		return getSqlFrom(obj, tenantKey, employeeId, sqlWhere, false);
	}

	public String getSqlFrom(Long objId, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit) {
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit);
	}

	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,boolean isBrowser, boolean isEsb) {
		return null;
	}

	/**
	 * @description： 获取实体表单SqlFrom
	 */
	public String getSqlFrom(Long objId, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,
			boolean isBrowser) {
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, isBrowser);
	}

	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit) {
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, false);
	}

	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,
			boolean isBrowser) {
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, isBrowser, new HashMap<>(1));
	}

	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,
			boolean isBrowser, Map<String, Object> otherParams) {
		// Uses form_table_data as the inner alias, no sub-form field ids and the single-form
		// condition path, so whereStr is added straight to the base where.
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, isBrowser, otherParams, new HashMap<>(1),
				"form_table_data", false);
	}

	/**
	 * 获取表单数据来源SQL（类似于SELECT *）
	 *
	 * @param obj{@link Obj}
	 * @param tenantKey
	 * @param whereStr
	 * @param noRightLimit
	 *            true:不限制权限
	 * @param isBrowser
	 *            是否是浏览框
	 * @param otherParams
	 *            batchShare 为True时，不查询暂存数据
	 * @param subFieldsMap
	 *            子表浏览框查浏览值所在的子表字段id集合
	 * @return
	 */
	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,
			boolean isBrowser, Map<String, Object> otherParams, Map<String, List<Long>> subFieldsMap,
			String tableAlias, boolean multipleSubForm) {
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, isBrowser, otherParams, subFieldsMap,
				tableAlias, multipleSubForm, null);
	}

	@Deprecated
	public String getSqlFrom(Long objId, String tenantKey, Long employeeId, boolean noRightLimit,
			Map<String, List<Long>> subFieldsMap) {
		// The target overload takes tenantKey before whereStr and employeeId after it, which is
		// why the empty string sits in the third position.
		return getSqlFrom(objId, tenantKey, "", employeeId, noRightLimit, subFieldsMap, "form_table_data", false);
	}

	public String getSqlFrom(Long objId, String tenantKey, Long employeeId, boolean noRightLimit) {
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);
		return getSqlFrom(obj, tenantKey, employeeId, "", noRightLimit);
	}

	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, boolean noRightLimit) {
		return getSqlFrom(obj, tenantKey, employeeId, "", noRightLimit);
	}

	/**
	 * @Description: 取简单查询上默认字段的时候增加了一个参数queryFields(兼容查询值中含有textarea的情况)
	 */
	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,
			boolean isBrowser, Map<String, Object> otherParams, Map<String, List<Long>> subFieldsMap,
			String tableAlias, boolean multipleSubForm, Collection<String> queryFields) {
		// Passes an empty text-area set; with the simple query path only queryFields shape the
		// selected columns.
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, isBrowser, otherParams, subFieldsMap, tableAlias,
				multipleSubForm, queryFields, new HashSet<>());
	}

	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,
			boolean isBrowser, Map<String, Object> otherParams, Map<String, List<Long>> subFieldsMap,
			String tableAlias, boolean multipleSubForm, Collection<String> queryFields, Collection<String> textAreaFields) {
		// currSubFormId 0 switches off the sub-form browser join and the extra d1 columns.
		return getSqlFrom(obj, tenantKey, employeeId, whereStr, noRightLimit, isBrowser, otherParams, subFieldsMap, tableAlias,
				multipleSubForm, queryFields, textAreaFields, 0L);
	}

	public String getSqlFrom(Obj obj, String tenantKey, Long employeeId, String whereStr, boolean noRightLimit,
							 boolean isBrowser, Map<String, Object> otherParams, Map<String, List<Long>> subFieldsMap,
							 String tableAlias, boolean multipleSubForm, Collection<String> queryFields, Collection<String> textAreaFields,
							 Long currSubFormId) {
		// If the employee cannot be found, a bare SimpleEmployee with only tenant and id is used,
		// so later permission lookups still receive the tenant key.
		SimpleEmployee simpleEmployee = hrmCommonEmployeeService.getEmployeeById(employeeId, tenantKey);
		if (Objects.isNull(simpleEmployee)) {
			simpleEmployee = new SimpleEmployee();
			simpleEmployee.setTenantKey(tenantKey);
			simpleEmployee.setId(employeeId);
		}

		// batchDelete accepts "true" or "1", while every other flag below counts only when its
		// value is exactly "1".
		String batchDelete = (Objects.nonNull(otherParams) && ( Util.null2String(otherParams.get("batchDelete")).equals("true")|| Util.null2String(otherParams.get("batchDelete")).equals("1")))? "1" : "0";
		boolean batchEditValue = Objects.nonNull(otherParams)
				&& Util.null2String(otherParams.get("batchEditValue")).equals("1");
		boolean isFollow = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("isFollow")).equals("1");
		boolean isShareToMe = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("isShareToMe")).equals("1");
		boolean batchShare = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("batchShare")).equals("1");
		boolean containStagingData = Objects.nonNull(otherParams)
				&& Util.null2String(otherParams.get("containStagingData")).equals("1");
		boolean batchMarkReadValue = Objects.nonNull(otherParams)
				&& Util.null2String(otherParams.get("batchMarkReadValue")).equals("1");
		boolean onlyDeletedDatas = Objects.nonNull(otherParams)
				&& Util.getBooleanValue(Util.null2String(otherParams.get("onlyDeletedDatas")));
		// Stays null when otherParams is null, which skips the button condition step.
		Long buttonId = Objects.nonNull(otherParams)?Util.getLongValue(Util.null2String(otherParams.get("buttonId"))):null;
		// Permission type is "1" by default, "2" for batch edit and "3" for batch delete; because
		// the delete check runs last it wins when both flags are set.
		String permissionType = "1";
		if (batchEditValue) {
			permissionType = "2";
		}
		if(batchDelete.equals("1")){
			permissionType = "3" ;
		}
		boolean hasRight = physicalTableRightSqlUtil.hasAllDataRight(obj.getId(), simpleEmployee, permissionType, "obj");
		boolean associatedFlow = physicalTableRightSqlUtil.associatedFlow(obj.getId(), simpleEmployee);
		String permissionId = Util.isEmpty(obj) ? null:obj.getPermissionId();
		// Base filter pins the tenant and selects live rows (delete_type 0), or only deleted rows
		// (delete_type 1) when onlyDeletedDatas is set.
		String sqlWhere = " where " + tableAlias +".tenant_key='" + tenantKey + "' and "+ tableAlias +".delete_type="
				+ (onlyDeletedDatas ? "1" : "0");
		// With multiple sub forms the caller's condition is applied later inside an EXISTS clause,
		// so it is kept out of the base where here. Example: " and x=1" is trimmed to "and x=1",
		// loses its "and", and appends " and ( x=1) ".
		if (Util.isNotEmpty(whereStr) && !multipleSubForm) {
			if (whereStr.trim().toLowerCase().startsWith("and")) {
				whereStr = whereStr.trim().substring("and".length());
			}
			sqlWhere += " and (" + whereStr + ") ";
		}
		// 支持按钮的查询条件
		if(Util.isNotEmpty(buttonId)){
			// The button's stored condition data is turned into SQL with the table alias as column
			// prefix and ANDed to the base filter; an unknown button id adds nothing.
			Button button = buttonDao.selectButtonById(Util.null2String(buttonId), tenantKey);
			if (Util.isNotEmpty(button)){
				SimpleEmployee user = new SimpleEmployee();
				user.setTenantKey(tenantKey);
				user.setId(employeeId);
				sqlWhere  +=new ButtonUtils().getConditionSqlAndTablePrefix(button.getConditionData(),obj.getId(),tableAlias+".",user);
			}
		}
		// Only objects with classification turned on get the secret-level restriction from
		// appendSecretLevel.
		boolean openClassfication = classficationHelper.openClassfication(obj.getId(), tenantKey);
		if (openClassfication) {
			sqlWhere = appendSecretLevel(sqlWhere, true, tableAlias, simpleEmployee);
		}
		String tableName = obj.getTableName() + " " + tableAlias;
		List<Long> subFields =null;
		List<FormTableField> fieldAndTableInfoByFieldIds = null ;
		/**
		 * 支持多明细子表，查询条件可以在任意明细子表字段。
		 * 子表浏览框为当前明细表 且仅 查询当前明细表
		 */
		boolean browserFromDetail = false;
		logger.info("PhysicalTableObjUtil>>>>currSubFormId={}" , currSubFormId);
		// A positive currSubFormId means the request comes from a sub-form browser, so one detail
		// table is inner-joined as d1 and its columns can be selected and filtered.
		if (currSubFormId > 0){
			//子表浏览框组件
			browserFromDetail = true;
			subFields = Optional.ofNullable(subFieldsMap.get("subFields")).orElse(new ArrayList<>());
			logger.info("PhysicalTableObjUtil>>>>subFields.size={}" , subFields.size());
			if(CollectionUtils.isNotEmpty(subFields)){
				fieldAndTableInfoByFieldIds = formTableFieldService.getFieldAndTableInfoByFieldIds(subFields,
						simpleEmployee, 0, false);
				if(CollectionUtils.isNotEmpty(fieldAndTableInfoByFieldIds)){
					// The "d1." prefix stored in tempContent becomes the column qualifier when
					// these fields are added to the select list below.
					fieldAndTableInfoByFieldIds.forEach(f-> f.setTempContent("d1."));
				}
			}
			List<FormTable> subFormList = formTableDynamicService.findAllTableName(Util.getLongValue(obj.getFormId()),simpleEmployee);
			logger.info("PhysicalTableObjUtil>>>>subFormList.size={}" , subFormList.size());
			/**
			 * 支持多个子表浏览框，查询条件可以在其他明细子表字段
			 */
			List<FormTable> oneSubList = subFormList.stream().filter(e -> Util.equals(e.getForm().getId(), currSubFormId)).collect(Collectors.toList());
			// Only the first sub form whose form id equals currSubFormId is joined. Its own delete
			// and status filters go into the shared where so that deleted or non-zero-status
			// detail rows drop out.
			if(Util.isNotEmptyList(oneSubList)){
				String subTableName = oneSubList.get(0).getTableName();
				tableName += " inner JOIN " + subTableName + " d1 ON d1.form_data_id = " + tableAlias + ".form_data_id";
				//子表添加明细表本身的删除字段与节点状态筛选，放到子表where里，替换为字段别名。当前字段别名为d1
				sqlWhere += " and d1.delete_type  = 0 and d1.ft_status = 0 ";
			}
			logger.info("子表浏览框tableName拼接结束:{}",tableName);
		}

		// Inner join keeps only rows the employee follows, matched on source_id, user, tenant and
		// a live follow record.
		if(isFollow){
			tableName += " inner join ebdf_follow on "+ tableAlias+".id = ebdf_follow.source_id and ebdf_follow.user_id = " + employeeId
					+" and ebdf_follow.delete_type = 0  and ebdf_follow.tenant_key = '"+tenantKey+"' ";
		}
		// The read-log join adds form_datalogs, and the condition on its null id keeps rows with
		// no matching log entry; rows with is_flow set are excluded.
		if (batchMarkReadValue) {
			Map<String, Object> params = new HashMap<>();
			params.put("objId", obj.getId());
			params.put("tableAlias", tableAlias);
			readStateHelper.buildBatchMarkReadParams(params);
			tableName += physicalTableRightSqlUtil.getReadLogSql(simpleEmployee, params,obj.getTableName());
			sqlWhere += " and form_datalogs.id is null AND " + tableAlias +".is_flow = 0 ";
		}
		// 支持使用简单查询
		StringBuilder backFields = new StringBuilder();
		String backFieldStr = tableAlias + ".*";
		// The simple query is used only when enabled in configuration and queryFields is
		// non-empty; otherwise every column is selected with alias.*. Example: queryFields [name]
		// with alias t gives "t.name,t.flow_id,t.eb_workflow_id".
		if(ebuilderConfiguration.getRemote().getEnableSimpleQuery() && Util.isNotEmpty(queryFields)){
			StringJoiner backFieldSJ = new StringJoiner(",");
			for (String queryField : queryFields) {
				boolean isClob = (ebuilderDBUtil.isOracle() || ebuilderDBUtil.isDM() || ebuilderDBUtil.isOscar()) && textAreaFields.contains(queryField);
				backFieldSJ.add(tableAlias + "." + queryField);
			}
			// 简单查询取字段的时候默认带上flow_id，eb_workflow_id，额外加上
			if (!queryFields.contains(SystemFieldEnum.flow_id.getFieldName())) {
				backFieldSJ.add(tableAlias + "." + SystemFieldEnum.flow_id.getFieldName());
			}
			if (!queryFields.contains(SystemFieldInitializeEnum.eb_workflow_id.getFieldName())) {
				backFieldSJ.add(tableAlias + "." + SystemFieldInitializeEnum.eb_workflow_id.getFieldName());
			}
			backFieldStr = backFieldSJ.toString();
		}
		// Each piece of the select list ends with a comma so later pieces can be appended
		// uniformly. The last comma is deleted once the list is complete. Example: " select t.*,12
		// obj_id," becomes " select t.*,12 obj_id".
		backFields.append(" select ").append(backFieldStr).append(",").append(obj.getId())
				.append(" obj_id,") ;
		/**
		 * 子表长文本处理
		 */
		if(currSubFormId > 0){
			// 子表浏览框组件 补充子表id;
			backFields.append(" d1.id as mxid,") ;
		}
		// Sub-form fields are selected as C_<fieldId>. On Oracle, multi-row components are wrapped
		// in to_char, and text areas in to_char(substr(...,0,4000)), so their values come back as
		// strings.
		if(CollectionUtils.isNotEmpty(fieldAndTableInfoByFieldIds)){
			for (FormTableField field : fieldAndTableInfoByFieldIds) {
				String componentKey = field.getFormField().getComponentKey();
				if (StringUtils.isNotBlank(componentKey) && (ComponentConfig.isMultiRowsComponent(componentKey) || ComponentConfig.isTextAreaComponent(componentKey))) {
					if (PhysicalTableDataUtils.isOracle()) {
						if (!ComponentConfig.isTextAreaComponent(componentKey)) {
							backFields.append(" to_char(").append(field.getTempContent()).append(field.getColumnName()).append(") AS ").append("C_").append(field.getFormField().getId()).append(",");
						} else {
							backFields.append(" to_char(substr(").append(field.getTempContent()).append(field.getColumnName())
									.append(",0,4000)) AS ").append("C_").append(field.getFormField().getId()).append(",");
						}
					} else {
						backFields.append(field.getTempContent()).append(field.getColumnName()).append(" AS ").append("C_").append(field.getFormField().getId()).append(",");
					}
				} else {
					backFields.append(field.getTempContent()).append(field.getColumnName()).append(" AS ").append("C_").append(field.getFormField().getId()).append(",");
				}

			}
		}
		// 去掉最末尾的,
		backFields.deleteCharAt(backFields.length() - 1);
		// The base query ends with its where clause, which lets later steps simply append " and
		// ..." conditions to it.
		String sql = backFields + " from " + tableName + " " + sqlWhere;

		// For multi-sub-form conditions, the base query becomes an inner derived table. The
		// caller's condition is evaluated in an EXISTS over the main table (table1) left-joined to
		// every detail table (detailN), correlated by id.
		if (multipleSubForm && Util.isNotEmpty(whereStr)) {
			// The main form itself is filtered out, so the loop index maps one to one onto detail
			// aliases detail1, detail2 and so on.
			List<FormTable> subFormList = formTableDynamicService.findAllTableName(Util.getLongValue(obj.getFormId()), Lists.newArrayList(0), simpleEmployee);
			subFormList = subFormList.stream().filter(e -> !Util.getLongValue(obj.getFormId()).equals(e.getForm().getId())).collect(Collectors.toList());
			StringBuilder innerTableNameBuilder = new StringBuilder(obj.getTableName() + " table1");
			for (int i = 0; i < subFormList.size(); i++) {
				String subTableName = subFormList.get(i).getTableName();

				// 子表别名的定义
				int dtIndex = i + 1;
				// Aliases rely on list order: the i-th remaining sub form becomes detail(i+1),
				// which must match the dN prefixes used in whereStr.
				String subFormAlias = "detail" + dtIndex;
				innerTableNameBuilder.append(" LEFT JOIN ").append(subTableName).append(" ").append(subFormAlias)
						.append(" ON ").append(subFormAlias).append(".form_data_id = table1.form_data_id ");

				// A "dN." prefix is rewritten only after a space, bracket, comparison sign, comma,
				// newline or tab, so column names merely containing "d2." are left alone. Example:
				// "(d2.amount>5" becomes "(detail2.amount>5", and newline or tab before it turns
				// into a space.
				whereStr = whereStr
						.replace(" d" + dtIndex + ".", " detail" + dtIndex + ".")
						.replace("(d" + dtIndex + ".", "(detail" + dtIndex + ".")
						.replace("=d" + dtIndex + ".", "=detail" + dtIndex + ".")
						.replace(">d" + dtIndex + ".", ">detail" + dtIndex + ".")
						.replace("<d" + dtIndex + ".", "<detail" + dtIndex + ".")
						.replace("\nd" + dtIndex + ".", " detail" + dtIndex + ".")
						.replace("\td" + dtIndex + ".", " detail" + dtIndex + ".")
						.replace(",d" + dtIndex + ".", ",detail" + dtIndex + ".")
				;

			}
			// 主表别名修改
			whereStr = whereStr.replace(" t1.", " table1.")
					.replace("(t1.", "(table1.")
					.replace("=t1.", "=table1.")
					.replace(">t1.", ">table1.")
					.replace("<t1.", "<table1.")
					.replace("\nt1.", " table1.")
					.replace("\tt1.", " table1.")
					.replace(",t1.", ",table1.");
			// The main-table prefix t1 has already been rewritten to table1; a leading "and" is
			// stripped here so the condition fits inside "where ( ... )".
			if (whereStr.trim().toLowerCase().startsWith("and")) {
				whereStr = whereStr.trim().substring("and".length());
			}
			// The result selects alias.* from the wrapped base query, so conditions appended later
			// attach to this outer where rather than to the inner one.
			sql = "select " + tableAlias + ".* from (" + sql + ") "
					+ tableAlias + " where exists ( select 1 from " + innerTableNameBuilder.toString() + " where ("
					+ whereStr + ") and " + tableAlias + ".id = table1.id ) ";
		}
		// Shared-to-me requests return before draft and permission checks. An empty share subquery
		// yields "1=2", so no rows come back; a linked workflow adds its own share condition.
		if(isShareToMe){
			String shareSql = rightSqlUtil.getShareSql(obj.getId(), simpleEmployee, DataPermissionTypeEnum.data_read.name());
			if(!Util.isEmpty(shareSql)){
				sql += " and "+ tableAlias +".id in ("+ shareSql +")";
				if (associatedFlow) {
					sql += dataSqlUtil.getShareWorkflowIdSqlCondition(obj, tableAlias, simpleEmployee);
				}
			}else{
				sql += " and 1=2 ";
			}
			return " from (" + sql + ") form_table_data";
		}

		// Queried for every request that reaches this point, though the result matters only when
		// containStagingData is set and batchShare is not.
		boolean hasDraftData = dataUtil.checkObjHasDraftData(obj.getId(), simpleEmployee);

		// && binds tighter than ||, so this reads noRightLimit || (hasRight && !associatedFlow);
		// objects linked to a workflow always go through the per-permission path unless
		// noRightLimit is set.
		if (noRightLimit || hasRight && !associatedFlow) {
			// 若有所有数据权限
			if (containStagingData && hasDraftData && !batchShare) {
				// With full right, draft rows are added by OR-ing the staging condition with
				// data_status = 1; without staging, only rows with data_status 1 are returned.
				SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, permissionType, hasRight, tableAlias, simpleEmployee, dataSqlUtil.getAllUser(employeeId, tenantKey), sqlWhere, new ArrayList<>());
				SqlAndParam stagingSqlWhere = dataSqlUtil.getStagingSqlWhere(sqlWhereParam);
				String dataSql = stagingSqlWhere.getDataSql();
				// 有所有数据权限，还需要根据是否包含暂存数据筛选条件
				sql += " and ("+ tableAlias + ".data_status =1  or " + dataSql + ")";
				return " from (" + sql + ") form_table_data";
			} else {
				// 若有所有数据权限
				return " from (" + sql + " and "+ tableAlias + ".data_status =1 ) form_table_data";
			}
		} else {
			// 若没有所有数据权限
			String fromSql = "";
			// A user without full right on an object that has no permission configured gets "1=2",
			// an empty but valid query.
			if (permissionId == null) {
				// 若没有设置数据权限 返回空
				fromSql = sql + " and 1=2";
			} else {
				// 若没有所有数据权限 且设置了数据权限
				fromSql = sql;
				// 过滤出单个权限模块
				permissionId = permissionUtils.getPermissionKey(permissionId);

				// All permission fragments share one parameter object holding the object,
				// permission key and type, alias, employee, the user set from getAllUser and the
				// base where.
				SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, permissionType, hasRight, tableAlias, simpleEmployee, dataSqlUtil.getAllUser(employeeId, tenantKey), sqlWhere, new ArrayList<>());
				// The fragments are gathered as futures and read back after doAll; since they are
				// joined with OR, their order does not change which rows match.
				CompletableFutureUtil<SqlAndParam> futureUtil = new CompletableFutureUtil<>("physicalDataPermission");
				// 表单数据权限sql where
				futureUtil.addSupplyFuture(() -> dataSqlUtil.getFormDataSqlWhere(sqlWhereParam));
				// 创建者自己权限sql where
				futureUtil.addSupplyFuture(() -> dataSqlUtil.getCeatorSelfSqlWhere(sqlWhereParam));
				// 动态人员权限sql where
				futureUtil.addSupplyFuture(() -> dataSqlUtil.getDynamicPermissionSqlWhere(sqlWhereParam));
				// 数据权限扩展sql where
				futureUtil.addSupplyFuture(() -> dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam));
				if (containStagingData && hasDraftData && !batchShare) {
					// 包含暂存数据并且 数据中存在暂存数据
					futureUtil.addSupplyFuture(() -> dataSqlUtil.getStagingSqlWhere(sqlWhereParam));
				}
				if (associatedFlow) {
					// Workflow right type is "5" by default, "7" for batch delete and "6" for
					// batch edit; the non-archived workflow condition is added only for type "5".
					String wfRightType = "5";
					if(batchDelete.equals("1")){
						wfRightType = "7" ;
					}else if(batchEditValue){
						wfRightType = "6";
					}
					SqlWhereParam wfSqlWhereParam = new SqlWhereParam(obj, permissionId, wfRightType, hasRight, tableAlias, simpleEmployee, null, sqlWhere, new ArrayList<>());
					futureUtil.addSupplyFuture(() -> dataSqlUtil.archiveWFSqlWhere(wfSqlWhereParam));
					wfSqlWhereParam.setBatchShare(batchShare);

					if (wfRightType.equals("5")) {
						futureUtil.addSupplyFuture(() -> dataSqlUtil.noArchiveWFSqlWhere(wfSqlWhereParam));
					}
				}
				futureUtil.addSupplyFuture(() -> dataSqlUtil.getShareSqlWhere(sqlWhereParam));

				futureUtil.doAll();

				List<SqlAndParam> sqlAndParams = new ArrayList<>(futureUtil.get());

				StringBuilder realSqlBuilder = new StringBuilder();

				// Blank fragments are skipped and the rest are joined with " or ". Example:
				// fragments A, blank, B give " and (A or B) ". If every fragment is blank, no
				// permission restriction is appended.
				for (SqlAndParam sqlAndParam : sqlAndParams) {
					String sqlWhereString = DataSqlUtil.getSqlWhereString(sqlAndParam);
					if (!StrUtil.isBlank(sqlWhereString)) {
						if (Util.isNotEmpty(realSqlBuilder.toString())) {
							realSqlBuilder.append(" or ");
						}
						realSqlBuilder.append(sqlWhereString);
					}
				}
				if (StrUtil.isNotBlank(realSqlBuilder.toString())) {
					fromSql += " and (" + realSqlBuilder.toString() + ") ";
				}
			}
			// Wrapping under the fixed alias form_table_data lets callers write their select and
			// outer conditions against that name whatever inner alias was used.
			fromSql = " from (" + fromSql + ") form_table_data";
			return fromSql;
		}
	}

	/**
	 * The status starts as false and is set true only after all three checks pass; the first
	 * failing check returns at once with a localized message.
	 */
	public TableNameCheckResult preCheckTableName(Obj obj, SimpleEmployee employee) {
		String tenantKey = employee.getTenantKey();
		// 检查表单创建数量
		TableNameCheckResult tableNameCheckResult = new TableNameCheckResult();
		tableNameCheckResult.setStatus(false);
		// The form count for the tenant is checked first, so a tenant over its form limit never
		// reaches the database lookups.
		if (!tenantUtil.checkFormCount(tenantKey)) {
			String throwMsg = SystemEnv.getHtmlLabelName(81914L, I18nLanguageUtil.getLangId(employee.getEmployeeId().longValue()), employee.getTenantKey(), "您的团队通过e-Builder构建的表单数已超过购买的数量，请联系客服购买!");
			tableNameCheckResult.setMessage(throwMsg);
			return tableNameCheckResult;
		}
		logger.info("ObjServiceImpl#add:=== checkFormCount");
		// 若是物理表单需要检查需要的表名在数据库中是否存在
		if ("physical".equals(obj.getTableType())) {
			int num = databaseMapper.exists("uf_" + obj.getTableName());
			if (num > 0) {
				// ----->数据库中已存在相同表名
				tableNameCheckResult
						.setMessage(SystemEnv.getHtmlLabelName(190336L, "数据库中已存在相同名称的表"));
				return tableNameCheckResult;
			}
		}
		logger.info("ObjServiceImpl#add:=== check table exists");
		// 检查同一个应用下是否存在相同表名
		if (ebuilderDataRemoteService.checkObExists(tenantKey, null, obj.getAppId(), obj.getName())) {
			tableNameCheckResult
					.setMessage(SystemEnv.getHtmlLabelName(190337L, "已存在相同名称的表"));
			return tableNameCheckResult;
		}
		tableNameCheckResult.setStatus(true);
		return tableNameCheckResult;
	}

	/**
	 * An empty alias falls back to form_table_data for physical tables or ebdf_data otherwise. If
	 * the employee has no resource classifications, the SQL is returned unchanged. Example: [1,3]
	 * with alias t appends " AND t.classification IN ( 1,3) ".
	 */
	public String appendSecretLevel(String originSql, boolean isPhysical, String tableAlias, SimpleEmployee employee) {
		tableAlias = Util.isNotEmpty(tableAlias) ? tableAlias:(isPhysical ? "form_table_data" : "ebdf_data");
			List<Integer> resClassifications = classficationHelper.getUserResClassifications(employee);
			if (!CollectionUtils.isEmpty(resClassifications)) {
				String userRecs = Joiner.on(",").join(resClassifications);
				String userSecLevel = " AND "+ tableAlias+".classification IN ( " + userRecs + ") ";
			originSql = originSql + userSecLevel;
		}
		return originSql;
	}
}
