/*
 * Rewrites a page layout before it is shown: each "ModuleField" component whose config valueKey
 * matches a system form field entry becomes that field's own component. resetPageLayout walks the
 * layout's components and hands each one to handleConfigMap. handleConfigMap changes the
 * component's type and fills its config map with the localized name, a camel-case value key and
 * fixed display settings. Any exception during the walk is logged and the layout is still
 * returned, so components handled before the failure keep their changes.
 */
package com.zalmevel.ebuilder.form.base.ebform.overwrite;

import com.alibaba.druid.util.Utils;
import com.google.common.base.CaseFormat;
import com.zalmevel.common.form.AbstractFormEngineExtendService;
import com.zalmevel.common.form.FormEngineExtendService;
import com.zalmevel.common.form.param.FormCopyParam;
import com.zalmevel.common.form.param.FormViewAttrParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.form.base.enums.SysFormFieldCompEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service("ebuilderformFormEngineExtendService")
public class EbuilderFormFormEngineExtendServiceImpl extends AbstractFormEngineExtendService implements FormEngineExtendService {
    private static final Logger logger = LoggerFactory.getLogger(EbuilderFormFormEngineExtendServiceImpl.class);

    /**
     * Empty body, so copying a form gets no extra handling from this service.
     */
    @Override
    public void resetCopyForm(FormCopyParam params, SimpleEmployee currentUser) {
    }

    @Override
    public PageLayoutEntity resetPageLayout(FormViewAttrParam params, SimpleEmployee currentUser) {
        PageLayoutEntity pageLayoutEntity = null;
        try {
            pageLayoutEntity = params.getPageLayout() ;
            // A null or empty layout is returned as is, without touching any components.
            if(Util.isNotEmpty(pageLayoutEntity)){
                List<LayoutComponentEntity> compList = pageLayoutEntity.getComps();
                for(LayoutComponentEntity comp : compList) {
                    handleConfigMap(comp);
                }
            }
        }catch (Exception e) {
            logger.error("eb resetCopyForm Error:{}",e);
        }

        return pageLayoutEntity;
    }

    private void handleConfigMap(LayoutComponentEntity comp) {
        String type = Util.null2String(comp.getType());
        if(Utils.equals(type,"ModuleField")){
            // A missing config map is replaced by a new empty map, so the get below yields null
            // instead of throwing.
            Map<String, Object> configMap = Optional.ofNullable(comp.getConfigMap()).orElse(new HashMap<>());
            String valueKey = Util.null2String(Util.null2String(configMap.get("valueKey")));
            // Components whose valueKey matches no enum entry are left untouched.
            SysFormFieldCompEnum compEnum = SysFormFieldCompEnum.getCompEnumByIdNameKey(valueKey);
            if(Util.isNotEmpty(compEnum)){
                comp.setType(compEnum.getFieldName());
                comp.setRefBusinessId(null);

                Long fieldId = compEnum.getFieldId();
                // The numeric field id is turned into a string to look up the system field; that
                // field's label id and show name give the localized title.
                SystemFieldEnum systemFieldEnum = SystemFieldEnum.getFieldByIdOrName(Util.null2String(fieldId));
                String showName = Util.null2String(SystemEnv.getHtmlLabelName(systemFieldEnum.getLabelId().longValue(), systemFieldEnum.getShowName()));
                String dbName = Util.null2String(systemFieldEnum.getFieldName());

                // Field ids 3 and 4 get a date-time display pattern.
                if(Utils.equals(3L,fieldId) || Utils.equals(4L,fieldId)){
                    configMap.put("format","yyyy-MM-dd HH:mm:ss");
                }
                // fieldId keeps the incoming valueKey, because valueKey is overwritten with the
                // camel-case column name a few lines below.
                configMap.put("fieldId",valueKey);
                configMap.put("compPackage","@weapp/ebdfpage");
                configMap.put("size","medium");
                configMap.put("titleLayout","field-hoz");
                // For example, a column "create_time" becomes the valueKey "createTime".
                configMap.put("valueKey", CaseFormat.LOWER_UNDERSCORE.to(CaseFormat.LOWER_CAMEL,dbName));
                configMap.put("title",showName);
                configMap.put("name",showName);
                configMap.put("fieldKey",compEnum.getFieldName());
                configMap.put("type",compEnum.getFieldName());
            }
        }
    }
}
