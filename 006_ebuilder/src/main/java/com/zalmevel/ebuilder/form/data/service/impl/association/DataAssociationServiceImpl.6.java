package com.zalmevel.ebuilder.form.data.service.impl.association;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.request.association.AssociationGroupVO;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCondParamsUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationDataInfoPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import com.zalmevel.ebuilder.form.core.service.association.AssociationDataInfoService;
import com.zalmevel.ebuilder.form.data.controller.vo.DataAssociationInfo;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.entity.AssociationActionRequest;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.service.association.FrontAssPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.IAssociationGroupService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@AopClass
@Service
public class DataAssociationServiceImpl extends EbBaseServiceImpl<DataAssociationDao, DataAssociationPO> implements DataAssociationService, MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(DataAssociationServiceImpl.class);

    @Autowired
    private DataAssociationDao dataAssociationDao;
    @Autowired
    private AssociationActionService actionService;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ObjDao objDao;

    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private CustomTipsService customTipsService;
    @Autowired
    private DataSetService dataSetService;
    @Autowired
    private IAssociationGroupService associationGroupService;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private AssociationBaseConfigService associationBaseConfigService;
    @Autowired
    private FrontAssPermissionService frontAssPermissionService;
    @Autowired
    private EbCommonListUtil ebCommonListUtil;
    @Autowired
    private AssociationDataInfoService associationDataInfoService;
    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;


    @Override
    public List<DataAssociationRequest> getOpenedListByObjId(Long objId, String dataIdRaw, Integer type, SimpleEmployee user, TPSearchDto tpSearchDto, Long layoutId, TerminalType terminalType) {
        checkHistoryData(objId,user);
        Long dataId = Util.getLongValue(dataIdRaw);
        String showTemp;
        // Type null or "0" means the mode comes from the record. Data status 0 selects template
        // layout "1", and any other status, or a missing record, selects "0". Any other type is
        // used as the layout code directly.
        if (Objects.equals(Util.null2String(Util.null2String(type), "0"), "0")) {
            EbdfData systemFieldValueById = Optional.ofNullable(dataDao.getSystemFieldValueById(dataId, user.getTenantKey())).orElse(new EbdfData());
            Integer dataStatus = systemFieldValueById.getDataStatus();
            showTemp = Objects.equals(0, dataStatus) ? "1" : "0";
        } else {
            showTemp = Util.null2String(Util.null2String(type), "0");
        }
        List<DataAssociationRequest> dataAssociationRequests = new ArrayList<>();
        List<DataAssociation> dataAssociations = Optional.ofNullable(dataAssociationDao.getAllListByDataId(objId, dataId, user.getTenantKey(),tpSearchDto)).orElse(new ArrayList<>());
       //过滤出适用终端
        dataAssociations =  dataAssociations
                .stream().filter(s->s.getApplicable()==null||s.getApplicable().contains(terminalType.toString())).collect(Collectors.toList());
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        boolean isFlowCard = ebuilderFlowForFormService.checkIsFlowCard(user);

        // Approval-record associations are kept only when all three hold: flow cards are on, the
        // list has associated approval, and at least one approval record exists. The conditions
        // short-circuit, so the record count RPC runs only when the first two pass.
        if(!isFlowCard||!ebCommonListUtil.getAssociatedApproval(user, formId)||flowForFormRPCService.getApprovalRecordCount(formId, dataId, user)<=0){
            //未开启流程卡片、列表未配置关联审批或没有审批数据时，隐藏审批列表
            dataAssociations = dataAssociations
                    .stream().filter(e->!Util.equalsIgnoreCase(e.getAssociationType(),DataAssociationType.approvalRecord.name())).collect(Collectors.toList());
        }
        this.setThirdPartyConfigV2(dataAssociations, dataId, user, tpSearchDto);
        // Sorting must finish before the parallel stage. resortList relies on the input order, and
        // completableFutureUtil.get is expected to return results in the order they were added.
        dataAssociations.sort(Comparator.comparing(association -> Util.getIntValue(association.getOrder(), 0)));
        dataAssociations = dataAssociations.stream().filter(data -> {
            // Integer.valueOf throws on a null or non-numeric isOpen, which aborts the whole call.
            // It is not treated as closed.
            Integer open = Integer.valueOf(data.getIsOpen());
            return Util.equals(1, open);
        })
                .collect(Collectors.toList());
        if (Util.isEmpty(dataAssociations)) {
            return dataAssociationRequests;
        }
        dataAssociations.forEach(dataAssociation -> {
            String showLayout = dataAssociation.getShowLayout();
            if (Util.isEmpty(showLayout)) {
                // Associations with no layout setting default to layouts 0 and 2, so they are
                // still shown outside template mode ("1").
                dataAssociation.setShowLayout("0,2");
            }
        });
        dataAssociations = dataAssociations.stream()
                .filter(dataAssociation -> {
                    // A plain substring test against a comma list. With default "0,2", layout
                    // codes "0" and "2" match, and so would any code that is a substring of the
                    // stored text.
                    return Util.null2String(dataAssociation.getShowLayout()).contains(showTemp);
                })
                .collect(Collectors.toList());
        // Group ids are parsed with Long.parseLong. A non-numeric id throws, and a duplicate id
        // makes toMap throw IllegalStateException. Either way the whole listing fails.
        Map<Long, AssociationGroupVO> groupMaps = associationGroupService.getAllGroupByObjId(objId, user, tpSearchDto).stream().collect(Collectors.toMap(vo -> Long.parseLong(vo.getId()), Function.identity()));
        if (Util.isEmpty(dataAssociations)) {
            return dataAssociationRequests;
        }
        Map<Long, String> i18nPageName = mutilangSetHelper.getI18nPageName(dataAssociations,user);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        boolean isVform = VformUtil.checkVformByObj(obj);

        CompletableFutureUtil<DataAssociationRequest> completableFutureUtil = new CompletableFutureUtil<DataAssociationRequest>("getOpenedListByObjId",user);
        // In template mode ("1"), actions are built against dataId -1 rather than the real record.
        // The permission check and ownParams.openSourceId then see -1.
        Long resetDataId = Objects.equals(showTemp, "1") ? -1L : dataId;

        // Request parameters are held per thread. They are captured here on the caller thread and
        // set again inside each worker so permission evaluation sees them. The finally block
        // clears them so a pooled thread never carries them into other work.
        Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
        dataAssociations.forEach(dataAssociation -> {
            completableFutureUtil.addSupplyFuture(() -> {
                try {
                    RequestParamsHolder.setRequestParams(paramWrapperMap);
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

    /**
     * Builds one visible association, or returns null when the conditional permission check
     * rejects it. The dataId here is already reset to -1 in template mode.
     */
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
        dataAssociationRequest.setSelected("1".equals(Util.null2String(dataAssociation.getSelected())));
        dataAssociationRequest.setGroup(groupMaps.get(dataAssociation.getGroupId()));
        //页面名称多语言处理
        dataAssociationRequest.setPageName(dataAssociation.getPageName());
        // A label id of -1 means no translation, so the raw page name is kept. If a real label has
        // no entry in i18nPageName, the name becomes null.
        if (Util.isNotEmpty(dataAssociationRequest.getPageNameLabelId())&&dataAssociationRequest.getPageNameLabelId() != -1L) {
            dataAssociationRequest.setPageName(i18nPageName.get(dataAssociationRequest.getPageNameLabelId()));
        }

        // Actions are loaded only when selected equals the Integer 1. A value of another type,
        // such as the String "1" accepted by setSelected above, skips this block.
        if (Objects.equals(1, dataAssociation.getSelected())) {
            QueryWrapper<AssociationActionPO> actionPOQueryWrapper = actionService.initQueryWrapper(user.getTenantKey());
            actionPOQueryWrapper.eq("association_id", dataAssociation.getId());
            List<AssociationActionPO> rawAssociationAction = this.actionService.list(actionPOQueryWrapper);
            Map<String, Object> currentDataMap = new HashMap<>();
            List<AssociationActionPO> list = getAssociationActionPOS(dataId, user, rawAssociationAction, currentDataMap);
            dataAssociationRequest.setAssociationActions(list);
        }
        CustomTips customTips = customTipsService.getSimpleTipsBytargetId(dataAssociation.getId(), user.getTenantKey());
        if (customTips != null && customTips.isTipsEnable()) {
            dataAssociationRequest.setCustomTips(customTips);
        }
        return dataAssociationRequest;
    }


    @Override
    public DataAssociationInfo getDataAssociationInfo(AssociationActionRequest request, SimpleEmployee user) {
        DataAssociationInfo info = new DataAssociationInfo();
        if (Util.isNotEmpty(request.getAssociationIds())) {
            List<DataAssociationRequest> associationActions = getAssociationActionByIds(request.getAssociationIds(), request.getDataId(), user, request.getObjId());
            info.setAssociationActions(associationActions);
        }
        Long objId = request.getObjId();
        Long dataId = Util.getLongValue(request.getDataId());
        //是否在关联设置中显示入口
        int showAssociationSetting = 0;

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
        // With an empty associationIds list the IN clause is empty. Callers here pass only a
        // non-empty list.
        List<AssociationActionPO> list = actionService.list(actionService.initQueryWrapper(user.getTenantKey()).lambda().in(AssociationActionPO::getAssociationId, associationIds));
        Map<Long, List<AssociationActionPO>> actionListMap = list.stream().collect(Collectors.groupingBy(AssociationActionPO::getAssociationId));
        Map<String, Object> currentDataMap = Collections.emptyMap();
        List<DataAssociationRequest> requests = associationIds.stream().map(associationId -> {
            // An id with no actions gives a null list, which getAssociationActionPOS returns
            // unchanged.
            List<AssociationActionPO> associationActionPOS = getAssociationActionPOS(Util.getLongValue(dataId), user, actionListMap.get(associationId), currentDataMap);
            DataAssociationRequest dataAssociationRequest = new DataAssociationRequest();
            dataAssociationRequest.setId(Util.null2String(associationId));
            dataAssociationRequest.setAssociationActions(associationActionPOS);
            return dataAssociationRequest;
        }).collect(Collectors.toList());
        return requests;

    }

    /**
     * Loads one record as a field map. Vform tables are read directly. Other tables go through the
     * data set service with one "id eq dataId" condition, page 0, size 1. On a query error the
     * result is an empty map. Otherwise the first row of "list" is returned, or the raw response
     * if there are no rows.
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
        try {
            currentData = dataSetService.getListDatas(SourceType.FORM, queryDto);
        } catch (Exception e) {
            log.error("关联获取打开字段数据失败：", e);
        }
        if (Util.isNotEmpty(currentData.get("list"))) {
            List<Map<String, Object>> currentDataList = (List<Map<String, Object>>) currentData.get("list");
            currentData = currentDataList.get(0);
        }
        return currentData;
    }

    @Override
    public List<DataAssociationRequest> getOpenedListByObjId(Long objId, Long dataId, Integer type, SimpleEmployee user, TPSearchDto tpSearchDto) {
        return null;
    }

    @Override
    public List<DataAssociationRequest> getAssociationActionByIds(List<Long> associationIds, Long dataId, SimpleEmployee user, Long objId) {
        return null;
    }

    /**
     * Rewrites each action's url JSON in place and returns the same list. Params are rebuilt, page
     * flags are set for link type "1", and ownParams are added so the opened page can identify its
     * source association and record. Actions with an empty url are left untouched.
     */
    private List<AssociationActionPO> getAssociationActionPOS(Long dataId, SimpleEmployee user, List<AssociationActionPO> list, Map<String, Object> currentDataMap) {
        if (Util.isNotEmpty(list)) {
            for (AssociationActionPO associationActionPO : list) {
                String url = associationActionPO.getUrl();
                if (Util.isNotEmpty(url)) {
                    JSONObject urlObj = JSONObject.parseObject(url);
                    //字段打开时页面id可能已经改变 以新的为准
                    Long urlFieldId = associationActionPO.getUrlFieldId();
                    // A urlFieldId stored inside the url JSON overrides the column value. The page
                    // id may have changed since the action was saved.
                    if (Util.isNotEmpty(urlObj.get("urlFieldId"))) {
                        urlFieldId = Util.getLongValue(Util.null2String(urlObj.get("urlFieldId")));
                    }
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

                            // FORMFIELDS params are dropped completely, not just left without a
                            // value.
                            if ("FORMFIELDS".equals(nameType)) {
                                continue;
                            } else {
                                if ("fixed".equals(valueType)) {
                                    value = SystemVariableParser.parse(value);
                                    param.put("value", value);
                                } else if ("DataList".equals(valueType)) {
                                    if (!"".equals(value)) {
                                        // For DataList values only the part before the first "_"
                                        // is kept. Example: "123_name" becomes "123". A value
                                        // without "_" leaves the param with no value.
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
                                    // parseObject may return null, for example on empty text. Null
                                    // and unparsable text both give an empty workflow id.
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
                    if ("1".equals(urlType)) {
                        // Link-type urls need a "page" object. If it is absent, pageObject is null
                        // and put throws.
                        JSONObject pageObject = urlObj.getJSONObject("page");
                        pageObject.put("pageType", "LINK");
                        pageObject.put("needQueryPageName",1);
                        urlObj.put("page", pageObject);
                    }
                    urlObj.put("params", params);
                    HashMap<Object, Object> ownParams = new HashMap<>();
                    ownParams.put("openSource", ActionTypeEnum.associated.toString());
                    ownParams.put("openSourceId", dataId + "");
                    ownParams.put("targetConditionId", associationActionPO.getId() + "");
                    urlObj.put("ownParams", ownParams);
                    associationActionPO.setUrl(JSONObject.toJSONString(urlObj));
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
        // Groups requests by group while keeping first-appearance order. A request with a group
        // pulls every later request with the same group up behind it. Example: [A(g1), B(none),
        // C(g1)] becomes [A, C, B].
        List<DataAssociationRequest> resortList = new ArrayList<>(dataAssociationRequests.size());
        for (int index = 0,loopCount = dataAssociationRequests.size(); index < loopCount; index++) {
            DataAssociationRequest request = dataAssociationRequests.get(index);
            // Nulls here are only the slots cleared by the inner loop. Callers have already
            // removed failed or unpermitted results.
            if (request != null) {
                resortList.add(request);
                if (request.getGroup() != null) {
                    AssociationGroupVO group = request.getGroup();
                    // Group matching uses reference identity (==), not equals. This works because
                    // every request takes its group object from the one groupMaps lookup per id,
                    // so equal ids share one instance. If groups are ever built per request,
                    // grouping silently stops.
                    for (int searchStart = index + 1; searchStart < dataAssociationRequests.size(); ++searchStart) {
                        DataAssociationRequest next = dataAssociationRequests.get(searchStart);
                        if(next != null && group == next.getGroup()){
                            // Taken entries are set to null in the caller's list, so the outer
                            // loop skips them and each request appears once. This changes the list
                            // that was passed in.
                            dataAssociationRequests.set(searchStart,null);
                            resortList.add(next);
                        }
                    }
                }
            }
        }
        return resortList;
    }
}
