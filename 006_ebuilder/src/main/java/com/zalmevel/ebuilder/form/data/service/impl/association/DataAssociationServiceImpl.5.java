package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.google.common.collect.Maps;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.field.FieldEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class DataAssociationServiceImpl extends EbBaseServiceImpl<DataAssociationDao, DataAssociationPO>
		implements DataAssociationService, MultilangSetService {

	@Autowired
	private ObjDao objDao;

	@Autowired
	private FormUtil formUtil;

	@Autowired
	private VirtualFormDao virtualFormDao;

	@Autowired
	private VirtualFormUtil virtualFormUtil;

	@Autowired
	private VformUtil vformUtil;

	@Autowired
	private ClassficationHelper classficationHelper;

	List<String> unInputableComponentKeys = Arrays.asList("MatrixComponent", "TextArea", "ImageCheckBox",
			"ImageRadioBox", "FileComponent", "ImageComponent", "EinvoiceComponent", "radioboximg", "DividingLine",
			"PositionComponent");

	@Autowired
	private ObjPublicDao objPublicDao;

	@Autowired
	private FieldI18nUtils fieldI18nUtils;

	@Autowired
	private SubFormService subFormService;

	@Autowired
	private FieldPublicDao fieldPublicDao;

	@Override
	public List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user) {
		return getObjFieldEntitys(objId, user, 0);
	}

	public List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user, Integer sysFieldObjId) {
		return getObjFieldEntitys(objId, user, sysFieldObjId, TPSearchDto.thirdPartyConfig);
	}

	@Override
	public List<FieldEntity> getObjFieldEntitys(@ElogPrimaryKey Long objId, SimpleEmployee user, Integer sysFieldObjId,
			TPSearchDto tpSearchDto) {
		List<FieldEntity> fieldEntities = new ArrayList<>();
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		Long formId = Util.getLongValue(obj.getFormId(), -1L);
		boolean isVfrom = false;
		boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
		if (Util.isNotEmpty(obj)) {
			List<Field> fields = new ArrayList<>();
			if ("vform".equals(obj.getTableType())) {
				isVfrom = true;
				List<VformField> vformFields = vformUtil.getVformFields(obj);
				vformFields = vformUtil.fieldsFilterQuery(vformFields, obj);
				for (VformField vformField : vformFields) {
					Field field = new Field();
					field.setId(vformField.getId());
					field.setName(vformField.getName());
					field.setShowName(vformField.getText());
					field.setType(vformField.getType());
					field.setMultiSelect(vformField.getMultiSelect());
					field.setComponentKey(vformField.getCompType());
					field.setSubFormId(vformField.getSubFormId());
					field.setSubName(vformField.getSubFormName());
					fields.add(field);
				}
			} else {
				// This joined id string is built but not used by the lookup below.
				String objIds = sysFieldObjId + "," + objId;
				fields = Optional.ofNullable(fieldPublicDao.getAllFieldsByObjId(objId, user))
						.orElse(Collections.emptyList());
				fields = fields.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
				if (Util.isNotEmpty(fields)) {
					List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
					Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
					for (Field field : fields) {
						String fieldId = StringUtils.toString(field.getId());
						boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
						if (isSystemField) {
							field.setShowName(
									SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
							continue;
						}
						if (fieldId2LabelValue.containsKey(fieldId)) {
							field.setShowName(fieldId2LabelValue.get(fieldId));
						}
					}
				}
			}
			for (Field field : fields) {
				Long fieldId = Util.getLongValue(Util.null2String(field.getId()));
				String fieldType = field.getType();
				String componentKey = field.getComponentKey();
				boolean multiSelect = field.getMultiSelect();
				// Field 13 is never offered for association in either the main or the vform field
				// list.
				if (fieldId.equals(13L)) {
					continue;
				}
				// fields 11 and 12 are offered as multi-select relate browsers
				if (fieldId.equals(11L) || fieldId.equals(12L)) {
					componentKey = ComponentKeyAndDesc.RelateBrowser.getComponentKey();
					fieldType = "browser";
					multiSelect = true;
				}
				String dataIndex;
				// The data index follows the storage layout: system fields keep their fixed names,
				// physical tables use the column name, vforms use the field name, and other forms
				// use "field_" plus the field number, so field number 7 maps to "field_7".
				if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(field.getName())) {
					dataIndex = SystemFieldEnum.id.getFieldName();
				} else if (SystemFieldEnum.checkSystemField(field.getName())) {
					dataIndex = SystemFieldEnum.getFieldByIdOrName(field.getName()).getFieldName();
				} else if (isPhysical) {
					dataIndex = field.getColumnName();
				} else if (isVfrom) {
					dataIndex = field.getName();
				} else {
					dataIndex = "field_" + field.getNumber();
				}
				FieldEntity fieldEntity = new FieldEntity();
				fieldEntity.setFieldId(Util.null2String(field.getId()));
				fieldEntity.setDataIndex(dataIndex);
				String showName;
				// A system-field name takes priority; the field's own show name is only a fallback
				// when the system lookup returns empty.
				showName = showName = SystemFieldEnum.getI18Name(fieldId + "");
				if (Util.isEmpty(showName)) {
					showName = field.getShowName();
				}
				fieldEntity.setFieldShowName(showName);
				fieldEntity.setFieldType(fieldType);
				fieldEntity.setComponentKey(componentKey);
				fieldEntity.setMultiSelect(multiSelect);
				// Only vform fields carrying a sub form id are marked as child here; regular
				// detail fields are added afterwards as child entries.
				if (isVfrom && Util.isNotEmpty(field.getSubFormId())) {
					fieldEntity.setChild(true);
					fieldEntity.setShowDetailName(field.getShowName());
				} else {
					fieldEntity.setChild(false);
				}
				fieldEntity.setFieldName(field.getName());
				if (Objects.equals(field.getId(), 5l)) {
					fieldEntity.setMatchField("Ebuilder");
				}
				// Vform fields keep their own name even when they carry a number, because their
				// data index is the name and not "field_" plus a number.
				if (field.getNumber() != null && field.getNumber().intValue() > 0 && !isVfrom) {
					fieldEntity.setFieldName("field_" + field.getNumber());
				}
				if (Util.isNotEmpty(field.getSubFormId())) {
					fieldEntity.setSubFormId(Util.null2String(field.getSubFormId()));
				}
				fieldEntities.add(fieldEntity);
			}
			// Vforms already return their sub form fields from the vform lookup, so detail tables
			// are only read for regular objects.
			if (!isVfrom) {
				List<Field> childFields = objPublicDao.getDetailObjFields(objId, user);
				if (childFields == null) {
					childFields = new ArrayList<>();
				}
				// group detail fields by sub form, each group led by its own mxid field
				Map<Long, List<Field>> detailfields = new LinkedHashMap<>();
				for (Field field : childFields) {
					if (!detailfields.containsKey(field.getSubFormId())) {
						List<Field> list = new ArrayList<>();
						Field mxidField = new Field();
						mxidField.setId(Util.getLongValue(Util.null2String(SystemFieldEnum.mxid.getFieldId())));
						mxidField.setSubFormId(field.getSubFormId());
						mxidField.setSubName(field.getSubName());

						mxidField.setShowName(SystemFieldEnum.mxid.getI18ShowName());
						list.add(mxidField);

						detailfields.put(field.getSubFormId(), list);
					}
					detailfields.get(field.getSubFormId()).add(field);
				}
				// The list is rebuilt in grouped order, so each sub form's fields stay contiguous
				// and start with its mxid entry.
				childFields.clear();
				for (Long fieldId : detailfields.keySet()) {
					// Concatenating the mxid id with the sub form id gives each detail table its
					// own id, so the seeded mxid rows from different sub forms never collide as
					// field ids in the result.
					childFields.addAll(detailfields.get(fieldId));
				}
				List<Map<String, Object>> detailFormList = objDao.getDetailFormByFormId(formId, user.getTenantKey());
				detailFormList = EbuilderDBUtil.getCaseInsensitiveMapList(detailFormList);
				Map<String, String> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
				List<SubForm> subForms = Optional
						.ofNullable(subFormService.getSubFormListbyFormId(formId, 0, user))
						.orElse(new ArrayList<>());
				// The sub form list is filtered through the same third-party config used for
				// fields, so hidden sub forms get no display name here.
				subForms = fieldPublicDao.filterEBBackSubForms(subForms, tpSearchDto, user);
				SystemEnv.getHtmlLabelName(96915L, "明细表");
				for (int i = 0; i < subForms.size(); i++) {
					SubForm subForm = subForms.get(i);
					String subFormName = subForm.getTitle();
					String subFormId = StringUtils.toString(subForm.getId());
					StringBuilder finalSubFormName = new StringBuilder(subFormName);
					// A sub form with a blank title is named by its 1-based position in the
					// filtered list. For example, the third untitled sub form becomes "3" appended
					// to the blank title.
					if (StringUtils.isBlank(subFormName)) {
						finalSubFormName.append(i + 1);
						detailFormMap.put(subFormId, finalSubFormName.toString());
					} else {
						detailFormMap.put(subFormId, finalSubFormName.toString());
					}
				}
				List<Long> childFieldIds = childFields.stream().map(BaseEntity::getId).collect(Collectors.toList());
				Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(childFieldIds, user);
				for (Field field : childFields) {
					FieldEntity fieldEntity = new FieldEntity();
					fieldEntity.setFieldId(Util.null2String(field.getId()));
					String fieldId = StringUtils.toString(field.getId());
					boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
					if (isSystemField) {
						fieldEntity.setFieldShowName(
								SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
					} else if (fieldIdToLabelValue.containsKey(fieldId)) {
						fieldEntity.setFieldShowName(fieldIdToLabelValue.get(fieldId));
					} else {
						fieldEntity.setFieldShowName(field.getShowName());
					}
					// When a sub form has no entry in the name map, the detail name falls back to
					// the sub name stored on the field.
					if (Util.isNotEmpty(detailFormMap)
							&& detailFormMap.containsKey(String.valueOf(field.getSubFormId()))) {
						String detailName = detailFormMap.get(String.valueOf(field.getSubFormId()));
						field.setSubName(detailName);
						fieldEntity.setShowDetailName(detailName);
					} else {
						fieldEntity.setShowDetailName(field.getSubName());
					}
					fieldEntity.setFieldType(field.getType());
					fieldEntity.setComponentKey(field.getComponentKey());
					fieldEntity.setMultiSelect(field.getMultiSelect());
					fieldEntity.setChild(true);
					if (Objects.equals(field.getId(), 5l)) {
						fieldEntity.setMatchField("Ebuilder");
					}
					if (field.getNumber() != null && field.getNumber().intValue() > 0) {
						fieldEntity.setFieldName("field_" + field.getNumber());
					} else {
						fieldEntity.setFieldName(field.getName());
					}
					if (Util.isNotEmpty(field.getSubFormId())) {
						// the mxid field id is made unique per sub form
						if (SystemFieldEnum.mxid.getFieldId().equals(field.getId())) {
							fieldEntity.setFieldId(SystemFieldEnum.mxid.getFieldId() + "" + field.getSubFormId());
						}
						fieldEntity.setSubFormId(Util.null2String(field.getSubFormId()));
					}
					fieldEntities.add(fieldEntity);
				}
			}
		}
		// fields 9 and 10 only when associated approval is enabled
		if (!formUtil.getAssociatedApproval(user, formId)) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> Util.getLongValue(fieldEntity.getFieldId()).longValue() != 9
					&& Util.getLongValue(fieldEntity.getFieldId()).longValue() != 10).collect(Collectors.toList());
		}
		// field 15 only when classification is enabled
		if (!classficationHelper.openClassfication(objId, user.getTenantKey())) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> !"15".equals(fieldEntity.getFieldId()))
					.collect(Collectors.toList());
		}
		// Only physical tables get the third-party field filter; other table types return the list
		// unfiltered.
		if(isPhysical) {
			fieldEntities = fieldPublicDao.filterEBBackFieldEntitys(fieldEntities, tpSearchDto, user);
		}
		return fieldEntities;
	}

	/**
	 * Fields from both objects of a virtual form are merged, and each show name is suffixed with
	 * its object name in brackets so same-named fields can be told apart. The second object is
	 * loaded with system field object id 100 instead of 0.
	 */
	public List<FieldEntity> getVirtualFormObjFieldEntitys(Virtualform virtualform, SimpleEmployee user) {
		List<FieldEntity> allFields = new ArrayList<>();
		Map<Long, String> objNamesMap = virtualFormUtil.getObjIdToNameMap(virtualform, user.getTenantKey());
		List<FieldEntity> fields1 = getObjFieldEntitys(virtualform.getObjid1(), user, 0);
		for (FieldEntity fieldEntity : fields1) {
			fieldEntity.setFieldShowName(fieldEntity.getFieldShowName() + "[" + objNamesMap.get(virtualform.getObjid1()) + "]");
		}
		allFields.addAll(fields1);
		List<FieldEntity> fields2 = getObjFieldEntitys(virtualform.getObjid2(), user, 100);
		for (FieldEntity fieldEntity : fields2) {
			fieldEntity.setFieldShowName(fieldEntity.getFieldShowName() + "[" + objNamesMap.get(virtualform.getObjid2()) + "]");
		}
		allFields.addAll(fields2);
		return allFields;
	}

	@Override
	public List<FieldEntity> getObjFieldEntitysByListId(Long listId, SimpleEmployee user) {
		return getObjFieldEntitysByListId(listId, user, TPSearchDto.thirdPartyConfig);
	}

	@Override
	public List<FieldEntity> getObjFieldEntitysByListId(Long listId, SimpleEmployee user, TPSearchDto tpSearchDto) {
		List<FieldEntity> fieldEntities = new ArrayList<>();
		com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(listId);
		if (list == null) {
			throw new AppException("表单或表格不存在！");
		}
		Long objId = list.getObjId();
		Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
		if (virtualform != null) {
			return getVirtualFormObjFieldEntitys(virtualform, user);
		} else if (vformUtil.checkVformByObjId(objId, user.getTenantKey())) {
			return getVformObjFieldEntitys(objId, user);
		}
		Long formId = objDao.getFormIdById(Util.getLongValue(objId, -1L), user.getTenantKey());
		// A null or non-positive object id produces no fields, but the approval and classification
		// filters below still run on the empty list.
		if (objId != null && objId > 0) {
			String objIds = "0," + objId;
			// The field lookup is called a second time when its first result is non-null.
			List<Field> fields = objPublicDao.getObjFields(objId, user, tpSearchDto) == null ? new ArrayList<>()
					: objPublicDao.getObjFields(objId, user, tpSearchDto);
			List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
			Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
			for (Field field : fields) {
				FieldEntity fieldEntity = new FieldEntity();
				Long fieldId = Util.getLongValue(Util.null2String(field.getId()));
				String fieldType = field.getType();
				String componentKey = field.getComponentKey();
				boolean multiSelect = field.getMultiSelect();
				if (fieldId.equals(13L)) {
					continue;
				}
				if (fieldId.equals(11L) || fieldId.equals(12L)) {
					componentKey = ComponentKeyAndDesc.RelateBrowser.getComponentKey();
					fieldType = "browser";
					multiSelect = true;
				}
				fieldEntity.setFieldId(Util.null2String(field.getId()));
				boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(fieldId));
				if (isSystemField) {
					field.setShowName(
							SystemFieldEnum.getI18Name(StringUtils.toString(fieldId), user.getEmployeeId(), user.getTenantKey()));
				} else if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(StringUtils.toString(fieldId))) {
					field.setShowName(fieldIdToLabelValue.get(StringUtils.toString(fieldId)));
				}
				fieldEntity.setFieldShowName(field.getShowName());
				fieldEntity.setFieldType(fieldType);
				fieldEntity.setComponentKey(componentKey);
				fieldEntity.setMultiSelect(multiSelect);
				// This comparison unboxes the id, so a field with a null id throws here.
				if (field.getId() == 5) {
					fieldEntity.setMatchField("Ebuilder");
				}
				if (field.getNumber() != null && field.getNumber().intValue() > 0) {
					fieldEntity.setFieldName("field_" + field.getNumber());
				} else {
					fieldEntity.setFieldName(field.getName());
				}
				fieldEntities.add(fieldEntity);
			}

		}
		if (!formUtil.getAssociatedApproval(user, formId)) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> Util.getLongValue(fieldEntity.getFieldId()).longValue() != 9
					&& Util.getLongValue(fieldEntity.getFieldId()).longValue() != 10).collect(Collectors.toList());
		}
		if (!classficationHelper.openClassfication(objId, user.getTenantKey())) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> !"15".equals(fieldEntity.getFieldId()))
					.collect(Collectors.toList());
		}
		return fieldEntities;
	}

	/**
	 * Throws NoSuchFormOrListException when the object is missing. The result contains only
	 * main-table fields that have a component type and whose component key is not in
	 * unInputableComponentKeys.
	 */
	private List<FieldEntity> getVformObjFieldEntitys(Long objId, SimpleEmployee user) {
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		if (Util.isEmpty(obj)) {
			throw new NoSuchFormOrListException();
		}
		List<VformField> vformFields = vformUtil.getVformMainFields(obj);
		List<FieldEntity> fields = new ArrayList<>();
		for (VformField vformField : vformFields) {
			FieldEntity field = new FieldEntity();
			Long subFormId = vformField.getSubFormId();
			String componentKey = vformField.getComponentKey();
			String compType = Util.null2String(vformField.getCompType());
			// Sub form fields and fields with no component type are skipped.
			if (Util.isNotEmpty(subFormId) || Util.isEmpty(compType)) {
				continue;
			} else if (unInputableComponentKeys.contains(componentKey)) {
				continue;
			}
			field.setFieldId(Util.null2String(vformField.getId()));
			field.setFieldName(vformField.getName());
			field.setFieldShowName(vformField.getText());
			field.setFieldType(vformField.getType());
			field.setComponentKey(vformField.getCompType());
			field.setMultiSelect(vformField.getMultiSelect());
			field.setChild(false);
			field.setUsage(vformField.getUsage());
			fields.add(field);
		}
		return fields;
	}

	@Override
	@Deprecated
	public List<DataAssociationRequest> getOpenedListByObjId(Long objId, String dataIdRaw, Integer type,
			SimpleEmployee user, TPSearchDto tpSearchDto) {
		return this.getOpenedListByObjId(objId, dataIdRaw, type, user, tpSearchDto, null, null);
	}
}
