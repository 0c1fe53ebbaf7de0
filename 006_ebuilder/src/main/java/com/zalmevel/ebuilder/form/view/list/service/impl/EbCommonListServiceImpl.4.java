package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.google.common.collect.Lists;
import com.zalmevel.common.component.dao.page.CommonPageSettingsDao;
import com.zalmevel.common.component.entity.pageSetting.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListTpaSettingBaseService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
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
    private EbCommonListServiceUtil ebCommonlistServiceUtil;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private ObjDao objDao;

    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    @Autowired
    private EbCommonListFieldDao ebCommonlistFieldDao;

    @Autowired
    private CommonPageSettingsDao commonPageSettingsDao;

    @Autowired
    private FieldService fieldService;

    @Autowired
    private EbCommonListFieldActionDao ebCommonlistFieldActionDao;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);

    @Autowired
    private MoveObjUtil moveObjUtil;

    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;

    @Autowired
    private ListTpaSettingBaseService listTpaSettingBaseService;

    /*
     * 保存表格字段
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "新建或更新表格", infoMethod = "getListFields", groupid = "List", groupName = "表格")
    public EbCommonListFieldRequestMul saveListField(@ElogPrimaryBean EbCommonListFieldRequestMul listFieldRequest, SimpleEmployee user, boolean isFullUpdate){
        // Only a flag value of exactly 1 counts as third-party. A null or any other value is
        // treated as an ordinary list.
        boolean thirdPartyFlag = listFieldRequest.getThirdPartyFlag() != null && listFieldRequest.getThirdPartyFlag() == 1;
        // 第三方表格, 指定日志分类
        if (thirdPartyFlag) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        String tenantKey = user.getTenantKey();

        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId().longValue());

        Map<String, String> mapField = new HashMap<String, String>();
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        EbCommonListMul listMul = listFieldRequest.getList();
        BeanUtils.copyProperties(listMul, list);
        Map<String, Object> mapSaveLang = new HashMap<String, Object>();
        // The name may come as a multilingual map. In that case the alias and label id are read
        // from the map and its language values are synced. Otherwise the plain value is stored.
        if (listMul.getName() instanceof Map) {
            mapSaveLang = (Map) listMul.getName();
            list.setName(Util.null2String(mapSaveLang.get("nameAlias")));
            list.setNameLabelId(Util.getLongValue(Util.null2String(mapSaveLang.get("nameAliasLabelId"))));
            syncMultilangsetValue(mapSaveLang);
        } else {
            list.setName(Util.null2String(listMul.getName()));
        }
        Map<String, Object> mapSaveDescribeLang = new HashMap<String, Object>();
        // A null description is left untouched. A map is handled the same way as the name.
        if (listMul.getDescribe() != null) {
            if (listMul.getDescribe() instanceof Map) {
                mapSaveDescribeLang = (Map) listMul.getDescribe();
                list.setDescribe(Util.null2String(mapSaveDescribeLang.get("nameAlias")));
                list.setViewDescribeLabelId(Util.getLongValue(Util.null2String(mapSaveDescribeLang.get("nameAliasLabelId"))));
                syncMultilangsetValue(mapSaveDescribeLang);
            } else {
                list.setDescribe(Util.null2String(listMul.getDescribe()));
            }
        }
        if (list == null) {
            throw new NoSuchFormOrListException();
        }
        Long formId = objDao.getFormIdById(list.getObjId(), user.getTenantKey());
        Long listId = list.getId();
        Page pageSetting = new Page();
        BaseEntityUtil.initBaseAttr(pageSetting, user);
        // The page setting key is per list and per employee, so each user keeps their own page
        // size for the list.
        String pageUid = "e-builder_list_" + listId + "_" + user.getEmployeeId();
        pageSetting.setPageUid(pageUid);
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
        VformUtil.checkVformByObj(obj);
        // A null or 0 id means a new list. It gets a generated id and the fixed defaults below,
        // and a page size of 0 or null becomes 10.
        if (listId == null || listId == 0L) {
            // A page size of 0 or null becomes 10.
            if (list.getPageSize() == null || list.getPageSize() == 0) {//判断是否设置了pageSize，没有设置就是10
                list.setPageSize(10);
            }
            listId = IdGenerator.generate();
            list.setId(listId);
            list.setCreator(user.getEmployeeId());
            list.setCreateTime(new Date());
            list.setTenantKey(user.getTenantKey());
            list.setIsDelete("0");
            list.setDeleteType(0);//新建不是废弃
            list.setProcessed(1);//新建表格，默认是已保存
            list.setManualFilter(1);//默认手动查询
            list.setListModeType("1");//默认标准表格
            list.setThirdPartyFlag(listMul.getThirdPartyFlag());//表格类型
            list.setCommonSearch(listMul.getCommonSearch());//通用高级查询条件
            list.setFixedCol(listMul.getFixedCol());
            list.setFixedColCount(listMul.getFixedColCount());
            ebCommonlistDao.insertSelective(list);
            //新增分页信息
            pageSetting.setSize(list.getPageSize());
            commonPageSettingsDao.addPageSettings(pageSetting);
            // 创建默认权限
            createDefaultListPermission(list.getId(), user, listMul.getThirdPartyFlag());
            //创建操作列
            ListField listField = new ListField();
            // The operate column is created with field id 13. The filter further down uses the
            // same id to drop it when the list has no row-end buttons.
            listField.setFieldId(13L);
            listField.setListId(listId);
            listField.setId(IdGenerator.generate());
            listField.setDeleteType(0);
            listField.setComponentKey("operate");
            listField.setShowName(SystemEnv.getHtmlLabelName(189872L, languageId, tenantKey, "操作"));
            listField.setWidth(150);
            listField.setWidthPercent("NaN%");
            listField.setShowOrder(99);

            listField.setTenantKey(user.getTenantKey());
            listField.setHrefType("0");
            listField.setOpenType("2");
            listField.setCreator(user.getEmployeeId());
            listField.setAlignment("left");
            listField.setPageWidth(50);
            listField.setConversionSet("[]");
            ebCommonlistDao.addListField(listField);

        } else {
            //更新分页信息
            if (Util.isNotEmpty(list.getPageSize())) {
                // The page setting is inserted when none exists for this key, otherwise it is
                // changed. This step runs only when a page size was sent.
                int settingCount = commonPageSettingsDao.queryForPageUid(pageSetting);
                pageSetting.setSize(list.getPageSize());
                if (settingCount > 0) {
                    commonPageSettingsDao.changePageSettings(pageSetting);
                } else {
                    commonPageSettingsDao.addPageSettings(pageSetting);
                }
            }
            list.setIsSaved("1");//表明list是已保存
            list.setUpdateTime(new Date());
            // Name and supporting field are cleared before the update so the update does not write
            // them. The name was already taken from the request above.
            list.setName(null);
            list.setSupField(null);
            // 合并列信息, 第三方表格存入单独的设置表
            try {
                // A missing hasMerge is stored as 0 and a missing merge list as "[]". Any failure
                // here is logged and swallowed, so the list update below still runs.
                Integer hasMerge = Util.isEmpty(listFieldRequest.getHasMerge()) ? 0 : listFieldRequest.getHasMerge().intValue();
                List<Map<String, Object>> mergeColumnInfoList = Optional.ofNullable(listFieldRequest.getMergeColumnInfoList()).orElse(new ArrayList<>());
                String mergeColumnInfo = JSONUtil.stringify(mergeColumnInfoList);
                // Ordinary lists keep merge settings on the list row itself. Third-party lists
                // keep them in the separate setting table, which is created on first save and
                // updated after that.
                if (!thirdPartyFlag) {
                    list.setMergeColumnInfo(mergeColumnInfo);
                    list.setHasMerge(hasMerge);
                } else {
                    ListTpaSettingPO listTpaSetting = listTpaSettingBaseService.getByListId(listId, user);
                    if (listTpaSetting != null) {
                        listTpaSetting.setMergeColumnInfo(mergeColumnInfo);
                        listTpaSetting.setHasMerge(hasMerge);
                        listTpaSettingBaseService.updateById(listTpaSetting);
                    } else {
                        listTpaSetting = new ListTpaSettingPO();
                        BaseEntityUtil.initBaseAttr(listTpaSetting, user);
                        listTpaSetting.setListId(listId);
                        listTpaSetting.setMergeColumnInfo(mergeColumnInfo);
                        listTpaSetting.setHasMerge(hasMerge);
                        listTpaSettingBaseService.save(listTpaSetting);
                    }
                }
            } catch (Exception e) {
                log.error("合并列信息存储异常", e);
            }
            ebCommonlistDao.update(list);
        }
        listMul.setId(list.getId());

        list.getPageSize();
        List<ListField> listFields = Optional.ofNullable(listFieldRequest.getListFields()).orElse(Collections.emptyList());
        //校验参数
        Boolean isValidate = ebCommonlistServiceUtil.validateParams(listFields, listId, user);
        if (!isValidate) {
            throw new AppException("未通过参数校验");
        }

        List<String> listFieldIdList = new ArrayList<String>();//保存用于判断更新删除字段
        // The list always holds at least the placeholder "0", so the later NOT IN query and delete
        // never get an empty collection, which SQL rejects. Every submitted field id is appended
        // below, so both calls see this request's full set.
        listFieldIdList.add("0");//防止前台列表为空 sql对空数组会报错

        Map<String, String> fieldIdToNameMap = ebCommonlistUtil.getFieldIdToNameList(user, obj, list, formId);

        Set<Long> objIds = new HashSet<>();
        List<ListField> addListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        List<ListField> updateListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        log.info("listFieldRequest.isDisplayColumn():{}",listFieldRequest.isDisplayColumn());
        for (int i = 0; i < listFields.size(); i++) {
            ListField listField = listFields.get(i);
            if (Util.isNotEmpty(listField.getObjId())) {
                objIds.add(listField.getObjId());
            }

            // On a full update the position in the request becomes the show order, so the client's
            // array order wins. Otherwise an existing order is kept and only a missing one is
            // filled from the index.
            if (isFullUpdate || Util.isEmpty(listField.getShowOrder())) {
                listField.setShowOrder(i);
            }

            String showName = StringUtils.toString(listField.getShowName());
            String fieldName = StringUtils.toString(fieldIdToNameMap.get(StringUtils.toString(listField.getFieldId())));
            Long fieldId = Util.getLongValue(Util.null2String(listField.getFieldId()));
            // Both sides are strings from StringUtils.toString, so a field with no alias and no
            // known name compares equal and stores an empty alias. Readers then fall back to the
            // field name.
            if(showName.equals(fieldName)){
                // 显示名与字段名相同时不保存别名
                listField.setShowName("");
            }
            listField.setListId(Long.parseLong(listId.toString()));
            listField.setTenantKey(user.getTenantKey());
            listField.setDeleteType(0);
            // A field is added only when it has no id and is not the operate column. The operate
            // column is created once, when the list is new, so a request that sends it without an
            // id updates it instead of inserting a second copy.
            if (StringUtils.isEmpty(listField.getId()) && !SystemFieldEnum.operate.getFieldId().equals(fieldId)) {//新增
                listField.setId(IdGenerator.generate());
                listField.setCreator(user.getEmployeeId());
                listField.setCreateTime(new Date());
                if (StringUtils.isBlank(listField.getConversionSet())) {
                    listField.setConversionSet("[]");
                }
                addListFieldList.add(listField);
            } else {//更新字段
                //update时不更新字段信息，
                listField.setUpdateTime(new Date());//更新时间
                // On update, alignment, conversion set and formula type are nulled so the
                // selective update leaves the stored values as they are.
                listField.setAlignment(null);
                listField.setConversionSet(null);
                listField.setFormulaType(null);
                // In display-column mode only id, order, edit flag and hidden flag are copied into
                // a fresh object. The batch update then touches just those columns.
                if (listFieldRequest.isDisplayColumn()) {
                    ListField updateField = new ListField();

                    updateField.setId(listField.getId());
                    updateField.setShowOrder(listField.getShowOrder());
                    updateField.setIsEditField(listField.getIsEditField());
                    updateField.setHiddenColumn(listField.getHiddenColumn());
                    updateListFieldList.add(updateField);
                } else {
                    updateListFieldList.add(listField);
                }
            }
            listFieldIdList.add(Util.null2String(listField.getId()));

        }

        if (Util.isNotEmpty(addListFieldList)) {
            // Inserts and updates run in batches of 40 rows. For example, 95 new fields become
            // three statements of 40, 40 and 15.
            List<List<ListField>> partition = Lists.partition(addListFieldList, 40);
            for (List<ListField> p : partition) {
                ebCommonlistDao.addListFields(p);
            }
        }
        if (Util.isNotEmpty(updateListFieldList)) {
            List<List<ListField>> partition = Lists.partition(updateListFieldList, 40);
            partition.forEach(tempListFields -> {
                if (listFieldRequest.isDisplayColumn()) {
                    ebCommonlistDao.batchUpdateDisplayColumn(tempListFields);
                } else {
                    ebCommonlistDao.updateListFieldBatchSelective(tempListFields);
                }
            });
        }
        // Field rows of this list whose ids are not in listFieldIdList are fetched here, before
        // any delete runs, so their related data can be cleared first.
        List<String> listFieldIds = ebCommonlistFieldDao.getExclusionFieldIds(listFieldIdList, user.getTenantKey(), listId);
        if (Util.isNotEmpty(listFieldIds)) {
            moveObjUtil.removeRedundantData(listFieldIds, user);
        }

        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        // 全量更新, 将不在本次表格字段不存在的字段全部删除
        if (isFullUpdate) {
            if (listInfo != null && Util.equals(listInfo.getThirdPartyFlag(), 1)) {
                // Third-party lists are matched by the stored flag on the reloaded row and pass
                // type 2. Other lists pass the request's flag, with 0 when it is absent, so fields
                // of another list type are not removed.
                ebCommonlistDao.deleteListFieldNotIn(listFieldIdList, listId, user.getTenantKey(), false, 2);
            } else {
                ebCommonlistDao.deleteListFieldNotIn(listFieldIdList, listId, user.getTenantKey(), false, Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0));
            }

        }

        /* 保存移动端字段移动端字段集合*/
        List<ListField> mobileListFields = listFieldRequest.getMobileListFields();
        if (mobileListFields != null) {
            this.saveMobileListField(mobileListFields, listId, listFieldRequest.getThirdPartyFlag(), user);
        }

        // An update event is published after the fields are stored and published again once the
        // response is built.
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);

        if (listInfo != null) {
            list.setMultiTables(listInfo.getMultiTables());
        }


        List<ListField> pcFieldList = ebCommonlistPublicDao.getListFields(listId, user, obj.getTableType(), new PublicFieldDto(1, list.getMultiTables(), Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0)));
        pcFieldList.forEach(e -> e.setFieldName(null));

        // The row-end buttons of this list are looked up for the types below. If there are none,
        // the operate column is removed from the returned PC fields.
        String showPosition = "\"" + listId + "_table\":%\"lineEnd\"%";
        ButtonType[] wfQueryObjButtonType = {ButtonType.TABLE, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.FOLLOW, ButtonType.SETTOP, ButtonType.LIKEBTN, ButtonType.COPY, ButtonType.FORM_SHOW, ButtonType.TODOBTN};
        String position = "lineEnd";
        List<ButtonWithAction> buttonList = buttonService.getButtonsDropDown(wfQueryObjButtonType, obj.getId(), "", listId + "_table", user, position);
        /*删除无按钮的操作列*/
        if (Util.isEmpty(buttonList)) {
            pcFieldList = pcFieldList.stream().filter(item -> {
                boolean isOperate = !Util.null2String(item.getFieldId()).equals("13");
                return isOperate;
            }).collect(Collectors.toList());
        }

        // 明细字段, 表单主字段
        Boolean isSubFieldMain = "1".equals(Util.null2String(listInfo.getSubFormMain()));

        if (!"vform".equals(obj.getTableType())) {
            List<ListField> pcDetailFieldList = ebCommonlistPublicDao.getListDetailFields(listId, user.getTenantKey(), obj.getTableType(), Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0));
            // 明细字段, 表单主字段
            if (isSubFieldMain) {
                pcFieldList.addAll(pcDetailFieldList);
            } else {
                pcFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, pcDetailFieldList));
            }
        }
        // PC and detail fields are merged first and then sorted by show order, so detail fields
        // fall into place among the main fields.
        pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());
        List<ListField> mobileFieldList = ebCommonlistPublicDao.getMobileListFields(listId, user, obj.getTableType(), new PublicFieldDto(1, list.getMultiTables(), 0));//再次刷新一下移动端的内容

