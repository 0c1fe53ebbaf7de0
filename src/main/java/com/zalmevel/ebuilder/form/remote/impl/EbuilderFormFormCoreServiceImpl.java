/*
 * Adds extra behaviour around form layout loading and form data saving on top of the inherited
 * form-core service. When a layout loads, it may first swap the caller for a user built for
 * distribution or external-share access. It then merges detail default values computed in
 * parallel, applies per-field visibility and read-only flags, and fills in links on browser
 * components. Every save runs a permission or quota check, publishes "before" and "after"
 * data-change events, and writes the mapping table. A save may also start workflows. Edit-save
 * triggers save a copy under a new id and record old-to-new id mappings. Create-save triggers
 * start at most one workflow and reject the save when several match.
 */
package com.zalmevel.ebuilder.form.remote.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.form.core.dto.FormViewDto;
import com.zalmevel.common.form.core.impl.FormCoreServiceImpl;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.dto.layout.FormLayoutVersionDto;
import com.zalmevel.common.form.dto.relate.FormViewRelateConfigDto;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.param.FormDataParam;
import com.zalmevel.common.form.param.FormParam;
import com.zalmevel.common.form.relate.view.FormViewRelateConfigService;
import com.zalmevel.common.form.searchentity.FormDataSearchEntity;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.distribute.DistributeDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.EbFormDataComponent;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.action.GetCreateDafaultValues;
import com.zalmevel.ebuilder.form.base.utils.distribute.DistributeUtil;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionExtendUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.bean.ebform.entity.StatusMsg;
import com.zalmevel.ebuilder.form.client.entity.customjavacode.CustomJavaParam;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.data.datalimit.AddDataLimitUtil;
import com.zalmevel.ebuilder.form.common.base.dataextend.EbformDataUpdateUtil;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;
import com.zalmevel.ebuilder.form.common.entity.flow.CreateTriggerWorkflowResponse;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.eventbus.message.DataChangeEventBusMessage;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.utils.DataChangeEventUtil;
import com.zalmevel.ebuilder.form.ebrowser.EbuilderCommonUtil;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareService;
import com.zalmevel.ebuilder.form.externalShare.ExternalShareUtil;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.rpc.EbFormRuntimeRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.workflowtrigger.dao.po.FlowTriggerIdMappingPO;
import com.zalmevel.ebuilder.form.workflowtrigger.service.FlowTriggerMappingService;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;
import com.zalmevel.workflow.pathdef.api.rest.pathnode.OperatorInfoRest;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 核心信息表单接口
 */
@Service("ebuilderform_FormCoreService")
@AopClass
public class EbuilderFormFormCoreServiceImpl extends FormCoreServiceImpl {

    @Autowired private DistributeUtil distributeUtil;

    @Autowired private ExternalShareUtil externalShareUtil;

    @Autowired private DistributeDao distributeDao;

    @Autowired private FormViewRelateConfigService formViewRelateConfigService;

    @Autowired private FormService formService;

    @Autowired private ObjDao objDao;

    @Autowired private PermissionExtendUtils permissionExtendUtils;

    @Autowired private ExternalShareService externalShareService;

    @Autowired private EbFormDataComponent ebFormDataComponent;

    @Autowired private EbRuntimeHelper ebRuntimeHelper;

    @Autowired private FieldConfigUtils fieldConfigUtils;

    @Autowired private EbCommonListUtil ebCommonListUtil;

    /**
     * Used here both to list triggers and to create workflow requests. Trigger type 1 is passed
     * for create-save and type 2 for edit-save.
     */
    @Autowired private EbuilderFlowForFormRPCService flowForFormRPCService;

    @Autowired private EbuilderMarkUtil ebuilderMarkUtil;

    @Autowired private PhysicalTableUtil physicalTableUtil;

    @Autowired private FormDataService formDataService;

    @Autowired private FormAPIService formAPIService;

    @Autowired private FlowTriggerMappingService flowTriggerMappingService;

    /**
     * Holds the edit-trigger flags and the new request id, keyed by the old data id, after an
     * edit-save trigger fires.
     */
    @Autowired private EbCache ebCache;

    @Autowired private GetCreateDafaultValues getCreateDafaultValues;

    /**
     * Remote workflow endpoint, used only to check whether the current employee may create data
     * for a given workflow.
     */
    @RpcReference(group = "workflow")
    private OperatorInfoRest operatorInfoRest;

    @Autowired private DataDao dataDao;

    @Autowired private EbFormRuntimeRPCService ebFormRuntimeRPCService;

    /**
     * Supplies the comma-separated list of object ids that prepareCopyParams reads when deciding
     * the delete type of a copied record.
     */
    @Autowired private EbuilderConfiguration ebuilderConfiguration;

    /**
     * Detail default values are computed on another thread while the base layout loads, and are
     * appended to the layout's initial details once both finish.
     */
    @Override
    public WeaResult<FormViewDto> getFormLayout(FormParam params, SimpleEmployee user) {
        // The user is resolved first because both the async task and the base call depend on it.
        // Distribution and share access may replace or null the caller.
        user = getUserWhenDistribute(params, user);
        // 异步计算多明细默认值
        CreateDefaultValueRequest createDefaultValueRequest = getCreateDefaultValueRequest(params);
        // Copied into an effectively final local so the lambda below can capture it after the
        // reassignment above.
        SimpleEmployee finalUser = user;
        // Starts before super.getFormLayout so the remote action lookup and default computation
        // overlap with layout loading.
        CompletableFuture<List<FormDataDetail>> listCompletableFuture =
                CompletableFutureUtil.supplyAsync(
                        () -> {
                            // A null request means the custom params lacked ebDefaultParams or one
                            // of its required keys. No detail defaults are added in that case.
                            if (Util.isEmpty(createDefaultValueRequest)) {
                                return new ArrayList<>();
                            }
                            // 获取动作对象
                            BaseAction action =
                                    ebFormRuntimeRPCService.getBaseActionByActionId(
                                            createDefaultValueRequest.getOpenSource(),
                                            Util.getLongValue(
                                                    createDefaultValueRequest.getTargetConditionId()),
                                            finalUser.getTenantKey(),
                                            createDefaultValueRequest.getOpenSourceAppId());
                            // 如果明细类型未保存明细则直接返回
                            Integer parseType = Optional.ofNullable(action.getParseType()).orElse(0);
                            // A null parse type counts as 0. Only types 2 and above produce detail
                            // rows; for example, a parse type of 1 returns an empty list.
                            if (parseType < 2) {
                                return new ArrayList<>();
                            }
                            // A null result becomes an empty list so the later addAll always
                            // receives a collection.
                            return Optional.ofNullable(
                                            getCreateDafaultValues.getCreateDefaultValue4FormDataDetail(
                                                    createDefaultValueRequest, finalUser, action))
                                    .orElse(new ArrayList<>());
                        });
        WeaResult<FormViewDto> dto = super.getFormLayout(params, user);
        // Applies distribution and external-share field permissions to the layout before the
        // details are merged.
        doAfterWhenDistribute(params, dto, user);
        // A null initDetails is replaced by a new list, so the setter below is needed to attach
        // it.
        List<FormDataDetail> formDataDetails =
                Optional.ofNullable(dto.getData().getInitDetails()).orElse(new ArrayList<>());
        // 将多明细赋值找回去
        try {
            // get() blocks until the async task ends. Any failure, including one thrown inside the
            // task, is logged at info level and the layout is returned without the extra rows.
            formDataDetails.addAll(listCompletableFuture.get());
        } catch (Exception e) {
            logger.info("getCreateDefaultValue4FormDataDetail:error:", e);
        }
        dto.getData().setInitDetails(formDataDetails);
        return dto;
    }

