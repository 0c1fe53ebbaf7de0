package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.enums.TableNameEnum;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldActionMul;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldMul;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.framework.util.JsonUtil;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {
    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private EbCommonListLogUtil ebCommonlogUtil;
    @Autowired
    private EbCommonListFieldDao ebCommonlistFieldDao;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private VirtualFormDao virtualFormDao;
    @Autowired
    private EbCommonListFieldActionDao ebCommonlistFieldActionDao;
    @Autowired
    private VformUtil vformUtil;

    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);
    @Autowired
	private MutilangSetUtil mutilangSetUtil;
    
	@Autowired
	private MoveObjUtil moveObjUtil;
	
    private void updateListMergeColumn(com.zalmevel.ebuilder.form.common.entity.list.List list, List<ListField> fields, EbCommonListFieldRequestMul listFieldRequest) {
        try {
            Map<Long, Long> fieldIdAndListFieldIdMap = new HashMap<>();
            for (ListField field: fields) {
                if (Util.isNotEmpty(field.getId())) {
                    // Top-level fields only enter the map once they have a list-field id. Sub
                    // fields are added with whatever id they carry.
                    fieldIdAndListFieldIdMap.put(field.getFieldId(), field.getId());
                }
                if (Util.isNotEmpty(field.getSubFieldList())) {
                    // Collectors.toMap throws on a duplicate sub fieldId, and also when a sub
                    // field's id is null. That exception lands in the catch below, so the merge
                    // info is not saved.
                    Map<Long, Long> subIdAndFieldIdMap = field.getSubFieldList().stream().collect(Collectors.toMap(ListField::getFieldId, ListField::getId));
                    fieldIdAndListFieldIdMap.putAll(subIdAndFieldIdMap);
                }
            }
            List< Map<String,Object> > mergeColumnInfoList = (List< Map<String,Object> >)Optional.ofNullable(listFieldRequest.getMergeColumnInfoList()).orElse(new ArrayList<>());
            for (Map<String,Object> fieldInfo : mergeColumnInfoList) {
                // A depth of 3 walks the merge info itself plus two nested subFieldList levels
                // beneath it. Anything deeper is left untouched.
                setSubListId(fieldInfo, fieldIdAndListFieldIdMap, 3);
            }
            String mergeColumnInfo = JSONUtil.stringify(mergeColumnInfoList);
            list.setMergeColumnInfo(mergeColumnInfo);
            listFieldRequest.setMergeColumnInfo(mergeColumnInfo);
            Integer hasMerge = Util.isEmpty(listFieldRequest.getHasMerge()) ? 0 : listFieldRequest.getHasMerge();
            list.setHasMerge(hasMerge);
            ebCommonlistDao.update(list);
        }catch (Exception e){
            log.error("合并列信息存储异常", e);
        }
    }

    /**
     * Recursion stops when deep reaches 0. Each nested subFieldList is visited with deep - 1.
     */
    private void setSubListId(Map<String, Object> fieldInfo, Map<Long, Long> fieldIdAndListFieldIdMap, Integer deep) {
        if (deep <=0 ){
           return;
        }
        Object subFieldList = fieldInfo.get("subFieldList");
        if (Util.isNotEmpty(subFieldList)) {
            List<LinkedHashMap> subFields = JsonUtil.parseList(subFieldList, LinkedHashMap.class);
            for (LinkedHashMap<String, Object> linkedHashMap : subFields) {
                Object id = linkedHashMap.get("id");
                // Only entries without an id are filled in, looked up by fieldId. An unmatched
                // fieldId yields a null from the map, which is stored after null2String.
                if (Util.isEmpty(id)) {
                    Long fieldId = Util.getLongValue(linkedHashMap.get("fieldId"));
                    Long listFieldId = fieldIdAndListFieldIdMap.get(fieldId);
                    linkedHashMap.put("id", Util.null2String(listFieldId));
                }
                Object subSubFieldList = linkedHashMap.get("subFieldList");
                if (Util.isNotEmpty(subSubFieldList)) {
                    setSubListId(linkedHashMap, fieldIdAndListFieldIdMap, deep - 1);
                }
            }
            // The parsed list replaces the original value, so the ids filled in above are what
            // gets serialized afterwards.
            fieldInfo.put("subFieldList", subFields);
        }
    }

    /**
     * 通过列表id获取列表配置信息
     * @param listFieldRequest
     * @return
     */
    public Map<String, Object> getListFields(EbCommonListFieldRequestMul listFieldRequest) {
        Map<String, Object> apidatas = new HashMap<>();
        User user = UserUtils.getCurrentEmp();
        EbCommonListMul list = listFieldRequest.getList();
        // With no list in the request the result is null, not an empty map.
        if (list == null) {
            return null;
        }
        Long listId = list.getId();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        //埋入参数
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonlogUtil.getNames(listId + "", "List"));
            loggerContext.setTargetId(listId + "");
        }

        // A null or 0 listId skips the lookup, and the returned map is left empty.
        if (listId != null && listId != 0) {
            com.zalmevel.ebuilder.form.common.entity.list.List list1 = ebCommonlistDao.selectByPrimaryKey(listId);
            apidatas.put(SystemEnv.getHtmlLabelName(190237L, "名称"), list1.getName());
            List<ListField> pcFieldList = ebCommonlistDao.getListFields(listId, user.getTenantKey(), Util.getIntValue(listFieldRequest.getThirdPartyFlag()));
            List<ListField> pcDetailFieldList = ebCommonlistDao.getListDetailFields(listId, user.getTenantKey(), Util.getIntValue(listFieldRequest.getThirdPartyFlag()));
            // PC main-table fields and detail fields are merged into one list, then ordered by
            // showOrder.
            pcFieldList.addAll(pcDetailFieldList);
            pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());
            List<ListField> mobileFieldList = ebCommonlistDao.getMobileListFields(listId, user.getTenantKey(), Util.getIntValue(listFieldRequest.getThirdPartyFlag()));

            // 虚拟表单的pc和移动端字段表名是0和100
            // 获取真实的表名
            if (listFieldRequest.getIsVirtualForm()) {
                Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), list1.getObjId());
                for (ListField listField : pcFieldList){
                    // In a virtual form, objId 0 stands for the form's first object and 100 for
                    // its second. They are replaced by objid1 and objid2 so that callers see real
                    // object ids.
                    if(listField.getObjId().equals(Long.valueOf("0"))){
                        listField.setObjId(virtualform.getObjid1());
                    }else if(listField.getObjId().equals(Long.valueOf("100"))){
                        listField.setObjId(virtualform.getObjid2());
                    }
                }
                for(ListField listField : mobileFieldList ){
                    if(listField.getObjId().equals(Long.valueOf("0"))){
                        listField.setObjId(virtualform.getObjid1());
                    }else if(listField.getObjId().equals(Long.valueOf("100"))){
                        listField.setObjId(virtualform.getObjid2());
                    }
                }
            }

            //如果移动显示列没有，则把PC的非子表字段列出来
            if (mobileFieldList.size() == 0) {
                for (ListField listField : pcFieldList) {
                    if (Util.isNotEmpty(listField.getSubFormId())) {
                        continue;
                    }
                    // The same ListField instances are shared with pcFieldList, so clearing the id
                    // also clears it on the PC entries.
                    listField.setId(null);
                    mobileFieldList.add(listField);
                }
            }

            String pcFieldNames = pcFieldList.stream().map(ListField::getShowName).filter(Util::isNotEmpty).collect(Collectors.joining(","));
            String mobileFieldNames = mobileFieldList.stream().map(ListField::getShowName).filter(Util::isNotEmpty).collect(Collectors.joining(","));
            apidatas.put("PC" + SystemEnv.getHtmlLabelName(190244L,"端显示列"), pcFieldNames);
            apidatas.put(SystemEnv.getHtmlLabelName(190245L,"移动端显示列"), mobileFieldNames);

        }
        return apidatas;
    }

    /**
     * 更新数据列字段信息
     * @param listFieldMul
     * @return
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public EbCommonListFieldMul saveListFieldInfo(EbCommonListFieldMul listFieldMul, SimpleEmployee user) {
        if (listFieldMul != null) {
            // A width above 10000 is rejected. A null width is allowed.
            if (listFieldMul.getWidth() != null && listFieldMul.getWidth() > 10000) {
                throw new AppException("列宽设置最大不能超过10000！", 252477L);
            }
            ListField listField = new ListField();
            BeanUtils.copyProperties(listFieldMul, listField);
            Map<String, Object> nameMap = new HashMap<>();
            // showName arrives either as a map holding nameAlias and nameAliasLabelId, or as a
            // plain value.
            if (listFieldMul.getShowName() instanceof Map) {
                nameMap = (Map<String, Object>) listFieldMul.getShowName();
                listField.setShowName(Util.null2String(nameMap.get("nameAlias")));
                listField.setShowNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            } else {
                listField.setShowName(Util.null2String(listFieldMul.getShowName()));
            }
			// 国际化设置
			Map<String, Object> remarkInfo = JsonUtil.parseMap(listFieldMul.getRemark(), Object.class);
			// The remark's multilingual settings are saved under the list field id before the
			// remark alias is copied into the entity.
			mutilangSetUtil.handleMultilingSet(listFieldMul.getId(), remarkInfo, user, "ebdf_list_field.remark");
            listField.setRemark(listFieldMul.getRemark().getNameAlias());
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listField.getListId());
            if (Util.isEmpty(list)) {
                throw new NoSuchFormOrListException();
            }
            boolean isVform = vformUtil.checkVformByListId(listField.getListId(), user.getTenantKey());
            IField field;
            if(isVform) {
                 field = ebCommonlistUtil.getVformFieldById(StringUtils.toString(listField.getFieldId()),listField.getListId(),user.getTenantKey());
            } else {
                 field = fieldDao.getFieldInfoById(Util.null2String(listField.getFieldId()),user.getTenantKey());
            }

            // If no field definition is found, an empty Field is used so the name comparison below
            // still runs.
            if (Util.isEmpty(field)) {
                field = new com.zalmevel.ebuilder.form.client.entity.field.Field();
            }
            String showName = Util.null2String(listField.getShowName());
            String fieldName = Util.null2String(field.getShowName());
            // A display name equal to the field's own name is stored as empty, so the column keeps
            // following the field name.
            if (showName.equals(fieldName)) {
                listField.setShowName("");
            }
            listField.setUpdateTime(new Date());
            ebCommonlistDao.updateListField(listField);
            // Only one column per list may be fixed. Setting fixed to "1" on this field clears it
            // on the others.
            if (Util.null2String(listField.getFixed()).equals("1")) {
                //更新列表内其他的字段固定列为不固定列
                ebCommonlistFieldDao.updateOtherFixed(listField.getListId(),listField.getId(),user.getTenantKey());
            }
            //更新字段动作
            List<EbCommonListFieldActionMul> listFieldActions = listFieldMul.getListFieldActions();
            // With a null action list, stored actions stay as they are. An empty list deletes all
            // of them.
            if (listFieldActions != null) {
                List<ListFieldAction> addList = new ArrayList<>();
                List<ListFieldAction> updateList = new ArrayList<>();
                List<Long> updateIdList = new ArrayList<>();
                List<Map<String, Object>> urlDataList = new ArrayList<>();
                int i = 0;
                for (EbCommonListFieldActionMul listFieldActionMul : listFieldActions) {
                    ListFieldAction listFieldAction = new ListFieldAction();
                    handleListFieldActionMul(listFieldActionMul, listFieldAction);
                    // The show order is rewritten from the position in the request, so saved
                    // actions keep the order they were submitted in. For example, three actions
                    // get 0, 1 and 2.
                    listFieldAction.setShowOrder(i);
                    listFieldAction.setListFieldId(listField.getId());
                    // An action with an empty or negative id counts as new and gets a generated
                    // id. Any other id is treated as an existing row to update.
                    if (StringUtils.isEmpty(listFieldAction.getId()) || listFieldAction.getId() < 0) {
                        listFieldAction.setId(IdGenerator.generate());
                        listFieldAction.setTenantKey(user.getTenantKey());
                        listFieldAction.setCreator(user.getEmployeeId());
                        listFieldAction.setCreateTime(DateUtils.getCurrentTimestamp());
                        addList.add(listFieldAction);
                    } else {
                        listFieldAction.setUpdateTime(DateUtils.getCurrentTimestamp());
                        updateList.add(listFieldAction);
                        updateIdList.add(listFieldAction.getId());
                    }
                    if(Util.isNotEmpty(listFieldAction.getUrl())){
                    	// URL resource links are gathered per action, keyed by the action id,
                    	// including newly generated ones. The resource relations are then rebuilt
                    	// in one call after the actions are saved.
                    	Map<String, Object> urlDataMap = moveObjUtil.getUrlDataMap(listFieldAction.getUrl(), Util.null2String(listFieldAction.getId()));
	                    if(Util.isNotEmpty(urlDataMap)){
	                    	urlDataList.add(urlDataMap);
	                    }
                    }
                    i++;
                }
                // Removes every stored action of this list field whose id is not in updateIdList.
                // It must run before addList is inserted, or the fresh rows would be deleted too,
                // because their ids are not in that list.
                ebCommonlistFieldActionDao.batchDeleteNotIn(updateIdList, listField.getId(), user.getTenantKey());
                if (addList.size() > 0) {
                    ebCommonlistFieldActionDao.addList(addList);
                }
                for (ListFieldAction listFieldAction : updateList) {
                    ebCommonlistFieldActionDao.batchUpdate(listFieldAction);
                }
		        //处理资源关联关系
		        moveObjUtil.handleMoveObjRec(Util.null2String(listField.getId()), TableNameEnum.EBDF_LIST_FIELD_ACTION, urlDataList, "url", user);
            }
            // The update event is published only after the field and its actions have been
            // written.
            EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        }

        return listFieldMul;
    }

}
