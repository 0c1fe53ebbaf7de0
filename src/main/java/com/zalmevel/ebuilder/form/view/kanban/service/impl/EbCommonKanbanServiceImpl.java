/*
 * Creates, describes, previews, renames, copies and deletes kanban views. Each view is stored as
 * an EbdfKanban row whose id is the view id, and a ViewDesigner row links it to a page layout.
 * Button actions arrive through execute, which routes rename, copy and delete to private handlers.
 * Creation, whether fresh or as part of a copy, goes through the six-argument addKanban, which
 * also handles the multilingual name label, the view description and an event log entry. Copying
 * runs in a fixed order: clone the page by RPC, insert the new kanban, read the old and new
 * layouts for component ids, insert the new ViewDesigner link, then duplicate the card order rows.
 */
package com.zalmevel.ebuilder.form.view.kanban.service.impl;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanCard;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanCardField;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanConfig;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanConfigMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroup;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupConfig;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupConfigMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanGroupMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanInfoVo;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanOptionValueMul;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanPreviewVoMul;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanban;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanbanOrder;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.view.base.constants.EbCommonProjectConstant;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanDao;
import com.zalmevel.ebuilder.form.view.kanban.dao.EbCommonEbdfKanbanOrderDao;
import com.zalmevel.ebuilder.form.view.kanban.service.EbCommonKanbanService;
import com.zalmevel.ebuilder.form.view.kanban.utils.EbCommonKanbanHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * @description:看板
 */
@Service("ebuilderform_EbCommonKanbanServiceImpl")
public class EbCommonKanbanServiceImpl implements EbCommonKanbanService,MultilangSetService {

    /**
     * Reads and writes EbdfKanban rows, whose primary key is the view id, so selectByPrimaryKey
     * receives a view id wherever it is called here.
     */
    @Autowired
    private EbCommonEbdfKanbanDao ebCommonkanbanDao;
    /**
     * Holds card order rows keyed by logic component id; copyKanbanOrder reads them under the old
     * id and inserts clones under the new one.
     */
    @Autowired
    private EbCommonEbdfKanbanOrderDao ebCommonkanbanOrderDao;
    /**
     * Used by getInfo to load a kanban's ViewDesigner link; copyKanban reads and inserts through
     * the second field of the same type below.
     */
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;
    @Autowired
    private EbCommonKanbanHelper ebCommonkanbanHelper;
    /**
     * Supplies stored view configuration by key (group, card, statistics), lookups by page id, and
     * the view-level rename and delete of designer records.
     */
    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    @Autowired
    private EbCommonViewDesignerService ebCommonviewDesignerService;
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewDesignerDao;
    /**
     * Remote page-layout service used only while copying: it clones a page and returns its
     * layouts, whose first components carry the component ids.
     */
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;

    /**
     * Handles multilingual names: it turns a submitted name into a label map, fills a
     * ButtonEventRequest from a multilingual request, and copies a name label for a new owner.
     */
    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private ViewDescribeService viewDescribeService;

    /**
     * Messages from this class are written under the helper's logger name, because the logger is
     * keyed on EbCommonKanbanHelper.class.
     */
    private static Logger logger = LoggerFactory.getLogger(EbCommonKanbanHelper.class);

    @Override
    public void saveOrUpdate(SimpleEmployee user, Long objId, Long viewId, String name) {
        // Creates a fresh, non-copied kanban with third-party flag 0, then calls the helper's
        // getLogicCompId with the tenant and the view id.
        addKanban(user, objId, viewId, name);
        ebCommonkanbanHelper.getLogicCompId(user.getTenantKey(), viewId);
    }


    @Override
    public void saveOrUpdate(SimpleEmployee user, Long objId, Long viewId, String name, int thirdPartyFlag) {
        // Passing null as the source kanban selects the six-argument overload's fresh-creation
        // path rather than the copy path; a flag of 1 later files the event log under group
        // Board_tpa.
        addKanban( user, null, objId, viewId, name, thirdPartyFlag);
    }


    /**
     * 添加看板记录
     * @param user
     * @param objId
     * @param viewId
     * @param name
     * @return
     */
    private EbdfKanban addKanban(SimpleEmployee user, Long objId, Long viewId, String name) {
        // Delegates with no source kanban and third-party flag 0, so the log group becomes Board.
        return addKanban(user, null, objId, viewId, name, 0);
    }

