/*
 * Spring component that keeps the flat ebdf_data rows and the per-record permission data in step
 * with stored form values. It also checks a user's rights on a record and builds record display
 * names from a name template. The sync paths (batchSyncData into innerBatchSyncData, and syncData)
 * read values through DataPublicDao and write them to FIELD_<number> columns. They then gather
 * creator, flow and permission-field values into a map that PermissSpecificService turns into data
 * permissions; setMultiSelectFieldValues and getDetailFieldValue fill that same map first.
 * Permission checks test creator, merged rules, shares and extended permissions in that order, and
 * name generation swaps template anchor tags for formatted column values before markup is
 * stripped.
 */
package com.zalmevel.ebuilder.form.data.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.form.browser.BrowserFieldTypeConfig;
import com.zalmevel.common.form.browser.FdBrowserDataDto;
import com.zalmevel.common.form.browser.data.FormBrowserEntityDto;
import com.zalmevel.common.form.browser.util.FormBrowserUtil;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.hrm.dto.result.extra.QueryExtraBaseInfoResult;
import com.zalmevel.common.hrm.service.extra.HrmCommonExtraOrganizationService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissionExtendService;
import com.zalmevel.ebuilder.form.base.utils.BaseTransMethod;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.SlowLogUtil;
import com.zalmevel.ebuilder.form.base.utils.app.AppUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.right.RightSqlUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.entity.permission.PermissionExtendResult;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import com.zalmevel.ebuilder.form.common.entity.data.GenerateData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.share.ShareData;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.permission.PermissionBaseService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataPublicDao;
import com.zalmevel.ebuilder.form.data.dao.data.EbdfDataDao;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.ebuilder.form.form.EBFormBrowserApiService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.ibatis.executor.resultset.DefaultResultSetHandlerThreadLocal;
import org.jetbrains.annotations.Nullable;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * 数据工具类
 */
@Component
public class DataUtil {

	private static final Logger log = LoggerFactory.getLogger(DataUtil.class);

	@Autowired
	private DataDao dataDao;

	@Autowired
	private ObjDao objDao;

	@Autowired
	private FieldService fieldService;

	@Qualifier("permissSpecificService")
	@Autowired
	private PermissSpecificService permissSpecificService;

	@Autowired
	private PermissionExtendService permissionExtendService;

	@Autowired
	private PermissionUtils permissionUtils;

	@Autowired
	private PermissionMergeService permissionMergeService;

	@Autowired
	private BaseTransMethod baseTransMethod;

	@Autowired
	private FieldDao fieldDao;

	@Autowired
	private RightSqlUtil rightSqlUtil;

	@Autowired
	@Qualifier("PermissionServiceImpl")
	private PermissionService permissionService;

	@Autowired
	private HrmCommonExtraOrganizationService hrmCommonExtraOrganizationService;

	@Autowired
	private BaseRightUtil baseRightUtil;

	@Autowired
	private EbdfEncryptHelper encryptHelper;

	@Autowired
	private AppUtil appUtil;

	@Autowired
	private EbdfDataDao ebdfDataDao;

	@Autowired
	private ClassficationHelper classficationHelper;

	/**
	 * Matches one anchor element whose contenteditable is "false" and whose data-id is all digits,
	 * with inner text that contains no further "<a". This is the shape of a field reference inside
	 * a data-name template.
	 */
	public static String dn_pattern = "<a\\s+contenteditable=\"false\"\\s+data-id=\"\\d+\">((?!<a).)*</a>";
	/**
	 * Literal form of the anchor prefix, meant for plain contains checks where the exact spacing
	 * is known.
	 */
	public static String dn_prefixContainsStr = "<a contenteditable=\"false\" data-id=\"";
	/**
	 * Regex form of the same prefix: \s+ accepts any run of whitespace between attributes.
	 * Removing it from a matched anchor leaves the data-id digits at the start of the string.
	 */
	public static String dn_prefixStr = "<a\\s+contenteditable=\"false\"\\s+data-id=\"";

	@Autowired
	private FormDataService formDataService;

	@Autowired
	private DataSqlUtil dataSqlUtil;

	@Autowired
	private FieldPublicDao fieldPublicDao;

	@Autowired
	private PermissionBaseService permissionBaseService;

	@Autowired
	private EbuilderFlowForFormRPCService formRPCService;

	@Autowired
	private EbCache cache;

	@Autowired
	private FormUtil formUtil;

	@Autowired
	private EbuilderConfiguration ebuilderConfiguration;

	@Autowired
	private EBFormBrowserApiService ebFormBrowserApiService;

	@Autowired
	private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;

	@Autowired
	private PhysicalTableDataDao physicalTableDataDao;

	@Autowired
	private DataPublicDao dataPublicDao;

	/**
	 * Holds the four permission names data_read, data_update, data_delete and data_comment. The
	 * static block below fills it once, when the class is loaded.
	 */
	public static List<String> dataPermissions = new ArrayList<>();

	static {
		dataPermissions.add("data_read");
		dataPermissions.add("data_update");
		dataPermissions.add("data_delete");
		dataPermissions.add("data_comment");
	}

	public Map<String, Object> getFieldDataByDataId(Long dataId, String tenantKey) {
		Map<String, Object> allFieldInfo = dataDao.getDataByDataId(tenantKey, dataId);
		String formDataId = StringUtils.toString(allFieldInfo.get("form_data_id"));
		String objId = StringUtils.toString(allFieldInfo.get("obj_id"));
		Map<String, Object> fieldValues = new HashMap<String, Object>();
		String multiFieldIds = "";
		Map<String, String> fieldIdToFieldName = new HashMap<String, String>();
		if (multiFieldIds.endsWith(",")) {
			multiFieldIds = multiFieldIds.substring(0, multiFieldIds.length() - 1);
		}
		if (!StringUtils.isEmpty(multiFieldIds)) {
			multiFieldIds = Util.converString(multiFieldIds);
			List<Map<String, Object>> multiDatas = dataDao
					.executeSelectSql("select fo.option_id,fd.field_id from formdata_option fo left join formdata_detail fd on" +
							" fo.DATA_DETAILS =fd.ID where fd.FIELD_ID  in (" + multiFieldIds + ") and fo.TENANT_KEY='" + tenantKey
							+ "' and fd.FORM_DATA =" + formDataId);
			for (Map<String, Object> data : multiDatas) {
				String optionId = StringUtils.toString(data.get("option_id"));
				String fieldId = StringUtils.toString(data.get("field_id"));

				String fieldName = fieldIdToFieldName.get(fieldId);
				String fieldValue = StringUtils.toString(fieldValues.get(fieldName));
				if (StringUtils.isEmpty(fieldValue)) {
					fieldValue = optionId;
				} else {
					fieldValue += ("," + optionId);
				}

				fieldValues.put(fieldName, fieldValue);
			}

		}

		return fieldValues;
	}

	/**
	 * 批量同步数据表数据
	 *
	 * @param user
	 * @param objId
	 * @param datas
	 * @param from
	 * @param clearOrgs 是否只同步除组织字段以外的字段
	 */
	public void batchSyncData(User user, Long objId, List<Data> datas, String from, boolean clearOrgs) {
		// An empty update list is read by the overload as "sync every synced field", so this call
		// refreshes all columns.
		batchSyncData(user, objId, datas, from, new ArrayList<>(), clearOrgs);
	}

	/**
	 * 批量同步数据表数据
	 *
	 * @param user
	 * @param objId
	 * @param datas
	 * @param from
	 * @param updateFields 需要更新的字段.空标识更新所有字段
	 * @param clearOrgs    是否只同步除组织字段以外的字段
	 */
	public void batchSyncData(User user, Long objId, List<Data> datas, String from, List<Long> updateFields, boolean clearOrgs) {
		// Deleted fields are left out here. updateFields is matched against Field ids, while every
		// map built below is keyed by the field name.
		List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(user, objId);
		if (!updateFields.isEmpty()) {
			fields = fields.stream().filter(n -> updateFields.contains(n.getId())).collect(Collectors.toList());
		}
		// The permission field list is fetched before the empty-field check. When no fields
		// remain, the method returns without creating any data permissions, unlike syncData, which
		// still creates them.
		List<Map<String, Object>> permissionFields = permissionMergeService.getPermissionField(objId, user.getTenantKey());
		if (fields == null || fields.isEmpty()) {
			return;
		}
		// 分批同步
		List<String> fieldIds = new ArrayList<>(fields.size());
		List<Long> formFieldIds = new ArrayList<>(fields.size());
		Map<String, Integer> fieldIdNumbersMap = new HashMap<>();
		Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<>();
		// A field's name doubles as its form field id. Names that do not parse as a long are kept
		// out of formFieldIds, so no values are queried for them. They still get entries in
		// fieldIds and in the number and multi-select maps.
		for (Field field : fields) {
			String name = field.getName();
			try {
				formFieldIds.add(Long.parseLong(name));
			} catch (Exception e) {
			}
			fieldIds.add(name);
			fieldIdNumbersMap.put(name, field.getNumber());
			fieldIdMultiSelectsMap.put(name, field.getMultiSelect());
		}
		List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(objId,
				user.getTenantKey());

		// Only the fieldId of each detail permission field is kept. getDetailFieldValue later
		// turns these ids into field_<id> permission keys.
		List<Long> permissionDetailFieldIds = permissionDetailFields.stream()
				.map(field -> (Util.getLongValue(Util.null2String(field.get("fieldId")))))
				.collect(Collectors.toList());


		// 获取系统配置属性 批量同步数据最大值 使用表单字段数量分批次
		Integer batchSyncDataMaxCount = DefaultResultSetHandlerThreadLocal.mybatisExternalBigSqlLimitSize;
		// Any failure while reading the setting, including a null value being unboxed in the
		// comparison, is logged and the MyBatis limit is kept.
		try {
			Integer ebMaxCount = ebuilderConfiguration.getDataConfig().getBatchSyncDataMaxCount();
			if (ebMaxCount < batchSyncDataMaxCount) {
				batchSyncDataMaxCount = ebMaxCount;
			}
		} catch (Exception e) {
			log.error("获取批量同步数据最大条数失败", e);
		}

		// Rows per batch shrink as the field count grows. For example, a cap of 10000 with 50
		// numeric field ids gives 200 rows per batch. Lists.partition needs a positive size, so
		// this relies on at least one field name being numeric and on the cap being no smaller
		// than the field count.
		int batchDataCount = batchSyncDataMaxCount / formFieldIds.size();

		// Each partition is a consecutive sublist view of datas, and only the last one can be
		// shorter than batchDataCount.
		List<List<Data>> partition = Lists.partition(datas, batchDataCount);
		if (partition.size() > 1) {
			log.info("触发分批同步数据，共{}批", partition.size());
		}
		// Batches run one after another, and each one writes to the database on its own. An
		// exception in one batch stops the later batches, but earlier batches stay written.
		for (int i = 0; i < partition.size(); i++) {
			log.info("分批同步数据，第{}批，共{}批", (i + 1), partition.size());
			innerBatchSyncData(user, objId, partition.get(i), from, clearOrgs, formFieldIds, permissionFields,
					fieldIdMultiSelectsMap, fieldIdNumbersMap, fieldIds, permissionDetailFieldIds);
		}

	}

