/*
 * Spring service that stores, loads and checks data associations: per-object records that link a
 * business record to a list, layout, search or link page, each with parameters, actions, custom
 * tips and view permissions. Settings reads copy DAO entities into request DTOs, apply third-party
 * per-app overrides through setThirdPartyConfigV2, sort by order and regroup with resortList.
 * Runtime reads (getOpenedListByObjId, getListByDataId) also filter by open flag, layout, terminal
 * and approval settings, and run associationPermission on each entry. saveOrUpdate turns the
 * multilingual DTO into an entity, inserts or updates it, then saves actions, permissions and
 * tips. The TPSearchDto passed almost everywhere carries a thirdPartyFlag; values 1 and 2 route
 * open state and order through separate config rows instead of the association row.
 */
package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.service.EbBaseSelectService;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.browser.BaseBrowserUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.ConditionUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.common.entity.apprun.enums.MenuType;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import com.zalmevel.ebuilder.form.core.service.association.AssociationDataInfoService;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationPermissionDao;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationHistoryHandle;
import com.zalmevel.ebuilder.form.data.service.association.AssociationParamsService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.association.FrontAssPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.IAssociationGroupService;
import com.zalmevel.ebuilder.form.data.utils.AssociationUtil;
import com.zalmevel.ebuilder.form.data.utils.DataAssociationUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.data.utils.LinkParamUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.thirdparty.TPAAssociationConfigService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.ebuilder.form.thirdparty.entity.TPAAssociationConfig;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.esb.api.rpc.EsbApi;
import com.zalmevel.framework.rpc.annotation.RpcReference;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.entity.association.DataAssociationVo;
import com.zalmevel.ebuilder.form.base.entity.field.FieldEntity;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParam;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParamConfigEntity;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.teams.security.context.UserContext;
import groovy.lang.DeprecationException;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import org.springframework.util.CollectionUtils;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.request.association.AssociationActionMul;
import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.common.entity.esb.enums.ApplicationTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import java.util.LinkedHashMap;
import java.util.Objects;
import org.apache.commons.lang.exception.ExceptionUtils;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.enums.DataAssociationSelectedConfirmEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.data.controller.vo.AssociationUpdateOrderDTO;
import com.zalmevel.teams.security.user.User;
import com.google.common.collect.Maps;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCondParamsUtils;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import com.zalmevel.ebuilder.form.data.controller.vo.DataAssociationInfo;
import com.zalmevel.ebuilder.form.data.entity.AssociationActionRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import java.lang.reflect.Type;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.data.dto.AssociationBaseConfigDTO;

/**
 * Registered as a Spring bean over DataAssociationDao and DataAssociationPO.
 * packingMultilangsetMap and syncMultilangsetValue are called below but not defined in this class,
 * so they come from a supertype; they turn stored names and label ids into multilingual maps and
 * back.
 */
