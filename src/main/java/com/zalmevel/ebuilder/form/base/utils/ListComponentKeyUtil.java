/*
 * Holds fixed tables of list component keys and system field ids, and answers static lookups
 * against them. System fields are keyed by numeric ids held as strings. Several short ids of up to
 * two characters have a longer variant of three or more characters that maps to the same column
 * name and component key, and getSysFieldIdByFieldName picks between the two sets by key length.
 * Every key in the multi-field order list also appears in the general order list, so a key
 * accepted by isMultiFieldOrderField is always accepted by isOrderField.
 */
package com.zalmevel.ebuilder.form.base.utils;

import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.groovy.util.Maps;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 列表可搜索keys
 */
@Component
public class ListComponentKeyUtil {

	@Autowired
	private FieldDao fieldDao;
	/**
	 * 可搜索字段的componentKey集合
	 */

	public final static List<String> FILTER_CAN_QUICK_COMPONENT_KEYS = Arrays.asList(
	new String[]{"text","numbercomponent","money","email","idcard","textarea","phone","mobile","serialnumber"});
           
	
	/**
	 * Arrays.asList returns a fixed-size list backed by its array, so add or remove on it throws
	 * UnsupportedOperationException while set replaces an entry in place.
	 */
	public static List<String> componentKeyList = Arrays.asList("Employee","Department","Mainline",
			"Task","Document","Workflow","AgendaComponent","FormComponent","Ebuilder","CustomerComponent",
			"ClueComponent","OrderComponent","ContactComponent","ChanceComponent","ProductionComponent",
			"ContractComponent","CompetitorComponent","KpiFlowComponent","QuoteComponent","AttendComponent",
			"DataSource","ActivityComponent","WorkreportComponent","TreeSelect","my","RelateBrowser",
			"EinvoiceComponent","Subcompany","ODocReceiveComponent","RelateODoc","CashBook","FileComponent", "ImageComponent","RelateTag");

	//系统字段
	private static final Map<String, String> SYS_FIELD_COMPONENT_KEY_MAP = Maps.of(
			"1", "Text",
			"101", "Text",
			// 创建人
			"2", "Employee",
			// 创建人
			"102", "Employee",
			// 创建时间
			"3", "DateComponent",
			// 创建时间
			"103", "DateComponent",
			//更新时间
			"4", "DateComponent",
			"104", "DateComponent",
			//修改人
			"6", "Employee",
			"106", "Employee",
			"5", "Text",
			"105", "Text",
			//数据状态
			"8", "Select",
			"108", "Select",
			//流程状态
			"9", "Select",
			"109", "Select",
			//流程进度
			"10", "Text",
			"1010", "Text",
			// 批量打公共附件标签
			"11", "my",
			// 批量打个人附件标签
			"12", "my",
			// 阅读状态
			"14", "Select",
			// 分类信息
			"15", "Select",
			// 流水号
			"16", "Text"
	);

	/**
	 * Maps a system field id to its column name. Unlike the component key map it also holds "13"
	 * and "-3", so those ids resolve to a name here while isSysField reports false for them.
	 */
	private static final Map<String, String> SYS_FIELD_NAME_MAP = Maps.of(
			"1", "name",
			"101", "name",
			// 创建人
			"2", "creator",
			// 创建人
			"102", "creator",
			// 创建时间
			"3", "create_time",
			// 创建时间
			"103", "create_time",
			//更新时间
			"4", "update_time",
			"104", "update_time",
			"5", "id",
			"105", "id",
			//修改人
			"6", "updater",
			"106", "updater",
			//数据状态
			"8", "data_status",
			"108", "data_status",
			//流程状态
			"9", "flow_status",
			"109", "flow_status",
			//流程进度
			"10", "current_step",
			"1010", "current_step",
			 // 批量打公共附件标签
			"11", "batchpubtags",
			 // 批量打个人附件标签
			"12", "batchmytags",
			// 操作列
			"13", "operate",
			// 阅读状态
			"14", "data_read_status",
			// 分类信息
			"15", "classification",
			// 流水号
			"16", "flow_system_number",
			// 实例数据ID
			"-3", "form_data_id"
			);

	/**
	 * Holds every column name from the name map except form_data_id.
	 */
	private static final List<String> SYS_FIELD_NAME_LIST = Arrays.asList(new String[]{
			"id", "name", "creator", "create_time", "update_time", "updater", "data_status",
			"flow_status", "current_step", "batchpubtags", "batchmytags", "operate", "data_read_status", "classification", "flow_system_number"
	});

	/**
	 * Matching is exact and case-sensitive, so "text" fails while "Text" passes.
	 */
	public static boolean isOrderField(String componentKey) {
		boolean flag = false;
		if(ORDER_FIELD_COMPONENT_KEY_LIST.contains(componentKey)) {
			flag = true;
		}
		return flag;
	}

	/**
	 * The key is screened by Util.isNotEmpty first. The multi-field list holds none of the plain
	 * keys such as Text, Select or DateComponent that the general order list also holds, so those
	 * give false here.
	 */
	public static boolean isMultiFieldOrderField(String componentKey) {
		boolean flag = false;
		if (Util.isNotEmpty(componentKey)) {
			if (ORDER_MULTI_FIELD_COMPONENT_KEY_LIST.contains(componentKey)) {
				flag = true;
			}
		}
		return flag;
	}

