/*
 * Exposes HTTP endpoints for managing forms under two base paths. Most handlers take the current
 * user from UserContext, hand it to ObjService with the request data, and wrap the result in
 * WeaResult.success. The refactor endpoint first checks whether the form is a physical table and,
 * if so, sends the work to PhysicalTableService instead. Create, update, delete and copy pass
 * TPSearchDto.thirdPartyConfig, while the approval and app-id lookups pass
 * TPSearchDto.systemConfig. The id-based list derives its config from the terminal parameter. The
 * class keeps no state of its own beyond the injected services.
 */
package com.zalmevel.ebuilder.form.base.controller.bs.obj;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjTrans;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjUnionTitleMultilingual;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.physicaltable.PhysicalTableService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * The second pattern puts {appId} inside the ebuilder segment, so the same handlers answer under
 * an app-specific prefix as well as the plain one.
 */
@RequestMapping({"/api/ebuilder/form/fs/obj", "/api/ebuilder{appId}/form/fs/obj"})
@RestController
public class ObjFsController {
  @Autowired
  private ObjService objService;
  @Autowired
  private PhysicalTableUtil physicalTableUtil;
  @Autowired
  private PhysicalTableService physicalTableService;

  @ApiOperation(value = "获取表单信息", notes = "获取表单信息")
  @GetMapping("/getInfoById/{id}")
  public WeaResult get(@PathVariable Long id) {
    SimpleEmployee user = UserContext.getCurrentUser();
    ObjUnionTitleMultilingual obj = objService.getUnionInfo(user, id);
    return WeaResult.success(obj);
  }

  @ApiOperation(value = "更新表单信息", notes = "更新表单信息")
  @PostMapping("/saveOrUpdate")
  public WeaResult saveOrUpdate(@RequestBody ObjMultilingual objMultilingual) {
    // 获取当前用户
    SimpleEmployee user = UserContext.getCurrentUser();
    // An empty id means the form is new: the third-party flag is forced to 1 before adding, so the
    // form is later listed under "thirdParty" by getList; updates keep whatever flag the client
    // sent.
    if (StringUtils.isEmpty(objMultilingual.getId())) {
      objMultilingual.setThirdPartyFlag(1);
      objService.add(user, objMultilingual, TPSearchDto.thirdPartyConfig);
    } else {
      objService.update(user, objMultilingual, TPSearchDto.thirdPartyConfig);
    }
    // Replies with the request body object itself rather than re-reading the saved form.
    return WeaResult.success(objMultilingual);
  }

  @ApiOperation(value = "更新表单标题", notes = "更新表单标题")
  @PostMapping("/saveOrUpdateTitle")
  public WeaResult updateUnionTitle(@RequestBody ObjUnionTitleMultilingual objUnionTitleMultilingual) {
    // 获取当前用户
    SimpleEmployee user = UserContext.getCurrentUser();
    objService.updateUnionTitle(user, objUnionTitleMultilingual);
    return WeaResult.success(objUnionTitleMultilingual);
  }

  @ApiOperation(value = "删除表单信息", notes = "删除表单信息")
  @GetMapping("/delete/{id}")
  public WeaResult delete(@PathVariable Long id) {
    // 获取当前用户
    SimpleEmployee user = UserContext.getCurrentUser();
    objService.delete(user, id, TPSearchDto.thirdPartyConfig);
    // The reply is a localized label fetched by id 190316, with the Chinese text given alongside
    // it.
    return WeaResult.success(SystemEnv.getHtmlLabelName(190316L, "成功"));
  }

  @ApiOperation(value = "复制表单", notes = "复制表单")
  @PostMapping("/copyForm")
  public WeaResult copyForm(Long objId, String name, String tableName, String showName) {
    // 获取当前用户
    SimpleEmployee user = UserContext.getCurrentUser();
    return WeaResult.success(objService.copyForm(objId, tableName, name, showName, user, TPSearchDto.thirdPartyConfig));
  }

  @ApiOperation(value = "获取应用表单", notes = "获取应用表单")
  @GetMapping("/getList/{appId}")
  public WeaResult getPrivateObjs(@PathVariable Long appId, String groupId, String terminal) {
    // 获取当前用户
    User user = UserContext.getCurrentUser();
    // The form id argument is passed as null, and the search config is chosen from the terminal
    // parameter rather than fixed.
    List<ObjTrans> privateObjs = objService.getPrivateObjs(user, appId, null, groupId, TPSearchDto.getTPSearchDtoByTerminal(terminal));
    // Forms are split by flag: 1 goes to "thirdParty", and empty or 0 goes to "system". A form
    // with any other value, for example 2, appears in neither list.
    List<ObjTrans> thirdPartyObjVos = privateObjs.stream().filter(vo -> Util.equals(vo.getThirdPartyFlag(), 1)).collect(Collectors.toList());
    List<ObjTrans> systemObjVos = privateObjs.stream().filter(vo -> Util.isEmpty(vo.getThirdPartyFlag())|| Util.equals(vo.getThirdPartyFlag(), 0)).collect(Collectors.toList());
    Map<String, Object> result = new HashMap<>();
    result.put("thirdParty", thirdPartyObjVos);
    result.put("system", systemObjVos);
    return  WeaResult.success(result);
  }

