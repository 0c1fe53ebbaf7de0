/*
 * Offers the same field and structure lookups as FieldController, under the fs path prefixes. It
 * calls the FieldService overloads without the TPSearchDto.systemConfig argument. Each handler
 * reads the caller from UserContext, delegates, and wraps the result in WeaResult. There are no
 * updateSystemField or zip-download endpoints here. getFieldsForObjBase builds the same filter as
 * in FieldController but also carries the third-party app permission annotation.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.field;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.base.ebform.blc.field.filter.EbFormFieldGetWithFilter;
import com.zalmevel.ebuilder.form.base.ebform.blc.field.filter.FieldFilterParam;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 表单字段后台接口
 */
@WeaPermission(publicPermission = true)
@RequestMapping({"/api/ebuilder/form/fs/field","/api/ebuilder{appId}/form/fs/field"})
@RestController
@Api(value = "表单字段后台接口", tags = "表单字段后台接口", description = "编写者:李华")
public class FieldFsController {

	@Autowired
	private FieldService fieldService;
	@Autowired
	private EbFormFieldGetWithFilter ebFormFieldGetWithFilter;


	// The shorter getOrgFields overload is called, with no TPSearchDto.systemConfig argument.
	@GetMapping("/getOrgFields/{objId}")
	public WeaResult getOrgFields(@PathVariable Long objId) {
		User user = UserContext.getCurrentUser();
		return WeaResult.success(fieldService.getOrgFields(user, objId));
	}
	
	@GetMapping("/getOrgFieldNamesMap/{objId}")
	public WeaResult getOrgFieldNamesMap(@PathVariable Long objId) {
		User user = UserContext.getCurrentUser();
		return WeaResult.success(fieldService.getOrgFieldNamesMap(user, objId));
	}

	/**
	 * 根据表单ID获取字段
	 * 
	 * @param objId
	 * @return
	 */
	@ApiOperation(value = "", notes = "根据表单iD获取表单所有字段")
	@ApiImplicitParams(value = { @ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long") })
	@GetMapping("/getFields")
	public WeaResult getFields(@RequestParam Long objId) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		return WeaResult.success(fieldService.getTargetFields(objId, simpleEmployee));
	}

	/**
	 * 根据表单ID获取字段实体
	 * 
	 * @param objId
	 * @return
	 */
	@ApiOperation(value = "获取表单字段", notes = "获取表单字段")
	@GetMapping("/getObjFieldEntities/{objId}")
	public WeaResult getObjFieldEntities(@PathVariable Long objId) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		return WeaResult.success(fieldService.getObjFieldEntitys(objId, simpleEmployee));
	}

	/**
	 * 根据表单ID获取EbuilderField表字段
	 * 
	 * @param objId
	 * @return
	 */
	@ApiOperation(value = "", notes = "根据表单iD获取Ebuilder字段")
	@ApiImplicitParams(value = { @ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long") })
	@GetMapping("/getEbuilderFields")
	public WeaResult getEbuilderFields(@RequestParam Long objId) {
		SimpleEmployee simpleEmployee = UserContext.getCurrentUser();
		// Only the caller's tenant key reaches the service.
		return WeaResult.success(fieldService.getEbuilderFields(objId, simpleEmployee.getTenantKey()));
	}
	@GetMapping("/getTextFields/{id}")
	public WeaResult getTextFields(@PathVariable Long id,@RequestParam(required = false) String apid) {
		SimpleEmployee employee=UserContext.getCurrentUser();
		return WeaResult.success(fieldService.getTextFields(id,employee));
	}
		
	/**
	 * 查询表单结构
	 * @param id
	 * @param apid
	 * @return
	 */
	@GetMapping("/getObjStruct/{id}")
	public WeaResult get(@PathVariable Long id,@RequestParam String apid) {
		// apid is required and is passed through unchanged, the same as in FieldController.
		SimpleEmployee employee=UserContext.getCurrentUser();
		return WeaResult.success(fieldService.getObjStruct(id,apid,employee));
	}
	
	
	@GetMapping("/downloadObjStruct")
	@ResponseBody
	public WeaResult<Map<String, Object>> downloadDocument(@RequestParam(required = false) String apid,HttpServletRequest request,HttpServletResponse response) {
		SimpleEmployee employee=UserContext.getCurrentUser();
		// The service takes no apid parameter, so it reads apid back from this request attribute.
		request.setAttribute("apid", apid);
		return WeaResult.success(fieldService.downloadObjStruct(request, response, employee));
	}
	
	
	@GetMapping("/getObjFields")
	public WeaResult<Map<String,Object>> getObjFields(@RequestParam Long objId){
		SimpleEmployee employee=UserContext.getCurrentUser();
		return WeaResult.success(fieldService.getObjFields(objId,employee));
	}

	/**
	 * 获取表单字段(含系统字段),放在sharePermission下返回
	 * @param objId 表单签名Id
	 * @return
	 */
	@GetMapping("/getFieldsForObjBase")
	@ThirdPartyAppPermission(publicPermission = true)
	public WeaResult<Map<String, Object>> getFieldsForObjBase(Long objId){
		// This is the only handler here with ThirdPartyAppPermission. It is set to public, on top
		// of the class-level WeaPermission.
		SimpleEmployee user=UserContext.getCurrentUser();
		Map<String, Object> result = new HashMap<>();
		// The filter covers only the one requested form, includes system fields and sets the
		// single-employee flag. A missing objId becomes a list holding one null.
		FieldFilterParam fieldFilterParam = new FieldFilterParam();
		fieldFilterParam.setObjIds(Arrays.asList(objId));
		fieldFilterParam.setNeedSystem(true);
		fieldFilterParam.setSingleEmployee(true);
		result.put("sharePermission", ebFormFieldGetWithFilter.get(fieldFilterParam,user));
		return WeaResult.success(result);
	}

}
