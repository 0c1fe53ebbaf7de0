/*
 * Keeps each object's import-template field configuration and a group of import/export settings,
 * writing an audit log entry for most changes. On reads, getImpTemplateField builds a default
 * field list from the form layout (or from the object's raw fields) and loads the stored personal
 * or system rows, falling back from personal to system and from update to add. setFieldInfo then
 * copies the stored settings onto the default fields, and templateFieldToVO groups them into a
 * main-table group and one group per subform. Saves flatten those groups back into rows and insert
 * or update each one. After a V2 save, the object's cached "xlsx:" and "csv:" entries are removed.
 */
package com.zalmevel.ebuilder.form.base.service.impl.impExp;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.component.editable.Text;
import com.zalmevel.common.form.formapi.FormDataImportAPIService;
import com.zalmevel.common.form.formapi.FormLayoutMultipleAPIService;
import com.zalmevel.common.form.formdataimport.FormDataImportEntity;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.TemplateFieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.TemplateFieldPO;
import com.zalmevel.ebuilder.form.base.entity.impExp.ExportDataFileFieldDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ExportFolderAndZipDto;
import com.zalmevel.ebuilder.form.base.entity.impExp.ImpTemplateFieldVO;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderLogUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ExportFileFieldPO;
import com.zalmevel.ebuilder.form.core.dao.batch.po.ImportExportSettingPO;
import com.zalmevel.ebuilder.form.core.service.batch.ExportFileFieldBaseService;
import com.zalmevel.ebuilder.form.core.service.batch.ImportExportSettingBaseService;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

/**
 * @Description: 导入模版字段配置;
 */
@Service
public class TemplateFieldService implements MultilangSetService {

	/**
	 * Component types that never become import template fields. The layout path and getImportField
	 * test a component key directly against this list. The no-layout path instead compares the
	 * keys with these constants' names.
	 */
	public static final List<ComponentType> filterField = Arrays.asList(ComponentType.radioboximg,ComponentType.checkboximg, ComponentType.FileComponent, ComponentType.ImageComponent, ComponentType.EmployeeShare,ComponentType.TreeSelect,ComponentType.ActivityComponent,ComponentType.CompetitorComponent,ComponentType.KpiFlowComponent,ComponentType.WorkreportComponent,ComponentType.EinvoiceComponent,ComponentType.RelateODoc,ComponentType.SerialNumber);

	@Autowired
	private TemplateFieldDao templateDao;
	@Autowired
	private BaseRightUtil baseRightUtil;
	@Autowired
	private FormDataImportAPIService formDataImportAPIService;
	@Autowired
	private FormLayoutVersionService formLayoutVersionService;
	@Autowired
	private FormLayoutMultipleAPIService formLayoutMultipleAPIService;
	@Autowired
	private ObjDao objDao;
	@Autowired
	private PermissionMergeService permissionMergeService;
	@Autowired
	@Qualifier("ebuilderform_EbCommonListUtil")
	private ListUtilBaseService listUtil;
	@Autowired
	private MultiPhysicalTableService multiPhysicalTableService;
	@Autowired
	private ImportExportSettingBaseService importExportSettingBaseService;
	@Autowired
	private ExportFileFieldBaseService exportFileFieldBaseService;
	@Autowired
	private EbuilderLogUtil ebuilderLogUtil;
	@Autowired
	private FieldPublicDao fieldPublicDao;
	/**
	 * Cleared after a V2 template save, under "xlsx:" and "csv:" keys built from the object id.
	 */
	@Autowired
	private EbCache cache;

	/**
	 * Used only by filterEBBackTemplateFieldPOs, to record a failure that it then swallows.
	 */
	private static final Logger logger = LoggerFactory.getLogger(TemplateFieldService.class);

	/**
	 * @Description: 是否开启导入模板配置;
	 * @param objId
	 * @param user
	 * @return;
	 */
	public boolean isEnableImpTemplate(Long objId, SimpleEmployee user) {
		Integer enableImpTemplate = this.templateDao.getEnableImpTemplate(objId, user.getTenantKey());
		// A null flag from the DAO counts as 0, so only a stored value of exactly 1 enables the
		// template configuration.
		enableImpTemplate = Util.isEmpty(enableImpTemplate) ? 0 : enableImpTemplate;
		return Util.equals(1, enableImpTemplate);
	}

	/**
	 * @Description: 保存更新;
	 * @param list
	 * @param dataType
	 * @param dataOperateType
	 * @param user
	 * @Return: java.util.List<TemplateFieldPO>;
	 */
	public List<TemplateFieldPO> saveOrUpdateTemplateField(List<TemplateFieldPO> list, DataType dataType, DataOperateType dataOperateType, SimpleEmployee user) {
		// An empty or null list is returned as is, with nothing written. The object and list ids
		// come from the first record, so every record is assumed to belong to the same object.
		if (Util.isNotEmpty(list)) {
			Long objId = list.get(0).getObjId();
			Long listId = list.get(0).getListId();
			if (Util.isEmpty(objId)) {
				throw new IllegalArgumentException("objId is null");
			}
			List<TemplateFieldPO> templateFieldInfos;
			// Only personalization reads the personal rows, filtered by list and employee. Every
			// other data type compares against the system rows.
			switch (dataType) {
				case personalization:
					templateFieldInfos = this.getPersonalizationTemplateField(objId, listId, dataOperateType, user);
					break;
				default:
					templateFieldInfos = this.getSystemTemplateField(objId, dataOperateType, user);
					break;
			}
			Map<Long, TemplateFieldPO> fieldMap = new HashMap<>();
			if (Util.isNotEmpty(templateFieldInfos)) {
				// Keyed by field id. Collectors.toMap throws IllegalStateException if two stored
				// rows share a field id.
				fieldMap = templateFieldInfos.stream().collect(Collectors.toMap(TemplateFieldPO::getFieldId, field -> field));
			}
			for (TemplateFieldPO templateField : list) {
				TemplateFieldPO fieldInfo = fieldMap.get(templateField.getFieldId());
				// A record with no id whose field already has a stored row is skipped, so a second
				// row is never inserted for the same field. Records with an id are updated.
				// Id-less records for fields with no stored row are inserted.
				if (Util.isNotEmpty(fieldInfo) && Util.isEmpty(templateField.getId())) {
					continue;
				}
				// The caller's data type and operate type overwrite whatever the record carried,
				// so each row is stored under the template being saved.
				templateField.setDataType(dataType);
				templateField.setDataOperateType(dataOperateType);
				this.saveOrUpdateTemplateField(templateField, user);
			}
		}
		return list;
	}

