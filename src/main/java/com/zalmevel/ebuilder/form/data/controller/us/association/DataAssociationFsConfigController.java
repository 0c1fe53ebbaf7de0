/*
 * Serves HTTP endpoints, under two path prefixes, that read and change data associations on forms
 * in the third-party app scope, along with their groups, order, open state and base config. Each
 * handler takes the current user from UserContext and hands the work to DataAssociationService or
 * IAssociationGroupService. Most handlers pass the shared static TPSearchDto.thirdPartyConfig as
 * the search scope. The two read endpoints that take a terminal derive the scope from it instead,
 * and updateIsOpenById builds its own instance. Results are wrapped in WeaResult, and copy chains
 * a read and a save to clone an existing association as a new third-party one.
 */
package com.zalmevel.ebuilder.form.data.controller.us.association;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.contentmoderation.annotation.WeaSensitiveScan;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.base.entity.association.DataAssociationVo;
import com.zalmevel.ebuilder.form.base.request.association.AssociationActionMul;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.controller.vo.AssociationUpdateOrderDTO;
import com.zalmevel.ebuilder.form.data.dto.AssociationBaseConfigDTO;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.association.IAssociationGroupService;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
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
import java.util.stream.Collectors;

import lombok.extern.slf4j.Slf4j;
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
 * Sets the association menu permission for the whole controller; the two handlers that declare it
 * again add publicPermission = true.
 */
@ThirdPartyAppPermission(menuType = MenuType.association)
@RequestMapping(value = {"/api/ebuilder/form/fs/association", "/api/ebuilder{appId}/form/fs/association"})
@RestController
@Api(value = "数据关联后台接口", tags = "数据关联后台接口", description = "编写者:李明")
@Slf4j
public class DataAssociationFsConfigController {
    // Most handlers delegate here; only getAssociationGroupList and save go to the group service
    // instead.
    @Autowired
    private DataAssociationService dataAssociationService;
    @Autowired
    private IAssociationGroupService associationGroupService;
    // Used only by getListByObjId, to fetch the association ids the third-party app may use on a
    // form.
    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    /**
     * 获取表单上所设置的数据关联
     *
     * @param objId
     * @param pageName
     * @return
     */
    @WeaSensitiveScan(scan = false)
    @ApiOperation(value = "获取表单上设置的数据关联", notes = "获取表单上设置的数据关联")
    @ApiImplicitParams({@ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long"), @ApiImplicitParam(name = "pageName", value = "pageName", dataType = "String")})
    @GetMapping(value = "/getListByObjId")
    @ResponseBody
    public WeaResult getListByObjId(Long objId, String pageName, String terminal) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, Object> result = new HashMap<>();
        // Virtual form info for the form is returned alongside the list under the key "vformInfo".
        Map<String, String> vformInfo = dataAssociationService.getVirtualFormInfo(objId, user);
        // Fetches the associations for the requested page; terminal selects the search scope, and
        // the list becomes "datas".
        List<DataAssociationRequest> datas = dataAssociationService.getListByObjId(objId, user, pageName, TPSearchDto.getTPSearchDtoByTerminal(terminal));
        // Fetches again with an empty page name; this second list only feeds the "total" count, so
        // total can exceed the size of datas.
        List<DataAssociationRequest> records = dataAssociationService.getListByObjId(objId, user, "", TPSearchDto.getTPSearchDtoByTerminal(terminal));

        // 获取第三方应用允许使用的菜单
        List<Long> dataIds = ebuilderTpaMenuSetDetailService.getTpaObjAllowSetDetailList(objId, MenuType.association, user);
        // Keeps an association if its thirdPartyFlag is 1, or if its flag is 0 and its id is in
        // dataIds. For example, with dataIds [5], id 5 with flag 0 and id 7 with flag 1 are kept,
        // while id 6 with flag 0 is dropped.
        datas = datas.stream().filter(association -> Util.equals(1, association.getThirdPartyFlag()) || (dataIds.contains(Util.getLongValue(association.getId())) && Util.equals(0, association.getThirdPartyFlag()))).collect(Collectors.toList());
        // Applies the same filter to the count list, so total and datas follow the same permission
        // rule.
        records = records.stream().filter(association -> Util.equals(1, association.getThirdPartyFlag()) || (dataIds.contains(Util.getLongValue(association.getId())) && Util.equals(0, association.getThirdPartyFlag()))).collect(Collectors.toList());

        result.put("datas", datas);
        result.put("vformInfo", vformInfo);
        // An empty record list reports a total of 0.
        result.put("total", Util.isNotEmpty(records) ? records.size() : 0);
        return WeaResult.success(result);
    }

    /**
     * 通过id获取数据关联信息
     *
     * @param id
     * @return
     */
    @ApiOperation(value = "通过id获取数据关联信息", notes = "通过id获取数据关联信息")
    @ApiImplicitParams(@ApiImplicitParam(name = "id", value = "id", required = true, dataType = "Long"))
    @GetMapping(value = "/getDataAssociationById/{id}")
    public WeaResult getDataAssociationById(@PathVariable Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Always reads in the third-party config scope, whatever terminal the client uses.
        return WeaResult.success(dataAssociationService.getDataAssociationById(id, user, TPSearchDto.thirdPartyConfig));
    }

    /**
     * 保存或更新
     *
     * @return
     */
    @ApiOperation(value = "保存或更新", notes = "保存或更新")
    @ResponseBody
    @PostMapping(value = "/saveOrUpdate")
    public WeaResult saveOrUpdate(@RequestBody DataAssociationRequestMul dataAssociationRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(dataAssociationService.saveOrUpdate(dataAssociationRequest, user, TPSearchDto.thirdPartyConfig));
    }

    /**
     * 复制
     *
     * @param dto
     * @return
     */
    @ApiOperation(value = "复制", notes = "复制")
    @ResponseBody
    @PostMapping(value = "/copy")
    public WeaResult copy(@RequestBody AssociationCopyDto dto) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // The source is loaded in the third-party config scope; if nothing comes back, the copy
        // stops with a failure instead of saving.
        DataAssociationRequestMul dataAssociation = dataAssociationService.getDataAssociationById(dto.getId(), user, TPSearchDto.thirdPartyConfig);
        if (Util.isEmpty(dataAssociation)) {
            return WeaResult.fail("association not found, or association isn't system config", true);
        }

        // The id is cleared here, and below on every action and permission, so the object handed
        // to saveOrUpdate carries none of the source's ids.
        dataAssociation.setId(null);
        // The copy takes the page name from the request rather than keeping the source's page.
        dataAssociation.setPageName(dto.getPageName());
        // 第三方应用的数据
        dataAssociation.setThirdPartyFlag(1);
        // 不能设置默认
        dataAssociation.setDefaultAss(false);
        List<AssociationActionMul> associationActions = dataAssociation.getAssociationActions();
        List<AssociationPermissionRequest> associationPermissions = dataAssociation.getAssociationPermissions();

        // A null or empty action list is skipped; actions keep their other fields and get no
        // third-party flag.
        if (Util.isNotEmpty(associationActions)) {
            for (AssociationActionMul associationAction : associationActions) {
                associationAction.setId(null);
            }
        }

        if (Util.isNotEmpty(associationPermissions)) {
            for (AssociationPermissionRequest associationPermission : associationPermissions) {
                associationPermission.setId(null);
                // Permissions, unlike actions, are also marked as third-party data.
                associationPermission.setThirdPartyFlag(1);
            }
        }

        // Saves through the same path as saveOrUpdate, so the returned value has the same shape as
        // that endpoint's.
        return WeaResult.success(dataAssociationService.saveOrUpdate(dataAssociation, user, TPSearchDto.thirdPartyConfig));
    }

