/*
 * Builds configurable-form views from the app's private models, keeping models flagged as
 * third-party or listed in the app's allow-set ids, and attaching localized names and vform
 * details. Other methods decide front or back terminal from a "terminal" key in caller maps, read
 * app type 2 from the app REST service as the third-party marker, and delegate menu and data
 * permission checks to remote and permission helpers. The service holds no state of its own
 * besides the injected collaborators.
 */
package com.zalmevel.ebuilder.form.thirdparty;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.cusapp.entity.BusinessMenuPermit;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionParamDto;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCommonUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.rpc.RemoteEbMenuRPCService;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("ebuilderformThirdPartyAppService")
public class ThirdPartyAppServiceImpl implements ThirdPartyAppService {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private AppRestRPCService appRest;

    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private EbuilderTpaMenuSetService ebuilderTpaMenuSetService;

    @Autowired
    private PermissionCommonUtil permissionCommonUtil;

    @Autowired
    private RemoteEbMenuRPCService remoteEbMenuService;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private VformUtil vformUtil;

    @Override
    public List<ThirdPartyObjVO> getThirdPartyObjVOList(Long appId, ThirdPartyAppConfigType type, SimpleEmployee user, TPSearchDto tpSearchDto) {
        List<Obj> datas = getThirdPartyObjList(appId, type, user, tpSearchDto);
        List<ThirdPartyObjVO> thirdPartyObjVOS = new ArrayList<>();
        // Localized names are fetched once for the whole list and looked up by label id inside the
        // loop.
        Map<Long, String> i18nName = mutilangSetHelper.getI18nName(datas, user);
        for (Obj data : datas) {
            ThirdPartyObjVO thirdPartyObjVO = new ThirdPartyObjVO();
            thirdPartyObjVO.setId(data.getId());
            thirdPartyObjVO.setFormId(data.getFormId());
            // The name on the model object itself is replaced, and only when its label has a
            // translation; otherwise the stored name is kept.
            if (mutilangSetHelper.hasBeenInternationalized(data.getObjNameLabelId())) {
                data.setName(i18nName.get(data.getObjNameLabelId()));
            }
            thirdPartyObjVO.setName(data.getName());
            thirdPartyObjVO.setThirdPartyFlag(data.getThirdPartyFlag());
            String tableType = Util.null2String(data.getTableType());
            // 虚拟表不支持配置
            if ("virtual".equalsIgnoreCase(tableType)) continue;
            if ("vform".equalsIgnoreCase(tableType)) {
                // Only vform models get vformInfo; for all other table types it stays unset.
                Map<String,String> vformInfo = vformUtil.getVformInfoNew(data);
                thirdPartyObjVO.setVformInfo(vformInfo);
            }
            // The table type is stored after null2String, so a missing type is stored in that
            // converted form.
            thirdPartyObjVO.setTableType(tableType);
            thirdPartyObjVOS.add(thirdPartyObjVO);
        }
        return thirdPartyObjVOS;
    }

    public List<Obj> getThirdPartyObjList(Long appId, ThirdPartyAppConfigType type, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Loads every private model of the app in the user's tenant, with the terminal search
        // filter applied.
        List<Obj> datas = objDao.getPrivateObjsV2(user.getTenantKey(), appId, null, null, null, false, tpSearchDto);

        List<Long> allowSetFormIds = ebuilderTpaMenuSetService.getAllowSetFormIds(appId, type.getId(), user);
        // A model is kept when its third-party flag is 1 or when its model id appears in the
        // allow-set list for this config type; e.g. flag 0 with id 7 is kept only if 7 is in that
        // list.
        datas = datas.stream().filter(obj -> Util.equals(obj.getThirdPartyFlag(), 1) ||
                allowSetFormIds.contains(obj.getId())
        ).collect(Collectors.toList());
        return datas;
    }

    @Override
    public Map<String ,String> getEBFrontParams(Map<String ,String> customParams){
        // A new map is created only when the caller passes an empty map; otherwise the caller's
        // map is changed in place.
        if (Util.isEmpty(customParams)) {
            customParams =  new HashMap<>();
        }
        // Any existing terminal value is overwritten with "front".
        customParams.put("terminal","front");
        return customParams;
    }

    @Override
    public boolean isBack(Long formId, Map<String, Object> customMap, SimpleEmployee user) {
        // Anything that is not judged front counts as back, including a null map or a map with no
        // terminal key.
        return !isEbFront(formId, customMap, user);
    }

    @Override
    public boolean isEbBack(Long formId, Map<String, Object> customMap, SimpleEmployee user) {
        // Unlike isBack, this reads only the top-level map, does not open a nested "customParam"
        // map, and returns false when terminal is missing or null.
        if (Util.isNotEmpty(customMap)) {
            Object terminal = customMap.get("terminal");
            if (null != terminal) {
                return Util.equals("", terminal);
            }
        }
        return false;
    }

    @Override
    public boolean isEbFront(Long formId, Map<String, Object> customMap, SimpleEmployee user) {
        return judgeTerminal(formId, customMap, "front", user);
    }

    @Override
    public boolean isPhysicalTable(Long formId) {
        return physicalTableUtil.checkIsPhysicalTableByFormId(formId);
    }

