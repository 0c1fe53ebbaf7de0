/*
 * Builds the field list that a form designer shows for one object. It loads the object by the
 * request's form id. For a vform table it returns a new dto that holds only the object's top-level
 * vform fields. Otherwise it reuses the caller's dto, marks its fields as non-business and,
 * depending on the customParam "source", puts localized system fields built by getSystemFieldDto
 * at the front of the list. For the "order" source the combined list then passes through the
 * encryption helper, which filters fields by their id, and when no object matches, the caller's
 * dto comes back as passed.
 */
package com.zalmevel.ebuilder.form.remote.util;

import com.zalmevel.common.form.builder.dto.FormBuilderDto;
import com.zalmevel.common.form.dto.field.simple.FormFieldSimpleDto;
import com.zalmevel.common.form.param.FormBuilderParam;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.obj.ObjParam;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.core.ebform.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.core.ebform.service.obj.ObjBaseService;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import static com.zalmevel.ebuilder.form.common.utils.Util.emptyOr;
import static com.zalmevel.ebuilder.form.common.utils.Util.isEmpty;
import static com.zalmevel.ebuilder.form.common.utils.Util.isNotEmpty;
import static com.zalmevel.ebuilder.form.common.utils.Util.null2String;

/**
 * Spring bean whose three injected services are used only by getFormBuilderDtoWeaResult.
 */
@Component
public class EbCommonFormBuilderUtil {

