/*
 * Defines the fixed catalogue of form system fields. Each constant carries an ID, a column-style
 * name, a built-in display name, a label ID for translation, a component type and two type
 * strings. Almost every static helper goes through getFieldByIdOrName, which scans the constants
 * in declaration order, so the first match decides each lookup, classification check and
 * translation. Translation goes through SystemEnv with the built-in display name as the fallback.
 * getAllRealSystemField builds a separate list that mixes SystemFieldInitializeEnum constants,
 * four constants from here and two ad hoc entries.
 */
package com.zalmevel.ebuilder.form.common.entity.field;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.ISystemField;
import com.zalmevel.ebuilder.form.common.entity.field.systemfield.SystemFieldInitializeEnum;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * @Description 表单系统字段枚举
 */
@JsonFormat(shape = JsonFormat.Shape.OBJECT)
public enum SystemFieldEnum implements Serializable, ISystemField {
	/**
	 * Positive and negative IDs share one lookup space. id and mxid have the same display name and
	 * label ID, so only their fieldId (5 versus -5) or their own names tell them apart.
	 */
	name(1L, "name", "标题", ComponentType.Text, 56053l, "String", "String"),
	creator(2L, "creator", "创建者", ComponentType.Employee, 53927l, "Employee", "Number"),
	create_time(3L, "create_time", "创建时间", ComponentType.DateComponent, 53868l, "Date", "Date"),
	update_time(4L, "update_time", "最后更新时间", ComponentType.DateComponent, 54277l, "Date", "Date"),
	id(5L, "id", "数据ID", ComponentType.Text, 55955l, "String", "Number"),
	mxid(-5L, "mxid", "数据ID", ComponentType.Text, 55955l, "String", "Number"),
	updater(6L, "updater", "最后更新人", ComponentType.Employee, 135467l, "Employee", "Number"),
	data_status(8L, "data_status", "数据状态", ComponentType.Select, 55956l, "Select", "Number"),
    flow_status(9L, "flow_status", "流程状态", ComponentType.Select, 55957l, "Select", "String"),
	current_step(10L, "current_step", "当前节点", ComponentType.Text, 115157l, "String", "String"),
	/**
	 * batchpubtags and batchmytags are the only constants built with multiSelect set to true;
	 * every other constant leaves it false.
	 */
	batchpubtags(11L, "batchpubtags", "公共标签", ComponentType.Text, 81757l, "String", "String", true),
	batchmytags(12L, "batchmytags", "我的标签", ComponentType.Text, 81756l, "String", "String", true),
	operate(13L, "operate", "操作", ComponentType.Text, 54342l, "String", "String"),
	data_read_status(14L, "data_read_status", "数据读取状态", ComponentType.Select, 135468l, "Select", "Select"),
	classification(15L, "classification", "密级", ComponentType.Text, 128764L, "String", "Number"),
    flow_system_number(16L, "flow_system_number", "流程编号", ComponentType.Text, 150631l, "String", "Select"),
	form_data_id(-3L, "form_data_id", "主表数据id", ComponentType.Text, 243068L, "String", "Number"),
	add_batch_id(-6L, "add_batch_id", "批量新增数据批次号", ComponentType.Text, 278768L, "String", "Number"),
	update_batch_id(-7L, "update_batch_id", "批量更新数据批次号", ComponentType.Text, 278769L, "String", "Number"),
    flow_id(-16L, "flow_id", "请求ID", ComponentType.Text, 251263L, "String", "Number");

	/**
	 * getI18Name compares the current language with this value; when they match, the built-in show
	 * name is returned without asking SystemEnv.
	 */
	private static final int DEFAULT_LANG_ID = 7;