	/**
	 * @Description: 保存更新;
	 * @param field
	 * @param user
	 * @return;
	 */
	public void saveOrUpdateTemplateField(TemplateFieldPO field, SimpleEmployee user) {
		Long objId = field.getObjId();
		// Rejects the record before any write; both the insert and update paths need the owning
		// object.
		if (Util.isEmpty(objId)) {
			throw new IllegalArgumentException("objId is null");
		}
		// A non-empty id means the row exists: only its update time is refreshed before the
		// update. New rows get their base attributes (creator, tenant and so on) from the user
		// before the insert.
		if (Util.isNotEmpty(field.getId())) {
			field.setUpdateTime(DateUtils.getCurrentTimestamp());
			this.templateDao.updateTemplateField(field);
		} else {
			BaseEntityUtil.initBaseAttr(field, user);
			this.templateDao.saveTemplateField(field);
		}
	}

	/**
	 * @Description: 是否启用导入模板配置;
	 * @param objId
	 * @param enable 0关闭;1启用;
	 * @param user
	 * @return;
	 */
	public void enableImpTemplate(@ElogPrimaryKey Long objId, Integer enable, SimpleEmployee user) {
		// The flag is written with the current timestamp. The old value in the log below is not
		// read back from the store; it is simply the opposite of the new one.
		this.templateDao.enableImpTemplate(objId, enable, user.getTenantKey(), DateUtils.getCurrentTimestamp());
		//记录日志

		Map<String, Object> newDatas = new HashMap<>(1);
		Map<String, Object> oldDatas = new HashMap<>(1);
		// Any value other than 1 is logged as closed. For example, enable 0 logs isOpen false
		// (new) against true (old).
		boolean enableBol = Util.equals(enable, 1);
		newDatas.put("isOpen", enableBol);
		oldDatas.put("isOpen", !enableBol);
		ebuilderLogUtil.writeLog(objId, user, "customExp", "2", "264817", "CustomExp", "219571", oldDatas, newDatas);
	}

	/**
	 * @Description: 获取导入模板字段;根据是否允许自定义导入模板获取个性化或系统模板字段配置;
	 * @param objId
	 * @param dataOperateType
	 * @param user
	 * @return;
	 */
	public List<TemplateFieldPO> getTemplateField(Long objId, DataOperateType dataOperateType, SimpleEmployee user) {
		//1.判断是否支持自定义模板;2.获取个性化导入模板字段;3.获取系统导入模板字段;
		ImportExportSettingPO setting = this.importExportSettingBaseService.getOrCreateByObjId(objId,user);
		// A setting with no value counts as allowing custom templates. Lookup order: personal rows
		// for the operate type; then, for update only, personal add rows; then system rows for the
		// operate type; then, for update only, system add rows.
		Boolean allowCustomImportTemplate = Util.emptyOr(setting.getAllowCustomImportTemplate(), true);
		List<TemplateFieldPO> result = new ArrayList<>();
		boolean extendTemplate = false;
		if (allowCustomImportTemplate) {
			result = this.getPersonalizationTemplateField(objId, null, dataOperateType, user);
			// Example: operate type update with no personal update rows falls back to personal add
			// rows and marks the result as borrowed.
			if (checkUpdateSettingNone(dataOperateType, result)) {
				extendTemplate = true;
				result = this.getPersonalizationTemplateField(objId, null, DataOperateType.add, user);
			}
			if (Util.isEmpty(result)) {
				extendTemplate = true;
				// Reached when the personal lookups returned nothing at all. The system rows stand
				// in for the personal template.
				result = this.getSystemTemplateField(objId, dataOperateType, user);
				if (checkUpdateSettingNone(dataOperateType, result)) {
					result = this.getSystemTemplateField(objId, DataOperateType.add, user);
				}
			}
		} else {
			extendTemplate = true;
			result = this.getSystemTemplateField(objId, dataOperateType, user);
			if (checkUpdateSettingNone(dataOperateType, result)) {
				result = this.getSystemTemplateField(objId, DataOperateType.add, user);
			}
		}
		//将id置空，避免修改数据的时候id重复
		if (extendTemplate) {
			result.forEach(e -> e.setId(null));
		}
		return result;
	}

	/**
	 * @Description: 查询个性化导入字段;
	 * @param objId
	 * @param listId
	 * @param dataOperateType
	 * @param user
	 * @return;
	 */
	public List<TemplateFieldPO> getPersonalizationTemplateField(Long objId, Long listId, DataOperateType dataOperateType, SimpleEmployee user) {
		// Personal rows are scoped by employee id as well as tenant. A null listId is passed
		// through to the DAO as is.
		return templateDao.getTemplateField(objId, listId, DataType.personalization, dataOperateType, user.getEmployeeId(), user.getTenantKey());
	}


	/**
	 * @Description: 查找系统导入字段;
	 * @param objId
	 * @param user
	 * @return;
	 */
	@Deprecated
	public List<TemplateFieldPO> getSystemTemplateField(Long objId, SimpleEmployee user) {
		// Passes a null operate type, so rows of every operate type can come back mixed.
		return this.templateDao.getTemplateField(objId, null, DataType.system, null, null, user.getTenantKey());
	}

