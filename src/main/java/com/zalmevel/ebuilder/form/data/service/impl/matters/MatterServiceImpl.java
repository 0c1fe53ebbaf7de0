/*
 * Builds the related-matters card for a form object and sends share-access requests for form data
 * records. getCustomMatterDetail calls getMatterDetail, which cuts the default layout down to the
 * modules listed in a scope setting taken from the object or, when a workflow supplies one, from
 * that workflow. It then adjusts the "my", "common" and "upload" items and, on delete, locks every
 * item. sendRightApply finds a receiver, builds an IM message whose buttons come from
 * getApplyButtons, and records the request after sending. The remaining methods list or update
 * per-object matter flags, and resolve relevances that point at form data into named, grouped
 * entries.
 */
package com.zalmevel.ebuilder.form.data.service.impl.matters;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.component.browser.entity.WeaBrowserBean;
import com.zalmevel.common.component.entity.form.CustomCardDetailFormParam;
import com.zalmevel.common.component.form.item.WeaFormItem;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.dao.matter.MatterDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.dataapplyshare.EbFormDataApplyShareComponent;
import com.zalmevel.ebuilder.form.base.entity.matters.MatterDetail;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.matters.MatterUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dataenum.SceneEnum;
import com.zalmevel.ebuilder.form.data.service.matters.MatterService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.mc.api.async.AsyncSystemMessageRest;
import com.zalmevel.mc.api.entity.Entity;
import com.zalmevel.mc.api.entity.I18nEntity;
import com.zalmevel.mc.api.entity.MessageChannelEnum;
import com.zalmevel.mc.api.entity.MessageEvent;
import com.zalmevel.mc.api.entity.MessageModule;
import com.zalmevel.mc.api.entity.SendMessageEntity;
import com.zalmevel.mc.api.entity.UserEntity;
import com.zalmevel.mc.api.entity.im.ImComponentEntity;
import com.zalmevel.teams.domain.relevance.SimpleRelevance;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.NotImplementedException;
import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring singleton with only injected collaborators as fields, so no request state is kept between
 * calls.
 */
@Service
public class MatterServiceImpl implements MatterService {

    private static final Logger log = LoggerFactory.getLogger(MatterServiceImpl.class);

    /**
     * Reads simple form-data rows by id, for objects not backed by a physical table and as the
     * first lookup in queryRelevancesV1.
     */
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private MatterDao matterDao;
    /**
     * Used instead of dataDao when the object is backed by a physical table, and as the fallback
     * source in queryRelevancesV1.
     */
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private AsyncSystemMessageRest asyncSystemMessageRest;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    /**
     * Supplies the share administrator who receives an apply, and records the apply once the
     * message is sent.
     */
    @Autowired
    private EbFormDataApplyShareComponent ebFormDataApplyShareComponent;
    /**
     * Gives the workflow-level matter scope that can replace the object's own scope in
     * getMatterDetail.
     */
    @Autowired
    private EbuilderFlowForFormRPCService flowForFormRPCService;


    /**
     * Passes a null workflow id, so getMatterDetail skips the workflow lookup and uses the
     * object's own matter scope.
     */
    @Override
    public MatterDetail getCustomMatterDetail(Long objId, CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete, String folderId, SceneEnum scene) {
        return this.getCustomMatterDetail(null,objId,customerCardDetailFormParam,isMobile,user,isDelete,folderId,scene);
    }

