/*
 * Fills in the missing obj_name of every ebdf_obj row whose obj_name is null or empty. The show
 * name is used as is unless importDatasMapper finds a record with that name in the same tenant. In
 * that case EbCommonHandleObjField generates a new form name for the object's app.
 */
package com.zalmevel.ebuilder.form.upgrade.run;

import com.zalmevel.common.i18n.tool.util.I18nContextUtil;
import com.zalmevel.ebuilder.common.installer.dao.ImportDatasMapper;
import com.zalmevel.ebuilder.common.installer.utils.ImportUtils;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.common.upgrade.UpgradeRun;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.installer.EbCommonHandleObjField;

import java.util.List;
import java.util.Map;

/**
 *
 * 更新空名表单名称
 *
 */
public class Run202208090001 implements UpgradeRun {
	private final com.zalmevel.ebuilder.form.installer.EbCommonHandleObjField ebCommonhandleObjField=I18nContextUtil.getBean(EbCommonHandleObjField.class);
	private final ObjDao objDao = I18nContextUtil.getBean(ObjDao.class);
	private final ImportDatasMapper importDatasMapper=I18nContextUtil.getBean(ImportDatasMapper.class);
	@Override
	public void run() {
		// The raw query spans all tenants, and tenant_key is read back so each update is scoped to
		// the row's own tenant.
		List<Map<String, Object>> mapList = objDao.executeSelectSql("select id,app_id,show_name,tenant_key from ebdf_obj where obj_name is null or obj_name=''");
		for (Map<String, Object> map : mapList) {
			String id = Util.null2String(map.get("id"));
			Long appId = Util.getLongValue(map.get("app_id"));
			String showName = Util.null2String(map.get("show_name"));
			String tenantKey = Util.null2String(map.get("tenant_key"));
			Map exist = importDatasMapper.queryByNameAndTenantKey(showName, tenantKey);
			if(exist!=null){
				exist= ImportUtils.buildCaseIgnoreMap(exist);
			}
			String formName = showName;
			// Only a non-null lookup result leads to a generated name; otherwise formName stays
			// equal to showName.
			if(exist!=null){
				formName = ebCommonhandleObjField.getNewFormName(appId,showName,tenantKey, 1);
			}
			// Rows are updated one at a time, each selected by id and tenant key.
			objDao.updateObjNameById(Util.getLongValue(id), formName, tenantKey);
		}

	}
}
