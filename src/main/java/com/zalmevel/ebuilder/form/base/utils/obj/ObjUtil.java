/*
 * Builds SQL FROM-clause fragments over the shared ebdf_data table, one for a single form and one
 * for a virtual form that joins two forms. Each fragment carries tenant, deletion, flag-driven and
 * permission filters, and callers put their own select list in front of it. The class also
 * rewrites field ids in title templates and copies multilingual values between Obj and
 * ObjMultilingual. It posts obj events to an EventBus and resolves action beans from cached class
 * paths. Its state is the injected collaborators plus the public static regex strings that the
 * template parsers share.
 */
package com.zalmevel.ebuilder.form.base.utils.obj;

import cn.hutool.core.util.StrUtil;

import com.google.common.collect.Maps;
import com.google.common.eventbus.EventBus;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.core.FormCompService;
import com.zalmevel.common.form.param.FormCompParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.comcache.EbuilderObjActionComInfo;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormJoinfieldDao;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.entity.right.SqlAndParam;
import com.zalmevel.ebuilder.form.base.entity.right.SqlWhereParam;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.ReadStateHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.customjavacode.EbuilderActionJavaCode;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.VirtualformJoinfield;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.eventbus.EventBusFactory;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageModule;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.ObjEventBusMessage;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.ListableBeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * 表单数据表的工具类
 */
@Component
@AopClass
public class ObjUtil implements MultilangSetService {

	@Autowired
	private RightSqlUtil rightSqlUtil;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private PermissionUtils permissionUtils;
	@Autowired
	private VirtualFormJoinfieldDao virtualFormJoinfieldDao;
	@Autowired
	private FieldDao fieldDao;
	@Autowired
	private RightUtil rightUtil;
	@Autowired
	private BaseRightUtil baseRightUtil;
	@Autowired
	private ClassficationHelper classficationHelper;
	@Autowired
	private DataSqlUtil dataSqlUtil;
	@Autowired
	private MutilangSetUtil mutilangSetUtil;
	/**
	 * Used only by getObjActionAdr to look up every EbuilderActionJavaCode bean by bean name.
	 */
	@Autowired
	private ListableBeanFactory beanFactory;
	@Autowired
	private ComInfoCache comInfoCache;
	@Autowired
	private DataUtil dataUtil;
	@Autowired
	private ReadStateHelper readStateHelper;
	@Autowired
	private ButtonDao buttonDao;
	/**
	 * The qualifier picks the FormCompService bean registered under this name;
	 * canCreatePhysaicalTable is its only caller.
	 */
	@Autowired
	@Qualifier("ebuilderform_FormCompService")
	private FormCompService formCompService;


	/**
	 * 正则 <a data-id="数字"> 这样形式的数据
	 */
	public static String dn_pattern = "<a\\s+data-id=\"-?\\d+\">((?!<a).)*</a>";
	/**
	 * Literal form of the anchor prefix, used in a cheap contains() check before the regex runs;
	 * dn_prefixStr below is the regex form with \s+, used in replaceAll to strip the prefix so the
	 * text starts with the id.
	 */
	public static String dn_prefixContainsStr = "<a data-id=\"";
	public static String dn_prefixStr = "<a\\s+data-id=\"";

	/**
	 * 正则，匹配 <span data-id="" data-type="label">
	 */
	public static String label_pattern = "<span\\s+data-id=\"-?\\d+\"\\sdata-type=\"label\">((?!<span).)*</span>";
	/**
	 * Regex prefix stripped from a matched label span, so the remainder begins with the id digits.
	 */
	public static String label_prefixStr = "<span\\s+data-id=\"";

	/**
	 * @return 去除 不可编辑 属性
	 */
	public static String removeContenteditable(String dnTemplate) {
		// Removes the attribute whether it has a trailing or a leading space; dn_pattern needs
		// data-id right after "<a", so `<a contenteditable="false" data-id="5">` must become `<a
		// data-id="5">` before it can match.
		return Util.null2String(dnTemplate).replace("contenteditable=\"false\" ", "").replace(" contenteditable=\"false\"", "");
	}

	/**
	 *	数据库数据操作的sql语句返回
	 * @param objId 表单数据表Id
	 * @param tenantKey 租户号
	 * @param employeeId  用户Id
	 */
	public String getSqlFrom(Long objId, String tenantKey, Long employeeId, String tableName) {
		// Delegates with an empty parameter map, so every flag is off and no extra where clause is
		// added.
		return getSqlFrom(objId, tenantKey, employeeId, tableName, new HashMap<>(1));
	}

	/**
	 * Returns " from (select ebdf_data.* ... ) EBDF_DATA" in one of three shapes: share-to-me,
	 * permission-restricted, or full-right.
	 */
	public String getSqlFrom(Long objId, String tenantKey, Long employeeId, String tableName, Map<String, Object> otherParams) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		// With no user in the context, a user is built from the tenant and employee arguments so
		// the rights checks still have one.
		if(Objects.isNull(simpleEmployee)){
			simpleEmployee = new SimpleEmployee();
			simpleEmployee.setTenantKey(tenantKey);
			simpleEmployee.setId(employeeId);
		}
		Obj obj = objDao.selectByPrimaryKey(objId, tenantKey);//表单数据