    /**
     * Expects the base detail to hold items keyed "my", "common" and "upload"; a missing key makes
     * get return null and the chained call throws NullPointerException.
     */
    @Override
    public MatterDetail getCustomMatterDetail(Long workflowId,Long objId, CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete, String folderId, SceneEnum scene) {
        MatterDetail matterDetail = getMatterDetail(workflowId,objId, isMobile, user);
        matterDetail.getItems().get("my").getOtherParams().put(MatterDetail.SHOW_GROUP_ID, MatterDetail.ALWAYS_SHOW);
        matterDetail.getItems().get("my").getOtherParams().put(MatterDetail.SHOW_TYPE, MatterDetail.NOT_EMPTY);
        Map<String, String> map1 = new HashMap<>();
        map1.put("suffix", "");
        // One map2 instance, wrapping map1 with an empty "suffix", is given to both the "my" and
        // "common" browser beans, so a later change to it affects both.
        Map<String, Map<String, String>> map2 = new HashMap<>();
        map2.put("quickSearchInputProps", map1);
        matterDetail.getItems().get("my").getBrowserBean().setBrowserSearchAdvancedProps(map2);
        matterDetail.getItems().get("my").getBrowserBean().setHasAdvanceSearch(false);

        matterDetail.getItems().get("common").getOtherParams().put(MatterDetail.SHOW_GROUP_ID, MatterDetail.ALWAYS_SHOW);
        matterDetail.getItems().get("common").getOtherParams().put(MatterDetail.SHOW_TYPE, MatterDetail.NOT_EMPTY);
        matterDetail.getItems().get("common").getBrowserBean().setBrowserSearchAdvancedProps(map2);
        matterDetail.getItems().get("common").getBrowserBean().setHasAdvanceSearch(false);

        // 如果有文档，附件上传需要文档设置id
        Map<String, Object> upload = matterDetail.getItems().get("upload").getOtherParams();
        // folderId is written only when the upload item has other params and its "uploadParams"
        // value is a Map; a null folderId is stored as is, through an unchecked raw-Map cast.
        if (Util.isNotEmpty(upload)) {
            Object uploadParams = upload.get("uploadParams");
            if (Util.isNotEmpty(uploadParams) && uploadParams instanceof Map) {
                Map uploadParamsMap = (Map) uploadParams;
                uploadParamsMap.put("folderId", folderId);
            }
        }
        // 删除时，所有模块只展示不可编辑
        if ("true".equals(isDelete)) {
            Map<String, WeaFormItem> Items = matterDetail.getItems();
            // A single map is shared by every browser bean below; disabledSelectedLink set to true
            // is the only entry.
            Map<String, Boolean> browserAssociativeProps = new HashMap<>();
            browserAssociativeProps.put("disabledSelectedLink", true);
            if (Util.isNotEmpty(Items)) {
                for (String key : Items.keySet()) {
                    WeaFormItem weaFormItem = Items.get(key);
                    // Every item is disabled and made read-only, not only browser items; the
                    // browser-link setting is applied only where a browser bean exists.
                    weaFormItem.setDisable(true);
                    weaFormItem.setReadOnly(true);
                    WeaBrowserBean browserBean = weaFormItem.getBrowserBean();
                    if (Objects.nonNull(browserBean)) {
                        browserBean.setBrowserAssociativeProps(browserAssociativeProps);
                    }
                }
            }
        }
        // Customization runs after the delete locking and scope trimming above, so it sees the
        // already adjusted items.
        MatterDetail customMatterDetail = MatterUtil.customMatterDetail(matterDetail, customerCardDetailFormParam, isMobile);
        MatterUtil.handleMatterDetailFromScene(matterDetail, scene);

        return customMatterDetail;
    }

    /**
     * Any failure inside the try, such as invalid scope JSON or a failing workflow call, is logged
     * and the detail comes back with its unfiltered default layout. A missing object is not
     * caught: obj.getMatterScope() throws before the try.
     */
    @NotNull
    private MatterDetail getMatterDetail(Long workflowId, Long objId, boolean isMobile, SimpleEmployee user) {
        MatterDetail matterDetail = new MatterDetail(isMobile);
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        String matterScope = obj.getMatterScope();

        //如果在创建流程时传入了卡片内容，取流程中的数据
        try {
            // The workflow scope replaces the object scope only when readCardMatter is non-empty,
            // and then even an empty flow scope wins. For example readCardMatter "1" with
            // matterScope "" gives "", which parses to nothing, so no filtering happens.
            if (Util.isNotEmpty(workflowId)) {
                Map<String, Object> matterScopeSet = flowForFormRPCService.getMatterScopeSet(obj.getAppId(), workflowId, user);
                String flowReadCardMatter = Util.null2String(matterScopeSet.get("readCardMatter"));
                String flowMatterScope = Util.null2String(matterScopeSet.get("matterScope"));
                if (Util.isNotEmpty(flowReadCardMatter)) {
                    matterScope = flowMatterScope;
                }
            }

            // A null or blank scope becomes an empty JSON object, so scopeType is null and the
            // layout stays untouched.
            JSONObject matterScopeObj = Optional.ofNullable(matterScope).filter(s -> !s.trim().isEmpty()).map(JSON::parseObject).orElse(new JSONObject());
            String scopeType = matterScopeObj.getString("scopeType");

            // Only scope type "1" filters the layout; any other value keeps every module.
            if ("1".equals(scopeType)) {
                // Unchecked cast of "scope"; an entry without an "id" adds null to the set, which
                // matches no layout id.
                List<Map<String, String>> scopeList = Optional.ofNullable((List<Map<String, String>>) matterScopeObj.get("scope")).orElse(Collections.emptyList());
                //需要展示的相关模块
                Set<String> needShowScope = scopeList.stream().map(e -> e.get("id")).collect(Collectors.toSet());
                List<List<WeaFormLayout>> layoutList = matterDetail.getLayout();
                //过滤相关模块布局
                layoutList = layoutList.stream().map(weaFormLayouts -> {
                    // Empty rows become null here and are removed by the isNotEmpty filter after
                    // the map.
                    if (Util.isEmpty(weaFormLayouts)) {
                        return null;
                    }
                    weaFormLayouts = weaFormLayouts.stream().filter(e -> {
                        String curScopeId = e.getId();
                        // Every id starting with "ebuilderform" collapses to one scope type, so
                        // "ebuilderform_12" is kept when the scope lists "ebuilderform". A null id
                        // throws here; the catch then leaves the layout unchanged, because
                        // setLayout is never reached.
                        boolean isEbScope = curScopeId.startsWith("ebuilderform");
                        String curScopeTypeId = isEbScope ? "ebuilderform" : curScopeId;
                        return needShowScope.contains(curScopeTypeId);
                    }).collect(Collectors.toList());
                    return weaFormLayouts;
                }).filter(Util::isNotEmpty).collect(Collectors.toList());
                matterDetail.setLayout(layoutList);
            }

        } catch (Exception e) {
            log.error("getMatterDetail:error", e);
        }

        return matterDetail;
    }

