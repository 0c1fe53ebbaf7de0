/*
 * REST endpoints for packing form data. getAttachmentSize with a JSON body reports attachment
 * totals per object along with a fixed size limit. The getWhereCondition endpoint returns, per
 * table group, an SQL where clause that limits export to the given object ids. Both take the
 * tenant key from the current user in UserContext.
 */
package com.zalmevel.ebuilder.form.packing.controller;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.form.install.extend.FormInstallDataHandleService;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.packing.EbCommonPackingUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RequestMapping("api/ebuilder/form/packing")
@RestController
public class EbuilderPackingController {

    private static final Logger log = LoggerFactory.getLogger(EbuilderPackingController.class);

    @Autowired
    private FormInstallDataHandleService formInstallDataHandleService;

    @Autowired
    private ObjBaseService objBaseService;

    @Autowired
    private ObjUtil objUtil;

    // 200M
    public static final int maxSize = 200 * 1024 * 1024;

    /**
     * 获取台账附件表单中附件总大小
     * @param jsonObject
     * @return
     */
    @RequestMapping("/getAttachmentSize")
    public WeaResult getAttachmentSize(@RequestBody JSONObject jsonObject) {
        // ids is a comma-separated string, and an empty value throws AppException. Each part is
        // converted with Util.getLongValue.
        String objIds = Util.null2String(jsonObject.get("ids"));
        if (Util.isEmpty(objIds)) {
            throw new AppException("入参ids不能为空！");
        }
        List<Long> objIdList = Arrays.asList(objIds.split(",")).stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
        SimpleEmployee user = UserContext.getCurrentUser();
        List<ObjPO> objPOS = objBaseService.listByIds(objIdList, user.getTenantKey());
        // Maps each form id to its object id. If two objects share a form, the later one
        // overwrites the earlier, so only one object id is reported for that form.
        Map<Long, Long> formIdObjIdMap = new HashMap<>();
        Set<Long> formIds = new HashSet<>();
        if (objPOS != null && objPOS.size() > 0) {
            for (ObjPO objPO : objPOS) {
                formIdObjIdMap.put(objPO.getFormId(), objPO.getId());
                formIds.add(objPO.getFormId());
            }
        }
        // The service returns totals keyed by form id. The 0 and the empty map are passed through
        // as they are.
        Map<Long, Long> formResult = formInstallDataHandleService.listExportFormDataFileTotalSize(formIds, 0, user, new HashMap<>());
        Map<String, String> fileDataMap = new HashMap<>();
        if (formResult != null && formResult.size() > 0) {
            for (Long key : formResult.keySet()) {
                // Re-keys the totals by object id, with both key and value in string form.
                fileDataMap.put(Util.null2String(formIdObjIdMap.get(key)), Util.null2String(formResult.get(key)));
            }
        }
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("dataSize", fileDataMap);
        // The limit 200 * 1024 * 1024 = 209715200 is sent as a string. This method does not
        // compare any size against it.
        resultMap.put("maxSize", Util.null2String(maxSize));
        return WeaResult.success(resultMap);
    }

    /**
     * 根据objIds数据表迁移范围
     * @param appId
     * @param objIds
     * @return
     */
    @RequestMapping("/getWhereCondition")
    public WeaResult getAttachmentSize(Long appId, String objIds) {
        SimpleEmployee user = UserContext.getCurrentUser();
        Map<String, String> result = new HashMap<>();
        // Each default "1=2" matches no row, so without ids every table group exports nothing.
        result.put("ebdf_data", "1=2");
        result.put("ebdf_physical_data", "1=2");
        result.put("formdata", "1=2");
        result.put("form_table_data_redundancy", "1=2");
        result.put("form_data_redundancy", "1=2");
        if (Util.isNotEmpty(objIds)) {
            List<String> ebdfObjId = Arrays.asList(objIds.split(","));
            // For objIds "5,6" this gives "obj_id in (5,6) and form_data_id in $formdata.id$ ".
            result.put("ebdf_data", EbCommonPackingUtils.buildObjWhere(ebdfObjId) + " and form_data_id in $formdata.id$ ");
            result.put("ebdf_physical_data", EbCommonPackingUtils.buildObjWhere(ebdfObjId) + " and form_data_id in $formdata.id$ ");
            result.put("formdata", objUtil.buildFormPackingSqlwhere(ebdfObjId, user.getTenantKey()));
            // Built the same way as the formdata clause. Only a non-empty result replaces the
            // redundancy defaults, wrapped in a subquery on form_field.
            String appendSqlWhere = objUtil.buildFormPackingSqlwhere(ebdfObjId, user.getTenantKey());
            if (Util.isNotEmpty(appendSqlWhere)) {
                result.put("form_table_data_redundancy", " field_id in (select id from form_field where " + appendSqlWhere + ")");
                result.put("form_data_redundancy", " field_id in (select id from form_field where " + appendSqlWhere + ")");
            }
        }
        return WeaResult.success(result);
    }
}
