package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Maps;
import com.zalmevel.common.component.dao.page.CommonPageSettingsDao;
import com.zalmevel.common.component.entity.pageSetting.Page;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dto.settop.SetTopRuleDto;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.service.SetTopRuleService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonFollowService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
    
    @Autowired
    private CommonPageSettingsDao commonPageSettingsDao;
    @Autowired
    private EbCommonListCommonUtil ebCommonlistCommonUtil;
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private SetTopRuleService setTopRuleService;
    @Autowired
    private VformUtil vformUtil;
    @Qualifier("ebuilderform_EbCommonFollowServiceImpl")
    @Autowired
    private EbCommonFollowService ebCommonfollowService;
    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);
    @Autowired
    private EbdfListFieldBaseService ebdfListFieldBaseService;
    
    @Value("${weaver.ebuilder.form.list.openChildMaxExpandNumLimit:200}")
    private int openChildMaxExpandNumLimit;

    @Override
    public EbCommonListBaseInfoRequestMul getBaseInfo(com.zalmevel.ebuilder.form.common.entity.list.List list, SimpleEmployee user,boolean listInit) {

        if (Util.isEmpty(list)) {
            throw new NoSuchFormOrListException();
        }
        Long objId = list.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if(Objects.isNull(obj)){
            throw new NoSuchFormOrListException();
        }
        // Batch field names are localised for the user before the bean copy, so the request
        // carries the translated JSON; a later refresh by field id may overwrite names again.
        String batchAddFields = ebCommonlistCommonUtil.getFieldI18n(JSONObject.parseArray(list.getBatchAddFields()), user);
        list.setBatchAddFields(batchAddFields);
        String batchEditFields = ebCommonlistCommonUtil.getFieldI18n(JSONObject.parseArray(list.getBatchEditFields()), user);
        list.setBatchEditFields(batchEditFields);
        EbCommonListBaseInfoRequest listBaseInfoRequest = new EbCommonListBaseInfoRequest();
        BeanUtils.copyProperties(list, listBaseInfoRequest);
        if(Objects.nonNull(list.getEnableGroup()) && list.getEnableGroup() == 1){
            listBaseInfoRequest.setEnableGroup(true);
        }
        // A parent field of 0 means none; it is sent as null so the client sees no hierarchy.
        if(list.getSupField()!=null && list.getSupField().equals(0L)){
            listBaseInfoRequest.setSupField(null);
        }
        if(Util.isEmpty(list.getOperatColumnFixation())){
            listBaseInfoRequest.setOperatColumnFixation(0);
        }
        if(Util.isEmpty(list.getExpandLevel())){
            // Default expand level is 1 only for a flat list: open-child mode not set to 1 and no
            // parent field (null or 0). A tree or child list defaults to 0.
            if(!Util.equals(list.getOpenChildList(),1) && (Util.isEmpty(list.getSupField()) || Util.equals(list.getSupField(),0L))){
                listBaseInfoRequest.setExpandLevel(1);
            }else{
                listBaseInfoRequest.setExpandLevel(0);
            }
        }
        if(Util.isEmpty(list.getExpandNumLimit())){
            listBaseInfoRequest.setExpandNumLimit(50);
        }
        // On list init the approval flag, set-top rule, batch edit button and batch field lists
        // are left as copied from the list, so callers reading these must pass listInit false.
        if(!listInit){//列表初始化加载时跳过以下查询
            Long formId = Util.getLongValue(obj.getFormId());
            boolean associatedApproval = ebCommonlistUtil.getAssociatedApproval(user, formId);
            listBaseInfoRequest.setAssociatedApproval(associatedApproval ? 1 : 0);

            loadSetTopRule(list, listBaseInfoRequest, user.getTenantKey());
            handleBatchEditButton(list, listBaseInfoRequest, user);
            handleBatchAddAndEditFields(listBaseInfoRequest, user, list.getObjId());
        }
        EbCommonListBaseInfoRequestMul listBaseInfoRequestMul = new EbCommonListBaseInfoRequestMul();
        // The Mul copy is taken after all defaults and the non-init lookups, so it carries the
        // final values; name, physical flag, module flag and limits are then set only on the Mul
        // object.
        BeanUtils.copyProperties(listBaseInfoRequest, listBaseInfoRequestMul);//先进行一次基本属性转换
        //中文，繁体，英文名称转换
        Map<String, Object> nameMap = packingMultilangsetMap(list.getName(), list.getNameLabelId(),user);//包装多语言返回格式
        if(Util.isNotEmpty(nameMap)){
            listBaseInfoRequestMul.setName(nameMap);
        }
        // OBJ属性配置是否物理表单
        listBaseInfoRequestMul.setPhysical(PhysicalTableUtil.checkIsPhysicalTableByObj(obj));
        boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());
        // Only the value 1 hides the switch button; any other value leaves the edit modal
        // permission as copied.
        if(Objects.equals(list.getHideSwitchButton(),1)){
            JSONObject switchButton = new JSONObject();
            switchButton.put("hideSwitchButton",true);
            listBaseInfoRequestMul.setDefaultDisplayEditModalPermission(switchButton.toJSONString());
        }
        listBaseInfoRequestMul.setEnableMyModule(enableMyModule);
        listBaseInfoRequestMul.setMultiTables(list.getMultiTables());
        // The configured cap (200 unless the property is set) is sent separately from
        // expandNumLimit, which defaults to 50 when unset.
        listBaseInfoRequestMul.setMaxExpandNumLimit(openChildMaxExpandNumLimit);
        if(Util.isEmpty(listBaseInfoRequestMul.getExpandPageType())){
            listBaseInfoRequestMul.setExpandPageType("0");
        }
        if(Util.isEmpty(listBaseInfoRequestMul.getGroupEnableCount())){
            listBaseInfoRequestMul.setGroupEnableCount(0);
        }
        return listBaseInfoRequestMul;
    }

    /*
     * 批量新增或批量修改字段没有保存过时，用主表字段；已保存的按字段id刷新字段名
     */
    private void handleBatchAddAndEditFields(EbCommonListBaseInfoRequest list, SimpleEmployee user, Long objId) {
        String batchAddFields = Util.null2String(list.getBatchAddFields());
        String batchEditFields = Util.null2String(list.getBatchEditFields());
        String type = "display";
        boolean isVirtualForm = false;
        String module = "tableView";
        String isBatchSet = "1";
        List<Map<String, Object>> mainFieldsByObjId = getMainFieldsByObjId(objId, type, user, isVirtualForm,
                list.getId(), module, isBatchSet);
        String fieldsConfig = JSON.toJSONString(mainFieldsByObjId);

        // 拿到所有字段的id对应字段名
        Map<String, String> mainFieldIdFieldNameMap = Util.isEmpty(mainFieldsByObjId) ? Maps.newHashMap()
                : Util.toMap(mainFieldsByObjId,
                        e -> Util.null2String(e.get("fieldId")),
                        e -> Util.null2String(e.get("fieldName")));

        // An empty saved list falls back to every main table field for the batch settings; a saved
        // list keeps its order and entries, and only its names follow the current field.
        if (Util.isEmpty(batchAddFields)) {
            list.setBatchAddFields(fieldsConfig);
        } else {
            // 使用id去取当前应该是的名字
            JSONArray batchAddFieldArray = JSONObject.parseArray(batchAddFields);
            for (Object o : batchAddFieldArray) {
                Map jsonObject = (Map) o;
                String fieldId = Util.null2String(jsonObject.get("fieldId"));
                // Entries whose field id is no longer among the main fields keep their stored name
                // unchanged.
                if (mainFieldIdFieldNameMap.containsKey(fieldId)) {
                    jsonObject.put("fieldName", mainFieldIdFieldNameMap.get(fieldId));
                    jsonObject.put("nameSpan", mainFieldIdFieldNameMap.get(fieldId));
                }
            }
            list.setBatchAddFields(batchAddFieldArray.toJSONString());
        }
        if (Util.isEmpty(batchEditFields)) {
            list.setBatchEditFields(fieldsConfig);
        } else {
            JSONArray batchEditFieldArr = JSONObject.parseArray(batchEditFields);
            for (Object o : batchEditFieldArr) {
                Map jsonObject = (Map) o;
                String fieldId = Util.null2String(jsonObject.get("fieldId"));
                if (mainFieldIdFieldNameMap.containsKey(fieldId)) {
                    jsonObject.put("fieldName", mainFieldIdFieldNameMap.get(fieldId));
                    jsonObject.put("nameSpan", mainFieldIdFieldNameMap.get(fieldId));
                }
            }
            list.setBatchEditFields(batchEditFieldArr.toJSONString());
        }
    }

    /*
     * 设置批量编辑按钮的权限
     */
    private void handleBatchEditButton(com.zalmevel.ebuilder.form.common.entity.list.List list, EbCommonListBaseInfoRequest listBaseInfoRequest,
                                       SimpleEmployee user) {
        Integer batchEditButton = 1;

        Long id = list.getId();
        Long objId = list.getObjId();

        // Only the first button found under this key decides the result.
        List<Button> buttons = buttonDao.getButtonsByButtonKey(objId, new String[]{"batchEditValue"}, user.getTenantKey());
        if (!Util.isEmpty(buttons)) {
            Button button = buttons.get(0);
            if (1 == button.getEnable()) {
                String showPosition = Util.null2String(button.getShowPosition());
                if (!"".equals(showPosition)) {
                    JSONObject jsonObj = JSONObject.parseObject(showPosition);
                    // Positions are stored per list under "<listId>_table". A missing key or a
                    // non-list value leaves the button enabled when it is switched on.
                    String key = id + "_table";
                    if (jsonObj.containsKey(key)) {
                        Object listPosition = jsonObj.get(key);
                        if (listPosition instanceof List) {
                            // An empty position list, or any blank entry in it, turns the button
                            // off; one blank among several is enough.
                            if (((List)listPosition).size() != 0) {
                                for (Object position : (List)listPosition) {
                                    String positionString = Util.null2String(position);
                                    if ("".equals(positionString)) {
                                        batchEditButton = 0;
                                    }
                                }
                            } else {
                                batchEditButton = 0;
                            }
                        }
                    }
                }
            } else {
                batchEditButton = 0;
            }
        } else {
            batchEditButton = 0;
        }

        listBaseInfoRequest.setBatchEditButton(batchEditButton);
    }

    private void loadSetTopRule(com.zalmevel.ebuilder.form.common.entity.list.List list, EbCommonListBaseInfoRequest listBaseInfoRequest, String tenantId) {
        SetTopRuleDto setTopRuleDto = setTopRuleService.getSetTopRuleByListId(list.getId(), tenantId);

        // Assumes the service always returns a rule object for the list, even when no rule was
        // saved.
        String conditionText = setTopRuleDto.getConditionSqlText();
        listBaseInfoRequest.setSetTopRule(conditionText);
        listBaseInfoRequest.setSetTop(list.getSetTop());
        listBaseInfoRequest.setSetTopType(list.getSetTopType());

    }

    /**
     * 更新列表基础属性
     */
    @Elog(module = "form", function ="advancedview", operateType = "2", operateTypeName = "更新表格基础设置", infoMethod = "getBaseInfoLogDetailForUpdate", groupid = "List", groupName = "表格")
    @Override
    public EbCommonListBaseInfoRequest saveBaseInfo(@ElogPrimaryBean EbCommonListBaseInfoRequestMul listBaseInfoRequestMul, SimpleEmployee user) {
        
        // Third-party changes are logged under their own group id so they are kept apart from
        // ordinary list changes.
        if(listBaseInfoRequestMul.getThirdPartyFlag() != null && listBaseInfoRequestMul.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        EbCommonListBaseInfoRequest listBaseInfoRequest = new EbCommonListBaseInfoRequest();
        BeanUtils.copyProperties(listBaseInfoRequestMul, listBaseInfoRequest);
        // The name comes either as a multilingual map, whose alias and label id are used and whose
        // translations are synced, or as a plain string. An empty string leaves the copied name as
        // it was.
        if(listBaseInfoRequestMul.getName() instanceof Map ){
            Map<String,Object> nameMap = (Map<String,Object>)listBaseInfoRequestMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            Long nameLabelId = Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId")));
            listBaseInfoRequest.setName(name);
            list.setNameLabelId(nameLabelId);
            syncMultilangsetValue(nameMap);//更新多语言
        }else if(!StringUtils.isEmpty(listBaseInfoRequestMul.getName())){
            listBaseInfoRequest.setName(Util.null2String(listBaseInfoRequestMul.getName()));
        }
        // This copy runs before the fixes below, so those override any values copied from the
        // request.
        BeanUtils.copyProperties(listBaseInfoRequest, list);

        parseHideSwitchButton(listBaseInfoRequest, list);

        list.setUpdateTime(new Date());
        // Reset to 0 first so that a null or false flag is stored as disabled and not skipped.
        list.setEnableGroup(0);
        if (listBaseInfoRequestMul.getEnableGroup() != null && listBaseInfoRequestMul.getEnableGroup()) {
            list.setEnableGroup(1);
        }
        //列宽为 自动时，后台把固定宽度设置为null，避免误操作问题。
        if ("0".equals(list.getGridWidthType())) {
            list.setGridWidth(null);
        }
        //listModeType为2时，保存时将openChildList的值置空
        if(listBaseInfoRequestMul.getListModeType()!=null && Util.equals(listBaseInfoRequestMul.getListModeType(),2)){
            list.setOpenChildList(null);
        }

        // These parse the request object after the copy into the entity, so any change they make
        // is not written by the update below.
        parseReadState(listBaseInfoRequest);
        parseCondition(listBaseInfoRequest);
        list.setMultiTables(listBaseInfoRequestMul.getMultiTables());
        // List mode type is compared with 2 as a number above but with "2" and "3" as strings
        // here, so which checks match depends on the property's type.
        if(Util.equals("2",listBaseInfoRequestMul.getListModeType()) || Util.equals("3",listBaseInfoRequestMul.getListModeType())){
            list.setMultiTables("");
        }
        int i = ebCommonlistDao.updateBaseInfoById(list);
        // Zero rows updated means the list id does not exist; throwing here stops the page, follow
        // and button updates below.
        if (i <= 0) {
            throw new AppException("更新失败");
        }

        // Only "1" keeps detail fields. Any other value, null included, deletes them, and a
        // failure there is logged without undoing the saved update.
        if(!"1".equals(Util.null2String(list.getSubFormMain()))){//不显示从表字段时删除明细字段
            try {
                ebdfListFieldBaseService.deleteDetailFields(list.getId(), user);
            }catch (Exception e){
                log.error("deleteDetailFields error:{}",e);
            }
        }

        //更新分页设置 start
        Page pageSetting = new Page();
        com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil.initBaseAttr(pageSetting, user);
        // The page setting is stored per list and per employee, so a page size saved here applies
        // only to the user who saved it.
        String pageUid = "e-builder_list_" + list.getId() + "_" + user.getEmployeeId();
        pageSetting.setPageUid(pageUid);
        // With no page size given, the user's existing page setting is left untouched.
        if(Util.isNotEmpty(list.getPageSize())){
            int settingCount = commonPageSettingsDao.queryForPageUid(pageSetting);
            pageSetting.setSize(list.getPageSize());
            if(settingCount > 0){
                commonPageSettingsDao.changePageSettings(pageSetting);
            } else {
                commonPageSettingsDao.addPageSettings(pageSetting);
            }
        }
        //更新分页设置 end

        // 如果启用跟进功能则初始化（虚拟表单除外），后期不关闭配置
        String isShowFollow = list.getIsShowFollow();
        // Following is only ever switched on here; turning the flag off does not disable it.
        // Virtual forms are skipped.
        if ("1".equals(isShowFollow)) {
            Obj obj = objDao.getObjInfoByListId(list.getId(),user.getTenantKey());
            if(!VformUtil.checkVformByObj(obj)){
                ebCommonfollowService.isEnableFollow(obj.getId(), 1, null, user);
            }
        }

        // 刷新按钮
        flushButton(list.getId(), user.getTenantKey());

        // The object id is not part of the request, so it is read back before publishing, letting
        // event listeners see which object changed.
        Long objId = ebCommonlistDao.getObjIdByListId(list.getId(),user.getTenantKey());
        list.setObjId(objId);
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        return listBaseInfoRequest;
    }
}
