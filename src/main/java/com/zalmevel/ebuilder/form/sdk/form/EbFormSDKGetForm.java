package com.zalmevel.ebuilder.form.sdk.form;

import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The form SDK's reading of forms: from form objects (ebdf_obj) to their forms and tables.
 */
@Service
public class EbFormSDKGetForm {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private FormTableService formTableService;

    /**
     * The form ids of the form objects (of the current user's tenant), in order; objects without a form
     * are left out.
     */
    public List<Long> convertObjIdsToFormIds(List<Long> objIds) {
        List<Long> formIds = new ArrayList<>();
        if (objIds == null) {
            return formIds;
        }
        String tenantKey = UserUtils.getCurrentEmp().getTenantKey();
        for (Long objId : objIds) {
            Long formId = objDao.getFormIdById(objId, tenantKey);
            if (formId != null) {
                formIds.add(formId);
            }
        }
        return formIds;
    }

    /**
     * The physical tables of the forms, of the given delete types (any when none are given).
     */
    public List<FormTable> getFormtables(List<Long> formIds, List<Integer> deleteTypes, SimpleEmployee user) {
        if (formIds == null || formIds.isEmpty()) {
            return new ArrayList<>();
        }
        return Optional.ofNullable(formTableService.findTableNameByFormIds(formIds, user)).orElse(new ArrayList<>()).stream()
                .filter(table -> deleteTypes == null || deleteTypes.isEmpty() || deleteTypes.contains(table.getDeleteType())).collect(Collectors.toList());
    }

    /**
     * The table that holds the data of the form object, or null when the object is unknown.
     */
    public String getTableNameByObjId(Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return obj == null ? null : obj.getTableName();
    }
}
