/*
 * Creates, renames, copies and deletes list views of the NList type, and reports which form fields
 * reference a list. execute is the entry point for list buttons: it picks rename, copy, delete or
 * reference lookup by a type code, then adds a boolean "res" to the reply. Three pieces of state
 * are tied together by ids: the list row saved through listBaseService, a view designer record
 * that links a list id to a layout page id, and the page's layout components, whose configs hold a
 * "title" and an "ebListId". Rename and copy change list rows first and then rewrite the matching
 * component configs. Copy must duplicate the layout page before it can retarget the copied
 * components.
 */
package com.zalmevel.ebuilder.form.view.eblist.service.impl;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.form.FreeFormAssistService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.module.designer.entity.LayoutComponentEntity;
import com.zalmevel.ebuilder.common.module.designer.entity.PageLayoutEntity;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dto.view.ListInfoDto;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.viewdescribe.ViewDescribeService;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.viewdesigner.ViewDesigner;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.relateview.po.RelateViewReferencesPO;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.relateview.RelateViewReferencesPOBaseService;
import com.zalmevel.ebuilder.form.rpc.FormPageLayoutRestRPCService;
import com.zalmevel.ebuilder.form.service.SetTopRuleService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.base.dao.viewdesigner.EbCommonViewDesignerDao;
import com.zalmevel.ebuilder.form.view.base.entity.dto.EbCommonViewPageDto;
import com.zalmevel.ebuilder.form.view.base.service.viewdesigner.EbCommonViewDesignerService;
import com.zalmevel.ebuilder.form.view.eblist.enums.ModuleTypeEnum;
import com.zalmevel.ebuilder.form.view.eblist.service.EbCommonNListService;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.ebuilder.form.view.eblist.vo.RelateViewReferencesVo;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonCreateEBListRequest;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListPermissionService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.service.impl.viewlist.EbCommonTableViewButtonServiceImpl;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.teams.core.entity.IdEntity;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. It holds two EbCommonViewDesignerService fields: the unqualified one is
 * used only when creating the default list, and the one qualified as
 * ebuilderform_EbCommonViewDesignerServiceImpl is used only when deleting.
 */
@Service
public class EbCommonNListServiceImpl implements EbCommonNListService, MultilangSetService {

    /**
     * Only used for failures that are caught and not rethrown, in the copy's layout update and in
     * writeLog.
     */
    private static final Logger log = LoggerFactory.getLogger(EbCommonNListServiceImpl.class);

    @Resource
    private ListBaseService listBaseService;

    @Autowired
    private EbCommonViewDesignerService ebCommonViewDesignerService;

    /**
     * Injected as the concrete class because rename and copy call its extractI18nConvert and
     * i18nConvertEntity to turn the button request into a name and an optional label id.
     */
    @Autowired
    @Qualifier(value = "ebuilderform_EbCommonTableViewButtonServiceImpl")
    private EbCommonTableViewButtonServiceImpl ebCommonTableViewButtonServiceImpl;

    @Qualifier(value = "ebuilderform_EbCommonListServiceImpl")
    @Autowired
    private EbCommonListService ebCommonlistService;

    @Autowired
    private SetTopRuleService setTopRuleService;

    @Qualifier(value = "ebuilderform_EbCommonViewDesignerServiceImpl")
    @Autowired
    private EbCommonViewDesignerService ebCommonviewDesignerService;

    @Resource
    private EbNListUtil ebNListUtil;

    @Resource
    private NListUtil nListUtil;
    @Autowired
    private EbCommonViewDesignerDao ebCommonviewdesignerDao;

    @Autowired
    private FormPageLayoutRestRPCService formPageLayoutRestRPCService;

    @Autowired
    private ViewDescribeService viewDescribeService;

    @Autowired
    private EbCommonListPermissionService ebCommonListPermissionService;

    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    @Autowired
    private RelateViewReferencesPOBaseService relateViewReferencesPOBaseService;

    @Autowired
    private FreeFormAssistService freeFormAssistService;

