/*
 * Maps each free-form operation to an identifier string built from its arguments; no method reads
 * or writes any store. Every method is static and keeps no state, so calls share nothing and need
 * no order. Most methods pick one id (a form, layout, field, data or other Long) and convert it
 * with Util.null2String. Object arguments are usually checked with Util.isNotEmpty first, and the
 * result stays null when that check fails. List and set arguments become comma-joined ids, some
 * after dropping null elements, and a group of methods ignores its arguments and returns one fixed
 * long constant as text.
 */
package com.zalmevel.ebuilder.parameterassist.common.form;

import com.zalmevel.common.form.base.FormUser;
import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.log.FormDataLog;
import com.zalmevel.common.form.data.option.FormDataOption;
import com.zalmevel.common.form.datasource.FormdataTemplate;
import com.zalmevel.common.form.dto.data.InitialDataDto;
import com.zalmevel.common.form.dto.datasource.FormTemplateRelateFieldDto;
import com.zalmevel.common.form.dto.form.FormInitDto;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormType;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.catagory.FormCategory;
import com.zalmevel.common.form.metadata.field.FormCommonField;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.formlabel.FormLabelType;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.permission.FormPermission;
import com.zalmevel.common.form.metadata.style.FormStyle;
import com.zalmevel.common.form.param.BrowserConfigParam;
import com.zalmevel.common.form.param.FormBuilderParam;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormImportParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.common.form.param.real.FdRealDetailOptionParam;
import com.zalmevel.common.form.searchentity.FieldOptionSearchEntity;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.common.form.searchentity.FormLayoutMultipleSearchEntity;
import com.zalmevel.common.form.searchentity.FormSearchEntity;
import com.zalmevel.common.form.setting.fdlinkage.dto.run.FdLinkageRunFieldDto;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.module.page.enums.LayoutType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.teams.api.tenant.Tenant;
import com.zalmevel.teams.core.orm.mybatis.Page;
import com.zalmevel.teams.domain.EntityType;
import com.zalmevel.teams.domain.module.admin.SimpleModuleShare;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * 自由表单freeForm包方法，按参数返回对应的标识字符串
 */
public class FreeFormService {

    /**
     * Only form.getId() feeds the result; layout, options and currentUser are not read. form must
     * be non-null because its getter is called with no guard.
     */
    public static String saveFormAndLayout(Form form, FormLayoutVersion layout, Map<String, Object> options, SimpleEmployee currentUser) {
        return Util.null2String(form.getId());
    }

    /**
     * Returns the id of the form that owns the field, not the field's own id. field must be
     * non-null because getFormId() is called directly.
     */
    public static String getFormFieldExist(FormField field, SimpleEmployee currentUser) {
        return Util.null2String(field.getFormId());
    }

    /**
     * Gives the same result as getFormFieldExist, the field's form id; customParam and currentUser
     * are not read.
     */
    public static String getFormFieldExistNew(FormField field, Map<String, Object> customParam, SimpleEmployee currentUser) {
        return Util.null2String(field.getFormId());
    }

    /**
     * Echoes componentId. tenantKey is not read, so the same component id gives the same string
     * for every tenant.
     */
    public static String getFormFieldConfig(String componentId, String tenantKey) {
        return Util.null2String(componentId);
    }