    /**
     * 添加看板记录
     * @param user
     * @param objId
     * @param viewId
     * @param name
     * @return
     */
    @Deprecated
    private EbdfKanban addKanban(SimpleEmployee user, Long objId, Long viewId, String name, int thirdPartyFlag) {
        throw new NotImplementedException();
    }

    /**
     *
     * @param user
     * @param srcKanban 源看板数据，不为null时表示复制
     * @param thirdPartyFlag
     * @return
     */
    private EbdfKanban addKanban(SimpleEmployee user, EbdfKanban srcKanban, Long objId, Long viewId, String name, int thirdPartyFlag) {
        // Copy mode is decided only by whether a source kanban is given; it changes how the name
        // label and the description are filled.
        boolean isCopy = srcKanban != null;
        EbdfKanban record = new EbdfKanban();
        // The submitted name may carry multilingual data. When the util returns a non-empty map,
        // the stored name becomes its nameAlias entry and its label id is kept, e.g. nameAlias
        // Tasks with nameAliasLabelId 42 gives name Tasks and label id 42.
        Map<String, Object> nameMap = mutilangSetUtil.getMultilangNameMap(name, user);
        if (Util.isNotEmpty(nameMap)) {
            name = Util.null2String(nameMap.get("nameAlias"));
            record.setNameLabelId(com.zalmevel.ebuilder.common.util.Util.getLongValue(
                    com.zalmevel.ebuilder.common.util.Util.null2String(nameMap.get("nameAliasLabelId"))));
            // Passes the resolved label values to syncMultilangsetValue before the row is built
            // further and inserted.
            syncMultilangsetValue(nameMap);
        }
        // The kanban shares its primary key with the view, which is why other methods look kanbans
        // up by view id.
        record.setId(viewId);
        record.setTenantKey(user.getTenantKey());
        record.setCreator(user.getEmployeeId());
        record.setCreateTime(DateUtils.getCurrentTimestamp());
        record.setUpdateTime(DateUtils.getCurrentTimestamp());
        record.setName(name);
        // In copy mode, the label id taken from the name map is overwritten by the id returned
        // from copying the source kanban's label for this user and tenant.
        if (isCopy) {
            record.setNameLabelId(mutilangSetUtil.copyMultilangeSetV2(srcKanban.getNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
        }
        record.setObjId(objId);
        record.setThirdPartyFlag(thirdPartyFlag);
        // Inserted before description handling; the same record object is later handed to the
        // event log as the new value.
        ebCommonkanbanDao.insert(record);

        // A copy takes the source view's description. A fresh kanban takes one only when the
        // current request left a describe value in the thread-local parameter data; otherwise no
        // description is added.
        if (isCopy) {
            viewDescribeService.copyViewDescribe(srcKanban.getId(), viewId, user);
        } else {
            Map<String, Object> paramMap = DescribeThreadLocalUtil.getParamData();
            if (paramMap != null && paramMap.get("describe") != null) {
                viewDescribeService.addViewDescribe(viewId, paramMap.get("describe"), user);
            }
        }
        // Third-party flag 1 selects log group Board_tpa; any other value, including 0, selects
        // Board.
        String groupId = (thirdPartyFlag == 1) ? "Board_tpa" : "Board";
        // 事件日志记录
        ebCommonkanbanHelper.writeELog("1", SystemEnv.getHtmlLabelName(190305L, "新建看板视图"), objId, viewId, name, null, record, groupId);
        return record;
    }

    /**
     * 看板详情
     * @param kanbanId
     * @return
     */
    @Override
    public KanbanInfoVo getInfo(SimpleEmployee user, Long kanbanId) {
        // The kanban id equals the view id, so kanban.getId() is used below to look up both its
        // config and its ViewDesigner row.
        EbdfKanban kanban = ebCommonkanbanDao.selectByPrimaryKey(kanbanId);
        KanbanInfoVo vo = new KanbanInfoVo();
        KanbanConfigMul kanbanConfigMul = ebCommonkanbanHelper.getKanbanConfig(user.getTenantKey(), kanban.getId());
        KanbanConfig kanbanConfig = new KanbanConfig();
        // Converts the multilingual config into a plain KanbanConfig for this user; the
        // checked-config list and the permission check both read the converted form.
        ebCommonkanbanHelper.handleKanbanConfig(kanbanConfigMul, kanbanConfig, user);
        ViewDesigner viewdesigner = ebCommonviewdesignerDao.selectByPrimaryKey(kanban.getId(), user.getTenantKey());
        // Copies matching kanban properties into the result, then adds the view id, page id and pc
        // component id explicitly.
        BeanUtils.copyProperties(kanban, vo);
        vo.setViewId(kanban.getId());
        vo.setPageId(viewdesigner.getPageId());

        // compStr is a JSON object keyed by terminal, like the one copyKanban builds, e.g.
        // {"pc":"c1","mobile":"c2"}. A null parse falls back to an empty map, which leaves both
        // ids null. Only the pc id is placed in the result.
        Map<String, String> compMap = Optional.ofNullable(JSON.parseObject(viewdesigner.getCompStr(), Map.class)).orElse(new HashMap<>());
        String pcCompId = compMap.get("pc");
        String mobileCompId = compMap.get("mobile");
        vo.setCompId(pcCompId);
        vo.setCheckedConfigs(getCheckedConfigs(kanbanConfig));
        KanbanGroupConfig kanbanGroupConfig = kanbanConfig.getGroup();
        // When the helper decides the group config needs it, all-user permission is added on both
        // the pc and mobile components of the page, with false as the fourth argument.
        if (ebCommonkanbanHelper.shouldAddAllUserPerm(kanbanConfig.getGroup())) {
            ebCommonkanbanHelper.addAllUserPermission(viewdesigner.getPageId(), pcCompId, mobileCompId, false, kanbanGroupConfig);
        }
        return vo;
    }

    private List<String> getCheckedConfigs(KanbanConfig kanbanConfig) {
        // Collects section names in a fixed order: group, card, orders, filter, condition. For
        // example, a config with only the group set and one order yields [group, orders]; a null
        // config yields an empty list.
        List<String> checkedConfigs = new ArrayList<>();
        if(kanbanConfig != null) {
            if (kanbanConfig.getGroup().isConfigured()) {
                checkedConfigs.add("group");
            }
            if (kanbanConfig.getCard().isConfigured()) {
                checkedConfigs.add("card");
            }
            // Orders count as checked when the list has any entry, while every other section
            // reports through its own isConfigured flag.
            if (!kanbanConfig.getOrders().isEmpty()) {
                checkedConfigs.add("orders");
            }
            if (kanbanConfig.getFilter().isConfigured()) {
                checkedConfigs.add("filter");
            }
            if (kanbanConfig.getCondition().isConfigured()) {
                checkedConfigs.add("condition");
            }
        }
        return checkedConfigs;
    }


    @Override
    public void rename(Long viewId, String viewName, SimpleEmployee user) {
        // Renaming without a label id passes null through to the DAO.
        this.rename(viewId, viewName, null, user);
    }

    @Override
    public void rename(Long viewId, String viewName, Long nameLabelId, SimpleEmployee user){
        // Writes the new name, label id and current time for the tenant's kanban row only;
        // handleRenameEvent renames the ViewDesigner entry in a separate call.
        ebCommonkanbanDao.renameMul(viewId, viewName, nameLabelId, user.getTenantKey(), new Timestamp(System.currentTimeMillis()));
    }


    /**
     * 执行事件，包括：重命名，复制，删除
     * @param buttonEventRequestMul
     * @return
     */
    @Override
    public Map<String, Object> execute(User user, ButtonEventRequestMul buttonEventRequestMul) {
        // Type codes are 2 for rename, 3 for copy and 4 for delete, and any other type returns an
        // empty map. Rename and delete report their boolean under res.
        Map<String, Object> res = new HashMap<String, Object>();
        String type = buttonEventRequestMul.getType();
        if ("2".equals(type)) {
            Boolean flag = handleRenameEvent(user, buttonEventRequestMul);
            res.put("res",flag);
        }else if("3".equals(type)){
            // The copy handler returns its own map with res and pageId, which replaces the empty
            // one.
            res = handleCopyEvent(user, buttonEventRequestMul);
        }else if("4".equals(type)){
            Boolean flag = handleDeleteEvent(user, buttonEventRequestMul);
            res.put("res",flag);
        }
        return res;
    }

    /**
     * 看板预览
     * @return
     */
    @Override
    public List<KanbanPreviewVoMul> preview(SimpleEmployee user, Long kanbanId) {
        // Reads the three stored config entries for the view; each lookup returns a list, and only
        // its first element is used when present.
        EbdfKanban kanban = ebCommonkanbanDao.selectByPrimaryKey(kanbanId);
        Long viewId = kanban.getId();
        List<Map<String,Object>> groupResult = ebCommonviewDesignerService.getConfigByKey(user, "group", viewId);
        List<Map<String, Object>> cardResult = ebCommonviewDesignerService.getConfigByKey(user, "card", viewId);
        List<Map<String, Object>> statisticsResult = ebCommonviewDesignerService.getConfigByKey(user, "statistics", viewId);

        KanbanGroupConfigMul groupConfigMul;
        // Without a stored group config, preview falls back to active group 0 with a single option
        // of group type 0.
        if (groupResult.isEmpty()) {
            KanbanGroupConfig groupConfig = new KanbanGroupConfig();
            groupConfig.setActive(0);
            KanbanGroup customKanbanGroup = new KanbanGroup();
            customKanbanGroup.setGroupType(0);
            groupConfig.setOptions(Arrays.asList(customKanbanGroup));

            //设置多语言
            groupConfigMul = new KanbanGroupConfigMul();
            groupConfigMul.setActive(0);
            KanbanGroupMul customKanbanGroupMul = new KanbanGroupMul();
            customKanbanGroupMul.setGroupType(0);
            groupConfigMul.setOptions(Arrays.asList(customKanbanGroupMul));
        } else {
            //多语言
            groupConfigMul = JSONUtil.convertMapToBean(groupResult.get(0), KanbanGroupConfigMul.class);
        }
        // 预览时 101 按 100 处理
        if(100 == groupConfigMul.getActive().intValue() ||
                101 == groupConfigMul.getActive().intValue()){
            groupConfigMul.setActive(100);
        }
        //多语言
        KanbanGroupMul kanbanGroupMul = groupConfigMul.getGroup(groupConfigMul.getActive());

        // The group matching the active value is converted to a per-user KanbanGroup and its
        // options are saved through the helper; the option values listed afterwards come from the
        // multilingual group.
        KanbanGroup kanbanGroup = new KanbanGroup();
        ebCommonkanbanHelper.handleKanbanGroup(kanbanGroupMul, kanbanGroup, user);
        ebCommonkanbanHelper.doSaveKanbanOption(kanbanGroupMul, user);


        List<KanbanOptionValueMul> optionValues = kanbanGroupMul.getValues();
        KanbanCard kanbanCard;
        // With no card config, an empty card yields no preview fields.
        if (cardResult.isEmpty()) {
            kanbanCard = new KanbanCard();
        } else {
            kanbanCard = JSONUtil.convertMapToBean(cardResult.get(0), KanbanCard.class);
        }
        // All card fields go into one map, and that map forms the single fields list shared by
        // every option, e.g. fields 7 Owner and 9 Due give [{"7":"$Owner$","9":"$Due$"}]; no
        // fields gives an empty list.
        Map<String, Object> fieldInfo = handlePreviewField(kanbanCard);
        List<Map<String, Object>> fields = new ArrayList<>();
        if (!fieldInfo.isEmpty()) {
            fields.add(fieldInfo);
        }
        // Option colours are copied into the preview only when the helper reports that the active
        // group needs them, judged from its active value and field id.
        boolean needColor = ebCommonkanbanHelper.checkNeedColor(groupConfigMul.getActive(), null, groupConfigMul.getGroup(groupConfigMul.getActive()).getFieldId(), null, groupConfigMul);
        List<KanbanPreviewVoMul> result = new ArrayList<>();
        // Produces one preview entry per option value of the active group, in list order.
        for (KanbanOptionValueMul value : optionValues) {
            KanbanPreviewVoMul vo = new KanbanPreviewVoMul();
            vo.setOptionId(value.getId());
            // The name is first stringified as is, then replaced by its nameAlias when the option
            // stores a multilingual map.
            vo.setName(com.zalmevel.ebuilder.common.util.Util.null2String(value.getName()));

            //获取多语言,按当前用户语言名称显示
            if (value.getName() instanceof Map) {
                Map<String, Object> nameMap = (Map) value.getName();
                vo.setName(com.zalmevel.ebuilder.common.util.Util.null2String(nameMap.get("nameAlias")));
            }

            vo.setFields(fields);

            if (needColor) {
                vo.setColor(value.getColor());
            }

            //增加统计配置
            Map<String, Object> customParams = new HashMap<>();
            // Every entry receives the full statistics config list under otherConfig, not a slice
            // per option.
            customParams.put("statistics", statisticsResult);
            vo.setOtherConfig(customParams);

            result.add(vo);
        }
        return result;
    }

    /**
     * 查询数据分组配置信息
     * @param user
     * @param pageId
     * @return
     */
    @Override
    public Map<String, Object> checkDataGroup(SimpleEmployee user, Long pageId) {
        // Data grouping stays disabled unless the page maps to a view, that view has a group
        // config, and the config's dataGroup equals the DISTINCT constant.
        boolean enableDataGroup = false;
        // The page id is resolved to its view through the viewId entry of the base info map.
        Map<String, Object> baseInfoMap = ebCommonviewDesignerService.getViewBaseInfoByPageId(pageId, user);
        if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(baseInfoMap)
                && com.zalmevel.ebuilder.common.util.Util.isNotEmpty(baseInfoMap.get("viewId"))) {
            Long viewId = com.zalmevel.ebuilder.common.util.Util.getLongValue(baseInfoMap.get("viewId"));
            List<Map<String,Object>> groupResult = ebCommonviewDesignerService.getConfigByKey(user, "group", viewId);
            if(com.zalmevel.ebuilder.common.util.Util.isNotEmpty(groupResult)){
                KanbanGroupConfigMul groupConfigMul = JSONUtil.convertMapToBean(groupResult.get(0), KanbanGroupConfigMul.class);
                enableDataGroup = EbCommonProjectConstant.KANBAN_DATA_GROUP.DISTINCT.equals(groupConfigMul.getDataGroup());
            }
        }
        // Returns a single-entry map, e.g. {enableDataGroup=false} when the page has no view.
        return MapUtil.constructMap(new Object[]{"enableDataGroup", enableDataGroup});
    }


    private Map<String, Object> handlePreviewField(KanbanCard kanbanCard) {
        // Keys are card field ids as strings, and each value wraps the field text in dollar signs,
        // e.g. id 5 with text Title gives "5" -> "$Title$". A repeated id keeps the last text.
        Map<String, Object> map = new HashMap<>();
        if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(kanbanCard.getField())) {
            for (KanbanCardField cardField : kanbanCard.getField()) {
                map.put(cardField.getId().toString(), "$" + cardField.getText() + "$");
            }
        }
        return map;
    }

