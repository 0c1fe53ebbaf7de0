/*
 * Checks whether a virtual-form data source has an ID field for a given app. It builds a transient
 * Obj from the four query parameters and hands it, with the current user, to
 * VformUtil.checkIdFieldByObj. The response is always a success wrapper around a map, whose
 * isExistsId flag and optional msg carry the outcome.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.obj.vform;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 *
 * vform对外Controller
 *
 */
@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/vform")
@RestController
@Api(value = "虚拟表相关接口",tags = {"虚拟表相关接口"},description = "编写者：张三")
public class VformController {

	@Autowired
	private VformUtil vformUtil;

	/**
	 * 获取虚拟表单信息
	 *
	 * @param appId 应用id
	 * @param sourceType  数据源类型
	 * @param groupId  数据源分组id
	 * @param sourceId  数据源虚拟表id
	 * @return
	 */
	@ApiOperation(value = "获取虚拟表单信息", notes = "获取虚拟表单信息")
	@GetMapping(value = "/checkDataSourceIdField")
	public WeaResult checkDataSourceIdField(Long appId, String sourceType, String groupId, String sourceId) {
		SimpleEmployee user = UserContext.getCurrentUser();
		// The Obj is only a carrier for the check and is not saved here.
		Obj obj = new Obj();
		obj.setVformSourceType(sourceType);
		obj.setVformGroupId(groupId);
		obj.setVformSourceId(sourceId);
		obj.setAppId(appId);

		Map<String, Object> result = new HashMap<>();
		// isExistsId defaults to true, so it stays true when the check returns normally and also
		// when parameters are missing; in the missing-parameter case only msg signals the problem.
		result.put("isExistsId", true);

		// All four parameters must be non-empty before the check runs; appId is a Long but is
		// passed to the same StringUtils.isEmpty test.
		if (!StringUtils.isEmpty(appId) && !StringUtils.isEmpty(sourceType) && !StringUtils.isEmpty(groupId) && !StringUtils.isEmpty(sourceId)) {
			try {
				vformUtil.checkIdFieldByObj(obj, user);
			} catch (AppException e) {
				result.put("isExistsId", false);
				result.put("msg", e.getMessage());
			}
		} else {
			// Echoes every parameter so the caller can see which one was empty; for example, appId
			// 12 with no sourceType gives "param is null！appId=12;sourceType=null;…".
			result.put("msg", "param is null！appId=" + appId + ";sourceType=" + sourceType + ";groupId=" + groupId + ";sourceId=" + sourceId);
		}
		return WeaResult.success(result);
	}

}