	/**
	 * Because the enum uses the object JSON shape, its properties are written out, and this one
	 * appears as a string, e.g. "5" for id.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long fieldId;

	private String fieldName;

	private String showName;

	private Long labelId;

	private ComponentType componentType;

	private String type;

	private String dbFieldType;

	private boolean multiSelect;

    SystemFieldEnum(Long fieldId, String fieldName, String showName, ComponentType componentType, Long labelId, String type) {
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.showName = showName;
		this.labelId = labelId;
		this.componentType = componentType;
		this.type = type;
	}

    SystemFieldEnum(Long fieldId, String fieldName, String showName, ComponentType componentType, Long labelId, String type, String dbFieldType) {
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.showName = showName;
		this.labelId = labelId;
		this.componentType = componentType;
		this.type = type;
		this.dbFieldType = dbFieldType;
	}

    SystemFieldEnum(Long fieldId, String fieldName, String showName, ComponentType componentType, Long labelId, String type, boolean multiSelect) {
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.showName = showName;
		this.labelId = labelId;
		this.componentType = componentType;
		this.type = type;
		this.multiSelect = multiSelect;
	}

    SystemFieldEnum(Long fieldId, String fieldName, String showName, ComponentType componentType, Long labelId, String type, String dbFieldType, boolean multiSelect) {
		this.fieldId = fieldId;
		this.fieldName = fieldName;
		this.showName = showName;
		this.labelId = labelId;
		this.componentType = componentType;
		this.type = type;
		this.dbFieldType = dbFieldType;
		this.multiSelect = multiSelect;
	}

	/**
	 * 查询系统字段
	 * @param IdOrName id或name
	 * @return SystemFieldEnum
	 */
	public static SystemFieldEnum getFieldByIdOrName(String IdOrName) {
		// Linear scan in declaration order. An ID matches only on the exact decimal text of
		// fieldId, while a name matches ignoring case, e.g. "-5" returns mxid and "Create_Time"
		// returns create_time. A null argument matches nothing and yields null.
		for (SystemFieldEnum systemField : SystemFieldEnum.values()) {
			if(systemField.fieldId.toString().equals(IdOrName) || systemField.fieldName.equalsIgnoreCase(IdOrName)){
				return systemField;
			}
		}
		return null;
	}

	public static String getI18Name(String IdOrName) {
		SystemFieldEnum systemField = getFieldByIdOrName(IdOrName);
		if (systemField != null) {
			String defaultDesc = systemField.getShowName();
			if(I18nLanguageUtil.getLangId() == DEFAULT_LANG_ID){
                return defaultDesc;
            }
            // Any exception from the label lookup falls back to the built-in show name, so null is
            // returned only when the field is unknown.
            try {
                return SystemEnv.getHtmlLabelName(systemField.getLabelId(), defaultDesc);
            } catch (Exception e) {
                return defaultDesc;
            }
        }
        return null;
    }

    public static String getI18Name(String IdOrName, Long employeeId, String tenantKey) {
        SystemFieldEnum systemField = getFieldByIdOrName(IdOrName);
        if (systemField != null) {
            String defaultDesc = systemField.getShowName();
            // Unlike the one-argument overload, the language comes from the employee, or
            // DEFAULT_LANG_ID when employeeId is null. The tenant-aware label lookup is still
            // performed even for the default language.
            int languageid = DEFAULT_LANG_ID;
            if (employeeId != null) {
                languageid = I18nLanguageUtil.getLangId(employeeId);
            }
            try {
                return SystemEnv.getHtmlLabelName(systemField.getLabelId(), languageid, tenantKey, defaultDesc);
            } catch (Exception e) {
                return defaultDesc;
            }
        }
        return null;
    }

	/**
	 * 是否系统字段
	 * @param IdOrName id或name
	 * @return boolean
	 */
	public static boolean checkSystemField(String IdOrName) {
		return getFieldByIdOrName(IdOrName) != null;
	}

	/**
	 * 是否id字段
	 * @param IdOrName id或name
	 * @return boolean
	 */
	public static boolean checkSystemId(String IdOrName) {
		// Only the id constant counts: "-5" or "mxid" returns false even though mxid shares its
		// show name. Calling equals on the constant turns a null lookup result into false.
		SystemFieldEnum field = getFieldByIdOrName(IdOrName);
		return SystemFieldEnum.id.equals(field);
	}

