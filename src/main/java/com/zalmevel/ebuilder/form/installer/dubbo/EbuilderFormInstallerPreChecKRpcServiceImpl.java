/*
 * Pre-check run before an import into the form module. The list-based check is inherited
 * unchanged. importPreModuleCustomBlock reads the data maps cached for the import task and, for
 * each map, runs the tenant data-volume limit check when "formdata" rows exist. It then runs the
 * tenant check when "ebdf_obj" rows exist. The first failing check stops the loop and comes back
 * as a success result flagged iThrow with the failure message; otherwise the method returns null.
 */
package com.zalmevel.ebuilder.form.installer.dubbo;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.ei.utils.EiBaseCacheUtils;
import com.zalmevel.common.form.install.extend.FormInstallPreCheckServiceImpl;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckResultRpcDto;
import com.zalmevel.ebuilder.common.installer.dto.ImportPreCheckRpcDto;
import com.zalmevel.ebuilder.common.installer.utils.ModulePreCheckUtils;
import com.zalmevel.ebuilder.form.base.ebform.blc.obj.EbFormCreateObjAndFormComponent;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitUtil;

import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 迁入前置校验
 */
@Service("ebuilderform_InstallerModulePreChecKRpcService")
public class EbuilderFormInstallerPreChecKRpcServiceImpl extends FormInstallPreCheckServiceImpl {

	private static final Logger log = LoggerFactory.getLogger(EbuilderFormInstallerPreChecKRpcServiceImpl.class);

	@Autowired
	private EbFormCreateObjAndFormComponent ebFormCreateObjAndFormComponent;

	@Autowired
	private ModulePreCheckUtils modulePreCheckUtils;

	@Override
	public List<ImportPreCheckResultRpcDto> formInstallPreCheck(ImportPreCheckRpcDto importPreCheckRpcDto) {
		// Adds nothing to the parent's pre-check; the result is returned as is.
		List<ImportPreCheckResultRpcDto> result = super.formInstallPreCheck(importPreCheckRpcDto);
		return result;
	}

	@Override
	public WeaResult<ImportPreCheckResultRpcDto> importPreModuleCustomBlock(ImportPreCheckRpcDto importPreCheckRpcDto) {
		log.info(importPreCheckRpcDto.getTaskId() + "迁入前置校验:" + JSONObject.toJSONString(importPreCheckRpcDto));
		ImportPreCheckResultRpcDto resultRpcDto = new ImportPreCheckResultRpcDto();
		// The cache entry is looked up in the "ebuilder-installer" region under a key built from
		// the task id; task 7 gives
		// "_module_pre_check_dataMapList_7_weaver-ebuilder-form-service". The cast is unchecked,
		// so a value of another shape fails only when its elements are used.
		List<Map<String, List<Map<String, Object>>>> dataMapList = (List<Map<String, List<Map<String, Object>>>>) EiBaseCacheUtils.getCacheValue("ebuilder-installer", "_module_pre_check_dataMapList_" + importPreCheckRpcDto.getTaskId() + "_weaver-ebuilder-form-service");
		if (dataMapList == null) {
			// With nothing cached for the task, the caller gets null rather than a WeaResult.
			return null;
		}
		//表单数据量
		for (Map<String, List<Map<String, Object>>> dataMap : dataMapList) {
			if (dataMap != null && dataMap.containsKey("formdata")) {
				List<Map<String, Object>> formdataList = dataMap.get("formdata");
				if (formdataList != null && formdataList.size() > 0) {
					// The limit check depends only on the tenant key, so it is repeated for every
					// map that has non-empty formdata until one fails.
					StatusMsg statusMsg = AddDataLimitUtil.check(importPreCheckRpcDto.getTenantKey());
					if (!statusMsg.getStatus()) {
						resultRpcDto.setIThrow(true);
						resultRpcDto.setMsg(statusMsg.getMsg());
						return WeaResult.success(resultRpcDto);
					}
				}
			}

			//新增数据实体
			if (dataMap != null && dataMap.containsKey("ebdf_obj")) {
				List<Map<String, Object>> ebdfObjList = dataMap.get("ebdf_obj");
				if (ebdfObjList != null && ebdfObjList.size() > 0) {
					// Within one map, the formdata limit check runs first, so a map that fails it
					// never reaches this tenant check.
					WeaResult<String> tenantResult = ebFormCreateObjAndFormComponent.checkTenantKey(importPreCheckRpcDto.getOperatorId(), importPreCheckRpcDto.getTenantKey());
					if (tenantResult.isFail()) {
						resultRpcDto.setIThrow(true);
						resultRpcDto.setMsg(tenantResult.getMsg());
						return WeaResult.success(resultRpcDto);
					}
				}
			}
		}
		// Null means every cached map passed its checks.
		return null;
	}

}