    /**
     * @deprecated please use {@link #getCustomMatterDetail(Long, CustomCardDetailFormParam, boolean, SimpleEmployee, String, String, SceneEnum)}
     */
    @Deprecated
    @Override
    public MatterDetail getCustomMatterDetail(CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete, String folderId, SceneEnum scene) {
        throw new NotImplementedException();
    }

    /**
     * @deprecated please use {@link #getCustomMatterDetail(Long, CustomCardDetailFormParam, boolean, SimpleEmployee, String, String, SceneEnum)}
     */
    @Deprecated
    @Override
    public MatterDetail getCustomMatterDetail(CustomCardDetailFormParam customerCardDetailFormParam, boolean isMobile, SimpleEmployee user, String isDelete) {
        throw new NotImplementedException();
    }

    /**
     * The result map is empty both on success and when there is no receiver; it holds the "eteams"
     * key only when sending or recording throws. In the physical-table branch id is read as a form
     * table id, in the other as a data id.
     */
    @Override
    public Map<String, Object> sendRightApply(Long objId, Long id, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        String name = "";
        Long creator = 0L;
        Long formDataId = 0L;
        if (physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            // A missing physical row gives null here and the next line throws.
            PhysicalData physicalData = physicalTableDataDao.getPhysicalDataByFormTableId(id);
            name = Util.null2String(physicalData.getName());
            creator = physicalData.getCreator();
            formDataId = physicalData.getFormDataId();
        } else {
            Map<String, Object> simpleData = dataDao.getSimpleDataByDataId(id, user.getTenantKey());
            name = Util.null2String(simpleData.get("name"));
            // Creator and form_data_id fall back to 0 when absent or unparsable; form_data_id is
            // looked up ignoring case.
            creator = Util.getLongValue(Util.null2String(simpleData.get("creator")), 0);
            formDataId = Util.getLongValue(MapUtil.getObjectIgnoreCase(simpleData, "form_data_id"), 0);
        }

        // 获取共享管理员,共享管理员不存在使用数据创建者
        Long applyUserId = ebFormDataApplyShareComponent.getApplyUserId(objId, formDataId, user);
        // With no share administrator the creator receives the request; if that is also 0, for
        // example a row without a creator, nothing is sent and an empty map is returned.
        if (applyUserId == null) {
            applyUserId = creator;
        }
        if (applyUserId == 0) {
            return result;
        }

        List<UserEntity> userList = new ArrayList<>();
        UserEntity receiver = new UserEntity(applyUserId).setTenantKey(user.getTenantKey());
        userList.add(receiver);

        UserEntity sender = new UserEntity(user.getEmployeeId()).setTenantKey(user.getTenantKey());
        sender.setTenantKey(user.getTenantKey());
        sender.setName(user.getUsername());
        SendMessageEntity smg = new SendMessageEntity();
        smg.setModule(MessageModule.EBUILDER);
        smg.setEvent(MessageEvent.SHARE_APPLY);
        smg.setSender(sender);
        smg.setReceivers(userList);
        // Text comes from label 190466 with the Chinese fallback "sent you a share request"; the
        // i18n key below is set on the message separately.
        smg.setText(SystemEnv.getHtmlLabelName(190466, "向您发送了共享申请"));

        I18nEntity i18n = new I18nEntity();
        i18n.setI18nKey("300610");
        smg.setI18n(i18n);

        Entity imEntity = new Entity();
        // The same string id is used as the entity id, as the "dataid" URL parameter and in the
        // button params.
        String dataId = String.valueOf(id);
        imEntity.setId(dataId);
        imEntity.setName(name);
        imEntity.setModule("ebuilderform");
        imEntity.setPcLinkeType(1);
        imEntity.setH5LinkeType(1);
        Map<String, String> urlParams = new HashMap<>();
        String objIdStr = Util.null2String(objId);
        urlParams.put("objid", objIdStr);
        urlParams.put("dataid", dataId);
        String appId = String.valueOf(ebRuntimeHelper.getAppIdByObjId(objId, user.getTenantKey()));
        urlParams.put("appId", appId);
        imEntity.setUrlParams(urlParams);
        smg.setEntity(imEntity);
        // The message goes out on both the IM and the cloud-bridge channels.
        Set<MessageChannelEnum> channels = new HashSet<>();
        channels.add(MessageChannelEnum.IM);
        channels.add(MessageChannelEnum.CLOUD_BRIDGE);
        smg.setChannels(channels);
        // Button params carry the record name and the same ids as the entity URL, so the
        // receiver's agree or refuse action can find the record.
        smg.setButtons(this.getApplyButtons(dataId, name, objIdStr, appId));

        // The apply is recorded only after sendMsg returns. If recording then throws, the message
        // is already sent but the caller still gets the failure entry.
        try {
            // The whole outgoing message and the response are logged as JSON at info level.
            log.info("sendMessageBySet sendMsg params === " + JSONObject.toJSON(smg).toString());
            WeaResult<Long> msgResult = asyncSystemMessageRest.sendMsg(smg);
            log.info("sendMessageBySet sendMsg response === " + JSONObject.toJSON(msgResult).toString());
            ebFormDataApplyShareComponent.addApplyInfo(objId, formDataId, applyUserId, user);
        } catch (Exception e) {
            result.put("eteams", "eteams" + SystemEnv.getHtmlLabelName(190115, "消息推送失败") + "！");
            log.error(e.getMessage(), e);
        }
        return result;
    }