	public List<TemplateFieldPO> getSystemTemplateField(Long objId, DataOperateType dataOperateType, SimpleEmployee user) {
		return this.templateDao.getTemplateField(objId, null, DataType.system, dataOperateType, null, user.getTenantKey());
	}

	/**
	 * Any data type other than personalization is treated as system.
	 */
	public List<TemplateFieldPO> getTemplateField(Long objId, DataOperateType dataOperateType, DataType dataType, SimpleEmployee user) {
		if (dataType == DataType.personalization) {
			return getPersonalizationTemplateField(objId, null, dataOperateType, user);
		} else {
			return getSystemTemplateField(objId, dataOperateType, user);
		}
	}

	/**
	 * @Description: 删除模版字段配置;
	 * @Param: objId dataType dataOperateType user;
	 * @return;
	 */
	public void deleteTemplateField(Long objId, DataType dataType, DataOperateType dataOperateType, SimpleEmployee user) {
		// The employee id is passed for both data types. The DAO decides whether it narrows system
		// deletions.
		this.templateDao.deleteTemplateFieldByObjId(objId ,dataType,dataOperateType,user.getEmployeeId(),user.getTenantKey());
	}


	/**
	 * @Description: 获取导入字段;
	 * (系统 1、获取布局ID;2、拿到导入组件;2、获取默认自定义导入的模板;3、比对差异;4、处理是否必填)
	 * (个性化 1、存在则直接使用;2、获取组件;3、比对差异;4、拿取系统模板字段必填)
	 * @param objId   对象ID;
	 * @param dataType system: 系统模板字段；personalization: 自定义个性化字段;
	 * @param user
	 * @return;
	 */
	public List<TemplateFieldPO> getImpTemplateField(Long objId, DataType dataType, DataOperateType dataOperateType, SimpleEmployee user) {
		// Defaults to building the default field list from the form layout and permissions.
		return getImpTemplateField(objId, dataType, dataOperateType, user, true);
	}

	public List<TemplateFieldPO> getImpTemplateField(Long objId, DataType dataType, DataOperateType dataOperateType, SimpleEmployee user, boolean withLayout) {
		//1.系统自动获取默认的导入模板字段;2.获取个性化导入字段,若不存在,则取系统导入字段;3.将模板配置填充到默认导入字段中;
		List<TemplateFieldPO> defaultImpTemplateFieldListPO = this.getDefaultImpTemplateField(objId, dataOperateType, user, withLayout);
		if(Util.isEmpty(dataOperateType)){
			// From here on, a missing operate type means add for every stored-row lookup.
			dataOperateType = DataOperateType.add;
		}
		List<TemplateFieldPO> templateFieldPOInfos;
		switch (dataType) {
			case personalization:
				templateFieldPOInfos = this.getPersonalizationTemplateField(objId, null, dataOperateType, user);
				// An update template with no personal update rows borrows the personal add rows.
				// Their ids are cleared so a later save inserts them under update.
				if(checkUpdateSettingNone(dataOperateType, templateFieldPOInfos)){
					templateFieldPOInfos = this.getPersonalizationTemplateField(objId, null, DataOperateType.add, user);
					templateFieldPOInfos.forEach(e-> e.setId(null));
				}
				// Always loaded in the personal branch: used as the fallback when there are no
				// personal rows, and as the source of the required flags when there are.
				List<TemplateFieldPO> systemTemplateFields = this.getSystemTemplateField(objId, dataOperateType, user);
				if(checkUpdateSettingNone(dataOperateType, systemTemplateFields)){
					systemTemplateFields = this.getSystemTemplateField(objId, DataOperateType.add, user);
					systemTemplateFields.forEach(e-> e.setId(null));
				}
				//自定义字段不存在,则取系统的模板
				if (Util.isEmpty(templateFieldPOInfos)) {
					templateFieldPOInfos = systemTemplateFields;
					for (TemplateFieldPO templateFieldPOInfo : templateFieldPOInfos) {
						templateFieldPOInfo.setId(null);
					}
				} else {
					// The required flag always comes from the system template: a personal row
					// cannot change it. Fields missing from the system template, or with no flag
					// there, become not required.
					Map<Long, Boolean> sysRequiredMap = Util.toMap(systemTemplateFields, TemplateFieldPO::getFieldId, e -> Util.emptyOr(e.getRequired(), false));
					templateFieldPOInfos.forEach(e -> e.setRequired(Util.emptyOr(sysRequiredMap.get(e.getFieldId()), false)));
				}
				break;
			default:
				templateFieldPOInfos = getSystemTemplateField(objId, dataOperateType, user);
				// The same update-to-add fallback as the personal branch, with ids cleared.
				if(checkUpdateSettingNone(dataOperateType, templateFieldPOInfos)){
					templateFieldPOInfos = getSystemTemplateField(objId, DataOperateType.add, user);
					templateFieldPOInfos.forEach(e-> e.setId(null));
				}
				break;
		}
		//解决导入字段 fieldName 和 展示字段不一致
		defaultImpTemplateFieldListPO = setFieldInfo(templateFieldPOInfos, defaultImpTemplateFieldListPO,dataType, "fieldName", "subFormName", "subFormId");
		return defaultImpTemplateFieldListPO;
	}

	private static boolean checkUpdateSettingNone(DataOperateType dataOperateType, List<TemplateFieldPO> templateFieldPOInfos) {
		// True only for an update request with no rows. Add requests, and a null operate type,
		// never trigger a fallback.
		return Util.isNotEmpty(dataOperateType) && dataOperateType == DataOperateType.update && Util.isEmpty(templateFieldPOInfos);
	}