	/**
	 * 批量同步数据表数据
	 *
	 * @param user
	 * @param objId
	 * @param datas
	 * @param from
	 * @param clearOrgs 是否只同步除组织字段以外的字段
	 */
	protected void innerBatchSyncData(User user, Long objId, List<Data> datas, String from, boolean clearOrgs,
									  List<Long> formFieldIds, List<Map<String, Object>> permissionFields,
									  Map<String, Boolean> fieldIdMultiSelectsMap, Map<String, Integer> fieldIdNumbersMap,
									  List<String> fieldIds, List<Long> permissionDetailFieldIds) {
		// formDataIds keeps the order of datas. Later helpers match ids in this list to data ids
		// by position or through the map below.
		List<Long> formDataIds = datas.stream().map(Data::getFormDataId).collect(Collectors.toList());

		// 将formDataId和dataId结合，方便下文获取
		Map<Long, Long> dataIdToFormDataId = datas.stream()
				.collect(Collectors.toMap(Data::getId, Data::getFormDataId));

		// One query loads the stored values of every form data row in the batch for all numeric
		// field ids, scoped to the calling employee.
		List<FormFieldValue> dataFieldValues = dataPublicDao.getFormFieldValues(formDataIds, formFieldIds,
				UserUtils.getEmployee(user.getEmployeeId(), user.getTenantKey()));
		// Groups the values by form data id so each Data finds its own values without another
		// query.
		Map<Long, List<FormFieldValue>> dataFieldValueMap = dataFieldValues.stream()
				.collect(Collectors.groupingBy(FormFieldValue::getFormDataId));

		List<EbdfData> ebdfDatas = new ArrayList<>();
		Map<Long, Map<String, String>> dataPermissionfieldValuesMap = new HashMap<>();
		// For each Data, dataObject mirrors the ebdf_data row as "id" plus "field<number>" keys,
		// and fieldValuesMap holds the raw value per field id. permissionfieldValuesMap collects
		// creator, flowId, flowStatus and field_<number> entries for permission creation.
		datas.forEach(data -> {
			JSONObject dataObject = new JSONObject();
			dataObject.put("id", data.getId());
			Map<String, String> fieldValuesMap = new HashMap<>();
			Map<String, String> permissionfieldValuesMap = new HashMap<>();
			// A missing or unparseable creator becomes 0 here. syncData looks the creator up from
			// the database instead.
			Long creator = Util.getLongValue(data.getCreator(), 0L);
			fieldValuesMap.put("creator", Util.null2String(creator));
			permissionfieldValuesMap.put("creator", Util.null2String(creator));
			long flowId = data.getFlowId();
			String flowStatus = data.getFlowStatus();
			permissionfieldValuesMap.put("creator", Util.null2String(creator));
			permissionfieldValuesMap.put("flowId", StringUtils.toString(flowId));
			permissionfieldValuesMap.put("flowStatus", flowStatus);
			List<FormFieldValue> fieldValues = dataFieldValueMap.get(data.getFormDataId());

			// 赋值给ebdf_data
			if (fieldValues != null && !fieldValues.isEmpty()) {
				for (FormFieldValue fieldValue : fieldValues) {
					String fieldId = fieldValue.getFieldId().toString();
					String fieldType = fieldValue.getFieldType();
					// Values without a field type are skipped entirely: no column value and no
					// permission value.
					if (fieldType == null) {
						continue;
					}

					// 检查是否权限字段
					boolean isPermissionField = false;
					// Linear scan over the permission field list. A field counts as a permission
					// field when its id string equals the entry's fieldId.
					for (Map<String, Object> permissionField : permissionFields) {
						if (Util.null2String(permissionField.get("fieldId")).equals(fieldId)) {
							isPermissionField = true;
							break;
						}
					}

					// Option-based fields and switches store their option id in the column. For
					// multi-select fields the continue skips both the column and the permission
					// entry. Their permission values are filled later by
					// setMultiSelectFieldValues.
					if (ComponentKeyUtil.isDoMultiSelect(fieldType)
							|| ComponentKeyAndDesc.Switch.getComponentKey().equals(fieldType)) {
						Boolean multiSelect = fieldIdMultiSelectsMap.get(fieldId);
						if (multiSelect != null && multiSelect) {
							// 多选框只存解析后的
							continue;
						}
						String fieldOptionId = fieldValue.getFieldOptionId();
						fieldValuesMap.put(fieldId, fieldOptionId);
					} else {
						// TextArea columns hold the text record's id, not the text itself.
						if (fieldType.equals("TextArea")) {
							fieldValuesMap.put(fieldId, fieldValue.getFieldTextId());
						} else if ("Number".equals(fieldType)) {
							// A null number is turned into an empty string before it goes into the
							// map.
							String numberValue = fieldValue.getFieldValue();
							if (numberValue == null) {
								numberValue = "";
							}
							fieldValuesMap.put(fieldId, numberValue);
						} else {
							fieldValuesMap.put(fieldId, fieldValue.getFieldValue());
						}
					}
					// The permission entry always stores the option id, whatever the field type,
					// under the key field_<number>. For example, a field with number 7 gives the
					// key "field_7".
					if (isPermissionField) {
						String key = "field_" + fieldIdNumbersMap.get(fieldId);
						permissionfieldValuesMap.put(key, fieldValue.getFieldOptionId());
					}
				}
				// Writes a key for every synced field, including fields with no stored value for
				// this row, so updateBatchSelective sees the whole column set.
				for (String fieldId : fieldIds) {
					String fieldValue = Util.null2String(fieldValuesMap.get(fieldId));
					Integer fieldNumber = fieldIdNumbersMap.get(fieldId);
					dataObject.put("field" + fieldNumber, fieldValue);
				}

				// The JSON round trip binds the "id" and "field<number>" keys onto same-named
				// EbdfData properties.
				EbdfData ebdfData = JSONUtil.parse(dataObject.toJSONString(), EbdfData.class);
				ebdfData.setAddBatchId(data.getAddBatchId());
				ebdfData.setUpdateBatchId(data.getUpdateBatchId());
				// Only a "flow" source, matched without regard to case, marks the row as flow
				// data. A blank current step is stored as "0".
				if ("flow".equalsIgnoreCase(from)) {
					ebdfData.setFlowId(flowId);
					ebdfData.setFlowStatus(flowStatus);
					ebdfData.setIsFlow(1);
					String currentStep = Util.isEmpty(data.getCurrentStep()) ? "0" : data.getCurrentStep();
					ebdfData.setCurrentStep(currentStep);
				}

				// With clearOrgs the row also gets status, name, updater and update time.
				// Classification is written only when it is above 0, and its expiry only when it
				// is non-empty. An unparseable status becomes 1.
				if (clearOrgs) {
					if (Objects.nonNull(data.getDataStatus())) {
						ebdfData.setDataStatus(Util.getIntValue(data.getDataStatus(), 1));
					}
					ebdfData.setName(data.getName());
					if (Objects.nonNull(data.getClassification()) && data.getClassification() > 0) {
						ebdfData.setClassification(data.getClassification());
					}
					if (!Util.isEmpty(data.getClassificationExpire())) {
						ebdfData.setClassificationExpire(data.getClassificationExpire());
					}
					ebdfData.setUpdater(user.getEmployeeId());
					ebdfData.setUpdateTime(DateUtils.getCurrentTimestamp());
				}

				ebdfDatas.add(ebdfData);
			}
			dataPermissionfieldValuesMap.put(data.getId(), permissionfieldValuesMap);
		});
		// Rows are written in groups of 50 per updateBatchSelective call.
		List<List<EbdfData>> partition = Lists.partition(ebdfDatas, 50);

		partition.forEach(p -> ebdfDataDao.updateBatchSelective(p));
		// 处理多选字段权限

		List<Long> dataIds = datas.stream().map(Data::getId).collect(Collectors.toList());
		setMultiSelectFieldValues(permissionFields, fieldIdMultiSelectsMap, fieldIdNumbersMap, dataIds, formDataIds,
				dataPermissionfieldValuesMap, dataIdToFormDataId);

		// 处理明细数据权限
		getDetailFieldValue(dataIds, formDataIds, permissionDetailFieldIds, dataPermissionfieldValuesMap,
				(SimpleEmployee) user);

		// clearOrgs is passed through to permission creation together with the merged per-data
		// field values.
		permissSpecificService.batchCreateDataPermissions(user.getTenantKey(), objId, dataPermissionfieldValuesMap,
				dataIds, clearOrgs);

	}

	public void setMultiSelectFieldValues(List<Map<String, Object>> permissionFields,
			Map<String, Boolean> fieldIdMultiSelectsMap, Map<String, Integer> fieldIdNumbersMap,
			List<Long> dataIds, List<Long> formDataIds, Map<Long, Map<String, String>> dataPermissionfieldValuesMap,
			Map<Long, Long> dataIdToFormDataId) {

		// Only permission fields flagged as multi-select in this sync are kept. A field that is
		// missing from the flag map, or whose flag is null, is dropped.
		List<Map<String, Object>> multPermissionFields = permissionFields.stream()
				.filter(e -> fieldIdMultiSelectsMap.containsKey(Util.null2String(e.get("fieldId")))
						&& Boolean.TRUE.equals(fieldIdMultiSelectsMap.get(Util.null2String(e.get("fieldId")))))
				.collect(Collectors.toList());
		// The ids are parsed from the kept entries. They are used both for the option query and
		// for the field number lookup.
		List<Long> multPermissionFieldIds = multPermissionFields.stream()
				.map(e -> Util.getLongValue(Util.null2String(e.get("fieldId")))).collect(Collectors.toList());
		// No work is done without multi-select permission fields or without data ids, and the
		// permission maps are left as they are.
		if (CollectionUtils.isEmpty(multPermissionFieldIds) || CollectionUtils.isEmpty(dataIds)) {
			return;
		}
		// 批量获取所有需要处理的多选字段值
		Map<Long, Map<Long, String>> multFieldValues = multFieldValues(formDataIds, multPermissionFieldIds, "optionId");
		// Runs for each field and each data id. Every data id gets a map entry even when it has no
		// value. Maps are fetched and put back, so values added for earlier fields are kept.
		for (Long multPermissionFieldId : multPermissionFieldIds) {
			for (Long dataId : dataIds) {
				Map<String, String> permissionfieldValuesMap = Optional
						.ofNullable(dataPermissionfieldValuesMap.get(dataId)).orElse(new HashMap<>());
				Long formDataId = dataIdToFormDataId.get(dataId);
				Map<Long, String> fieldValue = multFieldValues.get(formDataId);
				if (Objects.nonNull(fieldValue)) {
					String value = fieldValue.get(multPermissionFieldId);

					if (!Util.isEmpty(value)) {
						// The key uses the field number looked up by the id string, so the id must
						// appear in fieldIdNumbersMap. An empty value leaves any earlier entry
						// under that key untouched.
						String key = "field_" + fieldIdNumbersMap.get(Util.null2String(multPermissionFieldId));
						permissionfieldValuesMap.put(key, value);
					}
				}

				dataPermissionfieldValuesMap.put(dataId, permissionfieldValuesMap);
			}
		}
	}

	/**
	 * Loads all option rows for the given form data and fields in one query. The result is form
	 * data id → field id → comma-joined values taken from the valueKey column. Form data with no
	 * rows at all are absent from the result, and requested fields with no rows map to "".
	 */
	private Map<Long, Map<Long, String>> multFieldValues(List<Long> formDataIds, List<Long> multPermissionFieldIds, String valueKey) {
		Map<Long, Map<Long, String>> values = new HashMap<>();
		List<String> tempFormDataIds = formDataIds.stream().map(e -> Util.null2String(e)).collect(Collectors.toList());
		List<Map<String, Object>> dataOptionValue = objDao.dataOptionValue(tempFormDataIds, multPermissionFieldIds);
		if (CollectionUtils.isEmpty(dataOptionValue)) {
			return values;
		}

		// Rows are grouped by the string form of formDataId. Comparing strings lets Long ids match
		// whatever numeric type the query returns.
		Map<String, List<Map<String, Object>>> formDataIdValues = dataOptionValue.stream().collect(Collectors.groupingBy(e -> Util.null2String(e.get("formDataId"))));

		for (Long formDataId : formDataIds) {
			List<Map<String, Object>> fieldValue = formDataIdValues.get(Util.null2String(formDataId));
			if (CollectionUtils.isEmpty(fieldValue)) {
				continue;
			}
			// Groups one form data's rows by field id, parsed to Long so it matches the requested
			// ids.
			Map<Long, List<Map<String, Object>>> fieldIdToValue = fieldValue.stream().collect(Collectors.groupingBy(e -> Util.getLongValue(Util.null2String(e.get("fieldId")))));
			Map<Long, String> fieldIdValueMap = new HashMap<>();
			for (Long multPermissionFieldId : multPermissionFieldIds) {
				List<Map<String, Object>> tempValues = fieldIdToValue.get(multPermissionFieldId);
				// Worked example: rows with optionId 11 and 12 for field 3 produce v = "11,12".
				// Rows whose value is empty are skipped, so they add no stray commas.
				String v = "";
				if (!CollectionUtils.isEmpty(tempValues)) {
					for (Map<String, Object> tempValue : tempValues) {
						String optionId = Util.null2String(tempValue.get(valueKey));
						if (Util.isEmpty(optionId)) {
							continue;
						}
						if (Util.isEmpty(v)) {
							v += optionId;
						} else {
							v += ("," + optionId);
						}
					}

				}
				fieldIdValueMap.put(multPermissionFieldId, v);
			}
			values.put(formDataId, fieldIdValueMap);
		}
		return values;
	}

	public void syncData(User user, Data data, boolean clearOrgs) {
		// The empty list means every synced field is written, as in batchSyncData.
		syncData(user, data, new ArrayList<>(), clearOrgs);
	}