    /**
     * 构建明细默认值请求对象
     *
     * @return
     */
    private static CreateDefaultValueRequest getCreateDefaultValueRequest(FormParam params) {
        // The request is built only after the checks below pass. It is discarded on any early null
        // return.
        CreateDefaultValueRequest createDefaultValueRequest = new CreateDefaultValueRequest();
        Map<String, Object> customParam = params.getCustomParam();
        // The custom-param map is read directly here, so params must carry one. The
        // ebDefaultParams entry is treated as a string map.
        Map<String, String> ebDefaultValue = (Map<String, String>) customParam.get("ebDefaultParams");
        if (Util.isEmpty(ebDefaultValue)) {
            return null;
        }
        // All three of openSourceId, openSource and targetConditionId must be non-empty. If any
        // one is missing, the method returns null and no detail defaults are computed.
        if (Util.isEmpty(ebDefaultValue.get("openSourceId"))
                || Util.isEmpty(ebDefaultValue.get("openSource"))
                || Util.isEmpty(ebDefaultValue.get("targetConditionId"))) {
            return null;
        }
        Map<String, Object> ebCustomParams = (Map<String, Object>) customParam.get("ebCustomParams");
        // When the caller sent a paramWrapper, that same map is filled in below. Otherwise a new
        // empty map is used.
        Map<String, Object> paramWrapper =
                Optional.ofNullable((Map<String, Object>) customParam.get("paramWrapper"))
                        .orElse(new HashMap<>());
        // 将自定义参数填充到paramWrapper,不覆盖已有值
        if (Util.isNotEmpty(ebCustomParams)) {
            // Custom params only fill wrapper keys whose current value is empty. For example,
            // wrapper {a:1} plus custom {a:2, b:3} gives {a:1, b:3}.
            for (Map.Entry<String, Object> customEntry : ebCustomParams.entrySet()) {
                String key = customEntry.getKey();
                Object value = customEntry.getValue();
                Object o = paramWrapper.get(key);
                if (Util.isEmpty(o)) {
                    paramWrapper.put(key, value);
                }
            }
        }
        createDefaultValueRequest.setOpenSourceId(ebDefaultValue.get("openSourceId"));
        createDefaultValueRequest.setOpenSource(ebDefaultValue.get("openSource"));
        createDefaultValueRequest.setTargetConditionId(ebDefaultValue.get("targetConditionId"));
        // The app id is optional. It is converted with Util.getLongValue rather than required like
        // the other three keys.
        createDefaultValueRequest.setOpenSourceAppId(Util.getLongValue(ebDefaultValue.get("openSourceAppId")));
        // 获取自定义参数
        createDefaultValueRequest.setCustomParam(ebCustomParams);
        createDefaultValueRequest.setParamWrapper(paramWrapper);
        return createDefaultValueRequest;
    }

    /**
     * Loads data and layout together, after resolving the effective user and checking that the
     * form's object is served by this route.
     */
    @Override
    public WeaResult<FormViewDto> getFormDataAndLayout(FormParam params, SimpleEmployee user) {
        user = getUserWhenDistribute(params, user);
        Long formId = params.getFormId();

        // The route check runs only when a form id is supplied.
        if (formId != null) {
            Obj obj = objDao.getObjByFormId(formId, user.getTenantKey());
            ebRuntimeHelper.checkCorrectRouteByObj(obj);
        }

        // The base call uses the possibly substituted user, so distribution and share viewers load
        // data under that identity.
        WeaResult<FormViewDto> dto = super.getFormDataAndLayout(params, user);

        doAfterWhenDistribute(params, dto, user);
        // Share-specific result handling runs after the field permissions have been applied.
        externalShareUtil.dealGetFormLayoutResult(params, dto);
        // 3、ebuilder 浏览框处理
        buildEbuilderBrowserLink(user, dto);
        return dto;
    }

