/*
 * Serves the custom tips REST endpoints, with each request resolving the current user from
 * UserContext and using that user's tenant key to scope calls. checkTipsSql first asks the remote
 * tenant service whether the tenant may use custom SQL. It rejects the request if not, and
 * otherwise hands validation to CustomTipsService and wraps any error text in a map. The other
 * endpoints load a tip by target id, report the private-deployment flag, or report the tenant's
 * custom SQL permission so a client can check before submitting SQL.
 */
package com.zalmevel.ebuilder.form.sdk.tips.controller;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.rpc.RemoteTenantRPCService;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.framework.utils.WeaverConfigUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.StringUtils;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/custometips")
@RestController
@Api(value = "表单/按钮", tags = "按钮相关接口", description = "编写者：张三")
public class CustomTipsController {
	private static final Logger log = LoggerFactory.getLogger(CustomTipsController.class);
	
	@Autowired
	private CustomTipsService customTipsService;
	
	@Autowired
	private WeaverConfigUtils weaverConfigUtils;
	
	@Autowired
	private RemoteTenantRPCService remoteTenantService;
	
	/**
	 * 校验提示SQL，需租户已授权自定义SQL
	 */
	@PostMapping("/checkTipsSql")
	@ResponseBody
    public WeaResult checkTipsSql(@RequestBody CustomTips customTips) {
		SimpleEmployee emp = UserContext.getCurrentUser();
		weaverConfigUtils.isPrivateDeploy();
		// The tenant-level SQL permission is checked before any validation, so an unauthorized
		// tenant gets an AppException with code 249557 and the service is never called.
		boolean sqlEnable = remoteTenantService.checkSqlConfig(emp.getTenantKey());
		if(!sqlEnable) {
			throw new AppException("未授权自定义SQL，请联系管理员！", 249557L);
		}
		// The service returns error text, and an empty result means the SQL passed.
		String errorStr = customTipsService.checkTipsSql(customTips, emp);
	
		Map<String,String> result = new HashMap<String,String>();
		// The "error" key is present only when there is error text. For example, a blank result
		// yields just {"isCheckSave":"false"}.
		if (!StringUtils.isEmpty(errorStr)) {
			result.put("error", errorStr);
		}
		// This flag is set to "false" on every path, whether or not an error was found.
		result.put("isCheckSave", "false");
        return WeaResult.success(result);
    }
	
	
	@GetMapping("/getTipsBytargetId")
	@ResponseBody
    public WeaResult getTipsBytargetId(Long targetId) {
		SimpleEmployee emp = UserContext.getCurrentUser();
		// The lookup is scoped by the caller's tenant key, so a target id from another tenant is
		// not matched.
		CustomTips customTips = customTipsService.getTipsBytargetId(targetId, emp.getTenantKey());
        return WeaResult.success(customTips);
    }
	
	@GetMapping("/isPrivateDeploy")
	@ResponseBody
    public WeaResult isPrivateDeploy() {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		boolean isPrivateDeploy = weaverConfigUtils.isPrivateDeploy();
		result.put("isPrivateDeploy", isPrivateDeploy);
        return WeaResult.success(result);
    }
	
	@GetMapping("/checkCustomSqlEnable")
	@ResponseBody
    public WeaResult checkCustomSqlEnable() {
		Map<String, Boolean> result = new HashMap<String, Boolean>();
		SimpleEmployee emp = UserContext.getCurrentUser();
		// This runs the same tenant check that checkTipsSql applies, but it reports the outcome
		// instead of throwing.
		boolean sqlEnable = remoteTenantService.checkSqlConfig(emp.getTenantKey());
		result.put("sqlEnable", sqlEnable);
        return WeaResult.success(result);
    }
}