	/**
	 * 同步数据表数据
	 *
	 * @param user
	 * @param data
	 * @param updateFields 需要更新的字段.空标识更新所有字段
	 * @param clearOrgs    是否只同步除组织字段以外的字段
	 */
	public void syncData(User user, Data data, List<Long> updateFields, boolean clearOrgs) {
		String tenantKey = user.getTenantKey();
		// A one-element list lets the single-row sync reuse the batch value query.
		List<Long> formDataIds = new ArrayList<>(1);
		formDataIds.add(data.getFormDataId());

		List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(user, data.getObjId());
		if (!updateFields.isEmpty()) {
			fields = fields.stream().filter(n -> updateFields.contains(n.getId())).collect(Collectors.toList());
		}

		Map<String, String> permissionfieldValuesMap = new HashMap<>();
		Long creator = Util.getLongValue(data.getCreator(), 0L);
		// A creator of 0, meaning missing or unparseable, is replaced by the creator stored for
		// the data id.
		if (creator == 0) {
			creator = dataDao.getCreatorById(data.getId(), user.getTenantKey());
		}
		long flowId = data.getFlowId();
		String flowStatus = data.getFlowStatus();
		permissionfieldValuesMap.put("creator", Util.null2String(creator));
		permissionfieldValuesMap.put("flowId", StringUtils.toString(flowId));
		permissionfieldValuesMap.put("flowStatus", flowStatus);

		List<Map<String, Object>> permissionFields = permissionMergeService.getPermissionField(data.getObjId(),
				user.getTenantKey());

		// With no syncable fields the row is not updated, but permissions are still created from
		// the creator and flow values alone.
		if (fields == null || fields.isEmpty()) {
			// 没有字段时也创建数据权限
			permissSpecificService.createDataPermissions(tenantKey, data.getObjId(), permissionfieldValuesMap,
					data.getId(), clearOrgs);
			return;
		}

		List<String> fieldIds = new ArrayList<>(fields.size());
		List<Long> formFieldIds = new ArrayList<>(fields.size());
		Map<String, Integer> fieldIdNumbersMap = new HashMap<>();
		Map<String, Boolean> fieldIdMultiSelectsMap = new HashMap<>();
		// Same field bookkeeping as batchSyncData. Names that are not numeric are not queried, so
		// their columns end up set to null below.
		for (Field field : fields) {
			String name = field.getName();
			try {
				formFieldIds.add(Long.parseLong(name));
			} catch (Exception e) {
			}
			fieldIds.add(name);
			fieldIdNumbersMap.put(name, field.getNumber());
			fieldIdMultiSelectsMap.put(name, field.getMultiSelect());
		}

		List<FormFieldValue> fieldValues = dataPublicDao.getFormFieldValues(formDataIds, formFieldIds,
				UserUtils.getEmployee(user.getEmployeeId(), user.getTenantKey()));

		// 拼接SQL
		StringBuilder sql = new StringBuilder("UPDATE ebdf_data SET ");
		Map<String, String> fieldValuesMap = new HashMap<>();
		fieldValuesMap.put("creator", Util.null2String(creator));
		if (fieldValues != null && !fieldValues.isEmpty()) {
			// 赋值给ebdf_data
			for (FormFieldValue fieldValue : fieldValues) {
				String fieldId = fieldValue.getFieldId().toString();
				String fieldType = fieldValue.getFieldType();
				if (fieldType == null) {
					// 异常数据
					continue;
				}
				// 检查是否权限字段
				boolean isPermissionField = false;
				for (Map<String, Object> permissionField : permissionFields) {
					if (Util.null2String(permissionField.get("fieldId")).equals(fieldId)) {
						isPermissionField = true;
						break;
					}
				}

				// Unlike the batch path, a switch is not treated as option-based here. It falls to
				// the else branch and stores its plain field value.
				if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
					Boolean multiSelect = fieldIdMultiSelectsMap.get(fieldId);
					if (multiSelect != null && multiSelect) {
						// 多选框只存解析后的
						if (isPermissionField) {
							List<String> tempValues = new ArrayList<>();
							tempValues.add(fieldValue.getFieldValue());
							List<String> otherParams = new ArrayList<>();
							JSONObject obj = new JSONObject();
							obj.put("tenantKey", tenantKey);
							obj.put("multiSelect", true);
							obj.put("fieldId", fieldId);
							obj.put("onlyValue", true);
							obj.put("form_data_id", data.getFormDataId());
							otherParams.add(obj.toString());
							List<String> multValues = baseTransMethod.getBrowserLinkField(tempValues, otherParams);
							if (multValues.size() > 0) {
								String key = "field_" + fieldIdNumbersMap.get(fieldId);
								permissionfieldValuesMap.put(key, multValues.get(0));
							}
						}

						continue;
					}
					String fieldOptionId = fieldValue.getFieldOptionId();
					fieldValuesMap.put(fieldId, fieldOptionId);
				} else {
					// TextArea columns hold the text record's id. Other non-option types hold the
					// plain field value.
					if (fieldType.equals("TextArea")) {
						fieldValuesMap.put(fieldId, fieldValue.getFieldTextId());
					}else {
						fieldValuesMap.put(fieldId, fieldValue.getFieldValue());
					}
				}
				if (isPermissionField) {
					String key = "field_" + fieldIdNumbersMap.get(fieldId);
					permissionfieldValuesMap.put(key, fieldValue.getFieldOptionId());
				}
			}
		}

		List<Object> params = new ArrayList<>();
		// Worked example: fields numbered 3 and 5, where only field 5 has a value "x", give
		// "UPDATE ebdf_data SET FIELD_3=null,FIELD_5=?, creator=42 WHERE TENANT_KEY=? AND ID=?"
		// with params ["x", tenantKey, id]. A missing value becomes SQL null here, while the batch
		// path writes an empty string.
		for (int i = 0; i < fieldIds.size(); i++) {
			String fieldId = fieldIds.get(i);
			if (i > 0) {
				sql.append(",");
			}
			sql.append("FIELD_");
			sql.append(fieldIdNumbersMap.get(fieldId));
			sql.append("=");
			String fieldValue = fieldValuesMap.get(fieldId);
			if (fieldValue == null) {
				sql.append("null");
			} else {
				sql.append("?");
				params.add(fieldValue);
			}
		}
		sql.append(", creator=" + creator);
		sql.append(" WHERE TENANT_KEY=?");
		params.add(tenantKey);
		sql.append(" AND ID=?");
		params.add(data.getId());
		// The column update runs before permissions are built. A failure here throws before any
		// permission work is done.
		dataDao.updateAndInsertSql(sql.toString(), params);