	/**
	 * @Description: 恢复默认;
	 * @param objId
	 * @param dataOperateType
	 * @param user
	 * @Return: java.util.List<TemplateFieldPO>;
	 */
	public List<TemplateFieldPO> restoreDefault(Long objId, DataOperateType dataOperateType, SimpleEmployee user) {
		// The system settings are copied onto the user's existing personal rows. The id is
		// ignored, so each personal row keeps its own id and is updated in place.
		List<TemplateFieldPO> systemTemplateField = this.getSystemTemplateField(objId, dataOperateType,user);
		List<TemplateFieldPO> personalizationTemplateField = this.getPersonalizationTemplateField(objId, null, dataOperateType, user);
		personalizationTemplateField = this.setFieldInfo(systemTemplateField, personalizationTemplateField,DataType.personalization, "id", "fieldName", "subFormName", "subFormId");
		// Only existing personal rows are written. With none stored, nothing is saved and an empty
		// list is returned. Personal rows with no system counterpart keep their own values.
		this.saveOrUpdateTemplateField(personalizationTemplateField, DataType.personalization, dataOperateType, user);
		return personalizationTemplateField;
	}

	/**
	 * @Description: 导入字段实体转换;
	 * @param impTemplateField
	 * @Return: java.util.List<ImpTemplateFieldVO>;
	 */
	public List<ImpTemplateFieldVO> templateFieldToVO(List<TemplateFieldPO> impTemplateField) {
		List<ImpTemplateFieldVO> result = new ArrayList<>();
		// The main table is decided by an empty subform name, but grouping uses the subform id.
		// Collectors.groupingBy rejects a null key, so any field with a subform name must also
		// carry a subform id.
		List<TemplateFieldPO> mainFormField = impTemplateField.stream().filter(f -> Util.isEmpty(f.getSubFormName())).collect(Collectors.toList());
		// LinkedHashMap keeps the subform groups in order of first appearance in the input.
		Map<Long, List<TemplateFieldPO>> subFieldMap = impTemplateField.stream().filter(f -> !Util.isEmpty(f.getSubFormName())).collect(Collectors.groupingBy(TemplateFieldPO::getSubFormId, LinkedHashMap::new, Collectors.toList()));
		// The main-table group is always first and always present, even when it has no fields. Its
		// name "mainTable" and id "main" are fixed.
		ImpTemplateFieldVO mainVo = new ImpTemplateFieldVO();
		mainVo.setFieldList(mainFormField);
		mainVo.setFormName("mainTable");
		mainVo.setFormId("main");
		result.add(mainVo);
		if (Util.isNotEmpty(subFieldMap)) {
			for (List<TemplateFieldPO> value : subFieldMap.values()) {
				ImpTemplateFieldVO vo = new ImpTemplateFieldVO();
				vo.setFieldList(value);
				// Each group takes its display name and id from its first field. Every field in a
				// group shares the same subform id; the name is assumed to match.
				vo.setFormName(value.get(0).getSubFormName());
				vo.setFormId(Util.null2String(value.get(0).getSubFormId()));
				result.add(vo);
			}
		}
		return result;
	}


	/**
	 * @Description: 构建完整的导入字段;主表字段在前,明细字段按明细表分组在后,各自按字段顺序排序;
	 * @Param: vos 待排序的字段列表
	 * @return;
	 */
	public List<EditableComponent> sortField(List<EditableComponentVO> vos) {
		List<EditableComponent> result = new ArrayList<>();
		if (Util.isNotEmpty(vos)) {
			// Main-table components (no subform id) come first, sorted by fieldOrder.
			// Comparator.naturalOrder throws a NullPointerException on a null fieldOrder, so each
			// entry needs one.
			result = vos.stream().filter(field -> Util.isEmpty(field.getComponent().getSubFormId())).sorted(Comparator.comparing(EditableComponentVO::getFieldOrder, Comparator.naturalOrder())).map(EditableComponentVO::getComponent).collect(Collectors.toList());
			//明细字段
			Map<String, List<EditableComponentVO>> subFormFieldMap = vos.stream().filter(field -> Util.isNotEmpty(field.getComponent().getSubFormId())).collect(Collectors.groupingBy(vo -> vo.getComponent().getSubFormId(), LinkedHashMap::new, Collectors.toList()));
			if (Util.isNotEmpty(subFormFieldMap)) {
				Collection<List<EditableComponentVO>> fieldList = subFormFieldMap.values();
				for (List<EditableComponentVO> editableComponentVOS : fieldList) {
					List<EditableComponent> subFormList = editableComponentVOS.stream().sorted(Comparator.comparing(EditableComponentVO::getFieldOrder, Comparator.naturalOrder())).map(EditableComponentVO::getComponent).collect(Collectors.toList());
					result.addAll(subFormList);
				}
			}
		}
		return result;
	}

	/**
	 * @Description: 填充字段属性;将系统字段配置带入到原有字段字段中
	 * @param source
	 * @param target 填充到目标对象的属性
	 * @param dataType 类型
	 * @param ignoreProperties
	 * @return;
	 */
	public List<TemplateFieldPO> setFieldInfo(List<TemplateFieldPO> source, List<TemplateFieldPO> target, DataType dataType, String... ignoreProperties) {
		List<TemplateFieldPO> result = new ArrayList<>();
		// Collectors.toMap throws IllegalStateException if the source holds two entries with the
		// same field id.
		Map<Long, TemplateFieldPO> fieldMap = source.stream().collect(Collectors.toMap(TemplateFieldPO::getFieldId, field -> field));
		for (TemplateFieldPO templateField : target) {
			TemplateFieldPO fieldInfo = fieldMap.get(templateField.getFieldId());
			if (Util.isNotEmpty(fieldInfo)) {
				// BeanUtils.copyProperties copies every matching readable/writable property except
				// the ignored names, null values included. A source field with no required flag,
				// for example, clears the target's flag.
				BeanUtils.copyProperties(fieldInfo, templateField, ignoreProperties);
			}
			// Target fields with no stored counterpart are enabled by default.
			if (Util.isEmpty(templateField.getFieldEnable())) {
				templateField.setFieldEnable(1);
			}
			if (Util.isEmpty(templateField.getFieldOrder())) {
				// Order 9999 sends unordered fields after any field with a smaller configured
				// order.
				templateField.setFieldOrder(9999);
			}
			if (Util.isEmpty(templateField.getDataType())) {
				templateField.setDataType(dataType);
			}
		}
		// Enabled values are sorted descending, then order ascending. Example: (enable 1, order
		// 3), (0, 1), (1, null→9999) come out as (1, 3), (1, 9999), (0, 1). The target entries are
		// also changed in place.
		result = target.stream().sorted(Comparator.comparing(TemplateFieldPO::getFieldEnable, Comparator.reverseOrder()).thenComparing(TemplateFieldPO::getFieldOrder)).collect(Collectors.toList());
		return result;
	}

