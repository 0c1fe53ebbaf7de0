/*
 * Static helpers that build export entries for form data kept in physical tables. addPhysicalTable
 * and getExportDataTableNames both look up PhysicalTablePackingService and query the app's
 * physical-table objects as a SimpleEmployee built from the context's tenant and user. Both keep
 * only objects whose id appears in ebdfObjId. addEncryptFieldConfigTable adds an entry for
 * ds_enc_field_config, and checkExternalDBTable recognizes that table so callers can export it
 * separately, as handleExternalTableExport does.
 */
package com.zalmevel.ebuilder.common.packing.utils;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.packing.common.bean.ExportConfig;
import com.zalmevel.ebuilder.common.packing.dto.EbuilderPackingContext;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.service.physicaltable.PhysicalTablePackingService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Deprecated
public class EbuilderFormPhysicalTableUtils {
	
	/**
	 * 添加物理表
	 * @param listBean
	 * @param appId
	 * @param ebdfObjId
	 * @param ebuilderPackingContext
	 */
	public static void addPhysicalTable(List<ExportConfig> listBean, Long appId, List<String> ebdfObjId, EbuilderPackingContext ebuilderPackingContext) {
		// Lookup exceptions are swallowed. In that case nothing is added to listBean.
		PhysicalTablePackingService physicalTablePackingService = null;
		try {
			physicalTablePackingService = I18nContextUtil.getBean(PhysicalTablePackingService.class);
		} catch (Exception e) {
		}
		if (physicalTablePackingService != null ) {
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(ebuilderPackingContext.getTenantKey());
			user.setUserId(ebuilderPackingContext.getUserId());
			List<Obj> objList = physicalTablePackingService.getPhysicalTableObjByAppId(appId, user);
			Map<Long, List<String>> objIdToDetailTableNameMap = physicalTablePackingService.getPhysicalDetailTableNamesByAppId(appId, user);
			if (objList != null && objList.size() > 0) {
				if (ebdfObjId != null && ebdfObjId.size() > 0) {
					for (Obj obj : objList) {
						// Object ids are compared as strings, so an object with id 42 matches the
						// entry "42" in ebdfObjId. A null or empty ebdfObjId adds nothing.
						if (ebdfObjId.contains(Util.null2String(obj.getId()))) {
							ExportConfig exportConfig = new ExportConfig();
							exportConfig.setSchema("ebuilder_form");
							exportConfig.setSelectContent("");
							exportConfig.setFromContent("");
							// Main and detail entries share this form_data_id filter built on the
							// $formdata.id$ placeholder, along with the same schema, module,
							// service and id column cache.
							exportConfig.setWhereCondition("form_data_id in $formdata.id$");
							exportConfig.setModule("weaver-ebuilder-form-service");	
							exportConfig.setColumnCache("id");	
							exportConfig.setImgField("");
							exportConfig.setTableName(obj.getTableName());
							exportConfig.setService("weaver-ebuilder-form-service");
							listBean.add(exportConfig);
							// Each object's detail tables are added right after its main table,
							// giving an order such as main A, A's details, then main B.
							if (objIdToDetailTableNameMap.containsKey(obj.getId())) {
								for (String detailTableName : objIdToDetailTableNameMap.get(obj.getId())) {
									//将明细表添加到打包文件中
									ExportConfig exportConfig_detail = new ExportConfig();
									exportConfig_detail.setSchema("ebuilder_form");
									exportConfig_detail.setSelectContent("");
									exportConfig_detail.setFromContent("");
									exportConfig_detail.setWhereCondition("form_data_id in $formdata.id$");
									exportConfig_detail.setModule("weaver-ebuilder-form-service");	
									exportConfig_detail.setColumnCache("id");	
									exportConfig_detail.setImgField("");
									exportConfig_detail.setTableName(detailTableName);
									exportConfig_detail.setService("weaver-ebuilder-form-service");
									listBean.add(exportConfig_detail);
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * 添加加密字段配置信息表到listBean
	 * @param listBean
	 */
	public static void addEncryptFieldConfigTable(List<ExportConfig> listBean) {
		// Unlike the form table entries, this one has no where condition and no service set.
		ExportConfig exportConfig = new ExportConfig();
		exportConfig.setSchema("datasecurity");
		exportConfig.setSelectContent("");
		exportConfig.setFromContent("");
		exportConfig.setWhereCondition("");
		exportConfig.setModule("weaver-ebuilder-form-service");	
		exportConfig.setColumnCache("id");	
		exportConfig.setImgField("");
		exportConfig.setTableName("ds_enc_field_config");
		listBean.add(exportConfig);
	}
	
	/**
	 * 获取所有导出的表
	 * @param listBean
	 * @param ebdfObjId
	 * @param ebuilderPackingContext
	 * @return
	 */
	public static List<String> getExportDataTableNames(List<ExportConfig> listBean, Long appId,
			List<String> ebdfObjId, EbuilderPackingContext ebuilderPackingContext){
		// The two fixed names always come first, even when the service lookup below fails.
		// Example: objects 1, 2 and 3 with ebdfObjId ["2"] give [ebdf_data, formdata_detail, table
		// of 2].
		List<String> tableNames = new ArrayList<>();
		//必须加上而且一定要加前面
		tableNames.add("ebdf_data");
		tableNames.add("formdata_detail");
		PhysicalTablePackingService physicalTablePackingService = null;
		try {
			physicalTablePackingService = I18nContextUtil.getBean(PhysicalTablePackingService.class);
		} catch (Exception e) {
		}
		// Only main table names are added here. Detail tables are not included, unlike in
		// addPhysicalTable.
		if (physicalTablePackingService != null ) {
			SimpleEmployee user = new SimpleEmployee();
			user.setTenantKey(ebuilderPackingContext.getTenantKey());
			user.setUserId(ebuilderPackingContext.getUserId());
			List<Obj> objList = physicalTablePackingService.getPhysicalTableObjByAppId(appId, user);
			physicalTablePackingService.getPhysicalDetailTableNamesByAppId(appId, user);
			if (objList != null && objList.size() > 0) {
				if (ebdfObjId != null && ebdfObjId.size() > 0) {
					for (Obj obj : objList) {
						if (ebdfObjId.contains(Util.null2String(obj.getId()))) {
							//主表实际的数据表名
							tableNames.add(obj.getTableName());
						}
					}
				}
			}
		}
		return tableNames;
	}
	
	/**
	 * 检测加密信息配置表的数据导出(单独处理)
	 * @param exportConfig
	 * @return
	 */
	public static boolean checkExternalDBTable(ExportConfig exportConfig) {
		// Holds the table names that need separate export handling. At present that is only the
		// encryption field config table.
		List<String> tableNames = Arrays.asList(
				"ds_enc_field_config"//加密信息配置表，需要额外处理
		);
		//检测是否为需要单独处理的表
		boolean result = tableNames.contains(exportConfig.getTableName());
		// True only for an exact, case-sensitive match. A null table name returns false.
		return result;
	}
}