    @Deprecated
    public List<ImComponentEntity> getApplyButtons(String dataId, String objId, String appId) {
        return null;
    }


    /**
     * Two IM buttons, agree then refuse, share one param map; each null argument is passed through
     * Util.null2String. The refuse button sets black text on white, while agree keeps the default
     * colors; their labels come from ids 107589 and 107594.
     */
    public List<ImComponentEntity> getApplyButtons(String dataId, String dataName, String objId, String appId) {
        List<ImComponentEntity> buttons = Lists.newArrayList();
        ImComponentEntity agreeApplyButton = new ImComponentEntity();
        Map<String, String> param = new HashMap<>();
        param.put("dataId", Util.null2String(dataId));
        param.put("objId", Util.null2String(objId));
        param.put("appId", Util.null2String(appId));
        param.put("dataName", Util.null2String(dataName));

        agreeApplyButton.setComponmentName("agreeApplyButton")
                .setI18nId(107589L)
                .setParam(param)
                .setType(1)
                .setButtonFlag("agreeApplyButton")
                .setModuleFlag("ebuilderform")
                .setSupportCloudBridge(true);


        ImComponentEntity refuseApplyButton = new ImComponentEntity();
        refuseApplyButton.setComponmentName("refuseApplyButton")
                .setFontColor("#000000")
                .setBgColor("#ffffff")
                .setI18nId(107594L)
                .setParam(param)
                .setType(1)
                .setButtonFlag("refuseApplyButton")
                .setModuleFlag("ebuilderform")
                .setSupportCloudBridge(true);
        // Order matters for display: agree is added first, refuse second.
        buttons.add(agreeApplyButton);
        buttons.add(refuseApplyButton);
        return buttons;
    }