		// Detail permission values are added to the same map after the update, using field_<detail
		// field id> keys.
		List<Map<String, Object>> permissionDetailFields = permissionMergeService.getPermissionDetailField(data.getObjId(),
				user.getTenantKey());
		List<Long> permissionDetailFieldIds = permissionDetailFields.stream()
				.map(field -> (Util.getLongValue(Util.null2String(field.get("fieldId")))))
				.collect(Collectors.toList());
		getDetailFieldValue(data.getId(), data.getFormDataId(), permissionDetailFieldIds, permissionfieldValuesMap,
				(SimpleEmployee) user);
		// A failure while creating permissions is only logged, so the column update above stays in
		// place and the caller is not told.
		try {
			permissSpecificService.createDataPermissions(tenantKey, data.getObjId(), permissionfieldValuesMap,
					data.getId(), clearOrgs);
		} catch (Exception e) {
			log.error("==createDataPermissions fail==", e);
		}
	}

	/**
	 * Flow data whose flow status is "3" or "4" is checked against workflow data rights with type
	 * "7". Other data needs right "3" on the whole obj or the creator-self right. "3" is the same
	 * code this class passes for data_delete.
	 */
	public boolean hasDeletePermission(User user, Obj obj, Map<String, Object> data) {
		boolean canDelete = false;
		Long id = Util.getLongValue(Util.null2String(data.get("id")));
		String flowStatus = Util.null2String(data.get("flow_status"));
		String isFlow = Util.null2String(data.get("is_flow"));
		Long creator = Util.getLongValue(data.get("creator"));
		String permissionId = obj.getPermissionId();
		// The obj's permission id is mapped through getPermissionKey. When the result is empty,
		// the permission-table fallback below is skipped.
		permissionId = permissionUtils.getPermissionKey(permissionId);
		String tableName = "ebdf_data";
		if (isFlow.equals("1") && (flowStatus.equals("3") || flowStatus.equals("4"))) {
			canDelete = rightSqlUtil.hasAllWFDataRight(obj.getId(), id, (SimpleEmployee) user, "7");
		} else {
			canDelete = rightSqlUtil.hasAllDataRight(obj.getId(), (SimpleEmployee) user, "3", "obj")
					|| dataSqlUtil.checkCreatorSelfRight(creator, obj.getId(), id, "3", (SimpleEmployee) user);
		}
		// The permission-table check runs only when the earlier checks failed.
		if (!Util.isEmpty(permissionId) && !canDelete) {
			if (permissSpecificService.hasPermissions(permissionId, id, tableName, "3", (SimpleEmployee) user, obj)) {
				canDelete = true;
			}
		}
		return canDelete;
	}

	public boolean checkShareRight(Long dataId, Long objId, SimpleEmployee user, String right_type) {
		// The overload supplies empty strings for permissionId and tableName.
		return checkShareRight("", dataId, objId, "", user, right_type);
	}

	public boolean checkShareRight(String permissionId, Long dataId, Long objId, String tableName, SimpleEmployee user,
			String right_type) {
		// rightSqlUtil builds the share conditions for this user. With no conditions the user has
		// no matching share scope, so the method returns false without querying.
		String shareSqlWhere = rightSqlUtil.getShareSqlWhere(objId, user, right_type);
		if (Util.isEmpty(shareSqlWhere)) {
			return false;
		}
		// Only data_read maps to "1"; every other right type maps to "2". The LIKE test then
		// matches comma lists, for example '%2%' matches a right_type of "1,2".
		String rightTypeSql = DataPermissionTypeEnum.data_read.name().equals(right_type) ? "1" : "2";
		String shareSql = " select data_id from ebdf_share_data " + " where data_id = " + dataId + " and obj_id = " + objId
				+ " and tenant_key = '" + user.getTenantKey() + "' and delete_type = 0 "
				+ " and right_type like '%" + rightTypeSql + "%'" + shareSqlWhere + RightSqlUtil.getTimeSqlWhere();

		// A page of size one is enough, because only the existence of a matching share row
		// matters.
		Page page = new Page(1L, 1L);
		Page<Map<String, Object>> mapPage = objDao.executePageSelectSql(page, shareSql, new ArrayList<>());
		List<Map<String, Object>> records = mapPage.getRecords();
		return !CollectionUtils.isEmpty(records);
	}
	public boolean checkUserShareRight(Long dataId, Long objId, SimpleEmployee user, String right_type) {
		// Builds the current date and time as a string, which getSharingDatas uses to select
		// shares still in effect.
		String currentDateTime = DateUtils.getCurrentDateString() + " " + DateUtils.getCurrentTimeString();

		List<ShareData> sharingDatas = dataDao.getSharingDatas(dataId, objId, currentDateTime, user.getTenantKey());
		// Shares are filtered on "1" for read and "2" for update. Any other right type leaves the
		// list unfiltered.
		if (DataPermissionTypeEnum.data_read.name().equals(right_type)) {
			sharingDatas = sharingDatas
					.stream().filter(s -> Util.null2String(s.getRightType()).contains("1"))
					.collect(Collectors.toList());
		} else if(DataPermissionTypeEnum.data_update.name().equals(right_type)) {
			sharingDatas = sharingDatas
					.stream().filter(s -> Util.null2String(s.getRightType()).contains("2"))
					.collect(Collectors.toList());
		}
		// Each share's target (relation, org type and id, security levels, job level) is checked
		// against the user. The first share that matches grants the right.
		for (ShareData sharingData : sharingDatas) {
			SimpleBaseRight simpleBaseRight = new SimpleBaseRight(sharingData.getRelation(), sharingData.getOrgType(),
					sharingData.getOrgId(), user, sharingData.getContainExtra(), sharingData.getDataId(),
					sharingData.getMaxSecLevel(), sharingData.getMinSecLevel(), sharingData.getJobLevel(),
					sharingData.getJobLevelText());
			if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 判断数据权限
	 * 如果在传入的map中包含otherOperator字段值, 则获取到该员工在所属员工的兼职岗位部门权限
	 *
	 * @param user 当前登录的用户对象
	 * @param obj  当前的表单对象
	 * @param data
	 */
	public List<String> getDataPermissions(SimpleEmployee user, Obj obj, Map<String, Object> data,
										   DataPermissionTypeEnum[] dataPermissionTypes) {
		// Checks the user and the linked sub and main users one by one. Each is asked only for the
		// types not yet granted, so the result holds each granted type once. For example, if the
		// first user grants data_read, later users are checked only for the rest.
		List<SimpleEmployee> subUsers = baseRightUtil.getSubAndMainUsersV2(user);
		List<String> result = new ArrayList<>();
		for (SimpleEmployee subUser : subUsers) {
			DataPermissionTypeEnum[] needCheckRightTypes = Arrays
					.stream(dataPermissionTypes).filter(rightType -> !result.contains(rightType.name()))
					.toArray(DataPermissionTypeEnum[]::new);
			List<String> userDataPermissions = getUserDataPermissions(subUser, obj, data, needCheckRightTypes);
			result.addAll(userDataPermissions);
		}

		return result;
	}

	public List<String> getUserDataPermissions(SimpleEmployee user, Obj obj, Map<String, Object> data,
											   DataPermissionTypeEnum[] dataPermissionTypes) {
		// An empty permissionId from checkPermissionTable skips every check, so the method returns
		// an empty list.
		String tenantKey = user.getTenantKey();
		List<String> permissions = new ArrayList<>();
		Long id = Util.getLongValue(Util.null2String(data.get("id")));
		Long creator = Util.getLongValue(Util.null2String(data.get("creator")));
		Long objId = obj.getId();
		String permissionId = permissSpecificService.checkPermissionTable(obj, user);
		String tableName = "ebdf_data";
		List<DataPermissionTypeEnum> dataPermissionTypeList = Arrays.asList(dataPermissionTypes);
		if (!Util.isEmpty(permissionId)) {
			// Data that names a part-time card through otherOperator goes to the part-time branch.
			// All other data uses the obj's permission rules.
			boolean isExtra = checkExtraCardInfo(data);
			if (!isExtra) {
				// The obj's permission beans are loaded once and shared by every check added
				// below.
				List<Permission> permissionList = permissionBaseService.getPermissionBeanByObjId(objId, 1, 1, user);
				// Each requested type is added as a supplier. doAll runs them, and get collects
				// their results: the type name when granted, null otherwise. Null and empty
				// results are dropped in the loop further down. Only create, read, update and
				// delete are evaluated here, so a requested data_comment adds nothing.
				CompletableFutureUtil<String> completableFutureUtil = new CompletableFutureUtil<>("getUserDataPermissions");
				if (dataPermissionTypeList.contains(DataPermissionTypeEnum.data_create)) {
					completableFutureUtil.addSupplyFuture(()->{
						// 判断是否能够新建
						List<Permission> createPermissions = permissionList.stream()
								.filter(permission -> permission.getCodeType() != null && permission.getCodeType() == CodeType.obj)
								.collect(Collectors.toList());
						if (!CollectionUtils.isEmpty(createPermissions)) {
							boolean canCreate = false;
							for (Permission createPermission : createPermissions) {
								if (rightSqlUtil.checkRightBase(user, createPermission)) {
									canCreate = true;
									break;
								}
							}
							if (!canCreate) {
								PermissionExtendResult permissionExtend = permissionExtendService.getPermissionExtend(obj, user);
								canCreate = permissionExtend.getDataCreate();
							}
							if (canCreate) {
								return DataPermissionTypeEnum.data_create.name();
							}
						}
						return null;
					});
				}

				if (dataPermissionTypeList.contains(DataPermissionTypeEnum.data_read)) {
					completableFutureUtil.addSupplyFuture(()->{
						// Read, update and delete map to the codes "1", "2" and "3", which
						// checkDataPermissionByType matches against each permission's right types.
						if(checkDataPermissionByType(user, obj, permissionList, creator, id, permissionId, objId, tableName, "1")){
							return DataPermissionTypeEnum.data_read.name();
						}
						return null;
					});

				}
				if (dataPermissionTypeList.contains(DataPermissionTypeEnum.data_update)) {
					completableFutureUtil.addSupplyFuture(()->{
						if(checkDataPermissionByType(user, obj, permissionList, creator, id, permissionId, objId, tableName, "2")){
							return DataPermissionTypeEnum.data_update.name();
						}
						return null;
					});
				}
				if (dataPermissionTypeList.contains(DataPermissionTypeEnum.data_delete)) {
					completableFutureUtil.addSupplyFuture(()->{
						if(checkDataPermissionByType(user, obj, permissionList, creator, id, permissionId, objId, tableName, "3")){
							return DataPermissionTypeEnum.data_delete.name();
						}
						return null;
					});
				}
				completableFutureUtil.doAll();
				List<String> rights = completableFutureUtil.get();
				for (String right : rights) {
					if(Util.isNotEmpty(right)){
						permissions.add(right);
					}
				}

			} else {
				// 兼职逻辑
				// 获取兼职卡片对应员工信息
				QueryExtraBaseInfoResult extraBaseInfoResult = new QueryExtraBaseInfoResult();
				// The part-time card id comes from otherOperator. Its employee's department and
				// position ids are copied when present, defaulting to -1 when unparseable.
				Long extraEmployeeId  = Util.getLongValue(String.valueOf(data.get("otherOperator")));
				extraBaseInfoResult.setExtraInfoId(extraEmployeeId);
				SimpleEmployee timeEmployeeInfo = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(extraBaseInfoResult.getExtraInfoId());
				Optional.ofNullable(timeEmployeeInfo)
						.ifPresent(
								emp -> {
									if (Objects.nonNull(emp.getDepartment())) {
										extraBaseInfoResult.setDepartmentId(Util.getLongValue(emp.getDepartment().getId(), -1L));
									}
									if (Objects.nonNull(emp.getPosition())) {
										extraBaseInfoResult.setPositionId(Util.getLongValue(emp.getPosition().getId(), -1L));
									}
								}
						);

				// The part-time result replaces the list outright, using whatever names
				// getExtraPermissions returns.
				Set<String> extraPermissions = permissionService.getExtraPermissions(extraBaseInfoResult, data, objId, permissionId, tenantKey);
				permissions = new ArrayList<>(extraPermissions);
			}
		}
		return permissions;
	}

	@Nullable
	public boolean checkDataPermissionByType(SimpleEmployee user, Obj obj, List<Permission> permissionList, Long creator, Long id, String permissionId, Long objId, String tableName, String permissionType) {
		// Extended permissions are checked by default.
		return checkDataPermissionByType(user, obj, permissionList, creator, id, permissionId, objId, tableName, permissionType, true);
	}

	/**
	 * 检查数据权限通过权限类型
	 * @param user
	 * @param obj
	 * @param permissionList
	 * @param creator
	 * @param id
	 * @param permissionId
	 * @param objId
	 * @param tableName
	 * @param permissionType
	 * @param checkExtendPermission 是否校验拓展权限
	 * @return
	 */
	public boolean checkDataPermissionByType(SimpleEmployee user, Obj obj, List<Permission> permissionList, Long creator, Long id, String permissionId, Long objId, String tableName, String permissionType, boolean checkExtendPermission) {
		// Keeps permissions that belong to "obj", are of a universal type and include the
		// requested right type. The code type must be obj_data_admin, or obj_data_creator with org
		// type creatorRelated and creatorRelated null or 0. Because && binds tighter than ||, the
		// creatorRelated conditions apply only to the creator code type.
		List<Permission> typePermissions = permissionList.stream()
				.filter(permission -> {
					if (permission.getCodeType() != null && (
							permission.getCodeType() == CodeType.obj_data_admin
									|| permission.getCodeType() == CodeType.obj_data_creator && permission.getOrgType() == OrgType.creatorRelated && (permission.getCreatorRelated() == null || permission.getCreatorRelated()==0)
					) &&
							Util.equals(permission.getBelong(), "obj")
							&& permissionService.isBelongUniversalType(permission)
							&& containRightType(permission, permissionType)
					) {
						return true;
					}
					return false;
				})
				.collect(Collectors.toList());
		// True when at least one kept permission is the creator-related creator kind. In that case
		// ownership alone decides the first check.
		boolean matchCreatorPermission = typePermissions.stream().anyMatch(permission -> permission.getCodeType() == CodeType.obj_data_creator && permission.getOrgType() == OrgType.creatorRelated && (permission.getCreatorRelated() == null || permission.getCreatorRelated()==0));

		// 1. 查看创建人权限
		if (matchCreatorPermission) {
			// A negative creator means the caller did not supply one, so it is read from the row's
			// system fields. The creator stays unchanged when that row is missing.
			if (creator < 0) {
				EbdfData ebdfData = dataDao.getSystemFieldValueById(id, user.getTenantKey());
				if (ebdfData != null) {
					creator = ebdfData.getCreator();
				}
			}
			// The creator rule grants the right only when the user's id equals the creator.
			matchCreatorPermission = user.getId() != null && user.getId().equals(creator);
		}
		if (matchCreatorPermission) {
			return true;
		}
		// 2. 查看已合并权限
		if (!CollectionUtils.isEmpty(typePermissions)) {
			for (Permission readPermission : typePermissions) {
				if (rightSqlUtil.checkRightBase(user, readPermission)) {
					return true;
				}
			}
		}
		// Shares are consulted only for read ("1") and update ("2"). Delete ("3") can never come
		// from a share.
		if (!permissionType.equals("3")) {
			// 3. 查看数据共享权限
			String shareRightType = permissionType.equals("2") ? DataPermissionTypeEnum.data_update.name()
					: DataPermissionTypeEnum.data_read.name();
			if (checkShareRight(id, objId, user, shareRightType)) {
				return true;
			}
		}
		// 4. 查看扩展权限
		if (permissSpecificService.hasPermissions(permissionId, id, tableName, permissionType,user, obj, checkExtendPermission)) {
			return true;
		}
		return false;
	}

	public static boolean containRightType(Permission permission, String permissionType) {
		// Splits the comma list and compares each piece exactly. For example, "1,2" contains "2",
		// but "12" does not.
		String[] rightTypes = Util.null2String(permission.getRightType()).split(",");
		for (String rightType : rightTypes) {
			if (Util.equals(rightType, permissionType)) {
				return true;
			}
		}
		return false;
	}

	public List<String> getDataPermissions(SimpleEmployee user, Long objId, Map<String, Object> data) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		// Every DataPermissionTypeEnum value is requested.
		return getDataPermissions(user, obj, data, DataPermissionTypeEnum.values());
	}

	public Boolean checkExtraCardInfo(Map<String, Object> data) {
		// Returns true only when otherOperator is present, non-null, and resolves to a part-time
		// employee. Any other case returns false.
		if (data.containsKey("otherOperator")) {
			if (Objects.nonNull(data.get("otherOperator"))) {
				Long otherOperatorId = Util.getLongValue(data.get("otherOperator"));
				SimpleEmployee extraUser = hrmCommonExtraOrganizationService.getPartTimeEmployeeInfo(otherOperatorId);
				if (Util.isNotEmpty(extraUser)) {
					return true;
				}
			}
		}
		return false;
	}

	public void updateDataInfoByFlowInfo(Long formDataId, User user, Map<String, Object> data) {
		try {
			// Every value is read from the map as a string and parsed. A blank current step or
			// flow status is stored as "0", and an unparseable classification becomes 4.
			long formId = Util.getLongValue(Util.null2String(data.get("formId")));
			long flowId = Util.getLongValue(Util.null2String(data.get("flowId")));
			boolean isPhysicalTable = Boolean.parseBoolean(Util.null2String(data.get("isPhysicalTable")));
			long formTableId = Util.getLongValue(Util.null2String(data.get("formTableId")));
			String currentStep = Util.null2String(data.get("currentStep"));
			String flowStatus = Util.null2String(data.get("flowStatus"));
			currentStep = "".equals(currentStep) ? "0" : currentStep;
			flowStatus = "".equals(flowStatus) ? "0" : flowStatus;
			String requestMark = Util.null2String(data.get("requestMark"));
			Integer classification = Util.getIntValue(data.get("classification"), 4);
			log.info("更新流程>>>>updateDataInfoByFlowInfo>>>>data={}", data);
			String ebWorkflowId = Util.null2String(data.get("ebWorkflowId"));
			Map<String, Object> param = new HashMap<>();
			param.put("formdataid", formDataId);
			param.put("flowId", flowId);
			param.put("currentStep", currentStep);
			param.put("flowStatus", flowStatus);
			// The row is marked as flow data together with the request mark, workflow id and
			// update time.
			param.put("isFlow", 1);
			param.put("requestMark", requestMark);
			param.put("updateTime", DateUtils.getCurrentTimestamp());
			param.put("classification", classification);
			param.put("ebWorkflowId", ebWorkflowId);
			// Physical-table objs are updated in the obj's own table, found through the form id.
			// Other objs use the shared data table.
			if (isPhysicalTable) {
				Obj obj = objDao.getObjByFormId(formId, user.getTenantKey());
				dataDao.updateEbdfPhysicalDataByFlowInfo(obj.getTableName(), param);
			} else {
				dataDao.updateDataInfoByFlowInfo(param);
			}
		} catch (Exception e) {
			log.error("error", e);
		}
	}

	/**
	 * Names are generated only when the template is enabled ("1") and non-empty. Otherwise, when
	 * addData is set, each data keeps its given name or gets the default name. When neither holds,
	 * nothing is written.
	 */
	public void batchGenerateDataName(Long objId, List<Data> datas, User emp, boolean addData) {
		if (Util.isEmpty(datas)) {
			return;
		}
		Obj obj = objDao.selectByPrimaryKey(objId, emp.getTenantKey());
		String name = obj.getShowName();
		List<EbdfData> ebdfDatas = new ArrayList<>();
		if (StringUtils.toString(obj.getDnEnable()).equals("1")
				&& !"".equals(StringUtils.toString(obj.getDnTemplate()))) {
			name = obj.getDnTemplate();
			// dnEdit 1 lets a name typed by the user override the template. A missing value counts
			// as 0.
			int dnEdit = 0;
			if (Util.isNotEmpty(obj.getDnEdit())) {
				dnEdit = obj.getDnEdit();
			}
			List<Long> dataIds = datas.stream().map(data -> Util.getLongValue(Util.null2String(data.getId())))
					.collect(Collectors.toList());

			// A minimal SimpleEmployee carrying only tenant and employee id is enough for the
			// field lookup.
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(emp.getTenantKey());
			user.setId(emp.getEmployeeId());
			List<Map<String, Object>> fields = fieldPublicDao.getMainFieldsByObjIdMap(obj.getId(), user);
			// Loads the data rows with only the custom columns the template actually references.
			List<Map<String, Object>> dataMaps = getDataMaps(emp, name, dataIds, fields);
			Set<Long> userIds = new HashSet<>();

			List<Long> creators = dataMaps.stream()
					.map(d -> Util.getLongValue(Util.null2String(d.get("creator"))))
					.collect(Collectors.toList());
			List<Long> updaters = dataMaps.stream()
					.map(d -> Util.getLongValue(Util.null2String(d.get("updater"))))
					.collect(Collectors.toList());

			userIds.addAll(creators);
			userIds.addAll(updaters);
			userIds = userIds.stream().filter(userId -> userId > 0L).collect(Collectors.toSet());

			// 批量查询用户
			Map<Long, String> userMap = new HashMap<>();
			if (!CollectionUtils.isEmpty(userIds)) {
				List<Map<String, Object>> usrs = new ArrayList<>();
				List<Long> userIdList = new ArrayList<>(userIds);
				// 最大批量数 900 个
				List<List<Long>> partition = Lists.partition(userIdList, 900);
				// 分批次查询
				partition.forEach(
						tempUserList -> usrs.addAll(Optional
								.ofNullable(
										dataDao.getUserNames(tempUserList,
												emp.getTenantKey()))
								.orElse(new ArrayList<>())));
				userMap = usrs.stream().collect(Collectors.toMap(
						p -> Util.getLongValue(Util.null2String(p.get("id"))),
						p -> Util.null2String(p.get("userName"))));
			}

			List<Map<String, Object>> multFields = fields.stream().filter(
					f -> ComponentKeyUtil.isDoMultiSelect(Util.null2String(f.get("component_key"))))
					.collect(Collectors.toList());
			Map<Long, Map<Long, String>> multFieldValues = new HashMap<>();
			if (!CollectionUtils.isEmpty(multFields)) {
				List<Long> formDataIds = dataMaps.stream()
						.map(d -> Util.getLongValue(Util.null2String(d.get("form_data_id")))).collect(Collectors.toList());
				List<Long> multFieldIds = multFields.stream()
						.map(mf -> Util.getLongValue(Util.null2String(mf.get("id")))).collect(Collectors.toList());
				multFieldValues = Optional.ofNullable(multFieldValues(formDataIds, multFieldIds, "name")).orElse(new HashMap<>());
			}

			// Rows are keyed by data id. If an id repeats, the first row wins.
			Map<Long, Map<String, Object>> dataIdMap = dataMaps.stream().collect(Collectors.toMap(
					p -> Util.getLongValue(Util.null2String(p.get("id"))), p -> p, (k1, k2) -> k1));

			List<Long> updateDnFirstDatas = new ArrayList<>();

			// Data whose row was not loaded are skipped and keep their current name.
			for (Data d : datas) {
				Long id = Util.getLongValue(Util.null2String(d.getId()));
				Map<String, Object> tempData = dataIdMap.get(id);
				if (Objects.isNull(tempData)) {
					continue;
				}
				String paramName = Util.null2String(d.getName());
				Map<String, Object> extendParam = d.getExtendParam();
				String firstDataName = Util.null2String(extendParam.get("firstDataName"));
				// A missing dn_first counts as -1, meaning the name has not been edited yet.
				int dnFirst = Util.getIntValue(Util.null2String(tempData.get("dn_first")), -1);
				Long formDataId = Util.getLongValue(Util.null2String(tempData.get("form_data_id")));
				Map<Long, String> multFieldValue = Optional.ofNullable(multFieldValues.get(formDataId)).orElse(new HashMap<>());
				// The template is reloaded for each data, because the previous iteration overwrote
				// name.
				name = obj.getDnTemplate();

				/*
				 * dnFirst --数据库中记录的标题首次编辑标识
				 * firstDataName --数据保存前的标题 根据是否变化 判断是否使用编辑后的标题
				 */

				boolean dnFirstData = false;
				if (dnEdit == 1) {
					// When both the passed name and the earlier name are empty, the stored name is
					// used for both, so no edit is detected.
					if (Util.isEmpty(paramName) && Util.isEmpty(firstDataName)) {
						paramName = Util.null2String(tempData.get("name"));
						firstDataName = paramName;
					}
					// On an existing record that is not yet marked as edited, the data is only
					// collected for a dn_first=1 update and skipped (continue), so it gets no name
					// update in this call.
					if (!(dnFirst == 1) && !addData) {
						if (!paramName.equalsIgnoreCase(firstDataName)) {
							int pIndex = name.indexOf(">") + 1;
							String nameEdit = name.substring(0, pIndex) + paramName + "</p>";
							name = nameEdit;
						}
						updateDnFirstDatas.add(id);
						dnFirstData = true;
					} else if (dnFirst == 1) {
						int pIndex = name.indexOf(">") + 1;
						String nameEdit = name.substring(0, pIndex) + paramName + "</p>";
						name = nameEdit;
					}
				}
				if (dnFirstData) {
					continue;
				}
				// Keeps only the first element of the parsed body, as HTML. The template must
				// produce at least one element, because child(0) throws on a body without element
				// children.
				Document document = Jsoup.parse(name);
				name = document.body().child(0).toString();
				name = ObjUtil.removeContenteditable(name);

				// Anchors are substituted only when both the prefix and a closing tag are present.
				// Otherwise the text goes straight to cleanup.
				if (name.contains(ObjUtil.dn_prefixContainsStr) && name.contains("</a>")) {

					// 查询字段number和表中字段对照
					Map<String, String> fieldIdToDbName = new HashMap<>();
					Map<String, String> fieldIdToComponentKey = new HashMap<>();
					// A field with number 0 maps to its own name as the column, for example
					// creator. Numbered fields map to field_<number>, and only these record a
					// component key.
					for (Map<String, Object> map : fields) {
						String number = StringUtils.toString(map.get("number"));
						String componentkey = StringUtils.toString(map.get("component_key"));
						if ("0".equals(number)) {
							// 若果查询出的number为0，获取原有字段名字， 例如creator 之前直接使用 creator 保存的
							fieldIdToDbName.put(StringUtils.toString(map.get("id")),
									StringUtils.toString(map.get("name")));
						} else {
							fieldIdToDbName.put(StringUtils.toString(map.get("id")), "field_" + number);
							fieldIdToComponentKey.put(StringUtils.toString(map.get("id")), componentkey);
						}
					}
					// 根据正则表达式 把<a contenteditable=false data-id=1589173387943075842>userName</a>
					// 将1589173387943075842作为map的key 存储
					Pattern r = Pattern.compile(ObjUtil.dn_pattern);
					Matcher m = r.matcher(name);
					Map<String, String> toReplaceMap = new HashMap<>();

					// Worked example: for the anchor <a contenteditable="false"
					// data-id="77">Amount</a>, removing the prefix leaves 77">Amount</a>, and the
					// text before the first quote gives "77". The whole anchor becomes the key to
					// replace.
					while (m.find( )) {
						String s = m.group(); // <a contenteditable=false data-id=1589173387943075842>userName</a>
						String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
						int n = s1.indexOf("\"");
						String fieldId = s1.substring(0, n);
						toReplaceMap.put(s, fieldId);
					}

					// 获取需要解密的字段id
					List<Long> encryptFieldIds = new ArrayList<>();
					// Only the referenced fields are checked for encryption, so getDataName
					// decrypts just those values.
					if (Util.isNotEmpty(toReplaceMap)) {

						List<Long> allFields = toReplaceMap.values().stream().filter(Objects::nonNull)
								.map(Util::getLongValue).collect(Collectors.toList());
						encryptFieldIds = encryptHelper.getEncryptFieldIds(emp.getTenantKey(), allFields);
					}

					name = getDataName(obj, name, toReplaceMap, tempData, fieldIdToDbName, fieldIdToComponentKey,
							encryptFieldIds, (SimpleEmployee) emp);
				}

				// 解析系统变量
				name = Util.null2String(replaceSpecialChar(name)).trim();
				name = SystemVariableParser.parse(name);

				// An empty result falls back to the obj's display name, the user name joined with
				// "-", a space, and the first 16 characters of the current timestamp's string
				// form.
				if (Util.isEmpty(name)) {
					name = Util.null2String(obj.getShowName()).trim()
							+ DataNameUtil.dealUserNameWithSymbol("-", emp.getUsername()) + " "
							+ Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
				}
				EbdfData ebdfData = new EbdfData();
				ebdfData.setId(id);
				ebdfData.setName(name);
				ebdfDatas.add(ebdfData);
			}
			// All data marked as edited for the first time are flagged with dn_first=1 in one
			// update.
			if (Util.isNotEmpty(updateDnFirstDatas)) {
				dataDao.updateDnFirstByIds(updateDnFirstDatas, emp.getTenantKey(), 1);
			}

			// 批量更新数据名称
			List<List<EbdfData>> partition = Lists.partition(ebdfDatas, 200);
			partition.forEach(p -> dataDao.batchUpdateDataNameNew(p, emp.getTenantKey()));


		} else if (addData) {
			// 未配置数据名称 但是新增数据 更新名称即可
			String objName = obj.getShowName();
			// Given names are kept. Empty ones get the same default name as above.
			datas.forEach(
					data -> {
						EbdfData ebdfData = new EbdfData();
						Long id = Util.getLongValue(Util.null2String(data.getId()));
						ebdfData.setId(id);
						String dataName = Util.null2String(data.getName());
						if (dataName.equals("")) {
							dataName = Util.null2String(objName).trim()
									+ DataNameUtil.dealUserNameWithSymbol("-", emp.getUsername()) + " "
									+ Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
						}
						ebdfData.setName(dataName);
						ebdfDatas.add(ebdfData);
					}
			);
			// 批量更新数据名称
			List<List<EbdfData>> partition = Lists.partition(ebdfDatas, 200);
			partition.forEach(p -> dataDao.batchUpdateDataNameNew(p, emp.getTenantKey()));

		}

	}

	private List<Map<String, Object>> getDataMaps(User emp, String name, List<Long> dataIds,
												  List<Map<String, Object>> fields) {
		// Maps field id to its field_<number> column, leaving multi-select fields out. A repeated
		// field id makes toMap throw.
		Map<String, String> fieldIdFieldNumberMap = fields.stream()
				.filter(e -> !ComponentKeyAndDesc.isMultiSelect(Util.null2String(e.get("component_key"))))
				.collect(Collectors.toMap(e -> Util.null2String(e.get("id")),
						e -> "field_" + Util.null2String(e.get("number"))));
		String allNeedQueryCusSimpleFieldStr = "";
		if (Util.isNotEmpty(fieldIdFieldNumberMap)) {
			// 通过标题获取出所有的自定义字段 查询仅查询自定义字段节省效率
			List<String> allNeedQueryCusSimpleFieldId = Lists.newArrayListWithExpectedSize(fieldIdFieldNumberMap.size());
			// 符合标题中含有自定义字段的id
			Document document = Jsoup.parse(name);
			name = document.body().child(0).toString();
			name = ObjUtil.removeContenteditable(name);
			if (name.contains(ObjUtil.dn_prefixContainsStr) && name.contains("</a>")) {
				// 根据正则表达式 把<a contenteditable=false data-id=1589173387943075842>userName</a>
				// 中的1589173387943075842取出
				Pattern r = Pattern.compile(ObjUtil.dn_pattern);
				Matcher m = r.matcher(name);
				Map<String, String> toReplaceMap = new HashMap<>();

				while (m.find()) {
					String s = m.group(); // <a contenteditable=false data-id=1589173387943075842>userName</a>
					String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
					int n = s1.indexOf("\"");
					String fieldId = s1.substring(0, n);
					// System fields are left out of the custom column list, which holds only
					// referenced custom fields.
					if (!FieldsUtil.isSystemField(Util.getLongValue(fieldId))) {
						allNeedQueryCusSimpleFieldId.add(fieldId);
					}
				}
			}
			// 根据唯一的fieldId 查询到唯一的字段field_number
			if (Util.isNotEmpty(allNeedQueryCusSimpleFieldId)) {
				// Worked example: references to fields mapped to field_3 and field_8 give
				// "field_3,field_8". References with no map entry, such as multi-select fields,
				// are dropped. Without any references the string stays empty.
				StringJoiner stringJoiner = new StringJoiner(",");
				allNeedQueryCusSimpleFieldId.stream().forEach(e -> {
					String fieldName = Util.null2String(fieldIdFieldNumberMap.get(e));
					if (Util.isNotEmpty(fieldName)) {
						stringJoiner.add(fieldName);
					}
				});
				allNeedQueryCusSimpleFieldStr = stringJoiner.toString();
			}
		}

		return dataDao.getSysAndCusDatasByDataIds(dataIds, allNeedQueryCusSimpleFieldStr, emp.getTenantKey());
	}

	public String generateDataName(Long objId, Long dataId, String paramName, User emp, String firstDataName) {
		Obj obj = objDao.selectByPrimaryKey(objId, emp.getTenantKey());
		String name = obj.getShowName();
		// A hidden header ("1") turns off the user-edited name path even when dnEdit is 1.
		String isHiddenHeader = Util.null2String(obj.getIsHiddenHeader());
		if (StringUtils.toString(obj.getDnEnable()).equals("1")
				&& !"".equals(StringUtils.toString(obj.getDnTemplate()))) {
			name = obj.getDnTemplate();
			int dnEdit = 0;
			if (Util.isNotEmpty(obj.getDnEdit())) {
				dnEdit = obj.getDnEdit();
			}
			// Unlike the batch path, dn_first is read here per record and saved as 1 straight
			// away. The method then continues with either the edited name or the template.
			int dnFirst = dataDao.getDnFirstById(dataId, emp.getTenantKey());
			if (dnEdit == 1 && !"1".equals(isHiddenHeader)) {
				paramName = Util.null2String(paramName);
				if (Util.isEmpty(paramName) && Util.isEmpty(firstDataName)) {
					paramName = dataDao.getDataName(dataId, emp.getTenantKey());
					firstDataName = paramName;
				}
				if (!(dnFirst == 1)) {
					// The user's name replaces the template only when it differs, ignoring case,
					// from the earlier name. Otherwise the template is still used.
					if (!paramName.equalsIgnoreCase(firstDataName)) {
						int pIndex = name.indexOf(">") + 1;
						String nameEdit = name.substring(0, pIndex) + paramName + "</p>";
						name = nameEdit;
					}
					dnFirst = 1;
					dataDao.updateDnFirstById(dataId, emp.getTenantKey(), dnFirst);
				} else if (dnFirst == 1) {
					int pIndex = name.indexOf(">") + 1;
					String nameEdit = name.substring(0, pIndex) + paramName + "</p>";
					name = nameEdit;
				}
			}
			Document document = Jsoup.parse(name);
			name = document.body().child(0).toString();
			name = ObjUtil.removeContenteditable(name);

			if (name.contains(ObjUtil.dn_prefixContainsStr) && name.contains("</a>")) {
				SimpleEmployee user = new SimpleEmployee();
				user.setId(emp.getEmployeeId());
				user.setTenantKey(emp.getTenantKey());
				List<Map<String, Object>> fields = fieldPublicDao.getMainFieldsByObjIdMap(obj.getId(), user);
				// 查询字段number和表中字段对照
				Map<String, String> fieldIdToDbName = new HashMap<>();
				Map<String, String> fieldIdToComponentKey = new HashMap<>();
				for (Map<String, Object> map : fields) {
					String number = StringUtils.toString(map.get("number"));
					String componentkey = StringUtils.toString(map.get("component_key"));
					if ("0".equals(number)) {
						// 若果查询出的number为0，获取原有字段名字， 例如creator 之前直接使用 creator 保存的
						fieldIdToDbName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
					} else {
						fieldIdToDbName.put(StringUtils.toString(map.get("id")), "field_" + number);
						fieldIdToComponentKey.put(StringUtils.toString(map.get("id")), componentkey);
					}
				}
				// 根据正则表达式 把<a contenteditable=false data-id=1589173387943075842>userName</a>
				// 将1589173387943075842作为map的key 存储
				Pattern r = Pattern.compile(ObjUtil.dn_pattern);
				Matcher m = r.matcher(name);
				Map<String, String> toReplaceMap = new HashMap<>();
				while (m.find()) {
					String s = m.group(); // <a contenteditable=false data-id=1589173387943075842>userName</a>
					String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
					int n = s1.indexOf("\"");
					String fieldId = s1.substring(0, n);
					toReplaceMap.put(s, fieldId);
				}
				// The full data row supplies the column values for the anchors.
				Map<String, Object> data = dataDao.getDataByDataId(emp.getTenantKey(), dataId);

				// 获取需要解密的字段id
				List<Long> encryptFieldIds = new ArrayList<>();
				if (Util.isNotEmpty(toReplaceMap)) {

					List<Long> allFields = toReplaceMap.values().stream().filter(Objects::nonNull)
							.map(Util::getLongValue).collect(Collectors.toList());
					encryptFieldIds = encryptHelper.getEncryptFieldIds(emp.getTenantKey(), allFields);
				}

				name = getDataName(obj, name, toReplaceMap, data, fieldIdToDbName, fieldIdToComponentKey,
						encryptFieldIds, (SimpleEmployee) emp);
			}

			// 解析系统变量
			name = Util.null2String(replaceSpecialChar(name)).trim();
			name = SystemVariableParser.parse(name);

			if (Util.isEmpty(name)) {
				name = Util.null2String(obj.getShowName()).trim()
						+ DataNameUtil.dealUserNameWithSymbol("-", emp.getUsername()) + " "
						+ Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
			}
			dataDao.updateDataName(dataId, name, emp.getTenantKey());
		} else if (paramName.equals("")) {
			name = Util.null2String(name).trim() + DataNameUtil.dealUserNameWithSymbol("-", emp.getUsername()) + " "
					+ Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
			dataDao.updateDataName(dataId, name, emp.getTenantKey());
		} else {
			name = dataDao.getDataName(dataId, emp.getTenantKey());
		}
		// 数据名称为自定义名称的(无模板 有模板没配 有模板且没引用标签) 需要兼容富文本输入框格式(<p>内容</p>)
		if (name.contains(">")) {
			name = name.replaceAll("\\<.*?\\>", "");
		}
		return name;
	}

	public String getDataName(Obj obj, String name, Map<String, String> toReplaceMap, Map<String, Object> data,
							  Map<String, String> fieldIdToDbName, Map<String, String> fieldIdToComponentKey,
							  List<Long> encryptFieldIds, SimpleEmployee emp) {
		// The data id is needed for the multi-select lookups below.
		Long dataId = Util.getLongValue(data.get("id"));
		for (String key : toReplaceMap.keySet()) {

			// An id that is not numeric becomes 0. That id is used for decryption and the browser
			// lookups, while the string form drives the column maps.
			Long fieldId = Util.getLongValue(Util.null2String(toReplaceMap.get(key)), 0L);
			String fieldName = StringUtils.toString(fieldIdToDbName.get(toReplaceMap.get(key)));
			String fieldValue = StringUtils.toString(data.get(fieldName));

			// Values of encrypted fields are decrypted only when they are non-empty.
			if (Util.isNotEmpty(encryptFieldIds) && Util.isNotEmpty(fieldValue) && encryptFieldIds.contains(fieldId)) {
				// 需要解密
				fieldValue = encryptHelper.decryptSingleData(fieldValue, fieldId, emp.getTenantKey());
			}
			// 根据key 查询模板字符串中的fieldId
			String fieldComponentkey = StringUtils.toString(fieldIdToComponentKey.get(toReplaceMap.get(key)));

			// Time columns longer than 18 characters are cut to 19 characters, and their "T"
			// separator is replaced by a space.
			if ("create_time".equals(fieldIdToDbName.get(toReplaceMap.get(key)))
					|| "update_time".equals(fieldIdToDbName.get(toReplaceMap.get(key)))) {
				if (fieldValue.length() >= 19) {
					fieldValue = fieldValue.substring(0, 19).replace("T", " ");
				}
			} else if ("creator".equals(fieldIdToDbName.get(toReplaceMap.get(key)))
					|| "updater".equals(fieldIdToDbName.get(toReplaceMap.get(key)))) {
				// Creator and updater ids are turned into user names, one lookup per anchor.
				fieldValue = dataDao.getUserName(Util.getLongValue(fieldValue), emp.getTenantKey());
				fieldValue = DataNameUtil.dealWithUserName(fieldValue);
			} else if ("data_status".equals(fieldIdToDbName.get(toReplaceMap.get(key)))) {
				// Status 0 and 1 get localized labels. Any other status is kept as stored.
				if ("0".equals(fieldValue)) {
					fieldValue = SystemEnv.getHtmlLabelName(55840L, "暂存");
				} else if ("1".equals(fieldValue)) {
					fieldValue = SystemEnv.getHtmlLabelName(63700L, "提交");
				}
			} else if ("classification".equals(fieldIdToDbName.get(toReplaceMap.get(key)))) {
				// The classification code is swapped for its show name. An unknown code becomes
				// empty.
				Map<String, Object> classfications = generateClassfications(emp);
				fieldValue = Util.null2String(classfications.get(fieldValue));
			} else if (ComponentKeyUtil.isDoMultiSelect(fieldComponentkey)) {
				// Each returned row may hold a comma list of ids, so all of them are flattened
				// into optionList in order.
				List<Map<String, Object>> multiSelectValues = getMultiSelectValues(dataId, fieldId, emp.getTenantKey());
				List<String> optionList = new ArrayList<>();
				for (int i = 0; i < multiSelectValues.size(); i++) {
					Map<String, Object> multiSelectValue = multiSelectValues.get(i);
					optionList.addAll(Arrays.asList(Util.null2String(multiSelectValue.get("id")).split(",")));
				}
				FdBrowserDataDto fdBrowserDataDto = new FdBrowserDataDto();
				fdBrowserDataDto.setFieldId(Util.null2String(fieldId));
				fdBrowserDataDto.setComponentKey(fieldComponentkey);
				fdBrowserDataDto.setBrowserDataIds(optionList);
				fdBrowserDataDto.setFormId(Util.getLongValue(obj.getFormId()));
				if (Util.isNotEmpty(dataId)) {
					fdBrowserDataDto.setRowId(Util.null2String(dataId));
				}
				// HRM multi-selects also pass a type-to-ids map. The j-th type is paired with the
				// j-th option id, so the type list must not be longer than optionList.
				if (ComponentKeyAndDesc.isHrmMultiSelect(fieldComponentkey)) {
					// 类型字段名
					Map<String, Object> browserCustomParam = new HashMap<>();
					Map<String, List<String>> dataTypeMap = new HashMap<>();
					String esot = StringUtils.toString(
							MapUtil.getObjectIgnoreCase(data, AbsHrmComboSelectFieldService.buildTypeField(fieldName)));
					AbsHrmComboSelectFieldService comboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager
							.buildFieldService(fieldComponentkey);
					String types = comboSelectFieldService.formatTypes(esot);
					if (Util.isNotEmpty(types)) {
						for (int j = 0; j < types.split(",").length; j++) {
							String temp_key = types.split(",")[j];
							List tempList = new ArrayList<>();
							if (dataTypeMap.containsKey(temp_key)) {
								tempList = dataTypeMap.get(temp_key);
							}
							tempList.add(optionList.get(j));
							dataTypeMap.put(temp_key, tempList);
						}
					}
					browserCustomParam.put("dataType", dataTypeMap);
					fdBrowserDataDto.setBrowserCustomParam(browserCustomParam);
					BrowserFieldTypeConfig browserFieldTypeConfig = FormBrowserUtil
							.findBrowserFieldTypeConfig(fieldComponentkey);
					fdBrowserDataDto.setBrowserType(
							Util.emptyOr(browserFieldTypeConfig, BrowserFieldTypeConfig::getType, null));
				}
				List<FormBrowserEntityDto> resultList = ebFormBrowserApiService.listBrowserDataByDto(fdBrowserDataDto,
						emp);
				String optionName = "";
				if (resultList.size() > 0) {
					Map<String, FormBrowserEntityDto> resultMap = resultList.stream()
							.filter(e -> e != null)
							.collect(Collectors.toMap(x -> Util.null2String(x.getId()), x -> x, (v1, v2) -> v2));
					for (String s : optionList) {
						if (resultMap.get(s) != null) {
							optionName += resultMap.get(s).getContent() + ",";
						}
					}
					if (optionName.endsWith(",")) {
						optionName = optionName.substring(0, optionName.length() - 1);
					}

				}
				fieldValue = optionName;

			}

			// Every occurrence of this anchor is replaced. A field that matches none of the
			// branches above uses its raw column value.
			name = StringUtils.toString(name).replace(key, Util.null2String(fieldValue));
		}

		// 数据名称为自定义名称的(无模板 有模板没配 有模板且没引用标签) 需要兼容富文本输入框格式(<p>内容</p>)
		if (Util.isNotEmpty(name)) {
			// Removes any leftover tags non-greedily, so the stored name is plain text.
			name = name.replaceAll("\\<.*?\\>", "");
		}
		return name;
	}

	public List<Map<String, Object>> getMultiSelectValues(Long dataId, Long fieldId, String tenantKey) {
		List<Map<String, Object>> fieldValue = new ArrayList<>();
		// Two lookups: the data id resolves to its form data id, whose rows hold the selected ids
		// for the field.
		Long formDataId = dataDao.getFormDataId(tenantKey, dataId);
		fieldValue = dataDao.getMultiSelectValues(formDataId, fieldId, tenantKey);
		return fieldValue;
	}

	public void processFieldidInDnTemplate(Long oldFormId, Long newFormId, Obj obj, String tenantKey) {

		// Used when a form is copied: field references in the name template are moved from the old
		// form's field ids to the new form's ids.
		String dnTemplate = StringUtils.toString(obj.getDnTemplate());
		dnTemplate = ObjUtil.removeContenteditable(dnTemplate);
		if (dnTemplate.contains(ObjUtil.dn_prefixContainsStr) && dnTemplate.contains("</a>")) {
			// 根据正则表达式 把<a contenteditable=false data-id=1589173387943075842>userName</a>
			// 中的1589173387943075842取出
			Pattern r = Pattern.compile(ObjUtil.dn_pattern);
			Matcher m = r.matcher(dnTemplate);
			List<String> fieldIds = new ArrayList<>();
			while (m.find( )) {
				String s = m.group(); // <a contenteditable=false data-id=1589173387943075842>userName</a>
				String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
				int n = s1.indexOf("\"");
				String fieldId = s1.substring(0, n);
				fieldIds.add(fieldId);
			}
			// Each returned row pairs an old field id (oid) with the new one (nid) for the ids
			// found in the template.
			List<Map<String, Object>> fields = fieldDao.getNewObjFieldsToOldObjFields( oldFormId, newFormId, fieldIds,
					tenantKey);

			for (Map<String, Object> map : fields) {
				String oid = StringUtils.toString(map.get("oid"));
				String nid = StringUtils.toString(map.get("nid"));
				// Replacing the whole quoted attribute means data-id="12" does not touch
				// data-id="123".
				dnTemplate = dnTemplate.replace("data-id=\"" + oid + "\"", "data-id=\"" + nid + "\"");
			}
			int dnEdit = 0;
			if (Util.isNotEmpty(obj.getDnEdit())) {
				dnEdit = obj.getDnEdit();
			}
			// The template is saved only when it contained field anchors, together with the obj's
			// current enable flag and dnEdit (0 when missing).
			objDao.saveDataName(obj.getId(), obj.getDnEnable(), dnTemplate, tenantKey, dnEdit);
		}

	}

	public GenerateData getGenerateData(String tenantKey, User user, Map<String, Object> data, Date date) {
		GenerateData generateData = new GenerateData();

		// obj_id and id are required. A missing key throws NullPointerException and a non-number
		// throws NumberFormatException, while form_data_id may be absent.
		Long objId = Long.parseLong(data.get("obj_id").toString());
		Long id = Long.parseLong(data.get("id").toString());
		Long formDataId = null;
		Object tempFormDataId = data.get("form_data_id");
		if (tempFormDataId != null) {
			formDataId = Util.getLongValue(tempFormDataId.toString());
		}

		generateData.setId(id);
		generateData.setTenantKey(tenantKey);
		generateData.setObjId(objId);
		generateData.setName(Util.null2String(data.get("name")));
		generateData.setSourceFrom(Util.null2String(data.get("sourceFrom")));
		// The creator is the calling employee and the create time is taken now, whatever the map
		// holds.
		generateData.setCreator(user.getEmployeeId());
		generateData.setCreateTime(DateUtils.getCurrentTimestamp());
		generateData.setFormDataId(formDataId);
		generateData.setDataStatus(Util.null2String(data.get("data_status")));
		return generateData;

	}

	public GenerateData getGenerateData(String tenantKey, User user, Data data, Date date) {
		GenerateData generateData = new GenerateData();

		// Same as the map version, but reads the Data's properties and sets no sourceFrom.
		Long objId = Util.getLongValue(data.getObjId());
		Long id = Util.getLongValue(data.getId());
		Long formDataId = null;
		Object tempFormDataId = data.getFormDataId();
		if (tempFormDataId != null) {
			formDataId = Util.getLongValue(tempFormDataId.toString());
		}

		generateData.setId(id);
		generateData.setTenantKey(tenantKey);
		generateData.setObjId(objId);
		generateData.setName(Util.null2String(data.getName()));

		generateData.setCreator(user.getEmployeeId());
		generateData.setCreateTime(DateUtils.getCurrentTimestamp());
		generateData.setFormDataId(formDataId);
		generateData.setDataStatus(Util.null2String(data.getDataStatus()));
		return generateData;

	}

	public static String replaceSpecialChar(String str) {
		// &amp; is decoded after &lt; and &gt;, so "&amp;lt;" becomes "&lt;" rather than "<".
		// &quot; becomes a curly opening quote.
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


		// Text longer than 300 characters is cut to its first 299.
		if (str.length() > 300) {
			str = str.substring(0, 299);
		}

		return str;
	}

	/**
	 * Worked example: 2.505 with 2 places rounds HALF_UP to "2.51", and 2.50 gives "2.50", which
	 * becomes "2.5" when keepLastZero is false. 2.00 becomes "2". Null places default to 2 and a
	 * null value is treated as 0.
	 */
	public static String convertNumbericFormat(BigDecimal value, Integer decimalPlaces, boolean keepLastZero) {
		StringBuilder zero = new StringBuilder();
		decimalPlaces = decimalPlaces == null ? 2 : decimalPlaces;

		if (decimalPlaces != 0)
			zero.append(".");
		for (int i = 0; i < decimalPlaces; i++) {
			zero.append("0");
		}
		// The pattern has no grouping separator and at least one integer digit, for example
		// "#####0.00" for 2 places, or "#####0" for 0 places.
		DecimalFormat df = new DecimalFormat("#####0" + zero);// 格式化小数

		if (value == null) {
			value = new BigDecimal(0);
		}

		value = value.setScale(decimalPlaces, RoundingMode.HALF_UP);

		String result = df.format(value);

		if (!keepLastZero) {

			if (result.contains(".")) {
				// Removes every trailing zero, then a dangling dot. The contains(".") guard keeps
				// integers like "10" intact.
				result = result.replaceAll("0+?$", "");// 去掉后面无用的零
				result = result.replaceAll("[.]$", "");// 如小数点后面全是零则去掉小数点
			}
		}
		return result;
	}

	/**
	 * 获取数据保密分类配置
	 *
	 * @param user
	 * @return
	 */
	public Map<String, Object> generateClassfications(SimpleEmployee user) {
		Map<String, Object> classfications = classficationHelper.buildClassificationShowName(user);
		return classfications;
	}

	/**
	 * 获取多个明细字段值字符串
	 *
	 * @param dataIds
	 * @param formDataIds
	 * @param detailFieldIds
	 * @param dataPermissionfieldValuesMap
	 * @param user
	 */
	public void getDetailFieldValue(List<Long> dataIds, List<Long> formDataIds, List<Long> detailFieldIds,
									Map<Long, Map<String, String>> dataPermissionfieldValuesMap, SimpleEmployee user) {
		// The batch version expects dataIds and formDataIds to line up by index. A form data with
		// no loaded detail is skipped.
		if (CollectionUtils.isEmpty(detailFieldIds)) {
			return;
		}
		List<FormData> detailFieldDatas = formDataService.getFullFormDatasByIds(formDataIds, detailFieldIds, user);
		Map<Long, FormData> formDataMap = detailFieldDatas.stream()
				.collect(Collectors.toMap(IdEntity::getId, data -> data, (k1, k2) -> k1));
		for (int i = 0; i < formDataIds.size(); i++) {
			Long formDataId = formDataIds.get(i);
			FormData detailData = formDataMap.get(formDataId);
			if (detailData != null) {
				Long dataId = dataIds.get(i);
				Map<String, String> dataPermissionfieldValue = Optional
						.ofNullable(dataPermissionfieldValuesMap.get(dataId)).orElse(new HashMap<>());
				Map<String, String> detailDataMap = convertFormDataToMap(detailData);
				for (Long detailFieldId : detailFieldIds) {
					String detailFieldValue = detailDataMap.get(Util.null2String(detailFieldId) + "_values");
					if (Util.isNotEmpty(detailFieldValue)) {
						// Detail permission keys use the field id, not a number: field_<detail
						// field id> holds the comma-joined values of every sub-form row.
						dataPermissionfieldValue.put("field_" + detailFieldId, detailFieldValue);
					}
				}
				dataPermissionfieldValuesMap.put(dataId, dataPermissionfieldValue);
			}
		}

	}

	/**
	 * 获取多个明细字段值字符串
	 *
	 * @param dataId                      数据ID
	 * @param formDataId                  表单数据ID
	 * @param detailFieldIds              明细字段ID集合
	 * @param dataPermissionfieldValueMap 返回参数 数据权限字段值集
	 * @param user                        用户
	 */
	public void getDetailFieldValue(Long dataId, Long formDataId, List<Long> detailFieldIds,
									Map<String, String> dataPermissionfieldValueMap, SimpleEmployee user) {
		if (CollectionUtils.isEmpty(detailFieldIds)) {
			return;
		}
		// Single-row version. It writes into the caller's map and does nothing when the detail
		// list is empty or the form data is missing.
		FormData formData = formDataService.getFullFormData(formDataId, user);
		if (formData == null) {
			return;
		}
		Map<String, String> detailDataMap = convertFormDataToMap(formData);
		for (Long detailFieldId : detailFieldIds) {
			String detailFieldValue = detailDataMap.get(Util.null2String(detailFieldId) + "_values");
			if (Util.isNotEmpty(detailFieldValue)) {
				dataPermissionfieldValueMap.put("field_" + detailFieldId, detailFieldValue);
			}
		}
	}

	/**
	 * 将FormData转换为以字段ID为key、字段值为value的Map
	 */
	public Map<String, String> convertFormDataToMap(FormData formData) {
		HashMap<String, String> result = new HashMap<>();
		if (Util.isNotEmpty(formData)) {
			// Produces keys <fieldId>, <fieldId>_type, _content and _optionObj. Sub-form rows add
			// <rowId>_<fieldId> variants and a <fieldId>_values accumulation. A later detail for
			// the same field overwrites the plain <fieldId> key.
			List<FormDataDetail> dataDetails = Util.emptyOr(formData.getDataDetails(), Collections.emptyList());
			for (FormDataDetail dataDetail : dataDetails) {
				String typeStr = "";
				String contentStr = "";
				String optionObjStr = "";
				FormField formField = dataDetail.getFormField();
				String fieldId = Util.null2String(formField.getId());
				String componentKey = formField.getComponentKey();
				String fieldValue = null;
				if (Util.isNotEmpty(dataDetail.getDataOptions())) {
					List<FormDataOption> dataOptions = dataDetail.getDataOptions();
					// Option ids are joined with ";" for cascade fields and "," otherwise.
					// optionObj JSON strings are joined with ";_,_;".
					String splitSymbol = ComponentKeyAndDesc.isCascadeField(componentKey) ? ";" : ",";
					fieldValue = dataOptions.stream().map(FormDataOption::getOptionId)
							.collect(Collectors.joining(splitSymbol));
					List<String> types = dataOptions.stream().map(k -> {
						ModuleSource type = k.getType();
						if (type != null) {
							return type.toString();
						}
						return "";
					}).collect(Collectors.toList());
					List<String> contents = dataOptions.stream().map(k -> {
						String content = k.getContent();
						if (content != null) {
							return content;
						}
						return "";
					}).collect(Collectors.toList());
					List<Object> optionObjs = dataOptions.stream().map(k -> {
						Object optionObj = k.getOptionObj();
						if (optionObj != null) {
							return optionObj;
						}
						return new JSONObject();
					}).collect(Collectors.toList());
					typeStr = types.stream().collect(Collectors.joining(","));
					contentStr = contents.stream().collect(Collectors.joining(","));
					optionObjStr = optionObjs.stream().map(JSON::toJSONString).collect(Collectors.joining(";_,_;"));
				} else if (Util.isNotEmpty(dataDetail.getDataText())) {
					String content = Util.null2String(dataDetail.getDataText().getContent());
					String richContent = Util.null2String(dataDetail.getDataText().getRichContent());
					// Rich text wins over plain content when it is non-empty.
					fieldValue = !"".equals(richContent) ? richContent : content;
				} else {
					fieldValue = dataDetail.getContent();
				}
				result.put(fieldId, fieldValue);
				if (dataDetail.getSubForm() != null) {
					result.put(dataDetail.getRowId() + "_" + fieldId, fieldValue);

					// Worked example: a detail field 5 with sub-form rows "a" and "b" builds
					// "5_values" = "a,b". Empty values add nothing.
					if (Util.isNotEmpty(fieldValue)) {
						String detailFieldKey = fieldId + "_values";
						String detailFieldValues = result.get(detailFieldKey);
						if (Util.isNotEmpty(detailFieldValues)) {
							detailFieldValues = detailFieldValues + "," + fieldValue;
						} else {
							detailFieldValues = fieldValue;
						}
						result.put(detailFieldKey, detailFieldValues);
					}
				}
				if (!typeStr.equals("")) {
					result.put(String.join("_", fieldId, "type"), typeStr);
					if (dataDetail.getSubForm() != null) {
						result.put(dataDetail.getRowId() + "_" + fieldId + "_type", typeStr);
					}
				}
				if (!optionObjStr.equals("")) {
					result.put(String.join("_", fieldId, "optionObj"), optionObjStr);
					if (dataDetail.getSubForm() != null) {
						result.put(dataDetail.getRowId() + "_" + fieldId + "_optionObj", optionObjStr);
					}
				}
				if (!contentStr.equals("")) {
					result.put(String.join("_", fieldId, "content"), contentStr);
					if (dataDetail.getSubForm() != null) {
						result.put(dataDetail.getRowId() + "_" + fieldId + "_content", contentStr);
					}
				}

				if (dataDetail.getSubForm() != null) {
					// Maps a row key built from the rowId, the mxid field id and the sub-form id
					// to the row id itself.
					result.put(dataDetail.getRowId() + "_" + Util.null2String(SystemFieldEnum.mxid.getFieldId() + Util.null2String(dataDetail.getSubForm().getId())), Util.null2String(dataDetail.getRowId()));
				}
			}
		}
		return result;
	}
	@SuppressWarnings("unchecked")
	public <T> Map<T, Map<String, Object>> listToMap(List<Map<String, Object>> dataList, String keyName) {
		// The key cast is unchecked, and a repeated key makes toMap throw IllegalStateException.
		return dataList.stream().collect(Collectors.toMap(map -> (T) map.get(keyName), map -> map));
	}

	public Map<String, Object> getWorkFlowIdsByObjId(Long ObjId, String cardWeight, TerminalType terminalType,
													 SimpleEmployee user) {
		log.info("getWorkFlowIdsByObjId>>start");
		Map<String, Object> apidatas = new HashMap<String, Object>();
		// Weight "1" and forms without an associated approval both return an empty workflowIds
		// list without the RPC call.
		if (Util.equals(cardWeight, "1")) {
			apidatas.put("workflowIds", new ArrayList<>());
			return apidatas;
		}
		// 判断表单是否已经关联了审批流
		Long formId = objDao.getFormIdById(ObjId, user.getTenantKey());
		if (!formUtil.getAssociatedApproval(user, formId)) {
			log.info("getWorkFlowIdsByObjId>>判断到未关联流程>>formId={}", formId);
			apidatas.put("workflowIds", new ArrayList<>());
			return apidatas;
		}
		Long appId = objDao.getappIdById(user.getTenantKey(), ObjId);

		// Otherwise the RPC result is returned as-is, which replaces the map built so far.
		apidatas = formRPCService.getWorkFlowIdsByObjId(formId, appId, terminalType, user);
		return apidatas;

	}

	public boolean checkObjHasDraftDataWithDb(Long objId, SimpleEmployee user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		return checkObjHasDraftDataWithDb(obj, user);
	}

	public boolean checkObjHasDraftDataWithDb(Obj obj, SimpleEmployee user) {
		boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
		// The slow-log context is set before the count query runs.
		SlowLogUtil.buildContextForObj(obj, user);
		Integer total;
		if (isPhysical) {
			String tableName = obj.getTableName();
			total = dataDao.getDraftDataCountForPhysicalWithUser(tableName, user.getTenantKey(), user.getId());
		} else {
			total = dataDao.getDraftDataCountWithUser(obj.getId(), user.getTenantKey(), user.getId());
		}
		// A null count is treated as no drafts.
		return total != null && total > 0;
	}

	public boolean checkObjHasDraftData(Long objId, SimpleEmployee user) {
		if (Util.isEmpty(objId) || Util.isEmpty(user)) {
			return false;
		}
		try {
			// The cache is keyed by obj and entry by user id. On a miss the database is asked and
			// the answer is stored for 8*60*60 = 28800.
			Boolean hasDraftData = (Boolean) cache.get(CacheKeyPrefixEnum.checkObjHasDraftData.getKey(objId),
					Util.null2String(user.getId()));
			if (hasDraftData == null) {
				hasDraftData = checkObjHasDraftDataWithDb(objId, user);
				cache.set(CacheKeyPrefixEnum.checkObjHasDraftData.getKey(objId), Util.null2String(user.getId()),
						hasDraftData, 8 * 60 * 60);
				return hasDraftData;
			} else {
				return hasDraftData;
			}
		} catch (Exception e) {
			log.error("检查表单下是否包含草稿数据异常", e);
			return false;
		}
	}

	/**
	 * 获取数据map， 处理特殊字段值
	 *
	 * @param obj
	 * @param dataId
	 * @param fieldIds
	 * @return
	 */
	public Map<String, String> getDataMap(Obj obj, Long dataId, List<Long> fieldIds, List<Field> permissionFieldInfos,
										  SimpleEmployee user) {
		// Detail permission fields are those with a positive sub-form id. Their values are added
		// after the main values in both branches.
		boolean isPhysical = Util.equals("physical", obj.getTableType());
		List<Long> permissionDetailFieldIds = permissionFieldInfos.stream().filter(field -> field.getSubFormId() != null && field.getSubFormId() > 0).map(BaseEntity::getId).collect(Collectors.toList());
		Map<String, String> permissionfieldValuesMap = new HashMap<>();
		if (isPhysical) {
			// 物理表单
			Map<String, Object> dataMap = Optional
					.ofNullable(ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), dataId, obj))
					.orElse(new HashMap<>());
			for (String key : dataMap.keySet()) {
				permissionfieldValuesMap.put(key, Util.null2String(MapUtil.getObjectIgnoreCase(dataMap, key)));
			}
			Long formDataId = Util.getLongValue(MapUtil.getObjectIgnoreCase(dataMap, "form_data_id"));
			// Physical rows supply every column as a string. The form_data_id is passed for both
			// ids, and the single-row getDetailFieldValue reads only the form data id.
			getDetailFieldValue(formDataId, formDataId, permissionDetailFieldIds, permissionfieldValuesMap, user);
			return permissionfieldValuesMap;
		}
		Map<String, Object> simpleDataByDataId = dataDao.getSimpleDataByDataId(dataId, user.getTenantKey());
		// A missing row yields an empty map, and no detail values are added.
		if (simpleDataByDataId == null) {
			return new HashMap<>();
		}
		// Without permission field info the row is copied as strings, and no detail values are
		// added.
		if (CollectionUtils.isEmpty(permissionFieldInfos)) {
			for (String key : simpleDataByDataId.keySet()) {
				permissionfieldValuesMap.put(key, Util.null2String(simpleDataByDataId.get(key)));
			}
			return permissionfieldValuesMap;
		}
		List<Long> formDataIds = new ArrayList<>(1);
		Map<String, Field> idToField = permissionFieldInfos.stream().collect(
				Collectors.toMap(field -> Util.null2String(field.getId()), field -> field, (k1, k2) -> k1));

		Long formDataId = Util.getLongValue(simpleDataByDataId.get("form_data_id"));
		formDataIds.add(formDataId);
		List<FormFieldValue> fieldValues = dataPublicDao.getFormFieldValues(formDataIds, fieldIds, user);
		if (CollectionUtils.isEmpty(fieldValues)) {
		} else {
			for (FormFieldValue fieldValue : fieldValues) {
				String fieldId = fieldValue.getFieldId().toString();
				String fieldType = fieldValue.getFieldType();
				if (fieldType == null) {
					// 异常数据
					continue;
				}

				// Values of fields outside permissionFieldInfos are ignored, even if they appear
				// in fieldIds.
				Field field = idToField.get(fieldId);
				if (field == null) {
					continue;
				}
				Boolean multiSelect = field.getMultiSelect();

				if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
					// Multi-select values are resolved through getBrowserLinkField. Other fields
					// store their option id under field_<number>, which overwrites the row's own
					// column value.
					if (multiSelect != null && multiSelect) {
						List<String> tempValues = new ArrayList<>();
						tempValues.add(fieldValue.getFieldValue());
						List<String> otherParams = new ArrayList<>();
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("tenantKey", user.getTenantKey());
						jsonObject.put("multiSelect", true);
						jsonObject.put("fieldId", fieldId);
						jsonObject.put("onlyValue", true);
						jsonObject.put("form_data_id", formDataId);
						otherParams.add(jsonObject.toString());
						List<String> multValues = baseTransMethod.getBrowserLinkField(tempValues, otherParams);
						if (multValues.size() > 0) {
							String key = "field_" + field.getNumber();
							simpleDataByDataId.put(key, multValues.get(0));
						}
						continue;
					}
				}
				String key = "field_" + field.getNumber();
				simpleDataByDataId.put(key, fieldValue.getFieldOptionId());
			}
		}

		for (String key : simpleDataByDataId.keySet()) {
			permissionfieldValuesMap.put(key, Util.null2String(simpleDataByDataId.get(key)));
		}
		getDetailFieldValue(formDataId, formDataId, permissionDetailFieldIds, permissionfieldValuesMap, user);
		return permissionfieldValuesMap;
	}

	public void setDataBatchId(List<Data> datas, Long batchId, boolean addOption) {
		// addOption picks the add batch id. Otherwise the update batch id is set on every Data.
		if (addOption) {
			datas.forEach(e -> e.setAddBatchId(batchId));
		} else {
			datas.forEach(e -> e.setUpdateBatchId(batchId));
		}
	}
}
