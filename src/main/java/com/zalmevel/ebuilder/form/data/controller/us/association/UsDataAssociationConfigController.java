/*
 * Serves the REST endpoints that read and edit data association settings, both per form (objId)
 * and per record (dataId), under paths with or without an appId segment. Each handler takes the
 * current user from UserContext and passes a TPSearchDto to DataAssociationService,
 * IAssociationGroupService or AssociationDataInfoService, returning the result wrapped in
 * WeaResult. Handlers that put ids on the search object get a new one from copyOfUserCustomConfig,
 * while the rest pass the shared static TPSearchDto.userCustomConfig unchanged. A record's own
 * setting style is stored as JSON text by saveOrUpdateBaseConfig and, when present, replaces the
 * form default in getListByDataId.
 */
package com.zalmevel.ebuilder.form.data.controller.us.association;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.contentmoderation.annotation.WeaSensitiveScan;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.association.DataAssociationVo;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.filter.thirdparty.ThirdPartyAppPermission;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationDataInfoService;
import com.zalmevel.ebuilder.form.data.controller.vo.AssociationUpdateOrderDTO;
import com.zalmevel.ebuilder.form.data.dto.AssociationBaseConfigDTO;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.association.IAssociationGroupService;
import com.zalmevel.ebuilder.form.thirdparty.TPAAssociationConfigService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.framework.common.util.JsonUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import com.zalmevel.teams.security.user.User;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiImplicitParam;
import io.swagger.annotations.ApiImplicitParams;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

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
 * 数据关联后台接口
 **/
@RequestMapping({"/api/ebuilder/form/association",
        "/api/ebuilder{appId}/form/association"})
@RestController
@Api(value = "数据关联后台接口", tags = "数据关联后台接口", description = "编写者:王小明")
public class UsDataAssociationConfigController {

    private static final Logger log = LoggerFactory.getLogger(UsDataAssociationConfigController.class);

    // Main service for listing, reading, saving, copying, ordering, toggling and deleting
    // associations; every endpoint except the group ones and the base-config writer delegates
    // here.
    @Autowired
    private DataAssociationService dataAssociationService;
    @Autowired
    private IAssociationGroupService associationGroupService;
    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;
    @Autowired
    private TPAAssociationConfigService tpaAssociationConfigService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private VformUtil vformUtil;
    // Reads and writes the per-record rows whose setting-style JSON overrides the form-wide
    // default.
    @Autowired
    private AssociationDataInfoService associationDataInfoService;

    /** A fresh copy of TPSearchDto.userCustomConfig, so ids set on it stay off the shared static instance. */
    private static TPSearchDto copyOfUserCustomConfig() {
        return new TPSearchDto(2, OpenEnum.ALL);
    }

    @ApiOperation(value = "获取表单上设置的数据关联", notes = "获取表单上设置的数据关联")
    @ApiImplicitParams({@ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long"),
            @ApiImplicitParam(name = "pageName", value = "pageName", dataType = "String")})
    @GetMapping("/getListByObjId")
    @ResponseBody
    public WeaResult getListByObjId(Long objId, String pageName, String terminal) {
        SimpleEmployee user = UserContext.getCurrentUser();

        Map<String, Object> result = new HashMap();
        // Returns the virtual form info of this object, sent back to the caller unchanged under
        // vformInfo.
        Map<String, String> vformInfo = dataAssociationService.getVirtualFormInfo(objId,user);
        // The search object comes from the terminal string, so which associations are returned
        // depends on the terminal passed in.
        List<DataAssociationRequest> datas = dataAssociationService.getListByObjId(objId, user, pageName, TPSearchDto.getTPSearchDtoByTerminal(terminal));
        // A second lookup with an empty pageName gives the unnarrowed set, used below only to
        // compute total, while datas holds the list for the requested page.
        List<DataAssociationRequest> records = dataAssociationService.getListByObjId(objId, user, "", TPSearchDto.getTPSearchDtoByTerminal(terminal));

        //过滤数据权限
        List<Long> dataIds = ebuilderTpaMenuSetDetailService.getTpaObjAllowSetDetailList(objId,MenuType.association,user);
        List<Integer> thirdParties = Arrays.asList(1,2);
        // An entry survives if its flag is 1 or 2, or if its flag is 0 and its id is in dataIds;
        // with dataIds [5, 9], flag 0 with id 5 stays, flag 0 with id 7 is dropped, and flag 1
        // with id 7 stays.
        datas = datas.stream().filter(association -> thirdParties.contains(association.getThirdPartyFlag()) ||
                        (dataIds.contains(Util.getLongValue(association.getId())) && Util.equals(0,association.getThirdPartyFlag())))
                .collect(Collectors.toList());
        // Same filter on the unnarrowed list, so total counts only entries the user is allowed to
        // see.
        records = records.stream().filter(association -> thirdParties.contains(association.getThirdPartyFlag()) ||
                        (dataIds.contains(Util.getLongValue(association.getId())) && Util.equals(0,association.getThirdPartyFlag())))
                .collect(Collectors.toList());
        result.put("datas", datas);
        result.put("vformInfo", vformInfo);
        // total is the size of the filtered unnarrowed list, so it can exceed the size of datas
        // when pageName narrows the list; an empty list gives 0.
        result.put("total", Util.isNotEmpty(records) ? records.size() : 0);
        return WeaResult.success(result);
    }

