/*
 * Form service that adds classification protection, based on security levels, to saving and
 * reading form data when protection is turned on for the user's tenant. On save it filters the
 * submitted data by resource level before the parent class saves it. On read it lets the parent
 * load the data and then asks the level service to add option objects to it.
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.zalmevel.common.form.FreeFormServiceImpl;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.common.form.seclevel.FormSecLevelService;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

public class EbuilderFormClassificationFreeFormServiceImpl extends FreeFormServiceImpl {
    private static final Logger logger = LoggerFactory.getLogger(EbuilderFormClassificationFreeFormServiceImpl.class);

    @Autowired
    private FormSecLevelService formSecLevelService;
    @Autowired
    private ClassficationHelper classficationHelper;

    /**
     * 保存表单数据时候，按资源密级过滤表单数据
     * 保存表单数据保护，基于 {@link FormDataParam} 中的 formData 字段
     * @param params 表单参数，保存表单数据的核心参数
     * @param user   用户
     * @return 保存后的表单数据
     */
    @Override
    public FormData saveFormData(FormDataParam params, SimpleEmployee user) {
        FormData formData = params.getFormData();
        Map<String, Object> customParam = params.getCustomParam();

        if (classficationHelper.isOpenClassifiedProtection(user.getTenantKey())) {
            // 启用数据分类保护时，按资源密级进行密级保护处理
            Integer secretLevel = customParam.get("secretLevel") == null ? null : Integer.valueOf(customParam.get("secretLevel")+"");

            logger.info("保存表单数据存在密级, 密级状态 = {} ， 资源密级 = {} ", true, secretLevel);

            // Filtering must happen before super.saveFormData, and the result is written back into
            // params because params is what the parent receives. Without setFormData, the
            // unfiltered data would be passed on.
            formData = formSecLevelService.filterData(formData, secretLevel, user);
            params.setFormData(formData);
        }
        return super.saveFormData(params, user);
    }

    /**
     * 获取表单数据时，按密级处理返回给前端的内容
     * @param params 表单参数
     * @param user   用户
     * @return 处理后的表单数据
     */
    @Override
    public FormData getFormDataByParams(FormParam params, SimpleEmployee user) {
        // The parent loads the data first, so the level service works on the full loaded data.
        // When protection is off, the data is returned as loaded.
        FormData formData = super.getFormDataByParams(params, user);

        if (classficationHelper.isOpenClassifiedProtection(user.getTenantKey())) {
            // get 获取表单数据进行过滤
            formData = formSecLevelService.appendDataOptionObj(formData, user);
            logger.info("获取的表单数据存在密级, 密级状态 = {} ， 表单数据 = {} ", true, formData);
        }

        return formData;
    }

}