	/**
	 * @Description: 根据布局获取所有的字段;
	 * @param objId
	 * @param dataOperateType
	 * @param user
	 * @param withLayout
	 * @return;
	 */
	public List<TemplateFieldPO> getDefaultImpTemplateField(Long objId, DataOperateType dataOperateType, SimpleEmployee user, boolean withLayout) {
		List<TemplateFieldPO> result = new ArrayList<>();
		// Form ids, layouts and subform names all come from the form behind the object.
		Long formId = this.objDao.getFormIdById(objId, user.getTenantKey());
		List<String> filterFieldComponentKeys = filterField.stream().map(Enum::name).collect(Collectors.toList());
		//不展示保存到数据库中的明细字段ID，而是明细表单ID
		Map<String,String> detailFormNameMap = this.listUtil.getDetailFormNameMap(formId, user.getTenantKey());
		List<Field> allFields = this.fieldPublicDao.getAllFieldsByObjId(objId, user);
		// Field id to field. It is used to drop components whose field does not belong to this
		// object.
		Map<Long, Field> fieldMap = Util.toMap(allFields, BaseEntity::getId, e -> e);
		if(withLayout){
			// A null permission list counts as empty, so getLayoutId falls back to the form's
			// default layout.
			List<Permission> permissionList = Optional.ofNullable(permissionMergeService.getImpExpPermissions(user.getTenantKey(), objId)).orElse(new ArrayList<>());
			Long layoutId = getLayoutId(objId, formId, permissionList, user);
			// Required is always true here. The operate type is passed through, so update adds the
			// data-id column as the first entry.
			List<EditableComponent> list = getImportField(formId, layoutId, true, dataOperateType , user);
			for (EditableComponent editableComponent : list) {
				// Keeps components whose type is not excluded and whose field id belongs to this
				// object. The component title becomes the field name, so the name follows the
				// layout.
				if (!filterField.contains(editableComponent.getComponentKey())  && fieldMap.containsKey(Util.getLongValue(editableComponent.getFieldId()))) {//过滤掉保留字段
					TemplateFieldPO field = new TemplateFieldPO();
					field.setFieldId(Util.getLongValue(editableComponent.getFieldId()));
					String fieldName = editableComponent.getTitle();
					field.setFieldName(fieldName);
					field.setObjId(objId);
					// 判断是否有子表字段,有则设置子表信息
					if (Util.isNotEmpty(editableComponent.getSubFormId())) {
						field.setSubFormId(Util.getLongValue(editableComponent.getSubFormId()));
					}
					// Main-table components get whatever the map returns for their empty subform
					// id, which normally leaves the subform name empty.
					String subFormName = detailFormNameMap.get(editableComponent.getSubFormId());
					field.setSubFormName(subFormName);
					result.add(field);
				}
			}
		}else {
			// Without a layout, every object field is a candidate except the excluded component
			// types and system fields. Those are recognized by SystemFieldEnum from the id string.
			// The show name becomes the field name, and no data-id column is added.
			for (Field editableComponent : allFields) {
				if (!filterFieldComponentKeys.contains(editableComponent.getComponentKey()) && !SystemFieldEnum.checkSystemField(Util.null2String(editableComponent.getId()))) {
					TemplateFieldPO field = new TemplateFieldPO();
					field.setFieldId(editableComponent.getId());
					field.setFieldName(editableComponent.getShowName());
					field.setObjId(objId);
					// 判断是否有子表字段,有则设置子表信息
					if (Util.isNotEmpty(editableComponent.getSubFormId())) {
						field.setSubFormId(Util.getLongValue(editableComponent.getSubFormId()));
					}
					String subFormName = detailFormNameMap.get(Util.null2String(editableComponent.getSubFormId()));
					field.setSubFormName(subFormName);
					result.add(field);
				}
			}
		}
		return result;
	}


	/**
	 * @Description: 获取导入字段;
	 * @param formId 表单ID
	 * @param layoutId 布局ID;
	 * @param required 是否包含必填属性;
	 * @param employee 用户;
	 * @return;
	 */
	public List<EditableComponent> getImportField(Long formId, Long layoutId, boolean required, SimpleEmployee employee) {
		// Keeps older callers on add semantics, so no data-id column is prepended.
		return getImportField(formId, layoutId, required, DataOperateType.add, employee);
	}