    /**
     * Each object returned by getMatterObjs for the tenant and name becomes a map with a string
     * id, its name and its matterRightPass flag, keeping query order.
     */
    @Override
    public List<Map<String, Object>> getMatterSetList(String name, SimpleEmployee user, TPSearchDto tpSearchDto) {
        List<Obj> objs = objDao.getMatterObjs(user.getTenantKey(), name, false, false, tpSearchDto);
        List<Map<String, Object>> matterList = new ArrayList<>(objs.size());
        objs.stream().forEach(obj -> {
            Map<String, Object> matter = new HashMap<>();
            matter.put("id", Util.null2String(obj.getId()));
            matter.put("name", obj.getName());
            matter.put("matterRightPass", obj.getMatterRightPass());
            matterList.add(matter);
        });
        return matterList;
    }

    /**
     * Id and flag are parsed with a default of 0, and the update runs only for an id above 0. The
     * input map is always returned unchanged, so {"id":"abc"} skips the update yet still echoes
     * the params.
     */
    @Override
    public Map<String, Object> updateMatterRightPass(Map<String, Object> params, SimpleEmployee user) {
        Long objId = Util.getLongValue(Util.null2String(params.get("id")), 0);
        int matterRightPass = Util.getIntValue(Util.null2String(params.get("matterRightPass")), 0);
        if (objId > 0) {
            objDao.updateMatterRightPass(objId, user.getTenantKey(), matterRightPass);
        }
        return params;
    }

    @Override
    public List<SimpleRelevance> queryRelevances(String targetModule, Long objectId, String tenantKey) {
        return null;
    }


    /**
     * Keeps only relevances whose target module contains "ebuilderform_", looks up their target
     * records, and fills name and secret level. Results are grouped by target module.
     */
    @Override
    public Map<String, List<SimpleRelevance>> queryRelevancesV1(String targetModule, Long objectId, String tenantKey) {
        List<SimpleRelevance> simpleRelevances = matterDao.queryRelevancesV1(objectId);

        simpleRelevances = simpleRelevances.stream()
                .filter(sr -> Util.null2String(sr.getTargetModule()).indexOf("ebuilderform_") > -1)
                .collect(Collectors.toList());

        // With no matching relevance the result is an empty map, and no data lookup runs.
        if (CollectionUtils.isEmpty(simpleRelevances)) {
            return new HashMap<>();
        }
        List<Long> dataIds = simpleRelevances.stream().map(SimpleRelevance::getTargetId).collect(Collectors.toList());
        List<Map<String, Object>> datas = dataDao.getSimpleDatasByDataIds(dataIds, tenantKey);

        // The physical-table lookup runs only when the form-data lookup finds nothing, so a mixed
        // batch resolves only the form-data rows.
        if (datas == null || datas.size() == 0) {
            List<PhysicalData> physicalDataList = physicalTableDataDao.getPhysicalDataByFormTableIds(dataIds);
            datas = new ArrayList<>();
            for (PhysicalData physicalData : physicalDataList) {
                // Only runs when the form-data lookup returns null or empty. Rows are added to
                // a new mutable list. Physical rows are reshaped into the same
                // id/name/classification keys that the loop below reads.
                datas.add(MapUtil.constructMap(
                                "id", Util.null2String(physicalData.getFormTableId()),
                                "name", physicalData.getName(),
                                "classification", physicalData.getClassification()
                        )
                );
            }
        }

        // Keys are ids parsed to Long, with unparsable ids becoming 0; on a duplicate id the first
        // row is kept.
        Map<Long, Map<String, Object>> idToData = datas.stream().collect(Collectors.toMap(p -> Util.getLongValue(Util.null2String(p.get("id")), 0), p -> p, (k1, k2) -> k1));

        //通过id获取被关联的资料详情
        for (SimpleRelevance simpleRelevance : simpleRelevances) {
            Long targetId = simpleRelevance.getTargetId();
            // The relevance id is overwritten with its target id, so callers see the target
            // record's id.
            simpleRelevance.setId(targetId);

            // A matched row sets both target name and primary name from "name"; classification
            // defaults to 4 when absent or unparsable. An unmatched target keeps its names and
            // also gets level 4.
            if (idToData.containsKey(targetId)) {
                simpleRelevance.setTargetName(Util.null2String(idToData.get(targetId).get("name")));
                simpleRelevance.setPrimaryName(Util.null2String(idToData.get(targetId).get("name")));
                simpleRelevance.setSecretLevel(Util.getIntValue(Util.null2String(idToData.get(targetId).get("classification")), 4));
            } else {
                simpleRelevance.setSecretLevel(4);
            }
        }


        // groupingBy rejects null keys; every kept relevance passed the substring test above, so
        // its target module is non-null.
        return simpleRelevances.stream().collect(Collectors.groupingBy(SimpleRelevance::getTargetModule));
    }

}