    /**
     * Creates the designer record first and reuses its viewId as the list id, so the list row and
     * the designer share one id. tpSearchDto must not be null. Unlike createList, no log,
     * permission or add event is produced here.
     */
    @Override
    public List createDefaultList(Obj obj, String name, SimpleEmployee user,TPSearchDto tpSearchDto) {
        EbCommonViewPageDto viewPageDto = ebCommonViewDesignerService.addViewDesigner(user, obj, "nListView",name);
        ListPO listPO = new ListPO();
        listPO.setId(viewPageDto.getViewId());
        listPO.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
        listPO.setCreator(user.getEmployeeId());
        listPO.setUpdateTime(Timestamp.valueOf(LocalDateTime.now()));
        listPO.setTenantKey(user.getTenantKey());
        listPO.setDeleteType(0);
        listPO.setName(name);
        listPO.setObjId(obj.getId());
        listPO.setPageSize(10);
        listPO.setIsDefault("1");
        listPO.setIsSaved("0");
        listPO.setProcessed(1);
        listPO.setViewType(EBListType.NList);
        listPO.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        listBaseService.save(listPO);
        return EBBaseEntity.convert(listPO, List.class);
    }

    /**
     * Builds and saves a list row from the request, using the request's own id, then writes an
     * audit log, creates default permissions and publishes an add event for it.
     */
    @Override
    public ListPO createList(EbCommonCreateEBListRequest ebCommonCreateEBListRequest, SimpleEmployee user) {
        // Only an explicit flag of 1 counts as third-party; a null flag is false. The result only
        // selects the log group.
        boolean isTpa = ebCommonCreateEBListRequest.getThirdPartyFlag()!=null && ebCommonCreateEBListRequest.getThirdPartyFlag()==1 ;
        ListPO listPO = new ListPO();
        BaseEntityUtil.initBaseAttr(listPO, user);
        listPO.setId(ebCommonCreateEBListRequest.getId());
        listPO.setObjId(ebCommonCreateEBListRequest.getObjId());
        //名称国际化
        Map<String, Object> nameMap = new HashMap<>();
        // The name arrives either as plain text or as a map with "nameAlias" (text) and
        // "nameAliasLabelId" (label id). In the map form both are stored and the map is passed to
        // syncMultilangsetValue; in the plain form only the text is stored.
        if (ebCommonCreateEBListRequest.getName() instanceof Map) {
            nameMap = (Map)ebCommonCreateEBListRequest.getName();
            listPO.setName(Util.null2String(nameMap.get("nameAlias")));
            listPO.setNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        }else{
            listPO.setName(Util.null2String(ebCommonCreateEBListRequest.getName()));
        }
        //视图描述国际化
        Map<String, Object> describeMap = new HashMap<>();
        // The description is optional: when null it is left unset. Otherwise it follows the same
        // two forms as the name.
        if (ebCommonCreateEBListRequest.getDescribe() != null) {
            if (ebCommonCreateEBListRequest.getDescribe() instanceof Map) {
                describeMap = (Map)ebCommonCreateEBListRequest.getDescribe();
                listPO.setDescribe(Util.null2String(describeMap.get("nameAlias")));
                listPO.setViewDescribeLabelId(Util.getLongValue(Util.null2String(describeMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(describeMap);
            }else{
                listPO.setDescribe(Util.null2String(ebCommonCreateEBListRequest.getDescribe()));
            }
        }
        listPO.setPageSize(10);
        listPO.setProcessed(1);
        listPO.setThirdPartyFlag(ebCommonCreateEBListRequest.getThirdPartyFlag());
        // NList is the default type; it becomes ebBrowserList only when the request's view type
        // equals "ebBrowserList".
        listPO.setViewType(EBListType.NList);
        listPO.setMultiNlistType(ebCommonCreateEBListRequest.getMultiNlistType());
        if (Util.equals("ebBrowserList", ebCommonCreateEBListRequest.getViewType())) {
            listPO.setViewType(EBListType.ebBrowserList);
        }
        // 设置子表相关字段
        if (ebCommonCreateEBListRequest.isSubFormMain() && Util.isNotEmpty(ebCommonCreateEBListRequest.getSubFormId())) {
            listPO.setSubFormMain(ebCommonCreateEBListRequest.isSubFormMain() ? 1 : 0);
            listPO.setSubFormId(ebCommonCreateEBListRequest.getSubFormId());
        }
        // Saved before the steps below, which all use this row's id and name.
        listBaseService.save(listPO);
        //记录日志
        String logGroup = "List";
        // Third-party lists are logged under their own group, "List_tpa", instead of "List".
        if(isTpa){
            logGroup = "List_tpa";
        }
        // writeLog catches its own exceptions, so a logging failure never stops permission
        // creation or the event.
        writeLog(listPO.getId(),listPO.getName(),listPO.getObjId(), logGroup, "2","219658",user);
        //生成视图时生成视图默认权限
        ebCommonlistService.createDefaultListPermission(listPO.getId(), user);
        // 推送视图添加事件
        EbCommonListUtil.publish(listPO.convert(List.class), user, EventBusMessageType.add );
        return listPO;
    }

    /**
     * Treats ids as a single list id. It renames the list row, then updates the title in each
     * layout component listed on the list's designer record. It always returns true; exceptions
     * from the calls propagate.
     */
    @Override
    public boolean renameNList(ButtonEventRequestMul buttonEvent, SimpleEmployee user) {
        Long listId = Util.getLongValue(buttonEvent.getIds());
        //重命名列表
        ListInfoDto listInfoDto = ebCommonTableViewButtonServiceImpl.extractI18nConvert(buttonEvent, user);
        ebCommonlistService.listRename(listId, listInfoDto);
        //重命名列表布局
        String name = listInfoDto.getName();
        // With label id 123 and name "Orders", the title becomes
        // {"nameAlias":"Orders","nameAliasLabelId":"123"}; with no label id it is just "Orders".
        Object titleValue =listInfoDto.getNameLabelId()==null?name: MapUtil.constructMap("nameAlias", name,
                "nameAliasLabelId", Util.null2String(listInfoDto.getNameLabelId()));
        ViewDesignerPO viewDesigner = ebNListUtil.getViewDesignerByViewId(listId, user);
        Long pageId = viewDesigner.getPageId();
        // The component id map comes from the designer record, one component id per terminal, the
        // same shape copyNlist writes into compStr.
        Map<String, Object> compIdMap = EbNListUtil.getCompIdMap(viewDesigner);
        if(Util.isNotEmpty(compIdMap)){
            compIdMap.values().forEach(compId -> {
                // Components whose config cannot be found or is empty are skipped and keep their
                // old title.
                Map<String, Object> config = ebNListUtil.getConfigMapByCompId(pageId, Util.null2String(compId));
                if(Util.isNotEmpty(config)){
                    config.put("title", titleValue);
                    ebNListUtil.update(pageId, Util.null2String(compId), config, user);
                    // The cache is flushed after the update so later reads see the new title.
                    nListUtil.flushGeneralConfigCacheByComp(pageId, Util.null2String(compId), user);
                }
            });

        }
        return true;
    }

    @Override
    public Map<String, Object> copyNlist(ButtonEventRequestMul buttonEvent, SimpleEmployee user) {
        Long listId = Util.getLongValue(buttonEvent.getIds());
        ListPO listPO = listBaseService.getById(listId, user.getTenantKey());
        // 创建新的列表
        Long newListId = IdGenerator.generate();
        //复制列表布局内容
        Boolean flag = false;
        Long pageId = 0L;
        Long newPageId = 0L;
        Map<String, Object> comMap = new HashMap<>();
        // Any exception while finding the source designer or copying the page sets flag to false
        // and newPageId to -1, so the caller receives pageId "-1".
        try {
            newPageId = newListId;
            ViewDesigner view = ebCommonviewdesignerDao.selectByPrimaryKey(listPO.getId(), user.getTenantKey());
            pageId = view.getPageId();
            flag = formPageLayoutRestRPCService.copyByPage(pageId, newPageId).getData();
        } catch (Exception e) {
            flag = false;
            newPageId = -1L;
        }
        // Everything in this block depends on the page copy succeeding. The loaded source row is
        // reused as the new row: only the id, name, timestamps and default flag are replaced, and
        // every other column carries over.
        if (flag) {
            ButtonEventRequest buttonEventRequest = ebCommonTableViewButtonServiceImpl.i18nConvertEntity(buttonEvent, user);
            String name = buttonEventRequest.getName();
            listPO.setId(newListId);
            // 名字
            if (Util.isEmpty(name)) {
                name = listPO.getName() + "-" + SystemEnv.getHtmlLabelName(54010L, user.getLang(), user.getTenantKey(), "复制");
                if (name.length() > 100) {
                    name = name.substring(0, 100);
                }
            }
            listPO.setName(name);
            listPO.setCreateTime(DateUtils.getCurrentTimestamp());
            listPO.setUpdateTime(DateUtils.getCurrentTimestamp());
            listPO.setIsDefault("0");
            listBaseService.save(listPO);
            //复制统计信息
            ebCommonlistService.copyStatistics(listId, newListId, user);

            // 复制置顶规则
            if (Util.null2String(listPO.getSetTop()).equals("1") && "1".equals(Util.null2String(listPO.getSetTopType()))) {
                setTopRuleService.copySetTopRuleByListId(listId, listPO.getId(), user);
            }
            try {
                // Reads the layouts of the new page. Each component whose config points at the
                // source list is renamed, retargeted to the new list id and saved on the new page.
                // Its id is recorded per terminal, keyed by the lowercased terminal name, so a
                // terminal named PC gives the key "pc".
                WeaResult<java.util.List<PageLayoutEntity>> result =  formPageLayoutRestRPCService.getLayoutByPageId(newPageId);
                java.util.List<PageLayoutEntity> newPage = new ArrayList<>();
                if(result != null && result.getData() != null){
                    newPage = result.getData();
                }
                for (PageLayoutEntity pageLayoutEntity : newPage) {
                    TerminalType terminalType = pageLayoutEntity.getTerminalType();
                    java.util.List<LayoutComponentEntity> comps = pageLayoutEntity.getComps();
                    for (LayoutComponentEntity comp : comps) {
                        Map<String, Object> configMap = comp.getConfigMap();
                        // ebListId is compared as a long, so a config storing it as a string or as
                        // a number both match.
                        if (!Util.isEmpty(configMap) && Util.equals(Util.getLongValue(configMap.get("ebListId")), listId)) {
                            String compId = comp.getId();
                            comMap.put(terminalType.name().toLowerCase(), compId);
                            configMap.put("title",name);
                            configMap.put("ebListId",Util.null2String(newListId));
                            ebNListUtil.update(newPageId, Util.null2String(comp.getId()), configMap, user);
                            nListUtil.flushGeneralConfigCacheByComp(pageId, Util.null2String(compId), user);
                        }
                    }
                }
            } catch (Exception e) {
                // Layout failures are logged and swallowed. The designer record is still inserted
                // below, with whatever components were collected before the failure.
                log.error("error", e);
            }
            // The new designer record links the new list to the new page. compStr is the JSON form
            // of the terminal-to-component map, for example {"pc":"c1"}, which renameNList later
            // reads back.
            ViewDesigner viewDesigner = new ViewDesigner();
            viewDesigner.setId(IdGenerator.generate());
            viewDesigner.setCreateTime(DateUtils.getCurrentTimestamp());
            viewDesigner.setCreator(user.getEmployeeId());
            viewDesigner.setViewId(newListId);
            viewDesigner.setViewType(buttonEvent.getViewType());
            viewDesigner.setPageId(newPageId);
            viewDesigner.setCompStr(JSON.toJSONString(comMap));
            viewDesigner.setObjId(listPO.getObjId());
            viewDesigner.setViewName(listPO.getName());
            viewDesigner.setTenantKey(user.getTenantKey());
            viewDesigner.setDeleteType(0);
            ebCommonviewdesignerDao.insertSelective(viewDesigner);
        }
        //复制视图描述
        viewDescribeService.copyViewDescribe(listId, newListId, user);
        //复制视图权限
        ebCommonListPermissionService.copyListPermission(listId, newListId, TPSearchDto.systemConfig, user);
        // The "res" key set here is overwritten by execute, which derives its own flag from it.
        Map<String, Object> result = new HashMap<>();
        result.put("res", flag);
        result.put("pageId", Util.null2String(newPageId));
        return result;
    }

    @Override
    public boolean deleteNlist(ButtonEventRequestMul buttonEvent, SimpleEmployee user) {
        java.util.List<Long> listIds = new ArrayList<>(Arrays.asList(Util.getLongValue(buttonEvent.getIds())));
        ebCommonviewDesignerService.deleteViewDesignerByType(user, listIds);
        ebCommonlistService.deleteList(listIds,buttonEvent.getThirdPartyFlag(), user);
        return true;
    }

    @Override
    public Map<String, Object> getViewReferences(ButtonEventRequestMul buttonEvent, SimpleEmployee user){
        Map<String, Object> res = new HashMap<>();
        Long listId = Util.getLongValue(buttonEvent.getIds());
        Long pageNo = buttonEvent.getPageNo();
        Long pageSize = buttonEvent.getPageSize();
        Page<RelateViewReferencesPO> references = relateViewReferencesPOBaseService.pageRelateViewReferencesByListId(listId, pageSize, pageNo, user);
        java.util.List<RelateViewReferencesPO> records = references.getRecords();
        res.put("data" ,records);
        if(Util.isNotEmpty(records)){
            // Records are grouped by module so that fields and forms are fetched in batches, with
            // one field query and one form query per module through that module's free-form
            // service. The results are merged into id-keyed maps shared across modules.
            Map<String, java.util.List<RelateViewReferencesPO>> groupMap = records.stream().collect(Collectors.groupingBy(RelateViewReferencesPO::getFieldModule));
            Map<Long, FormField> fieldMap = new HashMap<>();
            Map<Long, Form> formMap = new HashMap<>();
            for (Map.Entry<String, java.util.List<RelateViewReferencesPO>> entry : groupMap.entrySet()) {
                String module = entry.getKey();
                java.util.List<RelateViewReferencesPO> list = entry.getValue();
                java.util.List<Long> fieldIdList = list.stream().map(RelateViewReferencesPO::getFieldId).collect(Collectors.toList());
                java.util.List<FormField> formFields = freeFormAssistService.buildFreeFormService(module).getFormFieldByIds(fieldIdList, user);
                fieldMap.putAll(Util.toMap(formFields, IdEntity::getId, e -> e));
                java.util.List<Long> formIdList = list.stream().map(RelateViewReferencesPO::getFormId).collect(Collectors.toList());
                java.util.List<Form> forms = freeFormAssistService.buildFreeFormService(module).queryFormByIds(formIdList, user.getTenantKey());
                formMap.putAll(Util.toMap(forms, IdEntity::getId, e -> e));
            }
            java.util.List<RelateViewReferencesVo> referencesVoList = new ArrayList<>();
            for (RelateViewReferencesPO record : records) {
                RelateViewReferencesVo referencesVo = new RelateViewReferencesVo();
                Long fieldId = record.getFieldId();
                // A field not returned by the lookup falls back to a new empty FormField, so a
                // miss does not throw.
                FormField formField = Util.emptyOr(fieldMap.get(fieldId), new FormField());
                referencesVo.setReferenceField(formField.getTitle());
                Long formId = record.getFormId();
                // A missing form falls back to an empty title.
                Form form = formMap.get(formId);
                String formTitle = form == null ? "" : form.getName();
                String fieldModule = record.getFieldModule();
                // For an unrecognized module string, the location and link stay unset and only the
                // field and id are filled.
                ModuleTypeEnum moduleTypeEnumByModuleStr = ModuleTypeEnum.getModuleTypeEnumByModuleStr(fieldModule);
                if(Util.isNotEmpty(moduleTypeEnumByModuleStr)){
                    referencesVo.setReferenceLocation("[" + moduleTypeEnumByModuleStr.getModuleName() + "]" + formTitle);
                    String formDesignerUrl = moduleTypeEnumByModuleStr.getFormDesignerUrl();
                    // The module's designer URL template has "{?formId}" replaced by the form id;
                    // a template ending in "id={?formId}" with form 42 yields "id=42". The
                    // location reads "[module name]" followed by the form title.
                    formDesignerUrl = formDesignerUrl.replace("{?formId}", Util.null2String(record.getFormId()));
                    referencesVo.setLink(formDesignerUrl);
                }
                referencesVo.setId(Util.null2String(record.getId()));
                referencesVoList.add(referencesVo);
            }
            res.put("data" ,referencesVoList);
        }
        // The total comes from the page query and is included even when the page is empty.
        res.put("total" ,references.getTotal());
        return res;
    }

    @Override
    public Map<String, Object> execute(ButtonEventRequestMul buttonEvent, SimpleEmployee user) {
        Map<String, Object> res = new HashMap<>();
        // 执行通用视图按钮
        String type = buttonEvent.getType();
        boolean isSuccess = false;
        if ("2".equals(type)) {
            // 重命名列表
            isSuccess = renameNList(buttonEvent, user);
        } else if ("3".equals(type)) {
            // 复制列表
            res = copyNlist(buttonEvent, user);
            // Boolean.TRUE.equals treats a missing or null "res" as failure without unboxing.
            isSuccess = Boolean.TRUE.equals(res.get("res"));
        } else if ("4".equals(type)) {
            // 删除列表
            isSuccess = deleteNlist(buttonEvent, user);
        } else if("6".equals(buttonEvent.getType())){
            //获取列表视图引用
            res = getViewReferences(buttonEvent, user);
            // A reference lookup is reported as successful once it returns; exceptions propagate
            // instead.
            isSuccess = true;
        }
        // For copy, isSuccess carries the res flag set by copyNlist.
        res.put("res",isSuccess);
        return res;
    }

    /**
     * Builds an elog context for the form module and the "advancedview" function, with the list's
     * object id in the custom info and the list name as the target name, then writes it. Any
     * exception is logged and swallowed, so callers never fail because of logging.
     */
    private void writeLog(Long listId,String listName,Long objId, String groupId, String operateType, String operateTypeName, SimpleEmployee user) {
        try {
            LoggerContext<AdvancedviewLoggerContext> loggerContext = new LoggerContext();
            //日志类型。表单建模为‘form’，流程建模为‘workflow’
            loggerContext.setModuleName("form");
            //需要给出模块下的某个功能范围，命名由业务方确定，比如流程分’workflowmanage‘、’wallchart‘等等
            loggerContext.setFunctionName("advancedview");
            //操作的数据id，有目标对象时，必须填写
            loggerContext.setTargetId(Util.null2String(listId));
            //操作对象的分类名称，非必填，也可以在前端进行赋值
            loggerContext.setGroupId(groupId);
            // 219569 视图
            loggerContext.setGroupNameLabel("219569");
            //操作人id,若有操作人，必须填写
            loggerContext.setOperator(Util.null2String(user.getId()));
            //操作人姓名，若有操作人，必须填写
            loggerContext.setOperatorName(user.getUsername());
            //租户，若有操作人，必须填写
            loggerContext.setTenant_key(user.getTenantKey());
            //操作类型
            loggerContext.setOperateType(operateType);
            //日志操作名称，可根据操作类型给出默认展示名称
            loggerContext.setOperateTypeName(operateTypeName);
            // The object id travels in this custom payload because the base context has no field
            // for it.
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(objId);
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(listName);
            //向elog系统写入
            ebuilderLoggerTemplate.write(loggerContext);
        } catch (Exception e) {
            log.error("writeLog error:", e);
        }
    }

}