	/**
	 * @param formId 表单ID
	 * @param layoutId 布局ID;
	 * @param required 是否包含必填属性;
	 * @param dataOperateType
	 * @param employee 用户;
	 * @return;
	 * @Description: 获取导入字段;
	 */
	public List<EditableComponent> getImportField(Long formId, Long layoutId, boolean required, DataOperateType dataOperateType, SimpleEmployee employee) {
		FormDataImportEntity entity = new FormDataImportEntity();
		entity.setFormId(formId);
		entity.setRequired(required);
		// Multi-value cells in the import are split on commas.
		entity.setSplitStr(",");
		// A missing layout just leaves the entity without one. The import API then builds the
		// component list from its own defaults for the form.
		FormLayoutVersion layout = getFormLayoutVersionByLayoutId(employee, layoutId, formId);
		if (Objects.nonNull(layout)) {
			entity.setLayout(layout);
		}
		List<EditableComponent> list = this.formDataImportAPIService.listImportComponentByFormId(entity, employee);
		// A stable sort with null subform ids first, so main fields lead and API order holds
		// within each group. Subform ids compare as strings, so "10" sorts before "9". TreeSelect
		// components are dropped here as well.
		list = list.stream().sorted(Comparator.comparing(EditableComponent::getSubFormId, Comparator.nullsFirst(String::compareTo))).filter(e -> !Util.equals(ComponentType.TreeSelect, e.getComponentKey())).collect(Collectors.toList());

		//只保留当前对象的字段
		Obj obj = this.objDao.getObjByFormId(formId, employee.getTenantKey());
		// If no object owns the form, the object-field and excluded-type filter is skipped
		// entirely.
		if  (obj != null) {
			List<Field> allFields = this.fieldPublicDao.getAllFieldsByObjId(obj.getId(), employee);
			Map<Long, Field> fieldMap = Util.toMap(allFields, BaseEntity::getId, e -> e);
			//过滤掉保留字段
			list = list.stream().filter(e -> !filterField.contains(e.getComponentKey()) && fieldMap.containsKey(Util.getLongValue(e.getFieldId()))).collect(Collectors.toList());
		}

		// Fields kept out of multi-physical-table imports are removed according to
		// PublicFieldDto.excludeMultiPhysical().
		list = this.multiPhysicalTableService.filterFields(list, formId, employee,PublicFieldDto.excludeMultiPhysical());
		if (Util.equals(DataOperateType.update, dataOperateType)) {
			// Update imports get a synthetic unique text column, placed first, with field and
			// template id "5". Its title is the localized label 55955, falling back to "数据ID".
			EditableComponent idField = new Text();
			idField.setFieldId("5");
			idField.setTemplateId("5");
			idField.setIsUnique(true);
			idField.setTitle(SystemEnv.getHtmlLabelName(55955,"数据ID"));
			list.add(0, idField);
		}
		return list;
	}