  @ApiOperation(value = "表单拖动排序", notes = "表单拖动排序")
  @PostMapping("/orderForms")
  public WeaResult orderForms(@RequestBody List<String> formIds) {
    // An empty list skips the service call but still reports success.
    if (formIds.size() > 0) {
      objService.orderForms(formIds);
    }
    return WeaResult.success(SystemEnv.getHtmlLabelName(190316L, "成功"));
  }

  @PostMapping("/getFormForApproval")
  @ResponseBody
  public WeaResult getFormForApproval(@RequestBody JSONObject json) {
    // 获取当前用户
    User user = UserContext.getCurrentUser();
    // Both keys are read as strings from the JSON body, so a missing key reaches the service as
    // null.
    return WeaResult.success(objService.getFormForApproval(user, json.getString("keywords"), json.getString("appId"), TPSearchDto.systemConfig));
  }

  @ApiOperation(value = "数据标题字段设置", notes = "数据标题字段设置")
  @PostMapping("/saveDataName")
  public WeaResult saveDataName(Long objId, String dnEnable, String dnTemplate, int dnEdit) {
    User user = UserContext.getCurrentUser();
    objService.saveDataName(objId, dnEnable, dnTemplate, user, dnEdit);
    return WeaResult.success(true);
  }

  @ApiOperation(value = "重构数据标题字段", notes = "重构数据标题字段")
  @GetMapping("/refactorDataName")
  public WeaResult refactorDataName(Long objId) {
    SimpleEmployee user = UserContext.getCurrentUser();
    // Physical-table forms are rebuilt by PhysicalTableService; every other form goes to
    // ObjService.
    if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
      return WeaResult.success(physicalTableService.refactorDataName(objId, user));
    }
    return WeaResult.success(objService.refactorDataName(objId, user));
  }

  @ApiOperation(value = "获取重构数据标题字段的进度", notes = "获取重构数据标题字段的进度")
  @GetMapping("/getRefactorDataNameProgress")
  public WeaResult getRefactorDataNameProgress(String progressTag) {
    // No user is read here; progress is looked up by the tag alone.
    return WeaResult.success(objService.getRefactorDataNameProgress(progressTag));
  }

  @ApiOperation(value = "根据应用id获取表单信息", notes = "根据应用id获取表单信息")
  @GetMapping("/getObjsByappIds")
  public WeaResult getObjsByappIds(String appIds) {
    SimpleEmployee user = UserContext.getCurrentUser();
    // appIds is passed through as one unsplit string; any parsing is left to the service.
    return WeaResult.success(objService.getObjsByappIds(appIds, user, TPSearchDto.systemConfig));
  }

  @GetMapping("/getObjDataCount/{appId}")
  public WeaResult getObjDataCount(@PathVariable Long appId, @RequestParam(required = false) String refresh) {
    SimpleEmployee user = UserContext.getCurrentUser();
    // refresh is optional and is forwarded as null when absent.
    return WeaResult.success(objService.getHadDataObjs(appId, user, refresh));
  }

  @GetMapping("/companyAndSeclevel")
  public WeaResult getCompanyAndSeclevel() {
    SimpleEmployee user = UserContext.getCurrentUser();
    return WeaResult.success(objService.companySeclevelEntity(user));
  }

  @GetMapping("/checkShowTableType")
  public WeaResult checkShowTableType() {
    SimpleEmployee user = UserContext.getCurrentUser();
    return WeaResult.success(objService.checkShowTableType(user));
  }

  @GetMapping("/getObjIdByFormId")
  public WeaResult<String> getObjIdByFormId(Long formId) {
    // The lookup is scoped by the current user's tenant key, and the id is returned as a string.
    Long objId = objService.getObjId(UserContext.getCurrentUser().getTenantKey(), formId);
    return WeaResult.success(StringUtils.toString(objId));
  }

  @ApiOperation(value = "获取应用表单", notes = "获取应用表单")
  @GetMapping("/getListByAppId")
  public WeaResult<List<Obj>> getPrivateObjs(@RequestParam("appId") Long appId
    , @RequestParam(value = "hasVform", required = false) Boolean hasVform
    , @RequestParam(value = "keyword", required = false) String keyword) {
    return WeaResult.success(objService
      .getListByAppId(UserContext.getCurrentUser(), appId, hasVform, keyword));
  }

  @GetMapping("/getAuthorizationFields/{objId}")
  public WeaResult getAuthorizationFields(@PathVariable Long objId) {
    // 获取当前用户
    SimpleEmployee user = UserContext.getCurrentUser();
    return WeaResult.success(objService.getAuthorizationFields(objId, user));
  }

}
