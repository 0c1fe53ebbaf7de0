/*
 * Back-office REST endpoints for managing the data associations configured on a form. They cover
 * listing, loading, saving, toggling, reordering and deleting associations, reading form fields,
 * saving association groups, handling base config and handling front-end association permissions.
 * Almost every handler reads the current user from UserContext, delegates to one of three injected
 * services and wraps the result in WeaResult.success. Most service calls receive the shared static
 * TPSearchDto.systemConfig as their search context. updateIsOpenById instead builds its own
 * TPSearchDto because it sets an id on it. The controller keeps no request state of its own.
 */
package com.zalmevel.ebuilder.form.data.controller.bs.association;

import com.zalmevel.common.authority.annotation.WeaPermission;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.contentmoderation.annotation.WeaSensitiveScan;
import com.zalmevel.ebuilder.form.base.entity.association.DataAssociationVo;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.base.request.association.FrontAssPermissionRequest;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.controller.vo.AssociationUpdateOrderDTO;
import com.zalmevel.ebuilder.form.data.dto.AssociationBaseConfigDTO;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.association.FrontAssPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.IAssociationGroupService;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.common.util.JsonUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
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
 * @description: 数据关联后台接口
 **/
@WeaPermission(publicPermission = true)
@RequestMapping("/api/bs/ebuilder/form/association")
@RestController
@Api(value = "数据关联后台接口", tags = "数据关联后台接口", description = "编写者:张三")
public class DataAssociationConfigController {

    private static final Logger log = LoggerFactory.getLogger(DataAssociationConfigController.class);

    /**
     * The three services are injected by Spring. They are shared across requests and carry all the
     * logic, while the handlers only adapt parameters and results.
     */
    @Autowired
    private DataAssociationService dataAssociationService;

    @Autowired
    private IAssociationGroupService associationGroupService;

    @Autowired
    private FrontAssPermissionService frontAssPermissionService;