    public static String getFormFieldCommonConfig(SimpleEmployee currentUser, List<FormCommonField> commonFieldList) {
        // The result stays null when the list fails Util.isNotEmpty, so callers must tell null
        // apart from a joined string.
        String result = null;

        if (Util.isNotEmpty(commonFieldList)) {
            // Each entry's layout component id is converted and joined with commas in list order;
            // for example, component ids 11 and 12 give "11,12". Entries are not filtered, so a
            // null entry fails at n.getLayoutComponentId().
            result = commonFieldList.stream()
                    .map(n -> Util.null2String(n.getLayoutComponentId()))
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String findPreviewForm(FormBuilderParam param, SimpleEmployee currentUser) {
        // Gives the builder param's form id, or null when param fails Util.isNotEmpty; currentUser
        // is not read.
        String result = null;
        if (Util.isNotEmpty(param)) {
            result = Util.null2String(param.getFormId());
        }
        return result;
    }

    public static String listRecycleFormFields(FormBuilderParam param, SimpleEmployee currentUser) {
        // Uses the same guard and the same source as findPreviewForm, so both return the same
        // string for the same param.
        String result = null;
        if (Util.isNotEmpty(param)) {
            result = Util.null2String(param.getFormId());
        }
        return result;
    }

    public static String createFormByInitDto(FormInitDto formInitDto, SimpleEmployee currentUser) {
        // Returns the target id of the wrapped form, not its own id. Neither formInitDto nor
        // getForm() is checked, so both must be non-null.
        return Util.null2String(formInitDto.getForm().getTargetId());
    }

    public static String createFormAndLayoutByInitDto(FormInitDto formInitDto, SimpleEmployee currentUser) {
        String result = null;
        if (Util.isNotEmpty(formInitDto)) {
            // Only formInitDto is guarded, so getForm() must return non-null once it passes, or
            // form.getId() fails on the next line.
            Form form = formInitDto.getForm();
            result = Util.null2String(form.getId());
        }
        return result;
    }

    public static String initComponent(List<Component> componentList, LayoutType layoutType, SimpleEmployee currentUser) {
        // Ignores every argument and returns the fixed long constant as text, so the result never
        // varies with the components or the layout type.
        return Util.null2String(10000000000000000L);
    }

    public static String saveFormImportData(FormImportParam param, SimpleEmployee currentUser) {
        String result = null;
        // The guard covers param only; param.getForm() must be non-null once param passes.
        if (Util.isNotEmpty(param)) {
            result = Util.null2String(param.getForm().getId());
        }
        return result;
    }

    public static String resetImportFormName(FormImportParam param, SimpleEmployee currentUser) {
        // Returns the same fixed constant whatever import param is given.
        return Util.null2String(10000000000000000L);
    }

    /**
     * 新建表单
     *
     * @param form        表单实体
     * @param currentUser 当前用户
     * @return String
     */
    public static String createOldFormAndInitFormLayout(Form form, SimpleEmployee currentUser) {
        // The result starts null so that a form rejected by Util.isNotEmpty yields null rather
        // than an id.
        String result = null;
        if (Util.isNotEmpty(form)) {
            result = Util.null2String(form.getId());
        }
        return result;
    }

    public static String listFieldTemplateBuilder(FormField param, SimpleEmployee currentUser) {
        String result = null;

        if (Util.isNotEmpty(param)) {
            // Returns the field's own id, unlike getFormFieldExist, which returns the id of the
            // field's form.
            result = Util.null2String(param.getId());
        }

        return result;
    }


    /**
     * 获取表单布局关联实体
     *
     * @param params      请求参数
     * @param currentUser 当前操作用户
     * @return String
     */
    public static String getFormLayoutByParams(FormParam params, SimpleEmployee currentUser) {
        // Gives the form id carried by params, or null when params fails the check; currentUser is
        // not read.
        String result = null;

        if (Util.isNotEmpty(params)) {
            result = Util.null2String(params.getFormId());
        }

        return result;
    }

    /**
     * 根据条件查询表单数据
     *
     * @param params      请求对象
     * @param currentUser 当前操作用户
     * @return String
     */
    public static String getFormDataByParams(FormParam params, SimpleEmployee currentUser) {
        // Unlike the nearby FormParam methods, this one has no guard. params must be non-null, and
        // the result is the data id rather than the form id.
        return Util.null2String(params.getDataId());
    }

    /**
     * 获取表单对象
     *
     * @param params      请求参数
     * @param currentUser 当前操作用户
     * @return String
     */
    public static String getDefaultDataByParams(FormParam params, SimpleEmployee currentUser) {

        // Uses the same source as getFormLayoutByParams, the form id in params, so both agree for
        // the same input.
        String result = null;

        if (Util.isNotEmpty(params)) {
            result = Util.null2String(params.getFormId());
        }

        return result;
    }

    /**
     * 创建默认数据
     *
     * @param formLayout  布局
     * @param currentUser 当前操作用户
     * @return String
     */
    public static String createDefaultData(FormLayoutVersion formLayout, SimpleEmployee currentUser) {

        // Gives the layout version id, or null when formLayout fails Util.isNotEmpty.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    /**
     * 创建初始data
     *
     * @param formLayout  布局
     * @param currentUser 当前操作用户
     * @return String
     */
    public static String createInitialData(FormLayoutVersion formLayout, List<InitialDataDto> listInitialData, SimpleEmployee currentUser) {
        // listInitialData is not read, so any initial data list gives the same result for a given
        // layout.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    /**
     * 保存表单数据
     *
     * @param formDataParam 表单数据request对象
     * @param user          用户对象
     * @return String
     */
    public static String saveFormData(FormDataParam formDataParam, SimpleEmployee user) {

        // Four gates come before any id is chosen: formDataParam must pass Util.isNotEmpty, and
        // formData, its form and its layout must all be non-null. Otherwise result stays null.
        String result = null;

        if (Util.isNotEmpty(formDataParam)) {
            FormData formData = formDataParam.getFormData();
            // The layout must be present even though its id is never used; dropping this check
            // would turn a null result into an id for data that has no layout.
            if (formData != null && formData.getForm() != null && formData.getFormLayout() != null) {
                // A null data id selects the form id instead. For example, data id null with form
                // id 42 gives "42", while data id 7 gives "7" whatever the form id is.
                if (formData.getId() == null) {
                    result = Util.null2String(formData.getForm().getId());
                } else {
                    result = Util.null2String(formData.getId());
                }
            }
        }

        return result;
    }

    /**
     * 保存其他组件字段数据字段
     *
     * @param formDataParam 表单数据request对象
     * @param user          用户对象
     * @return String
     */
    public static String saveFieldData(FormDataParam formDataParam, SimpleEmployee user) {

        String result = null;

        if (Util.isNotEmpty(formDataParam)) {
            FormData formData = formDataParam.getFormData();

            // subFormId is read before formData is checked, so a sub form id still wins when
            // formData is missing.
            Long subFormId = formDataParam.getSubFormId();

            // subFormId takes precedence: subFormId 3 with data id 9 gives "3". The data id is
            // used only when subFormId is null, and only if formData passes Util.isNotEmpty.
            if (subFormId != null) {
                result = Util.null2String(subFormId);
            } else if (Util.isNotEmpty(formData)) {
                result = Util.null2String(formData.getId());
            }

        }
        return result;
    }

    /**
     * 修复表单
     *
     * @param param 请求对象
     * @param user  当前操作用户
     * @return String
     */
    public static String checkNewForm(FormParam param, SimpleEmployee user) {

        // The result stays null when param fails the check or when all three ids below are null.
        String result = null;

        if (Util.isNotEmpty(param)) {

            // The form id is preferred over the layout id; the layout id is used only when the
            // form id is null.
            if (param.getFormId() != null) {
                result = Util.null2String(param.getFormId());
            } else if (param.getLayoutId() != null) {
                result = Util.null2String(param.getLayoutId());
            }

            // This check runs after the form/layout choice, not instead of it, so a non-null data
            // id overrides both. Form 5, layout 7, data 9 gives "9"; form 5, layout 7, no data
            // gives "5".
            if (param.getDataId() != null) {
                result = Util.null2String(param.getDataId());
            }
        }

        return result;
    }

    /**
     * 重置表单关联数据配置
     *
     * @param formDataDetail 表单关联配置
     * @return String
     */
    public static String resetFormRelateConfigMap(Map<String, Object> formDataDetail, FormLayoutVersion formLayoutVersion, SimpleEmployee user) {
        // The formDataDetail map is not read; only the layout version's id decides the result.
        String result = null;

        if (Util.isNotEmpty(formLayoutVersion)) {
            result = Util.null2String(formLayoutVersion.getId());
        }

        return result;
    }

    /**
     * 组装表单关联配置数据
     *
     * @param params      请求参数
     * @param currentUser 当前操作用户
     * @return String
     */
    public static String packageFormConfigMap(FormParam params, SimpleEmployee currentUser) {

        // Gives the form id carried by params, the same source getFormLayoutByParams uses.
        String result = null;

        if (Util.isNotEmpty(params)) {
            result = Util.null2String(params.getFormId());
        }

        return result;
    }

    public static String getFormLanguageByFormId(Long formId) {
        // Echoes the form id unchanged.
        return Util.null2String(formId);
    }

    public static String findAllFormCategory(FormCategory formfield) {
        // The category argument is not read; the result is always the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String getComplexFieldListByStatus(Long formId, Integer isDel, SimpleEmployee currentUser) {
        // isDel is not read, so deleted and live variants give the same string for one form.
        return Util.null2String(formId);
    }

    public static String getById(Long formId, SimpleEmployee currentUser) {
        // Echoes formId; currentUser is not read.
        return Util.null2String(formId);
    }

    public static String getByIdEditor(Long formId, SimpleEmployee currentUser) {
        // Gives the same result as getById for the same formId.
        return Util.null2String(formId);
    }

    public static String getAllFormFieldByFormId(Long formId, SimpleEmployee currentUser) {
        return Util.null2String(formId);
    }

    public static String getAllFormFieldByFormIds(List<Long> formIds, Integer isDel, SimpleEmployee currentUser) {
        // The result stays null unless formIds passes Util.isNotEmpty; isDel is not read.
        String result = null;

        if (Util.isNotEmpty(formIds)) {
            // Ids are joined in list order with no null filter, so null entries reach
            // Util.null2String; for example, [4, 5, 6] gives "4,5,6".
            result = formIds.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String getFormDetail(Long formId, SimpleEmployee currentUser) {
        return Util.null2String(formId);
    }

    public static String updateAllCount(Long formId, String complexId, SimpleEmployee currentUser) {
        // complexId is not read, so only the form id decides the string.
        return Util.null2String(formId);
    }

    public static String getByFormIdAndTypeNotCache(Long formId, com.zalmevel.common.form.layout.LayoutType layoutType, SimpleEmployee currentUser, FormData formData) {
        // Only formId feeds the result. layoutType and formData are not read, so every layout type
        // maps to the same string.
        return Util.null2String(formId);
    }

    public static String getByLayoutIdAndTypeNotCache(Long noPage, com.zalmevel.common.form.layout.LayoutType layoutType, SimpleEmployee currentUser, FormData formData, Long layoutId) {
        // The result comes from layoutId, the last argument, not from the first argument noPage.
        return Util.null2String(layoutId);
    }

    public static String getByFormIdAndTypeEdit(Long formId, com.zalmevel.common.form.layout.LayoutType layoutType, SimpleEmployee currentUser, FormData formData) {
        // Gives the same output as the NotCache variant for the same formId.
        return Util.null2String(formId);
    }

    public static String getByLayoutIdAndTypeEdit(Long layoutId, com.zalmevel.common.form.layout.LayoutType layoutType, SimpleEmployee currentUser, FormData formData, Long formId) {
        // Although layoutId comes first, the result is formId, the last argument.
        return Util.null2String(formId);
    }

    public static String getFormFieldListByStatus(Long formId, Integer isDelete, SimpleEmployee currentUser) {
        return Util.null2String(formId);
    }

    public static String listFormFieldFilterByLayoutMultiple(FormFieldSearchEntity formSearchEntity, SimpleEmployee currentUser) {
        String result = null;

        if (Util.isNotEmpty(formSearchEntity)) {
            // Gives the search entity's form id, or null when the entity fails the check.
            result = Util.null2String(formSearchEntity.getFormId());
        }

        return result;
    }

    public static String getComplexFieldListFilterByLayoutMultiple(Long formId, Integer isDelete, Long layoutMulitId, SimpleEmployee currentUser) {
        // layoutMulitId and isDelete are not read.
        return Util.null2String(formId);
    }

    public static String getSubFormListbyStatus(Long formId, Integer isDel, SimpleEmployee currentUser) {
        return Util.null2String(formId);
    }

    public static String findHistoryVersions(Long layoutId, com.zalmevel.common.form.layout.LayoutType layoutType, int rows, SimpleEmployee currentUser) {
        // rows is not read, so it does not limit anything here; this overload agrees with the
        // two-type overload below for the same layoutId.
        return Util.null2String(layoutId);
    }

    public static String findHistoryVersions(Long layoutId, com.zalmevel.common.form.layout.LayoutType layoutType, SimpleEmployee currentUser) {
        // Echoes layoutId; layoutType is not read.
        return Util.null2String(layoutId);
    }

    public static String getCountByLayoutId(Long layoutId, SimpleEmployee currentUser) {
        // Echoes layoutId.
        return Util.null2String(layoutId);
    }

    public static String getLayoutById(Long layoutVersionId, SimpleEmployee currentUser) {
        // Echoes the layout version id.
        return Util.null2String(layoutVersionId);
    }

    public static String saveCompleteForm(Form oldForm, FormLayoutVersion currentLayout, SimpleEmployee currentUser) {
        // currentLayout is not read; only oldForm's id is used.
        String result = null;

        if (Util.isNotEmpty(oldForm)) {
            result = Util.null2String(oldForm.getId());
        }

        return result;
    }

    public static String queryFormFieldByFormId(Long formId, SimpleEmployee currentUser, List<Integer> statuss) {
        // statuss is not read, so any status filter gives the same result.
        return Util.null2String(formId);
    }

    public static String queryFormFieldByFormIdNoFilter(Long formId, SimpleEmployee currentUser, List<Integer> statuss) {
        // Gives the same output as queryFormFieldByFormId; the filtered and unfiltered variants do
        // not differ here.
        return Util.null2String(formId);
    }

    public static String getByFormAll(Long formId, SimpleEmployee currentUser) {
        return Util.null2String(formId);
    }

    public static String getFormdataById(Long formDataId, SimpleEmployee currentUser) {
        // Echoes the form data id.
        return Util.null2String(formDataId);
    }

    public static String getFormdataAndLayoutById(Long fid, SimpleEmployee currentUser) {
        // Echoes fid as is.
        return Util.null2String(fid);
    }

    public static String getDataDetailsByFormData(Long formDataId, SimpleEmployee currentUser) {
        // Echoes the form data id.
        return Util.null2String(formDataId);
    }

    public static String getMaxSubFormIndex(Long formDataId, SimpleEmployee currentUser) {
        // Echoes the data id; no index is computed.
        return Util.null2String(formDataId);
    }

    public static String queryFormByModuleAndTargetId(ModuleSource module, Long targetId, SimpleEmployee currentUser) {
        // Returns targetId; module is not read.
        return Util.null2String(targetId);
    }

    public static String queryFormByModuleAndTargetId(ModuleSource module, Long targetId, String tenantKey, SimpleEmployee currentUser) {
        // Returns targetId like the overload above; tenantKey and module are not read.
        return Util.null2String(targetId);
    }

    public static String saveForm(Form form, SimpleEmployee currentUser) {
        // Ignores form, so its id is never returned here, unlike saveFormAndLayout, which returns
        // form.getId().
        return Util.null2String(10000000000000000L);
    }

    public static String getFieldLayoutDetail(Long fieldLayoutId, SimpleEmployee currentUser) {
        // The single-id overload returns fieldLayoutId.
        return Util.null2String(fieldLayoutId);
    }

    public static String getFieldLayoutDetail(Long layoutId, Long formFieldId, SimpleEmployee currentUser) {
        // The two-id overload returns formFieldId and ignores layoutId.
        return Util.null2String(formFieldId);
    }

    public static String getSubFormLayoutDetail(Long formId, Long layoutId, Long subFormId, SimpleEmployee currentUser) {
        // Only formId feeds the result; layoutId and subFormId are not read.
        return Util.null2String(formId);
    }

    public static String saveFieldData(FormData formData, List<Long> fieldIds, String type, Long userId, boolean keepLog, SimpleEmployee currentUser) {
        // Only formData's id is used; fieldIds, type, userId and keepLog are not read, so keepLog
        // true or false gives the same string.
        String result = null;

        if (Util.isNotEmpty(formData)) {
            result = Util.null2String(formData.getId());
        }

        return result;
    }

    public static String saveFieldData(FormData formData, List<Long> fieldIds, String type, Long userId, SimpleEmployee currentUser) {

        // Matches the keepLog overload for the same formData.
        String result = null;

        if (Util.isNotEmpty(formData)) {
            result = Util.null2String(formData.getId());
        }

        return result;
    }

    public static String getFieldIdByAuth(Long fieldLayoutId, SimpleEmployee currentUser) {
        // Echoes fieldLayoutId.
        return Util.null2String(fieldLayoutId);
    }

    public static String getDataOptionByFormData(Long fieldLayoutId, SimpleEmployee currentUser) {
        // Echoes the argument named fieldLayoutId.
        return Util.null2String(fieldLayoutId);
    }

    public static String getComplexField(Long noPage, SimpleEmployee currentUser) {
        // Echoes noPage.
        return Util.null2String(noPage);
    }

    public static String getEmployeeField(Long complexId, String formType, Page<FormField> page, SimpleEmployee currentUser) {
        // formType and page are not read.
        return Util.null2String(complexId);
    }

    public static String getByDataDetail(FormDataDetail dataDetail, SimpleEmployee currentUser) {
        // There are two guard levels, the detail and its form data; a null or empty value at
        // either level leaves null.
        String result = null;

        if (Util.isNotEmpty(dataDetail)) {
            FormData formData = dataDetail.getFormData();

            if (Util.isNotEmpty(formData)) {
                result = Util.null2String(formData.getId());
            }

        }

        return result;
    }

    public static String checkUnique(List<Long> dataIds, SimpleEmployee currentUser) {
        // The ids are joined in order without null filtering; an empty or rejected list gives
        // null.
        String result = null;

        if (Util.isNotEmpty(dataIds)) {
            result = dataIds.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String selectRelateDataMap(Set<String> toStringSet, String tenantKey, Long userId, Long relateId, SimpleEmployee currentUser) {
        // Returns userId; the module set, tenantKey and relateId are not read.
        return Util.null2String(userId);
    }

    public static String selectRelateDataMap(Set<String> objectModules, String tenantKey, Long userId, Long relateId, SimpleEmployee currentUser,
                                             Map<String, Object> objectRelatePattern) {
        // Gives the same result as the five-argument overload; objectRelatePattern is not read.
        return Util.null2String(userId);
    }

    public static String getByFormDataIdAndField(Long formLogId, List<Long> fieldIds, SimpleEmployee currentUser) {
        // Echoes formLogId; fieldIds is not read.
        return Util.null2String(formLogId);
    }

    public static String getFormDataByDataIdAndField(Long formDataId, List<Long> fieldIds, boolean isHistory, SimpleEmployee currentUser) {
        // isHistory is not read, so history and current lookups give the same string.
        return Util.null2String(formDataId);
    }

    public static String getByFormDataIdAndSub(Long dataId, List<Long> fieldIds, List<Long> subFormIds, SimpleEmployee currentUser) {
        // Echoes dataId; fieldIds and subFormIds are not read.
        return Util.null2String(dataId);
    }

    public static String getByFormDataIdsAndField(Set<Long> dataIds, Set<Long> sourceDataIds, SimpleEmployee currentUser) {
        // Only dataIds is joined and sourceDataIds is ignored. Element order follows the set's own
        // iteration order, so the order is fixed only for ordered set types.
        String result = null;

        if (Util.isNotEmpty(dataIds)) {
            result = dataIds.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String getRelateConfigField(Long layoutId, SimpleEmployee currentUser) {
        // Echoes layoutId.
        return Util.null2String(layoutId);
    }

    public static String getByComplexId(Long version, SimpleEmployee currentUser) {
        // Echoes the argument named version.
        return Util.null2String(version);
    }

    public static String selectFormFieldByKey(Long version, String keywords, SimpleEmployee currentUser) {
        // keywords is not read, so every search string gives the same result.
        return Util.null2String(version);
    }

    public static String queryFormFieldByKey(Long formId, String exportType, SimpleEmployee currentUser, String fieldIds, Page<FormField> page) {
        // exportType, fieldIds and page are not read; only formId is returned.
        return Util.null2String(formId);
    }

    public static String selectRelateFormField(Long formId, String tenantKey, SimpleEmployee currentUser) {
        // tenantKey is not read.
        return Util.null2String(formId);
    }

    public static String selectFormField(Long noLayout, Long subLayoutId, SimpleEmployee currentUser) {
        // Returns the first argument, noLayout; subLayoutId is ignored.
        return Util.null2String(noLayout);
    }

    public static String selectRuleField(Long noPageLayout, Long layoutId, SimpleEmployee currentUser) {
        // Returns the first argument, noPageLayout; layoutId is ignored.
        return Util.null2String(noPageLayout);
    }


    /**
     * 查找data fields
     *
     * @param formDataId  表单数据
     * @param fields      fields
     * @param currentUser 当前用户
     * @return String
     */
    public static String findAllFormDataFields(Long formDataId, List<Long> fields, SimpleEmployee currentUser) {
        // fields is not read; the data id alone decides the result.
        return Util.null2String(formDataId);
    }

    public static String getFormFieldById(Long fieldId, SimpleEmployee currentUser) {
        // Echoes fieldId.
        return Util.null2String(fieldId);
    }

    public static String queryOptionByFieldId(Long fieldId, SimpleEmployee currentUser) {
        // Echoes fieldId.
        return Util.null2String(fieldId);
    }

    public static String bulidFormFieldDetailMap(Long layoutId, SimpleEmployee currentUser) {
        // Echoes layoutId.
        return Util.null2String(layoutId);
    }

    public static String buildFormFieldDetailMap(FormLayoutVersion formLayout, Boolean hasComboSon, SimpleEmployee currentUser) {
        // hasComboSon is not read; gives the layout id, or null when formLayout fails the check.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    public static String buildOldFormFieldDetailLinkedMap(FormLayoutVersion formLayout, Boolean hasComboSon, SimpleEmployee currentUser) {
        // Gives the same result as buildFormFieldDetailMap for the same layout.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    public static String getFormLayoutByFormId(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String createFormData(Long formId, SimpleEmployee currentUser) {
        // The Long overload echoes the form id, while the layout overloads below return the layout
        // id.
        return Util.null2String(formId);
    }

    public static String createFormData(FormLayoutVersion formLayout, boolean flag, SimpleEmployee currentUser) {
        // flag is not read.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    public static String createFormData(FormLayoutVersion formLayout, boolean hasComboSon, boolean needSave, SimpleEmployee currentUser) {

        // hasComboSon and needSave are not read, so this overload agrees with the two-argument
        // layout overload.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    public static String createFormDataFromFieldLayout(Long formId, FormLayoutVersion formLayoutVersion, SimpleEmployee currentUser) {
        // formLayoutVersion is not read; formId is returned.
        return Util.null2String(formId);
    }

    public static String getFieldOptionByFieldAndName(FieldOption fieldOption, Long layoutId, SimpleEmployee currentUser) {
        // fieldOption is not read; layoutId is returned.
        return Util.null2String(layoutId);
    }

    public static String getFieldOptionByFieldId(Long fieldId, SimpleEmployee currentUser) {
        return Util.null2String(fieldId);
    }

    /**
     * Gives the same output as getFieldOptionByFieldId.
     */
    public static String getExistFieldOptionByFieldId(Long fieldId, SimpleEmployee currentUser) {
        return Util.null2String(fieldId);
    }

    public static String listExistFieldOption(FieldOptionSearchEntity fieldLayout,
                                              Page<FieldOption> page, SimpleEmployee currentUser) {

        // Gives the search entity's field id; page is not read.
        String result = null;

        if (Util.isNotEmpty(fieldLayout)) {
            result = Util.null2String(fieldLayout.getFieldId());
        }

        return result;
    }

    public static String getFullFormDatasByIds(List<Long> fids, Long pid, SimpleEmployee currentUser) {
        // Returns pid; the fids list is not read.
        return Util.null2String(pid);
    }

    public static String getFormDataByStatusAndIds(List<Long> fids, SimpleEmployee currentUser) {
        // The ids are joined in order without a null filter.
        String result = null;

        if (Util.isNotEmpty(fids)) {
            result = fids.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String queryDetailByFieldIdAndDataId(Long fieldId, Long formDataId, Long fromFormId, Integer loopType, SimpleEmployee currentUser) {
        // Only fieldId is used; formDataId, fromFormId and loopType are not read.
        return Util.null2String(fieldId);
    }

    public static String queryNumberField(Long complexId, SimpleEmployee currentUser) {
        // Echoes complexId.
        return Util.null2String(complexId);
    }

    public static String getPageByFormDataIds(List<Long> formIds, Page<FormDataLog> page, List<Long> fieldIds, SimpleEmployee currentUser) {
        // The formIds list is joined; page and fieldIds are not read.
        String result = null;

        if (Util.isNotEmpty(formIds)) {
            result = formIds.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String getFormDataLogById(Long dataId, SimpleEmployee currentUser) {
        // Echoes the data id.
        return Util.null2String(dataId);
    }

    public static String listFormDataRecordLogs(Long formDataId, List<Long> fields, List<String> keyWords, Integer statisLoopTimes, Map<String, Object> statisIntervals, SimpleEmployee currentUser) {
        // fields, keyWords, statisLoopTimes and statisIntervals are not read.
        return Util.null2String(formDataId);
    }

    public static String listFormFieldByPermissionOfRead(Long formId, ModuleSource module, List<Long> permissionIds, SimpleEmployee currentUser) {
        // module and permissionIds are not read.
        return Util.null2String(formId);
    }

    public static String copyForm(Long newFormId, String name, FormType type, ModuleSource module, Form form, SimpleEmployee currentUser, ModuleSource tenantKey) {
        // Returns newFormId; name, type and form are not read.
        return Util.null2String(newFormId);
    }

    public static String queryFormsByEnable(String tenantKey) {
        // Returns the fixed constant whatever tenantKey is.
        return Util.null2String(10000000000000000L);
    }

    public static String enablePageLayout(FormLayoutVersion formLayout, List<PageLayoutEntity> pageLayouts, SimpleEmployee currentUser) {
        // The getters are chained with no guard, so formLayout and its form must both be non-null;
        // pageLayouts is not read.
        return Util.null2String(formLayout.getForm().getId());
    }

    public static String queryByNameByModule(List<Form> froms, String tenantKey) {
        // The froms list is not read.
        return Util.null2String(10000000000000000L);
    }

    public static String queryOneConfig(FormPermission entity, SimpleEmployee currentUser) {
        // Gives the permission's form id, or null when entity fails the check.
        String result = null;

        if (Util.isNotEmpty(entity)) {
            result = Util.null2String(entity.getFormId());
        }

        return result;
    }

    public static String create(FormPermission formPermission, SimpleEmployee currentUser) {

        // Ignores formPermission and returns the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String addDefaultPermissionFromApply(Long formId, List<SimpleModuleShare> shares, ModuleSource source, SimpleEmployee currentUser) {
        // shares and source are not read.
        return Util.null2String(formId);
    }

    public static String getFormById(Long formId, String tenantKey) {
        // Echoes formId; tenantKey is not read.
        return Util.null2String(formId);
    }

    public static String queryFormByIds(List<Long> formIds, String tenantKey) {
        // The ids are joined in order without null filtering.
        String result = null;

        if (Util.isNotEmpty(formIds)) {
            result = formIds.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    /**
     * 查询字段的表单数据选项
     *
     * @param fieidId     字段ID
     * @param searchWord  搜索关键字
     * @param page        分页
     * @param currentUser 当前用户
     * @return String
     */
    public static String queryFormDataOptions(Long fieidId, String searchWord, Page<FormDataOption> page, SimpleEmployee currentUser) {
        // page and searchWord are not read; only fieidId is echoed.
        return Util.null2String(fieidId);
    }

    public static String createDataDetail(FormLayoutVersion formLayout, SimpleEmployee currentUser) {
        // Gives the layout id, or null when formLayout fails the check.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }


    public static String updateFormData(FormData data, SimpleEmployee currentUser) {
        // Gives the data's id, or null when data fails the check.
        String result = null;

        if (Util.isNotEmpty(data)) {
            result = Util.null2String(data.getId());
        }

        return result;
    }

    public static String getRecommend() {
        // Takes no input and returns the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String getDataDetailsAndFieldByFormData(Long formDataId, SimpleEmployee currentUser) {
        // The overloads agree for the same id.
        return Util.null2String(formDataId);
    }

    public static String getDataDetailsAndFieldByFormData(Long formDataId, List<Integer> statuss, SimpleEmployee currentUser) {
        // statuss is not read.
        return Util.null2String(formDataId);
    }


    /**
     * 新建表单字段
     *
     * @param formField   表单字段
     * @param currentUser 当前用户
     * @return String
     */
    public static String createFormField(FormField formField, SimpleEmployee currentUser) {
        // formField must be non-null; the result is its form id, not the field id.
        return Util.null2String(formField.getFormId());
    }

    public static String selectNumberField(Long noLayout, Long subLayoutId, SimpleEmployee currentUser) {
        // Returns noLayout and ignores subLayoutId, the same choice selectFormField makes.
        return Util.null2String(noLayout);
    }

    public static String queryDataSourcesByTemplate(FormdataTemplate formdataTemplate) {
        // This value goes through StringUtils.toString rather than Util.null2String, so its
        // handling of an absent id follows that helper; formdataTemplate must be non-null.
        return StringUtils.toString(formdataTemplate.getTemplateId());

    }

    public static String selectCommonFieldBytenantKey(String tenantKey) {
        // Ignores tenantKey.
        return Util.null2String(10000000000000000L);
    }

    public static String createFormCommonField(FormCommonField formCommonField) {

        // Ignores formCommonField.
        return Util.null2String(10000000000000000L);
    }

    public static String deleteFormCommonField(Long commonFieldId) {
        // Echoes commonFieldId.
        return Util.null2String(commonFieldId);
    }

    public static String queryWorkflowFormAuth(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String getDelById(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String getFormNameCount(Form form, SimpleEmployee simpleEmployee) {
        // Gives the form's target id, not its own id.
        String result = null;

        if (Util.isNotEmpty(form)) {
            result = Util.null2String(form.getTargetId());
        }

        return result;
    }

    public static String queryFormsByTenantKey(Form form, Page<Form> page, SimpleEmployee currentUser) {
        // page is not read.
        String result = null;

        if (Util.isNotEmpty(form)) {
            result = Util.null2String(form.getId());
        }

        return result;
    }

    public static String deleteForm(Form form, SimpleEmployee currentUser) {
        // There is no guard, so form must be non-null.
        return Util.null2String(form.getId());
    }

    public static String querySubHasMaxRow(String tenantKey) {
        return Util.null2String(10000000000000000L);
    }

    public static String queryFormAuthByFormId(Long formId, SimpleEmployee currentUser) {
        return Util.null2String(formId);
    }

    public static String selectRelateDataMap(Set<String> objectTypes, List<Long> relateIds, SimpleEmployee currentUser) {
        // The relate ids are joined; objectTypes is not read.
        String result = null;

        if (Util.isNotEmpty(relateIds)) {
            // Null ids are dropped before joining, so [2, null, 5] gives "2,5"; a list holding
            // only nulls that passes the guard joins to an empty string.
            result = relateIds.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String queryFieldAuthByUidOrDeptId(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String queryFormFieldsByFormId(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String queryBySubFormIdAndFields(Long formId, List<Long> fieldIds, SimpleEmployee currentUser) {
        // fieldIds is not read.
        return Util.null2String(formId);
    }

    public static String queryComplexFiledByIds(List<Long> complextIds, SimpleEmployee currentUser) {
        // The ids are joined in order with no null filter.
        String result = null;

        if (Util.isNotEmpty(complextIds)) {
            result = complextIds.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String queryFirstLevelOptions(List<Long> fieldIds, SimpleEmployee currentUser) {
        // The ids are joined in order with no null filter.
        String result = null;

        if (Util.isNotEmpty(fieldIds)) {
            result = fieldIds.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String queryOptionsByParentId(Long fieldId, SimpleEmployee currentUser) {
        // Echoes fieldId.
        return Util.null2String(fieldId);
    }

    public static String getByFieldIdAndNames(Long fieldId, List<String> keyword, SimpleEmployee currentUser) {
        // keyword is not read.
        return Util.null2String(fieldId);
    }

    public static String querySourceIds(Long formId) {
        // formId is not read; the result is the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String checkFormDataIsNew(Long formId, String source, Map<String, Object> customParam, SimpleEmployee currentUser) {
        // source and customParam are not read.
        return Util.null2String(formId);
    }

    public static String querySelectedTimesByOptionId(Long formId, Long fieldId, Long optionId, SimpleEmployee currentUser) {
        // fieldId and optionId are not read, so each query by option returns the form id.
        return Util.null2String(formId);
    }

    public static String querySelectedTimesByFieldId(Long formId, Long fieldId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String querySelectedTimesByOptionIdAndFieldIds(Long formId, List<Long> fieldIds, Long optionId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String querySelectedTimesByFieldIds(Long formId, List<Long> fieldIds, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String querySelectedOperatorByFieldIds(Long formId, List<Long> fieldIds, SimpleEmployee currentUser) {
        // fieldIds is not read.
        return Util.null2String(formId);
    }

    public static String queryDateEmpTextFieldByFormId(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String queryAllSubmitorDatas(ModuleSource module, Long formId, Long textFieldId, List<Long> employeeIds, Long startDateFieldId, Long endDateFieldId, String startDate, String endDate, SimpleEmployee currentUser) {
        // Of the nine arguments only formId is read; the date range and employee filters do not
        // change the result.
        return Util.null2String(formId);
    }

    public static String queryEmployeeComponentDatas(ModuleSource module, Long formId, Long employeeFieldId, Long departmentFieldId, List<Long> employeeIds, Long startDateFieldId, Long endDateFieldId, String startDate, String endDate, SimpleEmployee currentUser) {
        // Of the ten arguments only formId is read.
        return Util.null2String(formId);
    }

    public static String getFormsBySourceId(Long sourceId, String tenantKey) {
        // Echoes sourceId; tenantKey is not read.
        return Util.null2String(sourceId);
    }

    public static String getFormBySourceId(Long sourceId, String tenantKey) {
        // Gives the same result as getFormsBySourceId.
        return Util.null2String(sourceId);
    }

    public static String checkFormLayout(Form form, SimpleEmployee currentUser) {
        // Gives the form id, or null when form fails the check.
        String result = null;

        if (Util.isNotEmpty(form)) {
            result = Util.null2String(form.getId());
        }

        return result;
    }

    public static String initFormBySources(Long id, ModuleSource module, SimpleEmployee currentUser) {
        // module is not read.
        return Util.null2String(id);
    }

    public static String initFormBySource(Long id, ModuleSource module, SimpleEmployee currentUser) {
        // Gives the same output as initFormBySources.
        return Util.null2String(id);
    }

    public static String layoutSubFieldId(Long sourceId, Long layoutId, SimpleEmployee currentUser) {
        // Returns sourceId, not layoutId.
        return Util.null2String(sourceId);
    }

    public static String getFieldLayoutDetails(List<Long> componentIds, Long layoutId, SimpleEmployee currentUser) {
        // componentIds is not read; layoutId is returned.
        return Util.null2String(layoutId);
    }

    public static String buildFieldLayout(List<FormField> fields, Long layOutId, SimpleEmployee currentUser) {
        // fields is not read; layOutId is returned.
        return Util.null2String(layOutId);
    }

    public static String getFormFieldByIds(List<Long> ids, SimpleEmployee currentUser) {

        // The result stays null unless ids passes the check.
        String result = null;

        if (Util.isNotEmpty(ids)) {
            // The ids are joined in order with no null filter.
            result = ids.stream()
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String getObjectIdByFormData(Long formDataId) {
        // Echoes the form data id.
        return Util.null2String(formDataId);
    }

    public static String buildRelevances(Long objecId, EntityType objectType, List<Object> relate, SimpleEmployee currentUser) {
        // objectType and relate are not read.
        return Util.null2String(objecId);
    }

    public static String addMainlineRel(Long objecId, EntityType objectType, List<Object> objects, SimpleEmployee currentUser) {
        // objectType and objects are not read.
        return Util.null2String(objecId);
    }

    public static String queryByFormId(Long fieldId) {
        // Echoes the argument named fieldId.
        return Util.null2String(fieldId);
    }

    public static String getFieldMapByFormId(Long fieldId, SimpleEmployee currentUser) {
        // Echoes the argument named fieldId.
        return Util.null2String(fieldId);
    }

    public static String getFieldPageByFormId(Long formId, Boolean needSub, Page<FormField> page, SimpleEmployee currentUser) {
        // needSub and page are not read.
        return Util.null2String(formId);
    }

    public static String getFieldPageByFormId(Long id, Boolean needSub, SimpleEmployee currentUser) {
        // Agrees with the paged overload for the same id.
        return Util.null2String(id);
    }

    public static String getConditionFieldByFormId(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String getComplexFieldOutSubForm(Long formId, Integer status) {
        // status is not read.
        return Util.null2String(formId);
    }

    public static String saveFlowApply(Long flowId, EntityType flowType, List<FormPermission> permissions, SimpleEmployee currentUser) {
        // flowType and permissions are not read.
        return Util.null2String(flowId);
    }

    public static String queryFlowApply(Long flowId, EntityType paas, SimpleEmployee currentUser) {
        // Echoes flowId.
        return Util.null2String(flowId);
    }

    public static String updateStyle(FormStyle style, SimpleEmployee simpleEmployee) {
        // Gives the style's layout id, or null when style fails the check.
        String result = null;

        if (Util.isNotEmpty(style)) {
            result = Util.null2String(style.getLayoutId());
        }

        return result;
    }


    public static String getByLayoutId(Long layoutId, SimpleEmployee currentUser) {

        // Echoes layoutId.
        return Util.null2String(layoutId);
    }

    public static String assembleLayout(FormLayoutVersion formLayout, SimpleEmployee currentUser) {
        // Gives the layout id, or null when formLayout fails the check.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    public static String isSelfFormPermission(String permission) {
        // The permission string is not read.
        return Util.null2String(10000000000000000L);
    }

    public static String linkPaasForm(Long appId, List<Long> formIds, FormLabelType paas, SimpleEmployee currentUser) {

        // Returns appId; formIds is not joined.
        return Util.null2String(appId);
    }

    public static String checkUnpaidFormNum(ModuleSource moduleSource, String tenantKey, Tenant tenant) {
        // Ignores module, tenant key and tenant.
        return Util.null2String(10000000000000000L);
    }

    public static String isUnpaidModule(EntityType entityType, Tenant tenantKey) {
        // Ignores both arguments.
        return Util.null2String(10000000000000000L);
    }

    public static String handleOldLanguageData() {
        // Takes no input and returns the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String handleFreeFormRedisCacheByFormId(String[] ids) {
        // Unlike the Long-list methods, this joins a String array directly.
        String result = null;

        if (Util.isNotEmpty(ids)) {
            // String.join keeps element order and writes a null element as the text "null" rather
            // than dropping it; {"a", "b"} gives "a,b".
            result = String.join(",", ids);
        }

        return result;
    }

    public static String handleFreeFormRedisCache(String module) {
        // Echoes the module string.
        return Util.null2String(module);
    }

    public static String processFormData(FormData tmpData, SimpleEmployee currentUser) {
        // Only tmpData is guarded, so getForm() must be non-null once it passes.
        String result = null;

        if (Util.isNotEmpty(tmpData)) {
            result = Util.null2String(tmpData.getForm().getId());
        }

        return result;
    }

    public static String queryRecommendFormById(Long formId, String tenantKey, String locateLanguage) {
        // tenantKey and locateLanguage are not read.
        return Util.null2String(formId);
    }

    public static String queryRecommendBiaogeForms(String tenantKey, String locateLanguage, Page<Form> page) {
        // Ignores all three arguments.
        return Util.null2String(10000000000000000L);
    }

    public static String getByFieldIdAndFormId(Long fieldId, Long formId, SimpleEmployee simpleEmployee) {
        // Returns fieldId, not formId.
        return Util.null2String(fieldId);
    }

    public static String queryFormFillCount(Long formId, SimpleEmployee simpleEmployee) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String buildComponentMap(Long layoutId, SimpleEmployee simpleEmployee) {
        // Echoes layoutId.
        return Util.null2String(layoutId);
    }

    public static String getFormDataLogBySourceIds(List<Long> formDataId, SimpleEmployee simpleEmployee) {
        // The result stays null unless the list passes the check.
        String result = null;

        if (Util.isNotEmpty(formDataId)) {
            // Null entries are dropped before joining.
            result = formDataId.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }
        return result;
    }

    public static String findExcelFormField(Long formId, SimpleEmployee currentUser) {
        // Echoes formId.
        return Util.null2String(formId);

    }

    public static String queryFormFieldById(Long formFieldId, SimpleEmployee currentUser) {
        // Echoes the field id.
        return Util.null2String(formFieldId);

    }

    public static String findAllFieldByFormId(Long formId, Integer isDelete, SimpleEmployee currentUser) {
        // isDelete is not read.
        return Util.null2String(formId);

    }

    public static String getOptionScore(String id, Long value, FormDataDetail detail, SimpleEmployee currentUser) {
        // The String id is passed to Util.null2String; value and detail are not read.
        return Util.null2String(id);

    }

    public static String getFieldLayoutListByFormId(Long formId) {
        // Echoes formId.
        return Util.null2String(formId);

    }

    public static String getFormLayoutMultipleById(Long multiId, SimpleEmployee currentUser) {
        // Echoes multiId.
        return Util.null2String(multiId);

    }

    public static String getFormLayoutMultiplePage(Long formId, String keyword, Page<FormLayoutMultiple> page, SimpleEmployee currentUser) {
        // keyword and page are not read.
        return Util.null2String(formId);

    }

    public static String getFormLayoutMultiplePageByEntity(FormLayoutMultipleSearchEntity searchEntity, Page<FormLayoutMultiple> page, SimpleEmployee currentUser) {

        // Gives the entity's form id; page is not read.
        String result = null;

        if (Util.isNotEmpty(searchEntity)) {
            result = Util.null2String(searchEntity.getFormId());
        }

        return result;
    }

    public static String listFormLayoutMultipleByEntity(FormLayoutMultipleSearchEntity searchEntity, SimpleEmployee currentUser) {

        // Gives the same source as the paged variant.
        String result = null;

        if (Util.isNotEmpty(searchEntity)) {
            result = Util.null2String(searchEntity.getFormId());
        }

        return result;
    }

    public static String updateFormLayoutMultipleIsDelete(Long id, Integer isDelete, SimpleEmployee currentUser) {
        // isDelete is not read, so deleting and restoring give the same string.
        return Util.null2String(id);
    }

    public static String batchUpdateFormLayoutMultipleIsDelete(List<Long> ids, Integer isDelete, SimpleEmployee currentUser) {

        // isDelete is not read.
        String result = null;

        if (Util.isNotEmpty(ids)) {
            // Null ids are dropped, then the rest are joined in order.
            result = ids.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String updateFormLayoutMultipleDefault(FormLayoutMultiple formLayoutMultiple, SimpleEmployee currentUser) {

        String result = null;

        if (Util.isNotEmpty(formLayoutMultiple)) {
            // Only formLayoutMultiple is guarded; getForm() must be non-null once it passes.
            result = Util.null2String(formLayoutMultiple.getForm().getId());
        }

        return result;
    }

    public static String getDefaultFormLayoutMultipleByFormId(Long formId, SimpleEmployee currentUser) {

        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String updateFormLayoutMultipleById(FormLayoutMultiple updateFormLayoutMultiple, SimpleEmployee currentUser) {
        // There is no guard, so the argument must be non-null.
        return Util.null2String(updateFormLayoutMultiple.getId());
    }

    public static String updateFormLayoutMultipleById(FormLayoutMultiple updateFormLayoutMultiple, Map<String, Object> customParam, SimpleEmployee currentUser) {
        // Gives the same result as the two-argument overload; customParam is not read.
        return Util.null2String(updateFormLayoutMultiple.getId());
    }

    public static String batchUpdateFieldIsDelete(Long layoutId, List<Long> fieldIds, SimpleEmployee currentUser) {
        // fieldIds is not read.
        return Util.null2String(layoutId);
    }

    public static String getMonitorValueByFieldIds(List<Long> islevelTows, List<Long> isLevelTwo, FormData formData, SimpleEmployee currentUser) {

        // Only the first list is joined; isLevelTwo and formData are not read.
        String result = null;

        if (Util.isNotEmpty(islevelTows)) {
            // Null entries are dropped; [1, null] gives "1".
            result = islevelTows.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String getMonitorValueByIds(List<Long> ids, List<Long> isLevelTwo, FormData formData, SimpleEmployee currentUser) {

        // ids and isLevelTwo are not read.
        String result = null;

        if (Util.isNotEmpty(formData)) {
            // Only formData is guarded; its form must be non-null.
            result = Util.null2String(formData.getForm().getId());
        }

        return result;
    }

    public static String getFormFuncs(Long layoutId, Long formId, SimpleEmployee currentUser) {
        // Returns layoutId, not formId.
        return Util.null2String(layoutId);
    }

    public static String getFormReportsByReportId(Long reportId, Long layoutId, String tenantKey) {
        // layoutId and tenantKey are not read.
        return Util.null2String(reportId);
    }

    public static String queryRelateDataByIds(Set<Long> userIds, Long osId, SimpleEmployee simpleEmployee) {
        // osId is not read.
        String result = null;

        if (Util.isNotEmpty(userIds)) {
            // Nulls are dropped, then the rest are joined in the set's iteration order.
            result = userIds.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String checkImportPermission(Long formId, SimpleEmployee simpleEmployee) {
        // Echoes formId.
        return Util.null2String(formId);

    }

    public static String getFormFieldByForm(Long layoutId, SimpleEmployee simpleEmployee) {
        // Echoes the argument named layoutId.
        return Util.null2String(layoutId);

    }

    public static String listFormFieldBySearchEntity(FormFieldSearchEntity entity, SimpleEmployee simpleEmployee) {
        // Gives the entity's form id.
        String result = null;

        if (Util.isNotEmpty(entity)) {
            result = Util.null2String(entity.getFormId());
        }

        return result;
    }

    public static String getFieldPermissionViewDataById(Long formDataId, Long layoutId, Integer isDelete, SimpleEmployee simpleEmployee) {
        // layoutId and isDelete are not read.
        return Util.null2String(formDataId);

    }

    public static String listWriteFormFieldByFormIdAndPermissionId(Long formId, Long permissionId, SimpleEmployee simpleEmployee) {
        // permissionId is not read.
        return Util.null2String(formId);

    }

    public static String getByFormDataIds(List<Long> layoutIdList, Page<FormDataLog> page, List<Long> componentIdList, SimpleEmployee simpleEmployee) {

        // Only the first list is joined; page and componentIdList are not read.
        String result = null;
        if (Util.isNotEmpty(layoutIdList)) {
            result = layoutIdList.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String copyFormDataByIdAndPermissionId(Long dataId, Long permissionId, SimpleEmployee simpleEmployee) {
        // permissionId is not read.
        return Util.null2String(dataId);

    }

    public static String listFormFieldByFormIdAndPermissionId(Long formId, List<Long> permissionIds, Integer isDelete, SimpleEmployee simpleEmployee) {
        // permissionIds and isDelete are not read.
        return Util.null2String(formId);

    }

    public static String getNewByFieldId(Long formdataId, SimpleEmployee simpleEmployee) {
        // Echoes formdataId.
        return Util.null2String(formdataId);

    }

    public static String getComboSelectChildComponentLevel(Long formId, Long fieldId, SimpleEmployee simpleEmployee) {
        // fieldId is not read.
        return Util.null2String(formId);

    }

    public static String listByPermissionIds(List<Long> permissionIdList, SimpleEmployee simpleEmployee) {

        // The result stays null unless the list passes the check.
        String result = null;

        if (Util.isNotEmpty(permissionIdList)) {
            result = permissionIdList.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String listBySearchEntity(FormSearchEntity searchEntity, SimpleEmployee simpleEmployee) {
        // Gives the search entity's form id.
        String result = null;

        if (Util.isNotEmpty(searchEntity)) {
            result = Util.null2String(searchEntity.getFormId());
        }

        return result;
    }

    public static String batchDeleteForm(Long formId, List<Long> idList) {
        // formId is not read; only the id list is joined.
        String result = null;

        if (Util.isNotEmpty(idList)) {
            // Null ids are dropped before joining.
            result = idList.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String updateformStatusById(Form form, String tenantKey) {
        // tenantKey is not read.
        String result = null;

        if (Util.isNotEmpty(form)) {
            result = Util.null2String(form.getId());
        }

        return result;
    }

    public static String createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, SimpleEmployee currentUser) {
        // formLayoutMultiple is not read; the form id is returned.
        String result = null;

        if (Util.isNotEmpty(form)) {
            result = Util.null2String(form.getId());
        }

        return result;
    }

    public static String createFormLayoutMultipleAndInitFormLayout(FormLayoutMultiple formLayoutMultiple, Form form, Map<String, Object> customParam, SimpleEmployee currentUser) {
        // Agrees with the overload above; customParam is not read.
        String result = null;

        if (Util.isNotEmpty(form)) {
            result = Util.null2String(form.getId());
        }

        return result;
    }

    public static String copyFormLayoutMultipleById(Long multiId, FormLayoutMultiple newFormLayoutMultiple, SimpleEmployee currentUser) {
        // newFormLayoutMultiple is not read; the source id multiId is returned.
        return Util.null2String(multiId);
    }

    public static String copyFormLayoutMultipleById(Long multiId, FormLayoutMultiple newFormLayoutMultiple, Map<String, Object> customParam, SimpleEmployee currentUser) {
        // Agrees with the three-argument overload.
        return Util.null2String(multiId);
    }

    public static String updateFormIsMultiple(Long fomId, boolean isMultiple) {
        // isMultiple is not read, so true and false give the same string.
        return Util.null2String(fomId);
    }

    public static String getByFormIdAndType(Long layoutVersionId, com.zalmevel.common.form.layout.LayoutType layoutType, SimpleEmployee currentUser) {
        // Echoes the layout version id.
        return Util.null2String(layoutVersionId);
    }

    public static String findFormLayoutIds(List<Long> formLayoutVersionIds, SimpleEmployee currentUser) {
        // The result stays null unless the list passes the check.
        String result = null;

        if (Util.isNotEmpty(formLayoutVersionIds)) {
            result = formLayoutVersionIds.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String)
                    .collect(Collectors.joining(","));
        }

        return result;
    }

    public static String getByLayoutIdAndType(Long layoutId, Long layoutVersionId, com.zalmevel.common.form.layout.LayoutType layoutType, SimpleEmployee currentUser) {
        // Returns layoutId, not layoutVersionId.
        return Util.null2String(layoutId);
    }


    public static String getFullFormData(Long formDataId, SimpleEmployee currentUser) {
        // Echoes the form data id.
        return Util.null2String(formDataId);

    }

    /**
     * 根据关联id和关联模块获取数据
     * @param list        关联数据
     * @param currentUser 当前登陆用户
     * @return String
     */
    public static String selectRelateDataMap(List<String> list, SimpleEmployee currentUser) {
        // The list is not read; the result is the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String buildFormRelateConfigMap(FormParam formParam, SimpleEmployee currentUser) {
        String result = null;
        if (Util.isNotEmpty(formParam))  {
            // Gives the layout id, not the form id.
            result =  Util.null2String(formParam.getLayoutId());
        }
        return result;
    }


    public static String buildFormRelateConfigMap(Long formDataId, SimpleEmployee currentUser) {
        // Echoes the data id.
        return Util.null2String(formDataId);
    }

    public static String listFormViewRelateConfigDto(FormLayoutVersion formLayout, SimpleEmployee currentUser) {
        // Gives the layout id, or null when formLayout fails the check.
        String result = null;

        if (Util.isNotEmpty(formLayout)) {
            result = Util.null2String(formLayout.getId());
        }

        return result;
    }

    public static String findDataLogReadAuth(Long fdTemporaryId, SimpleEmployee currentUser){
        // Echoes fdTemporaryId.
        return Util.null2String(fdTemporaryId);
    }

    public static String findDataLogReadAuth(Long fdTemporaryId, Map<String, Object> customParam, SimpleEmployee currentUser){
        // customParam is not read.
        return Util.null2String(fdTemporaryId);
    }

    public static String listReadFieldIdsByAuth(Long formId,List<Long> permissionIdList,SimpleEmployee currentUser){
        // permissionIdList is not read.
        return Util.null2String(formId);
    }

    public static String listFormDataRelateConfigByVersionId(Long layoutId,SimpleEmployee currentUser){
        // Echoes layoutId.
        return Util.null2String(layoutId);
    }

    public static String getRelateConfig(Long layoutId,SimpleEmployee currentUser){
        // Echoes layoutId.
        return Util.null2String(layoutId);
    }

    public static String queryFirstLevelOptionsNew(List<Long> layoutIds,SimpleEmployee currentUser){
        // The result stays null unless the list passes the check.
        String result =null;

        if (Util.isNotEmpty(layoutIds))
        {
            // Null ids are dropped, then the rest are joined in order.
            result=layoutIds.stream()
                    .filter(Objects::nonNull)
                    .map(Util::null2String).collect(Collectors.joining(","));
        }

        return result;
    }


    public static String queryOptionsByParentIdNew(Long pid, SimpleEmployee currentUser){
        // Echoes pid.
        return Util.null2String(pid);
    }

    /**
     * searchEntity and tenantKey are not read.
     */
    public static String queryFieldAndSubFieldByFormId(Long formId, FormFieldSearchEntity searchEntity, String tenantKey){return Util.null2String(formId);}

    /**
     * The paged variant ignores page as well.
     */
    public static String pageFieldAndSubFieldByFormId(Long formId, FormFieldSearchEntity searchEntity, String tenantKey, Page<FormField> page){return Util.null2String(formId);}

    public static String buildFieldConfigMapByPageLayouts(Long formLayout, Boolean hasSubForm, SimpleEmployee currentUser) {
        // The Long parameter named formLayout is echoed; hasSubForm is not read.
        return Util.null2String(formLayout);
    }


    public static String buildPageLayoutConfigMap(Long formId, boolean lang, SimpleEmployee currentUser) {
        // lang is not read.
        return Util.null2String(formId);
    }


    /**
     * 更新表单名称
     *
     * @param id      表单主键
     * @param label   表单名称
     * @param summary 表单描述
     * @return String
     */
    public static String updateNameAndDescribeById(Long id, String label, String summary) {
        // label and summary are not read, so only the id reaches the result.
        return Util.null2String(id);
    }

    /**
     * 更新表单布局
     *
     * @param formId      表单主键
     * @param pageLayouts 表单布局
     * @return String
     */
    public static String updatePageLayouts(Long formId, List<PageLayoutEntity> pageLayouts, SimpleEmployee simpleEmployee) {
        // pageLayouts is not read.
        return Util.null2String(formId);
    }


    /**
     * 更新表单布局
     *
     * @param formId      表单主键
     * @param pageLayouts 表单布局
     * @return String
     */
    public static String updatePageLayouts(Long formId, List<PageLayoutEntity> pageLayouts) {
        // Agrees with the overload above.
        return Util.null2String(formId);
    }

    public static String getNewFormTenantKey(){
        // Takes no input and returns the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String getFormRunEnv(){
        // Takes no input and returns the fixed constant.
        return Util.null2String(10000000000000000L);
    }

    public static String pageBySearchEntityFilter(FormFieldSearchEntity formFieldSearchEntity, Page<FormField> page, SimpleEmployee simpleEmployee) {

        // Gives the entity's form id; page is not read.
        String result = null;

        if (Util.isNotEmpty(formFieldSearchEntity)) {
            result = Util.null2String(formFieldSearchEntity.getFormId());
        }

        return result;
    }

    public static String listFormDataValidates(Long formId, SimpleEmployee simpleEmployee) {
        // Echoes formId.
        return Util.null2String(formId);
    }

    public static String pageFormFieldAdvanceByEntity(FormFieldSearchEntity formFieldSearchEntity, Page<FormField> page, SimpleEmployee simpleEmployee) {

        // Gives the entity's form id; page is not read.
        String result = null;

        if (Util.isNotEmpty(formFieldSearchEntity)) {
            result = Util.null2String(formFieldSearchEntity.getFormId());
        }

        return result;
    }

    public static String listFormField(Page<FormField> page, BrowserConfigParam browserConfigParam, SimpleEmployee simpleEmployee) {

        // Gives the browser config's target id; page is not read.
        String result = null;

        if (Util.isNotEmpty(browserConfigParam)) {

            result = Util.null2String(browserConfigParam.getTargetId());
        }

        return result;
    }

    public static String pageFormBySearchEntity(FormSearchEntity formSearchEntity, SimpleEmployee simpleEmployee, Page<Form> formPage) {

        // formPage is not read.
        String result = null;

        if (Util.isNotEmpty(formSearchEntity)) {
            result = Util.null2String(formSearchEntity.getFormId());
        }

        return result;
    }


    public static String listFormFieldAdvanceByEntity(FormFieldSearchEntity searchEntity, SimpleEmployee currentUser) {

        // Gives the entity's form id.
        String result = null;

        if (Util.isNotEmpty(searchEntity)) {
            result = Util.null2String(searchEntity.getFormId());
        }

        return result;
    }

    public static String listBySearchEntityFilter(FormFieldSearchEntity formFieldSearchEntity, SimpleEmployee simpleEmployee) {

        // Gives the entity's form id.
        String result = null;

        if (Util.isNotEmpty(formFieldSearchEntity)) {
            result = Util.null2String(formFieldSearchEntity.getFormId());
        }

        return result;
    }

    public static String saveSubFormSortColumns(FormBuilderParam param, SimpleEmployee currentUser){

        // param must be non-null. When its form id is empty by Util.isEmpty, the fixed constant is
        // returned instead of a null result.
        if (Util.isEmpty(param.getFormId())){
            return Util.null2String(10000000000000000L);
        }

        return Util.null2String(param.getFormId());
    }

    public static String pageDataTemplateRelateField(FormFieldSearchEntity searchEntity,Page<FormTemplateRelateFieldDto>pag,SimpleEmployee currentUser){
        String result = null;
        // searchEntity must be non-null. The form id takes precedence over the field id list, and
        // pag is not read.
        if (Util.isNotEmpty(searchEntity.getFormId())) {
            result = Util.null2String(searchEntity.getFormId());
        } else if (Util.isNotEmpty(searchEntity.getFieldIdList())) {
            // Only the first field id is used; formId null with fieldIdList [8, 9] gives "8". An
            // empty form id and an empty list leave null.
            result =   Util.null2String(searchEntity.getFieldIdList().get(0));
        }
        return result;
    }

    public static String listFieldGroups(Long formId,SimpleEmployee currentUser){
        // Echoes formId.
        return Util.null2String(formId);
    }

    @Deprecated
    public static String getFieldGroupById(Long complexId,SimpleEmployee currentUser){
        // Echoes complexId.
        return Util.null2String(complexId);
    }

    public static String batchLinkage(FormParam param, List<Long> viewFieldIds, List<FdLinkageRunFieldDto> runDtoList, List<FormDataDetail> updateLoopDetailList, List<FdLinkageRunFieldDto> selectRunDtoList, Integer row, SimpleEmployee simpleEmployeeUser){
        // param must be non-null; the other six arguments are not read.
        return Util.null2String(param.getFormId());
    }

    public static String copyFormFieldGroup(Long fromFormId,Long toFormId,SimpleEmployee user){
        String result = null;
        // fromFormId is preferred; toFormId is used only when fromFormId is empty, and null
        // results when both are empty.
        if (Util.isNotEmpty(fromFormId)) {
            result = Util.null2String(fromFormId);
        } else if (Util.isNotEmpty(toFormId)) {
            result = Util.null2String(toFormId);
        }
        return result;
    }

    public static String findHistoryVersionsContainDetail(Long layoutVersionId, int rows, SimpleEmployee currentUser){
        // rows is not read.
        return Util.null2String(layoutVersionId);
    }

    public static String listAllFormFieldByFormId(Long layoutId, Integer isDelete, SimpleEmployee currentUser){
        // isDelete is not read.
        return Util.null2String(layoutId);
    }

    public static String listAllFormFieldByFormIdWithI18n(Long layoutId, Integer isDelete, SimpleEmployee currentUser){
        // Gives the same output as listAllFormFieldByFormId.
        return Util.null2String(layoutId);
    }

    public static String querySelectedTimesByValueKey(Long formId, Long isDeleteIsMulti, String fieldId, SimpleEmployee currentUser, Map<String, Object> platform) {
        // The other arguments are not read.
        return Util.null2String(formId);
    }

    public static String querySelectedTimesByValueKeyAndFieldIds(Long formId, List<Long> fieldIds, String isDeleteIsMulti, SimpleEmployee currentUser, Map<String, Object> stringObjectMap) {
        // The other arguments are not read.
        return Util.null2String(formId);
    }

    public static String appendRealDetailOption(FdRealDetailOptionParam param, FormUser formUser) {
        // param must be non-null; formUser is not read.
        return Util.null2String(param.getFormId());
    }

}