	/**
	 * 是否系统员工字段
	 */
	public static boolean checkSystemEmp(String IdOrName) {
		SystemFieldEnum field = getFieldByIdOrName(IdOrName);
		// True only for creator or updater, e.g. "2" or "UPDATER"; unknown input gives false
		// because equals(null) is false.
		return creator.equals(field) || updater.equals(field);
	}

	/**
	 * 是否系统日期字段
	 */
	public static boolean checkSystemDate(String IdOrName) {
		SystemFieldEnum field = getFieldByIdOrName(IdOrName);
		return create_time.equals(field) || update_time.equals(field);
	}

	/**
	 * 根据系统字段id返回field_name
	 */
	public static String getFieldNameById(String id) {
		// Accepts a name as well as an ID, so "CREATOR" returns "creator"; an unknown key gives an
		// empty string rather than null.
		SystemFieldEnum fieldByIdOrName = getFieldByIdOrName(id);
		return fieldByIdOrName == null ? "" : fieldByIdOrName.getFieldName();
	}

	/**
	 * 根据系统字段id或name返回id
	 */
	public static String getFieldIdByIdOrName(String id) {
		SystemFieldEnum fieldByIdOrName = getFieldByIdOrName(id);
		// Normalises either form to the ID text, e.g. "flow_id" becomes "-16"; unknown input
		// yields an empty string.
		return fieldByIdOrName == null ? "" : fieldByIdOrName.getFieldId().toString();
	}

	/**
	 * 根据系统字段id返回组件类型
	 */
	public static ComponentType getComponentType(String  id) {
		SystemFieldEnum fieldByIdOrName = getFieldByIdOrName(id);
		return fieldByIdOrName == null ? null : fieldByIdOrName.getComponentType();
	}

	public Long getFieldId() {
		return fieldId;
	}

	/**
	 * Enum constants are single shared instances, so this setter and the others change the value
	 * for every caller of the constant, including the matching done in getFieldByIdOrName.
	 */
	public void setFieldId(Long fieldId) {
		this.fieldId = fieldId;
	}

	@Override
	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	@Override
	public String getShowName() {
		return showName;
	}

	public String getI18ShowName(){
		// Unlike getI18Name, this has no language shortcut and does not catch exceptions from
		// SystemEnv, so a failing lookup propagates to the caller.
		return SystemEnv.getHtmlLabelName(labelId, showName);
	}

	public void setShowName(String showName) {
		this.showName = showName;
	}

	public Long getLabelId() {
		return labelId;
	}

	public void setLabelId(Long labelId) {
		this.labelId = labelId;
	}

	public ComponentType getComponentType() {
		return componentType;
	}

	public void setComponentType(ComponentType componentType) {
		this.componentType = componentType;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDbFieldType() {
		return dbFieldType;
	}

	public void setDbFieldType(String dbFieldType) {
		this.dbFieldType = dbFieldType;
	}

	public boolean getMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	/**
	 * 获取主表中真实存在的系统字段
	 */
	public static List<ISystemField> getAllRealSystemField() {
		// Starts from every SystemFieldInitializeEnum constant, then appends id, create_time,
		// update_time and form_data_id in that order; name, creator and the other constants here
		// are not added.
		List<ISystemField> list = Arrays.stream(SystemFieldInitializeEnum.values()).collect(Collectors.toList());
		list.add(id);
		list.add(create_time);
		list.add(update_time);
		list.add(form_data_id);
		// These two entries have no enum constant behind them, and each uses the same literal for
		// its field name and show name. New instances are created on every call, so equality
		// against them is by identity and differs between calls.
		list.add(new ISystemField(){
			@Override
			public String getFieldName() {
				return "delete_type";
			}

			@Override
			public String getShowName() {
				return "delete_type";
			}
		});
		list.add(new ISystemField(){
			@Override
			public String getFieldName() {
				return "tenant_key";
			}

			@Override
			public String getShowName() {
				return "tenant_key";
			}
		});
		return list;
	}
}
