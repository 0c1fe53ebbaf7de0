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

/**
 * Service that reads the association entries configured for a form object and turns them into
 * request objects for display, filtering them by approval settings, third-party app flags, page
 * name and per-data permissions.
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

    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    /**
     * 获取默认的数据 ID 关联数据
     */
    private String getDefaultRootData(DataAssociation dataAssociation, SimpleEmployee user) {
        // Only the first reference field returned is used for the default condition. If there is
        // none, the method returns null.
        List<Map<String, Object>> result = dataAssociationDao.getRefField(dataAssociation.getRefObjId(), user.getTenantKey());
        if (result != null && result.size() > 0) {
            Map<String, Object> fieldInfo = result.get(0);
            JSONObject rootData = new JSONObject();
            // The parent key is a millisecond timestamp, and the child's parentNode points back to
            // it. This is how the two nodes of the condition tree are linked.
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
            data.put("fieldName", "field_" + fieldInfo.get("number"));
            data.put("fieldShowName", fieldInfo.get("show_name"));
            data.put("fieldType", "String");
            data.put("componentKey", "Ebuilder");
            data.put("fieldId", fieldInfo.get("fieldId"));
            data.put("multiSelect", fieldInfo.get("multiSelect"));
            data.put("fieldText", SystemEnv.getHtmlLabelName(189923L, "数据") + "ID");
            data.put("fieldValue", "$id$");
            data.put("compareOpion", "6");
            data.put("compareOpionlabel", SystemEnv.getHtmlLabelName(190332L, "包含"));
            data.put("conditiontype4SB", "4");
            datas.add(data);
            rootData.put("datas", datas);
            return rootData.toJSONString();
        }
        return null;
    }

    /**
     * 根据对象Id和用户去获取关联的数据
     */
    @Override
    public List<DataAssociationRequest> getListByObjId(@ElogPrimaryKey  Long objId, SimpleEmployee user, String pageName, TPSearchDto tpSearchDto) {

        // This runs before the list is read, so a newly created default association appears in the
        // same call's result.
        try{
            // 用户配置表单关联前，需要创建默认关联
            createDefaultAssociatio(objId, user, tpSearchDto);
        }catch (Exception e){
            // 默认关联创建失败不影响正常的获取
            log.error("默认关联创建失败：", e);
        }

        // A null result from the DAO becomes an empty list, so the stream filters and the sort
        // below never see null.
        List<DataAssociation> associations = Optional.ofNullable(dataAssociationDao.getListByObjId(objId, user.getTenantKey(), tpSearchDto)).orElse(new ArrayList<>());
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);
        //如果没开启显示审批信息，则过滤审批记录显示项
        if (!isFlowCard || !ebCommonListUtil.getAssociatedApproval(user, formId)) {
            // Approval-record entries are kept only when the user is on a flow card and associated
            // approval is enabled for the form. Otherwise they are dropped, whatever their other
            // settings.
            associations = associations.stream().filter(e -> !Util.equalsIgnoreCase(e.getAssociationType(), DataAssociationType.approvalRecord.name())).collect(Collectors.toList());
        }

        //设置自定义三方应用的前台可直接引用的自定义的版本号、图标配置
        synFrontThirdPartyAppConfig(associations, user, tpSearchDto);

        // 设置真实的第三方版本号和第三方自定义图标类型
        setThirdPartyConfigV2(associations, tpSearchDto.getDataId(), user, tpSearchDto);
        //排序
        associations.sort(Comparator.comparing(s -> Util.getIntValue(s.getOrder(), 0)));

        // If two groups share an id, the first one wins. Group ids must be numeric strings, or
        // parseLong throws.
        Map<Long, AssociationGroupVO> groupMaps = associationGroupService.getAllGroupByObjId(objId, user, tpSearchDto).stream().collect(Collectors.toMap(vo -> Long.parseLong(vo.getId()), Function.identity(), (o, n) -> o));
        //整理返回展示的配置
        List<DataAssociationRequest> dataAssociationRequests = new ArrayList<>();
        //多语言
        Map<Long, String> i18nPageName = mutilangSetHelper.getI18nPageName(associations, user);
        for (DataAssociation association : associations) {
            // The page name filter is a substring match: "Order" also keeps "Order detail". An
            // empty filter keeps every entry.
            if (!StringUtils.isEmpty(pageName) && association.getPageName().indexOf(pageName) < 0) {
                continue;
            }
            DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
            // These are copied first, and the explicit setters below override the fields whose
            // types or meanings differ, such as the String ids and the boolean flags.
            BeanUtils.copyProperties(association, dataAssociationRequest);
            dataAssociationRequest.setId(Util.null2String(association.getId()));
            dataAssociationRequest.setObjId(Util.null2String(association.getObjId()));
            // Only the exact string "1" counts as open. Null or any other value means closed. The
            // same rule applies to the default flag below.
            dataAssociationRequest.setOpen("1".equals(association.getIsOpen()));
            dataAssociationRequest.setDefaultAss("1".equals(association.getIsDefault()));
            dataAssociationRequest.setGroup(groupMaps.get(association.getGroupId()));

            dataAssociationRequest.setPageName(association.getPageName());
            // The stored text of the built-in association-matter page is replaced with its text in
            // the user's language.
            if(Util.equals(association.getPageName(), DataAssociationType.associationMatter.getDesc())){
                //关联事宜按用户语言显示
                dataAssociationRequest.setPageName(DataAssociationType.associationMatter.getDesc(user));
            }
            // A label id of -1 means no multilingual label is set, so the stored page name is
            // kept.
            if (Util.isNotEmpty(dataAssociationRequest.getPageNameLabelId())
                    && dataAssociationRequest.getPageNameLabelId() != -1L) {
                dataAssociationRequest.setPageName(i18nPageName.get(dataAssociationRequest.getPageNameLabelId()));
            }
            // Only a selected value of exactly 1 marks the entry as selected.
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
        // Unlike getListByObjId, no default association is created here. Entries come straight
        // from the DAO for this data record.
        List<DataAssociation> associations = dataAssociationDao.getListByDataId(objId, dataId, user.getTenantKey(), tpSearchDto);

        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);
        //如果没开启显示审批信息，则过滤审批记录显示项
        if (!isFlowCard || !ebCommonListUtil.getAssociatedApproval(user, formId)) {
            // Same approval-record rule as in getListByObjId.
            associations = associations.stream().filter(e -> !Util.equalsIgnoreCase(e.getAssociationType(), DataAssociationType.approvalRecord.name())).collect(Collectors.toList());
        }

        // 设置真实的第三方版本号和第三方自定义图标类型
        associations = setThirdPartyConfigV2(associations, dataId, user, tpSearchDto);

        //排序
        associations.sort(Comparator.comparing(s -> Util.getIntValue(s.getOrder(), 0)));

        // Duplicate group ids keep the first group, as in getListByObjId.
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
            // Entries with third-party flag 2 are added before the permission check, so they are
            // never hidden by association permissions.
            if(Util.equals(association.getThirdPartyFlag(), 2)){
                //自定义三方应用无需走权限获取
                dataAssociationRequests.add(dataAssociationRequest);
                continue;
            }
            // Every other entry is shown only if the permission check passes for this data record,
            // layout and terminal.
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

        if(Util.isNotEmpty(associations) && Util.equals(1, tpSearchDto.getThirdPartyFlag())){
            // The object id is taken from the first entry, so every entry in the list is expected
            // to belong to the same object.
            DataAssociation association1 = associations.get(0);

            Long objId = association1.getObjId();
            List<Long> associationIds = associations.stream().map(DataAssociation::getId).collect(Collectors.toList());
            List<TPAAssociationConfig> configList = tpaAssociationConfigService.getAssociationConfigByBelongIds(associationIds, ThirdPartyAppConfigType.Association, user);

            List<Long> haveRightIds = ebuilderTpaMenuSetDetailService.getTpaObjAllowSetDetailList(objId,
                    MenuType.association, user);
            // An entry is kept if it has third-party flag 1 or if its id is among the menu details
            // the user may set for this object.
            associations = associations.stream().filter(association -> Util.equals(1, association.getThirdPartyFlag()) || haveRightIds.contains(association
                    .getId())).collect(Collectors.toList());
            synThirdPartyAppConfig(associations, configList, null, user, tpSearchDto);
        }

    }

    /**
     * 设置自定义三方应用信息，和前台设置三方应用信息不同之处是需要根据dataId查询实时结果
     */
    public void synCustomUserThirdPartyAppConfig(List<DataAssociation> associations, Long dataId, SimpleEmployee user, TPSearchDto tpSearchDto){
        if(Util.isNotEmpty(associations) && Util.equals(2, tpSearchDto.getThirdPartyFlag())){
            List<TPAAssociationConfig> configList = tpaAssociationConfigService.getAssociationConfigByDataId(dataId, null, ThirdPartyAppConfigType.Association, user);
            synThirdPartyAppConfig(associations, configList, dataId, user, tpSearchDto);
        }
    }

}
