/*
 * Manages gantt views stored in ebdf_gantt_chart: creating, listing, renaming, copying and
 * soft-deleting them, with every lookup and update scoped by tenant key. execute turns a button
 * event into a rename, copy or delete. Each path also keeps in step the linked view-designer row,
 * the page layout held behind FormPageLayoutRestRPCService, the view description and the
 * multilingual labels, then writes an operation log through the kanban helper. All creation goes
 * through the six-argument addGantt; the copy path passes it the source row so the new row gets
 * its own copy of the name label.
 */
package com.zalmevel.ebuilder.form.view.gantt.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.common.util.Util;
import com.zalmevel.ebuilder.form.base.entity.viewlist.ViewList;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.client.entity.kanban.KanbanInfoVo;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.gantt.dao.EbCommonGanttDao;
import com.zalmevel.ebuilder.form.view.gantt.dao.po.EbCommonGanttPO;
import com.zalmevel.ebuilder.form.view.gantt.service.EbCommonIViewService;
import com.zalmevel.ebuilder.form.view.kanban.utils.EbCommonKanbanHelper;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ebuilderform_EbCommonGanttViewService")
@AopClass
public class EbCommonGanttViewService extends EbBaseServiceImpl<EbCommonGanttDao, EbCommonGanttPO> implements EbCommonIViewService, MultilangSetService {

    private final static Logger logger = LoggerFactory.getLogger(EbCommonGanttViewService.class);
    /**
     * Reads and inserts use this DAO directly, while the soft delete and the renames run through
     * the update method inherited from EbBaseServiceImpl.
     */
    @Autowired
    private EbCommonGanttDao           ebCommonganttDao;
    @Autowired
    private EbCommonViewDesignerDao    ebCommonviewDesignerDao;
    @Autowired
    private MutilangSetUtil            mutilangSetUtil;
    @Autowired
    private EbCommonKanbanHelper ebCommonkanbanHelper;
    @Qualifier("ebuilderform_EbCommonViewDesignerServiceImpl")
    @Autowired
    private EbCommonViewDesignerService ebCommonviewDesignerService;
    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;
    @Autowired
    private ViewDescribeService viewDescribeService;

    @Override
    public void saveView(SimpleEmployee user, Long appId, Long id, String viewName) {
        this.addGantt(user, appId, id, viewName);
    }

    @Override
    public void saveView(SimpleEmployee user, Long appId, Long id, String viewName, int thirdPartyFlag) {
        // Same as above, but stores the given thirdPartyFlag, which also picks the log group: 1
        // gives "Gantt_tpa".
        this.addGantt(user, null, appId, id, viewName, thirdPartyFlag);
    }


    @Override
    public List<ViewList> getViewList(String tenantKey, Long objId) {
        return ebCommonganttDao.getViewList(tenantKey, objId, 0);
    }

    /**
     * Dispatches on the request type: "2" rename, "3" copy, "4" delete; any other type returns an
     * empty map. Rename and delete put their Boolean under "res", while copy replaces the map with
     * its own "res" and "pageId". The transaction covers the handlers, so an exception escaping
     * them rolls back the local database writes.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public Map<String, Object> execute(User user, ButtonEventRequestMul buttonEventRequestMul) {
        Map<String, Object> res = new HashMap<>();
        String type = buttonEventRequestMul.getType();
        if ("2".equals(type)) {
            Boolean flag = this.handleRenameEvent(user, buttonEventRequestMul);
            res.put("res", flag);
        } else if ("3".equals(type)) {
            res = this.handleCopyEvent(user,buttonEventRequestMul);
        } else if ("4".equals(type)) {
            Boolean flag = this.handleDeleteEvent(user, buttonEventRequestMul);
            res.put("res", flag);
        }
        return res;
    }

    /**
     * Soft-deletes one view, so ids must hold a single numeric id; Long.valueOf throws on anything
     * else. The row is read first so its name and obj_id can go into the log. If no row matches
     * this tenant, gantt is null and gantt.getId() throws before anything is changed.
     */
    private Boolean handleDeleteEvent(User user, ButtonEventRequestMul request) {
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user,simpleEmployee);
        Long id = Long.valueOf(request.getIds());
        EbCommonGanttPO gantt = getGanttById(id, user.getTenantKey());
        Long viewId = gantt.getId();
        UpdateWrapper<EbCommonGanttPO> uw = new UpdateWrapper<>();
        // Marks the row with delete_type 1 instead of removing it, and only when the tenant
        // matches.
        uw.lambda().eq(EbCommonGanttPO::getId, id).eq(EbCommonGanttPO::getTenantKey, user.getTenantKey()).set(EbCommonGanttPO::getDeleteType, Integer.valueOf(1)).set(EbCommonGanttPO::getUpdateTime, new Timestamp(System.currentTimeMillis()));
        this.update(uw);
        // Passes the same view id to the designer service's delete, so the designer data follows
        // the row.
        ebCommonviewDesignerService.deleteViewDesignerByType(user, Collections.singletonList(viewId));
        // A request flag of exactly 1 logs under "Gantt_tpa"; null or any other value logs under
        // "Gantt".
        String groupId = (request.getThirdPartyFlag()!=null&&request.getThirdPartyFlag()==1) ? "Gantt_tpa" : "Gantt";
        // The first writeELog argument is the operation code used across this class: "1" create,
        // "2" rename, "3" delete, "4" copy.
        ebCommonkanbanHelper.writeELog("3", SystemEnv.getHtmlLabelName(190321L, "删除甘特图"), gantt.getObjId(),
                id, gantt.getShowName(), null, null, groupId, SystemEnv.getHtmlLabelName(190322L, "甘特图"));