    /**
     * 获取关联配置信息及虚拟表单信息
     */
    @WeaSensitiveScan(scan = false)
    @ApiOperation(value = "获取表单上设置的数据关联", notes = "获取表单上设置的数据关联")
    @ApiImplicitParams({@ApiImplicitParam(name = "objId", value = "objId", required = true, dataType = "Long"),
            @ApiImplicitParam(name = "pageName", value = "pageName", dataType = "String")})
    @GetMapping("/getListByDataId")
    @ResponseBody
    public WeaResult getListByDataId(Long objId, Long dataId, String pageName, Long layoutId) {
        SimpleEmployee user = UserContext.getCurrentUser();

        // 查数据是否存在关联的配置信息
        AssociationDataInfoPO infoByDataId = Optional.ofNullable(associationDataInfoService.getInfoByDataId(dataId,user)).orElse(new AssociationDataInfoPO());
        String dataAssociationSettingStyle = infoByDataId.getAssociationSettingStyle();

        // 查系统默认配置
        AssociationBaseConfigDTO baseConfig = dataAssociationService.getBaseConfig(objId,user);
        Map<String, Object> associationSettingStyle;
        // The record's own style wins when non-empty; otherwise the form default is used, and if
        // that is null too an empty map is used.
        if (Util.isEmpty(dataAssociationSettingStyle)) {
            associationSettingStyle = Optional.ofNullable(baseConfig.getAssociationSettingStyle()).orElse(Collections.emptyMap());
        } else {
            // The stored style is JSON text written by saveOrUpdateBaseConfig; it is parsed back
            // into a map here.
            associationSettingStyle = JSONObject.parseObject(dataAssociationSettingStyle);
        }
        // The returned baseConfig carries the style in effect for this record rather than the
        // plain form default.
        baseConfig.setAssociationSettingStyle(associationSettingStyle);

        Map<String, Object> result = new HashMap();
        // The object must exist for the user's tenant, because its table type is read below
        // without a null check.
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        Map<String, String> vformInfo = vformUtil.getVformInfoNew(obj);
        // The terminal is fixed to PC and the shared static search config is passed, so this call
        // sets no ids on it.
        List<DataAssociationRequest> datas = dataAssociationService.getListByDataId(objId, dataId, user, pageName, layoutId, TerminalType.PC, TPSearchDto.userCustomConfig);
        result.put("datas", datas);
        result.put("vformInfo", vformInfo);
        result.put("tableType", obj.getTableType());
        result.put("associationBaseConfig", baseConfig);
        return WeaResult.success(result);
    }

    @ApiOperation(value = "通过id获取数据关联信息", notes = "通过id获取数据关联信息")
    @ApiImplicitParams({

            @ApiImplicitParam(name = "id", value = "id", required = true, dataType = "Long")
    })
    @GetMapping("/getDataAssociationById/{id}")
    public WeaResult getDataAssociationById(@PathVariable Long id, Long dataId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // A new search object per request, so the dataId set next stays with this call.
        TPSearchDto tpSearchDto = copyOfUserCustomConfig();
        tpSearchDto.setDataId(dataId);
        return WeaResult.success(dataAssociationService.getDataAssociationById(id, user,tpSearchDto));
    }