    /**
     * ebuilder 浏览框链接处理 <br>
     * 1、获取到表单布局 <br>
     * 2、获取布局信息中类型为 Ebuilder 的组件 <br>
     * 3、为其中的 url 添加 ebuilderDataId 参数 <br>
     * 4、调用模板解析的方法，将链接中的的 ${xxx} 处理掉
     *
     * @param user
     * @param dto
     */
    private void buildEbuilderBrowserLink(SimpleEmployee user, WeaResult<FormViewDto> dto) {
        // Assumes the result carries data. Only the layout's page components are modified, in
        // place.
        FormViewDto data = dto.getData();
        // 布局
        FormLayoutVersionDto formLayout = data.getFormLayout();
        if (Util.isNotEmpty(formLayout)) {
            // Null page lists, form data and component lists default to empty objects so the loops
            // need no null checks.
            List<PageLayoutEntity> pageLayouts = Util.emptyOr(formLayout.getPageLayouts(), new ArrayList<>());
            FormData formData = Util.emptyOr(data.getFormData(), new FormData());
            Long dataId = formData.getId();
            for (PageLayoutEntity pageLayout : pageLayouts) {
                List<LayoutComponentEntity> comps = Util.emptyOr(pageLayout.getComps(), new ArrayList<>());
                for (LayoutComponentEntity comp : comps) {
                    // The type match ignores case, so "ebuilder" and "EBUILDER" are handled too.
                    if ("Ebuilder".equalsIgnoreCase(comp.getType())) {
                        Map<String, Object> configMap = Util.emptyOr(comp.getConfigMap(), new HashMap<>());
                        String pclink = Util.null2String(configMap.get("pcLink"));
                        if (Util.isNotEmpty(pclink)) {
                            // Adds an ebuilderDataId parameter with an empty value to the PC link.
                            // System variables in the link are then resolved for the current user.
                            pclink = EbuilderCommonUtil.buildUrlParams(pclink, "ebuilderDataId", "");
                            configMap.put("pcLink", SystemVariableParser.parse(pclink, user));
                        }
                        String applink = Util.null2String(configMap.get("appLink"));
                        if (Util.isNotEmpty(applink)) {
                            // The app link gets the same parameter addition and variable parsing
                            // as the PC link.
                            applink = EbuilderCommonUtil.buildUrlParams(applink, "ebuilderDataId", "");
                            configMap.put("appLink", SystemVariableParser.parse(applink, user));
                        }
                        // Written back because configMap may be a new map when the component had
                        // none.
                        comp.setConfigMap(configMap);
                    }
                }
            }
        }
    }

    /**
     * Collects field read and write flags from distribution and external-share settings, then
     * applies them to the view config.
     */
    private void doAfterWhenDistribute(
            FormParam params, WeaResult<FormViewDto> dto, SimpleEmployee user) {
        Map<String, Object> customParam = params.getCustomParam();
        // Distribution is detected through DistributeUtil, while external share is read as a
        // boolean from the isExtShare value.
        boolean isExtDist = distributeUtil.isExtDist(customParam);
        boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
        // 根据表单加载类型,是new还是read
        String showType = Util.null2String(customParam.get("showType"));
        String distributeId = Util.null2String(customParam.get("distributeId"));
        String externalShareId = Util.null2String(customParam.get("externalShareId"));
        Map<Long, Boolean> fieldReads = new HashMap<>();
        Map<Long, Boolean> fieldWrites = new HashMap<>();

        List<FormViewRelateConfigDto> viewRelateConfig = dto.getData().getViewRelateConfig();

        // Distribution flags need both a distributeId and the distribution marker. In "read" mode
        // nothing is collected for distribution.
        if (!Util.isEmpty(distributeId) && isExtDist) {
            // 查到分发的显示字段和可编辑字段
            if (!"read".equals(showType)) {
                distributeUtil.dealGetFormLayoutByParamsForNew(
                        params, fieldReads, fieldWrites, user);
                fieldConfigUtils.setSysFormFieldInfo(viewRelateConfig);
            }
        }

        // External-share flags are applied whatever the showType, unlike the distribution branch
        // above.
        if (!Util.isEmpty(externalShareId) && isExtShare) {
            // 设置外部分享的权限控制
            externalShareUtil.dealGetFormLayoutByParamsForNew(
                    params, fieldReads, fieldWrites, dto.getData().getFormLayout(), user);
            fieldConfigUtils.setSysFormFieldInfo(viewRelateConfig);
        }

        // 设置字段禁用和控制
        convertOldPermissionToDto(
                viewRelateConfig, fieldReads, fieldWrites, null, null, user);
    }

    /**
     * 把老的权限数据的禁用存入到增加禁用模式 viewRelateConfigDtoList 表单的权限数据 fieldReads 字段的读权限 fieldWrites 字段的写权限
     */
    public void convertOldPermissionToDto(
            List<FormViewRelateConfigDto> viewRelateConfigDtoList,
            Map<Long, Boolean> fieldReads,
            Map<Long, Boolean> fieldWrites,
            Map<Long, Boolean> fieldRequires,
            Map<Long, Boolean> fieldDisableEdits,
            SimpleEmployee employee) {
        // Adjusts each field's config from the four optional maps. An empty or null map leaves
        // that attribute unchanged.
        if (CollectionUtils.isNotEmpty(viewRelateConfigDtoList)) {
            for (FormViewRelateConfigDto view : viewRelateConfigDtoList) {
                // Every map is looked up by this field id, and fields with no entry keep their
                // current settings.
                Long fieldId = view.getFieldId();
                // 设置字段是否可见
                if (MapUtils.isNotEmpty(fieldReads)
                        && fieldReads.containsKey(fieldId)
                        && !fieldReads.get(fieldId)) {
                    // Visibility is only ever turned off. For example, {5:false} hides field 5,
                    // while {5:true} leaves its display flag as it was.
                    view.setDisplay(false);
                }

                // 设置字段是否为只读
                if (MapUtils.isNotEmpty(fieldWrites) && fieldWrites.containsKey(fieldId)) {
                    // Write flags set read-only both ways: false makes the field read-only, and
                    // true clears any earlier read-only setting.
                    if (!fieldWrites.get(fieldId)) {
                        view.setReadOnly(true);
                    } else {
                        view.setReadOnly(false);
                    }
                }
                // 设置字段是否必填
                if (MapUtils.isNotEmpty(fieldRequires)
                        && fieldRequires.containsKey(fieldId)
                        && fieldRequires.get(fieldId)) {
                    // Required is only set to true, never cleared. doAfterWhenDistribute passes
                    // null here, so that caller never changes it.
                    view.setRequired(true);
                }
                // 设置字段禁用
                if (MapUtils.isNotEmpty(fieldDisableEdits)
                        && fieldDisableEdits.containsKey(fieldId)
                        && fieldDisableEdits.get(fieldId)) {
                    // Disable-edit is only ever switched on, in the same way as required.
                    view.setDisableEdit(true);
                }
            }
        }
    }