		boolean associatedFlow = rightSqlUtil.associatedFlow(objId, simpleEmployee);//是否关联流程
		// When set, noRight skips the permission-restricted branch at the check below and leads to
		// the full-right path.
		boolean noRight = otherParams.get("noRight") != null && (boolean) otherParams.get("noRight");
		// Accepts "true" or "1" and normalises both to "1"; anything else gives "0".
		String batchDelete = Objects.nonNull(otherParams) && (Util.null2String(otherParams.get("batchDelete")).equals("true")
			|| Util.null2String(otherParams.get("batchDelete")).equals("1")) ? "1" : "0";
		boolean batchEditValue = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("batchEditValue")).equals("1");
		boolean isFollow = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("isFollow")).equals("1");
		boolean batchMarkReadValue = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("batchMarkReadValue")).equals("1");
		boolean isShareToMe = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("isShareToMe")).equals("1");
		boolean batchShare = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("batchShare")).equals("1");
		boolean containStagingData = Objects.nonNull(otherParams) && Util.null2String(otherParams.get("containStagingData")).equals("1");
		Long buttonId = Objects.nonNull(otherParams) ? Util.getLongValue(Util.null2String(otherParams.get("buttonId"))) : null;
		String exSqlWhere = Util.null2String(otherParams.get("sqlWhere"));

		// Default type "1"; batchEditValue makes it "2" and batchDelete "3", and because delete is
		// checked last it wins when both flags are set.
		String permissionType = "1";
		if (batchEditValue)
			permissionType = "2";
		if (batchDelete.equals("1"))
			permissionType = "3";
		//是否所有权限
		boolean hasRight = rightSqlUtil.hasAllDataRight(objId, simpleEmployee, permissionType, "obj");
		String permissionId = Util.isEmpty(obj) ? null : obj.getPermissionId();//权限id
		// Base filter; objId and tenantKey are concatenated straight into the SQL text.
		String sqlWhere = " where ebdf_data.obj_id='" + objId + "' and ebdf_data.delete_type=0  and EBDF_DATA.tenant_key='" + tenantKey + "' ";
		if (Util.isNotEmpty(exSqlWhere)) {
			// Rewrites "t1." to "ebdf_data." only after whitespace, start, "(", ",", newline or
			// tab, e.g. "t1.a=1 and (t1.b=2)" becomes "ebdf_data.a=1 and (ebdf_data.b=2)", while
			// "xt1.a" stays unchanged.
			exSqlWhere = exSqlWhere.replaceAll("(?<=\\s|^|\\(|,|\\n|\\t)t1\\.", "ebdf_data.");
			//exSqlWhere 前面已经有了 tenant_key以及delete_type过滤
			sqlWhere += " and (" + exSqlWhere + ")";
		}
		String sqlTableName = tableName;
		if (isFollow) {
			// The inner join keeps only rows the employee follows, with live, same-tenant follow
			// records.
			sqlTableName += " inner join ebdf_follow on ebdf_data.id = ebdf_follow.source_id and ebdf_follow.user_id = " + employeeId + " and ebdf_follow.delete_type = 0  and ebdf_follow.tenant_key = '" + tenantKey + "' ";
		}
		// The read-log SQL is appended to the table expression; requiring form_datalogs.id to be
		// null keeps rows with no matching log row, and only non-flow rows.
		if (batchMarkReadValue) {
			SimpleEmployee user = new SimpleEmployee();
			user.setId(employeeId);
			user.setTenantKey(tenantKey);
			Map<String, Object> params = new HashMap<>();
			// obj is dereferenced here, so this flag needs an existing obj.
			params.put("objId", obj.getId());
			readStateHelper.buildBatchMarkReadParams(params);
			sqlTableName += rightUtil.getReadLogSql(user, obj.getId(), ReadStateHelper.getReadState(params));
			sqlWhere += " and form_datalogs.id is null AND ebdf_data.is_flow = 0 ";
		}
		boolean openClassfication = classficationHelper.openClassfication(objId,tenantKey);
		// Only objects with classification enabled get the secret-level condition for this user.
		if(openClassfication) {
			sqlWhere = classficationHelper.appendSecretLevel(sqlWhere,false,simpleEmployee);
		}
		// If the button is not found, no condition is added; otherwise its condition data becomes
		// SQL with the "ebdf_data." prefix and is appended to the where clause.
		if(Util.isNotEmpty(buttonId)) {
			Button button = buttonDao.selectButtonById(Util.null2String(buttonId), tenantKey);
			if(Util.isNotEmpty(button)) {
				SimpleEmployee user = new SimpleEmployee();
				user.setTenantKey(tenantKey);
				user.setId(employeeId);
				ButtonUtils buttonUtils = new ButtonUtils();
				String condition = buttonUtils.getConditionSqlAndTablePrefix(button.getConditionData(),obj.getId(), "ebdf_data.", user);
				sqlWhere += condition;
			}
		}

		// sqlWhere starts with " where", so every later piece is appended with " and".
		String sql = " select ebdf_data.* from " + sqlTableName + sqlWhere;
		String fromSql = "";
		// 返回经过权限筛选之后的sql
		if (isShareToMe) {
			String shareSql = rightSqlUtil.getShareSql(objId, simpleEmployee, DataPermissionTypeEnum.data_read.name());
			if (!Util.isEmpty(shareSql)) {
				sql += " and ebdf_data.id in (" + shareSql + ")";
				if (associatedFlow) {
					sql += dataSqlUtil.getShareWorkflowIdSqlCondition(obj, "ebdf_data", simpleEmployee);
				}
			} else {
				sql += " and 1=2 ";
			}
			return " from (" + sql + ") EBDF_DATA";
		}

		//当前对象下是否存在草稿数据
		boolean hasDraftData = dataUtil.checkObjHasDraftData(obj.getId(),simpleEmployee);
		// Restricted when filtering is on and the user lacks all-data rights, or when the object
		// is linked to flows even with full rights.
		if (!noRight && (!hasRight || associatedFlow)) {
			// Without a permission id nothing is visible, so "1=2" is appended.
			if (permissionId == null) {
				fromSql = sql + " and 1=2";
			} else {
				// 加入额外的权限过滤
				fromSql = sql;
				permissionId = permissionUtils.getPermissionKey(permissionId);
				// One parameter bundle feeds each condition builder; every SqlAndParam describes
				// one way a row can be visible (form rights, creator, dynamic, extended, staging,
				// workflow, share).
				SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, permissionType, hasRight, "ebdf_data", simpleEmployee, dataSqlUtil.getAllUser(employeeId, tenantKey), sqlWhere, new ArrayList<>());
				List<SqlAndParam> sqlAndParams = new ArrayList<>();
				sqlAndParams.add(dataSqlUtil.getFormDataSqlWhere(sqlWhereParam));
				sqlAndParams.add(dataSqlUtil.getCeatorSelfSqlWhere(sqlWhereParam));
				sqlAndParams.add(dataSqlUtil.getDynamicPermissionSqlWhere(sqlWhereParam));
				sqlAndParams.add(dataSqlUtil.permissionExtendSqlWhere(sqlWhereParam));
				// Staging rows are included only when asked for, when drafts exist and outside
				// batch sharing.
				if(containStagingData && hasDraftData && !batchShare){
					sqlAndParams.add(dataSqlUtil.getStagingSqlWhere(sqlWhereParam));
				}
				if (associatedFlow) {
					// Workflow right type is "5" by default, "7" for batch delete and "6" for
					// batch edit; only type "5" also adds the non-archived workflow condition.
					String wfRightType = "5";
					if (batchDelete.equals("1")) {
						wfRightType = "7";
					} else if (batchEditValue) {
						wfRightType = "6";
					}
					SqlWhereParam wfSqlWhereParam = new SqlWhereParam(obj, permissionId, wfRightType, hasRight, "ebdf_data", simpleEmployee, null, sqlWhere, new ArrayList<>());
					sqlAndParams.add(dataSqlUtil.archiveWFSqlWhere(wfSqlWhereParam));//有归档权限的流程权限
					// The flag is set after archiveWFSqlWhere has run, so only noArchiveWFSqlWhere
					// sees it.
					wfSqlWhereParam.setBatchShare(batchShare);
					if (wfRightType.equals("5")) {
						sqlAndParams.add(dataSqlUtil.noArchiveWFSqlWhere(wfSqlWhereParam));
					}
				}
				sqlAndParams.add(dataSqlUtil.getShareSqlWhere(sqlWhereParam));

				// Non-blank conditions are OR-joined, e.g. A, blank, B gives "A or B", then
				// wrapped as " and (A or B) "; if every piece is blank, no permission condition is
				// appended.
				StringBuilder realSqlBuilder = new StringBuilder();
				for (SqlAndParam sqlAndParam : sqlAndParams) {
					String sqlWhereString = DataSqlUtil.getSqlWhereString(sqlAndParam);
					if (StrUtil.isBlank(sqlWhereString)) {
						continue;
					}
					if (Util.isNotEmpty(realSqlBuilder.toString())) {
						realSqlBuilder.append(" or ");
					}
					realSqlBuilder.append(sqlWhereString);
				}
				String ebFormSql = fromSql;
				if (StrUtil.isNotBlank(realSqlBuilder.toString())) {
					fromSql += " and (" + realSqlBuilder.toString() + ") ";
				}
			}
			// The derived table is aliased EBDF_DATA so callers can refer to its columns under
			// that name.
			fromSql = " from (" + fromSql + ") EBDF_DATA";
			return fromSql;
		}

		//有完全数据权限(所有)
		SqlWhereParam sqlWhereParam = new SqlWhereParam(obj, permissionId, permissionType, hasRight, "ebdf_data", simpleEmployee, dataSqlUtil.getAllUser(employeeId, tenantKey), sqlWhere, new ArrayList<>());
		//将暂存数据考虑到，批量分享时不含暂存数据
		if (containStagingData && hasDraftData && !batchShare) {
			SqlAndParam stagingSqlWhere = dataSqlUtil.getStagingSqlWhere(sqlWhereParam);
			String dataSql = stagingSqlWhere.getDataSql();
			// Formal rows (data_status 1) or rows matching the staging condition.
			sql += " and (ebdf_data.data_status = 1 or (" + dataSql + "))";
			return " from ("+sql+") EBDF_DATA";
		}

		// Without staging, only rows with data_status 1 are returned.
		return " from ("+sql+" and ebdf_data.data_status =1 ) EBDF_DATA";
	}

	/**
	 * 虚拟表单存在扩展函数的场景下，返回扩展函数的使用sql
	 */
	public String getVirtualFormSqlFrom(String tenantKey, Long employeeId, Virtualform virtualform) {
		// A null forFilter selects the permission branch of the overload.
		return getVirtualFormSqlFrom(tenantKey, employeeId, virtualform, null);
	}

	/**
	 * 虚拟表单存在扩展函数的场景下，返回扩展函数的使用sql
	 */
	public String getVirtualFormSqlFrom(String tenantKey, Long employeeId, Virtualform virtualform, String forFilter) {
		// Returns " from (...) t1 <joinType> join (...) t2 on ... where ...", built from the join
		// fields and the permission rules of the extend form.
		SimpleEmployee simpleEmployee = new SimpleEmployee();
		simpleEmployee.setTenantKey(tenantKey);
		simpleEmployee.setId(employeeId);
		
		// The alias whose rows get the filters: "t2" when the extend form is objid2, otherwise
		// "t1"; e.g. extendObjid 7 with objid2 7 gives "t2".
		String preFix = virtualform.getExtendObjid().equals(virtualform.getObjid2()) ? "t2" : "t1";//扩展函数前缀是表单1还是表单2
		List<VirtualformJoinfield> virtualformJoinfields = virtualFormJoinfieldDao.getByVirtualformId(tenantKey, virtualform.getId());	//虚拟表单和原表关联关系中的关系字段中间表
		List<Field> fields = virtualFormJoinfieldDao.getFieldsByVirtualformId(virtualform.getId());		//虚表关联关联字段
		// Indexes the join fields by id so each join pair can look up both of its fields.
		Map<Long, Field> fieldsMap = new HashMap<>();		//将关联字段封装成map
		for (Field field : fields) {
			fieldsMap.put(field.getId(), field);
		}
		//通过关联字段拼接两张表的关联条件
		StringBuilder joinCondition = new StringBuilder();
		String andStr = " and ";
		for (VirtualformJoinfield virtualformJoinfield : virtualformJoinfields) {
			Field field1 = fieldsMap.get(virtualformJoinfield.getFieldid1());//获取table1相关联字段
			Field field2 = fieldsMap.get(virtualformJoinfield.getFieldid2());//获取table2相关联字段
			//表单中关联字段名称(field_2123)或,系统字段(id)
			String fieldName1 = field1.getNumber().intValue() == 0 ? field1.getName() : "field_" + field1.getNumber();
			String fieldName2 = field2.getNumber().intValue() == 0 ? field2.getName() : "field_" + field2.getNumber();
			// Two pairs give "t1.id=t2.field_12 and t1.field_3=t2.field_4 and "; the trailing "
			// and " is cut off just below.
			joinCondition.append("t1.").append(fieldName1).append("=t2.").append(fieldName2).append(andStr);
		}
		if (joinCondition.toString().endsWith(andStr)) {
			joinCondition = new StringBuilder(joinCondition.substring(0, joinCondition.length() - andStr.length()));
		}
		String fromSql = "";
		//拼接获取from sql语句
		if ("1".equals(forFilter)) {
			String sqlWhere = "  " + preFix + ".data_status ='1'  and " + preFix + ".is_flow = '0' and " + preFix + ".tenant_key='" + tenantKey + "' ";
			fromSql = "(select * from ebdf_data  where obj_id=" + virtualform.getObjid1() + " and delete_type=0) t1 " + virtualform.getJoinType() + " join (select * from ebdf_data where obj_id=" + virtualform.getObjid2() + " and delete_type=0) t2 on " + joinCondition + "  where " + sqlWhere;
		} else {
			boolean associatedFlow = false;
			boolean hasRight = false;
			String permissionId = "";
			Obj extendObj = null;
			// With no extend form (empty or "0"), full rights are assumed and permissionId stays
			// "" rather than null, so the permission branch below still runs.
			if (StringUtils.isEmpty(virtualform.getExtendObjid()) || "0".equals(StringUtils.toString(virtualform.getExtendObjid()))) {
				hasRight = true;
			} else {
				extendObj = objDao.selectByPrimaryKey(virtualform.getExtendObjid(), tenantKey);
				permissionId = extendObj.getPermissionId();
				associatedFlow = rightSqlUtil.associatedFlow(virtualform.getExtendObjid(), simpleEmployee);
				hasRight = rightSqlUtil.hasAllDataRight(virtualform.getExtendObjid(), simpleEmployee, "1", "obj");
			}
			String sqlWhere = "  " + preFix + ".data_status ='1'  and " + preFix + ".is_flow = '0' and " + preFix + ".tenant_key='" + tenantKey + "' ";
			StringBuilder sql = new StringBuilder();
			sql.append("(select * from ebdf_data  where delete_type='0' and  obj_id=").append(virtualform.getObjid1()).append(") t1 ").append(virtualform.getJoinType()).append(" join (select * from ebdf_data where delete_type='0' and  obj_id=").append(virtualform.getObjid2()).append(") t2 on ").append(joinCondition).append(" ");
			// A null permission id on the extend form makes the result empty through "1=2".
			if (permissionId == null) {
				fromSql = sql + " where " + sqlWhere + " and 1=2";
			} else {
				fromSql = sql.toString();
				permissionId = permissionUtils.getPermissionKey(permissionId);
				// Without full rights, permissionUtils.rightSql rewrites the join SQL, using this
				// map to name ebdf_data as the main table under the chosen alias with permission
				// type "1".
				if (!hasRight) {
					Map<String, String> annotationValueMap = new HashMap<>();
					annotationValueMap.put("mainDataTable", "ebdf_data");
					annotationValueMap.put("mainDataTableAlias", preFix);
					annotationValueMap.put("permissionId", permissionId);
					annotationValueMap.put("permissionType", "1");
					annotationValueMap.put("permissionSubordinate", "0");
					annotationValueMap.put("primaryKey", "id");
					annotationValueMap.put("permissionTypeCompare", "=");
					annotationValueMap.put("tenantKey", tenantKey);
					annotationValueMap.put("currentUserId", Util.null2String(employeeId));
					fromSql = permissionUtils.rightSql(extendObj, sql.toString(), new ArrayList<>(), annotationValueMap, simpleEmployee);
				}
				//流程部分的权限
				if (associatedFlow) {
					// With flows, a row passes if it meets the base filters or its id is in the
					// workflow query, since the two are OR-joined.
					String wfSql = baseRightUtil.getWFSql(simpleEmployee, extendObj, "ebdf_data", permissionId, "0", false, false, false, true);
					fromSql += " where (" + sqlWhere + " or " + preFix + ".id in (select id from (" + wfSql + ") wftmp) )";
				} else {
					fromSql += " where " + sqlWhere;
				}
			}
		}
		// The result always starts with " from ", ready to follow a select list.
		fromSql = " from " + fromSql + " ";
		return fromSql;
	}

	/**
	 * 去除网页上的特殊字符
	 */
	public static String replaceSpecialChar(String str) {
		// Entities are decoded in order, and &amp; comes after &lt;, so "&amp;lt;" becomes "&lt;"
		// and not "<"; &quot; becomes a curly quote, not an ASCII quote.
		str = str.replace("<p>", "");
		str = str.replace("</p>", "");
		str = str.replace("<br/>", " ");
		str = str.replace("<br />", " ");
		str = str.replace("&lt;", "<");
		str = str.replace("&gt;", ">");
		str = str.replace("&amp;", "&");

		str = str.replace("&quot;", "“");
		str = str.replace("&reg;", "®");
		str = str.replace("&copy;", "©");
		str = str.replace("&trade;", "™");
		str = str.replace("&ensp;", " ");
		str = str.replace("&emsp;", " ");
		str = str.replace("&nbsp;", " ");
		str = str.replace("&mdash;", "—");

		// Anything over 300 characters is cut to its first 299 characters.
		if (str.length() > 300) {
			str = str.substring(0, 299);
		}

		return str;
	}

	/**
	 * 用户选择值取得
	 * @param dataId 单据ID
	 * @param fieldId 字段ID
	 * @return fieldValueList 字段的值列表
	 */
	public List<Map<String, Object>> getMultiSelectValues(Long dataId, Long fieldId, String tenantKey) {
		List<Map<String, Object>> fieldValue = new ArrayList<>();
		// The data id is first mapped to its form data id, and the values are then read with that
		// id.
		Long formDataId = objDao.getFormDataId(tenantKey, dataId);
		fieldValue = objDao.getMultiSelectValues(formDataId, fieldId, tenantKey);
		return fieldValue;
	}

	/**
	 *  处理表单的标题模板字段的数据
	 * @param oldFormId 原表单Id
	 * @param newFormId 新增修改表单后的Id
	 * @param tenantKey 租户号
	 */
	public void processFieldidInDnTemplate(Long oldFormId, Long newFormId, Obj obj, String tenantKey) {
		// Rewrites the field ids referenced by title anchors from the old form's ids to the new
		// form's and saves the template; if there are no anchors, nothing is saved.
		String dnTemplate = StringUtils.toString(obj.getDnTemplate());
		dnTemplate = removeContenteditable(dnTemplate);
		if (dnTemplate.contains(dn_prefixContainsStr) && dnTemplate.contains("</a>")) {
			Pattern r = Pattern.compile(dn_pattern);
			Matcher m = r.matcher(dnTemplate);
			List<String> fieldIds= new ArrayList<>();
			while (m.find()) {
				String s = m.group();
				// For `<a data-id="-12">Name</a>`, stripping the prefix leaves `-12">Name</a>`,
				// and the text up to the first quote gives "-12".
				String s1 = s.replaceAll(dn_prefixStr, "");
				int n = s1.indexOf("\"");
				String fieldId = s1.substring(0, n);
				fieldIds.add(fieldId);
			}
			List<Map<String, Object>> fields = fieldDao.getNewObjFieldsToOldObjFields(oldFormId, newFormId, fieldIds,tenantKey);
			for (Map<String, Object> map : fields) {
				String oid = StringUtils.toString(map.get("oid"));
				String nid = StringUtils.toString(map.get("nid"));
				// Plain text replacement, so every anchor carrying the old id is changed.
				dnTemplate = dnTemplate.replace("data-id=\"" + oid + "\"", "data-id=\"" + nid + "\"");
			}
			// dnEdit falls back to 0 when the obj has none.
			int dnEdit=0;
			if(Util.isNotEmpty(obj.getDnEdit())){
				dnEdit=obj.getDnEdit();
			}
			objDao.saveDataName(obj.getId(), obj.getDnEnable(), dnTemplate,tenantKey, dnEdit);
		}
	}

	/**
	 * Results are cached through this annotation, keyed by listId and tied to the ebdf_obj table.
	 */
	@WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkList.getKey(#listId)", index = "{'getTableTypeByListId:',#listId}", tableNames = "ebdf_obj", cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
	public String getTableTypeByListId(Long listId) {
		String tableType = objDao.getObjTableTypeByListId(listId);
		return tableType;
	}

	/**
	 * 根据表单类型设置是否为物理表,虚表均为虚拟表
	 */
	public static void setPhysicalType(List<Obj> list) {
		// A null or empty list is left untouched.
		if (Util.isEmpty(list)) {
			return;
		}
		for (Obj obj : list) {
			// isPhysical is true only for the exact table type "physical"; otherParams is replaced
			// by a new map that holds just objType.
			obj.setIsPhysical("physical".equals(obj.getTableType()));
			Map<String, Object> otherParams = Maps.newHashMapWithExpectedSize(1);
			otherParams.put("objType", Util.null2String(obj.getTableType()));
			obj.setOtherParams(otherParams);
		}
	}

	/**
	 * 发布obj获取消息
	 */
	public static void publish(Obj obj, Obj originObj, User user, EventBusMessageType type, List<String> systemFields){
		// The message is posted to the EventBus instance for the obj module and reaches the
		// subscribers registered on it.
		EventBus instance = EventBusFactory.getInstance(EventBusMessageModule.obj);
		ObjEventBusMessage message = new ObjEventBusMessage();
		message.setType(type);
		message.setUser(user);
		message.setObj(obj);
		message.setOriginObj(originObj);
		message.setSystemFields(systemFields);
		instance.post(message);
	}

	/**
	 * These overloads pass null for whichever of originObj or systemFields is not given.
	 */
	public static void publish(Obj obj, Obj originObj, User user, EventBusMessageType type){
		publish(obj,originObj,user,type,null);
	}

	public static void publish(Obj obj, User user, EventBusMessageType type, List<String> systemFields){
		publish(obj,null,user,type,systemFields);
	}

	public static void publish(Obj obj, User user, EventBusMessageType type){
		publish(obj,null,user,type);
	}

	public String buildFormPackingSqlwhere(List<String> ebdfObjId,String tenantKey){
		// For ids ["5","9"] whose forms are 100 and 200, the result is "form_id in (100,200)"; the
		// last comma is replaced by ")", and null comes back when no form ids are found.
		StringBuffer sb = new StringBuffer("form_id in (");
		List<String> formIds = new ArrayList<>();
		List<Long> objIds = ebdfObjId.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());

		List<Obj> objs = objDao.getFormIdByIds(objIds,tenantKey);
		if (Util.isNotEmpty(objs)) {
			formIds = objs.stream().map(Obj::getFormId).collect(Collectors.toList());
		}
		if (CollectionUtils.isNotEmpty(formIds)) {
			for(String formId : formIds){
				sb.append(formId).append(",");
			}
			sb.replace(sb.lastIndexOf(","),sb.length(),")");
			return sb.toString();
		}else{
			return null;
		}
	}

	/**
	 * 处理多语言对象
	 */
	public void handleMultiLangSetForObj(ObjMultilingual objMultilingual,Obj obj,SimpleEmployee employee) {
		if(Util.isNotEmpty(objMultilingual)) {
			// After the bulk copy, each multilingual property is set explicitly: a Map gives the
			// value under nameAlias plus its label id, while a plain value is converted to a
			// string.
			BeanUtils.copyProperties(objMultilingual,obj);
			if (objMultilingual.getName() instanceof Map) {
				Map<String ,Object> objNameMap = (Map<String, Object>) objMultilingual.getName();
				obj.setName(Util.null2String(objNameMap.get("nameAlias")));
				obj.setObjNameLabelId(Util.getLongValue(Util.null2String(objNameMap.get("nameAliasLabelId"))));
				syncMultilangsetValue(objNameMap);
			} else if (Util.isNotEmpty(objMultilingual.getName())) {
				obj.setName(Util.null2String(objMultilingual.getName()));
			}

			if (objMultilingual.getDescription() instanceof Map) {
				Map<String ,Object> descriptionMap = (Map<String, Object>) objMultilingual.getDescription();
				obj.setDescription(Util.null2String(descriptionMap.get("nameAlias")));
				obj.setDescriptionLabelid(Util.getLongValue(Util.null2String(descriptionMap.get("nameAliasLabelId"))));
				syncMultilangsetValue(descriptionMap);
			} else if (objMultilingual.getDescription() != null){
				obj.setDescription(Util.null2String(objMultilingual.getDescription()));
			}

			if (objMultilingual.getShowName() instanceof Map) {
				Map<String ,Object> showNameMap = (Map<String, Object>) objMultilingual.getShowName();
				obj.setShowName(Util.null2String(showNameMap.get("nameAlias")));
				obj.setShowNameLabelId(Util.getLongValue(Util.null2String(showNameMap.get("nameAliasLabelId"))));
				syncMultilangsetValue(showNameMap);
			} else if (Util.isNotEmpty(objMultilingual.getShowName())){
				obj.setShowName(Util.null2String(objMultilingual.getShowName()));
			}

			if (objMultilingual.getShowPageName() instanceof Map) {
				Map<String ,Object> showPageNameMap = (Map<String, Object>) objMultilingual.getShowPageName();
				obj.setShowPageName(Util.null2String(showPageNameMap.get("nameAlias")));
				obj.setShowPageNameLabelId(Util.getLongValue(Util.null2String(showPageNameMap.get("nameAliasLabelId"))));
				syncMultilangsetValue(showPageNameMap);
			} else if (Util.isNotEmpty(objMultilingual.getShowPageName())){
				obj.setShowPageName(Util.null2String(objMultilingual.getShowPageName()));
			}

			//更新扩展函数的名称
			if (objMultilingual.getVformSourceName() instanceof Map) {
				Map<String ,Object> vformSourceNameMap = (Map<String, Object>) objMultilingual.getVformSourceName();
				String vformSourceName = Util.null2String(vformSourceNameMap.get("nameAlias"));
				obj.setVformSourceName(vformSourceName);
				// The virtual-form source name is stored by object id and column key, not by a
				// label id.
				mutilangSetUtil.handleMultilingSet(objMultilingual.getId(), vformSourceNameMap, employee,"ebdf_obj.vform_source_name");
			} else{
				obj.setVformSourceName(Util.null2String(objMultilingual.getVformSourceName()));
			}
		}
	}

	/**
	 * 回显数据处理
	 */
	public String handleMultiLangSetForObjMultilingual(ObjMultilingual objMultilingual,Obj obj,SimpleEmployee employee) {
		// Reverse of handleMultiLangSetForObj: each property becomes either a packed multilingual
		// map or a plain string; the result is in objMultilingual, and the returned name stays "".
		String name = "";
		if(Util.isNotEmpty(obj)) {
			BeanUtils.copyProperties(obj,objMultilingual);
			objMultilingual.setName(handleMultilingualProperty(obj.getName(),obj.getObjNameLabelId(),employee));
            objMultilingual.setDescription(handleMultilingualProperty(obj.getDescription(),obj.getDescriptionLabelid(),employee));
			objMultilingual.setShowName(handleMultilingualProperty(obj.getShowName(),obj.getShowNameLabelId(),employee));
			objMultilingual.setShowPageName(handleMultilingualProperty(obj.getShowPageName(),obj.getShowPageNameLabelId(),employee));
			//更新扩展函数的名称
			String vformSourceName = mutilangSetUtil.getMultilingualName(obj.getVformSourceName(),obj.getId(),"ebdf_obj.vform_source_name",employee.getEmployeeId(), employee.getTenantKey());
			objMultilingual.setVformSourceName(vformSourceName);
		}
		return name;
	}

	public Object handleMultilingualProperty(String propertyValue,Long labelId,SimpleEmployee employee){
		// A missing label id or -1 gives the plain string; any other id gives the map from
		// packingMultilangsetMap.
		if (Util.isNotEmpty(labelId) && !labelId.equals((long) -1)) {
			return packingMultilangsetMap(propertyValue,labelId,employee);
		}
		return Util.null2String(propertyValue);
	}

	public Map<String,EbuilderActionJavaCode> getObjActionAdr(Map<String,EbuilderActionJavaCode> objActionMap, Long formId, String operateType){
		// Class paths come from the cache for this formId as a comma-separated list; each entry is
		// matched to a bean, and matching beans are added to the caller's map and returned.
		String classPath = "";
		EbuilderObjActionComInfo cacheById = comInfoCache.getCacheById(EbuilderObjActionComInfo.class, formId);
		if(Util.isNotEmpty(cacheById)){
			classPath = cacheById.getClassPath();
			cacheById.getObjId();
		}
		List<String> addressList = new ArrayList<>();
		if (Util.isNotEmpty(classPath)) {
			addressList.addAll(Arrays.asList(classPath.split(",")));
		}
		// getBeansOfType keys the map by bean name, so each cleaned class path must equal a bean
		// name to match.
		Map<String, EbuilderActionJavaCode> actionServiceMap = beanFactory.getBeansOfType(EbuilderActionJavaCode.class);
		for (String addr : addressList) {
			if (addr.endsWith(".java")) {
				// Strips ".java" or ".class", so "a.B.java" looks up the bean "a.B".
				addr = addr.substring(0, addr.length() - 5);
			}
			if (addr.endsWith(".class")) {
				addr = addr.substring(0, addr.length() - 6);
			}
			EbuilderActionJavaCode actionServiceImpl = actionServiceMap.get(addr);
			if (Util.isEmpty(actionServiceImpl)) {
				continue;
			}
			// operateType is set on the bean instance from the factory before it goes into the
			// map.
			actionServiceImpl.setOperateType(operateType);
			objActionMap.put(addr,actionServiceImpl);
		}
		return objActionMap;
	}

	/**
	 * Maps each title anchor's HTML to its field id and each label span's HTML to its label text;
	 * a repeated placeholder gives the same key again.
	 */
	public static Map<String,String> getTitlePlaceholderMap(String template){
		Pattern r = Pattern.compile(dn_pattern);
		Matcher m = r.matcher(template);
		Map<String,String> toReplaceMap = new HashMap<>();
		while (m.find()) {
			String s = m.group();
			String s1 = s.replaceAll(dn_prefixStr, "");
			int n = s1.indexOf("\"");
			String fieldId = s1.substring(0, n);
			toReplaceMap.put(s,fieldId);
		}
		Pattern labelPattern = Pattern.compile(label_pattern);
		Matcher labelMatcher = labelPattern.matcher(template);
		while (labelMatcher.find()) {
			String labelStr = labelMatcher.group();
			// For `<span data-id="42" data-type="label">Title</span>` the remainder is `42"
			// data-type="label">Title</span>`, so the id is 42 and the text between the first ">"
			// and the last "<" is "Title".
			String noPrefixStr = labelStr.replaceAll(label_prefixStr, "");
			int n = noPrefixStr.indexOf("\"");
			Long labelId = Util.getLongValue(noPrefixStr.substring(0, n));
			int labelNameStartIndex = noPrefixStr.indexOf(">");
			int labelNameEndIndex = noPrefixStr.lastIndexOf("<");
			String labelName = noPrefixStr.substring(labelNameStartIndex + 1, labelNameEndIndex);
			// The span's own text is passed to SystemEnv.getHtmlLabelName along with the id.
			String htmlLabelName = SystemEnv.getHtmlLabelName(labelId.longValue(), labelName);
			toReplaceMap.put(labelStr,htmlLabelName);
		}
		return toReplaceMap;
	}

	/**
	 * 是否可以建物理表
	 */
	public boolean canCreatePhysaicalTable(FormCompParam formCompParam,SimpleEmployee user){
		boolean isPhysical = false;
		try {
			// Only the first entry of the storage setting counts; true only when it is "physical",
			// and any exception leaves the result false.
			WeaResult<List<String>> formStorageSetting = formCompService.queryFormStorageSetting(new FormCompParam(),user);
			if(Util.isNotEmpty(formStorageSetting) && Util.isNotEmpty(formStorageSetting.getData())){
				List<String> data = formStorageSetting.getData();
				String tableType = data.get(0);
				if(Util.equals("physical",tableType)){
					isPhysical = true;
				}
			}
		} catch (Exception e) {
			//ignore
		}
		return isPhysical;
	}
}
