/*
 * Builds a parameter map describing a list field's form and default layout. getOtherParams
 * resolves the acting employee and passes it with the object id to getForm. getForm first follows
 * a sub-form record to another object id, then loads that object and fetches its form. The form's
 * default multi-layout then supplies the layout version. validateParams is a separate presence
 * check on list-query inputs.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * @Title: EbCommonListServiceUtil
 */
@Component
public class EbCommonListServiceUtil {
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    @Qualifier("formLayoutMultipleService")
    private FormLayoutMultipleService formLayoutMultipleService;
    private final static Logger logger = LoggerFactory.getLogger(EbCommonListServiceUtil.class);

    /**
     * Returns true only when all three arguments are non-null; list contents are not inspected, so
     * an empty listFields still passes.
     */
    public Boolean validateParams(List<ListField> listFields, Long listId,
                                  SimpleEmployee user) {
        Boolean validateRes = false;
        if (null == listFields || null == listId || null == user) {
            return validateRes;
        }
        validateRes = true;
        return validateRes;
    }

    /**
     * @Title: getOtherParams
     * @Parameters: [fieldId, objId]
     * @Return: java.util.Map<java.lang.String,java.lang.Object>
     */
    public Map<String, Object> getOtherParams(String fieldId, Long objId) {
        SimpleEmployee employee = UserContext.getCurrentUser();
        // With no user in the context, a bare employee carrying only the RPC tenant key is built,
        // so the tenant-scoped lookups in getForm still have a tenant.
        if (Objects.isNull(employee)) {
            employee = new SimpleEmployee();
            employee.setTenantKey(TenantRpcContext.getTenantKey());
        }
        Map<String, Object> res = new HashMap<>();
        Form form = getForm(employee, objId);
        // If no form resolves, formId and layoutId are both absent, but the fixed keys below are
        // still returned.
        if (form != null) {
            FormLayoutMultiple formLayoutMultiple = formLayoutMultipleService.getDefaultByFormId(form.getId(), employee);
            // Ids are stored as strings by concatenation, so a form id of 42 becomes "42".
            res.put("formId", form.getId() + "");
            if (!Util.isEmpty(formLayoutMultiple)) {
                res.put("layoutId", formLayoutMultiple.getVersionId() + "");
            } else {
                // A missing default layout is only logged; layoutId is simply left out of the map.
                logger.error(" layoutId=formid:{}, msg:{} ",form.getId(), "布局不存在");
            }
        }
        // Concatenation turns a null fieldId into the text "null" rather than a null value.
        res.put("fieldId", fieldId + "");
        res.put("filterItems", new ArrayList<>());
        res.put("module", "ebuilderform");
        res.put("dataDetails", new ArrayList<>());
        return res;
    }

    public Form getForm(SimpleEmployee employee, Long objId) {
        // When objId has a sub-form record, objId is replaced by that record's object id before
        // the object is loaded.
        EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, employee.getTenantKey());
        if (Objects.nonNull(ebSubFormInfo)) {
            objId = ebSubFormInfo.getObjId();
        }
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        Form form = null;
        // The form id held on the object is converted with Util.getLongValue before the form API
        // call; a missing object yields null.
        if (Util.isNotEmpty(obj)) {
            String formId = obj.getFormId();
            form = formAPIService.getFormById(Util.getLongValue(formId), employee);
        }
        return form;
    }
}
