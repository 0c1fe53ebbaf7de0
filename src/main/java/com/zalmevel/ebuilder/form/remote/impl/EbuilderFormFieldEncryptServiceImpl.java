/*
 * Handles a request to turn a form field's encryption on or off. It checks the arguments, lets the
 * inherited service store the new setting, and then publishes a sync for that one field through
 * FieldsUtil. Checking comes first, so bad input throws FormFieldException before anything is
 * stored. A failure during the sync step is logged and not rethrown, so the caller still sees
 * success once the setting is saved.
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.zalmevel.common.form.exception.FormFieldException;
import com.zalmevel.common.form.fieldmanage.encrypt.FormFieldEncryptConfig;
import com.zalmevel.common.form.fieldmanage.encrypt.FormFieldEncryptService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 表单字段加密接口实现
 */
@Service("ebuilderform_FormFieldEncryptService")
@AopClass
public class EbuilderFormFieldEncryptServiceImpl extends FormFieldEncryptService {
    private static final Logger log = LoggerFactory.getLogger(EbuilderFormFieldEncryptServiceImpl.class);
    @Autowired
    private ObjDao          objDao;

    @Autowired
    private EbCache         ebCache;
    
    /**
     * Publishes the field-change sync after the setting is saved.
     */
    @Autowired
    private FieldsUtil fieldsUtil;

    /**
     * 启用或停用字段加密
     *
     * @param module 模块名称，用于标识此操作所属的模块
     * @param formId 表单ID，用于定位具体的表单
     * @param fieldId 字段ID，用于定位具体的字段
     * @param config  字段加密配置对象，包含字段加密的相关配置
     * @param user    用户信息，用于记录操作人
     */
    @Override
    public void setEncryptFieldConfig(String module, Long formId, Long fieldId, FormFieldEncryptConfig config,
        SimpleEmployee user) {
        log.info("EbuilderForm_setEncryptFieldConfig start : module:{}, formId:{}, fieldId:{}, config:{}, user:{}",
            module, formId, fieldId, config, user);
        // Rejects bad input before the parent service is called.
        this.checkparams(module, formId, fieldId, config, user);

        // If this call throws, the sync step is skipped and the exception reaches the caller.
        super.setEncryptFieldConfig(module, formId, fieldId, config, user);
        try {
            // 清除缓存
            Obj obj = objDao.getObjByFormId(formId, user.getTenantKey());
            // The validated id becomes a one-item list holding its string form, for example 42
            // becomes ["42"].
            List<String> updateFieldIds=new ArrayList<>(Arrays.asList(Util.null2String(fieldId)));
            // The first and third lists are empty, so only this field is sent as updated, together
            // with the form's object id and the form id.
            fieldsUtil.publishSync(Collections.emptyList(), updateFieldIds, Collections.emptyList(),
					obj.getId(), formId, user);
        } catch (Exception e) {
            // This also catches a failed object lookup for the form, so the method still returns
            // normally.
            log.error("Cache clearing exception", e);
        }
        log.info("EbuilderForm_setEncryptFieldConfig end");
    }

    /**
     * 检查参数
     */
    private void checkparams(String module, Long formId, Long fieldId, FormFieldEncryptConfig config,
        SimpleEmployee user) {
        if (module == null || module.isEmpty()) {
            throw new FormFieldException("module is null");
        }
        // Zero and negative ids are rejected too, even though the message only says null.
        if (formId == null || formId <= 0) {
            throw new FormFieldException("formId is null");
        }
        if (fieldId == null || fieldId <= 0) {
            throw new FormFieldException("fieldId is null");
        }
        if (config == null) {
            throw new FormFieldException("config is null");
        }
        if (user == null) {
            throw new FormFieldException("user is null");
        }
        return;
    }

}