    /**
     * 删除事件
     * @param user
     * @param request
     * @return
     */
    private Boolean handleDeleteEvent(User user, ButtonEventRequestMul request) {
        // The caller's User is copied into a SimpleEmployee by matching property names.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user, simpleEmployee);
        // ids must hold a single numeric id; Long.valueOf throws on a list or on other text.
        Long id = Long.valueOf(request.getIds());

        // Loaded before deletion so the log entry can still record the kanban's object id and
        // name.
        EbdfKanban kanban = ebCommonkanbanDao.selectByPrimaryKey(id);
        Long viewId = kanban.getId();
        // Deletes the kanban with the current time, then removes the view designer records for the
        // same view id.
        ebCommonkanbanDao.deleteByKanbanId(id, user.getTenantKey(), new Timestamp(System.currentTimeMillis()));
        ebCommonviewDesignerService.deleteViewDesignerByType(user,Arrays.asList(viewId));

        // A null flag, or any value other than 1, logs under Board.
        String groupId = (request.getThirdPartyFlag() != null && request.getThirdPartyFlag().intValue() == 1) ? "Board_tpa" : "Board";
        // 事件日志记录
        ebCommonkanbanHelper.writeELog("3", SystemEnv.getHtmlLabelName(190306L, "删除看板视图"), kanban.getObjId(), id, kanban.getName(), null, null, groupId);
        // Returns true whenever no step throws.
        return true;
    }