    /**
     * 处理分发传过来的user,通过externalId构造user
     *
     * @param user
     * @return
     */
    private SimpleEmployee getUserWhenDistribute(FormParam params, SimpleEmployee user) {
        // Chooses the identity for distribution or external-share access. Otherwise the incoming
        // user is returned unchanged.
        Map<String, Object> customParam = params.getCustomParam();
        boolean isExtDist = distributeUtil.isExtDist(customParam);
        boolean isExtShare = Util.getBooleanValue(Util.null2String(customParam.get("isExtShare")));
        String showType = Util.null2String(customParam.get("showType"));
        String distributeId = Util.null2String(customParam.get("distributeId"));
        String externalShareId = Util.null2String(customParam.get("externalShareId"));
        String externalId = Util.null2String(customParam.get("externalId"));
        // This tenant key from the request is used only for the external-share lookup.
        String tenantKey = Util.null2String(customParam.get("tenantKey"));

        // In "read" mode the viewer is replaced by a user built from the form's tenant and
        // creator.
        if (isExtDist) {
            if ("read".equals(showType)) {
                Form form = formService.getById(params.getFormId());
                user = distributeUtil.constructUser(form.getTenantKey(), form.getCreator());
            }
            if (!Util.isEmpty(distributeId)) {
                Distribute distribute = distributeDao.getById(Util.getLongValue(distributeId));
                // When the write scope is "anyone" and the current user has no username, the user
                // is dropped so it is resolved from the distribution and externalId instead.
                if (user != null
                        && "anyone".equals(distribute.getWriteScope())
                        && Util.isEmpty(user.getUsername())) {
                    user = null;
                }
                // Only a missing user is resolved from the distribution record, so an existing
                // named user is kept.
                if (user == null) {
                    user = distributeUtil.getCorrectUser(distribute, externalId, user);
                }
            }
        }

        // External share follows the same pattern. Its record is fetched only when no user has
        // been resolved yet.
        if (isExtShare) {
            if ("read".equals(showType)) {
                Form form = formService.getById(params.getFormId());
                user = externalShareUtil.constructUser(form.getTenantKey(), form.getCreator());
            }
            if (!Util.isEmpty(externalShareId)) {
                if (user == null) {
                    EbExternalShare externalShare =
                            externalShareService.getExternalShare(
                                    Util.getLongValue(externalShareId), tenantKey);
                    user = externalShareUtil.getCorrectUser(externalShare, externalId, user);
                }
            }
        }

        // handPapiUser runs on whichever user came out of the branches above, including the
        // unchanged original.
        distributeUtil.handPapiUser(user);
        return user;
    }

    /**
     * Saves form data with checks, events, the mapping table and workflow triggering. An add or an
     * update is chosen by whether the form data already has an id.
     */
    @Override
    public WeaResult<FormData> saveFormData(FormDataParam params, SimpleEmployee user) {
        // The extension parameter, or null when there is no custom map, is cached before any check
        // runs.
        permissionExtendUtils.putExtendParamCache(
                params.getCustomParam() == null
                        ? null
                        : params.getCustomParam().get(PermissionExtendUtils.extendParamKey));

        // 判断是更新还是新建,更新走更新检验,新建走新建检验
        Boolean isAdd = Util.isEmpty(params.getFormData().getId());

        // 1、权限校验 如果分发或者分享传过来 不需要进行权限校验
        boolean isExtShare = Util.getBooleanValue(Util.null2String(
                params.getCustomParam() == null ? null : params.getCustomParam().get("isExtShare")));
        // Distribution counts as present whenever the isExtDist key exists, whatever its value.
        // Share is decided by the parsed isExtShare value.
        boolean isExtDist =
                Util.isNotEmpty(params.getCustomParam())
                        && params.getCustomParam().containsKey("isExtDist");

        // The right check is skipped for shared or distributed saves.
        if (!isExtShare && !isExtDist) {
            boolean hasRight = ebFormDataComponent.checkRight(params, user);
            if (!hasRight) {
                // A denial is returned as a successful result whose custom data holds
                // hasRight=false, not as an error.
                FormData formData = new FormData();
                formData.setCustomDatas(MapUtil.constructMap("hasRight", hasRight));
                return WeaResult.success(formData);
            }
        }

        // 2、第三方表单 externalShareId 有值进去分发和外部分享的处理
        user = distributeUtil.dealSaveFormData(params, user);
        // Distribution resolution runs before share resolution, and each may replace the user. The
        // final user must be non-null for the setters below.
        user = externalShareUtil.getExternalShareUser(params.getCustomParam(), user);

        // 3、设置操作人和tenantKey
        FormData formData = params.getFormData();
        formData.setOperator(user);
        formData.setTenantKey(user.getTenantKey());
        Long formId = formData.getForm().getId();
        // 根据formId获取到ebObj,参数tenantKey
        Long objId = objDao.getObjIdByFormId(user.getTenantKey(), formId);
        Long appId = objDao.getappIdById(user.getTenantKey(), objId);

        // New records are checked against the tenant's add limit. Updates are checked for update
        // rights on this single id. Either failure throws before any event is published.
        if (isAdd) {
            StatusMsg statusMsg = AddDataLimitUtil.check(user.getTenantKey());
            if (!statusMsg.getStatus()) {
                throw new AppException(statusMsg.getMsg());
            }
        } else {
            // 如果是更新，则校验是否有更新的数据权限
            StatusMsg statusMsg =
                    EbformDataUpdateUtil.checkUpdate(objId, Arrays.asList(formData.getId()), user);
            if (!statusMsg.getStatus()) {
                throw new AppException(statusMsg.getMsg());
            }
        }
        distributeUtil.handPapiUser(user);
        ebRuntimeHelper.checkCorrectRouteByObj(appId);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        CustomJavaParam customJavaParam = null;
        // 新建预处理
        if (isAdd) {
            // "before" events are published under the add or update type, with no data id for an
            // add.
            DataChangeEventUtil.publish4AddV2(objId, null, user, "before");
        } else {
            // 更新
            DataChangeEventUtil.publish4UpdateV2(
                    objId, Collections.singletonList(Util.null2String(formData.getId())), user, "before");
        }
        // The same before-stage message goes to third-party monitoring. Its returned parameter is
        // later carried into the after-stage message.
        DataChangeEventBusMessage dataChangeEventBusMessageBefore =
                DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                        .buildObjId(objId)
                        .buildType(isAdd ? EventBusMessageType.add : EventBusMessageType.update)
                        .buildUser(user)
                        .buildExclocation("before")
                        .build();
        // Only updates carry a data id in the before message, because a new record has no id yet.
        if (!isAdd) {
            dataChangeEventBusMessageBefore.setDataIdsUpdate(
                    Collections.singletonList(Util.null2String(formData.getId())));
        }

        customJavaParam = DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageBefore);