    /**
     * Loads object records by id; only the first match is used.
     */
    @Autowired
    private ObjBaseService objBaseService;
    /**
     * Supplies the vform fields of an object for a tenant.
     */
    @Autowired
    private VformUtil vformUtil;
    /**
     * Filters encrypted fields out of the list built for the "order" source.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;


    /**
     * 获取表单设计器的dto（封装了公共数据，部分数据需要自行手动处理，例如：FormBuilderDto中的fieldList只包装了表单中的数据）
     *
     * @param params 请求参数
     * @param employee 用户信息
     */
    public FormBuilderDto getFormBuilderDtoWeaResult(FormBuilderParam params, SimpleEmployee employee, FormBuilderDto formBuilderDto) {
        // The form id is used as the object id for both the object lookup and the vform field
        // query.
        Long objId = params.getFormId();
        ObjParam objParam = new ObjParam();
        objParam.setId(objId);
        // The query is by id, so index 0 is taken; an empty result skips all processing and the
        // caller's formBuilderDto is returned as passed.
        List<ObjPO> objs = objBaseService.getByObjParam(objParam, employee);
        if(isNotEmpty(objs)) {
            ObjPO objPO = objs.get(0);
            String tableType = objPO.getTableType();
            // vform表字段处理
            if("vform".equals(tableType)) {
                List<VformField> vformFields = vformUtil.getVformFields(objId, employee.getTenantKey());
                // Keeps only fields whose sub-form id and usage are both empty; for example a
                // field with subFormId 7 is dropped.
                vformFields = vformFields.stream().filter(e -> isEmpty(e.getSubFormId()) && isEmpty(e.getUsage())).collect(Collectors.toList());

                List<FormFieldSimpleDto> fieldList = new ArrayList<>();
                for(VformField vformField : vformFields) {
                    FormFieldSimpleDto formFieldSimpleDto = new FormFieldSimpleDto();
                    formFieldSimpleDto.setId(vformField.getId());
                    formFieldSimpleDto.setTitle(vformField.getShowName());
                    formFieldSimpleDto.setDataKey(vformField.getName());
                    formFieldSimpleDto.setComponentKey(vformField.getComponentKey());
                    // customId is the vform field id as a string, unlike system fields, whose
                    // customId is a fixed key.
                    formFieldSimpleDto.setCustomId(null2String(vformField.getId()));
                    formFieldSimpleDto.setIsBusiness(false);
                    fieldList.add(formFieldSimpleDto);
                }
                // A new dto is returned, so anything else set on the caller's formBuilderDto is
                // discarded for vform objects, and neither system fields nor encryption filtering
                // apply on this path.
                FormBuilderDto builderDto = new FormBuilderDto();
                builderDto.setFieldList(fieldList);
                return builderDto;
            }
            // Non-vform path: works on the caller's field list, with a new ArrayList taking its
            // place when the list is empty, so the insertions below have a list to go into.
            List<FormFieldSimpleDto> fieldList = (List<FormFieldSimpleDto>) emptyOr(formBuilderDto.getFieldList(), new ArrayList<>());
            for(FormFieldSimpleDto formFieldSimpleDto : fieldList) {
                // Form fields are flagged false here, while the system fields added below are
                // flagged true by getSystemFieldDto.
                formFieldSimpleDto.setIsBusiness(false);
            }
            // 系统字段处理
            Map<String, Object> customParam = params.getCustomParam();
            // Without customParam the list is returned with only the isBusiness flags changed.
            if(isNotEmpty(customParam)) {
                String source = null2String(customParam.get("source"));
                // A source that matches none of the cases leaves the list as it is.
                switch (source) {
                    // Both sources get just the name field, inserted at the front, with the field
                    // name as its customId.
                    case "dataTitle":
                    case "cardDisplay":
                        String showName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.name.getLabelId().longValue(), SystemFieldEnum.name.getShowName()));
                        FormFieldSimpleDto name = getSystemFieldDto(SystemFieldEnum.name.getFieldName(), showName, SystemFieldEnum.name.getFieldName(), SystemFieldEnum.name.getComponentType().name());
                        fieldList.add(0, name);
                        break;
                    // Six system fields are inserted at indexes 0 to 5 in turn. With n form fields
                    // the result has n+6 entries: name, data status, creator, create time, updater
                    // and update time, then the form fields. The customIds here are fixed numeric
                    // strings.
                    case "displayColumn":
                        String dNameShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.name.getLabelId().longValue(), SystemFieldEnum.name.getShowName()));
                        FormFieldSimpleDto dName = getSystemFieldDto("1000000003", dNameShowName, SystemFieldEnum.name.getFieldName(), SystemFieldEnum.name.getComponentType().name());
                        fieldList.add(0, dName);
                        String dDatastatusShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.data_status.getLabelId().longValue(), SystemFieldEnum.data_status.getShowName()));
                        FormFieldSimpleDto dDatastatus = getSystemFieldDto("1000000002", dDatastatusShowName, SystemFieldEnum.data_status.getFieldName(), SystemFieldEnum.data_status.getComponentType().name());
                        fieldList.add(1, dDatastatus);
                        String dCreatorShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.creator.getLabelId().longValue(), SystemFieldEnum.creator.getShowName()));
                        FormFieldSimpleDto dCreator = getSystemFieldDto("100000000", dCreatorShowName, SystemFieldEnum.creator.getFieldName(), SystemFieldEnum.creator.getComponentType().name());
                        fieldList.add(2, dCreator);
                        String dCreatetimeShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.create_time.getLabelId().longValue(), SystemFieldEnum.create_time.getShowName()));
                        FormFieldSimpleDto dCreatetime = getSystemFieldDto("100000001", dCreatetimeShowName, SystemFieldEnum.create_time.getFieldName(), SystemFieldEnum.create_time.getComponentType().name());
                        fieldList.add(3, dCreatetime);
                        String dUpdaterShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.updater.getLabelId().longValue(), SystemFieldEnum.updater.getShowName()));
                        FormFieldSimpleDto dUpater = getSystemFieldDto("100000004", dUpdaterShowName, SystemFieldEnum.updater.getFieldName(), SystemFieldEnum.updater.getComponentType().name());
                        fieldList.add(4, dUpater);
                        String dUpdatetimeShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.update_time.getLabelId().longValue(), SystemFieldEnum.update_time.getShowName()));
                        FormFieldSimpleDto dUpatetime = getSystemFieldDto("100000005", dUpdatetimeShowName, SystemFieldEnum.update_time.getFieldName(), SystemFieldEnum.update_time.getComponentType().name());
                        fieldList.add(5, dUpatetime);
                        break;
                    // Same six fields in the same order as displayColumn, but each customId is a
                    // column-style key instead of a numeric string.
                    case "order":
                        String oNameShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.name.getLabelId().longValue(), SystemFieldEnum.name.getShowName()));
                        FormFieldSimpleDto oName = getSystemFieldDto("name", oNameShowName, SystemFieldEnum.name.getFieldName(), SystemFieldEnum.name.getComponentType().name());
                        fieldList.add(0, oName);
                        String oDatastatusShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.data_status.getLabelId().longValue(), SystemFieldEnum.data_status.getShowName()));
                        FormFieldSimpleDto oDatastatus = getSystemFieldDto("DATA_STATUS", oDatastatusShowName, SystemFieldEnum.data_status.getFieldName(), SystemFieldEnum.data_status.getComponentType().name());
                        fieldList.add(1, oDatastatus);
                        String oCreatorShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.creator.getLabelId().longValue(), SystemFieldEnum.creator.getShowName()));
                        FormFieldSimpleDto oCreator = getSystemFieldDto("CREATOR", oCreatorShowName, SystemFieldEnum.creator.getFieldName(), SystemFieldEnum.creator.getComponentType().name());
                        fieldList.add(2, oCreator);
                        String oCreatetimeShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.create_time.getLabelId().longValue(), SystemFieldEnum.create_time.getShowName()));
                        FormFieldSimpleDto oCreatetime = getSystemFieldDto("CREATE_TIME", oCreatetimeShowName, SystemFieldEnum.create_time.getFieldName(), SystemFieldEnum.create_time.getComponentType().name());
                        fieldList.add(3, oCreatetime);
                        String oUpdaterShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.updater.getLabelId().longValue(), SystemFieldEnum.updater.getShowName()));
                        FormFieldSimpleDto oUpater = getSystemFieldDto("UPDATER", oUpdaterShowName, SystemFieldEnum.updater.getFieldName(), SystemFieldEnum.updater.getComponentType().name());
                        fieldList.add(4, oUpater);
                        String oUpdatetimeShowName = null2String(SystemEnv.getHtmlLabelName(SystemFieldEnum.update_time.getLabelId().longValue(), SystemFieldEnum.update_time.getShowName()));
                        FormFieldSimpleDto oUpatetime = getSystemFieldDto("update_time", oUpdatetimeShowName, SystemFieldEnum.update_time.getFieldName(), SystemFieldEnum.update_time.getComponentType().name());
                        fieldList.add(5, oUpatetime);
                        // 过滤掉加密字段
                        fieldList = encryptHelper.filterEncryptFields(fieldList, employee, FormFieldSimpleDto::getId);
                        break;
                }
            }
            // Writes back the list object in use, which may differ from the dto's original list
            // after the empty-list fallback or the "order" filtering.
            formBuilderDto.setFieldList(fieldList);
        }
        return formBuilderDto;
    }


    /**
     * 构建系统字段的表单字段信息
     *
     * @param id 属性id
     * @param title 属性名称
     * @param dataKey 属性key
     * @param componentKey 组件key
     */
    private FormFieldSimpleDto getSystemFieldDto(String id, String title, String dataKey, String componentKey) {
        // Builds a system field entry with no id: customId carries the caller's key, the other
        // values come from SystemFieldEnum, and isBusiness true sets it apart from the form's own
        // fields.
        FormFieldSimpleDto formFieldSimpleDto = new FormFieldSimpleDto();
        formFieldSimpleDto.setTitle(title);
        formFieldSimpleDto.setDataKey(dataKey);
        formFieldSimpleDto.setComponentKey(componentKey);
        formFieldSimpleDto.setCustomId(id);
        formFieldSimpleDto.setIsBusiness(true);
        return formFieldSimpleDto;
    }

}