    /**
     * 复制事件
     * @param user
     * @param request
     * @return
     */
    private Map<String, Object> handleCopyEvent(User user,ButtonEventRequestMul request) {
        // The caller's User is copied into a SimpleEmployee, which the multilingual util and the
        // copy need.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user, simpleEmployee);
        Long id = Long.valueOf(request.getIds());

        ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
        // Fills the plain request from the multilingual one with an empty field key and true,
        // whereas rename passes ebdf_kanban.name and false.
        mutilangSetUtil.handleButtonEventRequest(buttonEventRequest, request, simpleEmployee, "", true);
        String name = buttonEventRequest.getName();

        // Passes 0 as the fallback value when turning the request's third-party flag into an int.
        Map<String, Object> map = copyKanban(id, simpleEmployee, name, com.zalmevel.ebuilder.common.util.Util.getIntValue(request.getThirdPartyFlag(), 0));
        return map;
    }

    /**
     * 复制看板视图
     * @param user
     * @param name
     * @return
     */
    private Map<String, Object> copyKanban(Long id, SimpleEmployee user, String name) {
        return copyKanban(id, user, name, 0);
    }

    /**
     * 复制看板视图
     * @param user
     * @param name
     * @param thirdPartyFlag
     * @return
     */
    private Map<String, Object> copyKanban(Long id, SimpleEmployee user, String name, int thirdPartyFlag) {
        Map<String, Object> result = new HashMap<>();
        // Source kanban; its id is also its view id.
        EbdfKanban kanban = ebCommonkanbanDao.selectByPrimaryKey(id);

        // An empty name falls back to the source name followed by a hyphen and the localized copy
        // label.
        String newName = com.zalmevel.ebuilder.common.util.Util.isEmpty(name) ? kanban.getName() + "-" + SystemEnv.getHtmlLabelName(190293L, "复制") : name;

        Map<String,Object> comMap = new HashMap<>();
        boolean flag = false;
        // Starts at -1 and is reset to -1 in the catch block, so callers read pageId -1 after any
        // failed copy.
        Long newPageId = -1L;
        try {
            Long viewId = kanban.getId();
            ViewDesigner viewDesigner = ebCommonviewDesignerDao.selectByPrimaryKey(viewId, user.getTenantKey());
            Long pageId = viewDesigner.getPageId();
            // Both ids are generated up front: the page id for the RPC copy, and the view id,
            // which also becomes the new kanban's id.
            newPageId = IdGenerator.generate();
            Long newViewId = IdGenerator.generate();

            //复制页面
            WeaResult<Boolean> copyResult = formPageLayoutRestRPCService.copyByPage(pageId, newPageId);
            //rpc调用失败记录日志
            if (com.zalmevel.ebuilder.common.util.Util.isEmpty(copyResult)) {
                // An empty RPC result is logged and turned into an exception, so the catch block
                // reports failure.
                logger.info("Failed to copy page: oldPageId:" + pageId + ", newPageId" + newPageId);
                throw new RuntimeException();
            }
            // The RPC's boolean data becomes the res value when the rest of the chain succeeds.
            flag = copyResult.getData();
            //复制数据库
            EbdfKanban newKanban = addKanban(user, kanban, kanban.getObjId(), newViewId, newName, thirdPartyFlag);

            // 获取旧页面的组件id
            WeaResult<List<PageLayoutEntity>> oldPageResult = formPageLayoutRestRPCService.getLayoutByPageId(pageId);
            if (com.zalmevel.ebuilder.common.util.Util.isEmpty(oldPageResult)) {
                logger.info("Failed to get page layout, pageId:" + pageId);
                throw new RuntimeException();
            }

            List<PageLayoutEntity> oldPage = oldPageResult.getData();

            // Only the first component of the source page's first layout is used to find its logic
            // component id, which keys the order rows to copy.
            String oldLogicCompId = ebCommonkanbanHelper.getLogicCompId(oldPage.get(0).getComps().get(0));

            String newLogicCompId = null;

            // 获取新页面的组件id
            WeaResult<List<PageLayoutEntity>>  newPageResult = formPageLayoutRestRPCService.getLayoutByPageId(newPageId);
            if (com.zalmevel.ebuilder.common.util.Util.isEmpty(newPageResult)) {
                logger.info("Faield to get page layout, pageId:" + newPageId);
                throw new RuntimeException();
            }
            List<PageLayoutEntity> newPage = newPageResult.getData();
            // Each new layout stores its first component's id under its terminal type name in
            // lowercase, the compStr shape that getInfo reads; newLogicCompId ends up taken from
            // the last layout iterated.
            for (PageLayoutEntity pageLayoutEntity : newPage) {
                TerminalType terminalType = pageLayoutEntity.getTerminalType();
                List<LayoutComponentEntity> comps = pageLayoutEntity.getComps();
                LayoutComponentEntity layoutComponentEntity = comps.get(0);
                String compId = layoutComponentEntity.getId();

                comMap.put(terminalType.name().toLowerCase(), compId);

                newLogicCompId = ebCommonkanbanHelper.getLogicCompId(layoutComponentEntity);
            }
            //新建关联关系
            ViewDesigner record = new ViewDesigner();
            // Links the new view id to the copied page and stores the terminal-to-component map as
            // compStr, with deleteType 0 and viewType kanbanView.
            record.setId(IdGenerator.generate());
            record.setCreateTime(DateUtils.getCurrentTimestamp());
            record.setCreator(user.getEmployeeId());
            record.setViewId(newViewId);
            record.setViewType("kanbanView");
            record.setPageId(newPageId);
            record.setCompStr(JSON.toJSONString(comMap));
            record.setObjId(newKanban.getObjId());
            record.setViewName(newKanban.getName());
            record.setTenantKey(user.getTenantKey());
            record.setDeleteType(0);
            ebCommonviewDesignerDao.insertSelective(record);

            //复制排序配置
            copyKanbanOrder(oldLogicCompId, newLogicCompId,user);

            // The copy log entry is keyed on the source id and records the source kanban as the
            // old value and the new ViewDesigner record as the new value.
            String groupId = (thirdPartyFlag == 1) ? "Board_tpa" : "Board";
            // 事件日志记录
            ebCommonkanbanHelper.writeELog("4", SystemEnv.getHtmlLabelName(190307L, "复制看板视图"), record.getObjId(), id, kanban.getName(), kanban, record, groupId);
        } catch (Exception e){
            // Any failure in the chain, including an empty RPC result, is logged and reported as
            // res false with pageId -1 instead of being thrown.
            logger.error(e.getMessage(), e);
            flag = false;
            newPageId = -1L;
        }

        result.put("res", flag);
        // The page id is returned as a string, e.g. "-1" after a failure.
        result.put("pageId", com.zalmevel.ebuilder.common.util.Util.null2String(newPageId));

        return result;
    }