    @ApiOperation(value = "保存或更新", notes = "保存或更新")
    @PostMapping("/saveOrUpdate")
    @ResponseBody
    public WeaResult saveOrUpdate(@RequestBody DataAssociationRequestMul dataAssociationRequest) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // A request without a dataId is rejected before anything is written, which makes dataId a
        // precondition of this endpoint.
        if(Util.isEmpty(dataAssociationRequest.getDataId())){
            throw new IllegalArgumentException("dataId is null");
        }
        // The shared static config is passed as is, and any dataId comes from the request body.
        return WeaResult.success(dataAssociationService.saveOrUpdate(dataAssociationRequest, user, TPSearchDto.userCustomConfig));
    }

    @ApiOperation(value = "复制", notes = "复制")
    @PostMapping("/copy")
    @ResponseBody
    public WeaResult copy(@RequestBody AssociationCopyDto dto) {
        SimpleEmployee user = UserContext.getCurrentUser();

        // The same new search object is used for the lookup and the save below, so both run with
        // the same thirdPartyFlag.
        TPSearchDto tpSearchDto = copyOfUserCustomConfig();

        DataAssociationRequestMul dataAssociation = dataAssociationService.getDataAssociationById(dto.getId(), user, tpSearchDto);
        // If the source is not found, a failure result is returned and nothing is saved.
        if (Util.isEmpty(dataAssociation)) {
            return WeaResult.fail("association not found, or association isn't system config",true);
        }

        // The id is cleared so the saved copy does not carry the source's id; all other settings
        // are kept except the fields reset below.
        dataAssociation.setId(null);
        // The copy is placed on the page named in the request rather than on the source's page.
        dataAssociation.setPageName(dto.getPageName());
        dataAssociation.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        // A copy is never marked as the default association, whatever the source was.
        dataAssociation.setDefaultAss(false);

        return WeaResult.success(dataAssociationService.saveOrUpdate(dataAssociation, user, tpSearchDto));
    }

    @PostMapping("/updateIsOpenById")
    @ResponseBody
    public WeaResult updateIsOpenById(Long id, @RequestParam(value = "open", defaultValue = "false") boolean open, Long dataId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        TPSearchDto tpSearchDto = copyOfUserCustomConfig();
        // The id is passed both directly and on the search object, together with the dataId, so
        // the service gets both values on that object.
        tpSearchDto.setId(id);
        tpSearchDto.setDataId(dataId);
        return WeaResult.success(dataAssociationService.updateIsOpenById(open, id, user, tpSearchDto));
    }

    @GetMapping("/updateOrder")
    @ResponseBody
    public WeaResult updateOrder(Long sourceId, Long targetId,Long dataId) {
        User user = UserContext.getCurrentUser();
        // A new search object carries this request's dataId, which scopes the reorder of sourceId
        // relative to targetId.
        TPSearchDto userCustomConfig = copyOfUserCustomConfig();
        userCustomConfig.setDataId(dataId);
        dataAssociationService.updateOrder(sourceId, targetId, user,userCustomConfig);
        // The success message is a localized label found by its key, with the given default text,
        // followed by a full-width exclamation mark.
        return WeaResult.success(SystemEnv.getHtmlLabelName(190473L, "保存排序成功") + "！");
    }

    @PostMapping("/updateOrderV2")
    @ResponseBody
    public WeaResult updateOrderV2(@RequestBody AssociationUpdateOrderDTO updateOrderDTO) {
        User user = UserContext.getCurrentUser();
        TPSearchDto userCustomConfig = copyOfUserCustomConfig();
        // The dataId comes from the request body, and the whole DTO is passed on to the service.
        userCustomConfig.setDataId(updateOrderDTO.getDataId());
        dataAssociationService.updateOrderV2(updateOrderDTO, user, userCustomConfig);
        return WeaResult.success(SystemEnv.getHtmlLabelName(190473L, "保存排序成功") + "！");
    }

    @ApiOperation(value = "删除", notes = "删除")
    @PostMapping("/deleteById")
    @ResponseBody
    public WeaResult deleteById(Long id) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Deletion passes the shared static config, so no dataId is set for this call.
        return WeaResult.success(dataAssociationService.deleteById(id, user, TPSearchDto.userCustomConfig));
    }

    @ThirdPartyAppPermission(menuType = MenuType.association, publicPermission = true)
    @ApiOperation(value = "获取表单字段", notes = "获取表单字段")
    @GetMapping("/getObjFieldEntities/{objId}")
    @ResponseBody
    public WeaResult getObjFieldEntities(@PathVariable Long objId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Access is governed by the ThirdPartyAppPermission annotation above, with
        // publicPermission enabled for the association menu type.
        return WeaResult.success(dataAssociationService.getObjFieldEntitys(objId,user));
    }

    @ApiOperation(value = "获取表单字段", notes = "获取表单字段")
    @GetMapping("/getObjFieldByListId/{ListId}")
    @ResponseBody
    public WeaResult getObjFieldEntitiesByListId(@PathVariable Long ListId) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Looks up the fields from a list id rather than an object id; the path variable is named
        // ListId and is bound by that exact name.
        return WeaResult.success(dataAssociationService.getObjFieldEntitysByListId(ListId,user));
    }

    @ApiOperation(value = "校验当前的表单是否存在默认开启的关联", notes = "校验当前的表单是否存在默认开启的关联")
    @GetMapping("/verifyExistAssociation/{objId}")
    public WeaResult verifyExistAssociation(@PathVariable("objId") Long objId){
        // No user is read here, and only the objId and the shared static config reach the service.
        List<DataAssociationVo> voList = dataAssociationService.verifyExistAssociation(objId, TPSearchDto.userCustomConfig);
        return WeaResult.success(voList);
    }

    @ThirdPartyAppPermission(menuType = MenuType.association, publicPermission = true)
    @ApiOperation(value = "获取表单关联信息分组的组别列表", notes = "获取表单关联信息分组的组别列表")
    @GetMapping("/getAssociationGroupList/{objId}")
    public WeaResult<List<AssociationGroupVO>> getAssociationGroupList(@PathVariable("objId") Long objId, @RequestParam("terminal") String terminal){
        SimpleEmployee user = UserContext.getCurrentUser();
        // Groups are loaded with the shared static config; the terminal parameter must be present
        // but is not passed to the service.
        return WeaResult.success(associationGroupService.getAllGroupByObjId(objId, user, TPSearchDto.userCustomConfig));
    }

    @ApiOperation(value = "功能混合保存分组接口", notes = "功能混合保存分组接口")
    @PostMapping("/save")
    public WeaResult<List<AssociationGroupVO>> save(@RequestParam Long objId, @RequestParam String groups) {
        SimpleEmployee user = UserContext.getCurrentUser();
        List<AssociationGroupVO> voList;
        try {
            // groups arrives as JSON text in a request parameter, not as a request body, so it is
            // parsed into group objects here.
            voList = JsonUtils.parseList(groups, AssociationGroupVO.class);
        } catch (Exception e) {
            // Text that cannot be parsed returns a failure with a localized message and the
            // exception, and mixSave is not called.
            return WeaResult.fail("groups" + SystemEnv.getHtmlLabelName(190476L, "无法正常解析"), e);
        }
        // The parsed groups are saved in one mixed operation for the object, and the service's
        // result is returned.
        return WeaResult.success(associationGroupService.mixSave(objId, voList, user, TPSearchDto.userCustomConfig));
    }

    /**
     * 更新数据级别的关联配置
     * 要判断dataId在系统中是否存在，存在则更新，否则新增
     */
    @ApiOperation(value = "保存或者跟新关联的基本配置", notes = "保存或者跟新关联的基本配置")
    @PostMapping("/saveOrUpdateBaseConfig")
    public WeaResult<AssociationBaseConfigDTO> saveOrUpdateBaseConfig(@RequestBody AssociationBaseConfigDTO associationBaseConfig) {
        SimpleEmployee user = UserContext.getCurrentUser();
        // Works as an upsert keyed by the record's dataId: a lookup that comes back empty creates
        // a new row, and otherwise the existing row is updated.
        AssociationDataInfoPO infoByDataId = associationDataInfoService.getInfoByDataId(associationBaseConfig.getDataId(),user);
        if (Util.isEmpty(infoByDataId)) {
            AssociationDataInfoPO associationDataInfoPO = new AssociationDataInfoPO();
            // A new row gets a generated id, the object and record ids from the request, and the
            // tenant and creator from the current user.
            associationDataInfoPO.setId(IdGenerator.generate());
            associationDataInfoPO.setObjId(associationBaseConfig.getObjId());
            associationDataInfoPO.setDataId(associationBaseConfig.getDataId());
            // The style map is stored as JSON text, the same form that getListByDataId parses back
            // into a map.
            associationDataInfoPO.setAssociationSettingStyle(JSONObject.toJSONString(associationBaseConfig.getAssociationSettingStyle()));
            associationDataInfoPO.setTenantKey(user.getTenantKey());
            associationDataInfoPO.setCreator(user.getCreator());
            associationDataInfoPO.setCreateTime(DateUtils.getCurrentTimestamp());
            associationDataInfoService.save(associationDataInfoPO);
        } else {
            // On update only the style is replaced; objId, owner fields and creation time on the
            // stored row stay as they were.
            infoByDataId.setAssociationSettingStyle(JSONObject.toJSONString(associationBaseConfig.getAssociationSettingStyle()));
            associationDataInfoService.updateById(infoByDataId);
        }
        // The request body is echoed back as given, not read again from storage.
        return WeaResult.success(associationBaseConfig);
    }

}
