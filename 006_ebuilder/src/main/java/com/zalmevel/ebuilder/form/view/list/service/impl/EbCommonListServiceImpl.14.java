package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.ebuilder.form.base.enums.TableNameEnum;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListActionMul;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldActionMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListActionRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonLittleCardUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private EbCommonListCommonUtil ebCommonlistCommonUtil;

    @Autowired
    private EbCommonListActionDao ebCommonlistActionDao;

    @Autowired
    private EbCommonLittleCardUtil ebCommonlittleCardUtil;

    @Autowired
    private MoveObjUtil moveObjUtil;
    /**
     * Copies matching properties first, then overwrites each text field. A text field sent as a
     * map supplies its display text under nameAlias and its label id under nameAliasLabelId; any
     * other value is stored as its string form, with null becoming an empty string.
     */
    private void handleListFieldActionMul(EbCommonListFieldActionMul listFieldActionMul, ListFieldAction listFieldAction) {
        BeanUtils.copyProperties(listFieldActionMul, listFieldAction);
        String ecode = listFieldAction.getEcode();
        // Only values carrying the b64_ marker are decoded; anything else is stored as given.
        // replace strips every occurrence of the marker, not just the leading one.
        if (Util.isNotEmpty(ecode) && ecode.startsWith("b64_")) {
            ecode = Base64Util.decode(ecode.replace("b64_", ""));
        }

        listFieldAction.setEcode(ecode);

        Map<String, Object> nameMap = new HashMap<>();
        if (listFieldActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listFieldAction.setName(name);
            // The label id is parsed from the string form, so a missing nameAliasLabelId yields
            // whatever default getLongValue gives for an empty string.
            listFieldAction.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        } else {
            listFieldAction.setName(Util.null2String(listFieldActionMul.getName()));
        }
        if (listFieldActionMul.getDesc() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getDesc();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listFieldAction.setDesc(name);
            listFieldAction.setInterfaceDescLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        } else {
            listFieldAction.setDesc(Util.null2String(listFieldActionMul.getDesc()));
        }
        if (listFieldActionMul.getConfirmTitle() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmTitle();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listFieldAction.setConfirmTitle(name);
            listFieldAction.setConfirmTitleLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        } else {
            listFieldAction.setConfirmTitle(Util.null2String(listFieldActionMul.getConfirmTitle()));
        }
        if (listFieldActionMul.getConfirmContent() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmContent();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listFieldAction.setConfirmContent(name);
            listFieldAction.setConfirmContentLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        } else {
            listFieldAction.setConfirmContent(Util.null2String(listFieldActionMul.getConfirmContent()));
        }
        if (listFieldActionMul.getConfirmTrue() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmTrue();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listFieldAction.setConfirmTrue(name);
            listFieldAction.setConfirmTrueLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        } else {
            listFieldAction.setConfirmTrue(Util.null2String(listFieldActionMul.getConfirmTrue()));
        }
        if (listFieldActionMul.getConfirmFalse() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmFalse();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listFieldAction.setConfirmFalse(name);
            listFieldAction.setConfirmFalseLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
        } else {
            listFieldAction.setConfirmFalse(Util.null2String(listFieldActionMul.getConfirmFalse()));
        }
    }

    /**
     * Same mapping as handleListFieldActionMul, but each multilingual map is also passed to
     * syncMultilangsetValue so its label data is kept in step with the saved text.
     */
    private void handleListActionMul(EbCommonListActionMul listFieldActionMul, ListAction listAction) {
        BeanUtils.copyProperties(listFieldActionMul, listAction);
        String ecode = listAction.getEcode();
        if (Util.isNotEmpty(ecode) && ecode.startsWith("b64_")) {
            ecode = Base64Util.decode(ecode.replace("b64_", ""));
        }

        listAction.setEcode(ecode);

        Map<String, Object> nameMap = new HashMap<>();
        if (listFieldActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listAction.setName(name);
            listAction.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            listAction.setName(Util.null2String(listFieldActionMul.getName()));
        }
        if (listFieldActionMul.getDesc() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getDesc();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listAction.setDesc(name);
            listAction.setInterfaceDescLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            listAction.setDesc(Util.null2String(listFieldActionMul.getDesc()));
        }
        if (listFieldActionMul.getConfirmTitle() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmTitle();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listAction.setConfirmTitle(name);
            listAction.setConfirmTitleLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            listAction.setConfirmTitle(Util.null2String(listFieldActionMul.getConfirmTitle()));
        }
        if (listFieldActionMul.getConfirmContent() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmContent();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listAction.setConfirmContent(name);
            listAction.setConfirmContentLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            listAction.setConfirmContent(Util.null2String(listFieldActionMul.getConfirmContent()));
        }
        if (listFieldActionMul.getConfirmTrue() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmTrue();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listAction.setConfirmTrue(name);
            listAction.setConfirmTrueLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            listAction.setConfirmTrue(Util.null2String(listFieldActionMul.getConfirmTrue()));
        }
        if (listFieldActionMul.getConfirmFalse() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getConfirmFalse();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listAction.setConfirmFalse(name);
            listAction.setConfirmFalseLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            listAction.setConfirmFalse(Util.null2String(listFieldActionMul.getConfirmFalse()));
        }
    }

    @Override
    public Map<String, Object> getListMergeColumnInfo(Long listId, SimpleEmployee user) {
        return ebCommonlistUtil.getListMergeColumnInfo(listId, user);
    }

    /**
     * Reads the actions for the list within the caller's tenant, applies the little card filter
     * and returns them with multilingual names together with the list id.
     */
    @Override
    public EbCommonListActionRequest getListActionAndPermission(@ElogPrimaryKey Long listId, SimpleEmployee user) {
        List<ListAction> listFieldActions = ebCommonlistActionDao.getList(listId, user.getTenantKey());
        // 小卡片操作
        listFieldActions = ebCommonlittleCardUtil.filterLineActions(listId, listFieldActions);
        EbCommonListActionRequest listActionRequest = new EbCommonListActionRequest();
        List<EbCommonListActionMul> listActionMuls = ebCommonlistCommonUtil.getI18nForListAction(listFieldActions, user);
        listActionRequest.setlistActionMulLists(listActionMuls);
        listActionRequest.setListId(listId);
        return listActionRequest;
    }

    @Override
    public EbCommonListActionRequest saveOrupdateAction(EbCommonListActionRequest listActionRequest, SimpleEmployee user) {
        List<EbCommonListActionMul> listFieldActions = listActionRequest.getlistActionMulLists();
        // A null action list leaves stored actions untouched, while an empty list reaches the
        // delete below with no ids kept and so clears every action of the list.
        if (listFieldActions != null) {
            List<ListAction> addList = new ArrayList<>();
            List<ListAction> updateList = new ArrayList<>();
            List<Long> updateIdList = new ArrayList<>();
            // 基础信息-列表判断是否代码搬家兼容逻辑
            List<Map<String, Object>> urlDataList = new ArrayList<>();
            int i = 0;
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listActionRequest.getListId());

            for (EbCommonListActionMul listActionMul : listFieldActions) {
                ListAction listAction = new ListAction();
                handleListActionMul(listActionMul, listAction);
                // Show order follows the request list position, so the client's ordering is stored
                // as 0, 1, 2, ... regardless of any order value sent in.
                listAction.setShowOrder(i);
                listAction.setListId(listActionRequest.getListId());
                // A missing or negative id marks a row created on the client; it gets a fresh
                // generated id and creator fields. Any positive id is treated as an existing row
                // and updated in place, keeping its original creator and create time.
                if (StringUtils.isEmpty(listAction.getId()) || listAction.getId() < 0) {
                    listAction.setId(IdGenerator.generate());
                    listAction.setTenantKey(user.getTenantKey());
                    listAction.setCreator(user.getEmployeeId());
                    listAction.setCreateTime(DateUtils.getCurrentTimestamp());
                    addList.add(listAction);
                } else {
                    listAction.setUpdateTime(DateUtils.getCurrentTimestamp());
                    updateList.add(listAction);
                    updateIdList.add(listAction.getId());
                }
                // url 兼容
                if (Util.isNotEmpty(listAction.getUrl())) {
                    // The url map is keyed by the action's final id, so it must be built after a
                    // new id is assigned above; building it earlier would record a null or
                    // negative id for new rows.
                    Map<String, Object> urlDataMap = moveObjUtil.getUrlDataMap(listAction.getUrl(), Util.null2String(listAction.getId()));
                    if (Util.isNotEmpty(urlDataMap)) {
                        urlDataList.add(urlDataMap);
                    }
                }
                i++;
            }
            // Runs after the loop so updateIdList holds every surviving id: any stored action for
            // this list not sent back in the request is deleted. An empty updateIdList means the
            // request carried only new rows (or none), so the order matters: new rows are inserted
            // afterwards and cannot be removed by this call.
            ebCommonlistActionDao.batchDeleteNotIn(updateIdList, listActionRequest.getListId(), user.getTenantKey());
            if (addList.size() > 0) {
                ebCommonlistActionDao.addList(addList);
            }
            for (ListAction listAction : updateList) {
                ebCommonlistActionDao.batchUpdate(listAction);
            }
            // 处理代码搬家表
            moveObjUtil.handleMoveObjRec(Util.null2String(list.getId()), TableNameEnum.EBDF_LIST_LINE_ACTION, urlDataList, "url", user);

        }
        return listActionRequest;
    }


    /**
     * 更新智能分析字段
     *
     * @param list
     * @return
     */
    @Override
    public int updateSmartAnalyse(com.zalmevel.ebuilder.form.common.entity.list.List list, SimpleEmployee user) {
        // Nothing is written or published when the list or its smart analyse JSON is null; 0 is
        // returned in that case.
        if (list != null && list.getSmartAnalyseJson() != null) {
            list.setTenantKey(user.getTenantKey());
            list.setUpdateTime(DateUtils.getCurrentTimestamp());
            int count = ebCommonlistDao.updateSmartAnalyse(list);

            //发送修改事件
            EbCommonListUtil.publish(list, user, EventBusMessageType.update);
            return count;
        }
        return 0;
    }

    /**
     * Keeps only fields whose component supports multi-select handling but are not themselves set
     * to multi-select, and drops field id 14 and the classification system field, which cannot be
     * used as an export group.
     */
    private List<Map<String, Object>> getExportGroupFields(List<Map<String, Object>> resultList) {
        //过滤
        resultList = resultList.stream().filter(e -> {
            boolean ret = EbCommonListSearchConfigServiceUtil.isDoMultiSelect(StringUtils.toString(e.get("componentKey")))
                    && Util.getBooleanValue(StringUtils.toString(e.get("multiSelect"))) == false
                    && !Util.equals("14", Util.null2String(e.get("fieldId")))
                    && !Util.equals(SystemFieldEnum.classification.getFieldId().toString(), Util.null2String(e.get("fieldId"))); // 添加导出分组时，需要去除分类
            return ret;
        }).collect(Collectors.toList());
        return resultList;
    }

    @Override
    public List<Map<String, Object>> getExportGroupFields(Long objId, Long listId, Long subFormId, SimpleEmployee user) {
        // Main fields may come back null; they are replaced with a new list so detail fields can
        // be appended to it.
        List<Map<String, Object>> resultList = Optional.ofNullable(getMainFieldsByObjId(objId, "listGroup", user, false, listId, "", "")).orElse(new ArrayList<>());
        List<Map<String, Object>> detailFields = getDetailFieldsByObjId(objId, "listGroup", user, false, subFormId, listId);
        if (!CollectionUtils.isEmpty(detailFields)) {
            resultList.addAll(detailFields);
        }
        resultList = getExportGroupFields(resultList);
        return resultList;
    }
    /**
     * A null id returns null without querying; otherwise the lookup is limited to the caller's
     * tenant.
     */
    @Override
    public com.zalmevel.ebuilder.form.common.entity.list.List getSmartAnalyseById(Long id, SimpleEmployee user) {
        if (id == null) {
            return null;
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.getSmartAnalyseById(id, user.getTenantKey());
        return list;
    }

    /**
     * Defaults to 200 when the property is not configured.
     */
    @Value("${weaver.ebuilder.form.list.openChildMaxExpandNumLimit:200}")
    private int openChildMaxExpandNumLimit;

    @Override
    public int getOpenChildExpandNumLimit() {
        return openChildMaxExpandNumLimit;
    }

}