    private void copyKanbanOrder(String oldLogicCompId, String newLogicCompId, SimpleEmployee user) {
        // Each loaded order row is changed in place by peek, taking the new component id and a
        // fresh id, then the whole list is inserted. When no rows are found, nothing is inserted.
        List<EbdfKanbanOrder> oldKanbanOrderList = ebCommonkanbanOrderDao.selectByCompId(oldLogicCompId, user.getTenantKey());
        if (com.zalmevel.ebuilder.common.util.Util.isNotEmpty(oldKanbanOrderList)) {
            List<EbdfKanbanOrder> newKanbanOrderList = oldKanbanOrderList.stream().peek(n -> {
                        n.setCompId(newLogicCompId);
                        n.setId(IdGenerator.generate());
                    }
            ).collect(Collectors.toList());
            ebCommonkanbanOrderDao.insertList(newKanbanOrderList);
        }
    }

    /**
     * 重命名事件
     * @param user
     * @param request
     * @return
     */
    private Boolean handleRenameEvent(User user, ButtonEventRequestMul request) {
        // The caller's User is copied into a SimpleEmployee, which the rename calls take.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user, simpleEmployee);
        Long viewId = Long.valueOf(request.getIds());
        // Loaded before the rename so the log can record the old name.
        EbdfKanban kanban = ebCommonkanbanDao.selectByPrimaryKey(viewId);

        ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
        // Resolves the final name and label id using the field key ebdf_kanban.name.
        mutilangSetUtil.handleButtonEventRequest(buttonEventRequest, request, simpleEmployee, "ebdf_kanban.name", false);
        String name = buttonEventRequest.getName();
        // The kanban row and the view designer's view name are renamed in two separate calls.
        rename(viewId, name, buttonEventRequest.getNameLabelId(), simpleEmployee);
        ebCommonviewDesignerService.renameViewNameByViewId(viewId, name, simpleEmployee);
        // The description is updated only when the request carries one; a null describe leaves the
        // stored one as it was.
        if(request.getDescribe() != null){
            viewDescribeService.updateViewDescribe(viewId, request.getDescribe(), user);
        }

        Map<String,Object> oldValue = new HashMap<>();
        Map<String,Object> newValue = new HashMap<>();
        oldValue.put("name", kanban.getName());
        newValue.put("name", name);
        String groupId = (request.getThirdPartyFlag() != null && request.getThirdPartyFlag().intValue() == 1) ? "Board_tpa" : "Board";
        // 事件日志记录
        ebCommonkanbanHelper.writeELog("2", SystemEnv.getHtmlLabelName(190308L, "重命名看板视图"), kanban.getObjId(), viewId, name, oldValue, newValue, groupId);
        // Returns true whenever no step throws.
        return true;
    }
}
