package com.zalmevel.ebuilder.form.view.list.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFormulaRange;
import com.zalmevel.ebuilder.form.common.entity.multilangset.FormFieldI18nEntity;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsDao;
import com.zalmevel.ebuilder.form.view.list.entity.GetListFieldVO;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListGroupService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.ListTpaSettingUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    @Autowired
    private EbCommonListDao ebCommonlistDao;
    @Autowired
    private EbCommonListFilterDao ebCommonlistFilterDao;
    @Autowired
    private EbCommonListUtil ebCommonlistUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    @Qualifier("ebuilderform_EbCommonListGroupServiceImpl")
    private EbCommonListGroupService ebCommonlistGroupService;
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private EbCommonListStatisticsDao ebCommonstatisticsDao;
    @Autowired
    private FieldService fieldService;
    @Autowired
    private EbCommonListCommonUtil ebCommonlistCommonUtil;

    @Autowired
    private EbCommonListFieldActionDao ebCommonlistFieldActionDao;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;

    @Autowired
    private ListTpaSettingUtil listTpaSettingUtil;

    @Override
    public GetListFieldVO getListFieldVO(Long listId, boolean isVirtualForm, SimpleEmployee user, String clientType, Integer thirdPartFlag) {
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        Long objId = list.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Only the exact value "1" marks a sub-form-main list. Null is treated as "".
        Boolean isSubFieldMain = "1".equals(Util.null2String(list.getSubFormMain()));
        // TPA settings are applied to the list entity before its merge-column info and flags are
        // read below.
        if (thirdPartFlag != null && thirdPartFlag == 1) {
            //设置列表的tpa设置信息
            listTpaSettingUtil.runtimeListTpaSetting(list, user);
        }

        String mergeColumnInfo = list.getMergeColumnInfo();
        Long formId = Util.getLongValue(obj.getFormId());

        List<ListField> pcFieldList = ebCommonlistPublicDao.getListFields(listId, user, obj.getTableType(), new PublicFieldDto(1, list.getMultiTables(), thirdPartFlag));
        List<ListField> pcDetailFieldList = ebCommonlistPublicDao.getListDetailFields(listId, user.getTenantKey(), obj.getTableType(), thirdPartFlag);
        //获取列表行末按钮
        ButtonType[] buttonTypes = new ButtonType[]{
                ButtonType.TABLE,
                ButtonType.CUSTOM,
                ButtonType.GOVERN,
                ButtonType.FOLLOW,
                ButtonType.SETTOP,
                ButtonType.LIKEBTN,
                ButtonType.COPY,
                ButtonType.FORM_SHOW,
                ButtonType.EXPORTPDF,
                ButtonType.TODOBTN,
        };

        String showPosition = "\"" + listId + "_" + "table" + "\":%" + "\"lineEnd\"" + "%";
        List<ButtonWithAction> buttons = buttonService.getButtonsDropDown(buttonTypes, objId, "",
                listId + "_table", user, "lineEnd");
        columnFilterCheck(pcFieldList, buttons, user, listId, true);
        //PC表单
        if (isSubFieldMain) {
            // In a sub-form-main list, detail fields are added as read from the dao. Otherwise
            // they go through getDetailFields with the form id first.
            pcFieldList.addAll(pcDetailFieldList);
        } else {
            pcFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, pcDetailFieldList));
        }
        // Collectors and Comparator.comparing require a non-null showOrder on every field. The
        // merged detail fields are then interleaved with main fields by that order.
        pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());

        //Mobile表单
        List<ListField> mobileFieldList = ebCommonlistPublicDao.getMobileListFields(listId, user, obj.getTableType(),
                new PublicFieldDto(1, list.getMultiTables(), thirdPartFlag));

        columnFilterCheck(mobileFieldList, buttons, user, listId, false);

        List<ListField> mobileDetailFieldList = ebCommonlistPublicDao.getMobileListDetailFields(listId, user.getTenantKey(), obj.getTableType(), thirdPartFlag);
        mobileFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, mobileDetailFieldList));
        mobileFieldList = mobileFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());

        Set<Long> objIdSet = new HashSet<>();
        for (ListField field : pcFieldList) {
            if (Util.isNotEmpty(field.getObjId())) {
                objIdSet.add(field.getObjId());
            }
        }
        for (ListField field : mobileFieldList) {
            if (Util.isNotEmpty(field.getObjId())) {
                objIdSet.add(field.getObjId());
            }
        }

        List<Long> objIds = new ArrayList<>(objIdSet);
        //查询所有字段
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(objIds, user.getTenantKey());

        //汇总所有列表字段
        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(pcFieldList);
        allListFields.addAll(pcDetailFieldList);
        allListFields.addAll(mobileFieldList);
        allListFields.addAll(mobileDetailFieldList);

        //获取加密字段ids
        List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allListFields.stream().map(ListField::getFieldId).filter(Objects::nonNull).collect(Collectors.toList()));
        //隐藏加密字段的公式配置
        if (Util.isNotEmpty(encryptFieldIds) && Util.isNotEmpty(pcFieldList)) {
            for (ListField field : pcFieldList) {
                if (encryptFieldIds.contains(field.getFieldId())) {
                    field.setFormulaType("");
                }
            }
            for (ListField field : mobileFieldList) {
                if (encryptFieldIds.contains(field.getFieldId())) {
                    field.setFormulaType("");
                }
            }
        }
        //获取组合字段的路径
        Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(allListFields, new HashMap<>(), user.getTenantKey());
        //记录组合字段对应的列表字段id，组合后回填
        Map<Long, Long> comboFieldListIdCache = new HashMap<>();
        // Records, for each complexId, the id of the first Select field in show order. Later
        // fields with the same complexId do not overwrite it.
        pcFieldList.forEach(s -> {
            if (ComponentKeyAndDesc.Select.getComponentKey().equals(s.getComponentKey())
                    && s.getComplexId() != null && s.getComplexId() > 0
                    && comboFieldListIdCache.get(s.getComplexId()) == null) {
                comboFieldListIdCache.put(s.getComplexId(), s.getId());
            }
        });
        // Packaging merges Select fields that share a complexId into one ComboSelect entry; the
        // loop above must run first, because the merged entry loses the original list-field ids.
        pcFieldList = complexFieldHelper.packageComboSelect(pcFieldList, objIds, allFields, comboFieldInfoMap, user.getTenantKey());
        // After packaging, a ComboSelect's id holds its complexId. Here it is swapped back to the
        // first list-field id recorded above, so action lookup by list-field id still works. Any
        // ComboSelect whose complexId was not recorded ends up with a null id.
        pcFieldList.stream().filter(s -> ComponentKeyAndDesc.ComboSelect.getComponentKey().equals(s.getComponentKey())).forEach(s -> s.setId(comboFieldListIdCache.get(s.getId())));
        for (ListField listField : pcFieldList) {
            // Sub-fields are packaged separately, since the top-level call does not descend into
            // them.
            if (!listField.getSubFieldList().isEmpty()) {
                listField.setSubFieldList(complexFieldHelper.packageComboSelect(listField.getSubFieldList(), objIds, allFields, comboFieldInfoMap, user.getTenantKey()));
            }
        }
        mobileFieldList = complexFieldHelper.packageComboSelect(mobileFieldList, objIds, allFields, comboFieldInfoMap, user.getTenantKey());
        // Taken after combo packaging, so each id is the backfilled list-field id. Sub-field ids
        // are appended later, before the action lookup.
        List<Long> pcFieldIdList = pcFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        // Captured before the PC-to-mobile copy below. Copied mobile fields are never in this
        // list, so they get no action lookup.
        List<Long> mobileFieldIdList = mobileFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        //列表字段显示名称的多语言
        Map<Long, String> targetId2ValuePc = pcFieldList.stream()
                .filter(listField1 -> Util.isNotEmpty(listField1.getShowNameLabelId()))
                .collect(Collectors.toMap(ListField::getShowNameLabelId, ListField::getShowName));
        Map<Long, String> newTargetId2ValuePc = getMultilingualForBatch(targetId2ValuePc, "", user.getEmployeeId(), user.getTenantKey());
        Map<Long, String> targetId2ValueMobile = mobileFieldList.stream()
                .filter(listField1 -> Util.isNotEmpty(listField1.getShowNameLabelId()))
                .collect(Collectors.toMap(ListField::getShowNameLabelId, ListField::getShowName));
        Map<Long, String> newTargetId2ValueMobile = getMultilingualForBatch(targetId2ValueMobile, "", user.getEmployeeId(), user.getTenantKey());

        //字段名称的多语言
        List<Long> pcFieldId = pcFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        List<Long> mobileFieldId = mobileFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        List<FormFieldI18nEntity> fieldI18nEntityListToPc = fieldI18nUtils.getFormFieldI18n(pcFieldId, user);
        // Also keyed by field id with toMap, so a duplicate field id in the i18n result throws.
        Map<String, String> fieldIdToValuePc = fieldI18nEntityListToPc.stream().collect(Collectors.toMap(FormFieldI18nEntity::getFieldId, FormFieldI18nEntity::getLabelValue));
        Set<String> fieldIdSetPc = fieldIdToValuePc.keySet();

        List<FormFieldI18nEntity> fieldI18nEntityListToMobile = fieldI18nUtils.getFormFieldI18n(mobileFieldId, user);
        Map<String, String> fieldIdToValueMobile = fieldI18nEntityListToMobile.stream().collect(Collectors.toMap(FormFieldI18nEntity::getFieldId, FormFieldI18nEntity::getLabelValue));
        Set<String> fieldIdSetMobile = fieldIdToValueMobile.keySet();
        //明细字段名称的多语言
        List<Long> pcDetailFieldId = pcDetailFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        List<Long> mobileDetailFieldId = mobileDetailFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        Map<String, String> fieldIdToValuePcDetail = fieldI18nUtils.getFieldId2LabelValue(pcDetailFieldId, user);
        Map<String, String> fieldIdToValueMobileDetail = fieldI18nUtils.getFieldId2LabelValue(mobileDetailFieldId, user);

        for (ListField listField : mobileFieldList) {
            if (!listField.getSubFieldList().isEmpty()) {
                listField.setSubFieldList(complexFieldHelper.packageComboSelect(listField.getSubFieldList(), objIds, allFields, comboFieldInfoMap, user.getTenantKey()));
            }
            // 对字段名称进行label的国际化,开启多语言直接渲染,不开启多语言不渲染
            if (Util.isNotEmpty(newTargetId2ValueMobile) && newTargetId2ValueMobile.containsKey(listField.getShowNameLabelId())) {
                listField.setShowName(newTargetId2ValueMobile.get(listField.getShowNameLabelId()));
            } else {
                // 添加系统字段国际化
                boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(listField.getFieldId()));
                SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));

                if(Util.isNotEmpty(systemField)){
                    // 判断是否被修改过 如果被修改优先显示修改过的
                    boolean isNotModified = systemField.getShowName().equalsIgnoreCase(listField.getShowName());
                    if (isSystemField && isNotModified ) {
                        listField.setShowName(SystemFieldEnum.getI18Name(listField.getFieldName()));
                    }
                }else{
                    String fieldId = Util.null2String(listField.getFieldId());
                    if (Util.isNotEmpty(fieldIdToValueMobile) && fieldIdSetMobile.contains(fieldId)) {
                        listField.setShowName(fieldIdToValueMobile.get(fieldId));
                    }
                    // Runs after the form-field lookup, so a detail-field translation for the same
                    // id overrides it.
                    if(Util.isNotEmpty(fieldIdToValueMobileDetail) && fieldIdToValueMobileDetail.containsKey(fieldId)){
                        listField.setShowName(fieldIdToValueMobileDetail.get(fieldId));
                    }
                }
            }
            // A missing hidden flag defaults to shown, 0.
            if (Util.isEmpty(listField.getHiddenColumn())) {
                listField.setHiddenColumn(0);
            }
        }
        for (ListField listField : pcFieldList) {
            String componentKey = listField.getComponentKey();
            // Field id 13 and these component types are never rendered as links.
            if ("13".equals(Util.null2String(listField.getFieldId())) || "Monitor".equals(componentKey)
                    || "Raty".equals(componentKey) || "PositionComponent".equals(componentKey)
                    || "ProgressBar".equals(componentKey)) {
                listField.setCanNotLink(true);
            }

            // 对字段名称进行label的国际化,开启多语言直接渲染,不开启多语言不渲染
            if (Util.isNotEmpty(newTargetId2ValuePc) && newTargetId2ValuePc.containsKey(listField.getShowNameLabelId())) {
                listField.setShowName(newTargetId2ValuePc.get(listField.getShowNameLabelId()));
            } else {
                // 添加系统字段国际化
                boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(listField.getFieldId()));
                SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));
                if(Util.isNotEmpty(systemField)){
                    // 判断是否被修改过 如果被修改优先显示修改过的
                    boolean isNotModified = systemField.getShowName().equalsIgnoreCase(listField.getShowName());
                    if (isSystemField && isNotModified ) {
                        listField.setShowName(SystemFieldEnum.getI18Name(listField.getFieldName()));
                        // Unchanged system fields are marked not editable on PC only. The mobile
                        // loop does not do this.
                        listField.setIsEditField(0);
                    }
                }else{
                    String fieldId = Util.null2String(listField.getFieldId());
                    if (Util.isNotEmpty(fieldIdToValuePc) && fieldIdSetPc.contains(fieldId)) {
                        listField.setShowName(fieldIdToValuePc.get(fieldId));
                    }
                    if(Util.isNotEmpty(fieldIdToValuePcDetail) && fieldIdToValuePcDetail.containsKey(fieldId)){
                        listField.setShowName(fieldIdToValuePcDetail.get(fieldId));
                    }
                }
            }
            if (Util.isEmpty(listField.getHiddenColumn())) {
                listField.setHiddenColumn(0);
            }
        }

        // Must come after both i18n loops, because SystemFieldEnum.getI18Name reads fieldName. The
        // name is cleared only in the returned data.
        pcFieldList.forEach(e -> e.setFieldName(null));
        mobileFieldList.forEach(e -> e.setFieldName(null));

        // 如果移动端表头列表为空 将pc表头列表的值全部赋值给移动端表头列表
        if (mobileFieldList.size() == 0) {
            for (ListField listField : pcFieldList) {
                if (Util.isNotEmpty(listField.getSubFormId())) {//主子表方案，移动端无子表列显示
                    continue;
                }
                ListField mobileField = new ListField();
                BeanUtils.copyProperties(listField, mobileField);
                //复制新的数据后id为null
                mobileField.setId(null);
                mobileFieldList.add(mobileField);
            }
        }
        // 封装返回数据
        GetListFieldVO fieldList = new GetListFieldVO();

        // 解析合并列信息(mergeColumnInfo)
        JSONArray jsonArray = new JSONArray();
        // Malformed merge-column JSON is logged and replaced by an empty array, so the response
        // still builds.
        if (StringUtils.isNotBlank(mergeColumnInfo)) {
            try {
                jsonArray = JSONArray.parseArray(mergeColumnInfo);
            } catch (Exception e) {
                log.error("格式化合并列信息异常:", e);
            }
        }
        fieldList.setMergeColumnInfoList(jsonArray);

        // 列表是否有合并列
        Integer hasMerge = Objects.isNull(list.getHasMerge()) ? 0 : list.getHasMerge();
        fieldList.setHasMerge(hasMerge);

        //已配置项标识(排序、筛选、条件、统计、基础信息、字段查询)
        List<String> checkedTypes = new ArrayList<>();

        // Encrypted field ids are passed so the configured-item counts can leave those fields out.
        int orderCount = ebCommonlistDao.getOrderCount(listId, encryptFieldIds, user.getTenantKey());
        if (orderCount > 0) {
            checkedTypes.add("order");
        }

        int filterCount = 0;
        // Case-insensitive. Any other client type, including null, uses the PC filter count.
        if ("MOBILE".equalsIgnoreCase(clientType)) {
            filterCount = ebCommonlistDao.getFilterCountForMobile(listId, encryptFieldIds, user.getTenantKey());
        } else {
            filterCount = ebCommonlistDao.getFilterCount(listId, encryptFieldIds, user.getTenantKey());
        }
        if (filterCount > 0) {
            checkedTypes.add("filter");

        }

        // 是否开启子列表
        boolean openChildList = ebCommonlistCommonUtil.isOpenChildList(listId, user.getTenantKey());

        // A condition id, when present, decides on its own. Inline condition data is checked only
        // when there is no condition id.
        if (list.getConditionId() != null) {
            int conditionCount = ebCommonlistDao.getConditionCount(list.getConditionId(), user.getTenantKey());
            if (conditionCount > 0) {
                checkedTypes.add("condition");
            }
        } else if (!Util.isEmpty(list.getConditionData())) {
            checkedTypes.add("condition");
        }
        int statisticsCount = ebCommonstatisticsDao.getEnabledCountByListId(listId, user.getTenantKey());
        if (statisticsCount > 0) {
            checkedTypes.add("statistics");
        }
        // Any one of follow shown, no-permission list, or grouping enabled marks base info as
        // configured.
        if ((Util.isNotEmpty(list.getIsShowFollow()) && "1".equals(list.getIsShowFollow())) ||
                (Util.isNotEmpty(list.getIsNoPermissionList()) && "1".equals(list.getIsNoPermissionList().toString())) ||
                (Util.isNotEmpty(list.getEnableGroup()) && list.getEnableGroup() == 1)) {
            checkedTypes.add("baseInfo");
        }

        int filterAndGroupCount = ebCommonlistFilterDao.getFilterAndGroupCountByListId(listId, user.getTenantKey());
        if (filterAndGroupCount > 0) {
            checkedTypes.add("fieldSearch");
        }



        fieldList.setCheckedTypes(checkedTypes);

        // 如果是虚拟表单，需要获取对应的两个实际表单的对象
        List<Map<String, String>> groupFields = null;
        if (isVirtualForm) {
            // A virtual form joins two real objects. Their ids feed the object names, the group
            // fields and the placeholder replacement below.
            Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), list.getObjId());
            List<Map<String, Object>> objNames = objDao.getObjIdToNameByIds(virtualform.getObjid1() + "," + virtualform.getObjid2(), user.getTenantKey());
            fieldList.setObjNames(objNames);

            // 虚拟表单分组字段
            groupFields = ebCommonlistGroupService.getGroupFields(virtualform.getObjid1() + "," + virtualform.getObjid2(), user.getTenantKey(), thirdPartFlag);
            Map<String, String> objIdToNameMap = new HashMap<>();
            for (Map<String, Object> objName : objNames) {
                // Names are keyed by the string form of id, matching the StringUtils.toString
                // lookup below. A missing name is appended as "null".
                objIdToNameMap.put(objName.get("id") + "", objName.get("content") + "");
            }
            // 在虚拟表单分组名称后标记对应表单
            for (Map<String, String> map : groupFields) {
                map.put("content", map.get("content") + "(" + objIdToNameMap.get(StringUtils.toString(map.get("objId"))) + ")");
            }

            //将虚拟表单的占位objId替换为实际表单objId
            for (ListField listField : pcFieldList) {
                // List fields of a virtual form carry objId 0 for the first real form and 100 for
                // the second. Every field must have a non-null objId here.
                if (listField.getObjId().equals(Long.valueOf("0"))) {
                    listField.setObjId(virtualform.getObjid1());
                } else if (listField.getObjId().equals(Long.valueOf("100"))) {
                    listField.setObjId(virtualform.getObjid2());
                }
            }
            for (ListField listField : mobileFieldList) {
                if (listField.getObjId().equals(Long.valueOf("0"))) {
                    listField.setObjId(virtualform.getObjid1());
                } else if (listField.getObjId().equals(Long.valueOf("100"))) {
                    listField.setObjId(virtualform.getObjid2());
                }
            }
        } else {
            groupFields = ebCommonlistGroupService.getGroupFields(StringUtils.toString(list.getObjId()), user.getTenantKey(), thirdPartFlag);
        }


        // Sub-field ids are appended so their actions come back in the same single query.
        for (ListField listField : pcFieldList) {
            List<ListField> subFieldList = listField.getSubFieldList();
            if (Util.isNotEmpty(subFieldList)) {
                pcFieldIdList.addAll(subFieldList.stream().map(ListField::getId).collect(Collectors.toList()));
            }
        }

        if (Util.isNotEmpty(pcFieldIdList)) {
            // 获取列表字段的动作
            List<ListFieldAction> pcFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(pcFieldIdList, user.getTenantKey());
            Map<String, List<ListFieldAction>> pcFieldActionMap = pcFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));
            for (ListField listField : pcFieldList) {
                // Actions are grouped by list-field id as a string. The keys must be built with
                // the same toString as the lookup side.
                setActionList(listField, pcFieldActionMap);
                // 多行文本判断是否富文本
                if (Util.null2String(listField.getComponentKey()).equals("TextArea")) {
                    listField.setRichEditor(fieldService.richEditor(listField.getFieldId()));
                }

                if (listField.isRichEditor()) {
                    listField.setCanNotLink(true);
                }
                // Applies the batch label again after the rich-editor and action steps, so the
                // translated name is the one returned.
                if (Util.isNotEmpty(newTargetId2ValuePc) && newTargetId2ValuePc.containsKey(listField.getShowNameLabelId())) {
                    listField.setShowName(newTargetId2ValuePc.get(listField.getShowNameLabelId()));
                }
                // A sum formula with no range defaults to the whole data set rather than the
                // current page.
                if (Util.equals(listField.getFormulaType(), "sum") && Util.isEmpty(listField.getFormulaRange())){
                    listField.setFormulaRange(ListFormulaRange.allPage.name());
                }
                // Multi-language fields are never editable from the list.
                if (Util.equals(listField.getComponentKey(), ComponentType.MultiLanguage.name())) {
                    listField.setIsEditField(0);
                }
            }
        }

        if (Util.isNotEmpty(mobileFieldIdList)) {
            // 获取列表字段的动作
            List<ListFieldAction> mobileFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(mobileFieldIdList, user.getTenantKey());
            Map<String, List<ListFieldAction>> mobileFieldActionMap = mobileFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));

            for (ListField listField : mobileFieldList) {
                List<ListFieldAction> actionList = mobileFieldActionMap.get(StringUtils.toString(listField.getId()));

                // On mobile only the flag is set; the action list itself is not attached as it is
                // on PC.
                if (Util.isNotEmpty(actionList)) {
                    listField.setHaveActions(true);
                }

                // 多行文本判断是否富文本
                if (Util.null2String(listField.getComponentKey()).equals("TextArea")) {
                    listField.setRichEditor(fieldService.richEditor(listField.getFieldId()));
                }

                if (listField.isRichEditor()) {
                    listField.setCanNotLink(true);
                }
                if (Util.isNotEmpty(newTargetId2ValueMobile) && newTargetId2ValueMobile.containsKey(listField.getShowNameLabelId())) {
                    listField.setShowName(newTargetId2ValueMobile.get(listField.getShowNameLabelId()));
                }
                if (Util.equals(listField.getFormulaType(), "sum") && Util.isEmpty(listField.getFormulaRange())){
                    listField.setFormulaRange(ListFormulaRange.allPage.name());
                }
            }
        }

        // 子列表分组直接置空
        if(openChildList) {
            groupFields = null;
        }

        fieldList.setGroupFields(groupFields);
        // Wraps the final PC list in place, so it must run after every change above and before the
        // list is put into the result.
        EbCommonListUtil.getListFieldWrap(pcFieldList);
        fieldList.setPc(pcFieldList);
        fieldList.setMobile(mobileFieldList);
        return fieldList;
    }

}
