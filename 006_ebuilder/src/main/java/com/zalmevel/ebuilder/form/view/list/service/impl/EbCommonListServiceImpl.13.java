package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.EbCommonDataSetTopContext;
import com.zalmevel.ebuilder.form.view.list.EbCommonReadStateContext;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequestMul;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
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
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;

    @Autowired
    private EbCommonListLogUtil ebCommonlogUtil;

    @Autowired
    private EbCommonListFieldDao ebCommonlistFieldDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private EbCommonManualDataSetTopStrategy ebCommonmanualDataSetTopStrategy;

    @Autowired
    private EbCommonRuleDataSetTopStrategy ebCommonruleDataSetTopStrategy;

    @Autowired
    private EbCommonManualCancelSetTopStrategy ebCommonmanualCancelSetTopStrategy;

    @Autowired
    private FormFieldAPIService formFieldAPIService;

    @Qualifier("ebuilderform_EbCommonCustomBrowserServiceImpl")
    @Autowired
    private CustomBrowserService customBrowserService;

    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;

    @Autowired
    private EbCommonOpenReadStateStrategy ebCommonopenReadStateStrategy;

    @Autowired
    private EbCommonCloseReadStateStrategy ebCommoncloseReadStateStrategy;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    /**
     * 获得列表基本设置
     *
     * @param params 请求参数
     * @return 获得列表基本设置
     */
    public Map<String, Object> getBaseInfoLogDetailForUpdate(EbCommonListBaseInfoRequestMul params) {
        Map<String, Object> apidatas = new HashMap<>();
        Long id = params.getId();
        SimpleEmployee user = UserUtils.getCurrentEmp();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        //解析参数到实体类
        EbCommonListBaseInfoRequestMul listBaseInfoRequestMul = getBaseInfo(id, user);
        EbCommonListBaseInfoRequest baseInfo = new EbCommonListBaseInfoRequest();
        BeanUtils.copyProperties(listBaseInfoRequestMul, baseInfo);
        // The name may come as a map of aliases or as a plain value. Only "nameAlias" is used from
        // the map, and a missing value becomes an empty string through null2String.
        if (listBaseInfoRequestMul.getName() instanceof Map) {
            Map<String, Object> nameMap = (Map<String, Object>) listBaseInfoRequestMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            baseInfo.setName(name);
        } else {
            baseInfo.setName(Util.null2String(listBaseInfoRequestMul.getName()));
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectById(id);
        // Log target details are filled in only when a log context is active for this call.
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonlogUtil.getNames(StringUtils
                    .toString(list.getId()), "List"));
            loggerContext.setTargetId(StringUtils
                    .toString(list.getId()));
        }
        //通过分组ID获取显示名称
        com.zalmevel.ebuilder.form.client.entity.field.Field groupField = fieldDao.getFieldInfoById(StringUtils
                .toString(Util.getLongValue(baseInfo.getGroupField(), -1L)), tenantKey);
        // The labelled entries are built only for a non-null, non-zero id. Otherwise the map is
        // returned empty.
        if (null != id && id != 0L) {

            // Each switch is reported as a localized enabled or disabled label. The Chinese string
            // passed with each label is its fallback text.
            apidatas.put(SystemEnv.getHtmlLabelName(56135L, languageId, tenantKey, "关注"),
                    "1".equals(baseInfo.getIsShowFollow()) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));

            apidatas.put(SystemEnv.getHtmlLabelName(101710L, languageId, tenantKey, "无权限列表"),
                    (1 == Util.getIntValue(baseInfo.getIsNoPermissionList())) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));

            apidatas.put(SystemEnv.getHtmlLabelName(102983L, languageId, tenantKey, "启动上下级"),
                    (1 == Util.getIntValue(baseInfo.getOpenChildList())) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));
            apidatas.put(SystemEnv.getHtmlLabelName(53866L, languageId, tenantKey, "名称"), baseInfo.getName());

            apidatas.put(SystemEnv.getHtmlLabelName(102985L, languageId, tenantKey, "上下级关联字段"), baseInfo.getSupField());

            apidatas.put(SystemEnv.getHtmlLabelName(190238L, languageId, tenantKey, "数据置顶"),
                    Util.getIntValue(baseInfo.getSetTop()) == 1 ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));
            // setTopType "1" reads as rule-based. Any other value, including null, is reported as
            // manual.
            apidatas.put(SystemEnv.getHtmlLabelName(190241L, languageId, tenantKey, "置顶类型"),
                    "1".equals(baseInfo.getSetTopType()) ? SystemEnv.getHtmlLabelName(190242L, languageId, tenantKey, "规则置顶") : SystemEnv.getHtmlLabelName(190243L, languageId, tenantKey, "手动置顶"));
            apidatas.put(SystemEnv.getHtmlLabelName(107798L, languageId, tenantKey, "启用分组"),
                    Util.isNotEmpty(baseInfo.getEnableGroup()) && baseInfo.getEnableGroup() ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));
            apidatas.put(SystemEnv.getHtmlLabelName(107799L, languageId, tenantKey, "分组字段"), Util.emptyOr(groupField, new com.zalmevel.ebuilder.form.client.entity.field.Field()).getShowName());
            apidatas.put(SystemEnv.getHtmlLabelName(116120L, languageId, tenantKey, "隐藏check框"),
                    (1 == Util.getIntValue(baseInfo.getHideCheckbox()) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用")));
            // Null batch flags count as 0, which means disabled.
            apidatas.put(SystemEnv.getHtmlLabelName(190260L, languageId, tenantKey, "批量修改"), (1 == Util.emptyOr(baseInfo.getBatchEdit(), 0)) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));
            apidatas.put(SystemEnv.getHtmlLabelName(189892L, languageId, tenantKey, "批量新增"), (1 == Util.emptyOr(baseInfo.getBatchAdd(), 0)) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));
            apidatas.put(SystemEnv.getHtmlLabelName(190261L, languageId, tenantKey, "批量修改字段值"), (1 == Util.emptyOr(baseInfo.getBatchEditValue(), 0)) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));

            apidatas.put(SystemEnv.getHtmlLabelName(190262L, languageId, tenantKey, "每页显示条数"), baseInfo.getPageSize());

        }

        return apidatas;
    }


    /**
     * 设置显示或隐藏开关屏蔽按钮的权限
     *
     * @param listBaseInfoRequest
     * @param list
     */
    public void parseHideSwitchButton(EbCommonListBaseInfoRequest listBaseInfoRequest, com.zalmevel.ebuilder.form.common.entity.list.List list) {
        String defaultDisplayEditModalPermission = listBaseInfoRequest.getDefaultDisplayEditModalPermission();
        // The flag is left as it was when no permission JSON is given. When JSON is given, only
        // the boolean true turns it on, and a string "true" or a missing key sets 0.
        if (Util.isNotEmpty(defaultDisplayEditModalPermission)) {
            JSONObject parseObject = JSONObject.parseObject(defaultDisplayEditModalPermission);
            Object hideSwitchButtonObj = parseObject.get("hideSwitchButton");
            //页面按钮配置开启，对应的是1
            if (Objects.equals(hideSwitchButtonObj, true)) {
                list.setHideSwitchButton(1);
            } else {
                list.setHideSwitchButton(0);
            }
        }
    }


    private void flushButton(Long listId, String tenantKey) {
        Long objId = ebCommonlistDao.getObjIdByListId(listId, tenantKey);
        buttonService.flushButtonCache(objId, tenantKey);
    }



    /**
     * 阅读状态
     *
     * @param listBaseInfoRequest
     */
    @Override
    public void parseReadState(EbCommonListBaseInfoRequest listBaseInfoRequest) {
        Long listId = listBaseInfoRequest.getListId();
        // An unknown list id fails before any strategy runs.
        com.zalmevel.ebuilder.form.common.entity.list.List list = Optional.ofNullable(getListInfo(listId)).orElseThrow(() -> new AppException("list不存在"));
        EbCommonReadStateContext readStateContext;
        // readState must be exactly 1 to open. Null or any other value picks the close strategy.
        if (openReadState(listBaseInfoRequest)) {
            readStateContext = new EbCommonReadStateContext(ebCommonopenReadStateStrategy);
        } else {
            readStateContext = new EbCommonReadStateContext(ebCommoncloseReadStateStrategy);
        }
        readStateContext.handleReadState(list, listBaseInfoRequest);
    }


    private boolean openReadState(EbCommonListBaseInfoRequest listBaseInfoRequest) {
        return Util.isNotEmpty(listBaseInfoRequest.getReadState()) && listBaseInfoRequest.getReadState() == 1;
    }


    /**
     * 条件 置顶
     *
     * @param listBaseInfoRequest
     */
    private void parseCondition(EbCommonListBaseInfoRequest listBaseInfoRequest) {
        Long listId = listBaseInfoRequest.getListId();
        com.zalmevel.ebuilder.form.common.entity.list.List list = Optional.ofNullable(getListInfo(listId)).orElseThrow(() -> new AppException("list不存在"));
        //置顶
        if (Util.isNotEmpty(listBaseInfoRequest.getSetTop()) && listBaseInfoRequest.getSetTop() == 1) {
            EbCommonDataSetTopContext dataSetTopContext;
            //规则置顶
            if (listBaseInfoRequest.getSetTopType().equals("1")) {
                dataSetTopContext = new EbCommonDataSetTopContext(ebCommonruleDataSetTopStrategy);
                //手动置顶
            } else {
                dataSetTopContext =
                        new EbCommonDataSetTopContext(ebCommonmanualDataSetTopStrategy);
            }
            dataSetTopContext.handle(list, listBaseInfoRequest);
        } else if ("2".equals(listBaseInfoRequest.getSetTopType())) {
            //关闭置顶
            EbCommonDataSetTopContext dataSetTopContext =
                    new EbCommonDataSetTopContext(ebCommonmanualCancelSetTopStrategy);
            dataSetTopContext.handle(list, listBaseInfoRequest);
        }
    }


    @Override
    public List getFieldOptions(Long listId, SimpleEmployee user) {
        // This defaults to the shared third-party search config from TPSearchDto.
        return getFieldOptions(listId, user, TPSearchDto.thirdPartyConfig);
    }

    @Override
    public List getFieldOptions(Long listId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(list)) {
            throw new AppException("表格不存在");
        }
        Long objId = list.getObjId();

        List<Map<String, Object>> childListField = ebCommonlistDao.getChildListField(objId, user.getTenantKey());

        // Field ids come from the child list rows' "id" values. Later, the field ids from custom
        // browsers whose objId matches this list's object are appended.
        List<Long> fieldIds = childListField.stream().map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());

        List<CustomBrowserEntity> customBrowserEntities = Optional.ofNullable(customBrowserService.packageEBCustomBrowserForObjId(objId, user.getTenantKey())).orElse(new ArrayList<>());
        // The objIds are compared as strings, so a null objId compares as the empty string from
        // null2String.
        List<Long> browsers = customBrowserEntities.stream().filter(b -> Util.null2String(b.getObjId()).equals(Util.null2String(objId))).collect(Collectors.toList()).stream().map(b ->
                        Util.getLongValue(b.getModuleField().getFieldId()))
                .collect(Collectors.toList());
        fieldIds.addAll(browsers);

        List<FormFieldDto> formFieldDtos = Optional.ofNullable(formFieldAPIService.listSingleLineField(fieldIds, user)).orElse(new ArrayList<>());
        // The physical-table filter is applied first, then the back-end filter, and only the
        // fields left after both get FormField details.
        formFieldDtos = multiPhysicalTableService.filterFormFieldDtos(formFieldDtos, user);
        formFieldDtos = fieldPublicDao.filterEBBackFormFieldDtos(formFieldDtos, tpSearchDto, user);

        List<Long> fids = formFieldDtos.stream().map(FormFieldDto::getFieldId).collect(Collectors.toList());
        List<FormField> formFields = Optional.ofNullable(formFieldAPIService.listFormFieldAndI18n(fids, false, user)).orElse(new ArrayList<>());
        Map<Long, FormField> fieldMap = new HashMap<>();
        if (Util.isNotEmpty(formFields)) {
            // toMap throws if two FormFields share an id, so duplicate ids coming back from the
            // API would fail here.
            fieldMap = formFields.stream().collect(Collectors.toMap(FormField::getId, e -> e));
        }

        List<Map> resultList = new ArrayList<>();
        //取FormFieldDto的title展现
        for (FormFieldDto formFieldDto : formFieldDtos) {
            Long fieldId = formFieldDto.getFieldId();
            String name = formFieldDto.getTitle();
            FormField formField = fieldMap.get(fieldId);
            // A field without a FormField entry is reported as not deleted.
            boolean isDelete = false;
            if(formField!=null){
                isDelete = formField.isDelete();
            }
            Map<String, Object> showMap = new HashMap<>();
            // The id and subFormId are sent as strings, and null becomes empty through
            // null2String.
            showMap.put("id", Util.null2String(fieldId));
            showMap.put("content", Util.null2String(name));
            showMap.put("subFormId", Util.null2String(formFieldDto.getSubFormId()));
            showMap.put("isDelete", isDelete);
            resultList.add(showMap);
        }
        return resultList;
    }

    /**
     * 1.基本信息检验：逻辑校验，避免产生异常不一致数据
     *
     * @param fieldList
     * @param buttons
     */
    private void columnFilterCheck(List<ListField> fieldList, List<ButtonWithAction> buttons, SimpleEmployee user, Long listId, boolean isPc) {
        //移除不相关字段
        //1.判断标签及操作列 无标签去移除标签 操作列只能保留一个
        boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        List<String> operateColumns = new ArrayList<>();
        if (Util.isNotEmpty(fieldList)) {
            int k = 0;
            for (int i = 0; i < fieldList.size(); i++) {
                Long fid = fieldList.get(i).getFieldId();
                boolean flag = false;
                //判断操作列，是否符合
                if (SystemFieldEnum.operate.getFieldId().equals(fid)) {
                    // The counter k grows only on operate columns, so the first one stays and
                    // every later one is both removed here and queued for deletion from storage.
                    // After the loop, k still holds the total count, so zero means the list had no
                    // operate column at all.
                    if (++k > 1) {
                        //存在多个操作列时，保留第一个操作列即可
                        operateColumns.add(Util.null2String(fieldList.get(i).getId()));
                        flag = true;
                    }
                    // An operate column with no buttons is dropped from the returned list even
                    // when it is the first one. It is not added to operateColumns, so only
                    // duplicates are deleted from storage.
                    if (Util.isEmpty(buttons)) {
                        //IF操作列无按钮，去掉操作列
                        flag = true;
                    }
                } else if (!isServerRegistered && (SystemFieldEnum.batchpubtags.getFieldId().equals(fid)
                        || SystemFieldEnum.batchmytags.getFieldId().equals(fid))) {
                    flag = true;
                }
                if (flag) {
                    // Removing by index shifts the later entries down one place, so i is stepped
                    // back to re-check the entry that moved into this slot. For example, with
                    // operate columns at indexes 2 and 3, removing index 2 moves the other one to
                    // 2, and it is looked at on the next pass.
                    fieldList.remove(i);
                    i--;
                }
            }
            // The delete runs once, after the loop, with every duplicate id gathered, and is
            // skipped entirely when there are none.
            if (Util.isNotEmpty(operateColumns)) {
                ebCommonlistFieldDao.deleteOperateListFields(operateColumns, user.getTenantKey());
            }
            // A default operate column is added and saved only on PC, only when the list had none
            // and there are buttons to show. Its values below are fixed defaults, with a fresh id
            // from IdGenerator.
            if (k == 0 && isPc && Util.isNotEmpty(buttons)) {
                //无操作列但有按钮时，补充操作列
                ListField operListField = new ListField();
                operListField.setFieldId(13L);
                operListField.setListId(listId);
                operListField.setId(IdGenerator.generate());
                operListField.setDeleteType(0);
                operListField.setComponentKey("operate");
                operListField.setShowName(SystemEnv.getHtmlLabelName(189872L, languageId, tenantKey, "操作"));
                operListField.setWidth(150);
                operListField.setWidthPercent("NaN%");
                operListField.setShowOrder(99);
                operListField.setTenantKey(user.getTenantKey());
                operListField.setHrefType("0");
                operListField.setOpenType("2");
                operListField.setCreator(user.getEmployeeId());

                operListField.setAlignment("left");

                operListField.setPageWidth(50);
                operListField.setCreateTime(new Date());
                this.fieldDao.addListField(operListField);
                // The new column is appended to the caller's list after being stored, so the
                // caller sees the same state that was written.
                fieldList.add(operListField);
            }
        }
    }
}