        return true;
    }

    private Map<String, Object> handleCopyEvent(User user, ButtonEventRequestMul request) {
        // The multilingual and copy helpers downstream take a SimpleEmployee, so the matching
        // properties of the User are copied over.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user,simpleEmployee);
        Long id = Long.valueOf(request.getIds());

        ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
        // Fills buttonEventRequest's name from the request. Unlike rename, it passes an empty
        // column and true. An empty result makes copyGantt build a default name.
        mutilangSetUtil.handleButtonEventRequest(buttonEventRequest,request,simpleEmployee,
                "",true);
        String name = buttonEventRequest.getName();
        Map<String, Object> map = this.copyGantt(id,simpleEmployee,name, Util.getIntValue(request.getThirdPartyFlag(),0));
        return map;
    }

    private Map<String, Object> copyGantt(Long id, SimpleEmployee user, String name) {
        return this.copyGantt(id, user, name, 0);
    }

    /**
     * Copies a view in this order: read the source row and its designer row, copy the page layout
     * under a fresh page id, insert the new gantt row, map each terminal type to its first
     * component id, insert the new designer row, copy the description, then log. Any exception is
     * logged and becomes res=false and pageId "-1". On success, res is whatever the page-copy RPC
     * reported and pageId is the new page id as a string.
     */
    private Map<String, Object> copyGantt(Long id, SimpleEmployee user, String name, int thirdPartyFlag) {
        Map<String, Object> result = new HashMap<>();
        EbCommonGanttPO gantt = getGanttById(id, user.getTenantKey());
        // An empty name falls back to the source name plus "-" and the localized copy label; for
        // example, source "Plan" gives "Plan-" followed by that label.
        name = Util.isEmpty(name) ? gantt.getShowName()+"-"+ SystemEnv.getHtmlLabelName(190293L, "复制") : name;
        Map<String, Object> comMap = new HashMap<>();
        // 复制ebdf_view_designer的数据
        // 1. 根据id 找到view_desinger 得到pageId
        // 2. 调用formPageLayoutRestRPCService copyByPage新建一个pageId
        // 3. 调用addGantt 新建一个数据返回viewId
        // 4.写入view_desinger
        boolean flag;
        Long newPageId;
        try {
            Long viewId = gantt.getId();
            ViewDesigner viewDesigner = ebCommonviewDesignerDao.selectByPrimaryKey(viewId, user.getTenantKey());
            Long pageId = viewDesigner.getPageId();
            // Both new ids are generated up front so the page copy, the gantt row and the designer
            // row all point at the same page and view.
            newPageId = IdGenerator.generate();
            Long newViewId = IdGenerator.generate();
            WeaResult<Boolean> copyResult = formPageLayoutRestRPCService.copyByPage(pageId, newPageId);
            // An empty RPC result counts as a failed copy, but the remaining steps still run; res
            // only reports this flag.
            flag = Util.isEmpty(copyResult) ? false : copyResult.getData();
            EbCommonGanttPO newGantt = addGantt(user, gantt, gantt.getObjId(), newViewId, name, thirdPartyFlag);
            // An empty layout result leaves the list empty, so compStr is stored as an empty JSON
            // object.
            List<PageLayoutEntity> newPage = com.zalmevel.ebuilder.form.common.utils.Util.isEmpty(formPageLayoutRestRPCService.getLayoutByPageId(newPageId)) ? new ArrayList<>() : formPageLayoutRestRPCService.getLayoutByPageId(newPageId).getData();
            for (PageLayoutEntity pageLayoutEntity : newPage) {
                TerminalType terminalType = pageLayoutEntity.getTerminalType();
                List<LayoutComponentEntity> comps = pageLayoutEntity.getComps();
                // Only the first component of each terminal layout is recorded; a layout with no
                // components throws here and ends in the catch below.
                String compId = comps.get(0).getId();
                // Keys are lower-cased terminal type names, so the PC layout yields the "pc" key
                // that getInfo reads back.
                comMap.put(terminalType.name().toLowerCase(), compId);
            }
            ViewDesigner record = new ViewDesigner();
            record.setId(IdGenerator.generate());
            record.setCreateTime(DateUtils.getCurrentTimestamp());
            record.setCreator(user.getEmployeeId());
            record.setViewId(newViewId);
            record.setViewType("ganttView");
            record.setPageId(newPageId);
            record.setCompStr(JSON.toJSONString(comMap));
            // obj_id and name come from the inserted row, so the designer row carries the name as
            // resolved by the multilingual step in addGantt.
            record.setObjId(newGantt.getObjId());
            record.setViewName(newGantt.getShowName());
            record.setTenantKey(user.getTenantKey());
            record.setDeleteType(0);
            ebCommonviewDesignerDao.insertSelective(record);

            // 视图描述
            viewDescribeService.copyViewDescribe(viewId, newViewId, user);
            String groupId = thirdPartyFlag == 1 ? "Gantt_tpa" : "Gantt";
            // The entry is keyed to the source id, with the source row and the new designer row
            // passed in the old-value and new-value positions.
            ebCommonkanbanHelper.writeELog("4", SystemEnv.getHtmlLabelName(190323L, "复制甘特图"), record.getObjId(), id, gantt.getShowName(), gantt, record, groupId,
                    SystemEnv.getHtmlLabelName(190322L, "甘特图"));
        } catch (Exception e) {
            // Catching here makes a failed copy return a result map instead of propagating out of
            // execute.
            logger.error(e.getMessage(), e);
            flag = false;
            newPageId = -1L;
        }
        result.put("res", flag);
        result.put("pageId", Util.null2String(newPageId));

        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void rename(Long id, String viewName, SimpleEmployee user) {
        this.rename(id, viewName, null, user);
    }

    /**
     * Updates only the name, update time and label id of the tenant's row. The three-argument form
     * passes null, which writes null into show_name_label_id. No error is raised when no row
     * matches.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void rename(Long id, String viewName, Long viewNameLabelId, SimpleEmployee user) {
        UpdateWrapper<EbCommonGanttPO> updateWrapper = new UpdateWrapper<>();
        updateWrapper.lambda()
            .eq(EbCommonGanttPO::getId, id)
            .eq(EbCommonGanttPO::getTenantKey, user.getTenantKey())
            .set(EbCommonGanttPO::getShowName, viewName)
            .set(EbCommonGanttPO::getUpdateTime, DateUtils.getCurrentTimestamp())
            .set(EbCommonGanttPO::getShowNameLabelId, viewNameLabelId);
        this.update(updateWrapper);
    }

    /**
     * Builds the view info. Gantt fields are copied onto the vo by matching property names, then
     * the page id and the PC component id come from the designer row's compStr map. A missing
     * compStr yields an empty map and a null compId; a missing gantt or designer row throws.
     */
    @Override
    public KanbanInfoVo getInfo(SimpleEmployee user, Long viewId) {
        // 根据ViewId找到Gantt得到PageId，用PageId得到PC的compId
        EbCommonGanttPO gantt = getGanttById(viewId, user.getTenantKey());
        ViewDesigner viewdesigner = ebCommonviewDesignerDao.selectByPrimaryKey(viewId, user.getTenantKey());
        Map<String, String> compMap = Optional.ofNullable(JSON.parseObject(viewdesigner.getCompStr(), Map.class)).orElse(new HashMap<>());
        String compId = compMap.get("pc");
        KanbanInfoVo vo = new KanbanInfoVo();
        BeanUtils.copyProperties(gantt, vo);
        vo.setViewId(gantt.getId());
        vo.setPageId(viewdesigner.getPageId());
        vo.setCompId(compId);
        vo.setCheckedConfigs(getCheckedConfigs(viewdesigner.getPageId(), compId));
        return vo;
    }

    /**
     * Reports which of seven config sections are non-empty in the component's stored config, in
     * the fixed key order below. For example, a config with only filter and buttons filled gives
     * ["filter","buttons"]. A failed RPC, a missing component or bad JSON is logged and yields the
     * list built so far, normally empty.
     */
    private List<String> getCheckedConfigs(Long pageId, String compId) {
        List<String> checkedConfigs = new ArrayList<>();
        try {
            WeaResult<LayoutComponentEntity> component = formPageLayoutRestRPCService.getComponentById(pageId, compId);
            LayoutComponentEntity componentData = component.getData();
            String config = componentData.getConfig();
            if (Util.isNotEmpty(config)) {
                Map<String,Object> configMap = JSONUtil.parse(config, Map.class);
                if(Util.isNotEmpty(configMap)) {
                    List<String> keys = Arrays.asList("setting", "field", "filter", "order", "searchConditions", "buttons", "convert");
                    for (String key : keys) {
                        if(Util.isNotEmpty(configMap.get(key))) {
                            checkedConfigs.add(key);
                        }
                    }
                }
            }
        }catch (Exception e) {
            logger.error("====> getComponentById failed: {0}", e);
        }
        return checkedConfigs;
    }

    @Override
    public Map<String, Object> preview(SimpleEmployee user, Long viewId) {
        return null;
    }

    /**
     * Renames one view and everything that shows its name. The old name is read before the rename
     * so it can be logged as the old value. The steps run in this order: multilingual name
     * resolution, the row update, the component setting name unless the request comes from
     * "settingConfig", the designer row name, the optional description, and finally the log.
     */
    private Boolean handleRenameEvent(User user, ButtonEventRequestMul request) {
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user,simpleEmployee);
        Long viewId = Long.valueOf(request.getIds());
        EbCommonGanttPO gantt = getGanttById(viewId, user.getTenantKey());
        ButtonEventRequest buttonEventRequest = new ButtonEventRequest();
        mutilangSetUtil.handleButtonEventRequest(buttonEventRequest,request,simpleEmployee,
                "ebdf_gantt_chart.show_name",false);
        String name = buttonEventRequest.getName();
        this.rename(viewId, name, buttonEventRequest.getNameLabelId(), simpleEmployee);
        if (!"settingConfig".equals(request.getFrom())) {
            updateConfigSettingName(viewId, name, simpleEmployee);
        }
        ebCommonviewDesignerService.renameViewNameByViewId(viewId, name, simpleEmployee);
        // 更新描述
        if(request.getDescribe() != null) {
            viewDescribeService.updateViewDescribe(viewId, request.getDescribe(), user);
        }
        Map<String, Object> oldValue = new HashMap<>();
        Map<String, Object> newValue = new HashMap<>();
        oldValue.put("name", gantt.getShowName());
        newValue.put("name", name);
        String groupId = (request.getThirdPartyFlag()!=null&&request.getThirdPartyFlag()==1) ? "Gantt_tpa" : "Gantt";
        ebCommonkanbanHelper.writeELog("2", SystemEnv.getHtmlLabelName(190324L, "重命名甘特图"),
                gantt.getObjId(), viewId, name, oldValue, newValue, groupId, SystemEnv.getHtmlLabelName(190322L, "甘特图"));
        return true;
    }

    /**
     * Writes the new name into the "setting" section of every non-empty component on every
     * terminal layout of the view's page, and saves that section back through the RPC. RPC and
     * parse failures are only logged, so the rename still succeeds. The designer lookup sits
     * outside the try, so a missing designer row throws and rolls back execute's transaction.
     */
    private void updateConfigSettingName(Long id, String viewName, SimpleEmployee user) {
        ViewDesigner viewDesigner = ebCommonviewDesignerDao.selectByPrimaryKey(id, user.getTenantKey());
        Long pageId = viewDesigner.getPageId();
        try {
            WeaResult<List<PageLayoutEntity>> newPageResult = formPageLayoutRestRPCService.getLayoutByPageId(pageId);
            List<PageLayoutEntity> pageResultData = newPageResult.getData();
            for (PageLayoutEntity pageLayoutEntity : pageResultData) {
                List<LayoutComponentEntity> comps = pageLayoutEntity.getComps();
                for (LayoutComponentEntity componentData : comps) {
                    if(Util.isNotEmpty(componentData)) {
                        Map<String,Object> configMap = componentData.getConfigMap();
                        String compId = componentData.getId();
                        if(Util.isNotEmpty(configMap.get("setting"))) {
                            Map<String, Object> setting = (Map<String, Object>) configMap.get("setting");
                            setting.put("name", viewName);
                            UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());
                            formPageLayoutRestRPCService.updateConfigByKey(pageId, compId, "setting", JSONUtil.stringify(setting));
                        }
                    }
                }
            }
        }catch (Exception e) {
            logger.error("getComponentById==<<<"+e.getMessage()+","+ExceptionUtils.getStackTrace(e),e);
        }
    }


    /**
     * Creates a fresh view with no source row and a third-party flag of 0.
     */
    private EbCommonGanttPO addGantt(SimpleEmployee user, Long objId, Long id, String name) {
        return addGantt(user, null, objId, id, name, 0);
    }

    /**
     * Returns null when no row has this id under this tenant, so an id belonging to another tenant
     * is never found.
     */
    private EbCommonGanttPO getGanttById(Long id, String tenantKey) {
        LambdaQueryWrapper<EbCommonGanttPO> qw = new LambdaQueryWrapper<>();
        qw.eq(EbCommonGanttPO::getId, id).eq(EbCommonGanttPO::getTenantKey, tenantKey);
        return ebCommonganttDao.selectOne(qw);
    }

    @Deprecated
    private EbCommonGanttPO addGantt(SimpleEmployee user, Long objId, Long id, String name, int thirdPartyFlag) {
        throw new NotImplementedException();
    }
    /**
     * Inserts a gantt row with the caller's id and logs the creation. If the multilingual helper
     * returns a name map, the stored name becomes its nameAlias, the label id becomes its
     * nameAliasLabelId, and the values are synced. When copying, srcgantt is given and the label
     * id is replaced by a fresh copy of the source's label, so the two views do not share one
     * label. The row is returned so callers can read the resolved name and obj_id.
     */
    private EbCommonGanttPO addGantt(SimpleEmployee user, EbCommonGanttPO srcgantt, Long objId, Long id, String name, int thirdPartyFlag) {
        EbCommonGanttPO record = new EbCommonGanttPO();
        Map<String, Object> nameMap = mutilangSetUtil.getMultilangNameMap(name, user);
        if (Util.isNotEmpty(nameMap)) {
            name = Util.null2String(nameMap.get("nameAlias"));
            record.setShowNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            this.syncMultilangsetValue(nameMap);
        }
        record.setId(id);
        record.setTenantKey(user.getTenantKey());
        record.setCreator(user.getEmployeeId());
        record.setUpdateTime(DateUtils.getCurrentTimestamp());
        record.setCreateTime(DateUtils.getCurrentTimestamp());
        record.setObjId(objId);
        record.setShowName(name);
        if(srcgantt != null) {
            Long showNameLabelId = mutilangSetUtil.copyMultilangeSetV2(srcgantt.getShowNameLabelId(),
                    user.getEmployeeId(), user.getTenantKey());
            record.setShowNameLabelId(showNameLabelId);
        }
        record.setThirdPartyFlag(thirdPartyFlag);
        ebCommonganttDao.insert(record);
        // A description is attached only when the current thread's parameter data carries a
        // non-null "describe" entry.
        Map<String,Object> paramMap = com.zalmevel.ebuilder.form.base.utils.DescribeThreadLocalUtil.getParamData();
        if(paramMap!=null&&paramMap.get("describe")!=null){
            viewDescribeService.addViewDescribe(id, paramMap.get("describe"), user);
        }
        // The creation log label is looked up with the user's language id and tenant.
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String groupId = (thirdPartyFlag==1) ? "Gantt_tpa" : "Gantt";
        ebCommonkanbanHelper.writeELog("1", SystemEnv.getHtmlLabelName(56729L, languageId, user.getTenantKey(), "新建甘特图"), objId, id, name, null, record, groupId,
                SystemEnv.getHtmlLabelName(190322L, "甘特图"));
        return record;
    }

}