    /**
     * 判断终端
     * @param formId
     * @param customMap
     * @param terminal
     * @param user
     * @return
     */
    public boolean judgeTerminal(Long formId, Map<String, Object> customMap, String terminal, SimpleEmployee user) {
        // customMap包含customParam字段时取customParam字段的值
        if (Util.isNotEmpty(customMap) && customMap.containsKey("customParam")) {
            // Only one level is opened. For example, {"customParam":{"terminal":"front"}} gives
            // true, but {"customParam":{}, "terminal":"front"} gives false because only the nested
            // map is searched.
            customMap = (Map<String, Object>) customMap.get("customParam");
        }

        if (Util.isNotEmpty(customMap) && customMap.containsKey("terminal")) {
            // The value is turned into a string before comparing, so a non-string terminal is
            // matched by its string form.
            String terminal1 = Util.null2String(customMap.get("terminal"));
            if (Util.equals(terminal1, terminal)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isThirdPartyApp(Long formId, String tenantKey) {
        // Goes from form to owning app; the app must exist, and if the REST call returns no data
        // an IllegalArgumentException is raised.
        Obj obj = objDao.getObjByFormId(formId, tenantKey);
        WeaResult<AppEntity> weaResult = appRest.getDataById(obj.getAppId());
        AppEntity data = weaResult.getData();
        if (Util.isEmpty(data)) {
            throw new IllegalArgumentException("app is null");
        }
        return Util.equals(data.getAppType(), 2);
    }

    @Override
    public boolean isThirdPartyApp(Long appId) {
        // This overload never throws: a null app id, an empty response, missing data or any
        // exception all give false.
        try {
            if (!Util.isNotEmpty(appId)) return false;
            WeaResult<AppEntity> weaResult = appRest.getDataById(appId);
            if (!Util.isNotEmpty(weaResult) || !Util.isNotEmpty(weaResult.getData())) return false;
            AppEntity data = weaResult.getData();
            // App type 2 is the value this service treats as third-party, in both overloads.
            return Util.equals(data.getAppType(), 2);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public boolean havaThirdPartyPermission(Long businessId, Long appId, Integer flag, MenuType funcType, SimpleEmployee user) {
        // For flag 1 the app-level fixed-menu permission for the menu type's page is returned
        // directly.
        boolean isThirdPartyForm = Util.equals(flag, 1);
        if (isThirdPartyForm) {
            BusinessMenuPermit businessMenuPermit = remoteEbMenuService.permitCheckByFixedMenuType(Util.getLongValue(appId), funcType.getPageId(), user.getTenantKey(), user.getEmployeeId());
            return businessMenuPermit.getCheckResult();
        } else {
            // For other flags, permission is checked for the single business record under the menu
            // type's name.
            Map<Long, BusinessMenuPermit> menuPermitMap = remoteEbMenuService.settingMenuPermitCheckByModuleData(Collections.singletonList(businessId), funcType.name(), user.getTenantKey(), user.getEmployeeId());
            Set<Boolean> resultMap = menuPermitMap.values().stream().map(BusinessMenuPermit::getCheckResult).collect(Collectors.toSet());
            // Access is granted unless some result is false, so an empty result map also gives
            // true; for example, results {true, false} give false.
            return !resultMap.contains(false);
        }
    }


    @Override
    public boolean checkDataOperateRight(Map<String, Object> customParam, DataPermissionTypeEnum dataOperateType, SimpleEmployee user) {
        // customParam must hold "dataId" and "listId"; an empty map is rejected with an
        // IllegalArgumentException.
        if (Util.isEmpty(customParam)) {
            throw new IllegalArgumentException("customParam is null");
        }
        Object dataId = customParam.get("dataId");
        Object listId = customParam.get("listId");
        // The list id is used to find the model, and its table type decides which table alias the
        // permission query uses.
        Obj obj = objDao.getObjByListId(Util.getLongValue(listId));
        boolean isPhysical = "physical".equals(obj.getTableType());

        PermissionParamDto permissionParamDto = new PermissionParamDto();
        permissionParamDto.setUser(user);
        permissionParamDto.setObj(obj);
        permissionParamDto.setDataIds(Collections.singletonList(Util.getLongValue(dataId)));
        permissionParamDto.setDataPermissionType(dataOperateType);
        // Only update and delete are accepted, each paired with its archived counterpart for flow
        // data; any other type throws, and this happens after the model lookup.
        if (Util.equals(dataOperateType, DataPermissionTypeEnum.data_update)) {
            permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_update);
        } else if (Util.equals(dataOperateType, DataPermissionTypeEnum.data_delete)) {
            permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_delete);
        } else {
            throw new IllegalArgumentException("dataOperateType is error");
        }
        // Physical tables are queried under the alias form_table_data, and all other table types
        // under ebdf_data.
        if (isPhysical) {
            permissionParamDto.setTabeleAlias("form_table_data");
        } else {
            permissionParamDto.setTabeleAlias("ebdf_data");
        }
        // The permission query runs only when both ids are present; otherwise the method falls
        // through and returns false.
        if (Util.isNotEmpty(dataId) && Util.isNotEmpty(listId)) {
            List<PermissionCheckDto> permissionCheckDtos = permissionCommonUtil.checkDataPermission(permissionParamDto);
            if (Util.isNotEmpty(permissionCheckDtos)) {
                for (PermissionCheckDto permissionCheckDto : permissionCheckDtos) {
                    if (permissionCheckDto.getHasRight()) {
                        // 只要有一条有权限就返回true
                        return true;
                    }
                }
            }
        }
        // False is also returned when no record has the right or when the check returns nothing.
        return false;
    }
}
