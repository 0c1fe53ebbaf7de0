/*
 * REST controller that analyses custom data permissions for form data, mapped under four URL
 * prefixes, with and without an app id. The analyzeDataRight endpoint passes the request and
 * current user to CustomRightService and returns the analysis. The admin-only test endpoint builds
 * the data rows itself from form data ids, adds detail-field values for the object's permission
 * detail fields, and runs the same analysis. It then saves the permission share beans and module
 * target beans that the analysis produced.
 */
package com.zalmevel.ebuilder.form.custom.controller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.mybatis.permission.service.PermissionModuleTargetService;
import com.zalmevel.ebuilder.common.exception.AccessDeniedException;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.multiphysical.EbFormMultiPhysicalDataComponent;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.custom.request.AnalyzeDataRightRequest;
import com.zalmevel.ebuilder.form.custom.service.CustomRightService;
import com.zalmevel.ebuilder.form.custom.vo.AnalyzeDataRightVO;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.CollectionUtils;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 自定义权限控制
 */
@RequestMapping({"/api/ebuilder/form/custom/right", "/papi/ebuilder/form/custom/right",
        "/api/ebuilder{appId}/form/custom/right", "/papi/ebuilder{appId}/form/custom/right"})
@RestController
public class CustomRightController {
    // Computes the permission analysis for both endpoints.
    @Autowired
    private CustomRightService customRightService;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private PermissionModuleTargetService permissionModuleTargetService;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private EbFormMultiPhysicalDataComponent ebFormMultiPhysicalDataComponent;
    /**
     * 根据数据内容解析自定义权限
     */
    @PostMapping("/analyzeDataRight")
    public WeaResult analyzeDataRight(@RequestBody AnalyzeDataRightRequest analyzeDataRightRequest) {

        SimpleEmployee user = UserContext.getCurrentUser();
        // A null data list passes through to the service; 101 or more rows skip the analysis and
        // return a success result whose data is a message string, not an analysis object.
        if ((analyzeDataRightRequest.getDataList() != null && analyzeDataRightRequest.getDataList().size() > 100)) {
            return WeaResult.success("dataList.size()>100 ");
        }
        return WeaResult.success(customRightService.analyzeDataRight(analyzeDataRightRequest, user));
    }
    /**
     * 测试用接口：按数据id解析自定义权限并写入权限
     */
    @PostMapping("/test")
    public WeaResult getData(@RequestBody Map<String, Object> params){
        // The admin check runs before any parameter is read or data is loaded, so non-admins get
        // the localized AccessDeniedException and nothing else happens.
        if (!UserContext.isEbuilderAdmin()) {
            throw new AccessDeniedException(SystemEnv.getHtmlLabelName(59219L, "没有管理员权限"));
        }
        List<Long> formDataIds = (List<Long>)params.get("formDataIds");
        Long objId = Util.getLongValue(params.get("objId"));
        SimpleEmployee user = UserContext.getCurrentUser();
        // The object is loaded within the user's tenant, and its table name is used to fetch every
        // row below.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        List<Map<String, Object>> dataList = new ArrayList<>(formDataIds.size());
        for (Long formDataId : formDataIds) {
            // Rows are fetched one per id, in the order of formDataIds.
            dataList.add(ebFormMultiPhysicalDataComponent.getDataByFormDataId(obj.getTableName(), formDataId, obj));
        }
        List<Map<String, Object>> permissionDetailFields1 = permissionMergeService.getPermissionDetailField(objId, user.getTenantKey());
        // Each configured fieldId is turned into a Long through its string form; detail values are
        // only merged when at least one id results.
        List<Long> permissionDetailFieldIds = permissionDetailFields1.stream().map(x -> Util.getLongValue(Util.null2String(x.get("fieldId")))).collect(Collectors.toList());
        //获取字段值
        if(Util.isNotEmpty(permissionDetailFieldIds)) {
            // Rows are keyed by their id column, found case-insensitively, so two rows with the
            // same id collapse into one entry; each value is stored as a string via
            // Util.null2String.
            Map<Long, Map<String, String>> fieldValuesMaps = new HashMap<>();
            for (Map<String, Object> data : dataList) {
                Long id = Util.getLongValue(MapUtil.getObjectIgnoreCase(data, "id"));
                Map<String, String> tempData = new HashMap<>();
                data.forEach((key, value) -> {
                    tempData.put(key, Util.null2String(value));
                });
                fieldValuesMaps.put(id, tempData);
            }
            // The same id list is passed twice, and fieldValuesMaps is read again afterwards, so
            // the analysis sees whatever this call puts into it.
            dataUtil.getDetailFieldValue(formDataIds, formDataIds, permissionDetailFieldIds, fieldValuesMaps, user);
            // The list is rebuilt from HashMap values, so row order no longer follows formDataIds.
            dataList = fieldValuesMaps.values().stream().map(fieldValue -> {
                Map<String, Object> tempData = new HashMap<>();
                tempData.putAll(fieldValue);
                return tempData;
            }).collect(Collectors.toList());
        }
        AnalyzeDataRightRequest analyzeDataRightRequest = new AnalyzeDataRightRequest();
        analyzeDataRightRequest.setDataList(dataList);
        // The edit flag is cast directly from the request map; if it is absent, null is set.
        analyzeDataRightRequest.setEdit((Boolean) params.get("edit"));
        analyzeDataRightRequest.setObjId(objId);
        // The rebuilt rows go through the same analysis used by the public endpoint.
        AnalyzeDataRightVO analyzeDataRightVO = customRightService.analyzeDataRight(analyzeDataRightRequest, user);
        // Each kind of permission is saved only when the analysis returned at least one bean of
        // that kind.
        if(!CollectionUtils.isEmpty(analyzeDataRightVO.getPermissionShareBeanList())) {
            permissSpecificService.batchAddPermissions(analyzeDataRightVO.getPermissionShareBeanList());
        }
        if(!CollectionUtils.isEmpty(analyzeDataRightVO.getPermissionModuleTargetBeanList())) {
            permissionModuleTargetService.add(analyzeDataRightVO.getPermissionModuleTargetBeanList());
        }
        // True is returned once both optional save steps have run.
        return WeaResult.success(true);
    }
}
