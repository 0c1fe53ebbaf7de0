/*
 * Links an NList component config to a list record, writing the list id back into the config's
 * "ebListId" entry as a string. A DELETE operation soft-deletes the configured list and returns. A
 * mobile component with a related component reuses that component's list id. Otherwise the dataset
 * gets a detail-table flag, a main-table id and a default ebuilderDataConfig. A config with no
 * list id gets a new hidden list and view-designer record. One that has a list id gets its name,
 * filter, follow flag and object id updated, and its designer record synced. onQuery returns null
 * and replace does nothing.
 */
package com.zalmevel.ebuilder.form.base.nList;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigDto;
import com.zalmevel.ebuilder.designer.api.rest.enums.Operation;
import com.zalmevel.ebuilder.form.base.annotation.EbFunction;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.nList.dto.NListConfigDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.enums.EbFunctionEnum;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonFollowService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

/**
 * @Description nListCompId转ebListId
 */
@Component
@Order(Integer.MIN_VALUE)
@EbFunction(EbFunctionEnum.nListCompId2ListId)
public class NListCompId2ListIdAdvice implements INListConfigAdvice {


    @Autowired
    private ListBaseService listBaseService;
    @Autowired
    private ViewDesignerBaseService viewDesignerBaseService;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private VformUtil vformUtil;
    @Qualifier("ebuilderform_EbCommonFollowServiceImpl")
    @Autowired
    private EbCommonFollowService ebCommonfollowService;
    @Autowired
    private NListUtil nListUtil;


    @Override
    public void onSave(NListConfigDto rawConfig) {
        if (rawConfig == null || rawConfig.getConfig() == null) {
            return;
        }
        // A delete ends the save here, and the result of deleteVirtualList is ignored.
        if (rawConfig.getOperation() != null && rawConfig.getOperation() == Operation.DELETE) {
            deleteVirtualList(rawConfig);
            return;
        }
        SimpleEmployee user = UserUtils.getCurrentEmp();
        String compId = rawConfig.getCompId();
        Long listId = NListUtil.getListIdByConfig(rawConfig.getConfig());
        ConfigDto relationComp = rawConfig.getRelationComp();
        Long relationCompListId = relationComp == null ? null : NListUtil.getListIdByConfig(relationComp.getConfig());
        //如果是移动端生成的listId,那么直接以pc端关联的listId
        if (rawConfig.getTerminalType() == TerminalType.MOBILE && Util.isNotEmpty(relationCompListId)) {
            // A mobile component that has a related list id reuses that id, so no list or designer
            // record is made, and its dataset is left as it is.
            rawConfig.getConfig().put("ebListId", Util.null2String(relationCompListId));
            return;
        }
        Map<String, Object> dataset = (Map<String, Object>) rawConfig.getConfig().get("dataset");
        if (Util.isNotEmpty(dataset)) {
            Long objId = NListUtil.getObjIdByConfig(rawConfig.getConfig());
            if (Util.isNotEmpty(objId)) {
                Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
                // When the object id matches no main object, it is looked up as a sub-form; if one
                // is found, the dataset is marked as a detail table and mainTableId is set to the
                // parent object id as a string.
                if (Util.isEmpty(obj)) {
                    //说明是明细表的objId
                    EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, user.getTenantKey());
                    if (Util.isNotEmpty(ebSubFormInfo)) {
                        dataset.put("detailTable", true);
                        //找到明细表的主表的objId
                        dataset.put("mainTableId", Util.null2String(ebSubFormInfo.getObjId()));
                    }
                }
            }
            // A default of {type: "FORM", dataSetup: {}} is added only when the dataset has no
            // ebuilderDataConfig.
            if (Util.isEmpty(dataset.get("ebuilderDataConfig"))) {
                Map<String, Object> ebuilderDataConfig = new HashMap<>();
                Map<String, Object> dataSetup = new HashMap<>();
                ebuilderDataConfig.put("dataSetup", dataSetup);
                ebuilderDataConfig.put("type", "FORM");
                dataset.put("ebuilderDataConfig", ebuilderDataConfig);
            }
        }