    /**
     * @Description:获取某个表单上设置的数据关联
     */
    @WeaSensitiveScan(scan = false)
    @ApiOperation(value = "获取表单上设置的数据关联", notes = "获取表单上设置的数据关联")
    @ApiImplicitParams({@ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long"),
            @ApiImplicitParam(name = "pageName", value = "pageName", dataType = "String")})
    @GetMapping(value = "/getListByObjId")
    @ResponseBody
    public WeaResult getListByObjId(Long objId, String pageName) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> result = new HashMap<>();
        Map<String, String> vformInfo = dataAssociationService.getVirtualFormInfo(objId, user);
        // The two list reads differ only in the page name passed: the first passes "", the second
        // passes the caller's pageName. The first list is used only to compute total.
        List<DataAssociationRequest> records = dataAssociationService.getListByObjId(objId, user, "", TPSearchDto.systemConfig);
        List<DataAssociationRequest> datas = dataAssociationService.getListByObjId(objId, user, pageName, TPSearchDto.systemConfig);
        AssociationBaseConfigDTO associationBaseConfigDTO = dataAssociationService.getBaseConfig(objId, user);
        // The return value is ignored. The check runs after the lists and base config have already
        // been read.
        dataAssociationService.checkHistoryData(objId, user);
        result.put("datas", datas);
        result.put("vformInfo", vformInfo);
        // total is the size of records, the first list, not of datas. The two counts can differ,
        // for example 5 records and 2 datas give total 5. When Util.isNotEmpty rejects records,
        // total is 0.
        result.put("total", Util.isNotEmpty(records) ? records.size() : 0);
        result.put("associationBaseConfig", associationBaseConfigDTO);
        return WeaResult.success(result);
    }


    /**
     * @Description:根据id获取具体的数据关联
     */
    @ApiOperation(value = "通过id获取数据关联信息", notes = "通过id获取数据关联信息")
    @ApiImplicitParams({@ApiImplicitParam(name = "id", value = "id", required = true, dataType = "Long")})
    @GetMapping("/getDataAssociationById/{id}")
    public WeaResult getDataAssociationById(@PathVariable Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The service result is returned as is inside WeaResult.success.
        return WeaResult.success(dataAssociationService.getDataAssociationById(id, user, TPSearchDto.systemConfig));
    }

    /**
     * 保存或更新
     */
    @ApiOperation(value = "保存或更新", notes = "保存或更新")
    @PostMapping(value = "/saveOrUpdate")
    @ResponseBody
    public WeaResult saveOrUpdate(@RequestBody DataAssociationRequestMul dataAssociationRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The whole DataAssociationRequestMul body is passed through and the service decides
        // between insert and update.
        return WeaResult.success(dataAssociationService.saveOrUpdate(dataAssociationRequest, user, TPSearchDto.systemConfig));
    }

    /**
     * 更新是否启用
     *
     * @param id   id
     * @param open 是否开启
     * @return 更新结果
     */
    @PostMapping(value = "/updateIsOpenById")
    @ResponseBody
    public WeaResult updateIsOpenById(Long id, @RequestParam(value = "open", defaultValue = "false") boolean open) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // A fresh copy of the system config, so the id is not set on the shared static instance.
        TPSearchDto tpSearchDto = new TPSearchDto(0, OpenEnum.ALL);
        // The id is set on the local TPSearchDto and is also passed separately as an argument.
        tpSearchDto.setId(id);
        // open defaults to false when the request leaves it out, so a call that carries only an id
        // passes false.
        return WeaResult.success(dataAssociationService.updateIsOpenById(open, id, user, tpSearchDto));
    }


    /**
     * 更新排序
     */
    @GetMapping(value = "/updateOrder")
    @ResponseBody
    public WeaResult updateOrder(Long sourceId, Long targetId) {
        User user = UserContext.getCurrentUser();
        // The service result is discarded. The success message below is returned whenever
        // updateOrder returns without throwing.
        dataAssociationService.updateOrder(sourceId, targetId, user, TPSearchDto.systemConfig);
        // Label 190473 is looked up with its fallback text, and the full-width exclamation mark is
        // appended outside the lookup.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190473L, "保存排序成功") + "！");
    }

    /**
     * 更新排序
     */
    @PostMapping(value = "/updateOrderV2")
    @ResponseBody
    public WeaResult updateOrderV2(@RequestBody AssociationUpdateOrderDTO updateOrderDTO) {
        User user = UserContext.getCurrentUser();
        // This copies only the reference to the shared static instance, so it is the same object
        // the other handlers pass. It is not a fresh TPSearchDto like the one in updateIsOpenById.
        TPSearchDto tpSearchDto = TPSearchDto.systemConfig;
        // Like updateOrder, this discards the service result and answers with the same fixed
        // message. Here, though, the source and target come from a JSON body.
        dataAssociationService.updateOrderV2(updateOrderDTO, user, tpSearchDto);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190473L, "保存排序成功") + "！");
    }

    /**
     * 删除
     */
    @ApiOperation(value = "删除", notes = "删除")
    @PostMapping(value = "/deleteById")
    @ResponseBody
    public WeaResult deleteById(Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The result of deleteById is the success payload, so any service-side outcome reaches the
        // caller through it.
        return WeaResult.success(dataAssociationService.deleteById(id, user, TPSearchDto.systemConfig));
    }


    /**
     * 获取表单字段
     */
    @ApiOperation(value = "获取表单字段", notes = "获取表单字段")
    @GetMapping(value = "/getObjFieldEntities/{objId}")
    @ResponseBody
    public WeaResult getObjFieldEntities(@PathVariable Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The fixed 0 is passed as the third argument, between the user and the search context.
        return WeaResult.success(dataAssociationService.getObjFieldEntitys(objId, user, 0, TPSearchDto.systemConfig));
    }

    /**
     * 获取表单字段
     *
     * @param ListId 列表id
     * @return 字段
     */
    @ApiOperation(value = "获取表单字段", notes = "获取表单字段")
    @GetMapping(value = "/getObjFieldByListId/{ListId}")
    @ResponseBody
    public WeaResult getObjFieldEntitiesByListId(@PathVariable Long ListId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The path segment {ListId} is bound by the parameter name ListId, so the two spellings
        // must stay identical.
        return WeaResult.success(dataAssociationService.getObjFieldEntitysByListId(ListId, user, TPSearchDto.systemConfig));
    }


    /**
     * 校验当前的表单是否存在默认开启的关联
     */
    @ApiOperation(value = "校验当前的表单是否存在默认开启的关联", notes = "校验当前的表单是否存在默认开启的关联")
    @GetMapping(value = "/verifyExistAssociation/{objId}")
    public WeaResult verifyExistAssociation(@PathVariable("objId") Long objId) {
        // This is the only handler that does not read the current user. The service receives just
        // objId and the system config.
        List<DataAssociationVo> voList = dataAssociationService.verifyExistAssociation(objId, TPSearchDto.systemConfig);
        return WeaResult.success(voList);
    }

    /**
     * 获取表单关联信息分组的组别列表
     */
    @ApiOperation(value = "获取表单关联信息分组的组别列表", notes = "获取表单关联信息分组的组别列表")
    @GetMapping(value = "/getAssociationGroupList/{objId}")
    public WeaResult<List<AssociationGroupVO>> getAssociationGroupList(@PathVariable("objId") Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The group list comes straight from the group service for the form given by objId.
        return WeaResult.success(associationGroupService.getAllGroupByObjId(objId, user, TPSearchDto.systemConfig));
    }

    /**
     * 功能混合保存分组接口
     */
    @ApiOperation(value = "功能混合保存分组接口", notes = "功能混合保存分组接口")
    @PostMapping(value = "/save")

    public WeaResult<List<AssociationGroupVO>> save(@RequestParam Long objId, @RequestParam String groups) {
        SimpleEmployee user = UserContext.getCurrentUser();
        List<AssociationGroupVO> voList;
        try {
            // groups arrives as a JSON array string in a request parameter rather than a request
            // body, so it must be parsed here before mixSave can use it.
            voList = JsonUtils.parseList(groups, AssociationGroupVO.class);
        } catch (Exception e) {
            // Any parse failure, whether malformed JSON or a shape that cannot map to
            // AssociationGroupVO, returns a fail result: "groups" followed by label 190476,
            // together with the exception. In that case mixSave is never called.
            return WeaResult.fail("groups" + SystemEnv.getHtmlLabelName(190476L, "无法正常解析"), e);
        }

        // The parsed list, which may be empty if the string held an empty array, goes to mixSave
        // along with objId.
        return WeaResult.success(associationGroupService.mixSave(objId, voList, user, TPSearchDto.systemConfig));
    }

    /**
     * 保存或者跟新关联的基本配置
     *
     * @param associationBaseConfig 配置VO
     * @return 保存结果
     */
    @ApiOperation(value = "保存或者跟新关联的基本配置", notes = "保存或者跟新关联的基本配置")
    @PostMapping(value = "/saveOrUpdateBaseConfig")
    public WeaResult<AssociationBaseConfigDTO> saveOrUpdateBaseConfig(@RequestBody AssociationBaseConfigDTO associationBaseConfig) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Base config is saved without a TPSearchDto. The DTO the service returns becomes the
        // payload.
        AssociationBaseConfigDTO associationBaseConfigDTO = dataAssociationService.saveOrUpdateAssociationBaseConfig(associationBaseConfig, user);
        return WeaResult.success(associationBaseConfigDTO);
    }

    /**
     * 获取关联的基本配置
     *
     * @param objId 表单id
     * @return 基本配置
     */
    @ApiOperation(value = "获取关联的基本配置", notes = "获取关联的基本配置")
    @GetMapping(value = "/getBaseConfig")
    public WeaResult<AssociationBaseConfigDTO> getBaseConfig(Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // This is the same base-config read that getListByObjId performs, exposed on its own for a
        // single form.
        AssociationBaseConfigDTO associationBaseConfigDTO = dataAssociationService.getBaseConfig(objId, user);
        return WeaResult.success(associationBaseConfigDTO);
    }


    /**
     * 获取前端关联权限列表
     */
    @GetMapping(value = "/getFrontAssPermission")
    public WeaResult getFrontAssPermission(Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Permission calls go to FrontAssPermissionService and, like the base-config calls, take
        // no TPSearchDto.
        return WeaResult.success(frontAssPermissionService.getPermissionList(objId, user));

    }

    /**
     * 保存前端关联权限
     */
    @PostMapping(value = "/saveFrontAssPermission")
    public WeaResult saveFrontAssPermission(@RequestBody FrontAssPermissionRequest permissionRequests) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The request body is passed whole, and the service's return value becomes the payload.
        return WeaResult.success(frontAssPermissionService.savePermission(permissionRequests, user));
    }

    /**
     * 校验前端权限
     */
    @GetMapping(value = "/checkFrontPermission")
    public WeaResult checkFrontPermission(Long objId, Long dataId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Both objId and dataId are passed to checkRight, so the answer is per data record rather
        // than per form.
        return WeaResult.success(frontAssPermissionService.checkRight(objId, dataId, user));
    }
}
