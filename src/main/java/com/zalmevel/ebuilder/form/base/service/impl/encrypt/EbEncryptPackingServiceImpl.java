/*
 * Decrypts and encrypts form data rows for the ebuilder data-security feature, and reads and saves
 * per-field encryption configs. The decrypt and config-read paths load field metadata from
 * fieldPublicDao for each object id under the given tenant. The import paths instead rebuild Field
 * objects from an in-memory dataMap of table rows ("form", "form_field", "sub_form", "ebdf_field",
 * "ebdf_obj") through getAllTableFields. Either way, encryptHelper reports which field ids are
 * encrypted, and the helper then works on a copied list of rows. Two row shapes exist: wide rows
 * with one column per field (decryptDataList, encryptImportDataList) and detail rows carrying
 * field_id and content (the FormDataDetail methods).
 */
package com.zalmevel.ebuilder.form.base.service.impl.encrypt;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.service.encrypt.EbEncryptPackingService;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.rpc.DSCommonRemotingRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class EbEncryptPackingServiceImpl implements EbEncryptPackingService {

	private static Logger logger = LoggerFactory.getLogger(EbEncryptPackingServiceImpl.class);

	@Autowired
	private PhysicalTableUtil physicalTableUtil;
	@Autowired
	private FieldDao fieldDao;
	@Autowired
	private FieldPublicDao fieldPublicDao;
	@Autowired
	private EbdfEncryptHelper encryptHelper;

	@Autowired
	private DSCommonRemotingRPCService dsCommonRemotingRPCService;

	/**
	 * Works through the object ids one at a time against the same copied row list, so fields from
	 * several objects are all decrypted into the same rows. An object whose fields are empty, or
	 * which has no encrypt configs, leaves the rows untouched. The copy is returned, not the input
	 * list.
	 */
	@Override
	public List<Map> decryptDataList(List<String> ebdfObjIds, List<Map> maps, String tenantKey) {
		logger.info("decryptDataList 解密前数据：" + maps);
		// All reads and writes below go through this returned list, which is what the method hands
		// back.
		List<Map> caseIgnoreMaps = EbuilderDBUtil.buildCaseIgnoreMap(maps);
		for (String objIdStr : ebdfObjIds) {
			Long objId = Util.getLongValue(objIdStr);
			// Decides whether fields map to their real column names or to generated field_N keys
			// in buildDataIndexMap.
			boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
			SimpleEmployee employee = UserUtils.getCurrentEmp();
			// Sets the given tenant on the employee returned by UserUtils.getCurrentEmp, so the
			// field lookup runs for that tenant rather than the caller's.
			employee.setTenantKey(tenantKey);
			List<Field> fields = fieldPublicDao.getFieldsByObjIds(Arrays.asList(objId), employee);
			if (Util.isEmpty(fields)) {
				continue;
			}
			List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
			List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey, fieldIds);
			if (Util.isNotEmpty(encryptFieldConfigs)) {
				// 构建数据库字段与字段ID 的映射map
				Map<Long, String> dataIndexMap = buildDataIndexMap(fields, isPhysical);
				// 获取加密字段index 与 加密字段配置的映射map
				Map<String, Map<String, String>> encryptDataIndexMap = encryptHelper.getEncryptDataIndexMap(tenantKey,
						fieldIds, dataIndexMap, encryptFieldConfigs);
				// The same encryptDataIndexMap is trimmed first and then passed to the decrypt
				// call, so the decrypt sees only what remains after the removal.
				if (Util.isNotEmpty(encryptDataIndexMap)) {
					// 移除脱敏和第二认证
					encryptHelper.removeDesenseAndSecondAuth(encryptDataIndexMap);
					// 解密
					encryptHelper.decryptExportListData(tenantKey, caseIgnoreMaps, encryptDataIndexMap,
							encryptFieldConfigs);
				}
			}
		}
		logger.info("decryptDataList 解密后数据条数：" + caseIgnoreMaps.size());
		return caseIgnoreMaps;
	}

	@Override
	public List<Map> decryptFormDataDetail(List<String> ebdfObjIds, List<Map> maps, String tenantKey) {
		// 调用加密扩展接口进行数据解密
		// 解密前，将maps的键转换为大小写不敏感的map
		logger.info("decryptFormDataDetail 解密前数据：" + JSONUtil.stringify(maps) + ", tenantKey=" + tenantKey);
		List<Map> caseIgnoreMaps = EbuilderDBUtil.buildCaseIgnoreMap(maps);
		// 根据ebdf下的form对象id获取对应加密字段id，将objIds筛选出来
		List<Long> encryptFieldIds = new ArrayList<>();
		for (String objIdStr : ebdfObjIds) {
			Long objId = Util.getLongValue(objIdStr);
			SimpleEmployee employee = UserUtils.getCurrentEmp();
			employee.setTenantKey(tenantKey);
			List<Field> fields = fieldPublicDao.getFieldsByObjIds(Arrays.asList(objId), employee);
			if (Util.isEmpty(fields)) {
				continue;
			}
			List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
			List<Long> theObjEncryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, fieldIds);
			if (Util.isNotEmpty(theObjEncryptFieldIds)) {
				encryptFieldIds.addAll(theObjEncryptFieldIds);
			}
		}
		logger.info("decryptFormDataDetail encryptFieldIds=" + encryptFieldIds);
		if (Util.isNotEmpty(encryptFieldIds)) {
			for (Map formDataDetail : caseIgnoreMaps) {
				// Each detail row names its field in field_id and holds the value in content. For
				// example, a row {field_id: "101", content: "x"} with encryptFieldIds [101] gets
				// content replaced by decryptSingleData("x", 101, tenantKey). Rows whose field id
				// is not in the list keep their content unchanged.
				Long fieldId = Util.getLongValue(Util.null2String(formDataDetail.get("field_id")));
				String content = Util.null2String(formDataDetail.get("content"));
				if (encryptFieldIds.contains(fieldId)) {
					String decryptValue = encryptHelper.decryptSingleData(content, fieldId, tenantKey);
					formDataDetail.put("content", decryptValue);
					logger.info("decryptFormDataDetail decrypted fieldId=" + fieldId);
				}
			}
		}

		logger.info("decryptFormDataDetail 解密后数据条数：" + caseIgnoreMaps.size());
		return caseIgnoreMaps;
	}

	@Override
	public List<Map> getEncryptFieldConfigs(List<String> ebdfObjId, String tenantKey) {
		logger.info("getEncryptFieldConfigs, objIds=" + ebdfObjId + ", tenantKey=" + tenantKey);
		List<Map> maps = new LinkedList<>();
		if (Util.isNotEmpty(ebdfObjId)) {
			// 将数据根据tenantKey 筛选出来
			String objIds = String.join(",", ebdfObjId);
			SimpleEmployee employee = UserUtils.getCurrentEmp();
			employee.setTenantKey(tenantKey);
			List<Field> allFields = fieldPublicDao
					.getFieldsByObjIds(ebdfObjId.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList()), employee);
			if (Util.isNotEmpty(allFields)) {
				List<Long> allFieldIds = allFields.stream().map(BaseEntity::getId).filter(Objects::nonNull).collect(Collectors.toList());
				List<EncryptFieldConfig> encryptFieldConfigs = encryptHelper.getEncryptFieldConfigs(tenantKey, allFieldIds);
				if (Util.isNotEmpty(encryptFieldConfigs)) {
					// 将数据转换成Map类型
					for (EncryptFieldConfig config : encryptFieldConfigs) {
						maps.add(JSONUtil.convertBeanToMap(config));
					}
				}
			}
		}
		logger.info("getEncryptFieldConfigs, maps=" + maps);
		return maps;
	}

	/**
	 * ebuilder表单设计器-保存加密字段数据
	 *
	 * @param encryptFieldConfigs
	 * @param employeeId
	 * @param tenantKey
	 */
	@Override
	public void saveEncryptFeldConfigs(List<Map<String, Object>> encryptFieldConfigs, Long employeeId, String tenantKey) {
		logger.info("saveEncryptFeldConfigs, encryptFieldConfigs=" + encryptFieldConfigs + ", employeeId=" + employeeId + ",tenantKey=" + tenantKey);
		// 如果没有加密，不需要保存
		if (!encryptHelper.isEbuilderEncrypt(tenantKey)) {
			return;
		}

		//数据转换大小写不敏感map
		if (Util.isNotEmpty(encryptFieldConfigs)) {
			List<Map<String, Object>> caseIgnoreMap = new ArrayList<>();
			List<String> dataTypeList = new ArrayList<>();
			for (Map<String, Object> map : encryptFieldConfigs) {
				// Empty maps are skipped, so they produce neither a config nor a dataType entry.
				if (MapUtils.isEmpty(map)) {
					continue;
				}
				// Copying into hutool's CaseInsensitiveMap lets the lowercase lookups below, such
				// as "isencrypt", also match camelCase input keys such as "isEncrypt".
				CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap();
				caseInsensitiveMap.putAll(map);
				caseIgnoreMap.add(caseInsensitiveMap);

				//dataTypeList
				dataTypeList.add(Util.null2String(caseInsensitiveMap.get("dataType")));
			}

			Map<String, List<String>> configs = new HashMap<>();
			// A failed lookup of existing configs is logged and swallowed. configs then stays
			// empty, so every config saved below has a null id.
			try {
				configs = this.dsCommonRemotingRPCService.getEncryptFieldConfig4Form(tenantKey, "EBUILDER", dataTypeList);
			} catch (Exception e) {
				logger.error("获取字段加密配置失败：" + e.getMessage(), e);
			}
			Map<String, String> configMap = new HashMap<>();
			// Reduces each dataType's list to its first entry, or to "" when the list is null or
			// empty. For example, {"phone": ["77", "78"], "mail": []} becomes {"phone": "77",
			// "mail": ""}.
			if (configs != null && configs.size() > 0) {
				for (String key : configs.keySet()) {
					if (!configMap.containsKey(key)) {
						configMap.put(key, configs.get(key) != null && configs.get(key).size() > 0 ? Util.null2String(configs.get(key).get(0)) : "");
					}
				}
			}

			// 保存加密字段配置信息
			List<EncryptFieldConfig> saveFieldConfigs = new ArrayList<>();
			// Every config is pinned to the CONTENT column of FORM_DATA_DETAILS, with its data
			// table FORM_DATA_DETAILS_encdata. This matches the field_id/content detail rows that
			// the FormDataDetail methods handle.
			for (Map<String, Object> map : caseIgnoreMap) {
				EncryptFieldConfig fieldConfig = new EncryptFieldConfig();
				fieldConfig.setCreator(employeeId);
				fieldConfig.setTenantKey(tenantKey);
				fieldConfig.setCreateTime(new Date());

				fieldConfig.setMouldCode(Util.null2String(map.get("mouldCode")));
				fieldConfig.setItemCode(Util.null2String(map.get("itemCode")));
				fieldConfig.setFieldLabel(Util.null2String(map.get("fieldLabel")));
				fieldConfig.setIsEncryptDisabled(Util.getBooleanValue(Util.null2String(map.get("isencryptdisabled"))));
				fieldConfig.setDesensitization(Util.getBooleanValue(Util.null2String(map.get("desensitization"))));
				fieldConfig.setFieldName("CONTENT");
				fieldConfig.setIsEncrypt(Util.getBooleanValue(Util.null2String(map.get("isencrypt"))));
				fieldConfig.setFieldLabelName(Util.null2String(map.get("fieldLabelName")));
				fieldConfig.setSecondAuth(Util.getBooleanValue(Util.null2String(map.get("secondauth"))));
				fieldConfig.setDataType(Util.null2String(map.get("dataType")));
				fieldConfig.setDataTableName("FORM_DATA_DETAILS_encdata");
				fieldConfig.setTableName("FORM_DATA_DETAILS");
				// The id comes from configMap by dataType. Configs sharing a dataType therefore
				// get the same id, and a dataType absent from configMap gets null.
				fieldConfig.setId(configMap.get(fieldConfig.getDataType()));

				saveFieldConfigs.add(fieldConfig);
			}
			// All configs go out in one RPC call. An exception here is not caught and reaches the
			// caller.
			this.dsCommonRemotingRPCService.saveEncryptFieldConfigs(saveFieldConfigs, tenantKey);
			logger.info("saveEncryptFeldConfigs 加密字段保存成功");
		}
	}

	public List<Map<String, Object>> encryptImportDataList(List<Map<String, Object>> maps,Map<Object, Object> formObjMap, String tenantKey) {
		return null;
	}

	@Override
	public List<Map<String, Object>> encryptImportDataList(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, Map<String, List<Map<String, Object>>> dataMap, String tenantKey) {
		try {
			// 没有数据或者没有调用加密接口，则无需加密
			if (!Util.isNotEmpty(maps) || !Util.isNotEmpty(formObjMap) || !encryptHelper.isEbuilderEncrypt(tenantKey)) {
				return maps;
			}
			logger.info("encryptImportDataList 加密前数据：" + maps);
			logger.info("encryptImportDataList formObjMap:" + formObjMap);

			List<Map<String, Object>> caseIgnoreMap = new ArrayList<>();
			if (CollectionUtils.isNotEmpty(maps)) {
				//数据转换大小写不敏感map
				for (Map<String, Object> map : maps) {
					if (MapUtils.isEmpty(map)) {
						continue;
					}
					CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap();
					caseInsensitiveMap.putAll(map);
					caseIgnoreMap.add(caseInsensitiveMap);
				}
			}

			// 根据ebdf下的form对象id获取对应object对象id，将objIds筛选出来
			List<Long> objIds = formObjMap.values().stream().map(n -> Util.getLongValue(Util.null2String(n))).collect(Collectors.toList());
			Map<String, Map<String, Object>> ebdfObjMap = generateEbdfObjMap(dataMap.get("ebdf_obj"));
			for (Long objId : objIds) {
				// An object with no "ebdf_obj" row is skipped entirely. Its table_type decides
				// physical versus field_N column keys.
				Map<String, Object> objMap = ebdfObjMap.get(Util.null2String(objId));
				if (Util.isNotEmpty(objMap)) {
					boolean isPhysical = "physical".equals(Util.null2String(objMap.get("table_type")));
					List<Field> fields = getAllTableFields(objId, dataMap);
					if (Util.isNotEmpty(fields)) {
						List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
						List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, fieldIds);
						Map<Long, String> dataIndexMap = buildDataIndexMap(fields, isPhysical);
						Map<Long, String> encryptDataIndexMap = new HashMap<>();
						// Keeps only encrypted fields that also have a column key. For example,
						// dataIndexMap {11: "field_3", 12: "field_4"} with encryptFieldIds [12]
						// gives {12: "field_4"}. A non-physical field with number ≤ 0 is never
						// encrypted, because buildDataIndexMap leaves it out.
						for (Long fieldId : dataIndexMap.keySet()) {
							if (encryptFieldIds.contains(fieldId)) {
								encryptDataIndexMap.put(fieldId, dataIndexMap.get(fieldId));
							}
						}
						if (Util.isNotEmpty(encryptDataIndexMap)) {
							encryptHelper.encryptImprotDataList(tenantKey, objId, isPhysical, caseIgnoreMap, encryptDataIndexMap);
						}
					}
				}
			}
			logger.info("encryptImportDataList 加密后数据：" + caseIgnoreMap);
			return caseIgnoreMap;
		} catch (Exception e) {
			logger.error("encryptImportDataList error: " + e,e);
			throw new RuntimeException("encryptImportDataList error", e);
		}
	}

	/**
	 * Indexes "ebdf_obj" rows by their id as a string. When ids repeat, the later row replaces the
	 * earlier one.
	 */
	private Map<String, Map<String, Object>> generateEbdfObjMap(List<Map<String, Object>> ebdfObjList) {
		Map<String, Map<String, Object>> map = new HashMap<>();
		if (Util.isNotEmpty(ebdfObjList)) {
			for (Map<String, Object> ebdfObj : ebdfObjList) {
				String id = Util.null2String(ebdfObj.get("id"));
				map.put(id, ebdfObj);
			}
		}
		return map;
	}

	public List<Map<String, Object>> encryptFormDataDetails(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, String tenantKey) {
		return null;
	}

	@Override
	public List<Map<String, Object>> encryptFormDataDetails(List<Map<String, Object>> maps, Map<Object, Object> formObjMap, Map<String, List<Map<String, Object>>> dataMap, String tenantKey) {
		logger.info("加密前数据：" + maps);
		// 没有数据或者没有调用加密接口，则无需加密
		if (!Util.isNotEmpty(maps) || !Util.isNotEmpty(formObjMap) || !encryptHelper.isEbuilderEncrypt(tenantKey)) {
			return maps;
		}
		// 根据ebdf下的form对象id获取对应加密字段id，将objIds筛选出来
		List<Long> encryptFieldIds = new ArrayList<>();
		logger.info("formObjMap:" + formObjMap);

		List<Map<String, Object>> caseIgnoreMap = new ArrayList<>();
		if (CollectionUtils.isNotEmpty(maps)) {
			//数据转换大小写不敏感map
			for (Map<String, Object> map : maps) {
				if (MapUtils.isEmpty(map)) {
					continue;
				}
				CaseInsensitiveMap caseInsensitiveMap = new CaseInsensitiveMap();
				caseInsensitiveMap.putAll(map);
				caseIgnoreMap.add(caseInsensitiveMap);
			}
		}

		List<Long> objIds = formObjMap.values().stream().map(n -> Util.getLongValue(Util.null2String(n))).collect(Collectors.toList());
		for (Long objId : objIds) {
			List<Field> fields = getAllTableFields(objId, dataMap);
			if (Util.isNotEmpty(fields)) {
				List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
				List<Long> theObjEncryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, fieldIds);
				if (Util.isNotEmpty(theObjEncryptFieldIds)) {
					encryptFieldIds.addAll(theObjEncryptFieldIds);
				}
			}
		}
		if (Util.isNotEmpty(encryptFieldIds)) {
			// Only rows whose field_id is among the encrypted ids have their content replaced by
			// the helper's encrypted value. All other rows pass through unchanged.
			for (Map formDataDetail : caseIgnoreMap) {
				Long fieldId = Util.getLongValue(Util.null2String(formDataDetail.get("field_id")));
				String content = Util.null2String(formDataDetail.get("content"));
				if (encryptFieldIds.contains(fieldId)) {
					String decryptValue = encryptHelper.encryptFormDataDetail(content, fieldId, tenantKey);
					formDataDetail.put("content", decryptValue);
				}
			}
		}
		logger.info("加密后数据：" + caseIgnoreMap);
		return caseIgnoreMap;
	}

	/**
	 * Finds the form whose target_id is the object id, then collects its main-form fields and the
	 * fields of each of its sub forms, keyed by field id. A field id seen again replaces the
	 * earlier entry. Each entry becomes a Field with id, column name from data_key and, when an
	 * "ebdf_field" row with that id has one, its number.
	 */
	private List<Field> getAllTableFields(Long objId, Map<String, List<Map<String, Object>>> dataMap) {
		List<Field> list = new ArrayList<>();
		Map<String, Object> formMap = getFormFromDataMap(dataMap, Util.null2String(objId));
		String formId = Util.null2String(formMap.get("id"));
		Map<String, Map<String, Object>> allFormFieldMap = new HashMap<>();
		Map<String, Map<String, Object>> formFieldMap = getMainFormFieldMapFromDataMap(dataMap, formId);
		allFormFieldMap.putAll(formFieldMap);
		// 查询form下的所有子表
		List<String> subFormIds = getSubFormIds(dataMap, formId);
		for (String subFormId : subFormIds) {
			Map<String, Map<String, Object>> subFormFieldMap = getSubFormFieldMapFromDataMap(dataMap, formId, subFormId);
			allFormFieldMap.putAll(subFormFieldMap);
		}
		
		// "ebdf_field" rows are indexed by id only to supply the number used for field_N keys in
		// buildDataIndexMap. Rows without an id are ignored.
		List<Map<String, Object>> ebuilderFields = dataMap.getOrDefault("ebdf_field", new ArrayList<>());
		Map<String, Map<String, Object>> ebuilderFieldMap = new HashMap<>();
		if (Util.isNotEmpty(ebuilderFields)) {
			for (Map<String, Object> ebdfField : ebuilderFields) {
				if (Util.isNotEmpty(ebdfField.get("id"))) {
					ebuilderFieldMap.put(Util.null2String(ebdfField.get("id")), ebdfField);
				}
			}
		}
			if (Util.isNotEmpty(allFormFieldMap)) {
				for (Map<String, Object> map : allFormFieldMap.values()) {
					Field field = new Field();
					Long fieldId = Util.getLongValue(Util.null2String(map.get("id")));
					field.setId(fieldId);
					field.setColumnName(Util.null2String(map.get("data_key")));
					if (ebuilderFieldMap.containsKey(Util.null2String(fieldId))) {
						Map<String, Object> ebdfField = ebuilderFieldMap.get(Util.null2String(fieldId));
						// Number is set only when the matching "ebdf_field" row has a non-empty
						// value, read with Util.getIntValue.
						if (Util.isNotEmpty(ebdfField) && Util.isNotEmpty(ebdfField.get("number"))) {
							field.setNumber(Util.getIntValue(ebdfField.get("number")));
						}
					}
					list.add(field);
				}
			}

		logger.info("getAllTableFields, objId:{}, allFormFieldMap:{}, list:{}", objId, allFormFieldMap, list);
		return list;
	}

	/**
	 * 构建column与字段ID的MAP
	 *
	 * @param fields
	 * @param isPhysical
	 * @return
	 */
	private Map<Long, String> buildDataIndexMap(List<Field> fields, boolean isPhysical) {
		// Physical tables key each field id to its real column name. Other tables key it to
		// "field_" plus the field's number, so number 7 gives "field_7", and fields with number ≤
		// 0 are left out.
		Map<Long, String> dataIndexMap = new HashMap<Long, String>();
		String fieldName;
		for (Field field : fields) {
			if (isPhysical) {
				fieldName = field.getColumnName();
			} else {
				if (field.getNumber() > 0) {
					fieldName = "field_" + field.getNumber();
				} else {
					continue;
				}
			}
			dataIndexMap.put(field.getId(), fieldName);
		}
		return dataIndexMap;
	}

	/**
	 * 从dataMap中获取主表字段信息
	 * @param dataMap
	 * @param formId
	 * @return
	 */
	private Map<String, Map<String, Object>> getMainFormFieldMapFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId) {
		// Matches "form_field" rows whose form_id equals formId and whose sub_form_id is empty, so
		// sub-form fields are excluded. A missing or empty table yields an empty map.
		String tableName = "form_field";
		String refFieldName = "form_id";
		Map<String, Map<String, Object>> formFieldMap = new HashMap<>();
		if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
			for (Map<String, Object> map : dataMap.get(tableName)) {
				if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId) && "".equals(Util.null2String(map.get("sub_form_id")))) {
					formFieldMap.put(Util.null2String(map.get("id")), map);
				}
			}
		}
		return formFieldMap;
	}

	/**
	 * 从dataMap中获取子表字段信息
	 * @param dataMap
	 * @param formId
	 * @param subFormId
	 * @return
	 */
	private Map<String, Map<String, Object>> getSubFormFieldMapFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String formId, String subFormId) {
		// A row must match both form_id and sub_form_id. That splits the same "form_field" table
		// that the main-form lookup reads.
		String tableName = "form_field";
		String refFieldName = "form_id";
		Map<String, Map<String, Object>> formFieldMap = new HashMap<>();
		if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
			for (Map<String, Object> map : dataMap.get(tableName)) {
				if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId) && Util.null2String(map.get("sub_form_id")).equals(subFormId)) {
					formFieldMap.put(Util.null2String(map.get("id")), map);
				}
			}
		}
		return formFieldMap;
	}

	/**
	 * 根据对象id获取表单对象
	 *
	 * @param dataMap
	 * @param objId
	 * @return
	 */
	private Map<String, Object> getFormFromDataMap(Map<String, List<Map<String, Object>>> dataMap, String objId) {
		// Returns the first row whose target_id matches. When none matches, it returns an empty
		// map rather than null, so callers can read "id" without a null check.
		String tableName = "form";
		String refFieldName = "target_id";
		if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
			for (Map<String, Object> map : dataMap.get(tableName)) {
				if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(objId)) {
					return map;
				}
			}

		}
		return new HashMap<>();
	}

	/**
	 * 查询form表单下的子表信息
	 *
	 * @param dataMap
	 * @param formId
	 * @return
	 */
	private List<String> getSubFormIds(Map<String, List<Map<String, Object>>> dataMap, String formId) {
		// Collects the ids of "sub_form" rows whose form_id equals formId, in table order. The
		// result is empty when the table is missing or has no match.
		String tableName = "sub_form";
		String refFieldName = "form_id";
		List<String> subFormIds = new ArrayList<>();
		if (dataMap.containsKey(tableName) && dataMap.get(tableName).size() > 0) {
			for (Map<String, Object> map : dataMap.get(tableName)) {
				if (map.containsKey(refFieldName) && Util.null2String(map.get(refFieldName)).equals(formId)) {
					subFormIds.add(Util.null2String(map.get("id")));
				}
			}
		}
		return subFormIds;
	}
}