        // 获取暂缓校验标识
        String dataStatus = Util.null2String(
                params.getCustomParam() == null ? null : params.getCustomParam().get("dataStatus"));

        // 处理编辑保存流程触发
        boolean editSaveTriggered = processEditSaveTrigger(params, user, obj, isAdd);

        // 保存表单数据
        WeaResult<FormData> result = null;
        // When an edit-save trigger fired, the stored record is read back, with details and option
        // content, and replaces the submitted form data before saving. The local formData still
        // points to the submitted object and is used for ids below.
        if (editSaveTriggered) {
            // 如果是编辑保存流程触发，重新获取 oldFormData
            FormDataSearchEntity formDataSearchEntity = new FormDataSearchEntity();
            formDataSearchEntity.setDataIds(
                    Arrays.asList(new Long[] {params.getFormData().getId()}));
            formDataSearchEntity.setFieldIsDelete(0);
            formDataSearchEntity.setFormId(formId);
            formDataSearchEntity.setContainsDataDetails(true);
            formDataSearchEntity.setContainsOptionContent(true);
            List<FormData> oldFormData =
                    formAPIService.listFormDataBySearchEntity(formDataSearchEntity, user);
            if (Util.isNotEmpty(oldFormData)) {
                params.setFormData(oldFormData.get(0));
            }
        }

        // 保存表单数据(创建保存触发流程)
        params.getFormData().setRefId(Util.null2String(IdGenerator.generate()));
        result = super.saveFormData(params, user);
        // 存表逻辑
        if (result.isStatus()) {
            // 存映射表
            ebFormDataComponent.saveFormData(params, result.getData(), isAdd, user);
        }

        // 创建流程(创建保存触发流程,判断数据是暂缓还是立刻保存)
        if (Util.isNotEmpty(result) && Util.isNotEmpty(result.getData())) {
            // 新建后置处理
            if (isAdd) {
                Long id = result.getData().getId();
                // Records saved with dataStatus "temporary" skip create-save workflow triggering,
                // but still publish the after event.
                if (!Util.equalsIgnoreCase(dataStatus, "temporary")) {
                    // 创建流程
                    Map<String, Object> customDatas = result.getData().getCustomDatas();
                    processCreateSaveTrigger(params, customDatas, id, objId, obj, user);
                }

                // The after event for an add uses the id assigned by the save, not the submitted
                // id.
                DataChangeEventUtil.publish4AddV2(objId, Collections.singletonList(Util.null2String(id)), user, "after");
            } else {
                // 更新后置处理
                DataChangeEventUtil.publish4UpdateV2(
                        objId, Collections.singletonList(Util.null2String(formData.getId())), user, "after");
            }

            // The after message carries the parameter returned by the before-stage monitoring
            // call.
            DataChangeEventBusMessage dataChangeEventBusMessageAfter =
                    DataChangeEventBusMessage.DataChangeEventBusMessageBuilder.builder()
                            .buildObjId(objId)
                            .buildType(isAdd ? EventBusMessageType.add : EventBusMessageType.update)
                            .buildUser(user)
                            .buildExclocation("after")
                            .buildCustomJavaParam(customJavaParam)
                            .build();
            if (isAdd) {
                Long id = result.getData().getId();
                List<String> dataIdsAdd = Collections.singletonList(Util.null2String(id));
                dataChangeEventBusMessageAfter.setDataIdsAdd(dataIdsAdd);
            } else {
                dataChangeEventBusMessageAfter.setDataIdsUpdate(
                        Collections.singletonList(Util.null2String(formData.getId())));
            }
            customJavaParam = DataChangeEventUtil.monitorData4Third(dataChangeEventBusMessageAfter);
        }