        //虚拟listId为空，需要插入一条list数据
        if (Util.isEmpty(listId)) {
            ListPO virtualList = createVirtualList(rawConfig, user);
            if (virtualList != null) {
                // If creation returned null, ebListId is not set.
                rawConfig.getConfig().put("ebListId", virtualList.getId().toString());
            }
        }
        //更新list
        if (Util.isNotEmpty(listId)) {
            // Only the id, the tenant and the fields set below are filled on this entity.
            ListPO list = new ListPO();
            list.setId(listId);
            list.setTenantKey(user.getTenantKey());
            //是否显示原有的标题(显示那就是值是string,不显示名称是map)
            Object titleValue = rawConfig.getConfig().get("title");
            if (titleValue instanceof Map) {
                Map titleMap = (Map) titleValue;
                list.setName(Util.null2String(titleMap.get("nameAlias")));
                // The label id is set only when the title map holds nameAliasLabelId.
                if (titleMap.get("nameAliasLabelId") != null) {
                    list.setNameLabelId(Util.getLongValue(titleMap.get("nameAliasLabelId")));
                }
            } else {
                list.setName(Util.null2String(titleValue));
            }
            //是否显示关注
            boolean isShowFollow = Boolean.parseBoolean(Util.null2String(rawConfig.getConfig().get("isShowFollow")));
            String conditionData = "";
            // With no filter in the config, the condition data is saved as an empty string.
            if(!(rawConfig.getConfig().get("filter") == null)){
               conditionData = JSONUtil.stringify(rawConfig.getConfig().get("filter"));
            }
            list.setConditionData(conditionData);
            list.setUpdateTime(DateUtils.getCurrentTimestamp());
            list.setIsShowFollow(isShowFollow ? "1" : "0");
            Long objId = nListUtil.getMainTableObjIdByConfig(rawConfig.getConfig(), user.getTenantKey());
            list.setObjId(objId);
            //同步设计器记录的objId
            UpdateWrapper<ViewDesignerPO> updateWrapper = new UpdateWrapper<>();
            // Matches live nListView designer rows of this tenant whose viewId is the list id;
            // createVirtualList gives its row viewId equal to the list id, so that row is found
            // here.
            updateWrapper.lambda().set(ViewDesignerPO::getObjId, objId)
                    .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp())
                    .eq(ViewDesignerPO::getViewId, listId)
                    .eq(ViewDesignerPO::getViewType, "nListView")
                    .eq(BaseEntity::getDeleteType, 0)
                    .eq(BaseEntity::getTenantKey, user.getTenantKey());
            viewDesignerBaseService.update(updateWrapper);
            listBaseService.updateById(list);
            // Following is only switched on here; a false flag leads to no call.
            enableObjAttention(isShowFollow, list, user);
        }
    }

    /**
     * Loads the object behind the list and calls isEnableFollow with 1 for it, but only when
     * VformUtil does not report it as a vform object.
     */
    private void enableObjAttention(boolean isShowFollow, ListPO list, SimpleEmployee user) {
        if (isShowFollow) {
            Obj obj = objDao.getObjInfoByListId(list.getId(), user.getTenantKey());
            boolean isVform = vformUtil.checkVformByObj(obj);
            if (!isVform) {
                ebCommonfollowService.isEnableFollow(obj.getId(), 1, null, user);
            }
        }
    }

    @Override
    public Map<String, Object> onQuery(NListConfigDto rawConfig) {
        // Always null, so this advice adds nothing to query results.
        return null;
    }

    /**
     * Soft delete: sets deleteType and isDelete to 1 and refreshes the update time for the list id
     * within the user's tenant. It returns false when the config has no list id. The view-designer
     * record is not touched.
     */
    private boolean deleteVirtualList(NListConfigDto rawConfig) {
        Long listId = NListUtil.getListIdByConfig(rawConfig.getConfig());
        if (Util.isNotEmpty(listId)) {
            SimpleEmployee user = UserUtils.getCurrentEmp();
            UpdateWrapper<ListPO> updateWrapper = new UpdateWrapper<>();
            updateWrapper.lambda().set(BaseEntity::getDeleteType, 1)
                    .set(ListPO::getIsDelete, 1)
                    .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp())
                    .eq(BaseEntity::getId, listId)
                    .eq(BaseEntity::getTenantKey, user.getTenantKey());
            return listBaseService.update(updateWrapper);
        }

        return false;
    }

    private ListPO createVirtualList(NListConfigDto rawConfig, SimpleEmployee user) {
        Map<String, Object> config = rawConfig.getConfig();
        //1.创建list
        Long objId = nListUtil.getMainTableObjIdByConfig(config, user.getTenantKey());
        // A missing or negative main-table object id means no records are created.
        if (Util.isEmpty(objId) || objId < 0) {
            return null;
        }
        String viewName = Util.null2String(config.get("title"));
        // One generated id serves as the designer record's id, its viewId and the list's id, which
        // ties the two records together.
        long listId = IdGenerator.generate();
        Map<String, String> comMap = new HashMap<>();
        TerminalType terminalType = rawConfig.getTerminalType();
        // The current terminal maps to compId and the other one to refCompId; for a PC save that
        // gives {"pc": compId, "mobile": refCompId}, and any non-PC terminal uses "pc" as the
        // other key.
        comMap.put(terminalType.name().toLowerCase(), rawConfig.getCompId());
        String otherTerminalType = TerminalType.PC.name().toLowerCase();
        if (terminalType == TerminalType.PC) {
            otherTerminalType = TerminalType.MOBILE.name().toLowerCase();
        }
        comMap.put(otherTerminalType, rawConfig.getRefCompId());
        ViewDesignerPO viewDesigner = new ViewDesignerPO();
        viewDesigner.setId(listId);
        viewDesigner.setViewName(viewName);
        viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
        viewDesigner.setCreator(user.getEmployeeId());
        viewDesigner.setViewId(listId);
        viewDesigner.setViewType("nListView");
        viewDesigner.setPageId(rawConfig.getPageId());
        viewDesigner.setObjId(objId);
        viewDesigner.setTenantKey(user.getTenantKey());
        viewDesigner.setDeleteType(0);
        viewDesigner.setCompStr(JSON.toJSONString(comMap));
        // The designer record is saved before the list record.
        viewDesignerBaseService.save(viewDesigner);

        ListPO virtualList = new ListPO();
        virtualList.setId(listId);
        virtualList.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
        virtualList.setCreator(user.getEmployeeId());
        virtualList.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
        virtualList.setTenantKey(user.getTenantKey());
        virtualList.setDeleteType(0);
        virtualList.setName(viewName);
        //默认分页行数
        virtualList.setPageSize(10);
        //处理过
        virtualList.setProcessed(1);
        virtualList.setThirdPartyFlag(0);
        // NListHide makes NListButton2ListAdvice skip button syncing for this list.
        virtualList.setViewType(EBListType.NListHide);
        virtualList.setObjId(objId);
        String conditionData = "";
        // The filter is handled as in the update branch: absent means an empty string.
        if(!(rawConfig.getConfig().get("filter") == null)){
            conditionData = JSONUtil.stringify(rawConfig.getConfig().get("filter"));
        }
        virtualList.setConditionData(conditionData);
        boolean saved = listBaseService.save(virtualList);
        // The list is returned only when the save reports success; otherwise null.
        return saved ? virtualList : null;
    }

    @Override
    public void replace(NListConfigDto rawConfig) {
    }
}