	/**
	 * @Description: 获取导入使用的布局ID;优先取有导入权限的权限配置中的布局,否则取表单默认布局;
	 * @param objId:;
	 * @param formId:;
	 * @param permissionList:;
	 * @param user:;
	 * @Return: Long;
	 */
	public Long getLayoutId(Long objId, Long formId, List<Permission> permissionList, SimpleEmployee user) {
		// 0 is returned when no permission qualifies and the form has no default layout.
		Long layoutId = 0L;
		permissionList = permissionList.stream().filter(p -> {
			// Each permission's scope (org, job level, show levels and so on) is checked against
			// the current user.
			SimpleBaseRight simpleBaseRight = new SimpleBaseRight(Util.getIntValue(Util.null2String(p.getCreatorRelated())), p.getOrgType(), p.getOrgId(), user, p.getContainExtra(), 0L, p.getMaxShowlevel(), p.getMinShowlevel(), p.getJobLevel(), p.getJobLevelText(), p.getOrgVirtualType(),p.getOrgTypeName());
			String permissionRightType = Util.null2String(p.getRightType());
			// An empty type means any right type "9" grants import, whatever the import type. A
			// null or non-positive layout id (null becomes -1) rules the permission out.
			return this.checkImpRight(permissionRightType, "", p.getImportType()) && this.baseRightUtil.checkSimpleBaseRight(simpleBaseRight) && Util.getLongValue(p.getLayoutId(),-1L)>0;
		}).collect(Collectors.toList());
		List<Long> layoutIds = permissionList.stream().map(Permission::getLayoutId).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(layoutIds)) {
			FormLayoutMultiple defaultLayout = this.formLayoutMultipleAPIService.getDefaultByFormId(formId, user);
			if (Objects.nonNull(defaultLayout)) {
				layoutId = Util.getLongValue(defaultLayout.getVersionId());
			}
		} else {
			// The first qualifying permission wins, so the order of the permission list decides
			// between layouts.
			layoutId = layoutIds.get(0);
		}
		return layoutId;
	}

	public boolean checkImpRight(String rightType, String type, String importType) {
		// rightType must be non-null, since it is split directly; getLayoutId passes it through
		// null2String first. Entries are compared exactly, with no trimming.
		String[] rightTypes = rightType.split(",");
		for (String tempType : rightTypes) {
			if (Util.null2String(type).equalsIgnoreCase("update")) {
				// importType is read only for a "9" entry, thanks to short-circuiting. Example:
				// type "update", rightType "3,9", importType "0,1" returns true; with importType
				// "0" it returns false.
				if ("9".equals(tempType) && importType.contains("1")) {
					return true;
				}
			} else if (Util.null2String(type).equalsIgnoreCase("insert")) {
				// Insert checks for "0" with contains, so any importType string containing that
				// character qualifies.
				if ("9".equals(tempType) && importType.contains("0")) {
					return true;
				}
			} else {
				// Any other type, including empty or null, needs only a "9" entry. Example:
				// rightType "3,9" returns true; "3,19" returns false.
				if ("9".equals(tempType)) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * @Description: 是否启用CSV导入;
	 * @param objId
	 * @param enable 是否启用;
	 * @param user :;
	 * @Return: void;
	 */
	public void enableImportCsv(Long objId, Boolean enable, SimpleEmployee user) {
		// Null means disabled. The value is stored as 1/0, and the log records the opposite value
		// as the old state without reading it.
		enable = Util.emptyOr(enable, false);
		this.objDao.enableImportCsv(objId, enable ? 1 : 0, user.getTenantKey());
		ebuilderLogUtil.writeLog(objId, user, "customExp", "2", "264818", "CustomExp", "264817", !enable, enable);
	}

	/**
	 * @Description: 是否开启导出数据文件配置;
	 * @param objId
	 * @param enable
	 * @param user
	 * @return;
	 */
	public void enableExportDataFile(Long objId, Boolean enable, SimpleEmployee user) {
		// The setting row is created if missing, so this call always leaves a persisted setting.
		// Null means disabled. No audit log entry is written.
		ImportExportSettingPO importExportSetting = this.importExportSettingBaseService.getOrCreateByObjId(objId,user);
		importExportSetting.setEnableExportDataFile(Util.emptyOr(enable, false));
		this.importExportSettingBaseService.saveOrUpdate(importExportSetting);
	}

	/**
	 * @Description: 保存导出数据文件字段,先删除原有配置再批量保存;
	 * @Param: dto
	 * @return;
	 */
	public boolean saveOrUpdateExportDataFileField(ExportDataFileFieldDto dto) {
		SimpleEmployee user = dto.getUser();
		Long objId = dto.getObjId();
		// Read before the delete so the log below can show the old field set next to the new one.
		List<ExportFileFieldPO> exportFileFields = this.exportFileFieldBaseService.listBySingleCondition(ExportFileFieldPO::getObjId,objId,user.getTenantKey());
		// A full replace: every existing row for the object is removed, then one row is inserted
		// per id in the DTO. The DTO must carry a non-null fieldIds list.
		this.exportFileFieldBaseService.removeBySingleCondition(ExportFileFieldPO::getObjId,objId,user.getTenantKey());
		List<ExportFileFieldPO> records = new ArrayList<>();
		dto.getFieldIds().forEach(fieldId -> {
			ExportFileFieldPO record = new ExportFileFieldPO();
			BaseEntityUtil.initBaseAttr(record, user);
			record.setObjId(objId);
			// Ids arrive as strings and are converted with Util.getLongValue.
			record.setFieldId(Util.getLongValue(fieldId));
			records.add(record);
		});
		boolean saved = this.exportFileFieldBaseService.saveBatch(records);
		ebuilderLogUtil.writeLog(objId, user, "customExp", "2", "264815", "CustomExp", "219571", exportFileFields, records);
		return saved;
	}

	/**
	 * @Description: 获取导出数据文件字段;
	 * @Param: dto
	 * @return;
	 */
	public ExportDataFileFieldDto  getExportDataFileFields(ExportDataFileFieldDto dto) {
		// The query matches on object id and the user's tenant.
		QueryWrapper<ExportFileFieldPO> qw = this.exportFileFieldBaseService.singleConditionQuery(ExportFileFieldPO::getObjId,dto.getObjId(), dto.getUser().getTenantKey());
		List<ExportFileFieldPO> list = this.exportFileFieldBaseService.list(qw);
		// The DTO's field ids are overwritten with the stored ids, as strings, in the order the
		// query returns them.
		dto.setFieldIds(list.stream().map(e -> StringUtils.toString(e.getFieldId())).collect(Collectors.toList()));
		return dto;
	}



	/**
	 * @Description: 设置导出的文件夹和zip名字;
	 * @param dto
	 * @return;
	 */
	public Boolean setExportFolderAndZip(ExportFolderAndZipDto dto) {
		ImportExportSettingPO importExportSetting = this.importExportSettingBaseService.getOrCreateByObjId(dto.getObjId(),dto.getUser());
		// The copy is what gets saved; the fetched setting stays unchanged so the log can compare
		// before and after.
		ImportExportSettingPO newVal = BaseEntityUtil.copyBean(importExportSetting, ImportExportSettingPO.class);
		newVal.setExportDataFileFolderName(dto.getFolderName());
		newVal.setExportDataFileZipName(dto.getZipName());
		boolean saved = this.importExportSettingBaseService.saveOrUpdate(newVal);
		ebuilderLogUtil.writeLog(dto.getObjId(), dto.getUser(), "customExp", "2", "264816", "CustomExp", "219571", importExportSetting,newVal);
		return saved;
	}

	/**
	 * @Description: 是否允许自定义导入模板;
	 * @param objId
	 * @param enable
	 * @param user
	 * @return;
	 */
	public void enableAllowCustomImportTemplate(Long objId, Boolean enable, SimpleEmployee user){
		// Null means disallowed. Once this is false, getTemplateField skips personal templates and
		// reads only system rows.
		enable = Util.emptyOr(enable, false);
		ImportExportSettingPO setting = this.importExportSettingBaseService.getOrCreateByObjId(objId,user);
		setting.setAllowCustomImportTemplate(enable);
		this.importExportSettingBaseService.saveOrUpdate(setting);
		ebuilderLogUtil.writeLog(objId, user, "customExp", "2", "265128", "CustomExp","264817", !enable, enable);
	}


	/**
	 * @Description: 获取导入字段配置信息;
	 * @param objId
	 * @param dataType
	 * @param dataOperateType
	 * @param user
	 * @return;
	 */
	public SaveOrUpdateTemplateFieldDTO getImpTemplateFieldV2(Long objId, DataType dataType, DataOperateType dataOperateType, SimpleEmployee user) {
		// Uses the third-party configuration search and the layout-based default field list.
		return getImpTemplateFieldV2(objId, dataType, dataOperateType, user, TPSearchDto.thirdPartyConfig, true);
	}

	public SaveOrUpdateTemplateFieldDTO getImpTemplateFieldV2(Long objId, DataType dataType, DataOperateType dataOperateType, SimpleEmployee user, TPSearchDto tpSearchDto, boolean withLayout) {
		SaveOrUpdateTemplateFieldDTO result = new SaveOrUpdateTemplateFieldDTO();
		// The merged fields pass through the third-party filter before grouping. The
		// template-required flag comes from the object's setting, which is created if missing.
		List<TemplateFieldPO> impTemplateFieldPO = this.getImpTemplateField(objId, dataType, dataOperateType, user, withLayout);
		impTemplateFieldPO = this.filterEBBackTemplateFieldPOs(impTemplateFieldPO, tpSearchDto, user);
		List<ImpTemplateFieldVO> impTemplateFieldVOS = this.templateFieldToVO(impTemplateFieldPO);
		ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId, user);
		result.setImportTemplateRequired(setting.getImportTemplateRequired());
		result.setDataOperateType(dataOperateType);
		result.setTemplateFields(impTemplateFieldVOS);
		return result;
	}

	/**
	 * 过滤掉EB后台字段,只在第三方流程中使用.第三方流程编辑和后台共用流程编码,导致导入模板中出现EB后台的字段信息
	 *
	 * @param fields 导入模板字段
	 * @return 过滤后的导入模板字段
	 */
	public List<TemplateFieldPO> filterEBBackTemplateFieldPOs(List<TemplateFieldPO> fields, TPSearchDto tpSearchDto, SimpleEmployee user) {
		try {
			// Filtering happens only when there are fields, a search DTO, and a third-party flag
			// of 0. Otherwise the list is returned unchanged.
			if (!Util.isNotEmpty(fields) || !Util.isNotEmpty(tpSearchDto) || !Util.equals(0, tpSearchDto.getThirdPartyFlag())) {
				return fields;
			}
			List<Long> fieldIds = fields.stream().map(TemplateFieldPO::getFieldId).map(Util::getLongValue).collect(Collectors.toList());
			// Fields whose ids the DAO reports back are removed. An empty answer leaves the list
			// as it was.
			List<Long> frontFieldIds = this.fieldPublicDao.getFrontFieldIds(fieldIds, user);
			if (!Util.isNotEmpty(frontFieldIds)) {
				return fields;
			}
			return fields.stream().filter(f -> !frontFieldIds.contains(Util.getLongValue(f.getFieldId()))).collect(Collectors.toList());
		} catch (Exception e) {
			logger.error("filterEBBackTemplateFieldPOs: ", e);
			return fields;
		}
	}


	/**
	 * @Description: 更新或保存导入模板配置;
	 * @param dto
	 * @param dataType
	 * @param user
	 * @return;
	 */
	public SaveOrUpdateTemplateFieldDTO saveOrUpdateTemplateFieldV2(SaveOrUpdateTemplateFieldDTO dto, DataType dataType, SimpleEmployee user) {
		List<TemplateFieldPO> records = new ArrayList<>();
		// The per-table groups from the UI are flattened back into plain rows. Group order is
		// kept, but group membership is no longer recorded.
		for (ImpTemplateFieldVO templateField : dto.getTemplateFields()) {
			records.addAll(templateField.getFieldList());
		}
		// With no rows, the DTO is returned untouched: no save, no log, no cache change.
		if (Util.isNotEmpty(records)) {
			Long objId = records.get(0).getObjId();
			List<TemplateFieldPO> impTemplateFieldPO = this.saveOrUpdateTemplateField(records, dataType, dto.getDataOperateType(), user);
			// The response DTO is regrouped from the saved rows so its groups match what was
			// stored.
			List<ImpTemplateFieldVO> impTemplateFieldVOS = this.templateFieldToVO(impTemplateFieldPO);
			dto.setTemplateFields(impTemplateFieldVOS);
			ImportExportSettingPO setting = importExportSettingBaseService.getOrCreateByObjId(objId,user);
			// The log's comparison object is built from the setting's current required flag and
			// the template read back from the store for this data and operate type.
			SaveOrUpdateTemplateFieldDTO old = new SaveOrUpdateTemplateFieldDTO();
			old.setDataOperateType(dto.getDataOperateType());
			old.setImportTemplateRequired(setting.getImportTemplateRequired());
			List<TemplateFieldPO> templateField = this.getTemplateField(objId, dto.getDataOperateType(), dataType, user);
			old.setTemplateFields(this.templateFieldToVO(templateField));
			// The template-required flag is persisted only when the system add template is saved.
			// For other templates the incoming value is ignored.
			if (dto.getDataOperateType() == DataOperateType.add && dataType == DataType.system && Util.isNotEmpty(objId)) {
				setting.setImportTemplateRequired(dto.getImportTemplateRequired());
				importExportSettingBaseService.saveOrUpdate(setting);
			}
			ebuilderLogUtil.writeLog(objId, user, "customExp", "2", "264817", "CustomExp", "219571", old, dto);
			// Example: objId 42 removes "xlsx:42" and "csv:42".
			cache.del("xlsx:"+objId);
			cache.del("csv:"+objId);
		}
		return dto;
	}

	/**
	 * @Description: 根据导入配置的布局Id获取布局,如果导出没有配置布局Id,则直接拿取对应当前用户pc版布局;
	 * @param employee
	 * @param layoutId
	 * @param formId
	 * @return;
	 */
	public FormLayoutVersion getFormLayoutVersionByLayoutId(SimpleEmployee employee, Long layoutId, Long formId){
		// The id is tried first as a multi-layout id, then as an EB form layout id, and finally
		// the form's PC layout for the employee is used. The result can still be null.
		FormLayoutMultiple formLayoutMultiple = this.formLayoutMultipleAPIService.getById(layoutId);
		FormLayoutVersion layout;
		if (Objects.nonNull(formLayoutMultiple)) {
			// A multi-layout entry points to its layout version through versionId.
			layout = formLayoutVersionService.getById(Util.getLongValue(formLayoutMultiple.getVersionId()));
		} else {
			layout = this.formLayoutVersionService.getEBFormLayoutById(layoutId);
			if (layout == null) {
				layout = this.formLayoutVersionService.getEBFormLayoutByFormIdAndType(formId, LayoutType.pc, employee);
			}
		}
		return layout;
	}

}