    /**
     * 更新isopen
     *
     * @param id
     * @return
     */
    @PostMapping(value = "/updateIsOpenById")
    @ResponseBody
    public WeaResult updateIsOpenById(Long id, @RequestParam(value = "open", defaultValue = "false") boolean open) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // A fresh copy of the third-party config, so the id is not set on the shared static instance.
        TPSearchDto tpSearchDto = new TPSearchDto(1, OpenEnum.ALL);
        // The id is set on the scope object and also passed as its own argument to the service.
        tpSearchDto.setId(id);
        return WeaResult.success(dataAssociationService.updateIsOpenById(open, id, user, tpSearchDto));
    }


    /**
     * 排序
     *
     * @param sourceId
     * @param targetId
     * @return
     */

    @GetMapping(value = "/updateOrder")
    @ResponseBody
    public WeaResult updateOrder(Long sourceId, Long targetId) {
        // This is a GET request that changes stored order. The user is typed as User, while most
        // handlers use SimpleEmployee.
        User user = UserContext.getCurrentUser();
        dataAssociationService.updateOrder(sourceId, targetId, user, TPSearchDto.thirdPartyConfig);
        // Looks up a label with a fallback text and appends a full-width exclamation mark to the
        // success message.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190473L, "保存排序成功") + "！");
    }


    /**
     * 排序v2
     *
     * @param updateOrderDTO 分组排序、添加删除dto
     * @return
     */
    @PostMapping(value = "/updateOrderV2")
    @ResponseBody
    public WeaResult updateOrderV2(@RequestBody AssociationUpdateOrderDTO updateOrderDTO) {
        User user = UserContext.getCurrentUser();
        // Unlike updateIsOpenById, this handler passes the shared static scope object to the
        // service unchanged.
        TPSearchDto tpSearchDto = TPSearchDto.thirdPartyConfig;
        dataAssociationService.updateOrderV2(updateOrderDTO, user, tpSearchDto);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190473L, "保存排序成功") + "！");
    }

    /**
     * 删除
     *
     * @param id
     * @return
     */
    @ApiOperation(value = "删除", notes = "删除")
    @ResponseBody
    @PostMapping(value = "/deleteById")
    public WeaResult deleteById(Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Deletes in the third-party config scope and returns whatever the service returns.
        return WeaResult.success(dataAssociationService.deleteById(id, user, TPSearchDto.thirdPartyConfig));
    }

    /**
     * 获取表单字段
     *
     * @param objId
     * @return
     */
    @ThirdPartyAppPermission(menuType = MenuType.association, publicPermission = true)
    @ApiOperation(value = "获取表单字段", notes = "获取表单字段")
    @GetMapping(value = "/getObjFieldEntities/{objId}")
    @ResponseBody
    public WeaResult getObjFieldEntities(@PathVariable Long objId) {
        // Returns the field entities of the form with the given id; the method-level permission
        // above marks this read as public.
        SimpleEmployee user = UserContext.getCurrentUser();
        return WeaResult.success(dataAssociationService.getObjFieldEntitys(objId, user));
    }

    /**
     * 获取表单字段
     *
     * @param ListId
     * @return
     */
    @ApiOperation(value = "获取表单字段", notes = "获取表单字段")
    @GetMapping(value = "/getObjFieldByListId/{ListId}")
    @ResponseBody
    public WeaResult getObjFieldEntitiesByListId(@PathVariable Long ListId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Looks fields up by a list id rather than a form id, through a separate service method.
        return WeaResult.success(dataAssociationService.getObjFieldEntitysByListId(ListId, user));
    }


    /**
     * 校验当前的表单是否存在默认开启的关联
     *
     * @param objId
     * @return
     */
    @ApiOperation(value = "校验当前的表单是否存在默认开启的关联", notes = "校验当前的表单是否存在默认开启的关联")
    @GetMapping(value = "/verifyExistAssociation/{objId}")
    public WeaResult verifyExistAssociation(@PathVariable("objId") Long objId) {
        // The only handler that does not read the current user; the check uses just objId and the
        // third-party scope.
        List<DataAssociationVo> voList = dataAssociationService.verifyExistAssociation(objId, TPSearchDto.thirdPartyConfig);
        return WeaResult.success(voList);
    }

    /**
     * 获取表单关联信息分组的组别列表
     *
     * @param objId 表单id
     * @return
     */
    @ThirdPartyAppPermission(menuType = MenuType.association, publicPermission = true)
    @ApiOperation(value = "获取表单关联信息分组的组别列表", notes = "获取表单关联信息分组的组别列表")
    @GetMapping(value = "/getAssociationGroupList/{objId}")
    public WeaResult<List<AssociationGroupVO>> getAssociationGroupList(@PathVariable("objId") Long objId, @RequestParam("terminal") String terminal) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Here terminal is a required request parameter, so a request without it is rejected. In
        // getListByObjId it is a plain optional parameter.
        return WeaResult.success(associationGroupService.getAllGroupByObjId(objId, user, TPSearchDto.getTPSearchDtoByTerminal(terminal)));
    }

    /**
     * 功能混合保存分组接口
     *
     * @param objId  表单id
     * @param groups 关联信息和关联信息分组以及分组设置的列表json转换
     * @return
     */
    @ApiOperation(value = "功能混合保存分组接口", notes = "功能混合保存分组接口")
    @PostMapping(value = "/save")
    public WeaResult<List<AssociationGroupVO>> save(@RequestParam Long objId, @RequestParam String groups) {
        SimpleEmployee user = UserContext.getCurrentUser();
        List<AssociationGroupVO> voList;
        try {
            // groups arrives as a JSON string form parameter rather than a request body, and it is
            // parsed into a list here.
            voList = JsonUtils.parseList(groups, AssociationGroupVO.class);
        } catch (Exception e) {
            // Any parse failure returns a failed result carrying the exception, and nothing is
            // saved.
            return WeaResult.fail("groups" + SystemEnv.getHtmlLabelName(190476L, "无法正常解析"), e);
        }
        // The parsed groups, with their associations and settings, are saved in one mixed call and
        // the resulting group list is returned.
        return WeaResult.success(associationGroupService.mixSave(objId, voList, user, TPSearchDto.thirdPartyConfig));
    }

    /**
     * 保存或者跟新关联的基本配置
     *
     * @param associationBaseConfig 关联信息基本配置
     * @return
     */
    @ApiOperation(value = "保存或者跟新关联的基本配置", notes = "保存或者跟新关联的基本配置")
    @PostMapping(value = "/saveOrUpdateBaseConfig")
    public WeaResult<AssociationBaseConfigDTO> saveOrUpdateBaseConfig(@RequestBody AssociationBaseConfigDTO associationBaseConfig) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Whatever the client sent for showAssociationSetting is discarded before the save, so
        // this endpoint never writes that value from the request.
        associationBaseConfig.setShowAssociationSetting(null);
        AssociationBaseConfigDTO associationBaseConfigDTO = dataAssociationService.saveOrUpdateAssociationBaseConfig(associationBaseConfig, user);
        return WeaResult.success(associationBaseConfigDTO);
    }
}