	/**
	 * 是否是系统字段
	 * @param fieldId
	 * @return
	 */
	public static boolean isSysField(String fieldId) {
		// Only ids present in the component key map count, so "2" and "102" are system fields but
		// "13", "-3" and "7" are not.
		return Util.isNotEmpty(fieldId) && SYS_FIELD_COMPONENT_KEY_MAP.containsKey(fieldId);
	}
	public static boolean isSysField(Long fieldId) {
		return isSysField(StringUtils.toString(fieldId));
	}
	
	
	/**
	 * Returns null for any id not in the component key map.
	 */
	public static String getSysFieldComponentKeyByFieldId(String fieldId) {
		return SYS_FIELD_COMPONENT_KEY_MAP.get(fieldId);
	}

	/**
	 * 根据fieldId获取真实的componentKey
	 * 只有系统字段存在返回自定义的componentKey
	 * @return
	 */
	public static String getComponentKey(Long fieldId, String componentKey) {
		// A system field id overrides the caller's key: fieldId 2 with "Text" gives "Employee",
		// while fieldId 500 with "Text" gives back "Text".
		if (isSysField(fieldId)) {
			return getSysFieldComponentKeyByFieldId(fieldId);
		}
		return componentKey;
	}

	/**
	 * 根据fieldId获取系统字段名称
	 * @param fieldId
	 * @return
	 */
	public static String getSysFieldNameByFieldId(String fieldId) {
		// Returns null for unknown ids; "13" gives "operate" and "-3" gives "form_data_id", even
		// though isSysField rejects both.
		String fieldName = SYS_FIELD_NAME_MAP.get(fieldId);

		return fieldName;
	}
	
	public static String getSysFieldComponentKeyByFieldId(Long fieldId) {
		return getSysFieldComponentKeyByFieldId(StringUtils.toString(fieldId));
	}
	
	/**
	 * Searches the name map from value to key, but only within one id set chosen by key length:
	 * virtual forms use keys of three or more characters and other forms use shorter keys. Each
	 * name occurs at most once per set, so map order doesn't change the result. For example,
	 * "creator" gives "102" when isVirtualForm is true and "2" when false, while "operate" with
	 * true finds no long key and comes back unchanged.
	 */
	public static String getSysFieldIdByFieldName(String fieldName, boolean isVirtualForm) {
		String fieldId = fieldName;
		for (Map.Entry<String, String> entry : SYS_FIELD_NAME_MAP.entrySet()) {
			if (isVirtualForm && entry.getKey().length() >= 3) {
				if (entry.getValue().equals(fieldName)) {
					fieldId = entry.getKey();
					break;
				}
			} else if (!isVirtualForm && entry.getKey().length() < 3) {
				if (entry.getValue().equals(fieldName)) {
					fieldId = entry.getKey();
					break;
				}
			}
		}

		return fieldId;
	}

	/**
	 * Checks the name list rather than the name map, so unknown names and form_data_id both give
	 * false.
	 */
	public static boolean checkSysFieldByName(String name) {
		boolean flag = false;
		if (SYS_FIELD_NAME_LIST.contains(name)) {
			flag = true;
		}

		return flag;
	}
	
	/**
	 * The last three entries come from ComponentKeyAndDesc during class initialisation rather than
	 * being written as literals.
	 */
	private static final List<String> ORDER_MULTI_FIELD_COMPONENT_KEY_LIST = Arrays.asList(
			new String[] { "Ebuilder", "Department", "Employee", "Subcompany", "ODocReceiveComponent", "Mainline", "Task", "Document", "Workflow", "AgendaComponent",
					"FormComponent", "CustomerComponent", "ClueComponent", "OrderComponent", "ContactComponent", "ChanceComponent", "ProductionComponent", "ContractComponent",
					"ActivityComponent", "QuoteComponent", "CompetitorComponent", "KpiFlowComponent", "WorkreportComponent", "AttendComponent", "RelateBrowser", "CashBook",
					"EinvoiceComponent", "DrivingRecord", "RelateODoc",
					// 相关人员选择 共享人
					ComponentKeyAndDesc.EmployeeShare.getComponentKey(),
					// 相关人员选择 部门负责人
					ComponentKeyAndDesc.EmployeeOrganization.getComponentKey(),
					// 相关人员选择  上下级
					ComponentKeyAndDesc.EmployeeScope.getComponentKey()});
	/**
	 * Superset of the multi-field list that adds plain keys such as Text, NumberComponent, Select,
	 * DateComponent and Switch. Its spellings are capitalised, unlike the lowercase quick-filter
	 * list, and contains is case-sensitive.
	 */
	private static final List<String> ORDER_FIELD_COMPONENT_KEY_LIST = Arrays.asList(
			new String[]{"Text","NumberComponent","Money","Email","Phone","Mobile","IDCard","DateComponent","TimeComponent","SerialNumber","RadioBox",
					"Ebuilder","Department","Employee","Subcompany","ODocReceiveComponent", "Select",
					"Monitor","Raty","ProgressBar","Switch","Mainline","Task","Document","Workflow","AgendaComponent","FormComponent",
                    "CustomerComponent","ClueComponent","OrderComponent","ContactComponent","ChanceComponent","ProductionComponent",
                    "ContractComponent","ActivityComponent","QuoteComponent","CompetitorComponent","KpiFlowComponent",
                    "WorkreportComponent","AttendComponent","RelateBrowser","CashBook","EinvoiceComponent","DrivingRecord",
                    "RelateODoc",
                    // 相关人员选择 共享人
					ComponentKeyAndDesc.EmployeeShare.getComponentKey(),
					// 相关人员选择 部门负责人
					ComponentKeyAndDesc.EmployeeOrganization.getComponentKey(),
					// 相关人员选择  上下级
					ComponentKeyAndDesc.EmployeeScope.getComponentKey(),
			
			});

}