        // A successful path marks hasRight=true, but only when the result already has a
        // custom-data map.
        if (result.getData() != null && result.getData().getCustomDatas() != null) {
            result.getData().getCustomDatas().put("hasRight", true);
        }
        return result;
    }

    @Override
    public WeaResult<FormData> saveFieldData(FormDataParam params, SimpleEmployee user) {
        // Field-level save. The limit and update checks run first, and the right check runs
        // afterwards.
        Boolean isAdd = Util.isEmpty(params.getFormData().getId());
        // 数据限制
        if (isAdd) {
            StatusMsg statusMsg = AddDataLimitUtil.check(user.getTenantKey());
            if (!statusMsg.getStatus()) {
                throw new AppException(statusMsg.getMsg());
            }
        } else {
            // 如果是更新，则校验是否有更新的数据权限
            if (params.getCustomParam() != null
                    && params.getCustomParam().containsKey("objId")
                    && params.getCustomParam().containsKey("dataId")) {
                Long objId = Util.getLongValue(params.getCustomParam().get("objId"));
                Long dataId = Util.getLongValue(params.getCustomParam().get("dataId"));
                StatusMsg statusMsg = EbformDataUpdateUtil.checkUpdate(objId, Arrays.asList(dataId), user);
                if (!statusMsg.getStatus()) {
                    throw new AppException(statusMsg.getMsg());
                }
            }
        }

        // The right check runs only when objId is present, and it returns hasRight=false the same
        // way saveFormData does.
        if (params.getCustomParam() != null && params.getCustomParam().containsKey("objId")) {
            boolean hasRight = ebFormDataComponent.checkRight(params, user);
            if (!hasRight) {
                FormData formData = new FormData();
                formData.setCustomDatas(MapUtil.constructMap("hasRight", hasRight));
                return WeaResult.success(formData);
            }
        }

        // 保存表单数据
        WeaResult<FormData> result = super.saveFieldData(params, user);
        // 存表逻辑
        if (result.isStatus()) {
            // 存映射表
            ebFormDataComponent.saveFormData(params, result.getData(), isAdd, user);
        }
        if (result.getData() != null && result.getData().getCustomDatas() != null) {
            result.getData().getCustomDatas().put("hasRight", true);
        }
        return result;
    }

    /**
     * 根据权限重置表单字段配置
     *
     * @param params
     * @param dto
     * @param user
     * @return
     */
    private WeaResult<FormViewDto> handleFieldPermission(
            FormParam params, WeaResult<FormViewDto> dto, SimpleEmployee user) {
        // Results that are not successful are returned unchanged.
        if (dto.isStatus()) {
            FormViewDto formViewDto = dto.getData();
            List<Long> permissionIds = new ArrayList<>();

            Map<String, Object> customParam = params.getCustomParam();
            // permissionIds is expected as a JSON array string, for example "[1,2]". A blank value
            // returns the layout unchanged.
            String permissionIdsStr = Util.null2String(customParam.get("permissionIds"));
            if (StringUtils.isBlank(permissionIdsStr)) {
                return dto;
            }

            // A parse error is logged and the empty list is kept, so the reset below still runs,
            // with no ids.
            try {
                ObjectMapper objectMapper = new ObjectMapper();
                permissionIds =
                        objectMapper.readValue(permissionIdsStr, new TypeReference<List<Long>>() {});
            } catch (JsonProcessingException e) {
                logger.error("handleFieldPermission>>error:{}", e);
            }

            // The view config is replaced with the result of resetting it for the form and the
            // parsed permission ids.
            formViewDto.setViewRelateConfig(
                    formViewRelateConfigService.resetFormViewRelateConfigByPermission(
                            formViewDto.getViewRelateConfig(), params.getFormId(), permissionIds, user));

            return dto;
        }
        return dto;
    }

    /**
     * Fills the common columns of a new entity. Every call assigns a new id, sets delete type 0,
     * and uses the user's employee id and tenant.
     */
    public static void initBaseAttr(BaseEntity entity, User user) {
        entity.setId(IdGenerator.generate());
        // Create and update times come from two separate now() calls, so they may differ slightly.
        entity.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
        entity.setCreator(user.getEmployeeId());
        entity.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
        entity.setTenantKey(user.getTenantKey());
        entity.setDeleteType(0);
    }

    /**
     * 处理编辑保存流程触发
     *
     * @param params
     * @param user
     * @param obj
     * @param isAdd
     * @return
     */
    public boolean processEditSaveTrigger(
            FormDataParam params, SimpleEmployee user, Obj obj, boolean isAdd) {
        // 获取暂缓校验标识
        String dataStatus = Util.null2String(
                params.getCustomParam() == null ? null : params.getCustomParam().get("dataStatus"));
        // 如果是暂缓校验，则不触发流程
        if (Util.equalsIgnoreCase(dataStatus, "temporary")) {
            // Temporary saves never trigger edit-save workflows, and the method returns false.
            return false;
        }

        // Becomes true once any trigger has created a request. saveFormData then reloads the
        // stored record before saving.
        boolean editSaveTriggered = false;

        // 获取到formId
        FormData formData = params.getFormData();
        // Sets operator and tenant on the caller's form data itself, not on a copy.
        formData.setOperator(user);
        formData.setTenantKey(user.getTenantKey());
        Long formId = formData.getForm().getId();
        // 获取旧单据的id
        Long oldFormDataId = params.getFormData().getId();

        // 编辑保存触发流程的处理逻辑
        if (!isAdd && ebCommonListUtil.getAssociatedApproval(user, formId)) {
            // Type 2 selects edit-save triggers. The whole block runs only for updates on forms
            // with associated approval.
            List<CreateTriggerWorkflowResponse> editSaveTriggerInfos =
                    flowForFormRPCService.getWorkflowsByCreateSaveTrigger(formId, user, 2);
            if (Util.isNotEmpty(editSaveTriggerInfos)) {
                // Each trigger gets its own copy of the record. Copies whose condition fails are
                // marked with delete type 3.
                for (CreateTriggerWorkflowResponse triggerInfo : editSaveTriggerInfos) {
                    // 判定是否物理表
                    boolean physicalTable = "physical".equals(obj.getTableType());

                    // 准备复制表单数据的参数
                    FormDataParam copyParams = prepareCopyParams(params, obj);
                    // A null clone skips this trigger.
                    if (copyParams == null) {
                        continue;
                    }

                    // 生成映射ID并构建数据库记录列表(建立要保存的数据对象)
                    List<FlowTriggerIdMappingPO> databaseRecords =
                            generateDatabaseRecords(copyParams, oldFormDataId);

                    // The copy is saved through the base implementation, so this class's checks
                    // and events do not run for it.
                    WeaResult<FormData> dataWeaResult = super.saveFormData(copyParams, user);
                    // 虚拟表需要存映射表
                    if (!physicalTable) {
                        // Non-physical tables also need the mapping-table row. This runs before
                        // the null check on the result.
                        ebFormDataComponent.saveFormData(
                                copyParams, dataWeaResult.getData(), true, user);
                    }

                    if (dataWeaResult != null && dataWeaResult.getData() != null) {
                        Long newFormDataId = dataWeaResult.getData().getId();
                        Map<String, Object> customDatas = dataWeaResult.getData().getCustomDatas();

                        // The trigger condition is evaluated against the newly saved copy, not
                        // against the original record.
                        if (validateAndProcessWorkflow(obj, newFormDataId, user, triggerInfo)) {
                            Long canWorkflowId = triggerInfo.getWorkflowId();
                            // 判断当前人员是否有当前流程数据创建权限,没有权限则删除前面创建的数据并且不满足条件
                            Boolean createAuthority =
                                    operatorInfoRest.verifyUserCreateAuthority(user.getEmployeeId(), canWorkflowId);
                            // A null authority answer counts as allowed. Only an explicit false
                            // marks the copy deleted and moves on to the next trigger.
                            if (Util.isNotEmpty(createAuthority) && !createAuthority) {
                                formDataService.batchUpdateDeleteTypeByDataIds(
                                        Collections.singletonList(newFormDataId), 3, user);
                                updateDataStatus(customDatas, physicalTable, user);
                                logger.info(
                                        "当前人员没有流程数据创建权限,新建保存触发流程失败!,canWorkflowId={},userId={}",
                                        canWorkflowId,
                                        user.getEmployeeId());
                                continue;
                            }
                            // eventType 3 is passed with both the old and new ids, and the request
                            // runs on a pool thread.
                            executeWorkflowAsync(
                                    obj, triggerInfo.getWorkflowId(), oldFormDataId, newFormDataId, 3, user);
                            // Detail mappings are collapsed to one per old row id before new ids
                            // and base columns are assigned and the batch is saved.
                            databaseRecords = filterDatabaseRecords(databaseRecords);
                            databaseRecords.forEach(record -> initBaseAttr(record, user));
                            processTriggerMapping(databaseRecords, user);
                            // The cache keys are built from the old data id. The first flag is set
                            // to true, and the second stores the copy's id.
                            editSaveTriggered = true;
                            // 设置缓存,用来将条件展示不做更新
                            ebCache.set("EDIT_TRIGGER_WORKFLOW:" + oldFormDataId, true);
                            // 更新条件展示重新建立一条数据
                            ebCache.set("EDIT_TRIGGER_WORKFLOW_REQUESID:" + oldFormDataId, newFormDataId);

                        } else {
                            // A failed condition marks the copy as delete type 3, and for virtual
                            // tables also sets the mapping row's status to 3.
                            formDataService.batchUpdateDeleteTypeByDataIds(
                                    Collections.singletonList(newFormDataId), 3, user);
                            if (!physicalTable && Util.isNotEmpty(customDatas)) {
                                String ebdfDataId = Util.null2String(customDatas.get("id"));
                                // String.join over a single element returns that element
                                // unchanged.
                                dataDao.updateDataStatus(String.join(",", ebdfDataId), 3, user.getTenantKey());
                            }
                        }
                    }
                }
            }
        }
        return editSaveTriggered;
    }

    /**
     * 准备复制表单数据的参数
     *
     * @param params
     * @return
     */
    private FormDataParam prepareCopyParams(FormDataParam params, Obj obj) {
        // Deep copy through Java serialization, so params must be serializable. Changes to the
        // copy do not reach the caller's params.
        FormDataParam copyParams = SerializationUtils.clone(params);
        if (copyParams != null && Util.isNotEmpty(copyParams.getFormData())) {
            // 1.设置表单数据参数
            copyParams.getFormData().setId(null);
            copyParams.getFormData().setPresetDataId(IdGenerator.generate());
            // 2.判断是否走流程如果走流程就设置标识为正常数据（0）,不走流程就设置为暂时数据（-2）
            String disabledObjIds = ebuilderConfiguration.getDisabledObjIds();
            if (Util.isNotEmpty(disabledObjIds)) {
                Set<Long> disObjIds =
                        Optional.ofNullable(disabledObjIds)
                                .map(
                                        names ->
                                                Arrays.stream(names.split(","))
                                                        .map(String::trim)
                                                        .filter(Util::isNotEmpty)
                                                        .map(
                                                                s -> {
                                                                    // Entries that are not numbers are dropped. For
                                                                    // example, " 12, x ,34" gives {12, 34}.
                                                                    try {
                                                                        return Long.parseLong(s);
                                                                    } catch (NumberFormatException e) {
                                                                        return null;
                                                                    }
                                                                })
                                                        .filter(Objects::nonNull)
                                                        .collect(Collectors.toSet()))
                                .orElse(Collections.emptySet());
                Long objId = obj.getId();
                logger.info(
                        "prepareCopyParams :: disabledObjIds={},objId={}", disabledObjIds, objId);

                if (Util.isNotEmpty(objId) && disObjIds.contains(objId)) {
                    // Copies of listed objects are saved with delete type -2 instead of the copied
                    // value.
                    copyParams.getFormData().setDeleteType(-2);
                }
            }
        }
        return copyParams;
    }

    /**
     * 生成映射ID并构建数据库记录列表
     *
     * @param copyParams
     * @param oldFormDataId
     * @return
     */
    private List<FlowTriggerIdMappingPO> generateDatabaseRecords(
            FormDataParam copyParams, Long oldFormDataId) {
        // The first record maps the whole record. Its subFormId is null and its newId is the
        // copy's preset id.
        List<FlowTriggerIdMappingPO> databaseRecords = new ArrayList<>();
        FlowTriggerIdMappingPO mainData = new FlowTriggerIdMappingPO();
        FormData formData = copyParams.getFormData();

        // 主数据处理
        Long newFormDataId = formData.getPresetDataId();
        mainData.setFormDataId(newFormDataId);
        mainData.setSubFormId(null);
        mainData.setNewId(newFormDataId);
        mainData.setOldId(oldFormDataId);
        databaseRecords.add(mainData);

        // 从表数据处理
        if (Util.isNotEmpty(formData.getDataDetails())) {
            // Detail rows that share an old row id get the same new id. For example, two rows with
            // row id 7 both map to one new id N.
            Map<Long, Long> rowIdMapping = new HashMap<>();
            formData
                    .getDataDetails()
                    .forEach(
                            record -> {
                                // Detail entries without a sub-form get no mapping and keep their
                                // row id.
                                if (record.getSubForm() != null) {
                                    FlowTriggerIdMappingPO detail = new FlowTriggerIdMappingPO();
                                    Long oldRowId = record.getRowId();
                                    Long newRowId =
                                            rowIdMapping.computeIfAbsent(oldRowId, k -> IdGenerator.generate());
                                    Long subFormId = record.getSubForm().getId();
                                    detail.setFormDataId(newFormDataId);
                                    detail.setSubFormId(subFormId);
                                    detail.setNewId(newRowId);
                                    detail.setOldId(oldRowId);
                                    databaseRecords.add(detail);
                                    // The copy's row id is rewritten in place, so the saved copy
                                    // uses the new row ids recorded here.
                                    record.setRowId(newRowId);
                                }
                            });
        }

        return databaseRecords;
    }

    /**
     * 校验并处理工作流程
     *
     * @param obj
     * @param newFormDataId
     * @param user
     * @param triggerInfo
     * @return
     */
    private boolean validateAndProcessWorkflow(
            Obj obj,
            Long newFormDataId,
            SimpleEmployee user,
            CreateTriggerWorkflowResponse triggerInfo) {
        String conditionStr = triggerInfo.getConditionStr();
        // Delegates to ebuilderMarkUtil with the object's own id, the new data id and the
        // trigger's condition string, and returns its answer unchanged.
        boolean isValid =
                ebuilderMarkUtil.validateAndGenerateCode(
                        obj.getId(), newFormDataId, user, obj, conditionStr);
        return isValid;
    }

    /**
     * 批量插入或更新映射表
     *
     * @param databaseRecords
     * @param user
     */
    private void processTriggerMapping(
            List<FlowTriggerIdMappingPO> databaseRecords, SimpleEmployee user) {
        // All mapping records are saved in a single batch call.
        flowTriggerMappingService.saveOrUpdateBatch(databaseRecords);
    }

    /**
     * 异步执行工作流程
     *
     * @param obj
     * @param workflowId
     * @param oldFormDataId
     * @param newFormDataId
     * @param eventType
     * @param user
     */
    private void executeWorkflowAsync(
            Obj obj,
            Long workflowId,
            Long oldFormDataId,
            Long newFormDataId,
            Integer eventType,
            SimpleEmployee user) {
        // Hands the request to the named pool and returns at once. Failures inside the task do not
        // reach the caller.
        EbuilderFormThreadPoolConfig.getThreadPool("editSaveTriggerCreateRequest")
                .execute(
                        () -> {
                            flowForFormRPCService.createRequest(
                                    obj, workflowId, oldFormDataId, newFormDataId, eventType, user);
                        });
    }

    /**
     * 过滤数据库记录,对于从表,只保留第一条数据
     *
     * @param databaseRecords
     * @return
     */
    private List<FlowTriggerIdMappingPO> filterDatabaseRecords(
            List<FlowTriggerIdMappingPO> databaseRecords) {
        // Main-table records are copied over in their original order, and detail records are then
        // appended.
        List<FlowTriggerIdMappingPO> filteredRecords = new ArrayList<>();
        // Detail records are keyed only by oldId, not by sub-form id.
        Map<Long, FlowTriggerIdMappingPO> uniqueDetails = new HashMap<>();

        databaseRecords.forEach(
                record -> {
                    if (record.getSubFormId() == null) {
                        // 主表数据直接添加
                        filteredRecords.add(record);
                    } else {
                        // 明细数据只保留第一条oldId对应的记录
                        uniqueDetails.putIfAbsent(record.getOldId(), record);
                    }
                });

        // 将保留的第一条明细数据添加到结果列表
        filteredRecords.addAll(uniqueDetails.values());

        return filteredRecords;
    }

    /**
     * 创建保存触发流程
     *
     * @param params
     * @param customDatas
     * @param formDataId
     * @param objId
     * @param obj
     * @param user
     */
    public void processCreateSaveTrigger(
            FormDataParam params,
            Map<String, Object> customDatas,
            Long formDataId,
            Long objId,
            Obj obj,
            SimpleEmployee user) {
        // Create-save trigger. Every trigger condition is checked against the saved record, and
        // exactly one match is allowed.
        List<Long> canCreateWorkflowIds = new ArrayList<>();
        // Type 1 selects create-save triggers for the object's form id.
        List<CreateTriggerWorkflowResponse> createSaveTriggerInfos =
                flowForFormRPCService.getWorkflowsByCreateSaveTrigger(
                        Util.getLongValue(obj.getFormId()), user, 1);
        if (Util.isEmpty(createSaveTriggerInfos)) {
            return;
        }
        // Storage type is looked up by object id here, whereas the edit path reads the object's
        // table type field.
        boolean physicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(obj.getId());
        if (Util.isNotEmptyList(createSaveTriggerInfos)) {
            // Each trigger's condition is evaluated, and the workflow ids of those that pass are
            // kept.
            List<Long> validWorkflowIds =
                    createSaveTriggerInfos.stream()
                            .filter(
                                    triggerInfo ->
                                            ebuilderMarkUtil.validateAndGenerateCode(
                                                    objId,
                                                    formDataId,
                                                    user,
                                                    obj,
                                                    triggerInfo.getConditionStr()))
                            .map(CreateTriggerWorkflowResponse::getWorkflowId)
                            .collect(Collectors.toList());
            canCreateWorkflowIds.addAll(validWorkflowIds);
        }
        // More than one matching workflow marks the saved record as delete type 3, updates the
        // mapping status, and throws. That exception leaves saveFormData before its after-stage
        // events.
        if (Util.isNotEmptyList(canCreateWorkflowIds) && canCreateWorkflowIds.size() > 1) {
            formDataService.batchUpdateDeleteTypeByDataIds(
                    Collections.singletonList(formDataId), 3, user);
            // 更改数据状态
            updateDataStatus(customDatas, physicalTable, user);
            throw new AppException(
                    SystemEnv.getHtmlLabelName(
                            298759L, "当前表单关联了多条流程,禁止新建保存触发流程!"));
        }
        if (Util.isNotEmptyList(canCreateWorkflowIds)) {
            Long canWorkflowId = canCreateWorkflowIds.get(0);
            Boolean createAuthority =
                    operatorInfoRest.verifyUserCreateAuthority(user.getEmployeeId(), canWorkflowId);
            // As in the edit path, only an explicit false blocks the workflow. Here the record
            // itself is kept, and only the mapping status is updated.
            if (Util.isNotEmpty(createAuthority) && !createAuthority) {
                // 更改数据状态
                updateDataStatus(customDatas, physicalTable, user);
                logger.info(
                        "当前人员没有流程数据创建权限,新建保存触发流程失败!,canWorkflowId={},userId={}",
                        canWorkflowId,
                        user.getEmployeeId());
                return;
            }
            // Runs synchronously, with eventType 2 and the saved id passed as both old and new
            // data id.
            flowForFormRPCService.createRequest(
                    obj, canCreateWorkflowIds.get(0), formDataId, formDataId, 2, user);
            // 标记已创建流程
            if (Util.isNotEmpty(customDatas)) {
                // The isCreateFlow flag in the result's custom data marks that a workflow request
                // was made.
                customDatas.put("isCreateFlow", true);
            }
        }
    }

    private void updateDataStatus(
            Map<String, Object> customDatas, boolean physicalTable, SimpleEmployee user) {
        // Only virtual tables with a custom-data map are affected. The mapping row id is read from
        // the "id" key and its status is set to 3.
        if (!physicalTable && Util.isNotEmpty(customDatas)) {
            String ebdfDataId = Util.null2String(customDatas.get("id"));
            dataDao.updateDataStatus(String.join(",", ebdfDataId), 3, user.getTenantKey());
        }
    }
}