@Service
@AopClass
public class DataAssociationServiceImpl extends EbBaseServiceImpl<DataAssociationDao, DataAssociationPO> implements
        DataAssociationService, MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(DataAssociationServiceImpl.class);
    @Autowired
    private DataAssociationDao dataAssociationDao;
    @Autowired
    private AssociationActionService actionService;
    @Autowired
    private ConditionEditorService conditionEditorService;
    @Autowired
    @Qualifier("AssociationPermissionServiceImpl")
    private AssociationPermissionService associationPermissionService;
    @Autowired
    private AssociationPermissionDao associationPermissionDao;
    /**
     * Used only to look up display names for the operation-log context (target name of an
     * association id).
     */
    @Autowired
    private AssociationUtil logUtil;
    @Autowired
    private AssociationParamsService associationParamsService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ConditionEditorDao conditionEditorDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbBaseSelectService ebBaseSelectService;

    @Autowired
    private FormUtil formUtil;

    /**
     * The service's own interface, injected; insertDefaultParams calls getObjFieldEntitysByListId
     * through this bean reference rather than through a plain call on this instance.
     */
    @Autowired
    private DataAssociationService dataAssociationService;

    @Autowired
    private AppRestRPCService appRest;

    @Autowired
    private BaseBrowserUtil baseBrowserUtil;

    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private VirtualFormUtil virtualFormUtil;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private BaseRightUtil baseRightUtil;
    
    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private PhysicalTableConditionUtil physicalTableConditionUtil;

    @Autowired
    private ConditionUtil conditionUtil;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private CustomTipsService customTipsService;

    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private TPAAssociationConfigService tpaAssociationConfigService;

    @Autowired
    private EbuilderTpaMenuSetDetailService ebuilderTpaMenuSetDetailService;

    /**
     * Bound by bean name; checkHistoryData hands the object's app id to it on a background thread.
     */
    @Qualifier("ebuilderform_EbCommonAssociationHistoryHandleImpl")
    @Autowired
    private AssociationHistoryHandle associationHistoryHandle;

    @Autowired
    private DataSetService dataSetService;

    @Autowired
    ActionParamsUtil actionParamsUtil;

    //不在列表过滤显示的组件
    List<String> notFilterComponentKeys = Arrays.asList("MatrixComponent", "TextArea", "FileComponent", "ImageComponent",
                                                        "PositionComponent", "TreeSelect", "Mainline", "Task",
                                                        "Document", "Workflow", "AgendaComponent", "FormComponent",
                                                        "CustomerComponent", "ClueComponent", "OrderComponent", "ContactComponent",
                                                        "ChanceComponent", "ProductionComponent", "ContractComponent", "ActivityComponent",
                                                        "WorkreportComponent", "CompetitorComponent", "KpiFlowComponent", "QuoteComponent",
                                                        "AttendComponent", "DataSource", "EinvoiceComponent", "Task", "ProgressBar");
    //不可做为查询条件的组件
    List<String> unInputableComponentKeys = Arrays.asList("MatrixComponent", "TextArea", "ImageCheckBox", "ImageRadioBox",
                                                        "FileComponent", "ImageComponent", "EinvoiceComponent", "radioboximg",
                                                        "DividingLine", "PositionComponent");

    @Autowired
    private PermissionUtils permissionUtils;
    @Autowired
    private LinkParamUtil linkParamUtil;

    @Autowired
    private IAssociationGroupService associationGroupService;
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private DataAssociationUtil dataAssociationUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    @Autowired
    private ObjPublicDao objPublicDao;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private SubFormService subFormService;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    private EsbListService esbListService;

    /**
     * Remote service reference; getDataAssociationById asks it which action-flow scenes have an
     * empty application, and tolerates its failure.
     */
    @RpcReference
    private EsbApi esbApi;

    @Autowired
    private EsbDao esbDao;

    @Autowired
    private DataSqlUtil dataSqlUtil;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    @Qualifier(value = "PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private AssociationBaseConfigService associationBaseConfigService;
    @Autowired
    private FrontAssPermissionService frontAssPermissionService;
    @Autowired
    private DataUtil dataUtil;
    @Autowired
    private EbCommonListUtil ebCommonListUtil;

    @Autowired
    private AssociationDataInfoService associationDataInfoService;

    /**
     * Same bean type as the field below: this one supplies getApprovalRecordCount in
     * getOpenedListByObjId, while ebuilderFlowForFormService supplies checkIsFlowCard everywhere.
     */
    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    /**
     * 获取默认的数据 ID 关联数据
     */
    private String getDefaultRootData(DataAssociation dataAssociation, SimpleEmployee user) {
        // Builds a one-condition tree as a JSON string: a parent node whose "datas" array holds a
        // single child comparing the first reference field of the target object with the "$id$"
        // placeholder. Returns null when the DAO finds no reference field, so callers must handle
        // null.
        List<Map<String, Object>> result = dataAssociationDao.getRefField(dataAssociation.getRefObjId(), user.getTenantKey());
        if (result != null && result.size() > 0) {
            Map<String, Object> fieldInfo = result.get(0);
            JSONObject rootData = new JSONObject();
            // Keys come from the clock; the child's parentNode carries the parent key so the tree
            // can be rebuilt from the flat node.
            String key = System.currentTimeMillis() + "";
            rootData.put("key", key);
            rootData.put("relationship", "1");
            rootData.put("isParent", true);
            rootData.put("parentNode", "");
            JSONArray datas = new JSONArray();
            JSONObject data = new JSONObject();
            data.put("isParent", false);
            data.put("parentNode", key);
            data.put("key", System.currentTimeMillis() + "");
            // The column name is "field_" plus the stored number, e.g. number 12 gives "field_12".
            data.put("fieldName", "field_" + fieldInfo.get("number"));
            data.put("fieldShowName", fieldInfo.get("show_name"));
            data.put("fieldType", "String");
            data.put("componentKey", "Ebuilder");
            data.put("fieldId", fieldInfo.get("fieldId"));
            data.put("multiSelect", fieldInfo.get("multiSelect"));
            data.put("fieldText", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID");
            // The value is the placeholder text itself; the compare-option and condition-type
            // codes on this and the next lines are passed through as given and read elsewhere.
            data.put("fieldValue", "$id$");
            data.put("compareOpion", "6");
            data.put("compareOpionlabel", SystemEnv.getHtmlLabelName(190332L, "包含"));
            data.put("conditiontype4SB", "4");
            datas.add(data);
            rootData.put("datas", datas);
            return rootData.toJSONString();
        }
        // Reached only when getRefField returns null or an empty list.
        return null;
    }

    /**
     * 根据对象Id和用户去获取关联的数据
     */
    @Override
    public List<DataAssociationRequest> getListByObjId(@ElogPrimaryKey  Long objId, SimpleEmployee user, String pageName, TPSearchDto tpSearchDto) {

        // Runs before reading, so every call can soft-delete and re-insert default association
        // rows for this object; any exception is logged and reading continues with whatever rows
        // exist.
        try{
            // 用户配置表单关联前，需要创建默认关联
            createDefaultAssociatio(objId, user, tpSearchDto);
        }catch (Exception e){
            // 默认关联创建失败不影响正常的获取
            log.error("默认关联创建失败：", e);
        }

        // A null DAO result becomes an empty list, so the filter, sort and loop below never see
        // null.
        List<DataAssociation> associations = Optional.ofNullable(dataAssociationDao.getListByObjId(objId, user.getTenantKey(), tpSearchDto)).orElse(new ArrayList<>());
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        // Approval-record associations survive only when the user is in flow-card mode and the
        // form has associated approval turned on; either check failing removes them.
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);
        //如果没开启显示审批信息，则过滤审批记录显示项
        if (!isFlowCard || !ebCommonListUtil.getAssociatedApproval(user, formId)) {
            associations = associations.stream().filter(e -> !Util.equalsIgnoreCase(e.getAssociationType(), DataAssociationType.approvalRecord.name())).collect(Collectors.toList());
        }

        //设置自定义三方应用的前台可直接引用的自定义的版本号、图标配置
        synFrontThirdPartyAppConfig(associations, user, tpSearchDto);

        // 设置真实的第三方版本号和第三方自定义图标类型
        setThirdPartyConfigV2(associations, tpSearchDto.getDataId(), user, tpSearchDto);
        //排序
        associations.sort(Comparator.comparing(s -> Util.getIntValue(s.getOrder(), 0)));

        // Groups keyed by their numeric id; duplicate ids keep the first entry, and a non-numeric
        // group id makes Long.parseLong throw.
        Map<Long, AssociationGroupVO> groupMaps = associationGroupService.getAllGroupByObjId(objId, user, tpSearchDto).stream().collect(Collectors.toMap(vo -> Long.parseLong(vo.getId()), Function.identity(), (o, n) -> o));
        //整理返回展示的配置
        List<DataAssociationRequest> dataAssociationRequests = new ArrayList<>();
        //多语言
        Map<Long, String> i18nPageName = mutilangSetHelper.getI18nPageName(associations, user);
        for (DataAssociation association : associations) {
            // A non-empty pageName keeps only associations whose page name contains it as a
            // substring, e.g. filter "Order" keeps "Order list" and drops "Invoices"; an empty
            // filter keeps all.
            if (!StringUtils.isEmpty(pageName) && association.getPageName().indexOf(pageName) < 0) {
                continue;
            }
            DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
            // Copies same-named properties first; the lines after convert ids to strings and the
            // "1"/"0" text flags to booleans.
            BeanUtils.copyProperties(association, dataAssociationRequest);
            dataAssociationRequest.setId(Util.null2String(association.getId()));
            dataAssociationRequest.setObjId(Util.null2String(association.getObjId()));
            dataAssociationRequest.setOpen("1".equals(association.getIsOpen()));
            dataAssociationRequest.setDefaultAss("1".equals(association.getIsDefault()));
            dataAssociationRequest.setGroup(groupMaps.get(association.getGroupId()));

            dataAssociationRequest.setPageName(association.getPageName());
            // Stored default-language text is swapped for the user's language text for this one
            // built-in page name.
            if(Util.equals(association.getPageName(), DataAssociationType.associationMatter.getDesc())){
                //关联事宜按用户语言显示
                dataAssociationRequest.setPageName(DataAssociationType.associationMatter.getDesc(user));
            }
            // A label id of -1 or empty means no translation; otherwise the translated name
            // replaces the stored one, and may be null if the lookup missed it.
            if (Util.isNotEmpty(dataAssociationRequest.getPageNameLabelId())
                    && dataAssociationRequest.getPageNameLabelId() != -1L) {
                dataAssociationRequest.setPageName(i18nPageName.get(dataAssociationRequest.getPageNameLabelId()));
            }
            // Only the stored int 1 counts as selected; 0 and other values give false.
            dataAssociationRequest.setSelected(association.getSelected() == 1);
            dataAssociationRequests.add(dataAssociationRequest);
        }
        //数据根据分组再次排序
        dataAssociationRequests = resortList(dataAssociationRequests);
        return dataAssociationRequests;
    }

    /**
     * 根据对象Id和数据id和用户去获取关联的数据
     */
    @Override
    public List<DataAssociationRequest> getListByDataId(Long objId, Long dataId, SimpleEmployee user, String pageName, Long layoutId, TerminalType terminalType, TPSearchDto tpSearchDto) {
        // Unlike getListByObjId this creates no default rows, applies per-data third-party config
        // for dataId and filters each entry by view permission.
        List<DataAssociation> associations = dataAssociationDao.getListByDataId(objId, dataId, user.getTenantKey(), tpSearchDto);

        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);
        //如果没开启显示审批信息，则过滤审批记录显示项
        if (!isFlowCard || !ebCommonListUtil.getAssociatedApproval(user, formId)) {
            associations = associations.stream().filter(e -> !Util.equalsIgnoreCase(e.getAssociationType(), DataAssociationType.approvalRecord.name())).collect(Collectors.toList());
        }

        // 设置真实的第三方版本号和第三方自定义图标类型
        associations = setThirdPartyConfigV2(associations, dataId, user, tpSearchDto);

        //排序
        associations.sort(Comparator.comparing(s -> Util.getIntValue(s.getOrder(), 0)));

        // Same group map as in getListByObjId, used to attach group objects so resortList can
        // compare them by identity.
        Map<Long, AssociationGroupVO> groupMaps = associationGroupService.getAllGroupByObjId(objId, user, tpSearchDto).stream().collect(Collectors.toMap(vo -> Long.parseLong(vo.getId()), Function.identity(), (o, n) -> o));
        //整理返回展示的配置
        List<DataAssociationRequest> dataAssociationRequests = new ArrayList<>();
        //多语言
        Map<Long, String> i18nPageName = mutilangSetHelper.getI18nPageName(associations, user);

        objDao.selectByPrimaryKey(objId, user.getTenantKey());

        //需根据权限配置的返回
        for (DataAssociation association : associations) {
            if (!StringUtils.isEmpty(pageName) && association.getPageName().indexOf(pageName) < 0) {
                continue;
            }

            DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
            BeanUtils.copyProperties(association, dataAssociationRequest);
            dataAssociationRequest.setId(Util.null2String(association.getId()));
            dataAssociationRequest.setObjId(Util.null2String(association.getObjId()));
            dataAssociationRequest.setOpen("1".equals(association.getIsOpen()));
            dataAssociationRequest.setDefaultAss("1".equals(association.getIsDefault()));
            dataAssociationRequest.setGroup(groupMaps.get(association.getGroupId()));

            dataAssociationRequest.setPageName(association.getPageName());
            if (Util.isNotEmpty(dataAssociationRequest.getPageNameLabelId())
                    && dataAssociationRequest.getPageNameLabelId() != -1L) {
                dataAssociationRequest.setPageName(i18nPageName.get(dataAssociationRequest.getPageNameLabelId()));
            }
            dataAssociationRequest.setSelected(association.getSelected() == 1);
            // Flag 2 marks a custom third-party entry; these are listed without any permission
            // check.
            if(Util.equals(association.getThirdPartyFlag(), 2)){
                //自定义三方应用无需走权限获取
                dataAssociationRequests.add(dataAssociationRequest);
                continue;
            }
            // Runs the full permission check for this data record, filtered by layout and terminal
            // when they are given.
            boolean flag = associationPermission(association.getId(), objId, user, dataId, layoutId, terminalType);
            if (flag) {
                dataAssociationRequests.add(dataAssociationRequest);
            }
        }
        //数据根据分组再次排序
        dataAssociationRequests = resortList(dataAssociationRequests);
        return dataAssociationRequests;
    }

    /**
     * 设置前台可直接引用的自定义三方应用信息
     */
    private void synFrontThirdPartyAppConfig(List<DataAssociation> associations, SimpleEmployee user, TPSearchDto tpSearchDto){

        // Only for third-party flag 1 and a non-empty list; the object id is taken from the first
        // entry, so all entries are expected to belong to one object.
        if(Util.isNotEmpty(associations) && Util.equals(1, tpSearchDto.getThirdPartyFlag())){
            DataAssociation association1 = associations.get(0);

            Long objId = association1.getObjId();
            List<Long> associationIds = associations.stream().map(DataAssociation::getId).collect(Collectors.toList());
            // Existing front-level config rows for these association ids; synThirdPartyAppConfig
            // skips any association already present here.
            List<TPAAssociationConfig> configList = tpaAssociationConfigService.getAssociationConfigByBelongIds(associationIds, ThirdPartyAppConfigType.Association, user);

            List<Long> haveRightIds = ebuilderTpaMenuSetDetailService.getTpaObjAllowSetDetailList(objId,
                    MenuType.association, user);
            // Keeps rows created under flag 1 plus base rows the menu settings allow for this
            // object.
            associations = associations.stream().filter(association -> Util.equals(1, association.getThirdPartyFlag()) || haveRightIds.contains(association
                    .getId())).collect(Collectors.toList());
            // A null dataId makes the inserted config rows front-level rather than bound to one
            // data record.
            synThirdPartyAppConfig(associations, configList, null, user, tpSearchDto);
        }

    }

    /**
     * 设置自定义三方应用信息，和前台设置三方应用信息不同之处是需要根据dataId查询实时结果
     */
    public void synCustomUserThirdPartyAppConfig(List<DataAssociation> associations, Long dataId, SimpleEmployee user, TPSearchDto tpSearchDto){
        // Only for flag 2; existing configs are looked up for this data record, so missing rows
        // are created bound to dataId.
        if(Util.isNotEmpty(associations) && Util.equals(2, tpSearchDto.getThirdPartyFlag())){
            List<TPAAssociationConfig> configList = tpaAssociationConfigService.getAssociationConfigByDataId(dataId, null, ThirdPartyAppConfigType.Association, user);
            synThirdPartyAppConfig(associations, configList, dataId, user, tpSearchDto);
        }
    }


    /**
     * Creates a config row for each association that has none yet, copying its current open flag
     * and order, then inserts them in one batch, which can be empty.
     */
    public void synThirdPartyAppConfig(List<DataAssociation> associations , List<TPAAssociationConfig> configList , Long dataId , SimpleEmployee user , TPSearchDto tpSearchDto) {
        // Ids that already own a config row; a HashSet makes the per-association check constant
        // time.
        Set<Long> associationIds = configList.stream().map(ThirdPartyAppConfig::getBelongId).collect(Collectors.toSet());
        List<TPAAssociationConfig> configs = new ArrayList<>();
        for (DataAssociation association : associations) {
            if (associationIds.contains(association.getId())) {
                continue;
            }
            TPAAssociationConfig config = new TPAAssociationConfig();
            config.setBelongId(association.getId());
            config.setBelongType(ThirdPartyAppConfigType.Association);
            config.setObjId(association.getObjId());
            config.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
            // isOpen must be a numeric string; null or other text makes Integer.valueOf throw.
            config.setOpened(Integer.valueOf(association.getIsOpen()));
            config.setShowOrder(association.getOrder());
            config.setDataId(dataId);
            configs.add(config);
        }
        tpaAssociationConfigService.batchInsertAssociationConfig(configs, user);
    }

    @Override
    public void checkHistoryData(Long objId , SimpleEmployee user){
        try {
            // The handler runs on the form thread pool and the caller does not wait; the catch
            // covers only scheduling, while an exception inside the task completes the discarded
            // future.
            CompletableFuture.runAsync(() -> {
                Long appid = objDao.getappIdById(user.getTenantKey(), objId);
                // Objects without an app id are skipped.
                if (appid != null){
                    associationHistoryHandle.handleHistoryData(appid, false);
                }
            }, EbuilderFormThreadPoolConfig.getThreadPool());
        }catch (Exception e){
            log.error("关联历史数据同步异常：",e);

        }
    }

    /**
     * 为对象创建默认关联配置，并为每条配置生成默认权限与参数配置
     *
     * @param objId 业务对象ID
     * @param user  当前操作用户
     * @param tpSearchDto
     */
    @Override
    public void createDefaultAssociatio(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // The object must exist: its app id is read at once, so a missing object throws before
        // anything is written.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Old default rows are soft-deleted before the defaults are inserted again, so repeated
        // calls do not leave two copies of the same default.
        deleteDefaultAssociation(objId, user, obj.getAppId());
        List<DataAssociation> defaultList = dataAssociationDao.getDefaultList(objId, user.getTenantKey(), obj.getAppId());
        if (defaultList != null && defaultList.size() > 0) {
            // New rows continue after the current highest order, e.g. max order 4 with two
            // defaults gives orders 5 and 6.
            int maxOrder = Util.getIntValue(dataAssociationDao.getMaxOrder(objId, user.getTenantKey()), 0);
            for (DataAssociation dataAssociation : defaultList) {
                maxOrder = maxOrder + 1;
                Long id = IdGenerator.generate();
                dataAssociation.setId(id);
                dataAssociation.setTenantKey(user.getTenantKey());
                dataAssociation.setObjId(objId);
                dataAssociation.setOrder(maxOrder);
                dataAssociation.setCreateTime(new Date());
                dataAssociation.setCreator(user.getEmployeeId());
                dataAssociation.setDeleteType(0);
                dataAssociation.setIsDefault("1");
                // "0,2" is matched later by substring against the show flag: getOpenedListByObjId
                // shows such a row when that flag is "0" and hides it when the flag is "1".
                dataAssociation.setShowLayout("0,2");
                dataAssociation.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
                dataAssociation.setSelected(0);
                // Each inserted default gets one permission row open to all and one parameter row
                // plus action built from its target page.
                dataAssociationDao.insert(dataAssociation);
                //创建默认权限配置
                insertDefaultPermission(dataAssociation, user, tpSearchDto);
                //创建默认参数配置 
                insertDefaultParams(dataAssociation, user);
            }
        }

    }

    /**
     * 为新建的关联配置建立默认参数配置
     *
     * @param dataAssociation 新增的关联配置数据
     * @param user            用户信息
     */
    private void insertDefaultParams(DataAssociation dataAssociation, SimpleEmployee user) {
        // Builds one parameter whose name and value are both form fields; the name is picked from
        // the target list's fields and the value may be replaced by a custom primary key below.
        AssociationParams associationParams = new AssociationParams();
        associationParams.setAssociationId(dataAssociation.getId());
        associationParams.setTenantKey(user.getTenantKey());
        associationParams.setId(IdGenerator.generate());
        associationParams.setCreateTime(new Timestamp(System.currentTimeMillis()));
        associationParams.setCreator(user.getEmployeeId());
        associationParams.setDeleteType(0);
        associationParams.setNameType("FORMFIELDS");
        associationParams.setValueType("FORMFIELDS");
        // 默认这个字段最好是ID
        associationParams.setValue("5");
        // 最好是通过过滤ID
        String pageId = dataAssociation.getPageId();
        Long appId = null;
        // The association's pageId is taken as a list id; a non-numeric pageId makes parseLong
        // throw.
        List<FieldEntity> objFieldEntitysByListId = dataAssociationService.getObjFieldEntitysByListId(Long.valueOf(Long.parseLong(pageId)), user);
        for (FieldEntity fieldEntity : objFieldEntitysByListId) {
            String componentKey = fieldEntity.getComponentKey();
            // Only fields of this component key carry a config JSON that can point back to the
            // association's object.
            if ("Ebuilder".equals(componentKey)) {
                String fieldId = fieldEntity.getFieldId();
                Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(Util.getLongValue(fieldId), user);
                JSONObject config = JSONObject.parseObject(Util.null2String(fieldById.get("config")));
                String sformId = "";
                if (Util.isNotEmpty(config)) {
                    sformId = Util.null2String(config.get("sformId"));
                    // A field whose config "sformId" equals the association's object id becomes
                    // the parameter name, e.g. sformId "1001" and objId 1001 match.
                    if (sformId.equals(Util.null2String(dataAssociation.getObjId()))) {
                        associationParams.setName(fieldId + "");
                    }
                }
                JSONObject otherProperties = JSONObject.parseObject(Util.null2String(fieldById.get("otherProperties")));

                if (Util.isNotEmpty(otherProperties)) {
                    sformId = Util.null2String(config.get("sformId"));
                    if (sformId.equals(Util.null2String(dataAssociation.getObjId()))) {
                        // A matching field may set "customPrimaryKey" in otherProperties; a blank
                        // value falls back to the same default written above.
                        String customPrimaryKey = Util.emptyOr(Util.null2String(otherProperties.get("customPrimaryKey")), "5");
                        associationParams.setValue(customPrimaryKey);
                    }
                }
                // The app id comes from the object named by sformId; with several matching fields
                // the last one wins.
                if (Util.isNotEmpty(sformId)) {
                    Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(sformId), user.getTenantKey());
                    if (Util.isNotEmpty(obj)) {
                        appId = obj.getAppId();
                    }
                }
            }
        }
        // Attached so handerDataSource2Reauest renders this parameter into the data-source map
        // below.
        dataAssociation.setAssociationParamsList(Arrays.asList(associationParams));
        Map<String, Object> datasource = handerDataSource2Reauest(dataAssociation, user);
        Object o = datasource.get("page");
        if (Util.isNotEmpty(o) && o instanceof Map) {
            Map<String, Object> pageMap = (Map<String, Object>) o;
            // For search pages, a missing page name is filled from the association's page name.
            if (Util.null2String(pageMap.get("pageType")).equals("SEARCH") && pageMap.get("pageName") == null) {
                pageMap.put("pageName", dataAssociation.getPageName());
            }
            // The appid entry is replaced by the app id resolved in the loop.
            pageMap.put("appid", Util.null2String(appId));
        }
        // Tells the action builder that parameters were filled in automatically.
        datasource.put("autoFillParams", true);
        // The action row is built from the association id, tenant and data-source map, and saved
        // right away.
        AssociationActionPO associationActionPO = actionService.getAssociationActionPO(dataAssociation.getId(), user.getTenantKey(), datasource);
        actionService.save(associationActionPO);
    }

    @Override
    public void deleteDefaultAssociation(Long objId, SimpleEmployee user, Long appId) {
        // Rows the DAO reports for removal; entries with an empty id are skipped.
        List<Map<String, Object>> deleteList = dataAssociationDao.getDeleteList(objId, user.getTenantKey(), appId);
        List<Long> ids = deleteList.stream().filter(s -> !Util.isEmpty(s.get("id"))).map(s -> Util.getLongValue(s.get("id"))).collect(Collectors.toList());
        UpdateWrapper<DataAssociationPO> dataAssociationPOUpdateWrapper = new UpdateWrapper<>();
        // Soft delete: delete_type 1 and a fresh update time, matched by id.
        dataAssociationPOUpdateWrapper.set("delete_type", 1);
        dataAssociationPOUpdateWrapper.set("update_time", new Date());
        dataAssociationPOUpdateWrapper.in("id", ids);
        // The update and the third-party config deletion run only when at least one id was found.
        if (Util.isNotEmpty(ids)) {
            dataAssociationDao.update(null, dataAssociationPOUpdateWrapper);
            thirdPartyAppConfigService.deleteByBelongIds(ids, ThirdPartyAppConfigType.Association, user.getTenantKey());
        }
    }

    /**
     * 根据对象ID获取所有的关联
     *
     * @param objId
     * @param user
     * @return
     */
    @Override
    public List<DataAssociation> getAllListByObjId(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Plain pass-through; no open, approval or permission filtering is applied here.
        List<DataAssociation> allListByObjId = dataAssociationDao.getAllListByObjId(objId, user.getTenantKey(), tpSearchDto);
        return allListByObjId;
    }

    @Override
    public Map<String, Object> getAssociationParams(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform, boolean isAdvancedView, Map<String, Object> extraMap) {
        // Loads the stored parameters and the association; the association's object id becomes the
        // right-hand object of the link configuration.
        List<AssociationParams> params = associationParamsService.getAssParamsByAssId(associationId, user);
        DataAssociation association = dataAssociationDao.getDataAssociationById(associationId, user.getTenantKey());
        Long rightObjId = association.getObjId();
        LinkParamConfigEntity linkParamConfig = new LinkParamConfigEntity(dataId, objId, rightObjId);
        linkParamConfig.setVirtualform(virtualform);
        linkParamConfig.setAdvancedView(isAdvancedView);
        // Converts stored parameters into link parameters used to build default filters for the
        // target list.
        List<LinkParam> linkParamsList = linkParamUtil.getLinkParamsByAssociationParams(params, user);

        // 传入根字段时，按根字段处理关联参数
        if (Util.isNotEmpty(extraMap.get("rootField"))) {
            Long rootField = Util.getLongValue(Util.null2String(extraMap.get("rootField")));
            linkParamsList = complexFieldHelper.handleRootId(linkParamsList, rootField);
        }

        linkParamConfig.setLinkParamsList(linkParamsList);
        linkParamConfig = linkParamUtil.getLinkParamConfigByParamList(linkParamConfig, user);
        // Default filter values for the target list are merged into the caller's map, which is
        // changed in place and also returned.
        Map<String, Object> result1 = fieldsUtil.getListFilterDefault(linkParamConfig, user, objId);
        result.putAll(result1);
        // 设置当前的appId
        fieldsUtil.addAppIdParams(objId , null , user.getTenantKey(), result);
        return result;
    }

    @Override
    public Map<String, Object> getAssociationParams(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform, boolean isAdvancedView) {
        // Always throws; this overload takes no extraMap, and callers use the one above.
        throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
    }

    @Override
    public Map<String, Object> getAssociationParamsForAdvancedView(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform) {
        // Always throws an unchecked exception, whatever the input.
        throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
    }

    @Override
    public Boolean checkRight(Long listId, SimpleEmployee user) {
        //校验列表的权限
        Boolean isRight = false;
        // Resolves list id to object id to app id, then asks the app service for VIEW right; any
        // exception, including a missing list, yields false.
        try {
            com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(listId);
            Long objId = list.getObjId();
            Long appId = objDao.getappIdById(user.getTenantKey(), objId);
            WeaResult<Boolean> booleanWeaResult = appRest.checkRight(appId, OptType.VIEW);
            // A null data value in the result is returned as null rather than false.
            isRight = booleanWeaResult.getData();
        } catch (Exception e) {
            log.error("error", e);
            isRight = false;
        }
        return isRight;
    }

    @Override
    public List<Map> getCreateDefaultValue(String openSourceId, String targetConditionId, SimpleEmployee user) {
        // Returns one entry per parameter that yields data, each shaped as {data, fieldId}, to
        // prefill a create form.
        ArrayList<Map> result = new ArrayList<>();
        //1、先根据关联配置ID获取对应的关联配置信息
        long associationId = Util.getLongValue(targetConditionId);
        long dataId = Util.getLongValue(openSourceId);
        DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(associationId, user.getTenantKey());
        // 在新建层根据相同的对象的列表去拿数据
        List<AssociationParams> params = associationParamsService.getAssParamsByAssId(associationId, user);
        dataDao.getDataByDataId(user.getTenantKey(), dataId);
        // An unknown association id gives an empty list.
        if (dataAssociation == null) {
            return result;
        }
        String pageType = dataAssociation.getPageType();
        // 如果是创建层
        String pageId = dataAssociation.getPageId();
        Long objId = -1L;
        // For layout pages, pageId "1/<objId>" marks a create layout, e.g. "1/1001" sets objId
        // 1001; other layout page ids return an empty list. Non-layout pages go on with objId -1.
        if (dataAssociation != null && "LAYOUT".equals(pageType)) {
            boolean isCreateLayout = false;
            if (pageId.contains("/")) {
                String[] s = pageId.split("/");
                if ("1".equals(s[0])) {
                    isCreateLayout = true;
                    objId = Util.getLongValue(s[1], -1L);
                }
            }
            if (!isCreateLayout) {
                return result;
            }
        }

        for (AssociationParams param : params) {
            Map<String, Object> fieldMap = new HashMap<>();
            String nameType = param.getNameType();
            // Fixed-value and untyped parameters produce no default here.
            if (StringUtils.isEmpty(nameType) || "fixed".equals(nameType)) {
                continue;
            }
            // 新建的默认字段
            String name = param.getName();
            // 赋值方式
            String valueType = param.getValueType();
            // 值
            String value = param.getValue();
            String fieldId = StringUtils.toString(name);
            Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
            // Passes only when the field exists and does not belong to a sub form, so sub-form
            // fields get no default value.
            if (!Util.isEmpty(fieldInfo) && (!Util.isNotEmpty(fieldInfo) || !Util.isNotEmpty(fieldInfo.getSubFormId()))) {
                String componentKey = fieldInfo.getComponentKey();
                String targetFieldName = "";
                // For form-field sources the value is a field id turned into that field's name;
                // other values have their system variables expanded first.
                if ("FORMFIELDS".equals(valueType)) {
                    targetFieldName = fieldsUtil.getFieldName(value, user);
                } else {
                    value = SystemVariableParser.parse(value);
                }
                Map dataMap = fieldsUtil.getDataMap(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType);
                // Parameters whose lookup returns no data are left out of the result.
                if (!dataMap.isEmpty()) {
                    fieldMap.put("data", dataMap);
                    fieldMap.put("fieldId", fieldId);
                    result.add(fieldMap);
                }
            }
        }
        return result;
    }

    @Deprecated
    public List<Map> getCreateDefaultValueForAssocation(String openSourceId, String targetConditionId, SimpleEmployee user) {
        throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
    }

    @Override
    public List<DataAssociationVo> verifyExistAssociation(Long objId, TPSearchDto tpSearchDto) {
        List<DataAssociation> associations = this.getAllListByObjId(objId, UserContext.getCurrentUser(), tpSearchDto);
        if (!CollectionUtils.isEmpty(associations)) {
            // Only associations stored with selected 1 are returned, copied into view objects; an
            // empty or null list gives an empty list.
            return associations.stream().filter(association -> association.getSelected() == 1).map(association -> {
                DataAssociationVo associationVo = new DataAssociationVo();
                BeanUtils.copyProperties(association, associationVo);
                return associationVo;
            }).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public List<Map> getDefaultValueByDefaultAssociation(String associationId, String dataId, SimpleEmployee user) {
        // Same output shape as getCreateDefaultValue, but only for search-page associations, and
        // without the sub-form check.
        ArrayList<Map> result = new ArrayList<>();
        //1、先根据关联配置ID获取对应的关联配置信息
        long configId = Util.getLongValue(associationId);
        long id = Util.getLongValue(dataId);
        DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(configId, user.getTenantKey());

        // 在新建层根据相同的对象的列表去拿数据
        List<AssociationParams> params = associationParamsService.getAssParamsByAssId(configId, user);
        dataDao.getDataByDataId(user.getTenantKey(), id);
        if(dataAssociation==null){
            return result;
        }

        String pageType = dataAssociation.getPageType();
        // 如果是创建层
        String pageId = dataAssociation.getPageId();
        Long objId = -1L;
        // Every page type other than SEARCH returns an empty list.
        if(!"SEARCH".equals(pageType)) {
            return result;
        }

        for (AssociationParams param : params) {
            Map<String, Object> fieldMap = new HashMap<>();
            String nameType = param.getNameType();
            if (StringUtils.isEmpty(nameType) || "fixed".equals(nameType)) {
                continue;
            }


            // 新建的默认字段
            String name = param.getName();
            // 赋值方式
            String valueType = param.getValueType();
            // 值
            String value = param.getValue();
            String fieldId = StringUtils.toString(name);
            Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
            // Each parameter name must resolve to an existing field; its object id is used for the
            // data lookup.
            objId = fieldInfo.getObjId();
            String componentKey = fieldInfo.getComponentKey();
            fieldsUtil.getFieldName(fieldId, user);
            String targetFieldName = "";
            if ("FORMFIELDS".equals(valueType)) {
                // 先通过名称找到字段名称
                targetFieldName = fieldsUtil.getFieldName(value, user);
            } else {
                value = SystemVariableParser.parse(value);
            }
            Object fieldValue = "";
            Map dataMap = fieldsUtil.getDataMap(value, id, targetFieldName, user, fieldId, objId, componentKey, valueType);
            if (!dataMap.isEmpty()) {
                fieldMap.put("data", dataMap);
                fieldMap.put("fieldId", fieldId);
                result.add(fieldMap);
            }
        }
        return result;
    }

    /**
     * 插入默认权限
     *
     * @param dataAssociation
     * @param user
     */
    private void insertDefaultPermission(DataAssociation dataAssociation, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // The default permission has org type all with org id 0, so every user passes the simple
        // check until it is edited.
        AssociationPermission associationPermission = new AssociationPermission();
        associationPermission.setAssociationId(dataAssociation.getId());
        associationPermission.setOrgId(0L);
        associationPermission.setOrgType(OrgType.all);
        associationPermission.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        associationPermissionService.insert(associationPermission, user);
    }

    @Override
    public DataAssociationRequestMul getDataAssociationById(@ElogPrimaryKey Long id, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Builds the full settings view of one association: group, parameters, actions with flow
        // info, permissions, layouts, data source, translated names and tips.
        DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(id, user.getTenantKey());
        // 设置第三方服务配置
        setThirdPartyConfigV2(Collections.singletonList(dataAssociation), tpSearchDto.getDataId(), user, tpSearchDto).get(0);
        // No group id means no group object.
        AssociationGroupVO group = Optional.ofNullable(dataAssociation.getGroupId()).map(groupId -> associationGroupService.getGroupById(groupId)).orElse(null);
        List<AssociationParams> associationParamsList = associationParamsService.getAssParamsByAssId(id, user);
        // A null parameter list keeps whatever the entity already holds.
        if(associationParamsList != null) {
            dataAssociation.setAssociationParamsList(associationParamsList);
        }
        DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
        BeanUtils.copyProperties(dataAssociation,dataAssociationRequest);
        // Only stored selected 1 counts as true.
        dataAssociationRequest.setSelected(dataAssociation.getSelected() == 1);
        dataAssociationRequest.setId(Util.null2String(dataAssociation.getId()));
        dataAssociationRequest.setObjId(Util.null2String(dataAssociation.getObjId()));
        dataAssociationRequest.setOpen("1".equals(dataAssociation.getIsOpen()));
        dataAssociationRequest.setDefaultAss("1".equals(dataAssociation.getIsDefault()));
        // A null applicable value means both PC and MOBILE; otherwise the comma list is split,
        // e.g. "PC" gives [PC].
        String applicable = dataAssociation.getApplicable();
        List<String> aplicableList;
        if (applicable == null) {
            aplicableList = Arrays.asList(new String[]{TerminalType.PC.toString(), TerminalType.MOBILE.toString()});
        } else {
            aplicableList = Arrays.stream(applicable.split(",")).collect(Collectors.toList());
        }
        dataAssociationRequest.setApplicable(aplicableList);
        // The default-language and user-language texts of the built-in page name, used to rename
        // actions and their URLs.
        String oldAssociationMatterDesc = DataAssociationType.associationMatter.getDesc();
        String newAssociationMatterDesc = DataAssociationType.associationMatter.getDesc(user);
        List<AssociationActionMul> associationActions = new ArrayList<>();
        // Actions and permissions are loaded in parallel; each task writes different fields of the
        // request, and only this task adds to associationActions.
        CompletableFuture<Void> action = CompletableFutureUtil.runAsync(() -> {
            QueryWrapper<AssociationActionPO> queryWrapper = new QueryWrapper<>();
            queryWrapper.eq("association_id", id);
            queryWrapper.eq("delete_type", 0);
            queryWrapper.eq("tenant_key", user.getTenantKey());
            List<AssociationActionPO> associationActionPOS = actionService.list(queryWrapper);
            dataAssociationRequest.setAssociationActions(associationActionPOS);
            for (AssociationActionPO associationActionPO : dataAssociationRequest.getAssociationActions()) {
                AssociationActionMul associationActionMul = new AssociationActionMul();
                BeanUtils.copyProperties(associationActionPO, associationActionMul);
                // An action named with the default text is renamed to the user's language.
                if (Util.equals(associationActionPO.getName(), oldAssociationMatterDesc)) {
                    associationActionMul.setName(newAssociationMatterDesc);
                }
                // Every occurrence of the default text inside the action URL is replaced with the
                // translated text.
                if (associationActionPO.getUrl().contains(oldAssociationMatterDesc)) {
                    String newUrl = associationActionPO.getUrl().replace(oldAssociationMatterDesc, newAssociationMatterDesc);
                    associationActionMul.setUrl(newUrl);
                }
                // A label id means the name is multilingual, so the name becomes a map built from
                // the text and label id.
                if (Util.isNotEmpty(associationActionPO.getActionNameLabelId())) {
                    Map<String, Object> nameObj = packingMultilangsetMap(associationActionPO.getName(), associationActionPO.getActionNameLabelId(), user);
                    associationActionMul.setName(nameObj);
                }
                associationActions.add(associationActionMul);
            }
        }, user);
        CompletableFuture<Void> approvalPermissionFuture = CompletableFutureUtil.runAsync(() -> {
            // Stored permissions are turned back into request objects for the editor.
            List<AssociationPermission> associationPermissions = associationPermissionService.getAssPermissionByAssId(dataAssociation.getId(), user, tpSearchDto);
            if(associationPermissions != null && associationPermissions.size() > 0) {
                List<AssociationPermissionRequest> associationPermissionRequests = permission2ReqPermission(associationPermissions, user);
                dataAssociationRequest.setAssociationPermissions(associationPermissionRequests);
            }

            Map<String,Object> layoutMap = new HashMap<>();
            // 权限选择视图回显开始
            if (!CollectionUtils.isEmpty(associationPermissions) && !CollectionUtils.isEmpty(associationPermissions.stream().filter(p-> Util.isNotEmpty(p.getPcLayoutId()) || Util.isNotEmpty(p.getMobileLayoutId())).collect(Collectors.toList()))){

                layoutMap = permissionService.getLayoutMap(user,dataAssociation.getObjId());
            }
            dataAssociationRequest.setLayoutMap(layoutMap);
            // 权限选择视图回显结束
        }, user);
        // Waits for both tasks before their results are read below.
        CompletableFutureUtil.doAll(Arrays.asList(action, approvalPermissionFuture));

        //数据源信息
        Map<String, Object> dataSource = handerDataSource2Reauest(dataAssociation, user);
        dataAssociationRequest.setDataSource(dataSource);

        //包装DTO返回信息
        DataAssociationRequestMul dataAssociationRequestMul = new DataAssociationRequestMul();
        BeanUtils.copyProperties(dataAssociationRequest, dataAssociationRequestMul);
        dataAssociationRequestMul.setAssociationActions(associationActions);
        // Action ids key the action-flow lookup that follows.
        List<Long> actionIds = associationActions.stream().map(BaseEntity::getId).collect(Collectors.toList());
        //根据动作id获取esb流程数据
        List<ButtonEsbListDto> buttonEsbListDtoList = esbListService.getListByActionIds(actionIds, user);

        // Flow entries grouped by action id, keeping the order returned by the list service.
        Map<Long, List<ButtonEsbListDto>> actionIdToEsbListMap = buttonEsbListDtoList.stream().collect(Collectors.groupingBy(ButtonEsbListDto::getActionId, LinkedHashMap::new, Collectors.toList()));
        // 获取所有事件类型的场景id
        List<String> esbSceneIdList = buttonEsbListDtoList.stream().filter(e -> ApplicationTypeEnum.EVENT.getId().equals(e.getApplicationType())).map(e -> Util.null2String(e.getSceneId())).collect(Collectors.toList());
        List<Long> esbSceneIds = esbSceneIdList.stream().map(s -> Util.getLongValue(s)).collect(Collectors.toList());
        Map<String, String> applicationIsEmpty = new HashMap<>();
        // A remote failure is logged and the map stays empty, so no "does not exist" suffix is
        // added.
        try {
            applicationIsEmpty = esbApi.applicationIsEmpty(esbSceneIds, user.getEmployeeId(), user.getTenantKey());
        } catch (Exception e) {
            log.error("applicationIsEmpty==<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e), e);
        }
        if (applicationIsEmpty == null) {
            applicationIsEmpty = new HashMap<>();
        }
        // 查询动作流对应的名称
        String[] ids = esbSceneIdList.toArray(new String[esbSceneIdList.size()]);
        List<EsbScene> esbSceneList = new ArrayList<>();
        // The scene table is queried only when there are scene ids.
        if (ids.length > 0) {
            esbSceneList = esbDao.getEsbSceneByIds(ids,user.getTenantKey());
        }
        Map<String,EsbScene> esbSceneMap = new HashMap<>();
        for (EsbScene esbScene : esbSceneList) {
            esbSceneMap.put(StringUtils.toString(esbScene.getId()), esbScene);
        }
        // 状态 0:禁用
        // 将匹配好的值写入ButtonEsbList对象
        for (AssociationActionMul ba : associationActions) {
            List<ButtonEsbListDto> buttonEsbListDtos = actionIdToEsbListMap.get(ba.getId());
            if (Util.isNotEmpty(buttonEsbListDtos)) {
                for (ButtonEsbListDto buttonEsbListDto : buttonEsbListDtos) {
                    String application = buttonEsbListDto.getApplication();
                    Long sceneId = buttonEsbListDto.getSceneId();
                    String isExist = applicationIsEmpty.get(Util.null2String(sceneId));
                    if ("false".equals(isExist)) {
                        application += ("(" + SystemEnv.getHtmlLabelName(190502L, "动作流不存在") + ")");
                    }
                    EsbScene esbScene = esbSceneMap.get(Util.null2String(buttonEsbListDto.getSceneId()));
                    if (Util.isNotEmpty(esbScene)) {
                        application = esbScene.getSceneName();
                        if (esbScene.getStatus() == 0) {
                            application += ("(" + SystemEnv.getHtmlLabelName(190501L, "动作流已停用") + ")");
                        }
                    }
                    buttonEsbListDto.setApplication(application);
                }
                ba.setButtonEsbList(buttonEsbListDtos);
            }
        }
        //处理页面名国际化
        if (Util.equals(dataAssociationRequest.getPageName(), DataAssociationType.associationMatter.getDesc())) {
            dataAssociationRequestMul.setPageName(DataAssociationType.associationMatter.getDesc(user));
        }
        // A page-name label id turns the name into a multilingual map, which replaces the text set
        // just above.
        if (Util.isNotEmpty(dataAssociationRequest.getPageNameLabelId())) {
            Map<String, Object> pageNameMap = packingMultilangsetMap(dataAssociation.getPageName(), dataAssociationRequest.getPageNameLabelId(), user);
            dataAssociationRequestMul.setPageName(pageNameMap);
        }
        // Custom tips bound to this association id, null when none exist.
        CustomTips customTips = customTipsService.getTipsBytargetId(dataAssociation.getId(), user.getTenantKey());
        dataAssociationRequestMul.setCustomTips(customTips);
        dataAssociationRequestMul.setGroup(group);
        return dataAssociationRequestMul;
    }

    //处理数据源配置回显
    @Override
    public Map<String, Object> handerDataSource2Reauest(DataAssociation dataAssociation, SimpleEmployee user) {
        // Builds the editor map {name, page, selectLayout, selectMobileLayout, params};
        // dataSourceHander reads the same shape back when saving.
        Map<String, Object> dataSource = new HashMap<>();
        String pageName = dataAssociation.getDataSourcePageName();
        // The default-language page name is swapped for the user's language.
        if (Util.equals(pageName, DataAssociationType.associationMatter.getDesc())) {
            pageName = DataAssociationType.associationMatter.getDesc(user);
        }
        dataSource.put("name", pageName);
        Map<String, String> page = new HashMap<>();
        page.put("pageId", dataAssociation.getPageId());
        page.put("pageName", pageName);
        page.put("pageType", dataAssociation.getPageType());
        page.put("appid", StringUtils.toString(dataAssociation.getAppId()));
        // Page view type is sent only for layout pages.
        if ("LAYOUT".equals(Util.null2String(dataAssociation.getPageType()))) {//页面视图类型
            page.put("pageViewType", Util.null2String(dataAssociation.getPageViewType()));
        }
        // The util writes PC and mobile layout entries straight into dataSource under the given
        // keys.
        dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectLayout(), dataSource, user, "selectLayout");
        dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectMobileLayout(), dataSource, user, "selectMobileLayout");
        dataSource.put("page", page);
        ArrayList<Object> params = new ArrayList<>();
        // The association must already hold a parameter list; the loop below reads it without a
        // null check.
        List<AssociationParams> associationParamsList = dataAssociation.getAssociationParamsList();
        List<VformField> vformFields = null;
        Virtualform virtualform = null;
        // For search pages the target list may be a virtual form, or its object may be a vform,
        // and either one changes how field names are shown.
        if(Util.null2String(dataAssociation.getPageType()).equals("SEARCH")){
            // 虚拟表单需要从虚拟表单中获取标题（字段名）
            virtualform = virtualFormDao.getByListId(user.getTenantKey(), Util.getLongValue(dataAssociation.getPageId()));
            // 虚拟表单从定义获取数据
            Long objId = dataAssociationDao.getObjIdByListId(Util.null2String(dataAssociation.getPageId(),"-1"),user.getTenantKey());

            Obj obj = objDao.getObjById(objId);
            if(Util.isNotEmpty(obj) && "vform".equals(obj.getTableType())){
                try {
                    vformFields = vformUtil.getVformFields(objId, user.getTenantKey());
                } catch (Exception e) {
                    // A failure reading vform fields is logged and names fall back to plain field
                    // names.
                    log.error("关联历史数据同步数据源异常：", e);
                }
            }
        }
        // Fields of the association's own object, used to name parameter values.
        Long sourceObjId = dataAssociation.getObjId();
        List<VformField> sourceVformFields = null;
        if(Util.isNotEmpty(sourceObjId)){
            Obj obj = objDao.getObjById(sourceObjId);
            if(Util.isNotEmpty(obj) && "vform".equals(obj.getTableType())){
                try {
                    sourceVformFields = vformUtil.getVformFields(sourceObjId, user.getTenantKey());
                } catch (Exception e) {
                    log.error("关联历史数据同步数据源异常：", e);
                }
            }
        }
        for (AssociationParams associationParams : associationParamsList) {
            HashMap<String, Object> param = new HashMap<>();
            String nameType = associationParams.getNameType();
            String name = Util.null2String(associationParams.getName());
            String valueType = associationParams.getValueType();
            String value = associationParams.getValue();
            // Form-field names become {id, content}; with a virtual form the content gets the
            // object name in brackets, e.g. "Amount[Orders]", and a vform field with the same id
            // supplies its own text instead.
            if ("FORMFIELDS".equals(nameType)) {
                HashMap<String, String> fieldMap = new HashMap<>();
                fieldMap.put("id", name);
                String fieldName = getfieldName(name, user);
                if(virtualform!=null){
                    fieldName = fieldName + "[" + virtualFormUtil.getObjNameByFieldId(virtualform, Util.getLongValue(name), user.getTenantKey()) + "]";
                }else if(vformFields != null){
                    for(VformField vformField : vformFields){
                        if(Objects.equals(name, Util.null2String(vformField.getId()))){
                            fieldName = vformField.getText();
                        }
                    }
                }
                fieldMap.put("content", fieldName);
                param.put("name", fieldMap);
            } else if ("approval".equals(nameType)) {
                param.put("name", name);
            } else {
                param.put("name", name);
            }
            // Form-field values become {id, content}, named from the source object's vform fields
            // when present.
            if ("FORMFIELDS".equals(valueType)) {
                if (StringUtils.isNotBlank(value)) {
                    HashMap<String, String> fieldMap = new HashMap<>();
                    fieldMap.put("id", value);
                    String fieldName = Util.null2String(getfieldName(value, user));
                    if (sourceVformFields != null) {
                        for(VformField vformField : sourceVformFields){
                            if(Objects.equals(value, Util.null2String(vformField.getId()))){
                                fieldName = vformField.getText();
                            }
                        }
                    }
                    fieldMap.put("content", fieldName);
                    param.put("value", fieldMap);
                } else {
                    param.put("value", value);
                }
            } else if ("DataList".equals(valueType)) {
                // Data-list values are stored as "id_name" and split for display, e.g. "12_Orders"
                // gives {id: "12", content: "Orders"}; values without "_" pass through.
                if (StringUtils.isNotBlank(value) && value.contains("_")) {
                    String[] s = value.split("_");
                    HashMap<String, String> fieldMap = new HashMap<>();
                    fieldMap.put("id", s[0]);
                    fieldMap.put("content", s[1]);
                    param.put("value", fieldMap);
                } else {
                    param.put("value", value);
                }
            } else if ("approval".equals(valueType)) {
                // Approval values are stored JSON and sent back as an object; unparsable text
                // becomes "".
                try {
                    JSONObject valueObj = JSONObject.parseObject(value);
                    param.put("value", valueObj);
                } catch (Exception e) {
                    log.error("工作流参数解析异常：", e);
                    param.put("value", "");
                }
            } else {
                param.put("value", value);
            }
            // Both the value type and the name type travel with each parameter so the editor can
            // rebuild it.
            param.put("type", valueType);
            param.put("nameType", nameType);
            params.add(param);
        }
        dataSource.put("params", params);
        return dataSource;
    }

    private String getfieldName(String value, SimpleEmployee user){
        user.getTenantKey();
        // Any value starting with the detail-row id field's id, including the per-sub-form ids
        // built in getObjFieldEntitys, is shown as the data-ID label.
        if(value.startsWith(SystemFieldEnum.mxid.getFieldId().toString())){
            return SystemEnv.getHtmlLabelName(212247L, ("数据ID"));
        }
        String fieldName = "";
        // System fields use their built-in translated name, others their translated label or else
        // their show name; an unknown id gives "".
        Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(value), user);
        if(fieldInfo != null) {
            String fieldId = StringUtils.toString(fieldInfo.getId());
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if(isSystemField) {
                fieldName = SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey());
            }else{
                List<Long> fieldIds = new ArrayList<>(Arrays.asList(fieldInfo.getId()));
                Map<String,String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds,user);
                if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(fieldId)) {
                    fieldName = fieldIdToLabelValue.get(fieldId);
                }else{
                    fieldName = fieldInfo.getShowName();
                }
            }
        }
        return fieldName;
    }

	private Map<String, Object> handerDataSource2ReauestUs(
			DataAssociation dataAssociation, SimpleEmployee user, Long dataId, Integer type) {

		// Runtime form of the data-source map: parameter values are resolved against one data
		// record rather than shown for editing.
		Long id = dataAssociation.getId();

		// A null data id becomes -1.
		dataId = Util.getLongValue(dataId, -1L);

		Map<String, Object> dataSource = new HashMap<String, Object>();
		dataSource.put("name", dataAssociation.getDataSourcePageName());
		Map<String,String>page = new HashMap<>();
		page.put("pageId", dataAssociation.getPageId());
		page.put("pageName", dataAssociation.getDataSourcePageName());
		page.put("pageType", dataAssociation.getPageType());
		page.put("appid", StringUtils.toString(dataAssociation.getAppId()));
		if("LAYOUT".equals(Util.null2String(dataAssociation.getPageType()))){
			page.put("pageViewType", Util.null2String(dataAssociation.getPageViewType()));
		}
		dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectLayout(), dataSource, user, "selectLayout");
		dataAssociationUtil.handlePCorMobileLayout(dataAssociation.getSelectMobileLayout(), dataSource, user, "selectMobileLayout");
		dataSource.put("page", page);
		ArrayList<Object> params = new ArrayList<>();
		Long associationId = Long.valueOf(0L);

		List<AssociationParams> associationParamsList = dataAssociation.getAssociationParamsList();

		for (AssociationParams associationParams : associationParamsList) {
			HashMap<String, Object> param = new HashMap<>();

			String nameType = Util.null2String(associationParams.getNameType());
			String valueType = associationParams.getValueType();
			String value = Util.null2String(associationParams.getValue());
			String name = associationParams.getName();
			// Form-field parameters are left out here.
			if ("FORMFIELDS".equals(nameType)) {
				continue;
			}
				// Fixed values expand system variables; data-list values keep only the id before
				// "_" and get no value entry without "_"; approval values keep only the workflow
				// id; any other type reads that field's value from the data record.
				if("fixed".equals(valueType)){
					value = SystemVariableParser.parse(value);
				param.put("value", value);
				}else if ("DataList".equals(valueType)) {
					if(!"".equals(value) && value.contains("_")){
						String[] s = value.split("_");
						param.put("value", s[0]);
					}
				}else if ("approval".equals(valueType)){
					JSONObject valueObj = new JSONObject();
					try{
						valueObj = JSONObject.parseObject(value);
					}catch (Exception e){
						log.error("关联解析审批参数异常",e);
					}
					String workflowId = Util.null2String(valueObj.get("id"));
					param.put("value", workflowId);
				} else {
				if(!"".equals(value)){
					String datavalue = Util.null2String(fieldsUtil.getFieldValue(dataId, value, user));
					param.put("value", datavalue);
				}else{
					param.put("value","");
				}
			}
			// The type entry carries the name type, not the value type.
			param.put("name", name);
			param.put("type", nameType);

			params.add(param);
		}
			dataSource.put("params", params);
			// Marks the page as opened from an association, with the source data id and this
			// association's id as targetConditionId.
			Map<String, String> ownParams = new HashMap<>();
			ownParams.put("openSource", "associated");
			ownParams.put("openSourceId", dataId + "");
			ownParams.put("targetConditionId", id + "");

		dataSource.put("ownParams", ownParams);


		return dataSource;
	}

	/**
	 * 根据请求参数构建关联实体
	 * @param dataAssociationRequestMul 全量参数
	 * @param dataAssociationRequest 单条关联请求
	 * @return 关联实体
	 */
	private static DataAssociation fullConfigProperties(DataAssociationRequestMul dataAssociationRequestMul,
														DataAssociationRequest dataAssociationRequest) {

		// Copies same-named properties from the single request, then fixes the fields whose types
		// differ between DTO and entity.
		DataAssociation dataAssociation = new DataAssociation();
		BeanUtils.copyProperties(dataAssociationRequest, dataAssociation);
        dataAssociation.setSelected(dataAssociationRequest.isSelected() ? 1 : 0);
        // 处理分组信息
        Long groupId = Optional.ofNullable(dataAssociationRequestMul.getGroup())
                .map(AssociationGroupVO::getId)
                .map(Long::parseLong)
                .orElse(0L);
        dataAssociation.setGroupId(groupId);
		// The id is set only for existing rows; a blank id leaves it null, which saveOrUpdate
		// reads as an insert.
		if (!Util.isEmpty(dataAssociationRequest.getId())) {
			dataAssociation.setId(Util.getLongValue(dataAssociationRequest.getId()));
		}
		//设置适用范围
		List<String> applicableList = dataAssociationRequestMul.getApplicable();
		if(applicableList!=null) {
			// Applicable terminals are joined with commas, e.g. [PC, MOBILE] gives "PC,MOBILE"; a
			// null list leaves the copied value.
			String applicable = applicableList.stream().collect(Collectors.joining(","));
			dataAssociation.setApplicable(applicable);
		}
		dataAssociation.setObjId(Util.getLongValue(dataAssociationRequest.getObjId()));
		dataAssociation.setIsOpen(dataAssociationRequest.isOpen() ? "1" : "0");
		dataAssociation.setIsDefault(dataAssociationRequest.isDefaultAss() ? "1" : "0");
		dataAssociation.setDataId(dataAssociationRequest.getDataId());
		return dataAssociation;
	}

	@Override
	@Elog( module = "form", function = "association" ,operateType = "2",
			operateTypeName = "102371",infoMethod = "getDataAssociation",groupid = "Association",groupName = "AssociationMode" )
	public DataAssociationRequestMul saveOrUpdate(@ElogPrimaryBean DataAssociationRequestMul dataAssociationRequestMul, SimpleEmployee user, TPSearchDto tpSearchDto) {
		// A null request skips all work and returns null.
		if (dataAssociationRequestMul != null) {
			DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
			// Converts the multilingual request into the single request, turning name maps into
			// text plus label ids.
			handleDataAssociationRequest(dataAssociationRequestMul, dataAssociationRequest, user);
			DataAssociation dataAssociation = fullConfigProperties(dataAssociationRequestMul, dataAssociationRequest);
			// When confirm is set to the confirmed code, every association of the object has
			// selected reset to 0 first; for an update the row is then written with its own
			// selected value again. confirm must not be null.
			if(confirmed(dataAssociationRequest.getConfirm())) {
				resetOtherDataAssociation(dataAssociationRequest,tpSearchDto);
			}
			// A blank id means a new row, placed after the highest existing order, e.g. max 7
			// gives 8.
			if (StringUtils.isEmpty(dataAssociation.getId())) {
				int maxOrder = Util.getIntValue(dataAssociationDao.getMaxOrder(dataAssociation.getObjId(), user.getTenantKey()), 0) + 1;
				Long id = IdGenerator.generate();
				dataAssociation.setId(id);
				dataAssociation.setTenantKey(user.getTenantKey());
				dataAssociation.setCreateTime(new Date());
				dataAssociation.setUpdateTime(new Date());
				dataAssociation.setCreator(user.getEmployeeId());
				dataAssociation.setOrder(maxOrder);
				dataAssociation.setDeleteType(0);
				dataAssociation.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
				dataAssociationDao.insert(dataAssociation);

				// The new id becomes the operation-log target when a log context exists.
				LoggerContext loggerContext = ElogUtils.currentElogContext();
				if(loggerContext !=null) {
					loggerContext.setTargetId(id + "");	
				}
				// history_migrate is set to 1 by a second update right after the insert.
				UpdateWrapper<DataAssociationPO> dataAssociationPOUpdateWrapper = new UpdateWrapper<>();
				dataAssociationPOUpdateWrapper.set("history_migrate",1)
						.eq("id", id);
				dataAssociationDao.update(null,dataAssociationPOUpdateWrapper);
			} else {
				dataAssociation.setUpdateTime(new Date());
				// Runs before the row update: for third-party flags it stores the open state in a
				// config row and may null isOpen, so the selective update below leaves the base
				// row's flag unchanged.
				updateThirdPartyConfig(dataAssociation, user, tpSearchDto);
				dataAssociationDao.updateByPrimaryKeySelective(dataAssociation);
				List<AssociationPermissionRequest> AssociationPermissionRequests = dataAssociationRequest.getAssociationPermissions();
				// An explicitly empty permission list deletes all stored permissions; a null list
				// leaves them unchanged.
				if (AssociationPermissionRequests!=null && AssociationPermissionRequests.size() == 0) {
					associationPermissionService.deletePermissionByAssId(dataAssociation.getId(), user);
				}
			}
			
			// Actions are saved for every association except those with system level 1.
			if (!Util.equals(1, dataAssociation.getSystemLevel())) {
				actionService.saveOrUpdateAction(user, dataAssociationRequestMul, dataAssociation);
			}

			// Copies the saved entity, including a generated id, back into the single request.
			BeanUtils.copyProperties(dataAssociation, dataAssociationRequest);

			dataAssociationRequest.setId(Util.null2String(dataAssociation.getId()));
			dataAssociationRequest.setObjId(Util.null2String(dataAssociation.getObjId()));
			List<AssociationPermissionRequest> associationPermissionsRequest = dataAssociationRequest.getAssociationPermissions();
			List<AssociationPermission> associationPermissions = new ArrayList<>();
			// Permissions are saved only when the request has some; each one is stamped with the
			// caller's third-party flag.
			if (Util.isNotEmpty(associationPermissionsRequest)) {
				for (AssociationPermissionRequest associationPermissionRequest : associationPermissionsRequest) {
					AssociationPermission associationPermission = new AssociationPermission();
					reqPermission2Permission(associationPermissionRequest, associationPermission);
					associationPermission.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
					associationPermissions.add(associationPermission);
				}
				associationPermissionService.saveOrUpdate(dataAssociation.getId(), associationPermissions, user, tpSearchDto);
			}
			//保存自定义提示
			CustomTips customTips = dataAssociationRequestMul.getCustomTips();
			// Tips are bound to the association id and saved with the current tenant and user.
			if (customTips != null) {
				customTips.setTargetId(dataAssociation.getId());
				customTips.setTenantKey(user.getTenantKey());
				customTips.setCreator(user.getEmployeeId());
				customTipsService.save(customTips);
			}
			thirdPartyAppConfigService.setThirdPartyLog(dataAssociation.getId(),tpSearchDto);
		}
		// Returns the incoming object as is; a generated id is not copied into it.
		return dataAssociationRequestMul;
	}

	/**
	 * 清空其他关联动作中选中字段
	 */
	private void resetOtherDataAssociation(DataAssociationRequest dataAssociationRequest,TPSearchDto tpSearchDto){
		// The object id string must be numeric; the current user comes from UserContext rather
		// than a parameter.
		String objId = dataAssociationRequest.getObjId();
		List<DataAssociation> associations = getAllListByObjId(Long.valueOf(objId),UserContext.getCurrentUser(),tpSearchDto);
		if(!CollectionUtils.isEmpty(associations)){
			// Each association of the object is updated one by one with selected 0 and a new
			// update time.
			associations.stream()
					.peek(association -> {
						association.setSelected(0);
						association.setUpdateTime(new Date());
					})
					.forEach(association -> {
						dataAssociationDao.updateByPrimaryKeySelective(association);
					});
		}
	}

	private boolean confirmed(Integer confirm) {
		// Unboxes confirm, so a null value throws.
		return confirm.intValue() == DataAssociationSelectedConfirmEnum.CONFIRMED.getCode();
	}

	/**
	 * 根据请求中的id获取关联实体，并填写日志上下文
	 *
	 * @param dataAssociationRequest
	 * @return
	 */
	public DataAssociation getDataAssociation(DataAssociationRequestMul dataAssociationRequest) {
		// Its name matches the infoMethod on saveOrUpdate's log annotation; it fills the log
		// target id and name and returns the stored row, or an empty entity when the request has
		// no id.
		DataAssociation dataAssociation = new DataAssociation();
		User user = UserContext.getCurrentUser();
		String tenantKey = user.getTenantKey();
        String objId = dataAssociationRequest.getObjId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext !=null) {
			loggerContext.setTargetId(objId);	
		}
		if (dataAssociationRequest.getId() != null) {
			Long id = Util.getLongValue(dataAssociationRequest.getId());
			if (loggerContext !=null) {
				loggerContext.setTargetName(logUtil.getNames(id+"", "Association"));	
			}
			dataAssociation = dataAssociationDao.getDataAssociationById(id, tenantKey);
		}
		return dataAssociation;
	}

	/**
	 * 修改启用/停用
	 */
	@Override
	@Elog( module = "form", function = "association" ,operateType ="2",
			operateTypeName = "启用或停用关联",infoMethod = "getDataAssociationIsOpen",groupid = "Association",groupName = "AssociationMode" )
	public Map<String, Object> updateIsOpenById( boolean open,Long id, SimpleEmployee user,@ElogPrimaryBean TPSearchDto tpSearchDto) {
		// The steps run in order: log, load, create the per-data config rows for flag 2, set the
		// flag, store it in third-party config, then write the row.
		thirdPartyAppConfigService.setThirdPartyLog(id,tpSearchDto);
		DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(id, user.getTenantKey());
		// Makes sure a per-data config row exists before it is updated below.
		synCustomUserThirdPartyAppConfig(Collections.singletonList(dataAssociation),tpSearchDto.getDataId(),user,tpSearchDto);
		dataAssociation.setIsOpen(open ? "1" : "0");
		dataAssociation.setId(id);
		dataAssociation.setUpdateTime(new Date());
		// May null isOpen for base rows, so the selective update keeps their own open flag.
		updateThirdPartyConfig(dataAssociation,user,tpSearchDto);
		dataAssociationDao.updateByPrimaryKeySelective(dataAssociation);
		// Always returns null.
		return null;
	}

	/**
	 * Log info method for updateIsOpenById; flag 2 returns an empty map.
	 */
	public Map<String, Object> getDataAssociationIsOpen(TPSearchDto tpSearchDto) {
		Map<String, Object> apidatas = new HashMap<String, Object>();
		User user = UserContext.getCurrentUser();
		String tenantKey = user.getTenantKey();
		if(Util.equals(2,tpSearchDto.getThirdPartyFlag())){
			return apidatas;
		}
		DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(tpSearchDto.getId(), tenantKey);
		LoggerContext loggerContext = ElogUtils.currentElogContext();
		if(loggerContext !=null) {
			loggerContext.setTargetId(dataAssociation.getObjId()+"");	
			loggerContext.setTargetName(logUtil.getNames(tpSearchDto.getId()+"", "Association"));
		}
		// For flag 1 on a base row the open state lives in the app config row; otherwise it is
		// read from the association itself.
		if(tpSearchDto.getThirdPartyFlag() == 1 && Util.isNotEmpty(dataAssociation) && dataAssociation.getThirdPartyFlag() == 0){
			Map<String,Object> config = thirdPartyAppConfigService.getByBelongId(tpSearchDto.getId(),(SimpleEmployee) user, ThirdPartyAppConfigType.Association);
			apidatas.put("isOpen", Util.null2String(config.get("opened")));
		}else{
			apidatas.put("isOpen", dataAssociation.getIsOpen());
		}
		return apidatas;
	}

	@Override
	public void updateOrderV2(AssociationUpdateOrderDTO associationUpdateOrderDTO, User user, TPSearchDto tpSearchDto) {
		// A full id list renumbers orders by list position, e.g. [30, 10, 20] gives 30→1, 10→2,
		// 20→3; without it the call moves one row onto another's place.
		List<Long> orderIds = associationUpdateOrderDTO.getOrderIds();
		if(Util.isNotEmpty(orderIds)){
			List<DataAssociation> dataAssociations = dataAssociationDao.getDataAssociationByIds(orderIds,user.getTenantKey(),tpSearchDto);
			// Creates per-data config rows first so the order updates below have rows to write to.
			synCustomUserThirdPartyAppConfig(dataAssociations,tpSearchDto.getDataId(), (SimpleEmployee) user,tpSearchDto);
			for (int i = 0; i < orderIds.size(); i++) {
				Long orderId = orderIds.get(i);
				DataAssociation association = new DataAssociation();
				association.setId(orderId);
				association.setOrder(i+1);
				association.setUpdateTime(DateUtils.getCurrentTimestamp());
				dataAssociationDao.updateOrder(association,tpSearchDto);
			}
		}else {
			updateOrder(associationUpdateOrderDTO.getSourceId(),associationUpdateOrderDTO.getTargetId(),user,tpSearchDto);
		}
	}

	@Override
	public  void updateOrder(Long sourceId ,Long targetId, User user, TPSearchDto tpSearchDto) {
		// Moving a row onto itself changes nothing; the language id only picks the text of the
		// error message.
		String tenantKey = user.getTenantKey();
		Long userId = user.getEmployeeId();
		int languageId = I18nLanguageUtil.getLangId(userId.longValue());
		if(sourceId.equals(targetId)){
			return;
		}
		List<Long> idList = new ArrayList<>();
		idList.add(sourceId);
		idList.add(targetId);

		List<DataAssociation> associations = dataAssociationDao.getDataAssociationByIds(idList,tenantKey,tpSearchDto);
		// Orders are compared after third-party overrides, so the positions match what the user
		// sees.
		setThirdPartyConfigV2(associations,tpSearchDto.getDataId(), (SimpleEmployee) user,tpSearchDto);
		// Both rows must be found; any other count throws.
		if(associations.size() != 2){
			throw new AppException(SystemEnv.getHtmlLabelName(55836L, languageId, tenantKey ,"排序失败，获取源按钮和目标按钮失败！"));
		}
		DataAssociation sourceDataAss = new DataAssociation();
		DataAssociation targetDataAss = new DataAssociation();
		for (DataAssociation dataAssociation : associations) {
			if(dataAssociation.getId().equals(sourceId)){
				sourceDataAss = dataAssociation;
				continue;
			}

			if(dataAssociation.getId().equals(targetId)){
				targetDataAss = dataAssociation;
			}
		}

		// updateShowOrderUp is called when the source sits after the target (e.g. source 5, target
		// 2) and updateShowOrderDown when it sits before; the source then takes the target's old
		// order.
		if(sourceDataAss.getOrder() > targetDataAss.getOrder()){
			dataAssociationDao.updateShowOrderUp(sourceDataAss.getObjId(),tenantKey,sourceDataAss.getOrder(),targetDataAss.getOrder(),tpSearchDto);
		}else if(sourceDataAss.getOrder() < targetDataAss.getOrder()){
			dataAssociationDao.updateShowOrderDown(sourceDataAss.getObjId(),tenantKey,sourceDataAss.getOrder(),targetDataAss.getOrder(),tpSearchDto);
		}
		sourceDataAss.setOrder(targetDataAss.getOrder());
		dataAssociationDao.updateOrder(sourceDataAss,tpSearchDto);
	}

	/**
	 * The list must not be empty: the first entry's object id becomes the log target id; each
	 * request id is loaded as a full row.
	 */
	public List<DataAssociation> getOrder(List<DataAssociationRequest> dataAssociationRequests) {
		List<DataAssociation> dataAssociationList = new ArrayList<>();
		User user = UserContext.getCurrentUser();
		String tenantKey = user.getTenantKey();
		LoggerContext loggerContext = ElogUtils.currentElogContext();
		if(loggerContext !=null) {
			loggerContext.setTargetId(dataAssociationRequests.get(0).getObjId()+"");	
		}
		for (DataAssociationRequest dataAssociationRequest :dataAssociationRequests) {
			Long id = Util.getLongValue(dataAssociationRequest.getId());
			DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(id, tenantKey);
			dataAssociationList.add(dataAssociation);
		}
		return dataAssociationList;
	}

	/**
	 * 页面关联逻辑删除
	 */
	@Override
	@Elog( module = "form", function = "association" ,operateType ="3",operateTypeName = "102373",
			groupid = "Association",groupName = "AssociationMode" )
	public Map<String, Object> deleteById(Long id, SimpleEmployee user, TPSearchDto tpSearchDto) {
		// Logs the target first, then soft-deletes by writing only id, delete type 1 and update
		// time, then removes the app config rows; returns an empty map.
		thirdPartyAppConfigService.setThirdPartyLog(id,tpSearchDto);
		DataAssociation dataAssociation4log = dataAssociationDao.getDataAssociationById(id, user.getTenantKey());
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if(loggerContext !=null) {
			loggerContext.setTargetId(dataAssociation4log.getObjId()+"");	
			loggerContext.setTargetName(logUtil.getNames(id+"", "Association"));
		}
		Map<String,Object> result= new HashMap<>();

		DataAssociation dataAssociation = new DataAssociation();
		dataAssociation.setId(id);
		dataAssociation.setDeleteType(1);
		dataAssociation.setUpdateTime(new Date());
		dataAssociationDao.updateByPrimaryKeySelective(dataAssociation);
		
		thirdPartyAppConfigService.deleteByBelongId(id,ThirdPartyAppConfigType.Association,user.getTenantKey());
		return result;
	}

	@Override
	public List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user) {
		// Defaults sysFieldObjId to 0.
		return getObjFieldEntitys(objId, user, 0);
	}

	public List<FieldEntity> getObjFieldEntitys(Long objId, SimpleEmployee user, Integer sysFieldObjId) {
		// Defaults to the shared thirdPartyConfig search settings.
		return getObjFieldEntitys(objId, user, sysFieldObjId, TPSearchDto.thirdPartyConfig);
	}

	@Override
	public List<FieldEntity> getObjFieldEntitys(@ElogPrimaryKey Long objId, SimpleEmployee user, Integer sysFieldObjId,
			TPSearchDto tpSearchDto) {
		// Lists selectable fields of an object: main fields first, then for non-vform objects the
		// detail fields grouped by sub form, then drops fields hidden by approval, classification
		// or physical-table settings.
		List<FieldEntity> fieldEntities = new ArrayList<>();
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		Long formId = Util.getLongValue(obj.getFormId(), -1L);
		boolean isVfrom = false;
		// Physical-table objects name their data columns by column name instead of "field_" plus
		// number.
		boolean isPhysical = PhysicalTableUtil.checkIsPhysicalTableByObj(obj);
		if (Util.isNotEmpty(obj)) {
			List<Field> fields = new ArrayList<>();
			// Vform objects take their fields from the vform definition, turned into Field objects
			// with the same properties.
			if ("vform".equals(obj.getTableType())) {
				isVfrom = true;
				List<VformField> vformFields = vformUtil.getVformFields(obj);
				vformFields = vformUtil.fieldsFilterQuery(vformFields, obj);
				for (VformField vformField : vformFields) {
					Field field = new Field();
					field.setId(vformField.getId());
					field.setName(vformField.getName());
					field.setShowName(vformField.getText());
					field.setType(vformField.getType());
					field.setMultiSelect(vformField.getMultiSelect());
					field.setComponentKey(vformField.getCompType());
					field.setSubFormId(vformField.getSubFormId());
					field.setSubName(vformField.getSubFormName());
					fields.add(field);
				}
			} else {
				// Other objects load all fields, drop sub-form fields, and replace show names with
				// translated labels.
				String objIds = sysFieldObjId + "," + objId;
				fields = Optional.ofNullable(fieldPublicDao.getAllFieldsByObjId(objId, user))
						.orElse(Collections.emptyList());
				fields = fields.stream().filter(e -> Util.isEmpty(e.getSubFormId())).collect(Collectors.toList());
				if (Util.isNotEmpty(fields)) {
					List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
					Map<String, String> fieldId2LabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
					for (Field field : fields) {
						String fieldId = StringUtils.toString(field.getId());
						boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
						if (isSystemField) {
							field.setShowName(
									SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
							continue;
						}
						if (fieldId2LabelValue.containsKey(fieldId)) {
							field.setShowName(fieldId2LabelValue.get(fieldId));
						}
					}
				}
			}
			// Each field is turned into a FieldEntity; field 13 is skipped.
			for (Field field : fields) {
				Long fieldId = Util.getLongValue(Util.null2String(field.getId()));
				String fieldType = field.getType();
				String componentKey = field.getComponentKey();
				boolean multiSelect = field.getMultiSelect();
				if (fieldId.equals(13L)) {
					continue;
				}
				// fields 11 and 12 are offered as multi-select relate browsers
				if (fieldId.equals(11L) || fieldId.equals(12L)) {
					componentKey = ComponentKeyAndDesc.RelateBrowser.getComponentKey();
					fieldType = "browser";
					multiSelect = true;
				}
				// The data index is chosen in order: the id field, any system field's canonical
				// name, a physical column, the vform name, else "field_" plus number, e.g. number
				// 7 gives "field_7".
				String dataIndex;
				if (SystemFieldEnum.id.getFieldName().equalsIgnoreCase(field.getName())) {
					dataIndex = SystemFieldEnum.id.getFieldName();
				} else if (SystemFieldEnum.checkSystemField(field.getName())) {
					dataIndex = SystemFieldEnum.getFieldByIdOrName(field.getName()).getFieldName();
				} else if (isPhysical) {
					dataIndex = field.getColumnName();
				} else if (isVfrom) {
					dataIndex = field.getName();
				} else {
					dataIndex = "field_" + field.getNumber();
				}
				FieldEntity fieldEntity = new FieldEntity();
				fieldEntity.setFieldId(Util.null2String(field.getId()));
				fieldEntity.setDataIndex(dataIndex);
				String showName;
				// Built-in translated names take priority over the show name set above.
				showName = showName = SystemFieldEnum.getI18Name(fieldId + "");
				if (Util.isEmpty(showName)) {
					showName = field.getShowName();
				}
				fieldEntity.setFieldShowName(showName);
				fieldEntity.setFieldType(fieldType);
				fieldEntity.setComponentKey(componentKey);
				fieldEntity.setMultiSelect(multiSelect);
				// Only vform fields can come from a sub form in this first pass, and those are
				// marked as child rows.
				if (isVfrom && Util.isNotEmpty(field.getSubFormId())) {
					fieldEntity.setChild(true);
					fieldEntity.setShowDetailName(field.getShowName());
				} else {
					fieldEntity.setChild(false);
				}
				fieldEntity.setFieldName(field.getName());
				// Field 5 is tagged with a match-field key.
				if (Objects.equals(field.getId(), 5l)) {
					fieldEntity.setMatchField("Ebuilder");
				}
				// Non-vform fields with a positive number use "field_" plus number as field name,
				// replacing the raw name.
				if (field.getNumber() != null && field.getNumber().intValue() > 0 && !isVfrom) {
					fieldEntity.setFieldName("field_" + field.getNumber());
				}
				if (Util.isNotEmpty(field.getSubFormId())) {
					fieldEntity.setSubFormId(Util.null2String(field.getSubFormId()));
				}
				fieldEntities.add(fieldEntity);
			}
			if (!isVfrom) {
				// Detail fields are added only for non-vform objects.
				List<Field> childFields = objPublicDao.getDetailObjFields(objId, user);
				if (childFields == null) {
					childFields = new ArrayList<>();
				}
				// group detail fields by sub form, each group led by its own mxid field
				Map<Long, List<Field>> detailfields = new LinkedHashMap<>();
				for (Field field : childFields) {
					if (!detailfields.containsKey(field.getSubFormId())) {
						List<Field> list = new ArrayList<>();
						Field mxidField = new Field();
						mxidField.setId(Util.getLongValue(Util.null2String(SystemFieldEnum.mxid.getFieldId())));
						mxidField.setSubFormId(field.getSubFormId());
						mxidField.setSubName(field.getSubName());

						mxidField.setShowName(SystemFieldEnum.mxid.getI18ShowName());
						list.add(mxidField);

						detailfields.put(field.getSubFormId(), list);
					}
					detailfields.get(field.getSubFormId()).add(field);
				}
				// The list is rebuilt from the groups, e.g. fields a1, b1, a2 from sub forms A and
				// B become idA, a1, a2, idB, b1.
				childFields.clear();
				for (Long fieldId : detailfields.keySet()) {
					childFields.addAll(detailfields.get(fieldId));
				}
				List<Map<String, Object>> detailFormList = objDao.getDetailFormByFormId(formId, user.getTenantKey());
				detailFormList = EbuilderDBUtil.getCaseInsensitiveMapList(detailFormList);
				Map<String, String> detailFormMap = Maps.newLinkedHashMapWithExpectedSize(detailFormList.size());
				List<SubForm> subForms = Optional
						.ofNullable(subFormService.getSubFormListbyFormId(formId, 0, user))
						.orElse(new ArrayList<>());
				// Sub forms are filtered the same way as for the backend field list before names
				// are built.
				subForms = fieldPublicDao.filterEBBackSubForms(subForms, tpSearchDto, user);
				String detailTableLabel = SystemEnv.getHtmlLabelName(96915L, "明细表");
				for (int i = 0; i < subForms.size(); i++) {
					SubForm subForm = subForms.get(i);
					String subFormName = subForm.getTitle();
					String subFormId = StringUtils.toString(subForm.getId());
					// A sub form with a blank title is named by its 1-based position in the
					// filtered list. For example, the third untitled sub form becomes the detail
					// table label followed by "3".
					detailFormMap.put(subFormId, StringUtils.isBlank(subFormName) ? detailTableLabel + (i + 1) : subFormName);
				}
				List<Long> childFieldIds = childFields.stream().map(BaseEntity::getId).collect(Collectors.toList());
				Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(childFieldIds, user);
				// Each detail field gets a translated name and its sub form's display name, or its
				// own sub name when the sub form is not in the map.
				for (Field field : childFields) {
					FieldEntity fieldEntity = new FieldEntity();
					fieldEntity.setFieldId(Util.null2String(field.getId()));
					String fieldId = StringUtils.toString(field.getId());
					boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
					if (isSystemField) {
						fieldEntity.setFieldShowName(
								SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
					} else if (fieldIdToLabelValue.containsKey(fieldId)) {
						fieldEntity.setFieldShowName(fieldIdToLabelValue.get(fieldId));
					} else {
						fieldEntity.setFieldShowName(field.getShowName());
					}
					if (Util.isNotEmpty(detailFormMap)
							&& detailFormMap.containsKey(String.valueOf(field.getSubFormId()))) {
						String detailName = detailFormMap.get(String.valueOf(field.getSubFormId()));
						field.setSubName(detailName);
						fieldEntity.setShowDetailName(detailName);
					} else {
						fieldEntity.setShowDetailName(field.getSubName());
					}
					fieldEntity.setFieldType(field.getType());
					fieldEntity.setComponentKey(field.getComponentKey());
					fieldEntity.setMultiSelect(field.getMultiSelect());
					fieldEntity.setChild(true);
					if (Objects.equals(field.getId(), 5l)) {
						fieldEntity.setMatchField("Ebuilder");
					}
					// A positive number gives "field_" plus number; otherwise the raw name is
					// used.
					if (field.getNumber() != null && field.getNumber().intValue() > 0) {
						fieldEntity.setFieldName("field_" + field.getNumber());
					} else {
						fieldEntity.setFieldName(field.getName());
					}
					if (Util.isNotEmpty(field.getSubFormId())) {
						// the mxid field id is made unique per sub form
						if (SystemFieldEnum.mxid.getFieldId().equals(field.getId())) {
							fieldEntity.setFieldId(SystemFieldEnum.mxid.getFieldId() + "" + field.getSubFormId());
						}
						fieldEntity.setSubFormId(Util.null2String(field.getSubFormId()));
					}
					fieldEntities.add(fieldEntity);
				}
			}
		}
		// fields 9 and 10 only when associated approval is enabled
		if (!formUtil.getAssociatedApproval(user, formId)) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> Util.getLongValue(fieldEntity.getFieldId()).longValue() != 9
					&& Util.getLongValue(fieldEntity.getFieldId()).longValue() != 10).collect(Collectors.toList());
		}
		// field 15 only when classification is enabled
		if (!classficationHelper.openClassfication(objId, user.getTenantKey())) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> !"15".equals(fieldEntity.getFieldId()))
					.collect(Collectors.toList());
		}
		// Physical-table objects get one more pass that drops fields according to the third-party
		// search settings.
		if(isPhysical) {
			fieldEntities = fieldPublicDao.filterEBBackFieldEntitys(fieldEntities, tpSearchDto, user);
		}
		return fieldEntities;
	}

	public List<FieldEntity> getVirtualFormObjFieldEntitys(Virtualform virtualform, SimpleEmployee user) {
		// Merges the fields of both objects of a virtual form, each name suffixed with its
		// object's name in brackets, e.g. "Name[Customer]"; the second object is read with
		// sysFieldObjId 100.
		List<FieldEntity> allFields = new ArrayList<>();
		Map<Long, String> objNamesMap = virtualFormUtil.getObjIdToNameMap(virtualform, user.getTenantKey());
		List<FieldEntity> fields1 = getObjFieldEntitys(virtualform.getObjid1(), user, 0);
		for (FieldEntity fieldEntity : fields1) {
			fieldEntity.setFieldShowName(fieldEntity.getFieldShowName() + "[" + objNamesMap.get(virtualform.getObjid1()) + "]");
		}
		allFields.addAll(fields1);
		List<FieldEntity> fields2 = getObjFieldEntitys(virtualform.getObjid2(), user, 100);
		for (FieldEntity fieldEntity : fields2) {
			fieldEntity.setFieldShowName(fieldEntity.getFieldShowName() + "[" + objNamesMap.get(virtualform.getObjid2()) + "]");
		}
		allFields.addAll(fields2);
		return allFields;
	}

	@Override
	public List<FieldEntity> getObjFieldEntitysByListId(Long listId, SimpleEmployee user) {
		return getObjFieldEntitysByListId(listId, user, TPSearchDto.thirdPartyConfig);
	}

	@Override
	public List<FieldEntity> getObjFieldEntitysByListId(Long listId, SimpleEmployee user, TPSearchDto tpSearchDto) {
		// Resolves list to object; virtual forms and vforms have their own field builders, other
		// objects get main fields only, with no detail fields.
		List<FieldEntity> fieldEntities = new ArrayList<>();
		com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(listId);
		if (list == null) {
			// A missing list throws.
			throw new AppException("表单或表格不存在！");
		}
		Long objId = list.getObjId();
		Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
		if (virtualform != null) {
			return getVirtualFormObjFieldEntitys(virtualform, user);
		} else if (vformUtil.checkVformByObjId(objId, user.getTenantKey())) {
			return getVformObjFieldEntitys(objId, user);
		}
		Long formId = objDao.getFormIdById(Util.getLongValue(objId, -1L), user.getTenantKey());
		if (objId != null && objId > 0) {
			String objIds = "0," + objId;
			List<Field> fields = objPublicDao.getObjFields(objId, user, tpSearchDto) == null ? new ArrayList<>()
					: objPublicDao.getObjFields(objId, user, tpSearchDto);
			List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
			Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
			for (Field field : fields) {
				FieldEntity fieldEntity = new FieldEntity();
				Long fieldId = Util.getLongValue(Util.null2String(field.getId()));
				String fieldType = field.getType();
				String componentKey = field.getComponentKey();
				boolean multiSelect = field.getMultiSelect();
				// Field 13 is skipped, and fields 11 and 12 are recast exactly as in
				// getObjFieldEntitys.
				if (fieldId.equals(13L)) {
					continue;
				}
				if (fieldId.equals(11L) || fieldId.equals(12L)) {
					componentKey = ComponentKeyAndDesc.RelateBrowser.getComponentKey();
					fieldType = "browser";
					multiSelect = true;
				}
				fieldEntity.setFieldId(Util.null2String(field.getId()));
				boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(fieldId));
				// System fields get their built-in translated name and others their label when one
				// exists; the Field object is changed in place.
				if (isSystemField) {
					field.setShowName(
							SystemFieldEnum.getI18Name(StringUtils.toString(fieldId), user.getEmployeeId(), user.getTenantKey()));
				} else if (Util.isNotEmpty(fieldIdToLabelValue) && fieldIdToLabelValue.containsKey(StringUtils.toString(fieldId))) {
					field.setShowName(fieldIdToLabelValue.get(StringUtils.toString(fieldId)));
				}
				fieldEntity.setFieldShowName(field.getShowName());
				fieldEntity.setFieldType(fieldType);
				fieldEntity.setComponentKey(componentKey);
				fieldEntity.setMultiSelect(multiSelect);
				// Unboxes the id; field 5 is tagged with the match-field key.
				if (field.getId() == 5) {
					fieldEntity.setMatchField("Ebuilder");
				}
				if (field.getNumber() != null && field.getNumber().intValue() > 0) {
					fieldEntity.setFieldName("field_" + field.getNumber());
				} else {
					fieldEntity.setFieldName(field.getName());
				}
				fieldEntities.add(fieldEntity);
			}

		}
		// The same approval and classification filters as in getObjFieldEntitys.
		if (!formUtil.getAssociatedApproval(user, formId)) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> Util.getLongValue(fieldEntity.getFieldId()).longValue() != 9
					&& Util.getLongValue(fieldEntity.getFieldId()).longValue() != 10).collect(Collectors.toList());
		}
		if (!classficationHelper.openClassfication(objId, user.getTenantKey())) {
			fieldEntities = fieldEntities.stream().filter(fieldEntity -> !"15".equals(fieldEntity.getFieldId()))
					.collect(Collectors.toList());
		}
		return fieldEntities;
	}

	private List<FieldEntity> getVformObjFieldEntitys(Long objId, SimpleEmployee user) {
		// A missing object throws; otherwise only main vform fields usable as query conditions are
		// returned.
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		if (Util.isEmpty(obj)) {
			throw new NoSuchFormOrListException();
		}
		List<VformField> vformFields = vformUtil.getVformMainFields(obj);
		List<FieldEntity> fields = new ArrayList<>();
		for (VformField vformField : vformFields) {
			FieldEntity field = new FieldEntity();
			Long subFormId = vformField.getSubFormId();
			String componentKey = vformField.getComponentKey();
			String compType = Util.null2String(vformField.getCompType());
			// Sub-form fields, fields without a component type, and fields whose component key is
			// in unInputableComponentKeys are skipped.
			if (Util.isNotEmpty(subFormId) || Util.isEmpty(compType)) {
				continue;
			} else if (unInputableComponentKeys.contains(componentKey)) {
				continue;
			}
			field.setFieldId(Util.null2String(vformField.getId()));
			field.setFieldName(vformField.getName());
			field.setFieldShowName(vformField.getText());
			field.setFieldType(vformField.getType());
			field.setComponentKey(vformField.getCompType());
			field.setMultiSelect(vformField.getMultiSelect());
			field.setChild(false);
			field.setUsage(vformField.getUsage());
			fields.add(field);
		}
		return fields;
	}

	@Override
	@Deprecated
	public List<DataAssociationRequest> getOpenedListByObjId(Long objId, String dataIdRaw, Integer type,
			SimpleEmployee user, TPSearchDto tpSearchDto) {
		// No layout and no terminal are passed, so layout filtering is off and every terminal
		// matches.
		return this.getOpenedListByObjId(objId, dataIdRaw, type, user, tpSearchDto, null, null);
	}

    @Override
    public List<DataAssociationRequest> getOpenedListByObjId(Long objId, String dataIdRaw, Integer type, SimpleEmployee user, TPSearchDto tpSearchDto, Long layoutId, TerminalType terminalType) {
        // Starts the asynchronous history sync and does not wait for it.
        checkHistoryData(objId,user);
        Long dataId = Util.getLongValue(dataIdRaw);
        String showTemp;
        // With type null or "0" the show flag comes from the record: data status 0 gives "1",
        // anything else "0"; any other type is used as the flag itself.
        if (Objects.equals(Util.null2String(Util.null2String(type), "0"), "0")) {
            EbdfData systemFieldValueById = Optional.ofNullable(dataDao.getSystemFieldValueById(dataId, user.getTenantKey())).orElse(new EbdfData());
            Integer dataStatus = systemFieldValueById.getDataStatus();
            showTemp = Objects.equals(0, dataStatus) ? "1" : "0";
        } else {
            showTemp = Util.null2String(Util.null2String(type), "0");
        }
        List<DataAssociationRequest> dataAssociationRequests = new ArrayList<>();
        // A null DAO result becomes an empty list; the filter then keeps entries with no
        // applicable value, or when no terminal is given, or whose value contains the terminal
        // text, e.g. "PC,MOBILE" contains "PC".
        List<DataAssociation> dataAssociations = Optional.ofNullable(dataAssociationDao.getAllListByDataId(objId, dataId, user.getTenantKey(),tpSearchDto)).orElse(new ArrayList<>());
       //过滤出适用终端
        dataAssociations =  dataAssociations
                .stream().filter(s->s.getApplicable()==null||terminalType==null||s.getApplicable().contains(terminalType.toString())).collect(Collectors.toList());
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);

        // Approval-record entries also need at least one approval record for this data id, in
        // addition to flow-card mode and the form setting.
        if(!isFlowCard||!ebCommonListUtil.getAssociatedApproval(user, formId)||flowForFormRPCService.getApprovalRecordCount(formId, dataId, user)<=0){
            //未开启流程卡片、列表未配置关联审批或没有审批数据时，隐藏审批列表
            dataAssociations = dataAssociations
                    .stream().filter(e->!Util.equalsIgnoreCase(e.getAssociationType(),DataAssociationType.approvalRecord.name())).collect(Collectors.toList());
        }
        // Overrides are applied before the order sort and open filter, so third-party settings
        // decide both.
        this.setThirdPartyConfigV2(dataAssociations, dataId, user, tpSearchDto);
        dataAssociations.sort(Comparator.comparing(association -> Util.getIntValue(association.getOrder(), 0)));
        // Only entries whose open flag is "1" after overrides stay; a null flag makes
        // Integer.valueOf throw.
        dataAssociations = dataAssociations.stream().filter(data -> {
            Integer open = Integer.valueOf(data.getIsOpen());
            return Util.equals(1, open);
        })
                .collect(Collectors.toList());
        if (Util.isEmpty(dataAssociations)) {
            return dataAssociationRequests;
        }
        // A missing show layout defaults to "0,2", the same value new default rows get.
        dataAssociations.forEach(dataAssociation -> {
            String showLayout = dataAssociation.getShowLayout();
            if (Util.isEmpty(showLayout)) {
                dataAssociation.setShowLayout("0,2");
            }
        });
        // Substring match against the show flag, e.g. "0,2" with flag "1" is dropped and with flag
        // "0" is kept.
        dataAssociations = dataAssociations.stream()
                .filter(dataAssociation -> {
                    return Util.null2String(dataAssociation.getShowLayout()).contains(showTemp);
                })
                .collect(Collectors.toList());
        // Built with no merge function, so two groups with the same id make toMap throw.
        Map<Long, AssociationGroupVO> groupMaps = associationGroupService.getAllGroupByObjId(objId, user, tpSearchDto).stream().collect(Collectors.toMap(vo -> Long.parseLong(vo.getId()), Function.identity()));
        if (Util.isEmpty(dataAssociations)) {
            return dataAssociationRequests;
        }
        Map<Long, String> i18nPageName = mutilangSetHelper.getI18nPageName(dataAssociations,user);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isVform = VformUtil.checkVformByObj(obj);

        // One task per association runs in parallel under the given user.
        CompletableFutureUtil<DataAssociationRequest> completableFutureUtil = new CompletableFutureUtil<DataAssociationRequest>("getOpenedListByObjId",user);
        // With show flag "1" the permission check runs against data id -1 instead of the real
        // record.
        Long resetDataId = Objects.equals(showTemp, "1") ? -1L : dataId;

        // Request parameters are captured on this thread and set in each worker, then cleared in
        // finally so the pooled thread keeps nothing.
        Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
        dataAssociations.forEach(dataAssociation -> {
            completableFutureUtil.addSupplyFuture(() -> {
                try {
                    RequestParamsHolder.setRequestParams(paramWrapperMap);
                    // An exception is logged and the entry becomes null, which is filtered out
                    // after all tasks finish.
                    return getDataAssociationRequest(objId, user, layoutId, terminalType, groupMaps, i18nPageName, resetDataId, isVform, dataAssociation);
                } catch (Exception e) {
                    log.error("getDataAssociationRequest error:", e);
                } finally {
                    RequestParamsHolder.clearRequestParams();
                }
                return null;
            });
        });
        completableFutureUtil.doAll();
        List<DataAssociationRequest> requests = completableFutureUtil.get();
        requests = requests.stream().filter(Util::isNotEmpty).collect(Collectors.toList());
        //重构分组
        dataAssociationRequests.addAll(resortList(requests));
        return dataAssociationRequests;
    }

    private DataAssociationRequest getDataAssociationRequest(Long objId, SimpleEmployee user, Long layoutId, TerminalType terminalType, Map<Long, AssociationGroupVO> groupMaps, Map<Long, String> i18nPageName, Long dataId, boolean isVform, DataAssociation dataAssociation) {
        //有条件关联的权限校验
        boolean flag = this.associationPermission(dataAssociation.getId(),objId,user,dataId,layoutId,terminalType);
        if(!flag){
            return null;
        }

        DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
        BeanUtils.copyProperties(dataAssociation, dataAssociationRequest);
        dataAssociationRequest.setId(Util.null2String(dataAssociation.getId()));
        dataAssociationRequest.setObjId(Util.null2String(dataAssociation.getObjId()));
        dataAssociationRequest.setOpen("1".equals(dataAssociation.getIsOpen()));
        dataAssociationRequest.setDefaultAss("1".equals(dataAssociation.getIsDefault()));
        // Selected is tested through its string form, so only 1 counts.
        dataAssociationRequest.setSelected("1".equals(Util.null2String(dataAssociation.getSelected())));
        dataAssociationRequest.setGroup(groupMaps.get(dataAssociation.getGroupId()));
        //页面名称多语言处理
        dataAssociationRequest.setPageName(dataAssociation.getPageName());
        if (Util.isNotEmpty(dataAssociationRequest.getPageNameLabelId())&&dataAssociationRequest.getPageNameLabelId() != -1L) {
            dataAssociationRequest.setPageName(i18nPageName.get(dataAssociationRequest.getPageNameLabelId()));
        }

        // Only selected associations load their actions and rewrite their URLs.
        if (Objects.equals(1, dataAssociation.getSelected())) {
            QueryWrapper<AssociationActionPO> actionPOQueryWrapper = actionService.initQueryWrapper(user.getTenantKey());
            actionPOQueryWrapper.eq("association_id", dataAssociation.getId());
            List<AssociationActionPO> rawAssociationAction = this.actionService.list(actionPOQueryWrapper);
            Map<String, Object> currentDataMap = new HashMap<>();
            List<AssociationActionPO> list = getAssociationActionPOS(dataId, user, rawAssociationAction, currentDataMap);
            dataAssociationRequest.setAssociationActions(list);
        }
        // Tips are attached only when they exist and are enabled.
        CustomTips customTips = customTipsService.getSimpleTipsBytargetId(dataAssociation.getId(), user.getTenantKey());
        if (customTips != null && customTips.isTipsEnable()) {
            dataAssociationRequest.setCustomTips(customTips);
        }
        return dataAssociationRequest;
    }

    @Override
    public DataAssociationInfo getDataAssociationInfo(AssociationActionRequest request, SimpleEmployee user) {
        // Actions are loaded only when association ids are given.
        DataAssociationInfo info = new DataAssociationInfo();
        if (Util.isNotEmpty(request.getAssociationIds())) {
            List<DataAssociationRequest> associationActions = getAssociationActionByIds(request.getAssociationIds(), request.getDataId(), user, request.getObjId());
            info.setAssociationActions(associationActions);
        }
        Long objId = request.getObjId();
        Long dataId = Util.getLongValue(request.getDataId());
        //是否在关联设置中显示入口
        int showAssociationSetting = 0;

        // The settings entry shows only when the object's base config enables it and the front
        // permission check passes for this record.
        AssociationBaseConfigPO associationBaseConfigPO = associationBaseConfigService.getConfigByObjId(objId, user);
        if (Util.isNotEmpty(associationBaseConfigPO) && Util.equals(1, associationBaseConfigPO.getShowAssociationSetting())) {
            boolean haveRight = frontAssPermissionService.checkRight(objId, dataId, user);
            if (haveRight) {
                showAssociationSetting = 1;
            }
        }

        //获取已保存得关联样式配置
        AssociationDataInfoPO infoByDataId = Optional.ofNullable(associationDataInfoService.getInfoByDataId(dataId, user)).orElse(new AssociationDataInfoPO());
        String associationSettingStyle = infoByDataId.getAssociationSettingStyle();
        if (Util.isNotEmpty(associationSettingStyle)) {
            info.setAssociationSettingStyle(JSONObject.parseObject(associationSettingStyle));
        } else {
            if (Util.isNotEmpty(associationBaseConfigPO) && Util.isNotEmpty(associationBaseConfigPO.getAssociationSettingStyle())) {
                info.setAssociationSettingStyle(JSONObject.parseObject(associationBaseConfigPO.getAssociationSettingStyle()));
            } else {
                info.setAssociationSettingStyle(new HashMap<>());
            }
        }
        info.setShowAssociationSetting(showAssociationSetting);
        return info;
    }

    @Override
    public List<DataAssociationRequest> getAssociationActionByIds(List<Long> associationIds, String dataId, SimpleEmployee user, Long objId) {
        // One query loads the actions of all ids, grouped by association id.
        List<AssociationActionPO> list = actionService.list(actionService.initQueryWrapper(user.getTenantKey()).lambda().in(AssociationActionPO::getAssociationId, associationIds));
        Map<Long, List<AssociationActionPO>> actionListMap = list.stream().collect(Collectors.groupingBy(AssociationActionPO::getAssociationId));
        Map<String, Object> currentDataMap = Collections.emptyMap();
        // Results follow the order of associationIds; an id with no actions gets a null action
        // list.
        List<DataAssociationRequest> requests = associationIds.stream().map(associationId -> {
            List<AssociationActionPO> associationActionPOS = getAssociationActionPOS(Util.getLongValue(dataId), user, actionListMap.get(associationId), currentDataMap);
            DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
            dataAssociationRequest.setId(Util.null2String(associationId));
            dataAssociationRequest.setAssociationActions(associationActionPOS);
            return dataAssociationRequest;
        }).collect(Collectors.toList());
        return requests;

    }

    /**
     * A vform object reads the row from its vform source; other objects query the form dataset for
     * one row whose id equals dataId, with permission type ALL.
     */
    private Map<String, Object> getCurrentDataMap(Obj obj, String dataId, SimpleEmployee user) {
        if ("vform".equals(obj.getTableType())) {
            return vformUtil.getDataById(obj, dataId);
        }
        UserUtils.buildTenantInfo(user);
        QueryDto queryDto = new QueryDto();
        queryDto.setTableId(obj.getId() + "");
        queryDto.setGroupId(obj.getAppId() + "");
        queryDto.setPermissionType("ALL");
        queryDto.setPageNo(0);
        queryDto.setPageSize(1);
        queryDto.setAppId(ebRuntimeHelper.handleDataSetAppId(Util.null2String(obj.getAppId())));
        ConditionTreeDto condition = new ConditionTreeDto();
        condition.setIsParent(true);
        List<ConditionTreeDto> dtos = new ArrayList<>();
        ConditionTreeDto conditionTreeDto = new ConditionTreeDto();
        conditionTreeDto.setCompareType("eq");
        conditionTreeDto.setConditionId("id");
        conditionTreeDto.setConditionType("String");
        conditionTreeDto.setConditionValue(dataId);
        conditionTreeDto.setFieldName("id");
        dtos.add(conditionTreeDto);
        condition.setConditionList(dtos);
        condition.setConditionList(dtos);
        queryDto.setConditionTrees(condition);
        Map<String, Object> currentData = new HashMap<>();
        // A dataset failure is logged and the empty map is kept.
        try {
            currentData = dataSetService.getListDatas(SourceType.FORM, queryDto);
        } catch (Exception e) {
            log.error("关联获取打开字段数据失败：", e);
        }
        // The first row is returned; when "list" is empty the whole response map is returned.
        if (Util.isNotEmpty(currentData.get("list"))) {
            List<Map<String, Object>> currentDataList = (List<Map<String, Object>>) currentData.get("list");
            currentData = currentDataList.get(0);
        }
        return currentData;
    }

    @Override
    public List<DataAssociationRequest> getOpenedListByObjId(Long objId, Long dataId, Integer type, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Returns null for every call.
        return null;
    }

    @Override
    public List<DataAssociationRequest> getAssociationActionByIds(List<Long> associationIds, Long dataId, SimpleEmployee user, Long objId) {
        // Returns null for every call.
        return null;
    }

    /**
     * Rewrites each action's URL JSON in place, turning stored parameters into runtime values and
     * adding ownParams; the same list is returned, and null or empty input comes back unchanged.
     */
    private List<AssociationActionPO> getAssociationActionPOS(Long dataId, SimpleEmployee user, List<AssociationActionPO> list, Map<String, Object> currentDataMap) {
        if (Util.isNotEmpty(list)) {
            for (AssociationActionPO associationActionPO : list) {
                String url = associationActionPO.getUrl();
                if (Util.isNotEmpty(url)) {
                    JSONObject urlObj = JSONObject.parseObject(url);
                    //字段打开时页面id可能已经改变 以新的为准
                    Long urlFieldId = associationActionPO.getUrlFieldId();
                    if (Util.isNotEmpty(urlObj.get("urlFieldId"))) {
                        urlFieldId = Util.getLongValue(Util.null2String(urlObj.get("urlFieldId")));
                    }
                    // A missing link type means "0".
                    String urlType;
                    if (Util.isNotEmpty(urlObj.get("urlLinkType"))) {
                        urlType = Util.null2String(urlObj.get("urlLinkType"));
                    } else {
                        urlType = "0";
                    }
                    List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObj.get("params");
                    List<Object> params = new ArrayList<>();
                    if (Util.isNotEmpty(paramsList)) {
                        for (Map<String, Object> stringObjectMap : paramsList) {
                            HashMap<String, Object> param = new HashMap<>();
                            String nameType = Util.null2String(stringObjectMap.get("nameType"));
                            String valueType = Util.null2String(stringObjectMap.get("type"));
                            String value;
                            // Names and values may be stored as {id, ...} objects or plain text;
                            // only the id is kept from objects.
                            if (stringObjectMap.get("value") instanceof Map) {
                                Map valueMap = (Map) stringObjectMap.get("value");
                                value = Util.null2String(valueMap.get("id"));
                            } else {
                                value = Util.null2String(stringObjectMap.get("value"));
                            }
                            String name;
                            if (stringObjectMap.get("name") instanceof Map) {
                                Map valueMap = (Map) stringObjectMap.get("name");
                                name = Util.null2String(valueMap.get("id"));
                            } else {
                                name = Util.null2String(stringObjectMap.get("name"));
                            }

                            // Form-field parameters are dropped from the runtime URL.
                            if ("FORMFIELDS".equals(nameType)) {
                                continue;
                            } else {
                                // Fixed values expand system variables, data-list values keep the
                                // id before "_", and approval values keep the workflow id; other
                                // types keep name and type but get no value entry.
                                if ("fixed".equals(valueType)) {
                                    value = SystemVariableParser.parse(value);
                                    param.put("value", value);
                                } else if ("DataList".equals(valueType)) {
                                    if (!"".equals(value)) {
                                        if (value.contains("_")) {
                                            String[] s = value.split("_");
                                            param.put("value", s[0]);
                                        }
                                    }
                                }else if("approval".equals(valueType)){
                                    JSONObject valueObj = new JSONObject();
                                    try {
                                         valueObj = JSONObject.parseObject(value);
                                    } catch (Exception e) {
                                        log.error("关联解析审批参数异常",e);
                                    }
                                    // A parse failure or empty text leaves an empty object, so the
                                    // workflow id becomes "".
                                    if(valueObj == null){
                                        valueObj = new JSONObject();
                                    }
                                    String workflowId = Util.null2String(valueObj.get("id"));
                                    param.put("value",workflowId);
                                }
                            }
                            param.put("name", name);
                            param.put("type", nameType);
                            params.add(param);
                        }
                    }
                    // Link type "1" marks the page as a LINK whose name must be looked up; the URL
                    // must then contain a page object.
                    if ("1".equals(urlType)) {
                        JSONObject pageObject = urlObj.getJSONObject("page");
                        pageObject.put("pageType", "LINK");
                        pageObject.put("needQueryPageName",1);
                        urlObj.put("page", pageObject);
                    }
                    urlObj.put("params", params);
                    // Here targetConditionId is the action id, while handerDataSource2ReauestUs
                    // puts the association id there.
                    HashMap<Object, Object> ownParams = new HashMap<>();
                    ownParams.put("openSource", ActionTypeEnum.associated.toString());
                    ownParams.put("openSourceId", dataId + "");
                    ownParams.put("targetConditionId", associationActionPO.getId() + "");
                    urlObj.put("ownParams", ownParams);
                    associationActionPO.setUrl(JSONObject.toJSONString(urlObj));
                    // The id is also stored as a string.
                    associationActionPO.setIdStr(Util.null2String(associationActionPO.getId()));
                }
            }
        }
        return list;
    }

    /**
     * 重构列表，将相同分组组成集合（DataAssociationRequest之间没有重写hashCode和equals，需要特殊处理）
     */
    private List<DataAssociationRequest> resortList(List<DataAssociationRequest> dataAssociationRequests){
        // Stable grouping by identity: each entry is followed by the later entries holding the
        // same group object, e.g. [A(g1), B, C(g1), D(g2), E(g2)] becomes [A, C, B, D, E].
        // Identity works because one group map gives each group id a single object.
        List<DataAssociationRequest> resortList = new ArrayList<>(dataAssociationRequests.size());
        for (int index = 0,loopCount = dataAssociationRequests.size(); index < loopCount; index++) {
            DataAssociationRequest request = dataAssociationRequests.get(index);
            if (request != null) {
                resortList.add(request);
                if (request.getGroup() != null) {
                    AssociationGroupVO group = request.getGroup();
                    for (int searchStart = index + 1; searchStart < dataAssociationRequests.size(); ++searchStart) {
                        DataAssociationRequest next = dataAssociationRequests.get(searchStart);
                        if(next != null && group == next.getGroup()){
                            // Moved entries are set to null in the input list, which is changed,
                            // so they are not emitted again.
                            dataAssociationRequests.set(searchStart,null);
                            resortList.add(next);
                        }
                    }
                }
            }
        }
        return resortList;
    }

    /**
     * 数据关联查看权限
     *
     * @param associationId 关联Id
     * @param objId         对象id
     * @param user          用户
     * @param dataId        数据Id
     * @return boolean
     */
    @Deprecated
    public boolean associationPermission(Long associationId, Long objId, SimpleEmployee user, Long dataId) {
        // Checks with no layout and no terminal.
        return this.associationPermission(associationId, objId, user, dataId, null, null);
    }

    /**
     * 数据关联查看权限
     *
     * @param associationId 关联Id
     * @param objId         对象id
     * @param user          用户
     * @param dataId        数据Id
     * @return boolean
     */
    public boolean associationPermission(Long associationId, Long objId, SimpleEmployee user, Long dataId,
                                         Long layoutId, TerminalType terminalType) {
        // 处理数据id为空
        dataId = Util.getLongValue(Util.null2String(dataId), -1L);
        //查询权限
        TPSearchDto tpSearchDto = new TPSearchDto(OpenEnum.OPEN);
        // 查询权限或者流程查看权限的权限
        tpSearchDto.setThirdPartyFlag(2);
        // Permission rows are read with flag 2 under an OPEN search; dataId was turned to -1 when
        // null.
        List<AssociationPermission> assPermissions = associationPermissionDao
                .getAssPermissionByAssId(associationId, user.getTenantKey(), tpSearchDto);
        // With a layout id, a permission keeps only when its layout list for the terminal is empty
        // or contains the layout, e.g. "3,7" with layout 7 passes; a null terminal uses the mobile
        // list.
        if (layoutId != null) {
            assPermissions = assPermissions.stream().filter(p -> {
                String pLayoutIds = terminalType == TerminalType.PC ? p.getPcLayoutId() : p.getMobileLayoutId();
                if (Util.isEmpty(pLayoutIds)) {
                    return true;
                }
                List<Long> longLayoutIds = Arrays.stream(pLayoutIds.split(","))
                        .map(Util::getLongValue)
                        .collect(Collectors.toList());
                return longLayoutIds.contains(layoutId);
            }).collect(Collectors.toList());
        }
        // Any single permission that passes grants access.
        return checkDataAssPermision(objId, user, dataId, assPermissions);
    }

    /**
     * 数据关联查看权限
     *
     * @param objId          对象id
     * @param user           用户
     * @param dataId         数据Id
     * @param assPermissions 权限集合
     * @return boolean
     */
    @Override
    public boolean checkDataAssPermision(Long objId, SimpleEmployee user, Long dataId, List<AssociationPermission> assPermissions) {
        // Sorts permissions by org type: matrix and form-based ones go to the matrix check,
        // field-based ones to the field check, the rest are checked at once and the first pass
        // returns true.
        boolean flag = false;
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isVForm = Util.isNotEmpty(obj) && Util.equalsIgnoreCase(obj.getTableType(), "vform");

        List<String> conditionDatas = new ArrayList<>();
        List<AssociationPermission> associationMatrixPermissions = new ArrayList<>();
        List<AssociationPermission> associationFieldPermissions = new ArrayList<>();

        // Decides whether conditions run against the object's physical table or the shared data
        // table.
        boolean isPhysical = physicalTableUtil.checkIsPhysicalTableByObjId(objId);
        for (AssociationPermission assPermission : assPermissions) {
            if (assPermission.getOrgType() == OrgType.matrix || assPermission.getOrgType() == OrgType.ebuilder_form) {
                associationMatrixPermissions.add(assPermission);
            } else if (assPermission.getOrgType() == OrgType.field_employee
                    || assPermission.getOrgType() == OrgType.field_department
                    || assPermission.getOrgType() == OrgType.field_company) {
                associationFieldPermissions.add(assPermission);
            } else {
                flag = checkSimpleRight(user, dataId, assPermission, isPhysical, obj, isVForm, conditionDatas);
                if (flag) {
                    return true;
                }
            }
        }

        // Vform conditions deferred by checkSimpleRight are checked together here.
        if (isVForm && conditionDatas.size() > 0) {
            flag = permissSpecificService.checkVFormSignalDataConditionPermission(conditionDatas, objId, dataId, user);
        }

        if (!flag && !CollectionUtils.isEmpty(associationMatrixPermissions)) {
            // Matrix permissions are copied into Permission objects bound to this object with no
            // condition id.
            List<Permission> matrixPermissions = new ArrayList<>(associationMatrixPermissions.size());
            associationMatrixPermissions.forEach(ap -> {
                Permission permission = new Permission();
                BeanUtils.copyProperties(ap, permission);
                permission.setBelongId(objId);
                permission.setConditionId(null);
                matrixPermissions.add(permission);
            });
            flag = dataSqlUtil.checkMatrixRight(objId, dataId, matrixPermissions, user);
        }

        // Field-based permissions are tried last and never for vforms.
        if (!flag && !isVForm && !CollectionUtils.isEmpty(associationFieldPermissions)) {
            flag = this.checkAssFieldPermission(associationFieldPermissions, dataId, obj, user);
        }
        return flag;
    }

    private boolean checkSimpleRight(SimpleEmployee user, Long dataId,
                                     AssociationPermission assPermission, boolean isPhysical,
                                     Obj obj, boolean isVForm, List<String> conditionDatas) {
        // The org-based right must pass first; a condition id above 0 or condition data then
        // narrows it, e.g. a role match with condition 42 also needs the condition SQL to match
        // this record.
        Long objId = obj.getId();
        //得到简单权限值
        boolean flag = SimpleTypePermission(assPermission, dataId, user);
        //得到条件权限值
        Long conditionId = assPermission.getConditionId();
        String conditionData = assPermission.getConditionData();
        if ((conditionId != null && conditionId > 0 || !Util.isEmpty(conditionData)) && flag) {
            if (isPhysical) {
                flag = physicalTableConditionType(conditionId, conditionData, objId, dataId, obj.getTableName(), user);
            } else {
                // For vforms the condition data is collected for the later batch check and this
                // entry reports false.
                if (isVForm) {
                    // 虚拟表单的条件稍后统一校验
                    conditionDatas.add(conditionData);
                    flag = false;
                } else {
                    flag = conditionType(conditionId, conditionData, objId, dataId, user);
                }
            }
        }

        return flag;
    }

    /**
     * 字段权限判断
     *
     * @param associationFieldPermissions 字段权限
     * @param dataId                      数据ID
     * @param obj                         对象数据
     * @param user                        用户数据
     * @return 是否拥有权限
     */
    public boolean checkAssFieldPermission(List<AssociationPermission> associationFieldPermissions, Long dataId,
                                           Obj obj, SimpleEmployee user) {
        // Each permission's org id holds a field id; the record's value of that field is read and
        // each id in it is checked as an employee, department or company right.
        if (CollectionUtils.isEmpty(associationFieldPermissions)) {
            return false;
        }
        List<Long> fieldRightOrgIds = associationFieldPermissions.stream().map(r -> r.getOrgId()).collect(Collectors.toList());
        List<Field> permissionFieldInfos = Collections.emptyList();
        if (!CollectionUtils.isEmpty(fieldRightOrgIds)) {
            permissionFieldInfos = fieldPublicDao.getFieldInfoByIds(obj.getId(), fieldRightOrgIds, user);
        }
        // None of the permission fields exist on the object, so access is denied.
        if (CollectionUtils.isEmpty(permissionFieldInfos)) {
            return false;
        }

        boolean isPhysical = Util.equals(obj.getTableType(), "physical");

        Map<String, String> dataMap = dataUtil.getDataMap(obj, dataId, fieldRightOrgIds, permissionFieldInfos, user);
        for (AssociationPermission afp : associationFieldPermissions) {
            Long fieldId = afp.getOrgId();
            Map<String, Field> idToField = permissionFieldInfos.stream().collect(Collectors.toMap(r -> Util.null2String(r.getId()), r -> r, (k1, k2) -> k1));
            Field field = idToField.get(Util.null2String(fieldId));
            if (field == null) {
                continue;
            }
            // The column name is chosen: number 0 uses the field name, sub-form fields use
            // "field_" plus id, physical tables map id to column, else "field_" plus number.
            String fieldName = "field_" + field.getNumber();
            if (Util.getIntValue(field.getNumber()) == 0) {
                fieldName = field.getName();
            } else if (field.getSubFormId() != null && field.getSubFormId() > 0) {
                fieldName = "field_" + field.getId();
            } else if (isPhysical) {
                Map<String, String> fieldsIdToNameMap = physicalTableUtil.getFieldsIdToNameMap(Util.getLongValue(obj.getFormId()), user);
                fieldName = fieldsIdToNameMap.get(Util.null2String(field.getId()));
            }

            // The key is matched ignoring case; an empty value skips this permission.
            String fieldValue = Util.null2String(MapUtil.getObjectIgnoreCase(dataMap, fieldName));
            if (Util.isEmpty(fieldValue)) {
                continue;
            }
            OrgType orgType = afp.getOrgType();
            // field_employee maps to employee, field_department to department, anything else to
            // company.
            OrgType tranOrgType = orgType == OrgType.field_employee ? OrgType.employee : (orgType == OrgType.field_department ? OrgType.department : OrgType.company);
            // The permission object passed in is changed in place for each comma-separated value,
            // e.g. "101,102" checks 101 then 102 and stops at the first pass.
            for (String orgId : fieldValue.split(",")) {
                afp.setOrgType(tranOrgType);
                afp.setOrgId(Util.getLongValue(orgId));
                if (checkSimpleRight(user, dataId, afp, isPhysical, obj, false, new ArrayList<>())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 判断条件是否满足
     *
     * @param conditionId   条件
     * @param conditionData 条件数据
     * @param objId         对象Id
     * @param dataid        数据Id
     * @param user          用户
     * @return boolean
     */
    public boolean physicalTableConditionType(Long conditionId, String conditionData, Long objId, Long dataid, String physicalTableName, SimpleEmployee user) {
        // A blank table name throws.
        if (Util.isEmpty(physicalTableName)) {
            throw new IllegalArgumentException();
        }
        String sqlWhere = "";
        // A saved condition id uses its stored SQL; otherwise the condition JSON is parsed with
        // Gson into a map and turned into SQL.
        if (Util.getLongValue(conditionId, 0L) > 0) {
            sqlWhere = getConditionSql(conditionId, user);
        } else {
            sqlWhere = physicalTableConditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
                    new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
                    }.getType()), user, new HashMap<>());
        }
        String tableName = physicalTableName + " form_table_data ";
        // A row comes back only when the record matches the extra condition; the table is aliased
        // form_table_data.
        String sql = "select 1 from " + tableName + " where form_table_data.id =" + dataid + sqlWhere;
        List<Map<String, Object>> maps = ebBaseSelectService.executeSelectSql(sql, new ArrayList<>(), null, objId, user);
        return maps.size() != 0;
    }

    /**
     * 判断条件是否满足
     *
     * @param conditionId   条件
     * @param conditionData 条件数据
     * @param objId         对象Id
     * @param dataid        数据Id
     * @param user          用户
     * @return boolean
     */
    public boolean conditionType(Long conditionId, String conditionData, Long objId, Long dataid, SimpleEmployee user) {
        // Same test as physicalTableConditionType but against ebdf_data, with columns prefixed
        // "ebdf_data.".
        dataDao.getDataByDataId(user.getTenantKey(), dataid);
        String sqlWhere = "";
        if (Util.getLongValue(conditionId, 0L) > 0) {
            sqlWhere = getConditionSql(conditionId, user);
        } else {
            String vPreFix = "ebdf_data.";
            sqlWhere = conditionUtil.getConditionSqlWithTempData(Util.null2String(objId),
                    new Gson().fromJson(conditionData, new TypeToken<Map<String, Object>>() {
                    }.getType()), user.getTenantKey(), vPreFix, new HashMap<>());
        }
        String tableName = "ebdf_data";
        String sql = "select 1 from " + tableName + " where id =" + dataid + sqlWhere;
        List<Map<String, Object>> maps = objDao.executeSql(sql);
        return maps.size() != 0;
    }

    /**
     * 拼接sql条件
     *
     * @param conditionId 条件
     * @param user        用户信息
     * @return String
     */
    public String getConditionSql(Long conditionId, SimpleEmployee user) {
        // Returns "" when the editor is missing or has no SQL, else " and " plus the SQL with user
        // placeholders filled in.
        ConditionEditor conditionalEditor = conditionEditorService.getById(conditionId, user);
        if (conditionalEditor == null) {
            return "";
        }
        if (!StringUtils.isEmpty(conditionalEditor.getConditionsql())) {
            String conditionSql = this.handleDefaultSql(conditionalEditor.getConditionsql(), user);
            return " and " + conditionSql;
        }
        return "";
    }

    public String handleDefaultSql(String defaultsql, SimpleEmployee user) {

        // Replaces $UserId$, $DepartmentId$, $AllDepartmentId$, $date$, $time$, $DateTime$ and
        // $WorkCode$, names matched ignoring case; unknown tokens stay as written.
        String userid = String.valueOf(user.getEmployeeId());

        // 用户所在部门
        String userdepartmentid = String.valueOf(user.getDepartment().getId());
        String subDepIds = userdepartmentid;

        // 当前日期和时间
        String currentdate = DateUtils.getCurrentDateString();
        String currenttime = DateUtils.getCurrentTimeString();


        if (defaultsql.indexOf("$") > -1) {
            int beginIndex = defaultsql.indexOf("$");
            // After a replacement the next "$" is searched from a position shifted by the length
            // difference between token name and replacement; after an unknown token the search
            // starts past its closing "$".
            while (beginIndex > -1) {
                int endIndex = defaultsql.indexOf("$", beginIndex + 1);
                int nextIndex = 0;
                if (endIndex > -1) {
                    String substring = defaultsql.substring(beginIndex + 1, endIndex);
                    boolean isreplaced = true;
                    if (substring.equalsIgnoreCase("UserId")) {
                        // String.replace swaps every occurrence of this exact token spelling at
                        // once.
                        defaultsql = defaultsql.replace("$" + substring + "$", userid);
                        nextIndex = "UserId".length() - userid.length();
                    } else if (substring.equalsIgnoreCase("DepartmentId")) {
                        defaultsql = defaultsql.replace("$" + substring + "$", userdepartmentid);
                        nextIndex = "DepartmentId".length() - userdepartmentid.length();
                    }else if (substring.equalsIgnoreCase("AllDepartmentId")){
                        // The user's department is followed by all descendant ids, trailing comma
                        // removed, e.g. department 5 with children 8 and 9 gives "5,8,9".
                        subDepIds = this.getDepartmentTreeStr(subDepIds, user.getTenantKey());
                        if(subDepIds.equals("")){
                            subDepIds = userdepartmentid;
                        }else{
                            if(subDepIds.endsWith(",")){
                                subDepIds = subDepIds.substring(0,subDepIds.length()-1);
                            }
                            subDepIds = userdepartmentid + ","+subDepIds;
                        }
                        defaultsql = defaultsql.replace("$" + substring + "$", subDepIds);
                        nextIndex = "AllDepartmentId".length() - subDepIds.length();
                    } else if (substring.equalsIgnoreCase("date")) {
                        defaultsql = defaultsql.replace("$" + substring + "$", currentdate);
                        nextIndex = "date".length() - currentdate.length();
                    } else if (substring.equalsIgnoreCase("time")) {
                        defaultsql = defaultsql.replace("$" + substring + "$", currenttime);
                        nextIndex = "time".length() - currenttime.length();
                    } else if (substring.equalsIgnoreCase("DateTime")) {
                        String datetime = currentdate + " " + currenttime;
                        defaultsql = defaultsql.replace("$" + substring + "$", datetime);
                        nextIndex = "DateTime".length() - datetime.length();
                    } else if (substring.equalsIgnoreCase("WorkCode")) {
                        // WorkCode is replaced by the literal text workcode, not by a value.
                        String workcode = "workcode";
                        defaultsql = defaultsql.replace("$" + substring + "$", workcode);
                        nextIndex = "WorkCode".length() - workcode.length();
                    } else {
                        isreplaced = false;
                    }
                    if (nextIndex == 0) {
                        if (isreplaced) {
                            beginIndex = defaultsql.indexOf("$", endIndex - 2);
                        } else {
                            beginIndex = defaultsql.indexOf("$", endIndex + 1);
                        }
                    } else {
                        beginIndex = defaultsql.indexOf("$", endIndex - nextIndex - 1);
                    }
                } else {
                    break;
                }
            }
        }


        return defaultsql;
    }

    public String getDepartmentTreeStr(String departmentId, String tenantKey) {
        // Depth-first: each returned row id is followed by its own subtree, e.g. 5 with rows 8 and
        // 9, and 8 with row 12, gives "8,12,9,"; the trailing comma is removed by the caller.
        String str = "";
        List<Map<String, Object>> list = conditionEditorDao.executeHrmDeptSql(tenantKey, departmentId);
        for (Map<String, Object> map : list) {
            String id = StringUtils.toString(map.get("id"));
            str = str + id + ",";
            str += this.getDepartmentTreeStr(id, tenantKey);
        }
        return str;
    }

    /**
     * 得到简单权限值
     *
     * @param assPermission 权限点
     * @param dataId        数据id
     * @param user          用户
     * @return boolean
     */
    public boolean SimpleTypePermission(AssociationPermission assPermission, Long dataId, SimpleEmployee user) {
        // Packs the permission's org, relation, level, job, dimension and role settings with the
        // user and data id, and returns the base-right util's verdict.
        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(assPermission.getRelation(), assPermission.getOrgType(), assPermission.getOrgId(), user, assPermission.getContainExtra(), dataId, assPermission.getMaxShowlevel(), assPermission.getMinShowlevel(),
                assPermission.getJobLevel(), assPermission.getJobLevelText(), assPermission.getOrgVirtualType(), assPermission.getOrgTypeName(), assPermission.getRoleLevel());
        return baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
    }

    /**
     * 关联数据来源处理dto转entity
     *
     * @param dataAssociationRequest 请求数据
     * @param dataAssociation        实体数据
     */
    public void dataSourceHander(DataAssociationRequest dataAssociationRequest, DataAssociation dataAssociation, SimpleEmployee user) {
        // Inverse of handerDataSource2Reauest: reads the editor map back into entity fields and
        // builds fresh parameter rows with new ids.
        if (!Util.isEmpty(dataAssociationRequest.getId())) {
            dataAssociation.setId(Util.getLongValue(dataAssociationRequest.getId()));
        }
        dataAssociation.setObjId(Util.getLongValue(dataAssociationRequest.getObjId()));
        dataAssociation.setIsOpen(dataAssociationRequest.isOpen() ? "1" : "0");
        dataAssociation.setIsDefault(dataAssociationRequest.isDefaultAss() ? "1" : "0");

        // 数据来源
        Map<String, Object> dataSource = dataAssociationRequest.getDataSource();
        // 来源页面类型  页面ID
        Object page = dataSource.get("page");
        // A non-map page leaves page type, page id, name and app id unset.
        if (page instanceof Map) {
            Map<String, Object> pageTemp = (Map<String, Object>) page;
            dataAssociation.setPageType(Util.null2String(pageTemp.get("pageType")));
            dataAssociation.setPageId(Util.null2String(pageTemp.get("pageId")));
            //新建的数据关联，将数据源名称存入；
            dataAssociation.setDataSourcePageName(Util.null2String(pageTemp.get("pageName")));
            //页面类型为LAYOUT，即新型页面时
            if ("LAYOUT".equals(Util.null2String(pageTemp.get("pageType")))) {
                dataAssociation.setPageViewType(Util.getIntValue(Util.null2String(pageTemp.get("pageViewType"))));
            }
            // An empty appid leaves the entity's app id unchanged.
            if (!"".equals(Util.null2String(pageTemp.get("appid")))) {
                dataAssociation.setAppId(Util.getLongValue(Util.null2String(pageTemp.get("appid"))));
            }
        }

        //PC端布局id
        dataAssociationUtil.handlePCorMobileLayoutId(dataSource.get("selectLayout"), dataAssociation, "selectLayout");
        //移动端布局id
        dataAssociationUtil.handlePCorMobileLayoutId(dataSource.get("selectMobileLayout"), dataAssociation, "selectMobileLayout");


        // 参数列表 [OBJ/Date/FormFields]
        List<Map<String, Object>> params = (List<Map<String, Object>>) dataSource.get("params");
        // dataSource must contain "params"; a missing list throws in the loop.
        ArrayList<AssociationParams> associationParamsList = new ArrayList<>();
        for (Map<String, Object> param : params) {
            AssociationParams associationParams = new AssociationParams();
            associationParams.setCreateTime(new Timestamp(System.currentTimeMillis()));
            associationParams.setCreator(user.getEmployeeId());
            associationParams.setTenantKey(user.getTenantKey());
            associationParams.setDeleteType(0);
            associationParams.setId(IdGenerator.generate());
            String type = (String) param.get("type");
            String value = "";
            String name = "";
            //判断nameType
            String nameType = (String) param.get("nameType");
            // Form-field names arrive as {id}; other names as plain text.
            if("FORMFIELDS".equals(nameType)){
                Map<String, String> nameMap = (Map<String, String>) param.get("name");
                name = nameMap.get("id");
            }else{
                name = (String) param.get("name");
            }
            // 如果是表单字段，则获取key;
            if ("FORMFIELDS".equals(type)) {
                if (param.get("value") instanceof Map) {
                    Map<String, String> formfieldsvalue = (Map<String, String>) param.get("value");
                    value = formfieldsvalue.get("id");
                } else {
                    value = (String) param.get("value");
                }
            } else if ("DataList".equals(type)) {
                // 相关列表中建模列表数据关联处置；
                String name1 = "";
                // Data-list values are stored as "id_name", e.g. {id: "12", name: "Orders"} gives
                // "12_Orders", which the readers split again on "_".
                if (param.get("value") instanceof Map) {
                    Map<String, String> formfieldsvalue = (Map<String, String>) param.get("value");
                    value = formfieldsvalue.get("id");
                    name1 = formfieldsvalue.get("name");
                } else {
                    value = (String) param.get("value");
                }

                if (!"".equalsIgnoreCase(name1)) {
                    value += "_" + name1;
                }
            } else if ("approval".equals(type)) {
                //审批组件,存json；
                Object approval = param.get("value");
                // Approval values are stored as JSON text.
                value = JSONObject.toJSONString(approval);
            } else {
                // Any other value is stored as trimmed text.
                value = StringUtils.toString(param.get("value")).trim();
            }
            associationParams.setNameType(nameType);
            associationParams.setName(name);
            associationParams.setValueType(type);
            associationParams.setValue(value);
            associationParamsList.add(associationParams);
        }
        dataAssociation.setAssociationParamsList(associationParamsList);
    }

    public void dataSource2request(DataAssociationRequest dataAssociationRequest, DataAssociation dataAssociation, SimpleEmployee user) {

    }

    //对外接口传递参数转换成对内部使用参数
    @Override
    public void reqPermission2Permission(AssociationPermissionRequest associationPermissionRequest, AssociationPermission associationPermission) {
        // Fills the entity from the request: relation and containExtra default to 0, jobLevel to
        // 0, roleLevel to 3, and the org type comes from transOrgType.
        ConditionEditorBsRequest condition=associationPermissionRequest.getCondition();
        // 组织数据唯一标识
        String id=associationPermissionRequest.getId();
        // 组织选项 ID
        String dataid=associationPermissionRequest.getDataid();
        // dataid的type
        String selectedType=associationPermissionRequest.getSelectedType();
        // 表单字段类型
        String fieldType=Util.null2String(associationPermissionRequest.getFieldType());
        // 数据范围
        associationPermission.setRelation(Util.getIntValue(associationPermissionRequest.getRelation(), 0));
        // 包含直属组织
        associationPermission.setContainExtra(Util.getIntValue(associationPermissionRequest.getContainExtra(), 0));
        // 组织名称
        String name=associationPermissionRequest.getName();
        // 按条件筛选数据
        associationPermission.setCondition(condition);
        associationPermission.setOrgId(Util.getLongValue(dataid));

        // The id is set only when given; otherwise the entity keeps no id.
        if(id !=null && !"".equals(id)){
            associationPermission.setId(Long.parseLong(Util.null2String(id,"0")));
        }

        associationPermission.setOrgName(Util.null2String(name));
        associationPermission.setOrgType(transOrgType(Util.null2String(selectedType), fieldType));
        // A missing level scope is treated as empty, leaving both show levels unset.
        Map<String, Object> levelScope = Optional.ofNullable(associationPermissionRequest.getLevelScope()).orElse(new HashMap<>());
        // 管理级别范围minShowlevel
        if (!Util.isEmpty(Util.null2String(levelScope.get("minShowlevel")))) {
            associationPermission.setMinShowlevel(Util.getIntValue(Util.null2String(levelScope.get("minShowlevel"))));
        }

        // 管理级别范围maxShowlevel
        if (!Util.isEmpty(Util.null2String(levelScope.get("maxShowlevel")))) {
            associationPermission.setMaxShowlevel(Util.getIntValue(Util.null2String(levelScope.get("maxShowlevel"))));
        }

        // 岗位级别
        associationPermission.setJobLevel(Util.getIntValue(associationPermissionRequest.getJobLevel(),0));
        // 岗位级别选项
        associationPermission.setJobLevelText(Util.null2String(associationPermissionRequest.getJobLevelText()));
        // 维度信息ID
        associationPermission.setOrgVirtualType(Util.null2String(associationPermissionRequest.getOrgVirtualType()));
        // 维度名称
        associationPermission.setOrgVirtualTypeSpan(Util.null2String(associationPermissionRequest.getOrgVirtualTypeSpan()));
        // 角色级别
        associationPermission.setRoleLevel(Util.getIntValue(associationPermissionRequest.getRoleLevel(),3));
        // 矩阵选择条件数据
        associationPermission.setMatrixConditionData(associationPermissionRequest.getMatrixConditionData());
        // 矩阵选择条件数据的关系
        associationPermission.setMatrixValueRelation(associationPermissionRequest.getMatrixValueRelation());
        // PC端样式ID
        associationPermission.setPcLayoutId(associationPermissionRequest.getPcLayoutId());
        // 移动端样式ID
        associationPermission.setMobileLayoutId(associationPermissionRequest.getMobileLayoutId());
    }

   //对外接口返回内部使用参数
    @Override
    public List<AssociationPermissionRequest>  permission2ReqPermission(List<AssociationPermission> associationPermissions,SimpleEmployee user){
        // Inverse of reqPermission2Permission; virtual dimension info is loaded once and used to
        // name each permission's dimension.
        ArrayList<AssociationPermissionRequest> AssociationPermissionRequests = new ArrayList<>();
        List<Map<String, String>> virtualInfos = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), false);
        for(AssociationPermission associationPermission:associationPermissions){
            AssociationPermissionRequest associationPermissionRequest=new AssociationPermissionRequest();
            associationPermissionRequest.setDataid(associationPermission.getOrgId()+"");
            associationPermissionRequest.setId(associationPermission.getId()+"");
            associationPermissionRequest.setCondition(associationPermission.getCondition());
            associationPermissionRequest.setSelectedType(transOrgType2String(associationPermission.getOrgType()));
            associationPermissionRequest.setFieldType(transFieldType(associationPermission.getOrgType()));
            associationPermissionRequest.setName(associationPermission.getOrgName());
            // Null relation and containExtra are sent as "0", and an empty role level as "3",
            // matching the defaults used when saving.
            String relation = Objects.isNull(associationPermission.getRelation()) ? "0" : associationPermission.getRelation()+"";
            String containExtra = Objects.isNull(associationPermission.getContainExtra()) ? "0" : associationPermission.getContainExtra()+"";
            associationPermissionRequest.setRelation(relation);
            associationPermissionRequest.setContainExtra(containExtra);
            //管理范围
            Map<String, Object> levelScope = new HashMap<>();
            levelScope.put("minShowlevel", Util.null2String(associationPermission.getMinShowlevel()));
            levelScope.put("maxShowlevel", Util.null2String(associationPermission.getMaxShowlevel()));
            associationPermissionRequest.setLevelScope(levelScope);
            associationPermissionRequest.setJobLevel(Util.null2String(associationPermission.getJobLevel()));
            associationPermissionRequest.setJobLevelText(Util.null2String(associationPermission.getJobLevelText()));
            associationPermissionRequest.setJobLevelTextSpan(getJobLevelTextSpan(Util.null2String(associationPermission.getJobLevelText())));
            associationPermissionRequest.setRoleLevel(Util.isEmpty(Util.null2String(associationPermission.getRoleLevel())) ? "3" : Util.null2String(associationPermission.getRoleLevel()));
            associationPermissionRequest.setOrgVirtualType(Util.null2String(associationPermission.getOrgVirtualType()));
            String orgVirtualTypeName = ebuilderVirtualDimensionsUtils.getVirtualTypeName(associationPermission.getOrgVirtualType(),
                    user.getTenantKey(), virtualInfos);
            associationPermissionRequest.setOrgVirtualTypeSpan(Util.null2String(orgVirtualTypeName));
            // 矩阵选择条件数据
            associationPermissionRequest.setMatrixConditionData(associationPermission.getMatrixConditionData());
            // 矩阵选择条件数据的关系
            associationPermissionRequest.setMatrixValueRelation(associationPermission.getMatrixValueRelation());
            // PC端样式ID
            associationPermissionRequest.setPcLayoutId(associationPermission.getPcLayoutId());
            // 移动端样式ID
            associationPermissionRequest.setMobileLayoutId(associationPermission.getMobileLayoutId());
            AssociationPermissionRequests.add(associationPermissionRequest);
        }
        return AssociationPermissionRequests;
    }

    private String getJobLevelTextSpan(String jobLevelText) {
        // The job-level text is used as an id in the department cache; its name is returned, or ""
        // when empty or not found.
        if (Util.isEmpty(jobLevelText)) {
            return "";
        }
        HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobLevelText));
        if (Objects.nonNull(hrmDepartmentComInfo)) {
            return hrmDepartmentComInfo.getName();
        }
        return "";
    }

    public OrgType transOrgType(String selectedType, String fieldType) {
        // Maps editor selection keys to org types, e.g. "inheritUpdate" to data_update_permission
        // and ("formField", "subcompany") to field_company; unknown keys give all, and an unknown
        // field type gives field_employee.
        if ("all".equals(selectedType)) {
            return OrgType.all;
        } else if ("group".equals(selectedType)) {
            return OrgType.group;
        } else if ("dept".equals(selectedType)) {
            return OrgType.department;
        } else if ("company".equals(selectedType)) {
            return OrgType.company;
        } else if ("user".equals(selectedType)) {
            return OrgType.employee;
        } else if ("post".equals(selectedType)) {
            return OrgType.post;
        } else if ("partTime".equals(selectedType)) {
            return OrgType.partTime;
        } else if ("grade".equals(selectedType)) {
            return OrgType.grade;
        } else if ("role".equals(selectedType)) {
            return OrgType.role;
        } else if ("external".equals(selectedType)) {
            return OrgType.external;
        } else if ("externalAll".equals(selectedType)) {
            return OrgType.externalAll;
        } else if ("inheritUpdate".equals(selectedType)) {
            return OrgType.data_update_permission;
        } else if ("matrix".equals(selectedType)) {
            return OrgType.matrix;
        } else if("ebuilder_form".equals(selectedType)){
            return OrgType.ebuilder_form;
        } else if ("formField".equals(selectedType)) {
            if ("employee".equals(fieldType))
                return OrgType.field_employee;
            else if ("department".equals(fieldType))
                return OrgType.field_department;
            else if ("subcompany".equals(fieldType))
                return OrgType.field_company;
            else return OrgType.field_employee;
        } else {
            return OrgType.all;
        }
    }

    public String transFieldType(OrgType orgType) {

        // Field-based types give "employee", "department" or "subcompany"; all others give null.
        if (orgType == OrgType.field_employee || orgType == OrgType.field_company || orgType == OrgType.field_department) {
            return orgType == OrgType.field_employee ? "employee"
                    : orgType == OrgType.field_department ? "department" : "subcompany";
        }
        return null;
    }

    //返回页面格式
    public String transOrgType2String(OrgType orgType) {
        // Inverse of transOrgType; unlisted types give "", and a null type throws in the switch.
        String selectedType = "";
        switch (orgType) {
            case employee:
                selectedType = "user";
                break;
            case department:
                selectedType = "dept";
                break;
            case company:
                selectedType = "company";
                break;
            case group:
                selectedType = "group";
                break;
            case all:
                selectedType = "all";
                break;
            case post:
                selectedType = "post";
                break;
            case partTime:
                selectedType = "partTime";
                break;
            case grade:
                selectedType = "grade";
                break;
            case role:
                selectedType = "role";
                break;
            case external:
                selectedType = "external";
                break;
            case externalAll:
                selectedType = "externalAll";
                break;
            case data_update_permission:
                selectedType = "inheritUpdate";
                break;
            case matrix:
                selectedType = "matrix";
                break;
            case ebuilder_form:
                selectedType = "ebuilder_form";
                break;
            case field_employee:case field_department:case field_company:
                selectedType = "formField";
                break;
            default:
                break;
        }
        return selectedType;
    }

    private Map<String,Object> handleDataAssociationRequest(DataAssociationRequestMul dataAssociationRequestMul, DataAssociationRequest dataAssociationRequest, SimpleEmployee memcory) {
        // Copies the multilingual request into the single request, converting actions and page
        // name; the returned name map is empty unless the page name was a map.
        BeanUtils.copyProperties(dataAssociationRequestMul,dataAssociationRequest);
        List<AssociationActionMul> associationActions = dataAssociationRequestMul.getAssociationActions();
        if (Util.isNotEmpty(associationActions)){
            List<AssociationActionPO>  associationActionPOS = new ArrayList<>();
            for(AssociationActionMul associationActionMul:associationActions){
                AssociationActionPO associationActionPO = new AssociationActionPO();
                handleListActionMul(associationActionMul,associationActionPO);
                associationActionPOS.add(associationActionPO);
            }
            dataAssociationRequest.setAssociationActions(associationActionPOS);
        }
        Map<String,Object> nameMap = new HashMap<>();
        // A map page name carries default text under "nameAlias" and a label id under
        // "nameAliasLabelId"; both are copied out and the map is synced.
        if (dataAssociationRequestMul.getPageName() instanceof Map) {
            nameMap = (Map<String, Object>) dataAssociationRequestMul.getPageName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            dataAssociationRequest.setPageName(name);//回填主表多语言字段的默认值
            dataAssociationRequest.setPageNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            dataAssociationRequest.setPageName(Util.null2String(dataAssociationRequestMul.getPageName()));
        }
        return nameMap;
    }

    private void handleListActionMul(AssociationActionMul associationActionMul, AssociationActionPO associationActionPO) {
        // Same conversion as the page name, applied to one action's name.
        BeanUtils.copyProperties(associationActionMul,associationActionPO);
        Map<String,Object> nameMap = new HashMap<>();
        if (associationActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) associationActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            associationActionPO.setName(name);//回填多语言字段的默认值
            associationActionPO.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            associationActionPO.setName(Util.null2String(associationActionMul.getName()));
        }
    }

    private void handleMutilingset(Long tableDataid, Map<String, Object> nameMap, String tableField, SimpleEmployee memcory) {
        // Saves the multilingual values for one table field, then syncs the map's default value.
        mutilangSetUtil.saveEBFormMultilingual(tableDataid, nameMap, tableField, memcory.getEmployeeId(), memcory.getTenantKey());
        mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    @Override
    public Map<String, String> getVirtualFormInfo(Long objId, SimpleEmployee user) {
        // Returns the vform info map of the object.
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        return vformUtil.getVformInfoNew(obj);
    }

    public void updateThirdPartyConfig(DataAssociation association, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Only for flags 1 and 2: stores the open state for this association and data id in a
        // config row; isOpen must be a numeric string.
        if (Util.equals(tpSearchDto.getThirdPartyFlag(), 1) || Util.equals(tpSearchDto.getThirdPartyFlag(), 2)) {
            Integer opened = Integer.valueOf(association.getIsOpen());
            TPAAssociationConfig config = new TPAAssociationConfig();
            config.setBelongId(association.getId());
            config.setOpened(opened);
            config.setBelongType(ThirdPartyAppConfigType.Association);
            config.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
            config.setDataId(tpSearchDto.getDataId());
            tpaAssociationConfigService.saveOrUpdate(config, user, tpSearchDto);
            // 清空显示隐藏状态
            if (Util.equals(association.getThirdPartyFlag(), 0)) {
                association.setIsOpen(null);
            }
        }
    }

    public List<DataAssociation> setThirdPartyConfig(List<DataAssociation> associations, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // For flag 1, the util copies config showOrder into order and opened into isOpen by these
        // name pairs; other flags return the list unchanged.
        if (Util.equals(tpSearchDto.getThirdPartyFlag(), 1)) {
            Map<String, String> fieldMap = new HashMap<>();
            fieldMap.put("showOrder", "order");
            fieldMap.put("opened", "isOpen");
            return thirdPartyAppConfigService.setThirdPartyAppConfigForEntity(associations, fieldMap, user, ThirdPartyAppConfigType.Association);
        }
        return associations;
    }

    public List<DataAssociation> setThirdPartyConfigV2(List<DataAssociation> associations, Long dataId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Changes entries in place and returns the same list. Flag 1 applies front configs without
        // a data id; flag 2 applies those and then per-data configs, so order 3 with front 5 and
        // per-data 1 ends as 1.
        if (Util.isEmpty(associations)) {
            return associations;
        }
        List<Long> associationIds = associations.stream().map(DataAssociation::getId).collect(Collectors.toList());
        if (Util.equals(1, tpSearchDto.getThirdPartyFlag())) {
            List<TPAAssociationConfig> frontConfig = tpaAssociationConfigService.getAssociationConfigByBelongIds(associationIds, ThirdPartyAppConfigType.Association, user);
            frontConfig = frontConfig.stream().filter(config -> Util.isEmpty(config.getDataId())).collect(Collectors.toList());
            Map<Long, TPAAssociationConfig> frontConfigMap = Util.toMap(frontConfig, ThirdPartyAppConfig::getBelongId, c -> c);
            for (DataAssociation association : associations) {
                Long id = association.getId();
                setTpaConfig(association, frontConfigMap.get(id));
            }
        } else if (Util.equals(2, tpSearchDto.getThirdPartyFlag())) {
            List<TPAAssociationConfig> frontConfig = tpaAssociationConfigService.getAssociationConfigByBelongIds(associationIds, ThirdPartyAppConfigType.Association, user);
            frontConfig = frontConfig.stream().filter(config -> Util.isEmpty(config.getDataId())).collect(Collectors.toList());
            List<TPAAssociationConfig> customUserConfigs = tpaAssociationConfigService.getAssociationConfigByDataId(dataId, null, ThirdPartyAppConfigType.Association, user);
            Map<Long, TPAAssociationConfig> frontConfigMap = Util.toMap(frontConfig, ThirdPartyAppConfig::getBelongId, c -> c);
            Map<Long, TPAAssociationConfig> customUserConfigMap = Util.toMap(customUserConfigs, ThirdPartyAppConfig::getBelongId, c -> c);
            for (DataAssociation association : associations) {
                Long id = association.getId();
                // 先应用前台配置
                setTpaConfig(association, frontConfigMap.get(id));
                // 再以自定义用户配置覆盖
                setTpaConfig(association, customUserConfigMap.get(id));
            }
        }
        return associations;
    }

    private void setTpaConfig(DataAssociation association, TPAAssociationConfig config) {
        // A null config changes nothing; only non-empty values are copied, and opened sets both
        // the numeric and text open flags.
        if (Util.isNotEmpty(config)) {
            Integer opened = config.getOpened();
            Integer showOrder = config.getShowOrder();
            if (Util.isNotEmpty(opened)) {
                association.setOpened(opened);
                association.setIsOpen(String.valueOf(opened));
            }
            if (Util.isNotEmpty(showOrder)) {
                association.setOrder(showOrder);
            }
        }
    }

	@Override
	public AssociationBaseConfigDTO saveOrUpdateAssociationBaseConfig(AssociationBaseConfigDTO dto, SimpleEmployee user) {
        // The style object is stored as JSON text, saved, copied back, and parsed again into the
        // returned DTO.
        AssociationBaseConfigPO baseConfig = new AssociationBaseConfigPO();
        BeanUtils.copyProperties(dto, baseConfig);
        baseConfig.setAssociationSettingStyle(JSONObject.toJSONString(dto.getAssociationSettingStyle()));

        baseConfig = associationBaseConfigService.saveOrUpdateAssociationBaseConfig(baseConfig, user);
        BeanUtils.copyProperties(baseConfig, dto);
        dto.setAssociationSettingStyle(JSONObject.parseObject(baseConfig.getAssociationSettingStyle()));
		return dto;
	}

	@Override
	public AssociationBaseConfigDTO getBaseConfig(Long objId, SimpleEmployee user) {
        // With no stored config, defaults are returned: settings entry hidden (0) and the given
        // object id; the style stays unset.
        AssociationBaseConfigPO configPO = associationBaseConfigService.getConfigByObjId(objId, user);
        AssociationBaseConfigDTO result = new AssociationBaseConfigDTO();
        if (Util.isNotEmpty(configPO)) {
            BeanUtils.copyProperties(configPO, result);
            result.setAssociationSettingStyle(JSONObject.parseObject(configPO.getAssociationSettingStyle()));
        } else {
            result.setShowAssociationSetting(0);
            result.setObjId(objId);
        }
		return result;
	}
}
