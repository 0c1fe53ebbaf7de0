/*
 * Builds the JSON parameter string for a form field that points at another form: form id, latest
 * layout id and field id. getOtherParams takes the current user from UserContext, resolves the
 * form through getForm, then asks the form API for that form's latest layout. getForm first checks
 * whether objId has sub-form info and, if so, replaces it with the objId stored there before
 * loading the object and reading its form id. All ids are written as strings.
 */
package com.zalmevel.ebuilder.form.fieldinterface.util;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import java.util.ArrayList;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class BrowserConfigUtils {
    private static final Logger log = LoggerFactory.getLogger(BrowserConfigUtils.class);

    @Autowired
    protected ObjDao objDao;
    @Autowired
    protected FormAPIService formAPIService;

    public String getOtherParams(String fieldId,Long objId) {
        // 获取当前用户
        SimpleEmployee employee = UserContext.getCurrentUser();
        JSONObject jsonObject = new JSONObject();

        Form form = getForm(employee, objId);
        if (form == null) {
            // Without a form no JSON is produced; the caller receives an AppException.
            throw new AppException("表单不存在！");
        }
        FormLayoutVersion formLayout = formAPIService.getLatestFormLayoutByFormId(form.getId(), employee);
        jsonObject.put("formId", form.getId() + "");
        // The layout id is added only when a layout is found, while formId, fieldId, filterItems,
        // module and dataDetails are always present.
        if(!Util.isEmpty(formLayout)){
            jsonObject.put("layoutId", formLayout.getId()+"");
            log.info("===="+"formId=="+form.getId()+"====layoutId==="+formLayout.getId());
        }
        // Appending "" turns a null fieldId into the text "null".
        jsonObject.put("fieldId",fieldId+"");
        jsonObject.put("filterItems", new ArrayList());
        jsonObject.put("module", "ebuilderform");
        jsonObject.put("dataDetails", new ArrayList());
        return jsonObject.toJSONString( );
    }
    public Form getForm(SimpleEmployee employee,Long objId) {
        // The current employee supplies the tenant key, so it must not be null here.
        EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, employee.getTenantKey());
        if(Objects.nonNull(ebSubFormInfo)){
            objId=ebSubFormInfo.getObjId();
        }
        // The object is loaded with the possibly replaced objId, and its string formId is
        // converted to a Long for the form API.
        Obj obj = objDao.selectByPrimaryKey(objId, employee.getTenantKey());
        String formId = obj.getFormId();
        Form form = formAPIService.getFormById(Util.getLongValue(formId), employee);
        return form;
    }
}