//        添加移动端明细字段
        if (!"vform".equals(obj.getTableType())) {
            List<ListField> mobileDetailFieldList = ebCommonlistPublicDao.getMobileListDetailFields(listId, user.getTenantKey(), obj.getTableType(), Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0));
            // 明细字段, 表单主字段
            if (isSubFieldMain) {
                mobileFieldList.addAll(mobileDetailFieldList);
            } else {
                mobileFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, mobileDetailFieldList));
            }
        }

        // When the list has no mobile fields yet, the response copies the PC fields without ids
        // and skips detail-form fields. The copies are not saved, so the client gets a default
        // mobile layout.
        if (mobileFieldList.size() == 0) {
            for (ListField listField : pcFieldList) {
                if (Util.isNotEmpty(listField.getSubFormId())) {
                    continue;//明细表单不显示在移动端
                }
                ListField mobileField = new ListField();
                BeanUtils.copyProperties(listField, mobileField);
                mobileField.setId(null);
                mobileFieldList.add(mobileField);
            }
        }


        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(objIds, user.getTenantKey());

        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(mobileFieldList);
        allListFields.addAll(pcFieldList);
        // Subfields are gathered as well, so the combo-select lookup covers nested fields in one
        // pass.
        for (ListField field : mobileFieldList) {
            allListFields.addAll(field.getSubFieldList());
        }
        for (ListField field : pcFieldList) {
            allListFields.addAll(field.getSubFieldList());
        }


        Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(allListFields, new HashMap<>(), user.getTenantKey());
        mobileFieldList = complexFieldHelper.packageComboSelect(mobileFieldList, new ArrayList<>(objIds), allFields, comboFieldInfoMap, user.getTenantKey());
        pcFieldList = complexFieldHelper.packageComboSelect(pcFieldList, new ArrayList<>(objIds), allFields, comboFieldInfoMap, user.getTenantKey());

        /* 为每个列表设置富文本编辑器 */
        for (ListField field : mobileFieldList) {
            if (!field.getSubFieldList().isEmpty()) {
                field.setSubFieldList(complexFieldHelper.packageComboSelect(field.getSubFieldList(), new ArrayList<>(objIds), allFields, comboFieldInfoMap, user.getTenantKey()));
            }
            if (Util.null2String(field.getComponentKey()).equals("TextArea")) {
                field.setRichEditor(fieldService.richEditor(field.getFieldId()));
            }
            boolean b = SystemFieldEnum.checkSystemField(StringUtils.toString(field.getFieldId()));
            SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(field.getFieldId()));
            if (Util.isNotEmpty(systemField)) {
                //  字段别名没有修改  系统字段统一进行国际化展示
                boolean flag = systemField.getShowName().equalsIgnoreCase(field.getShowName());
                if (b && flag) {
                    field.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(field.getFieldId())));
                }
            }
        }

        if (Util.isNotEmpty(pcFieldList)) {
            List<Long> pcFieldIdList = pcFieldList.stream().map(ListField::getId).collect(Collectors.toList());
            List<ListFieldAction> pcFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(pcFieldIdList, user.getTenantKey());
            // Actions are grouped by list field id as a string, which is the key setActionList
            // reads for each PC field.
            Map<String, List<ListFieldAction>> pcFieldActionMap = pcFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));
            for (ListField field : pcFieldList) {
                setActionList(field, pcFieldActionMap);
                if (!field.getSubFieldList().isEmpty()) {
                    field.setSubFieldList(complexFieldHelper.packageComboSelect(field.getSubFieldList(), new ArrayList<>(objIds), allFields, comboFieldInfoMap, user.getTenantKey()));
                }
                if (Util.null2String(field.getComponentKey()).equals("TextArea")) {
                    field.setRichEditor(fieldService.richEditor(field.getFieldId()));
                }
                boolean b = SystemFieldEnum.checkSystemField(StringUtils.toString(field.getFieldId()));
                SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(field.getFieldId()));
                if (Util.isNotEmpty(systemField)) {
                    //  字段别名没有修改  系统字段统一进行国际化展示
                    boolean flag = systemField.getShowName().equalsIgnoreCase(field.getShowName());
                    if (b && flag) {
                        field.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(field.getFieldId())));
                    }
                }
            }
        }

        // Ordinary lists get their merge columns refreshed against the final PC fields.
        // Third-party lists mark each returned field as third-party instead.
        if (!thirdPartyFlag) {
            updateListMergeColumn(list, pcFieldList, listFieldRequest);
        } else {
            pcFieldList.forEach(field -> EbCommonListTpaServiceImpl.setListFieldThirdParty(field));
            mobileFieldList.forEach(field -> EbCommonListTpaServiceImpl.setListFieldThirdParty(field));
        }
        // Field names are cleared before return, so the response carries only ids and display
        // names.
        pcFieldList.forEach(e -> e.setFieldName(null));
        mobileFieldList.forEach(e -> e.setFieldName(null));
        listFieldRequest.setMobileListFields(mobileFieldList);
        listFieldRequest.setListFields(pcFieldList);
        listFieldRequest.getList().setId(listId);


        /* 发布事件表格更新 */
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        return listFieldRequest;

    }

}
