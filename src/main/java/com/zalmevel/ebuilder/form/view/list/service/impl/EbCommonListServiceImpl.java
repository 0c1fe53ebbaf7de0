/*
 * Spring service behind the list (table) designer. It reads, saves, renames, deletes and copies
 * list definitions together with their PC and mobile columns, column and line actions, base
 * settings, filters, groups, orders and statistics. Reads load the list row, resolve its Obj,
 * fetch column rows through EbCommonListPublicDao and then enrich them with combo-select
 * packaging, rich-text flags, action flags and multilingual names. Saves split request rows into
 * inserts (fresh IdGenerator ids) and updates, write them in batches, delete stored rows outside
 * the kept id set, and announce the change through EbCommonListUtil.publish. The userTemp field is
 * shared state that copyList sets and getListForCreate reads.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl;
import com.zalmevel.common.component.dao.page.CommonPageSettingsDao;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formapi.FormDataImportAPIService;
import com.zalmevel.common.form.formapi.FormFieldAPIService;
import com.zalmevel.common.form.layout.FormLayoutVersionService;
import com.zalmevel.common.form.metadata.option.FieldOptionService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.virtualform.VirtualFormDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.ReconbineFilterService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.obj.list.FilterDefaultSetService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.field.FieldConfigUtils;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.VirtualFormUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.core.service.list.base.EbdfListFieldBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.list.base.ListTpaSettingBaseService;
import com.zalmevel.ebuilder.form.core.service.list.order.ListOrderBaseService;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.ebform.field.EbFormListFieldUtil;
import com.zalmevel.ebuilder.form.ecode.service.EBCodeBlockService;
import com.zalmevel.ebuilder.form.mark.utils.EbuilderMarkUtil;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.refresh.EbuilderFormAppInfoService;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.service.CustomBrowserService;
import com.zalmevel.ebuilder.form.service.SetTopRuleService;
import com.zalmevel.ebuilder.form.view.codeblock.service.EbCommonCodeBlockService;
import com.zalmevel.ebuilder.form.view.list.EbCommonListCommonUtil;
import com.zalmevel.ebuilder.form.view.list.EbCommonListPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldActionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFieldDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListFilterSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListGroupSetDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListOrderPublicDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListPermissionDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsDao;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListStatisticsJoinFieldDao;
import com.zalmevel.ebuilder.form.view.list.entity.GetListFieldVO;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonFollowService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterGroupService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListFilterSetService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListGroupService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListPermissionService;
import com.zalmevel.ebuilder.form.view.list.service.EbCommonListService;
import com.zalmevel.ebuilder.form.view.list.service.batch.EbCommonExportService;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListLogUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonLittleCardUtil;
import com.zalmevel.ebuilder.form.view.list.utils.ListTpaSettingUtil;
import com.zalmevel.ebuilder.form.view.list.utils.personalization.EbCommonPersonalSearchUtil;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import com.alibaba.fastjson.JSONArray;
import com.zalmevel.common.form.component.base.ComponentType;
import com.zalmevel.ebuilder.form.base.dao.field.PublicFieldDto;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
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
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.ConditionTreeDto;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.form.base.utils.right.SqlUtil;
import com.zalmevel.ebuilder.form.common.entity.advancedview.log.AdvancedviewLoggerContext;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListFieldRequestMul;
import java.util.Collections;
import java.util.Date;
import com.google.common.collect.Lists;
import com.zalmevel.common.component.entity.pageSetting.Page;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListTpaSettingPO;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListMul;
import java.util.Optional;
import com.zalmevel.ebuilder.form.base.enums.TableNameEnum;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldActionMul;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListFieldMul;
import com.zalmevel.framework.util.JsonUtil;
import org.springframework.transaction.annotation.Transactional;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldStaticUtils;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.layout.LayoutType;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.searchentity.FormFieldSearchEntity;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.core.entity.IdEntity;
import org.jetbrains.annotations.NotNull;
import org.springframework.util.CollectionUtils;
import com.zalmevel.common.form.metadata.option.FieldOption;
import com.zalmevel.common.form.metadata.option.entity.FieldOptionSearchParam;
import com.zalmevel.ebuilder.form.base.entity.viewdesigner.base.ViewTypeEnum;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.mark.entity.EbuilderMarkSet;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.form.dto.datasource.FormDataTemplateDetailDto;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.fieldinterface.impl.CascaderFieldServiceImpl;
import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.util.DateUtil;
import com.zalmevel.ebuilder.form.base.request.viewlist.ButtonEventRequest;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.list.ListAction;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilterSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroup;
import com.zalmevel.ebuilder.form.common.entity.list.ListGroupSet;
import com.zalmevel.ebuilder.form.common.entity.list.ListOrder;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.view.list.dao.list.po.EbCommonListFilterSetPO;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import com.zalmevel.common.form.component.base.EditableComponent;
import com.zalmevel.common.form.formdataimport.FormDataImportEntity;
import com.zalmevel.ebuilder.form.base.dto.view.ListInfoDto;
import com.zalmevel.ebuilder.form.common.entity.data.databatch.BatchAdd;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatistics;
import com.zalmevel.ebuilder.form.common.entity.list.Statistics.ListStatisticsJoinField;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonBatchAddRequest;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequestMul;
import com.zalmevel.teams.security.context.UserContext;
import java.util.Iterator;
import com.google.common.collect.Maps;
import com.zalmevel.ebuilder.form.base.dto.settop.SetTopRuleDto;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListBaseInfoRequest;
import com.zalmevel.common.form.dto.field.FormFieldDto;
import com.zalmevel.ebuilder.form.client.entity.browser.CustomBrowserEntity;
import com.zalmevel.ebuilder.form.view.list.EbCommonDataSetTopContext;
import com.zalmevel.ebuilder.form.view.list.EbCommonReadStateContext;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.view.list.entity.EbCommonListActionMul;
import com.zalmevel.ebuilder.form.view.list.request.EbCommonListActionRequest;

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

    /**
     * Main DAO for list rows and list-field rows. Many methods below begin by loading the list
     * through its selectByPrimaryKey and then dereference the result directly, so they expect the
     * id to name an existing list.
     */
    @Autowired
    private EbCommonListDao ebCommonlistDao;

    @Autowired
    private EbCommonListServiceUtil ebCommonlistServiceUtil;

    @Autowired
    private EbCommonListFilterSetDao ebCommonlistFilterSetDao;

    @Autowired
    private EbCommonListOrderDao ebCommonlistOrderDao;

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
    private VirtualFormUtil virtualFormUtil;

    @Autowired
    private EbCommonListLogUtil ebCommonlogUtil;

    @Autowired
    private ConditionEditorDao conditionEditorDao;

    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    @Autowired
    private FormAPIService formAPIService;

    @Autowired
    private EbCommonListFieldDao ebCommonlistFieldDao;

    @Autowired
    private FieldDao fieldDao;

    @Autowired
    private VirtualFormDao virtualFormDao;

    @Autowired
    private FormDataImportAPIService formDataImportAPIService;

    @Autowired
    private GroupDao groupDao;

    @Autowired
    private EbCommonListStatisticsDao ebCommonstatisticsDao;

    @Autowired
    private EbCommonListStatisticsJoinFieldDao ebCommonstatisticsJoinFieldDao;

    @Autowired
    private CommonPageSettingsDao commonPageSettingsDao;

    @Autowired
    private FieldService fieldService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonFilterDefaultSetServiceImpl")
    private FilterDefaultSetService filterDefaultSetService;

    @Autowired
    private EbCommonListGroupSetDao ebCommonlistGroupSetDao;

    @Autowired
    private EbCommonListCommonUtil ebCommonlistCommonUtil;

    /**
     * The three set-top strategies are picked by parseCondition. The rule strategy handles set-top
     * type "1", the manual strategy handles any other type while set-top is on, and the cancel
     * strategy runs when set-top is off and the type is "2".
     */
    @Autowired
    private EbCommonManualDataSetTopStrategy ebCommonmanualDataSetTopStrategy;
    @Autowired
    private EbCommonRuleDataSetTopStrategy ebCommonruleDataSetTopStrategy;

    @Autowired
    private EbCommonManualCancelSetTopStrategy ebCommonmanualCancelSetTopStrategy;

    @Autowired
    private EbCommonListPermissionDao ebCommonlistPermissionDao;

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private EbCommonListFieldActionDao ebCommonlistFieldActionDao;

    @Autowired
    private EbCommonListActionDao ebCommonlistActionDao;

    @Autowired
    private SetTopRuleService setTopRuleService;
    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private FieldConfigUtils fieldConfigUtils;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    @Qualifier("ebuilderform_EbCommonExportServiceImpl")
    private EbCommonExportService ebCommonexportService;

    /**
     * Bound to the same bean name as ebCodeBlockService further down, but injected through the
     * EbCommonCodeBlockService interface. copyList uses this reference for copyCodeBlock, while
     * deleteList uses the other reference for removeCodeBlock.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonCodeBlockServiceImpl")
    private EbCommonCodeBlockService ebCommoncodeBlockService;

    @Autowired
    private FormFieldAPIService formFieldAPIService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonListFilterSetServiceImpl")
    private EbCommonListFilterSetService ebCommonlistFilterSetService;

    /**
     * 批量新增/更新支持的字段类型列表
     * "1", "2", "3", "4", "5", "6", "8", "9", "10", "11", "12", "14", "15", "16"
     */
    public List<String> filterFieldForBatchAddOrUpdate = Arrays.asList("1", "2", "3", "4", "5", "6", "8", "9", "10", "11", "12", "14", "15", "16");

    @Autowired
    @Qualifier("ebuilderform_EbCommonListFilterGroupServiceImpl")
    private EbCommonListFilterGroupService ebCommonlistFilterGroupService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonCustomBrowserServiceImpl")
    private CustomBrowserService customBrowserService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonFollowServiceImpl")
    private EbCommonFollowService ebCommonfollowService;

    @Autowired
    private EbCommonPersonalSearchUtil ebCommonpersonalSearchUtil;

    @Autowired
    private EbCommonListOrderPublicDao ebCommonlistOrderPublicDao;

    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;

    private static final Logger log = LoggerFactory.getLogger(EbCommonListServiceImpl.class);

    @Autowired
    private EbuilderMarkUtil ebuilderMarkUtil;

    /**
     * Read-state strategies. parseReadState wraps the open strategy when the request's readState
     * is 1 and the close strategy in every other case, including a null readState.
     */
    @Autowired
    private EbCommonOpenReadStateStrategy ebCommonopenReadStateStrategy;

    @Autowired
    private EbCommonCloseReadStateStrategy ebCommoncloseReadStateStrategy;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private EbCommonLittleCardUtil ebCommonlittleCardUtil;

    /**
     * Shared cache. createDefaultListPermission evicts the permission and list entries of a list,
     * and saveMobileListField evicts the list-field entry, so that reads after those writes go
     * back to the database.
     */
    @Autowired
    private EbCache cache;

    @Autowired
    private MoveObjUtil moveObjUtil;

    @Autowired
    private FormLayoutVersionService formLayoutVersionService;

    @Autowired
    private MultipleLayoutService multipleLayoutService;

    @Autowired
    private FieldI18nUtils fieldI18nUtils;

    /**
     * The same bean as ebCommoncodeBlockService, seen through the EBCodeBlockService interface;
     * deleteList calls its removeCodeBlock.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonCodeBlockServiceImpl")
    private EBCodeBlockService ebCodeBlockService;

    @Autowired
    private EbCommonListPublicDao ebCommonlistPublicDao;

    @Autowired
    private FieldOptionService fieldOptionServices;

    @Autowired
    private EbFormListFieldUtil ebFormListFieldUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ListOrderBaseService listOrderBaseService;

    @Autowired
    private ListTpaSettingBaseService listTpaSettingBaseService;

    @Autowired
    private ListTpaSettingUtil listTpaSettingUtil;

    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private EbdfListFieldBaseService ebdfListFieldBaseService;

    /**
     * Upper bound for child-list expansion, read from the property shown with a default of 200.
     * getBaseInfo sends it to the client as maxExpandNumLimit next to the per-list expandNumLimit,
     * and getOpenChildExpandNumLimit returns it.
     */
    @Value("${weaver.ebuilder.form.list.openChildMaxExpandNumLimit:200}")
    private int openChildMaxExpandNumLimit;

    @Autowired
    private EbCommonListPermissionService ebCommonListPermissionService;

    @Autowired
    private ListPersonalColumnService listPersonalColumnService;

    @Autowired
    private EbuilderFormAppInfoService ebuilderFormAppInfoService;

    /**
     * Returns the raw list row straight from the DAO. parseReadState and parseCondition call this
     * and turn a null result into an AppException before any strategy runs.
     */
    @Override
    public com.zalmevel.ebuilder.form.common.entity.list.List getListInfo(@ElogPrimaryKey Long id) {
        return ebCommonlistDao.selectByPrimaryKey(id);
    }

    /**
     * Builds a single permission row for OrgType.all on the list, stamped with a fresh id, the
     * caller as creator, the current time, the tenant and the given third-party flag. The
     * permission cache key and the list cache key of this list are deleted before the insert, so
     * the next read of either goes back to the database. saveListField calls this for each newly
     * created list.
     */
    @Override
    public void createDefaultListPermission(Long listId, User user, Integer thirdPartyFlag) {
        ListPermission listPermission = new ListPermission(listId, OrgType.all, null, 0, 0);
        listPermission.setId(IdGenerator.generate());
        listPermission.setCreator(user.getEmployeeId());
        listPermission.setCreateTime(DateUtils.getCurrentTimestamp());
        listPermission.setTenantKey(user.getTenantKey());
        listPermission.setThirdPartyFlag(thirdPartyFlag);
        List<ListPermission> permissionList = new ArrayList<>(Arrays.asList(listPermission));
        cache.del("listPermissionDao:" + listId);
        cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
        ebCommonlistPermissionDao.batchAddListPermission(permissionList);
    }

    /**
     * Convenience overload that passes third-party flag 0.
     */
    @Override
    public void createDefaultListPermission(@ElogPrimaryKey Long listId, User user) {
        this.createDefaultListPermission(listId, user, Integer.valueOf(0));
    }

    /**
     * Instance state on the singleton service, so it is shared by every caller. copyList stores
     * its caller here before it writes its log entry through getListForCreate. While no copyList
     * call has stored a user, the field is null and getListForCreate resolves its label without an
     * explicit language and tenant.
     */
    User userTemp = null;

    /**
     * 获取数据列表创建传参
     *
     * @param listId 数据列表主键
     */
    public Map<String, Object> getListForCreate(Long listId) {
        // Builds the new-values map for the create log entry written by copyList. It has one key,
        // the localized label for the name, mapped to the list's name. When userTemp is set the
        // label is resolved in that employee's language and tenant; otherwise the shorter label
        // lookup is used.
        Map<String, Object> apidatas = new HashMap<>();
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if (userTemp != null) {
            String tenantKey = userTemp.getTenantKey();
            int languageId = I18nLanguageUtil.getLangId(userTemp.getEmployeeId().longValue());
            apidatas.put(SystemEnv.getHtmlLabelName(190237L, languageId, tenantKey, "名称"), list.getName());
        } else {
            // 名称
            apidatas.put(SystemEnv.getHtmlLabelName(190237L, "名称"), list.getName());
        }
        return apidatas;
    }

    /**
     * 获取列表字段，thirdPartyFlag 默认为 0
     */
    @Override
    public Map<String, Object> getListFields(@ElogPrimaryKey Long listId, boolean isVirtualForm, SimpleEmployee user, String clientType) {
        // Delegates with thirdPartyFlag 0, the value the rest of this class treats as not
        // third-party.
        return getListFields(listId,isVirtualForm,user,clientType,0);
    }

    /**
     * 通过反射将 GetListFieldVO 的字段转换为 Map
     */
    @Override
    public Map<String, Object> getListFields(Long listId, boolean isVirtualForm, SimpleEmployee user, String clientType, int thirdPartyFlag) {
        // Flattens the VO by reflection: each field declared on GetListFieldVO itself becomes a
        // map entry under its Java field name, so renaming a VO field changes the key the client
        // sees. Inherited fields are not included, because getDeclaredFields returns only the
        // class's own fields. A field that cannot be read is logged and left out instead of
        // failing the whole call.
        GetListFieldVO getListFieldVO = getListFieldVO(listId,isVirtualForm, user,clientType,thirdPartyFlag);
        Map<String, Object> map = new HashMap<>();
        Class<?> clazz = getListFieldVO.getClass();
        for (Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            try {
                Object value = field.get(getListFieldVO);
                map.put(field.getName(), value);
            } catch (Exception e) {
                log.error("getListFields error:{}", e);
            }
        }
        return map;
    }


    @Override
    public GetListFieldVO getListFieldVO(Long listId, boolean isVirtualForm, SimpleEmployee user, String clientType, Integer thirdPartFlag) {
        // listId must name an existing list, and its Obj must exist, because both are dereferenced
        // without checks. The method builds the PC and mobile column lists in parallel, enriches
        // them, and records which settings panels already hold configuration.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        Long objId = list.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // subFormMain "1" makes PC detail columns be appended unfiltered; any other value,
        // including null, sends them through ebCommonlistUtil.getDetailFields with the form id
        // first.
        Boolean isSubFieldMain = "1".equals(Util.null2String(list.getSubFormMain()));
        // For third-party lists (flag 1) the list entity is handed to runtimeListTpaSetting before
        // any of its settings are read below, so later reads such as getMergeColumnInfo see the
        // entity as that call left it.
        if (thirdPartFlag != null && thirdPartFlag == 1) {
            //设置列表的tpa设置信息
            listTpaSettingUtil.runtimeListTpaSetting(list, user);
        }

        String mergeColumnInfo = list.getMergeColumnInfo();
        Long formId = Util.getLongValue(obj.getFormId());

        // PC main columns of the list. PublicFieldDto carries 1, the list's multiTables value and
        // the third-party flag into the DAO query.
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
        // Line-end buttons shown at position listId + "_table" for the listed button types. They
        // are used only to decide whether operate columns stay and whether a PC operate column
        // must be created, both inside columnFilterCheck.
        List<ButtonWithAction> buttons = buttonService.getButtonsDropDown(buttonTypes, objId, "",
                listId + "_table", user, "lineEnd");
        // Runs before detail columns are appended, so only main columns are checked. It can delete
        // surplus operate columns from the database and, on the PC side, insert a missing one; see
        // columnFilterCheck.
        columnFilterCheck(pcFieldList, buttons, user, listId, true);
        //PC表单
        if (isSubFieldMain) {
            pcFieldList.addAll(pcDetailFieldList);
        } else {
            pcFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, pcDetailFieldList));
        }
        // Sorting by showOrder interleaves detail and main columns. Comparator.comparing throws
        // NullPointerException on a null showOrder, so every column row must carry one.
        pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());

        //Mobile表单
        List<ListField> mobileFieldList = ebCommonlistPublicDao.getMobileListFields(listId, user, obj.getTableType(),
                new PublicFieldDto(1, list.getMultiTables(), thirdPartFlag));

        // isPc is false here, so the mobile list is cleaned the same way but never receives a new
        // operate column.
        columnFilterCheck(mobileFieldList, buttons, user, listId, false);

        List<ListField> mobileDetailFieldList = ebCommonlistPublicDao.getMobileListDetailFields(listId, user.getTenantKey(), obj.getTableType(), thirdPartFlag);
        // Unlike the PC side, mobile detail columns always go through getDetailFields, whatever
        // subFormMain holds.
        mobileFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, mobileDetailFieldList));
        mobileFieldList = mobileFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());

        // Object ids referenced by any PC or mobile column; for a virtual form this covers both
        // underlying objects. They scope the field lookup used to package combo selects.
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
        // This union is only input for the encrypted-field lookup and the combo-select info below;
        // it is not returned to the caller.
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
        // Maps each complexId to the list-field id of the first Select column belonging to it.
        // packageComboSelect folds those Select columns into one ComboSelect row, and the next
        // step looks that row's id up in this map, so it finds a value only when the packaged
        // row's id equals the complexId. Example: Select columns 11 and 12 with complexId 500 give
        // {500→11}; a packaged row with id 500 ends up with id 11.
        pcFieldList.forEach(s -> {
            if (ComponentKeyAndDesc.Select.getComponentKey().equals(s.getComponentKey())
                    && s.getComplexId() != null && s.getComplexId() > 0
                    && comboFieldListIdCache.get(s.getComplexId()) == null) {
                comboFieldListIdCache.put(s.getComplexId(), s.getId());
            }
        });
        pcFieldList = complexFieldHelper.packageComboSelect(pcFieldList, objIds, allFields, comboFieldInfoMap, user.getTenantKey());
        // Gives each ComboSelect row back a stored list-field id, so action lookups and later
        // saves address a real row. A ComboSelect row whose id is not a key in the cache gets id
        // null.
        pcFieldList.stream().filter(s -> ComponentKeyAndDesc.ComboSelect.getComponentKey().equals(s.getComponentKey())).forEach(s -> s.setId(comboFieldListIdCache.get(s.getId())));
        // Combo packaging is repeated one level down, for columns that carry sub fields.
        for (ListField listField : pcFieldList) {
            if (!listField.getSubFieldList().isEmpty()) {
                listField.setSubFieldList(complexFieldHelper.packageComboSelect(listField.getSubFieldList(), objIds, allFields, comboFieldInfoMap, user.getTenantKey()));
            }
        }
        mobileFieldList = complexFieldHelper.packageComboSelect(mobileFieldList, objIds, allFields, comboFieldInfoMap, user.getTenantKey());
        // The id lists are taken now; sub-field ids are appended to the PC list later, only for
        // the action query.
        List<Long> pcFieldIdList = pcFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        List<Long> mobileFieldIdList = mobileFieldList.stream().map(ListField::getId).collect(Collectors.toList());
        //列表字段显示名称的多语言
        Map<Long, String> targetId2ValuePc = pcFieldList.stream()
                .filter(listField1 -> Util.isNotEmpty(listField1.getShowNameLabelId()))
                .collect(Collectors.toMap(ListField::getShowNameLabelId, ListField::getShowName));
        // Collectors.toMap just above throws IllegalStateException on a repeated key and
        // NullPointerException on a null value, so label ids must be unique within the list and
        // each labelled column needs a show name. The result is looked up by showNameLabelId
        // below; a hit replaces the show name, so a translated alias wins over every other naming
        // source.
        Map<Long, String> newTargetId2ValuePc = getMultilingualForBatch(targetId2ValuePc, "", user.getEmployeeId(), user.getTenantKey());
        Map<Long, String> targetId2ValueMobile = mobileFieldList.stream()
                .filter(listField1 -> Util.isNotEmpty(listField1.getShowNameLabelId()))
                .collect(Collectors.toMap(ListField::getShowNameLabelId, ListField::getShowName));
        Map<Long, String> newTargetId2ValueMobile = getMultilingualForBatch(targetId2ValueMobile, "", user.getEmployeeId(), user.getTenantKey());

        //字段名称的多语言
        List<Long> pcFieldId = pcFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        List<Long> mobileFieldId = mobileFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        List<FormFieldI18nEntity> fieldI18nEntityListToPc = fieldI18nUtils.getFormFieldI18n(pcFieldId, user);
        // Keyed by the field id as a string, which is how the loops below look entries up. A field
        // id that has two i18n entries would make toMap throw.
        Map<String, String> fieldIdToValuePc = fieldI18nEntityListToPc.stream().collect(Collectors.toMap(FormFieldI18nEntity::getFieldId, FormFieldI18nEntity::getLabelValue));
        Set<String> fieldIdSetPc = fieldIdToValuePc.keySet();

        List<FormFieldI18nEntity> fieldI18nEntityListToMobile = fieldI18nUtils.getFormFieldI18n(mobileFieldId, user);
        Map<String, String> fieldIdToValueMobile = fieldI18nEntityListToMobile.stream().collect(Collectors.toMap(FormFieldI18nEntity::getFieldId, FormFieldI18nEntity::getLabelValue));
        Set<String> fieldIdSetMobile = fieldIdToValueMobile.keySet();
        //明细字段名称的多语言
        List<Long> pcDetailFieldId = pcDetailFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        List<Long> mobileDetailFieldId = mobileDetailFieldList.stream().map(ListField::getFieldId).collect(Collectors.toList());
        // Detail-column field names. In the loops below they are checked after the main-field
        // names, so for the same field id the detail value is the one that is kept.
        Map<String, String> fieldIdToValuePcDetail = fieldI18nUtils.getFieldId2LabelValue(pcDetailFieldId, user);
        Map<String, String> fieldIdToValueMobileDetail = fieldI18nUtils.getFieldId2LabelValue(mobileDetailFieldId, user);

        // Naming order for each mobile column: a translated labelled alias first; otherwise, for a
        // system field whose show name still equals the enum default (ignoring case), the i18n
        // system name; otherwise the form-field translation, then the detail-field translation.
        // Example: a creator column still showing the default name gets the localized creator
        // name, while one renamed by the designer keeps its custom text.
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
                    if(Util.isNotEmpty(fieldIdToValueMobileDetail) && fieldIdToValueMobileDetail.containsKey(fieldId)){
                        listField.setShowName(fieldIdToValueMobileDetail.get(fieldId));
                    }
                }
            }
            // A null hiddenColumn is normalised to 0, so the client receives a number rather than
            // null.
            if (Util.isEmpty(listField.getHiddenColumn())) {
                listField.setHiddenColumn(0);
            }
        }
        for (ListField listField : pcFieldList) {
            String componentKey = listField.getComponentKey();
            // These columns cannot act as links: field id "13" (the id handleMainFields gives the
            // operate column) and the Monitor, Raty, PositionComponent and ProgressBar components.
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

        // fieldName is cleared on every returned column. Doing it before the mobile fallback means
        // the mobile copies made from PC columns lack it too.
        pcFieldList.forEach(e -> e.setFieldName(null));
        mobileFieldList.forEach(e -> e.setFieldName(null));

        // 如果移动端表头列表为空 将pc表头列表的值全部赋值给移动端表头列表
        if (mobileFieldList.size() == 0) {
            // Fallback when no mobile columns are configured: non-detail PC columns are copied
            // with id null, so the client treats them as unsaved rows. Example: PC columns Title,
            // Amount and a detail column Item give mobile copies of Title and Amount only.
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
        // Merge info is stored as a JSON array string. Blank text yields an empty array, and
        // unparsable text is logged and also yields an empty array.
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

        // Each configured section adds one tag to checkedTypes. The encrypted field ids are passed
        // along to the order and filter count queries.
        int orderCount = ebCommonlistDao.getOrderCount(listId, encryptFieldIds, user.getTenantKey());
        if (orderCount > 0) {
            checkedTypes.add("order");
        }

        int filterCount = 0;
        // clientType "MOBILE" in any case counts the mobile filters; any other value, including
        // null, counts the PC ones.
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

        // A stored conditionId is checked through a count query; without one, inline conditionData
        // alone marks the condition panel as configured, with no query.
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
        // baseInfo is tagged when follow is shown, the no-permission list is switched on, or
        // grouping is enabled with enableGroup 1.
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
        // Virtual forms are backed by two real objects, objid1 and objid2. Their names are
        // returned, their group fields are merged, and each group label gets the owning object's
        // name appended. Example: content "Status" from an object named "Orders" becomes
        // "Status(Orders)"; an object id missing from objNames yields the text "null" in the
        // brackets, since string concatenation renders a null that way.
        if (isVirtualForm) {
            Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), list.getObjId());
            List<Map<String, Object>> objNames = objDao.getObjIdToNameByIds(virtualform.getObjid1() + "," + virtualform.getObjid2(), user.getTenantKey());
            fieldList.setObjNames(objNames);

            // 虚拟表单分组字段
            groupFields = ebCommonlistGroupService.getGroupFields(virtualform.getObjid1() + "," + virtualform.getObjid2(), user.getTenantKey(), thirdPartFlag);
            Map<String, String> objIdToNameMap = new HashMap<>();
            for (Map<String, Object> objName : objNames) {
                objIdToNameMap.put(objName.get("id") + "", objName.get("content") + "");
            }
            // 在虚拟表单分组名称后标记对应表单
            for (Map<String, String> map : groupFields) {
                map.put("content", map.get("content") + "(" + objIdToNameMap.get(StringUtils.toString(map.get("objId"))) + ")");
            }

            //将虚拟表单的占位objId替换为实际表单objId
            for (ListField listField : pcFieldList) {
                // Column rows of a virtual form use 0 and 100 as placeholder objIds for the first
                // and second object; they are swapped for the real ids here. Every column must
                // carry an objId, because equals is called on it.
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
            // For a normal list the group fields come from its own object, with the third-party
            // flag passed on.
            groupFields = ebCommonlistGroupService.getGroupFields(StringUtils.toString(list.getObjId()), user.getTenantKey(), thirdPartFlag);
        }


        // Sub-field ids are added so their actions come back in the same query; setActionList then
        // flags sub fields whose parent has no actions.
        for (ListField listField : pcFieldList) {
            List<ListField> subFieldList = listField.getSubFieldList();
            if (Util.isNotEmpty(subFieldList)) {
                pcFieldIdList.addAll(subFieldList.stream().map(ListField::getId).collect(Collectors.toList()));
            }
        }

        if (Util.isNotEmpty(pcFieldIdList)) {
            // 获取列表字段的动作
            List<ListFieldAction> pcFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(pcFieldIdList, user.getTenantKey());
            // Actions grouped by list-field id as a string, the key setActionList looks them up
            // with; LinkedHashMap keeps the order the DAO returned.
            Map<String, List<ListFieldAction>> pcFieldActionMap = pcFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));
            for (ListField listField : pcFieldList) {
                setActionList(listField, pcFieldActionMap);
                // 多行文本判断是否富文本
                if (Util.null2String(listField.getComponentKey()).equals("TextArea")) {
                    listField.setRichEditor(fieldService.richEditor(listField.getFieldId()));
                }

                // A TextArea column that turned out to be rich text cannot be a link; the
                // rich-text flag was set just above from fieldService.
                if (listField.isRichEditor()) {
                    listField.setCanNotLink(true);
                }
                if (Util.isNotEmpty(newTargetId2ValuePc) && newTargetId2ValuePc.containsKey(listField.getShowNameLabelId())) {
                    listField.setShowName(newTargetId2ValuePc.get(listField.getShowNameLabelId()));
                }
                // A sum without a range defaults to the allPage range, so only a saved narrower
                // range changes it.
                if (Util.equals(listField.getFormulaType(), "sum") && Util.isEmpty(listField.getFormulaRange())){
                    listField.setFormulaRange(ListFormulaRange.allPage.name());
                }
                // MultiLanguage columns get isEditField 0 and so are not offered for inline
                // editing.
                if (Util.equals(listField.getComponentKey(), ComponentType.MultiLanguage.name())) {
                    listField.setIsEditField(0);
                }
            }
        }

        if (Util.isNotEmpty(mobileFieldIdList)) {
            // 获取列表字段的动作
            List<ListFieldAction> mobileFieldActionList = ebCommonlistFieldActionDao.getAllByListFieldId(mobileFieldIdList, user.getTenantKey());
            Map<String, List<ListFieldAction>> mobileFieldActionMap = mobileFieldActionList.stream().collect(Collectors.groupingBy(e -> StringUtils.toString(e.getListFieldId()), LinkedHashMap::new, Collectors.toList()));

            // Mobile columns are flagged only from their own actions; their sub fields are not
            // checked, unlike setActionList on the PC side.
            for (ListField listField : mobileFieldList) {
                List<ListFieldAction> actionList = mobileFieldActionMap.get(StringUtils.toString(listField.getId()));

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

        // groupFields is null at this point when child lists are open for the list, so the client
        // gets no grouping choices for such lists.
        fieldList.setGroupFields(groupFields);
        // getListFieldWrap runs on the PC list only, after every other change to it.
        EbCommonListUtil.getListFieldWrap(pcFieldList);
        fieldList.setPc(pcFieldList);
        fieldList.setMobile(mobileFieldList);
        return fieldList;
    }

    /**
     * Marks the field as having actions, or otherwise marks each of its sub fields that has actions.
     */
    public static void setActionList(ListField listField, Map<String, List<ListFieldAction>> pcFieldActionMap) {
		// Sub fields are examined only when the parent itself has no actions. Example: parent 40
		// without actions and sub fields 41 (two actions) and 42 (none) leave only 41 flagged; if
		// 40 had an action, 40 would be flagged and 41 would stay unflagged.
		List<ListFieldAction> actionList = pcFieldActionMap.get(StringUtils.toString(listField.getId()));
		if (Util.isNotEmpty(actionList)) {
			listField.setHaveActions(true);
		} else {
			List<ListField> subFieldList = listField.getSubFieldList();
			if (Util.isNotEmpty(subFieldList)) {
				for (ListField subField: subFieldList) {
					List<ListFieldAction> subActionList = pcFieldActionMap.get(StringUtils.toString(subField.getId()));
					if (Util.isNotEmpty(subActionList)) {
						subField.setHaveActions(true);
					}
				}
			}
		}
	}

    @Override
	public Map<String, Object> deleteList(List<Long> ids, SimpleEmployee user) {
		// Delegates with third-party flag 0.
		return deleteList(ids, 0, user);
	}

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "3", operateTypeName = "删除表格",groupid = "List",groupName = "表格")
	public Map<String, Object> deleteList(List<Long> ids, Integer thirdPartyFlag, SimpleEmployee user) {
		// Third-party deletions (flag 1) are filed under the "List_tpa" log group instead of the
		// "List" group set in the annotation.
		if (thirdPartyFlag != null && thirdPartyFlag == 1) {
			ElogUtils.currentElogContext().setGroupId("List_tpa");
		}
		// Only the first id's list is loaded. Its objId goes into the log context, and the same
		// row is published with the remove event, so the event carries only that first list.
		Long objId = 0l;
		com.zalmevel.ebuilder.form.common.entity.list.List list = null;
		if (ids != null && ids.size() > 0) {
			list = ebCommonlistDao.selectByPrimaryKey(ids.get(0));
			objId = list.getObjId();
		}
		LoggerContext<AdvancedviewLoggerContext> loggerContext = ElogUtils.currentElogContext();
		if (loggerContext != null) {
			String listIds = StringUtils.strip(ids, ",");
			AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
			advancedviewLoggerContext.setObjId(objId);
			loggerContext.setCustomInfo(advancedviewLoggerContext);
			loggerContext.setTargetName(ebCommonlogUtil.getNames(listIds, "List"));
			loggerContext.setTargetId(listIds);
		}
		Map<String, Object> result = new HashMap<String, Object>();
		if (ids != null && ids.size() > 0) {
			// With at least one id the rows are batch-deleted with the current time, then
			// redundant moved-object data and code blocks are removed and an EventBus remove
			// message is published. With null or empty ids nothing is written. The returned map is
			// empty in every case.
			ebCommonlistDao.batchDelete(ids, user.getTenantKey(), new Date());
			moveObjUtil.removeRedundantDataByListId(ids, user);
			ebCodeBlockService.removeCodeBlock(ids, user);
			EbCommonListUtil.publish(list, user, EventBusMessageType.remove);
		}
		return result;
	}

    @Override
	public List<com.zalmevel.ebuilder.form.common.entity.list.List> getListList(@ElogPrimaryKey Long objId, SimpleEmployee user,
			Virtualform virtualform) {
		// Lists of the object with flag 0 from listBaseService. A list holding inline
		// conditionData gets its own id as conditionId and a readable condition text built from
		// the data, the same fallback getFormInfoByListId uses.
		List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = listBaseService.getListList(objId, 0, user);
		for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
			if (!Util.isEmpty(list.getConditionData())) {
				list.setConditionId(list.getId());
				list.setConditionText(SqlUtil.getNewSqlText(list.getConditionData(), ""));
			}
		}
		Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
		// For vform objects no ebuilder fields are loaded, so each list gets an empty field list;
		// otherwise the object's fields are fetched once. totalNum is 0 for every list, and all
		// lists share the same field list instance.
		boolean isVform = VformUtil.checkVformByObj(obj);
		List<com.zalmevel.ebuilder.form.client.entity.field.Field> ebuilderFields = Collections.emptyList();
		int totalNum = 0;
		if (isVform) {
			QueryDto queryDto = new QueryDto();
			queryDto.setGroupId(obj.getVformGroupId());
			queryDto.setTableId(obj.getVformSourceId());
			queryDto.setConditionTrees(new ConditionTreeDto());
			queryDto.setConditions(Collections.emptyList());
			Map<String, Object> ebuilderDataConfig = new HashMap<String, Object>();
			Map<String, Object> dataSetup = new HashMap<String, Object>();
			ebuilderDataConfig.put("dataSetup", dataSetup);
			ebuilderDataConfig.put("type", obj.getVformSourceType());
			dataSetup.put("dataPermission", obj.getVformDataPermission());
			queryDto.setEbuilderDataConfig(ebuilderDataConfig);
			queryDto.setStatFields(new ArrayList<>());
			queryDto.setQueryCount(true);
			queryDto.setStatCount(true);
		} else {
			ebuilderFields = ebCommonlistDao.getEbuilderFields(objId, user.getTenantKey());
		}
		for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
			list.setTotalNum(totalNum);
			list.setEbuilderFields(ebuilderFields);
		}
		return lists;
	}

    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "新建或更新表格",infoMethod = "getListFields",groupid = "List",groupName = "表格")
	public EbCommonListFieldRequestMul saveListField(@ElogPrimaryBean EbCommonListFieldRequestMul listFieldRequest, SimpleEmployee user) {
		// Full update: stored columns absent from the request are deleted, and showOrder follows
		// request order.
		return saveListField(listFieldRequest, user, true);
	}

    /*
     * 保存表格字段
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "新建或更新表格", infoMethod = "getListFields", groupid = "List", groupName = "表格")
    public EbCommonListFieldRequestMul saveListField(@ElogPrimaryBean EbCommonListFieldRequestMul listFieldRequest, SimpleEmployee user, boolean isFullUpdate){
        // Flag 1 routes the log to "List_tpa" and stores merge-column info in the third-party
        // settings table instead of on the list row.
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
        // Request properties are copied first; name and describe are then set again, because the
        // request may carry them as multilingual maps. Example:
        // {"nameAlias":"Orders","nameAliasLabelId":"9001"} sets name "Orders" and nameLabelId
        // 9001, and syncMultilangsetValue stores the translations.
        BeanUtils.copyProperties(listMul, list);
        Map<String, Object> mapSaveLang = new HashMap<String, Object>();
        if (listMul.getName() instanceof Map) {
            mapSaveLang = (Map) listMul.getName();
            list.setName(Util.null2String(mapSaveLang.get("nameAlias")));
            list.setNameLabelId(Util.getLongValue(Util.null2String(mapSaveLang.get("nameAliasLabelId"))));
            syncMultilangsetValue(mapSaveLang);
        } else {
            list.setName(Util.null2String(listMul.getName()));
        }
        Map<String, Object> mapSaveDescribeLang = new HashMap<String, Object>();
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
        // Page settings are looked up by this uid, built from the listId variable as it stands
        // here and the employee id.
        String pageUid = "e-builder_list_" + listId + "_" + user.getEmployeeId();
        pageSetting.setPageUid(pageUid);
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), user.getTenantKey());
        VformUtil.checkVformByObj(obj);
        // No id, or id 0, means a new list. Defaults are filled in, the row is inserted, a page
        // setting and the default permission are created, and an operate column with width 150 and
        // showOrder 99 is added.
        if (listId == null || listId == 0L) {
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
            listField.setFieldId(SystemFieldEnum.operate.getFieldId());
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
                // On update the page setting is changed when one exists for the uid and added
                // otherwise; a missing pageSize leaves page settings untouched.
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
            // On this path name and supField go to update as null; the name is written by
            // listRename and saveBaseInfo.
            list.setName(null);
            list.setSupField(null);
            // 合并列信息, 第三方表格存入单独的设置表
            try {
                // Merge settings default to hasMerge 0 and an empty JSON array. Any exception in
                // this block is logged and swallowed, so the list update below still runs.
                Integer hasMerge = Util.isEmpty(listFieldRequest.getHasMerge()) ? 0 : listFieldRequest.getHasMerge().intValue();
                List<Map<String, Object>> mergeColumnInfoList = Optional.ofNullable(listFieldRequest.getMergeColumnInfoList()).orElse(new ArrayList<>());
                String mergeColumnInfo = JSONUtil.stringify(mergeColumnInfoList);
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
        // Writes the id back, so the response carries the generated id of a new list.
        listMul.setId(list.getId());

        list.getPageSize();
        // Null listFields is treated as empty; with isFullUpdate, deleteListFieldNotIn then
        // receives only the "0" sentinel.
        List<ListField> listFields = Optional.ofNullable(listFieldRequest.getListFields()).orElse(Collections.emptyList());
        //校验参数
        Boolean isValidate = ebCommonlistServiceUtil.validateParams(listFields, listId, user);
        // Parameter validation runs after the list row was written above; a failing check throws
        // AppException.
        if (!isValidate) {
            throw new AppException("未通过参数校验");
        }

        List<String> listFieldIdList = new ArrayList<String>();//保存用于判断更新删除字段
        listFieldIdList.add("0");//防止前台列表为空 sql对空数组会报错

        Map<String, String> fieldIdToNameMap = ebCommonlistUtil.getFieldIdToNameList(user, obj, list, formId);

        Set<Long> objIds = new HashSet<>();
        List<ListField> addListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        List<ListField> updateListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        log.info("listFieldRequest.isDisplayColumn():{}",listFieldRequest.isDisplayColumn());
        // Each request column is normalised, sorted into an insert or an update batch, and its id
        // recorded as kept. With isFullUpdate the show order is the position in the request;
        // otherwise only a missing showOrder takes the position. Example: isFullUpdate false and
        // index 3 with showOrder null gives 3, while a column sent with showOrder 7 keeps 7.
        for (int i = 0; i < listFields.size(); i++) {
            ListField listField = listFields.get(i);
            if (Util.isNotEmpty(listField.getObjId())) {
                objIds.add(listField.getObjId());
            }

            if (isFullUpdate || Util.isEmpty(listField.getShowOrder())) {
                listField.setShowOrder(i);
            }

            String showName = StringUtils.toString(listField.getShowName());
            String fieldName = StringUtils.toString(fieldIdToNameMap.get(StringUtils.toString(listField.getFieldId())));
            Long fieldId = Util.getLongValue(Util.null2String(listField.getFieldId()));
            // An alias equal to the field's own name is stored empty, and readers then show the
            // current field name and its translation. Example: field 501 named "Amount" sent with
            // showName "Amount" is saved with an empty show name.
            if(showName.equals(fieldName)){
                // 显示名与字段名相同时不保存别名
                listField.setShowName("");
            }
            listField.setListId(Long.parseLong(listId.toString()));
            listField.setTenantKey(user.getTenantKey());
            listField.setDeleteType(0);
            // New rows are those without an id, except the operate column: an id-less operate
            // column is not inserted and goes down the update path instead.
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
                listField.setAlignment(null);
                listField.setConversionSet(null);
                listField.setFormulaType(null);
                // Display-column mode writes only id, showOrder, isEditField and hiddenColumn,
                // through batchUpdateDisplayColumn below; the other properties in the request are
                // not sent.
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
            // Inserts and updates go in chunks of 40 rows; 95 new columns become calls with 40, 40
            // and 15 rows.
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
        // Stored columns of this list whose ids are not in the kept set; their moved-object
        // records are removed before the rows themselves are deleted below.
        List<String> listFieldIds = ebCommonlistFieldDao.getExclusionFieldIds(listFieldIdList, user.getTenantKey(), listId);
        if (Util.isNotEmpty(listFieldIds)) {
            moveObjUtil.removeRedundantData(listFieldIds, user);
        }

        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
        // 全量更新, 将不在本次表格字段不存在的字段全部删除
        if (isFullUpdate) {
            // Full update deletes stored PC columns outside the kept set. A list stored with
            // third-party flag 1 passes 2 to the DAO; others pass the request flag, or 0 when it
            // is missing.
            if (listInfo != null && Util.equals(listInfo.getThirdPartyFlag(), 1)) {
                ebCommonlistDao.deleteListFieldNotIn(listFieldIdList, listId, user.getTenantKey(), false, 2);
            } else {
                ebCommonlistDao.deleteListFieldNotIn(listFieldIdList, listId, user.getTenantKey(), false, Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0));
            }

        }

        /* 保存移动端字段移动端字段集合*/
        List<ListField> mobileListFields = listFieldRequest.getMobileListFields();
        // Mobile columns are saved only when the request carries the list; null leaves them as
        // they are, while an empty list still reaches saveMobileListField.
        if (mobileListFields != null) {
            this.saveMobileListField(mobileListFields, listId, listFieldRequest.getThirdPartyFlag(), user);
        }

        // Published here and once more at the end, after the merge-column ids are filled in.
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);

        // multiTables is taken from the stored row, since the request copy may not carry it, and
        // it shapes the column query below.
        if (listInfo != null) {
            list.setMultiTables(listInfo.getMultiTables());
        }


        // Columns are re-read from the database, so the response carries stored ids and the
        // properties the DAO computes.
        List<ListField> pcFieldList = ebCommonlistPublicDao.getListFields(listId, user, obj.getTableType(), new PublicFieldDto(1, list.getMultiTables(), Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0)));
        pcFieldList.forEach(e -> e.setFieldName(null));

        String showPosition = "\"" + listId + "_table\":%\"lineEnd\"%";
        ButtonType[] wfQueryObjButtonType = {ButtonType.TABLE, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.FOLLOW, ButtonType.SETTOP, ButtonType.LIKEBTN, ButtonType.COPY, ButtonType.FORM_SHOW, ButtonType.TODOBTN};
        String position = "lineEnd";
        List<ButtonWithAction> buttonList = buttonService.getButtonsDropDown(wfQueryObjButtonType, obj.getId(), "", listId + "_table", user, position);
        /*删除无按钮的操作列*/
        if (Util.isEmpty(buttonList)) {
            // With no line-end buttons the operate column (field id "13") is removed from the
            // response only; the stored row is not touched here.
            pcFieldList = pcFieldList.stream().filter(item -> {
                boolean isOperate = !Util.null2String(item.getFieldId()).equals("13");
                return isOperate;
            }).collect(Collectors.toList());
        }

        // 明细字段, 表单主字段
        Boolean isSubFieldMain = "1".equals(Util.null2String(listInfo.getSubFormMain()));

        // vform objects have no detail columns, so the detail lookups are skipped for them.
        if (!"vform".equals(obj.getTableType())) {
            List<ListField> pcDetailFieldList = ebCommonlistPublicDao.getListDetailFields(listId, user.getTenantKey(), obj.getTableType(), Util.getIntValue(listFieldRequest.getThirdPartyFlag(), 0));
            // 明细字段, 表单主字段
            if (isSubFieldMain) {
                pcFieldList.addAll(pcDetailFieldList);
            } else {
                pcFieldList.addAll(ebCommonlistUtil.getDetailFields(user, formId, pcDetailFieldList));
            }
        }
        pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());
        // The mobile query passes third-party flag 0, while the detail query below uses the
        // request flag.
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

        // Same fallback as getListFieldVO: non-detail PC columns are copied with id null when no
        // mobile column exists.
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


        // The field lookup uses the object ids collected from the request columns, not from the
        // re-read ones.
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(objIds, user.getTenantKey());

        List<ListField> allListFields = new ArrayList<>();
        allListFields.addAll(mobileFieldList);
        allListFields.addAll(pcFieldList);
        // Sub fields are included so the combo info also covers columns nested under another
        // column.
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
            // Mobile loop: combo packaging of sub fields, the rich-text flag, and the i18n system
            // name for unmodified system columns; action flags are set only for PC below.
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

        // Ordinary lists get merge-column sub ids filled in and saved through
        // updateListMergeColumn; third-party lists only have their columns marked through
        // setListFieldThirdParty.
        if (!thirdPartyFlag) {
            updateListMergeColumn(list, pcFieldList, listFieldRequest);
        } else {
            pcFieldList.forEach(field -> EbCommonListTpaServiceImpl.setListFieldThirdParty(field));
            mobileFieldList.forEach(field -> EbCommonListTpaServiceImpl.setListFieldThirdParty(field));
        }
        pcFieldList.forEach(e -> e.setFieldName(null));
        mobileFieldList.forEach(e -> e.setFieldName(null));
        listFieldRequest.setMobileListFields(mobileFieldList);
        listFieldRequest.setListFields(pcFieldList);
        listFieldRequest.getList().setId(listId);


        /* 发布事件表格更新 */
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        return listFieldRequest;

    }

    /**
     * Fills in missing list-field ids inside the merge-column JSON, then stores it on the list row
     * and echoes it on the request. The lookup maps form field id to list-field id, built from the
     * saved PC columns and their sub fields. Any exception, including a repeated field id among
     * one column's sub fields (Collectors.toMap throws on it), is logged and the stored merge info
     * stays as it was.
     */
    private void updateListMergeColumn(com.zalmevel.ebuilder.form.common.entity.list.List list, List<ListField> fields, EbCommonListFieldRequestMul listFieldRequest) {
        try {
            Map<Long, Long> fieldIdAndListFieldIdMap = new HashMap<>();
            for (ListField field: fields) {
                if (Util.isNotEmpty(field.getId())) {
                    fieldIdAndListFieldIdMap.put(field.getFieldId(), field.getId());
                }
                if (Util.isNotEmpty(field.getSubFieldList())) {
                    Map<Long, Long> subIdAndFieldIdMap = field.getSubFieldList().stream().collect(Collectors.toMap(ListField::getFieldId, ListField::getId));
                    fieldIdAndListFieldIdMap.putAll(subIdAndFieldIdMap);
                }
            }
            List< Map<String,Object> > mergeColumnInfoList = Optional.ofNullable(listFieldRequest.getMergeColumnInfoList()).orElse(new ArrayList<>());
            for (Map<String,Object> fieldInfo : mergeColumnInfoList) {
                // Depth 3 lets ids be filled up to three levels under each top entry.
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
     * Recursive walk over subFieldList entries. An entry without an id gets the list-field id of
     * its fieldId as text; an entry with an id keeps it. Example: {"fieldId":900,"id":""} with
     * column 900 saved as list field 42 becomes {"fieldId":900,"id":"42"}. Each level lowers deep
     * by one and returns at 0, and the parsed list replaces the original subFieldList value in the
     * map.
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
            fieldInfo.put("subFieldList", subFields);
        }
    }

    /**
     * 通过列表id获取列表配置信息
     * @param listFieldRequest
     * @return
     */
    public Map<String, Object> getListFields(EbCommonListFieldRequestMul listFieldRequest) {
        // Info method named in saveListField's @Elog annotation: builds the log detail of a list's
        // name and its PC and mobile column names, and fills the log target.
        Map<String, Object> apidatas = new HashMap<>();
        User user = UserUtils.getCurrentEmp();
        EbCommonListMul list = listFieldRequest.getList();
        // No list in the request yields null; a null or 0 id yields an empty map after the log
        // target is set.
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

        if (listId != null && listId != 0) {
            com.zalmevel.ebuilder.form.common.entity.list.List list1 = ebCommonlistDao.selectByPrimaryKey(listId);
            apidatas.put(SystemEnv.getHtmlLabelName(190237L, "名称"), list1.getName());
            List<ListField> pcFieldList = ebCommonlistDao.getListFields(listId, user.getTenantKey(), Util.getIntValue(listFieldRequest.getThirdPartyFlag()));
            List<ListField> pcDetailFieldList = ebCommonlistDao.getListDetailFields(listId, user.getTenantKey(), Util.getIntValue(listFieldRequest.getThirdPartyFlag()));
            pcFieldList.addAll(pcDetailFieldList);
            pcFieldList = pcFieldList.stream().sorted(Comparator.comparing(ListField::getShowOrder)).collect(Collectors.toList());
            List<ListField> mobileFieldList = ebCommonlistDao.getMobileListFields(listId, user.getTenantKey(), Util.getIntValue(listFieldRequest.getThirdPartyFlag()));

            // 虚拟表单的pc和移动端字段表名是0和100
            // 获取真实的表名
            if (listFieldRequest.getIsVirtualForm()) {
                // Same 0 and 100 placeholder swap as in getListFieldVO.
                Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), list1.getObjId());
                for (ListField listField : pcFieldList){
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
                // This fallback adds the PC column objects themselves with id null, so those PC
                // entries also lose their ids; only their names reach the returned map.
                for (ListField listField : pcFieldList) {
                    if (Util.isNotEmpty(listField.getSubFormId())) {
                        continue;
                    }
                    listField.setId(null);
                    mobileFieldList.add(listField);
                }
            }

            // Names are joined with commas, skipping empty ones, so a column whose alias was
            // stored empty is left out of the log text.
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
        // A null argument is returned unchanged with no write. Widths over 10000 are rejected with
        // an AppException that carries a label id.
        if (listFieldMul != null) {
            if (listFieldMul.getWidth() != null && listFieldMul.getWidth() > 10000) {
                throw new AppException("列宽设置最大不能超过10000！", 252477L);
            }
            ListField listField = new ListField();
            BeanUtils.copyProperties(listFieldMul, listField);
            Map<String, Object> nameMap = new HashMap<>();
            // showName may arrive as a multilingual map holding nameAlias and nameAliasLabelId, or
            // as plain text.
            if (listFieldMul.getShowName() instanceof Map) {
                nameMap = (Map<String, Object>) listFieldMul.getShowName();
                listField.setShowName(Util.null2String(nameMap.get("nameAlias")));
                listField.setShowNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            } else {
                listField.setShowName(Util.null2String(listFieldMul.getShowName()));
            }
			// 国际化设置
			Map<String, Object> remarkInfo = JsonUtil.parseMap(listFieldMul.getRemark(), Object.class);
			// Remark translations are stored under "ebdf_list_field.remark" for this column id
			// before the list is checked to exist. getRemark() must not be null, since its
			// nameAlias is read next.
			mutilangSetUtil.handleMultilingSet(listFieldMul.getId(), remarkInfo, user, "ebdf_list_field.remark");
            listField.setRemark(listFieldMul.getRemark().getNameAlias());
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listField.getListId());
            if (Util.isEmpty(list)) {
                throw new NoSuchFormOrListException();
            }
            // Virtual-view lists resolve the field from the vform definition, other lists from the
            // field table. A missing field becomes an empty Field, so the alias comparison below
            // still runs.
            boolean isVform = vformUtil.checkVformByListId(listField.getListId(), user.getTenantKey());
            IField field;
            if(isVform) {
                 field = ebCommonlistUtil.getVformFieldById(StringUtils.toString(listField.getFieldId()),listField.getListId(),user.getTenantKey());
            } else {
                 field = fieldDao.getFieldInfoById(Util.null2String(listField.getFieldId()),user.getTenantKey());
            }

            if (Util.isEmpty(field)) {
                field = new com.zalmevel.ebuilder.form.client.entity.field.Field();
            }
            String showName = Util.null2String(listField.getShowName());
            String fieldName = Util.null2String(field.getShowName());
            if (showName.equals(fieldName)) {
                listField.setShowName("");
            }
            listField.setUpdateTime(new Date());
            ebCommonlistDao.updateListField(listField);
            // Marking this column fixed ("1") unfixes the other columns of the list, so a list
            // keeps at most one fixed column.
            if (Util.null2String(listField.getFixed()).equals("1")) {
                //更新列表内其他的字段固定列为不固定列
                ebCommonlistFieldDao.updateOtherFixed(listField.getListId(),listField.getId(),user.getTenantKey());
            }
            //更新字段动作
            List<EbCommonListFieldActionMul> listFieldActions = listFieldMul.getListFieldActions();
            // Actions are replaced only when the request carries a list. Request order becomes
            // showOrder. An action with no id or a negative id is new and gets a fresh id; the
            // rest are updates. Example: ids [-1, 77] give one insert and one update of 77.
            if (listFieldActions != null) {
                List<ListFieldAction> addList = new ArrayList<>();
                List<ListFieldAction> updateList = new ArrayList<>();
                List<Long> updateIdList = new ArrayList<>();
                List<Map<String, Object>> urlDataList = new ArrayList<>();
                int i = 0;
                for (EbCommonListFieldActionMul listFieldActionMul : listFieldActions) {
                    ListFieldAction listFieldAction = new ListFieldAction();
                    handleListFieldActionMul(listFieldActionMul, listFieldAction);
                    listFieldAction.setShowOrder(i);
                    listFieldAction.setListFieldId(listField.getId());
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
                    	// Action URLs are collected with their action ids for the moved-object
                    	// records written after the loop.
                    	Map<String, Object> urlDataMap = moveObjUtil.getUrlDataMap(listFieldAction.getUrl(), Util.null2String(listFieldAction.getId()));
	                    if(Util.isNotEmpty(urlDataMap)){
	                    	urlDataList.add(urlDataMap);
	                    }
                    }
                    i++;
                }
                // Deleting actions that are not in updateIdList has to come before the inserts:
                // the new actions' ids are not in that list, so running the delete afterwards
                // would remove them again.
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
            // The method is transactional with rollbackFor Exception, so an exception above rolls
            // back its writes; the publish call is reached only after all writes succeeded.
            EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        }

        return listFieldMul;
    }

    @Override
    public EbCommonListFieldMul getListFieldById(Long id, SimpleEmployee user) {
        // Null or non-positive ids return null. The raw row is read first only to learn the list
        // id and whether the list is a virtual view; the returned column then comes from the vform
        // definition or from the full DAO query.
        if (id != null && id > 0) {
            // 虚表 查询新获取的列表字段数据
            ListField listField = ebCommonlistFieldDao.getListFieldBeanById(id, user.getTenantKey());
            boolean isVform = vformUtil.checkVformByListId(listField.getListId(), user.getTenantKey());
            if (isVform) {
                listField = ebCommonlistUtil.getVformListField(listField.getListId(), user.getTenantKey()).stream()
                    .filter(e -> id.equals(e.getId())).findFirst().orElse(null);
            } else {
                listField = ebCommonlistFieldDao.getListFieldById(id, user.getTenantKey());
                // canNotLink is first derived from the component type for multi-select cases, and
                // later replaced by the action check below.
                listField.setCanNotLink(FieldStaticUtils.getEbdfMultiSelect(listField.getComponentKey(), ComponentKeyAndDesc.getType(listField.getComponentKey()), listField.isCanNotLink()));
            }

            if (Util.isEmpty(listField)) {
                return null;
            }
            String listId = Util.null2String(listField.getListId());
            if (Util.isNotEmpty(listId)) {
                Obj objVal = objDao.getObjInfoByListId(Util.getLongValue(listId), user.getTenantKey());
                if (Util.isNotEmpty(objVal)) {
                    // 获取数据对象的id
                    Long objId = Util.getLongValue(Util.null2String(objVal.getId()));
                    // 获取数据对象的名称
                    String objName = Util.null2String(objVal.getName());
                    listField.setObjName(objName);
                    listField.setObjId(objId);
                }
            }
            // 获取列表字段对应的表单字段
            String fieldId = Util.null2String(listField.getFieldId());
            IField field;
            if (isVform) {
                // A missing objId is passed as -1 to the vform field lookup.
                Long objId = Util.emptyOr(listField.getObjId(), -1L);
                field = vformUtil.getVformFieldById(fieldId, objId, user.getTenantKey());
            } else {
                field = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user.getTenantKey());
            }
            // Defaults for rows saved without them: width unit px and hiddenColumn 0.
            listField.setWidthUnit(Util.emptyOr(listField.getWidthUnit(), "px"));
            String componentKey = listField.getComponentKey();
            if (Util.isEmpty(listField.getHiddenColumn())) {
                listField.setHiddenColumn(0);
            }
            // Any formula type without a range gets allPage here, whereas getListFieldVO applies
            // this default only to sum.
            if (Util.isNotEmpty(listField.getFormulaType()) && Util.isEmpty(listField.getFormulaRange())) {
                listField.setFormulaRange(ListFormulaRange.allPage.toString());
            }
            if (Util.null2String(listField.getComponentKey()).equals("TextArea")) {
                listField.setRichEditor(fieldService.richEditor(listField.getFieldId()));
            }
            // 当组合字段是select
            if (listField.getComplexId() != null && listField.getComplexId() > 0
                && ComponentKeyAndDesc.Select.getComponentKey().equals(componentKey)) {
                // A Select column that belongs to a combo shows the combo's name instead of its
                // own.
                listField.setShowName(ebCommonlistFieldDao.getComboSelectFieldNameById(listField.getComplexId()));
            }
            //字段不能设置动作时，将不能链接设置为true
            Boolean fieldIsCanSettingAction =
                ebFormListFieldUtil.checkFieldIsCanSettingAction(listField.getFieldId(), listField.getComponentKey(), listField.isRichEditor());
            // The action check is final for canNotLink: a field that cannot take actions cannot be
            // a link, overriding the value set above.
            listField.setCanNotLink(!fieldIsCanSettingAction);
            //人员类系统字段没有组件类型时按人员组件处理
            if ((listField.getFieldId() == 2 || listField.getFieldId() == 102 || listField.getFieldId() == 6 || listField.getFieldId() == 106) && Util.isEmpty(componentKey)) {
                // Field ids 2, 6, 102 and 106 are the creator and last-updater system fields of
                // the first and second object, as handleMainFields builds them; with no component
                // key they are treated as Employee.
                listField.setComponentKey(ComponentType.Employee.toString());
            }
            // 需要把动作信息带到前端
            List<ListFieldAction> listFieldActions = ebCommonlistFieldActionDao.getList(id, user.getTenantKey());
            // Actions are filtered through the little-card utility, and a null or empty result
            // becomes an empty list so the stream steps below run safely on nothing.
            listFieldActions = ebCommonlittleCardUtil.filterFieldActions(listField.getListId(), listFieldActions);
            if (Util.isEmpty(listFieldActions)) {
                listFieldActions = new ArrayList<>();
            }
            List<EbCommonListFieldActionMul> listFieldActionMuls = new ArrayList<>();
            // 批量查询多语言
            Map<Long, String> targetId2Name = listFieldActions.stream()
                    .filter(listFieldAction -> Util.isNotEmpty(listFieldAction.getActionNameLabelId()))
                    .collect(Collectors.toMap(ListFieldAction::getActionNameLabelId, BaseAction::getName));
            // Translations are fetched in one batch per kind, keyed by label id; Collectors.toMap
            // requires the label ids to be unique among this column's actions.
            Map<Long, String> targetId2Desc = listFieldActions.stream()
                    .filter(listFieldAction -> Util.isNotEmpty(listFieldAction.getInterfaceDescLabelId()))
                    .collect(Collectors.toMap(ListFieldAction::getInterfaceDescLabelId, BaseAction::getDesc));
            Map<Long, String> newTargetId2Name = getMultilingualForBatch(targetId2Name, "", user.getEmployeeId(), user.getTenantKey());
            Map<Long, String> newTargetId2Desc = getMultilingualForBatch(targetId2Desc, "", user.getEmployeeId(), user.getTenantKey());
            listFieldActions.forEach(listFieldAction -> {
                EbCommonListFieldActionMul listFieldActionMul = new EbCommonListFieldActionMul();
                BeanUtils.copyProperties(listFieldAction, listFieldActionMul);
                // Each action copy gets multilingual maps for name and description when a label
                // exists; otherwise the plain text copied from the entity stays.
                Map<String, Object> nameMap = packingMultilangsetMap(newTargetId2Name.get(listFieldAction.getActionNameLabelId()), listFieldAction.getActionNameLabelId());
                if (Util.isNotEmpty(nameMap)) {
                    listFieldActionMul.setName(nameMap);
                }
                Map<String, Object> descMap = packingMultilangsetMap(newTargetId2Desc.get(listFieldAction.getInterfaceDescLabelId()), listFieldAction.getInterfaceDescLabelId());
                if (Util.isNotEmpty(descMap)) {
                    // The description map is written through setDesc, so the name map set above
                    // is kept.
                    listFieldActionMul.setDesc(descMap);
                }
                listFieldActionMuls.add(listFieldActionMul);
            });
            listField.setListFieldActions(listFieldActions);
            // 判断是否为加密字段，是则不允许配置公式
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), Arrays.asList(listField.getFieldId()));
            // Encrypted fields drop their formula type, and fieldConfig tells the client
            // isEncryptField so it can block formula settings.
            if (Util.isNotEmpty(encryptFieldIds) && encryptFieldIds.contains(listField.getFieldId())) {
                listField.setFormulaType("");
                listField.setFieldConfig(MapUtil.constructMap("isEncryptField", true));
            } else {
                listField.setFieldConfig(MapUtil.constructMap("isEncryptField", false));
            }
            EbCommonListUtil.getListFieldWrap(listField);
            EbCommonListFieldMul listFieldMul = new EbCommonListFieldMul();
            BeanUtils.copyProperties(listField, listFieldMul);
            // 查看数据详情设置
            Boolean viewDataDetail = EbCommonListUtil.getViewDataDetail(field, listField.getViewDataDetail());
            // viewDataDetail combines the form field and the stored column setting and is sent as
            // 1 or 0.
            listFieldMul.setViewDataDetail(viewDataDetail ? 1 : 0);
            Boolean canSetViewDataDetail = EbCommonListUtil.checkCanSetViewDataDetail(field);
            listFieldMul.setCanSetViewDataDetail(canSetViewDataDetail);
            // Relation-browser fields of a virtual view may not set view-data-detail, whatever the
            // general check returned.
            if (isVform && Util.isNotEmpty(field)) {
                if (ComponentKeyAndDesc.RelateBrowser.getComponentKey().equals(field.getComponentKey())) {
                    // 虚表相关联字段设置查看数据详情时设置 - canSetViewDataDetail为否
                    listFieldMul.setCanSetViewDataDetail(false);
                }
            }
            // 系统字段处理-多语言
            boolean isSystemField = SystemFieldEnum.checkSystemField(StringUtils.toString(listField.getFieldId()));
            SystemFieldEnum systemField = SystemFieldEnum.getFieldByIdOrName(StringUtils.toString(listField.getFieldId()));
            if (Util.isNotEmpty(systemField)) {
                // Here an empty show name also counts as unmodified, unlike the column list, where
                // only a match with the enum default does.
                boolean isNotModified = Util.isEmpty(listField.getShowName()) || systemField.getShowName().equalsIgnoreCase(listField.getShowName());
                if (isSystemField && isNotModified) {
                    listFieldMul.setShowName(SystemFieldEnum.getI18Name(StringUtils.toString(listField.getFieldId())));
                }
            }
            // 设置多语言，根据label id批量获取多语言
            Map<String, Object> nameMap = packingMultilangsetMap(listField.getShowName(), listField.getShowNameLabelId(), user);
            // A name map built from the alias and its label, when present, replaces the i18n
            // system name set just above; otherwise the form field's translation is used, looked
            // up by the field id as a string.
            if (Util.isNotEmpty(nameMap)) {
                listFieldMul.setShowName(nameMap);
            } else {
                List<Long> fieldIds = new ArrayList<>(Arrays.asList(listField.getFieldId()));
                Map<String, String> fieldIdToValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
                if (Util.isNotEmpty(fieldIdToValue)) {
                    listFieldMul.setShowName(fieldIdToValue.get(fieldId));
                }
            }
            // 列表字段备注多语言
            Map<Long, EBFormBatchMultilingual> remarkMap = mutilangSetUtil.getEBFormBatchMultilingualListMap(Collections.singletonList(listFieldMul.getId()), "ebdf_list_field.remark", user.getEmployeeId(), user.getTenantKey());
            // Remark translations stored by saveListFieldInfo are read back under the same key,
            // "ebdf_list_field.remark".
            EBFormBatchMultilingual remarkInfo = remarkMap.get(listFieldMul.getId());
            listFieldMul.setRemark(mutilangSetUtil.getMulLanguage(remarkInfo, listField.getRemark()));
            listFieldMul.setListFieldActions(listFieldActionMuls);
            // 查询objName多语言
            Obj obj = objDao.selectByPrimaryKey(listFieldMul.getObjId(), user.getTenantKey());
            // objName is localized with the object's name label.
            listFieldMul.setObjName(replaceMultilangsetData(listFieldMul.getObjName(), "", user.getEmployeeId(), user.getTenantKey(), obj.getObjNameLabelId()));
            return listFieldMul;
        }
        return null;
    }

    /**
     * 获取字段列表
     */
    @Override
    public List<Map<String, Object>> getMainFieldsByObjId(Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long listId, String module, String isBatchSet) {
        // Defaults thirdPartyFlag to 1, so the third-party filter at the end of the full overload
        // never runs on this path.
        return getMainFieldsByObjId(objId, type, user, isVirtualForm, listId, module, isBatchSet, 1);
    }

    /**
     * Results are cached for 600 seconds per objId, with an index built from type, employee,
     * listId, module, isBatchSet, thirdPartyFlag and the current language; the cache is tied to
     * table ebdf_list_field. isVirtualForm is not part of the index, so two calls that differ only
     * in it share one entry.
     */
    @Override
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getMainFieldsByObjId.getKey(#objId)",
            index = "{#objId,#type,#user?.employeeId?:'',#listId,#module,#isBatchSet,#thirdPartyFlag,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_list_field", expireTime = 600, cacheModule = "EBUILDER_FORM", depict = "表单字段信息缓存")
    public List<Map<String, Object>> getMainFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long listId, String module, String isBatchSet, Integer thirdPartyFlag) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Stays empty unless the virtual branch loads one; handleMainFields reads objid1 and
        // objid2 from it for the system entries.
        Virtualform virtualform = new Virtualform();
        // type selects the source query: search and quickSearch use the filter query, filter
        // leaves out non-inputable fields, order and listOrder keep sortable fields, export
        // includes multi-physical tables, escene limits to the form layout, and listGroup uses the
        // plain query. Any other type falls through to the virtual or default branch.
        if ("search".equals(type) || "quickSearch".equals(type)) {
            resultList = ebCommonlistDao.getMainFieldsByObjIdForFilter(objId, user.getTenantKey());
            // File and image components are reported as Document.
            setComponentKey(resultList);
        } else if ("filter".equals(type)) {
            resultList = ebCommonlistPublicDao.getMainFieldsByObjIdForFilterWithoutUnInputable(objId, user);
            setComponentKey(resultList);
        } else if ("order".equals(type)) {
            resultList = Optional.ofNullable(ebCommonlistPublicDao.getMainFieldsByObjIdForOrder(objId, user)).orElse(new ArrayList<>());
            // Components for which isMultiFieldOrderField is true stay in the sort choices only
            // with single "1"; every other component stays. Example: such a component with single
            // "0" is dropped, while a Text field is kept.
            resultList =
                    resultList.stream().filter(e -> {
                        String componentKey = Util.null2String(e.get("componentKey"));
                        boolean flag = false;
                        String single = Util.null2String(e.get("single"));
                        if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                            if ("1".equals(single)) {
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }
                        return flag;
                    }).collect(Collectors.toList());
        } else if ("listOrder".equalsIgnoreCase(type)) {
            // listOrder reads the list's own fields by listId rather than the object's fields.
            resultList = Optional.ofNullable(ebCommonpersonalSearchUtil.getMainFieldsByListIdForOrder(listId, user.getTenantKey())).orElse(new ArrayList<>());
            resultList =
                    resultList.stream().filter(e -> {
                        String componentKey = Util.null2String(e.get("componentKey"));
                        boolean flag = false;
                        String single = Util.null2String(e.get("single"));
                        if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                            if ("1".equals(single)) {
                                flag = true;
                            }
                        } else {
                            flag = true;
                        }
                        return flag;
                    }).collect(Collectors.toList());
        } else if ("export".equals(type)) {
            resultList = ebCommonlistPublicDao.getMainFieldsByObjId(listId, objId, user,PublicFieldDto.includeMultiPhysical());
            ebCommonexportService.filterRelateField(resultList);
        } else if ("escene".equals(type)) {
            Obj obj = objDao.getObjById(objId);
            Long formId = Util.getLongValue(obj.getFormId());
            // Fields are limited to those present in the form's newest PC layout or the object's
            // multiple layout, matched by field id; with no form fields every row is dropped.
            FormLayoutVersion layoutVersion = formLayoutVersionService.getNewestLayoutByFormId(formId, LayoutType.pc);
            LayoutDetail layoutDetail = multipleLayoutService.getLayoutDetail(objId, null, "1", user, "", false, TerminalType.PC);
            Long layoutId = Util.isEmpty(layoutDetail.getId()) ? layoutVersion.getId() : layoutDetail.getId();
            FormFieldSearchEntity formFieldSearchEntity = new FormFieldSearchEntity();
            formFieldSearchEntity.setFormId(formId);
            if (Util.isNotEmpty(layoutVersion)) {
                formFieldSearchEntity.setLayoutId(layoutVersion.getId());
            }
            if (Util.isNotEmpty(layoutDetail)) {
                formFieldSearchEntity.setMultipleLayoutId(layoutDetail.getId());
            }
            List<FormField> formFieldList = Optional.ofNullable(formAPIService.listFormFieldFilterByLayoutMultiple(formFieldSearchEntity, user)).orElse(new ArrayList<>());
            resultList = ebCommonlistDao.getMainFieldsByObjId(objId, user.getTenantKey());
            if(Util.isNotEmpty(resultList)){
                List<Long> formFieldIds = Util.isEmpty(formFieldList) ? new ArrayList<>() : formFieldList.stream().map(IdEntity::getId).collect(Collectors.toList());
                resultList = resultList.stream().filter(n -> formFieldIds.contains(Util.getLongValue(n.get("fieldId")))).collect(Collectors.toList());
            }
        } else if ("listGroup".equalsIgnoreCase(type)) {
            resultList = ebCommonlistPublicDao.getMainFieldsByObjId(objId, user);
        } else if (isVirtualForm) {
            // Reached only when type matched none of the named cases: a virtual form lists the
            // main fields of both objects.
            virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
            List<Map<String, Object>> resultList1 = ebCommonlistDao.getMainFieldsByObjId(virtualform.getObjid1(), user.getTenantKey());
            List<Map<String, Object>> resultList2 = ebCommonlistDao.getMainFieldsByObjId(virtualform.getObjid2(), user.getTenantKey());
            resultList.addAll(resultList1);
            resultList.addAll(resultList2);
        } else {
            Long tempListId = null;
            PublicFieldDto publicFieldDto = new PublicFieldDto(1);
            // Only display passes the list id to the query; every other fallthrough type passes
            // null.
            if("display".equalsIgnoreCase(type)){
                tempListId = listId;
            }
            resultList = ebCommonlistPublicDao.getMainFieldsByObjId(tempListId,objId,user,publicFieldDto);
        }
        log.info("getMainFieldsByObjId:objId:{} type:{} listID:{} resultList:{}", objId, type, listId, resultList);
        resultList = handleMainFields(resultList, type, objId, isVirtualForm, virtualform, module, listId, isBatchSet, user);
        // Filter lists get condition types and lose field "14", the read-state entry that
        // handleMainFields adds.
        if ("filter".equals(type)) {
            resultList = ebCommonlistUtil.handleFieldConditonType(objId, user, resultList);
            resultList = resultList.stream().filter(e -> !Objects.equals(Util.null2String(e.get("fieldId")), "14")).collect(Collectors.toList());
        }
        //是否要过滤三方字段
        boolean filterThirdField = true;
        // Third-party fields are filtered only when the caller passes flag 0 and the list, if
        // given, is not third-party. A listId that names no list also turns the filter off.
        if (listId != null) {
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
            filterThirdField = list != null && Util.getIntValue(list.getThirdPartyFlag()) == 0;
        }
        if(Util.equals(0, thirdPartyFlag) && filterThirdField){
            resultList = fieldPublicDao.filterEBBackFieldMaps(resultList, TPSearchDto.systemConfig, user);
        }
        return resultList;
    }

    /**
     * 过滤掉三方字段
     */
    @NotNull
    private List<Map<String, Object>> filterThirdPartyField(SimpleEmployee user, List<Map<String, Object>> resultList) {
        // Keeps the rows whose fieldId is not among the front field ids returned by
        // fieldPublicDao; a null or empty input is returned as it is.
        if (CollectionUtils.isEmpty(resultList)) {
            return resultList;
        }
        List<Long> fieldIds =resultList.stream().map(result -> Util.getLongValue(result.get("fieldId"))).collect(Collectors.toList());
        List<Long> frontFieldIds = fieldPublicDao.getFrontFieldIds(fieldIds, user);
        resultList = resultList.stream().filter(result->!frontFieldIds.contains(Util.getLongValue(result.get("fieldId")))).collect(Collectors.toList());
        return resultList;
    }

    /**
     * Lower-case component keys; handleMainFields lowercases each key before this lookup.
     */
    public static final List<String> filterCanQuickComponentKeys = Arrays.asList("text", "numbercomponent", "money", "email", "idcard",
            "textarea", "phone", "mobile", "serialnumber");

    /**
     * Post-processes field maps for the pickers: normalises flags, filters encrypted fields,
     * packages combo selects, appends system fields by type, localizes names and options, and
     * applies batch-set and type-specific filters. It can return a new list, so callers must use
     * the return value.
     */
    @Override
    public List<Map<String, Object>> handleMainFields(List<Map<String, Object>> resultList, String type, Long objId, boolean isVirtualForm,
                                                      Virtualform virtualform, String module, Long listId, String isBatchSet,
                                                      SimpleEmployee user) {
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        // escene accepts only the listed component keys, excludes system fields, and excludes
        // combo members, which carry a complexId.
        if ("escene".equals(type)) {
            //支持的组件类型
            List<String> esceneFieldCompKeys = Arrays.asList("Text", "TextArea", "RadioBox", "CheckBox", "Select", "Option", "DateComponent", "DateInterval", "NumberComponent", "Money", "Email", "Mobile", "Phone", "Department", "Employee", "IDCard", "Ebuilder", "BaseField");
            resultList = resultList.stream().filter(e -> esceneFieldCompKeys.contains(StringUtils.toString(e.get("componentKey"))) && !SystemFieldEnum.checkSystemField(StringUtils.toString(e.get("fieldId"))) && Util.isEmpty(StringUtils.toString(e.get("complexId")))).collect(Collectors.toList());
        }
        //处理关联字段
        boolean openClassfication = openClassfication(objId, user.getTenantKey());
        Map<Long, FormField> relateFormFields = ebCommonlistUtil.getRelateFields(resultList, user);
        for (Map<String, Object> map : resultList) {
            // canNotLink arrives as 0 or 1 and becomes false or true; values that do not parse to
            // 0 or more are left as they are.
            int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
            if (canNotLink >= 0) {
                map.put("canNotLink", canNotLink == 0 ? false : true);
            }
            String componentKey = StringUtils.toString(map.get("componentKey"));
            // multiSelect takes the canNotLink value before doMultiSelect components are forced to
            // canNotLink true, so for those components the two keys can differ.
            map.put("multiSelect", Util.getBooleanValue(StringUtils.toString(map.get("canNotLink"))));
            //是否是绑定单独的关联多选
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            if (map.containsKey("complexId")) {
                map.put("complexId", Util.null2String(map.get("complexId")));
            }
            if (map.containsKey("objId")) {
                map.put("objId", Util.null2String(map.get("objId")));
            }
            if (componentKey.equals("TextArea")) {
                map.put("richEditor", fieldService.richEditor(Util.getLongValue(Util.null2String(map.get("fieldId")))));
            }
        }
        ebCommonlistUtil.setEbuilderRelateBrowser(resultList, user, relateFormFields);
        //获取简单字段包含系统的，不包含组合的
        List<Long> allObjIds = isVirtualForm ? Arrays.asList(virtualform.getObjid1(), virtualform.getObjid2()) : Arrays.asList(objId);
        // Virtual forms look fields up in both objects; others only in objId.
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
        //按类型过滤掉加密字段
        if (encryptHelper.shouldExcludeEncryptField(type) && Util.isNotEmpty(allFields)) {
            //加密字段
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields.stream().map(n -> n.getId()).collect(Collectors.toList()));
            // Whether encrypted fields are dropped depends on type, as decided by
            // shouldExcludeEncryptField.
            resultList = encryptHelper.filterFields(resultList, encryptFieldIds);
        }
        // escene and the three fs_ types get neither combo packaging nor the system entries added
        // in this block.
        if (!"escene".equals(type) && !"fs_display".equals(type) && !"fs_order".equals(type) && !"fs_filter".equals(type)) {
            //处理组合框字段
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(), user.getTenantKey());
            resultList = complexFieldHelper.packageComboSelect(resultList, allObjIds, allFields, comboFieldInfoMap, user.getTenantKey());
            //添加系统字段
            resultList.add(MapUtil.constructMap("system", true, "fieldId", "2", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189982L, languageId, tenantKey, "创建者"), "dataKey", "creator", "fieldType", "employee", "componentKey", "Employee"));
            // System entries take objId from virtualform.getObjid1(), which is set only when the
            // virtual branch above loaded a virtual form.
            resultList.add(MapUtil.constructMap("system", true, "fieldId", "6", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190246L, languageId, tenantKey, "最后更新人"), "dataKey", "updater", "fieldType", "employee", "componentKey", "Employee"));
            // Tag entries 11 and 12 are added only when the tag module is registered, type is not
            // order and module is the table view.
            boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
            String moduleType = Util.null2String(module);
            if (isServerRegistered && !"order".equals(type) && ViewTypeEnum.tableView.getId().equalsIgnoreCase(moduleType)) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "11", "objId", 0, "fieldName", SystemEnv.getHtmlLabelName(190247L, languageId, tenantKey, "公共标签"), "fieldType", "String", "componentKey", "common", "module", "my", "type", "common", "multiSelect", true));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "12", "objId", 0, "fieldName", SystemEnv.getHtmlLabelName(190248L, languageId, tenantKey, "我的标签"), "fieldType", "String", "componentKey", "my", "module", "my", "type", "my", "multiSelect", true));
            }
            // A virtual form's second object gets its own creator (102) and updater (106) entries.
            if (isVirtualForm) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "102", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189982L, languageId, tenantKey, "创建者"), "fieldType", "employee", "componentKey", "Employee"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "106", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(190246L, languageId, tenantKey, "最后更新人"), "fieldType", "employee", "componentKey", "Employee"));
            }
            // flowField leaves out the id, title, time, status and classification entries of this
            // block.
            if (!"flowField".equals(type)) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "5", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189923L, languageId, tenantKey, "数据") + "ID", "dataKey", "id", "fieldType", "string", "componentKey", "Text"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "1", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189990L, languageId, tenantKey, "标题"), "dataKey", "name", "fieldType", "string", "componentKey", "Text"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "3", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189986L, languageId, tenantKey, "创建时间"), "dataKey", "create_time", "fieldType", "date", "componentKey", "", "config", "{\"format\":\"yyyy-MM-dd HH:mm\"}"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "4", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190249L, languageId, tenantKey, "最后更新时间"), "dataKey", "update_time", "fieldType", "date", "componentKey", "", "config", "{\"format\":\"yyyy-MM-dd HH:mm\"}"));
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "8", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(189992L, languageId, tenantKey, "数据状态"), "dataKey", "data_status", "fieldType", "select", "componentKey", "Select"));
                // Field 15 appears only when classification is on for the object and type is not
                // order.
                if (openClassfication && !"order".equals(type)) {
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "15", "objId", StringUtils.toString(virtualform.getObjid1()), "fieldName", SystemEnv.getHtmlLabelName(190250L, languageId, tenantKey, "密级"), "fieldType", "String", "componentKey", "Select"));
                }
                if (isVirtualForm) {
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "105", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189923L, languageId, tenantKey, "数据") + "ID", "fieldType", "string", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "101", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189990L, languageId, tenantKey, "标题"), "fieldType", "string", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "103", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189986L, languageId, tenantKey, "创建时间"), "fieldType", "date", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "104", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(190249L, languageId, tenantKey, "最后更新时间"), "fieldType", "date", "componentKey", ""));
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "108", "objId", StringUtils.toString(virtualform.getObjid2()), "fieldName", SystemEnv.getHtmlLabelName(189992L, languageId, tenantKey, "数据状态"), "fieldType", "select", "componentKey", ""));
                }
                // Flow status (9), current node (10) and flow number (16) are offered only for
                // normal forms associated with approval.
                if (!isVirtualForm) {
                    Long formId = objDao.getFormIdById(objId, user.getTenantKey());
                    if (ebCommonlistUtil.getAssociatedApproval(user, formId, false)) {
                        resultList.add(MapUtil.constructMap("system", true, "fieldId", "9", "fieldName", SystemEnv.getHtmlLabelName(190251L, languageId, tenantKey, "流程状态"), "dataKey", "flow_status", "fieldType", "FLOW_STATUS", "componentKey", "Select"));
                        resultList.add(MapUtil.constructMap("system", true, "fieldId", "10", "fieldName", SystemEnv.getHtmlLabelName(190252L, languageId, tenantKey, "当前节点"), "dataKey", "current_step", "fieldType", "CURRENT_STEP", "componentKey", "Text"));
                        resultList.add(MapUtil.constructMap("system", true, "fieldId", "16", "fieldName", SystemEnv.getHtmlLabelName(190253L, languageId, tenantKey, "流程编号"), "dataKey", "flow_system_number", "fieldType", "FLOW_SYSTEM_NUMBER", "componentKey", "Text"));
                    }
                }
            }
            //如果为显示字段

            if ("display".equals(type)) {
                //排除掉操作按钮不存在的
                String showPosition = "\"" + listId + "_table\":%\"lineEnd\"%";
                // Same button query as getListFieldVO; the operate entry (13) is offered only when
                // the list has line-end buttons.
                ButtonType[] buttonTypes = new ButtonType[]{ButtonType.TABLE, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.FOLLOW, ButtonType.SETTOP, ButtonType.LIKEBTN, ButtonType.FORM_SHOW, ButtonType.COPY, ButtonType.TODOBTN};
                String position = "lineEnd";
                List<ButtonWithAction> buttonList = buttonService.getButtonsDropDown(buttonTypes, objId, "", listId + "_table", user, position);
                if (!Util.isEmpty(buttonList)) {
                    resultList.add(MapUtil.constructMap("system", true, "fieldId", "13", "fieldName", SystemEnv.getHtmlLabelName(189872L, languageId, tenantKey, "操作"), "fieldType", "String", "componentKey", "operate"));
                }
            }
            // The read-state entry (14) is added except for order, virtual forms and title.
            if (!"order".equals(type) && !isVirtualForm && !"title".equals(type)) {
                resultList.add(MapUtil.constructMap("system", true, "fieldId", "14", "fieldName", SystemEnv.getHtmlLabelName(190254L, languageId, tenantKey, "数据读取状态"), "fieldType", "String", "componentKey", "Select"));
            }
            if ("title".equals(type)) {
                // Title choices cannot be combo selects, and privacy fields are removed as well.
                resultList = resultList.stream().filter(e -> !"ComboSelect".equals(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
                //隐私字段过滤
                resultList = encryptHelper.filterPrivacyFields(resultList, user, e -> Util.getLongValue(Util.null2String(e.get("fieldId")), null));
            }
        }
        if ("filter".equals(type) || "fs_filter".equals(type)) {
            //设置过滤字段默认条件
            for (Map<String, Object> fieldInfo : resultList) {
                // Filter fields are marked for multi-select switching and receive their default
                // filter values from filterDefaultSetService.
                fieldInfo.put("isChangeMultiSelect",true);
                filterDefaultSetService.getFieldInfoForDefaultSet(user,fieldInfo);
            }
        }
        //支持多语言的数据源更新标题
        List<Long> fieldIds = resultList.stream().filter(r -> Util.isNotEmpty(r.get("fieldId"))).map(m -> Util.getLongValue(Util.null2String(m.get("fieldId")))).collect(Collectors.toList());
        // Option components get their option names in one batched query instead of one query per
        // field.
        List<Long> optionFieldIds = resultList.stream().filter(r -> Util.isNotEmpty(r.get("fieldId")) && ComponentKeyAndDesc.isOptionKey(Util.null2String(r.get("componentKey")))).map(m -> Util.getLongValue(Util.null2String(m.get("fieldId")))).collect(Collectors.toList());
        Map<Long, List<FieldOption>> fieldOptions = new HashMap<>();
        if (Util.isNotEmpty(optionFieldIds)) {
            List<FieldOptionSearchParam> searchParams = new ArrayList<>(optionFieldIds.size());
            optionFieldIds.forEach(e -> {
                FieldOptionSearchParam fieldOptionSearchParam = new FieldOptionSearchParam();
                fieldOptionSearchParam.setFieldId(e);
                searchParams.add(fieldOptionSearchParam);
            });
            //批量获取选项
            fieldOptions = fieldOptionServices.listFieldOptionByFieldIdAndParam(searchParams, true, user);
        }

        List<FormFieldI18nEntity> fieldI18nEntityList = fieldI18nUtils.getFormFieldI18n(fieldIds, user);
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            Long multiFieldId = Util.getLongValue(StringUtils.toString(map.get("fieldId")));
            String fieldType = StringUtils.toString(map.get("fieldType"));
            String fieldId = StringUtils.toString(map.get("fieldId"));
            // tableView attaches option lists to each field through setDisableGroupSearch.
            if (Util.equals("tableView", type)) {
                setDisableGroupSearch(map, fieldId, componentKey, user);
            }
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            if ("filter".equals(type)) {
                // Quick search is offered for the listed text-like components and for title field
                // 1. Example: Email or Text qualifies; Select does not.
                if (filterCanQuickComponentKeys.contains(componentKey.toLowerCase()) || fieldId.equals("1")) {  //标题字段也属于文本
                    map.put("canQuick", true);
                }
            }
            //是否是系统字段
            //系统字段覆盖多语言字段名
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            // System fields take the i18n system name; others take the form-field translation, and
            // if several entries match, the last one wins.
            if (isSystemField) {
                map.put("fieldName", SystemFieldEnum.getI18Name(fieldId));
            } else {
                fieldI18nEntityList.forEach(formFieldI18nEntity -> {
                    if (formFieldI18nEntity.getFieldId().equals(Util.null2String(multiFieldId))) {
                        map.put("fieldName", formFieldI18nEntity.getLabelValue());
                    }
                });
            }
            //选项字段使用字段选项中的名称
            if (ComponentKeyAndDesc.isOptionKey(componentKey) && Util.isNotEmpty(fieldOptions)) {
                // Option names are replaced by the current field-option names, matched by value
                // key; options without a match keep their names.
                List<Map<String, Object>> options = (List<Map<String, Object>>) map.get("options");
                if (Util.isNotEmpty(options)) {
                    List<FieldOption> mulOptions = fieldOptions.get(multiFieldId);
                    Map<String, FieldOption> fieldOptionMap = Util.toMap(mulOptions, e -> StringUtils.toString(e.getValueKey()), e -> e);
                    options.forEach(option -> {
                        String valueKey = Util.null2String(option.get("value"));
                        if (fieldOptionMap.containsKey(valueKey)) {
                            FieldOption fieldOption = fieldOptionMap.get(valueKey);
                            option.put("name", fieldOption.getName());
                        }
                    });
                }
            }
        }

        /**
         * 后端批量新增获取字段-屏蔽编号字段
         */
        if ("1".equals(Util.null2String(isBatchSet))) {
            //屏蔽字段过滤
            resultList = resultList.stream().filter(field -> filterFieldForBatchAddOrUpdate(field)).collect(Collectors.toList());
            // For batch setting, the fixed exclusions come from filterFieldForBatchAddOrUpdate;
            // then mark (numbering) fields that are in use are removed. If reading the mark
            // settings fails, the error is logged and those fields stay.
            try {
                List<Long> markFieldList = new ArrayList<>();
                if (ebuilderMarkUtil.checkMarkIsUseByObjId(objId, user)) {
                    List<EbuilderMarkSet> ebuilderMarkSetList = ebuilderMarkUtil.getEbuilderMarkSetList(objId, user);
                    ebuilderMarkSetList.forEach(e -> {
                        if (Objects.nonNull(e.getUse()) && 1 == e.getUse()) {
                            markFieldList.add(e.getMarkFieldId());
                        }
                    });
                }
                //屏蔽编号字段
                List<Long> finalMarkFieldList = markFieldList;
                resultList = resultList.stream().filter(field -> !finalMarkFieldList.contains(Util.getLongValue(Util.null2String(field.get("fieldId"))))).collect(Collectors.toList());
            } catch (Exception e) {
                log.error("后端批量新增获取字段-屏蔽编号字段异常!!", e);
            }

        }
        //过滤字段：系统字段排在最后
        if ("filter".equals(type)) {
            // Filter lists put system fields last, ordered by numeric id, and drop video and audio
            // recording fields from the rest. Example: [Amount, 3, Name, 1] becomes [Amount, Name,
            // 1, 3].
            List<Map<String, Object>> systemFieldList = resultList.stream().filter(field -> FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId"))))).collect(Collectors.toList());
            resultList = resultList.stream().filter(field -> !FieldsUtil.isSystemField(Util.getLongValue(Util.null2String(field.get("fieldId")))) && !StringUtils.toString(field.get("componentKey")).equalsIgnoreCase(ComponentType.VideoRecord.name()) && !StringUtils.toString(field.get("componentKey")).equalsIgnoreCase(ComponentType.AudioRecord.name())).collect(Collectors.toList());
            systemFieldList.sort(Comparator.comparing(field -> Util.getLongValue(Util.null2String(field.get("fieldId")))));
            resultList.addAll(systemFieldList);
        } else if ("listGroup".equals(type)) {
            // listGroup keeps only groupable single-value fields, through getExportGroupFields.
            resultList = getExportGroupFields(resultList);
        } else if ("exportDataField".equals(type)) {
            //导出下载文件字段获取
            resultList = resultList.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
        }

        // Cascader maps lose templateId before they are returned.
        for (Map<String, Object> stringObjectMap : resultList) {
            if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(stringObjectMap.get("componentKey"))) {
                stringObjectMap.remove("templateId");
            }
        }
        return resultList;

    }

    /**
     * Maps FileComponent and ImageComponent to Document in place; null or empty lists are left
     * alone.
     */
    public static void setComponentKey(List<Map<String, Object>> resultList) {
        List<String> components = Arrays.asList("FileComponent", "ImageComponent");
        if (Util.isNotEmpty(resultList)) {
            for (Map<String, Object> field : resultList) {
                if (components.contains(Util.null2String(field.get("componentKey")))) {
                    field.put("componentKey", "Document");
                }
            }
        }
    }

    /**
     * Attaches the option list of a field. Options come from the field's select template when
     * otherProperties has hasTemplate or a templateId (as a tree for Cascader, flat otherwise),
     * and otherwise from the stored select options of objId and fieldId. They are put on the map
     * only for option components that have some options, and for Cascader.
     */
    private void setDisableGroupSearch(Map<String, Object> fieldInfo, String fieldId, String componentKey, SimpleEmployee user) {
        Long objId = Util.getLongValue(Util.null2String(fieldInfo.get("objId")), 0L);
        boolean hasTemplate = false;
        Long templateId = 0L;
        if (Util.isNotEmpty(MapUtil.getObjectIgnoreCase(fieldInfo,"otherProperties"))) {
            JSONObject otherPropertiesJson = JSONObject.parseObject(Util.null2String(MapUtil.getObjectIgnoreCase(fieldInfo,"otherProperties")));
            hasTemplate = Util.getBooleanValue(Util.null2String(otherPropertiesJson.get("hasTemplate"))) || Util.isNotEmpty(otherPropertiesJson.get("templateId"));
            templateId = Util.getLongValue(Util.null2String(otherPropertiesJson.get("templateId")));
        }
        List<Map<String, Object>> options = new ArrayList<>();
        if (hasTemplate) {
            if (ComponentKeyAndDesc.Cascader.getComponentKey().equals(fieldInfo.get("componentKey"))) {
                List<FormDataTemplateDetailDto> rawData = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId,user.getTenantKey(), null);
                List<Map<String, Object>> cascaderOptions = CascaderFieldServiceImpl.getCascaderOptionsMap(rawData);
                options.addAll(cascaderOptions);
            } else {
                List<FormDataTemplateDetailDto> detailDtos = fieldConfigUtils.getSelectTemplateValuesByTemplateId(templateId, user.getTenantKey());
                for (FormDataTemplateDetailDto dataTemplateDetailDto : detailDtos) {
                    options.add(MapUtil.constructMap("value",dataTemplateDetailDto.getValueKey(),"name",dataTemplateDetailDto.getName(),"parentId",dataTemplateDetailDto.getParentId()));
                }
            }
        } else {
            options = ebCommonlistFilterDao.getSelectFieldOptions(objId, fieldId + "", user.getTenantKey());
        }
        boolean disableGroupSearch = false;
        if (ComponentKeyAndDesc.isOptionKey(componentKey) && Util.isNotEmpty(options)||ComponentKeyAndDesc.Cascader.getComponentKey().equals(componentKey)) {
            disableGroupSearch = options.stream().anyMatch(e -> Util.isNotEmpty(StringUtils.toString(e.get("value"))) && !VformUtil.numberPat.matcher(StringUtils.toString(e.get("value"))).find());
            fieldInfo.put("options", options);
        }
        fieldInfo.put("disableGroupSearch", false);
    }

    /**
     * True when the field may be batch added or updated: its id is not in
     * filterFieldForBatchAddOrUpdate, its component is none of the listed kinds, and it is not a
     * RadioBox that belongs to a combo (complexId > 0).
     */
    private boolean filterFieldForBatchAddOrUpdate(Map<String, Object> fieldMap) {
        return !filterFieldForBatchAddOrUpdate.contains(Util.null2String(fieldMap.get("fieldId"))) &&
                !"SerialNumber".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"DataSource".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"Monitor".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"ComboSelect".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !"operate".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !ComponentType.MultiLanguage.name().equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                !("RadioBox".equalsIgnoreCase(Util.null2String(fieldMap.get("componentKey"))) &&
                        Util.getLongValue(Util.null2String(fieldMap.get("complexId"))) > 0);

    }

    private boolean openClassfication(Long objId, String tenantKey) {
        return classficationHelper.openClassfication(objId, tenantKey);
    }

    /**
     * Cached for 1800 seconds per objId, indexed by type, tenant, listId and subFormId, and tied
     * to table ebdf_child_form_field; isBatchSet is passed as null.
     */
    @Override
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getDetailFieldsByObjId.getKey(#objId)", index = "{#objId,#type,#user?.tenantKey?:'',#listId,#subFormId}", tableNames = "ebdf_child_form_field"
            , expireTime = 1800, cacheModule = "EBUILDER_FORM", depict = "表单字段信息缓存")
    public List<Map<String, Object>> getDetailFieldsByObjId(Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId) {
        return getDetailFieldsByObjId(objId, type, user, isVirtualForm, subFormId, listId, null);
    }

    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId, Integer isBatchSet) {
        return getDetailFieldsByObjId(objId, type, user, isVirtualForm, subFormId, listId, isBatchSet, null);
    }

    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId, Integer isBatchSet, String source) {
        // Defaults thirdPartyFlag to 1, so third-party fields are kept.
        return getDetailFieldsByObjId(objId, type, user, isVirtualForm, subFormId, listId, isBatchSet, source, 1);

    }

    @Override
    public List<Map<String, Object>> getDetailFieldsByObjId(@ElogPrimaryKey Long objId, String type, SimpleEmployee user, boolean isVirtualForm, Long subFormId, Long listId, Integer isBatchSet, String source, Integer thirdPartyFlag) {
        List<Map<String, Object>> resultList = new ArrayList<>();
        // Batch setting gets no detail fields.
        if (isBatchSet != null && isBatchSet == 1) {
            return resultList;
        }
        Long formId = objDao.getFormIdById(objId, user.getTenantKey());
        // search, quickSearch and filter read from the filter query; the other types dispatch as
        // for main fields.
        if (!"filter".equals(type) && !"search".equals(type) && !"quickSearch".equals(type)) {
            if ("order".equals(type)) {
                resultList = Optional.ofNullable(ebCommonlistPublicDao.getDetailFieldsByObjIdForOrder(objId, user, subFormId))
                        .orElse(new ArrayList<>());
                resultList = resultList.stream().filter(e -> {
                    String componentKey = Util.null2String(e.get("componentKey"));
                    boolean flag = false;
                    String single = Util.null2String(e.get("single"));
                    if (ListComponentKeyUtil.isMultiFieldOrderField(componentKey)) {
                        if ("1".equals(single)) {
                            // 组件值自身进行排序
                            flag = true;
                        }
                    } else {
                        flag = true;
                    }
                    return flag;
                }).collect(Collectors.toList());
            } else if ("export".equals(type)) {
                resultList = ebCommonlistPublicDao.getDetailFieldsByObjId(objId, subFormId, user);
                resultList = ebCommonexportService.filterField(resultList, objId, listId, user);
                ebCommonexportService.filterRelateField(resultList);
            } else if (isVirtualForm) {
                Virtualform virtualform = virtualFormDao.getById(user.getTenantKey(), objId);
                List<Map<String, Object>> resultList1 = ebCommonlistDao.getDetailFieldsByFormId(
                        objDao.getFormIdById(virtualform.getObjid1(), user.getTenantKey()), user.getTenantKey(), subFormId);
                List<Map<String, Object>> resultList2 = ebCommonlistDao.getDetailFieldsByFormId(
                        objDao.getFormIdById(virtualform.getObjid2(), user.getTenantKey()), user.getTenantKey(), subFormId);
                resultList.addAll(resultList1);
                resultList.addAll(resultList2);
            } else {
                resultList = ebCommonlistPublicDao.getDetailFieldsByObjId(objId, subFormId, user);
            }
        } else {
            resultList = ebCommonlistPublicDao.getDetailFieldsByFormIdForFilterWithoutUnInputable(objId, user, subFormId);
        }
        // Nothing found returns an immutable empty list, so callers must not add to it.
        if (resultList == null || resultList.isEmpty()) {
            return Collections.emptyList();
        }
        resultList = handleDetailFields(objId, type, user, source, formId, resultList);
        if ("filter".equals(type)) {
            resultList = ebCommonlistUtil.handleFieldConditonType(objId, user, resultList);
        } else if ("exportDataField".equals(type)) {
            resultList = resultList.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
        }
        // Same third-party rule as in getMainFieldsByObjId.
        boolean filterThirdField = true;
        if (listId != null) {
            com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
            filterThirdField = list != null && Util.getIntValue(list.getThirdPartyFlag()) == 0;
        }
        if (Util.equals(Integer.valueOf(0), thirdPartyFlag) && filterThirdField) {
            resultList = fieldPublicDao.filterEBBackFieldMaps(resultList, TPSearchDto.systemConfig, user);
        }
        return resultList;
    }

    @Override
    @NotNull
    public List<Map<String, Object>> handleDetailFields(Long objId, String type, SimpleEmployee user, String source, Long formId, List<Map<String, Object>> resultList) {
        // Sub-form configuration keyed by sub-form id as text; it supplies the sub-form name and
        // index added to each row below.
        Map<String, Map<String, Object>> detailFormConfig =  ebCommonlistUtil.getDetailFormConfig(formId, user);
        List<Long> allObjIds = Arrays.asList(objId);
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> allFields = complexFieldHelper.getAllFieldsByObjId(allObjIds, user.getTenantKey());
        if (encryptHelper.shouldExcludeEncryptField(type) && Util.isNotEmpty(allFields)) {
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(user.getTenantKey(), allFields.stream().map(n -> n.getId()).collect(Collectors.toList()));
            resultList = encryptHelper.filterFields(resultList, encryptFieldIds);
        }
        // remote keeps combo members unpackaged and, further down, field names without the
        // sub-form suffix.
        if (!"remote".equals(type)) {
            //组装组合框内容
            Map<Long, Map<String, Object>> comboFieldInfoMap = complexFieldHelper.getComboSelectFieldInfo(resultList, new HashMap<>(), user.getTenantKey());
            resultList = complexFieldHelper.packageComboSelect(resultList, objId, allFields, comboFieldInfoMap, user.getTenantKey());
        }
        Map<Long, FormField> relateFormFields = ebCommonlistUtil.getRelateFields(resultList, user);
        for (Map<String, Object> map : resultList) {
            // canNotLink is 1 or 0 in the row and becomes true or false.
            int canNotLink = Util.getIntValue(StringUtils.toString(map.get("canNotLink")));
            if (canNotLink >= 0) {
                //多选字段是否不能联动：1是0否
                map.put("canNotLink", canNotLink != 0);
            }
            String componentKey = StringUtils.toString(map.get("componentKey"));
            map.put("multiSelect", Util.getBooleanValue(StringUtils.toString(map.get("canNotLink"))));
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            if (componentKey.equals("TextArea")) {
                map.put("richEditor", fieldService.richEditor(Util.getLongValue(Util.null2String(map.get("fieldId")))));
            }
            map.put("objId", Util.null2String(map.get("objId")));
        }
        ebCommonlistUtil.setEbuilderRelateBrowser(resultList, user, relateFormFields);
        // searchType is set alongside the default-value lookup, which the main-field path does not
        // do.
        if ("filter".equals(type)) {
            /**只有取高级查询界面的字段才好处理默认值**/
            for (Map<String, Object> fieldInfo : resultList) {
                fieldInfo.put("isChangeMultiSelect", true);
                fieldInfo.put("searchType", type);
                filterDefaultSetService.getFieldInfoForDefaultSet(user, fieldInfo);
            }
        }
        List<Long> fieldIds = resultList.stream().filter(e -> Util.isNotEmpty(e.get("fieldId")))
                .map(e -> Util.null2String(e.get("fieldId"))).map(Util::getLongValue)
                .collect(Collectors.toList());
        Map<String, String> fieldIdToLabelValue = fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        for (Map<String, Object> map : resultList) {
            String componentKey = StringUtils.toString(map.get("componentKey"));
            if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                map.put("canNotLink", true);
            }
            String fieldType = StringUtils.toString(map.get("fieldType"));
            String fieldId = StringUtils.toString(map.get("fieldId"));
            // System fields are named in the employee's language; others take the form-field
            // translation when one exists.
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if(isSystemField){
                map.put("fieldName", SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
            } else if(fieldIdToLabelValue.containsKey(fieldId)) {
                map.put("fieldName", fieldIdToLabelValue.get(fieldId));
            }
            // Detail fields qualify for quick search only with fieldType "string" and a text-like
            // component, or as title field 1.
            if ("filter".equals(type) && (
                    "string".equals(fieldType) && (
                            "text".equalsIgnoreCase(componentKey)
                                    || "numbercomponent".equalsIgnoreCase(componentKey)
                                    || "money".equalsIgnoreCase(componentKey)
                                    || "email".equalsIgnoreCase(componentKey)
                                    || "idcard".equalsIgnoreCase(componentKey)
                                    || "textarea".equalsIgnoreCase(componentKey)
                                    || "phone".equalsIgnoreCase(componentKey)
                                    || "mobile".equalsIgnoreCase(componentKey)
                                    || "serialnumber".equalsIgnoreCase(componentKey))
                            || "1".equals(fieldId)



            )
            ) {
                map.put("canQuick", true);
            }

            // Each detail field's name gets its sub-form name appended unless type is remote or
            // source is template. Example: "Amount" in sub form "Items" becomes "Amount[Items]".
            Map<String, Object> subFormConfig = detailFormConfig.getOrDefault(Util.null2String(map.get("subFormId")), new HashMap<>());
            String subFormName = Util.null2String(subFormConfig.get(Util.null2String(map.get("subFormId"))));
            if (!"remote".equals(type) && !"template".equalsIgnoreCase(source)) {
                map.put("fieldName", StringUtils.toString(map.get("fieldName")) + "[" + subFormName + "]");
            }
            // subFormIndex comes from the sub-form config; subFormName is set only when the row
            // has none.
            map.put("subFormIndex", Util.null2String(subFormConfig.get("subFormIndex")));
            if (StringUtils.isEmpty(map.get("subFormName"))) {
                map.put("subFormName", subFormName);
            }
        }
        if ("filter".equals(type)) {
            resultList = ebCommonlistUtil.handleFieldConditonType(objId, user, resultList);
        } else if ("exportDataField".equals(type)) {
            resultList = resultList.stream().filter(e -> ComponentKeyAndDesc.isSimpleFileOrPic(StringUtils.toString(e.get("componentKey")))).collect(Collectors.toList());
        }
        return resultList;
    }

    @Override
    public List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee user, Integer thirdPartyFlag) {
        // An id naming an object lists each detail form of its form, marked isDetailtable true. An
        // id naming a sub form instead yields one entry for the owning main object, marked false.
        // Anything else yields an empty list.
        List<Map<String, Object>> resultList = new ArrayList<>();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());

        if (Util.isNotEmpty(obj)) {
            Map<String, String> detailFormNameMap = ebCommonlistUtil.getDetailFormNameMap(Util.getLongValue(obj.getFormId()), user);
            for (Map.Entry<String, String> entry : detailFormNameMap.entrySet()) {
                resultList.add(MapUtil.constructMap("id", entry.getKey()
                        , "content", entry.getValue()
                        , "mainObjName", obj.getObjName()
                        , "isDetailtable", true)
                );
            }
        } else {
            EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, user.getTenantKey());
            if (Util.isNotEmpty(ebSubFormInfo)) {
                // The tenant here comes from the current context, not from the passed user.
                obj = objDao.selectByPrimaryKey(ebSubFormInfo.getObjId(), UserUtils.getCurrentTenantKey());
                if (Util.isNotEmpty(obj)) {
                    resultList.add(MapUtil.constructMap("id", StringUtils.toString(obj.getId())
                            , "content", obj.getObjName()
                            , "mainObjName", obj.getObjName()
                            , "isDetailtable", false)
                    );
                }
            }
        }
        return resultList;
    }

    @Override
    public List<Map<String, Object>> getDetailFormByObjId(Long objId, SimpleEmployee user) {
        // Defaults thirdPartyFlag to 1.
        return getDetailFormByObjId(objId, user, 1);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module="form", function="advancedview", operateType="4", operateTypeName = "复制表格", groupid="List", groupName = "表格")
    public com.zalmevel.ebuilder.form.common.entity.list.List copyList(@ElogPrimaryKey Long listId, String listName, SimpleEmployee user, ButtonEventRequest buttonEventRequestd) {
        // Copies a list with its columns, actions, orders, filters, groups, statistics,
        // permissions, button positions and code blocks under a new id in one transaction. isTpa
        // (flag 1) selects third-party rows and the "List_tpa" log group.
        boolean isTpa = buttonEventRequestd.getThirdPartyFlag() != null && buttonEventRequestd.getThirdPartyFlag() == 1;
        if (isTpa) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        // Stored for getListForCreate, which builds the new-values map of the log entry near the
        // end of this method.
        userTemp = user;
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        Obj obj = objDao.selectByPrimaryKey(list.getObjId(), tenantKey);
        // Snapshot taken before list is turned into the copy; later steps read the original id,
        // label ids and virtual definition from it.
        com.zalmevel.ebuilder.form.common.entity.list.List oldList = BaseEntityUtil.copyBean(list, com.zalmevel.ebuilder.form.common.entity.list.List.class);
        boolean isVform = vformUtil.checkVformByObjId(list.getObjId(), tenantKey);

        LoggerContext<AdvancedviewLoggerContext> loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(list.getName());
        }
        list.setId(IdGenerator.generate());
        // The default name is the original name, "-" and the localized copy label; names longer
        // than 100 characters are cut to 100. Example: a 99-character name plus a suffix of two or
        // more characters is cut back to 100.
        if (!Util.isEmpty(listName)) {
            list.setName(listName);
        } else {
            String copyStr = SystemEnv.getHtmlLabelName(54010L, languageId, tenantKey, "复制"); //复制
            list.setName(list.getName() + "-" + copyStr);
        }
        if (list.getName().length() > 100) {
            list.setName(list.getName().substring(0, 100));
        }
        // A stored condition is duplicated under a new id, so the copy has its own condition row;
        // a null hasDetailField is stored as false.
        Long conditionId = Util.getLongValue(list.getConditionId(), 0L);
        if (conditionId > 0) {
            ConditionEditor conditionEditor = conditionEditorDao.getById(conditionId, list.getTenantKey());
            Long newConditionId = IdGenerator.generate();
            conditionEditor.setId(newConditionId);
            conditionEditor.setCreateTime(DateUtils.getCurrentTimestamp());
            conditionEditor.setCreator(user.getEmployeeId());
            if (Objects.isNull(conditionEditor.getHasDetailField())) {
                conditionEditor.setHasDetailField(false);
            }
            conditionEditorDao.add(conditionEditor);
            list.setConditionId(newConditionId);
        }
        list.setIsDefault("0");
        list.setCreateTime(new Date());
        list.setCreator(user.getEmployeeId());
        list.setThirdPartyFlag(buttonEventRequestd.getThirdPartyFlag());

        // Label ids are duplicated through copyMultilangeSetV2 rather than shared, so the copy's
        // translations can change on their own.
        list.setNameLabelId(mutilangSetUtil.copyMultilangeSetV2(oldList.getNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
        list.setViewDescribeLabelId(mutilangSetUtil.copyMultilangeSetV2(oldList.getViewDescribeLabelId(), user.getEmployeeId(), user.getTenantKey()));
        // gridShowColumn is set by hand on the PO, whose property is spelled girdShowColumn;
        // setTopType is converted from text to an Integer.
        ListPO listPO = EBBaseEntity.convert(list, ListPO.class);
        listPO.setGirdShowColumn(list.getGridShowColumn());
        listPO.setSetTopType(list.getSetTopType() == null ? null : Integer.valueOf(Util.getIntValue(list.getSetTopType())));
        listPO.setCreateTime(DateUtils.getCurrentTimestamp());
        listBaseService.save(listPO);
        // Set-top rules are copied only for set-top lists of type "1", the type parseCondition
        // handles with the rule strategy.
        if (Util.null2String(list.getSetTop()).equals("1") &&  "1".equals(list.getSetTopType())) { // 判断固定置顶
            setTopRuleService.copySetTopRuleByListId(listId, list.getId(), user);
        }
        // 复制权限
        TPSearchDto tPSearchDto = TPSearchDto.systemConfig;
        // Permissions are copied with the third-party search config for third-party lists and the
        // system config otherwise.
        if (isTpa) {
            tPSearchDto = TPSearchDto.thirdPartyConfig;
        }
        ebCommonListPermissionService.copyListPermission(listId, list.getId(), tPSearchDto, user);
        // 列表操作按钮
        List<ListAction> listActions = ebCommonlistActionDao.getAllByListId(listId, user.getTenantKey());
        if (Util.isNotEmpty(listActions)) {
            for (ListAction listAction : listActions) {
                listAction.setId(IdGenerator.generate());
                listAction.setCreator(user.getEmployeeId());
                listAction.setCreateTime(DateUtils.getCurrentTimestamp());
                listAction.setListId(list.getId());
                listAction.setActionNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listAction.getActionNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
            }
            ebCommonlistActionDao.addList(listActions);
        }
        // PC和移动列表字段分开查询
        PublicFieldDto publicFieldDto = new PublicFieldDto(1, null, isTpa ? 1 : 0);
        // PC and mobile columns are read separately; vform lists read them from the virtual
        // definition.
        List<ListField> listFields;
        if (isVform) {
            listFields = ebCommonlistUtil.getVformListField(oldList, user.getTenantKey());
        } else {
            listFields = ebCommonlistPublicDao.getListFields(listId, user, publicFieldDto);
            listFields.addAll(ebCommonlistPublicDao.getListDetailFields(listId, user.getTenantKey(), isTpa ? 1 : 0));
        }
        //原表格字段复制字符串
        String oldListFieldJson = JSON.toJSONString(listFields);
        //表格字段id集合
        List<Long> listFieldIds = listFields.stream().map(ListField::getId).collect(Collectors.toList());
        //新表格要保存的表单字段操作按钮
        List<ListFieldAction> listFieldActions = new ArrayList<>();
        // The JSON snapshot above is taken before column ids are overwritten, and the actions here
        // are loaded by the original PC column ids, so old ids can be mapped to new ones
        // afterwards.
        if (Util.isNotEmpty(listFieldIds)) {
            listFieldActions = fieldDao.getAllByListFieldId(listFieldIds, user.getTenantKey());
        }
        // 复制个性化列字段
        listPersonalColumnService.getCopyPersonalListField(listId, list, user);

        List<ListField> newListFields = new ArrayList<>();
        for (ListField listField : listFields) {
            listField.setId(IdGenerator.generate());
            listField.setListId(list.getId());
            listField.setCreator(user.getEmployeeId());
            listField.setCreateTime(new Date());
            if (Util.isEmpty(listField.getConversionSet())) {
                listField.setConversionSet("[]");
            }
            listField.setShowNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listField.getShowNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
            newListFields.add(listField);
        }

        List<ListField> listMobileFields;
        if(isVform){
            listMobileFields = ebCommonlistUtil.getVformListField(oldList, true, user.getTenantKey());
        } else {
            listMobileFields = ebCommonlistDao.getMobileListFields(listId, user.getTenantKey(),isTpa ? 1 : 0);
        }

        List<ListField> oldListFieldList = JSON.parseArray(oldListFieldJson, ListField.class);
        //表格映射表 key:旧字段id  value:新字段id
        Map<String,String> fieldIdMap =new HashMap<>();
        // Old-to-new id map matched by form field id; the first new column with that field id
        // wins. Example: old columns 10 (field 501) and 11 (field 502) with new ids 90 and 91 give
        // {10→90, 11→91}. Two old columns with the same field id both map to the first new one.
        for(ListField listField : oldListFieldList){
            for(ListField newlistField : newListFields){
                if(listField.getFieldId().equals(newlistField.getFieldId())){
                    fieldIdMap.put(StringUtils.toString(listField.getId()),StringUtils.toString(newlistField.getId()));
                    break;
                }
            }
        }
        // Actions follow their column through the map; only PC columns are in it, because mobile
        // columns are added afterwards.
        for (ListFieldAction listFieldAction : listFieldActions) {
            listFieldAction.setId(IdGenerator.generate());
            listFieldAction.setCreator(user.getEmployeeId());
            listFieldAction.setCreateTime(DateUtils.getCurrentTimestamp());
            listFieldAction.setListFieldId(Util.getLongValue(fieldIdMap.get(StringUtils.toString(listFieldAction.getListFieldId()))));
            listFieldAction.setActionNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listFieldAction.getActionNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
            listFieldAction.setInterfaceDescLabelId(mutilangSetUtil.copyMultilangeSetV2(listFieldAction.getInterfaceDescLabelId(),user.getEmployeeId(), user.getTenantKey()));
        }
        if (Util.isNotEmpty(listFieldActions))
            fieldDao.addListFieldActionList(listFieldActions);

        // Mobile columns get new ids and isMobile 1 and join the same insert batch; their actions
        // are not copied.
        for (ListField listMobileField : listMobileFields) {
            listMobileField.setId(IdGenerator.generate());
            listMobileField.setListId(list.getId());
            listMobileField.setCreator(user.getEmployeeId());
            listMobileField.setCreateTime(new Date());
            listMobileField.setIsMobile(1);
            if (Util.isEmpty(listMobileField.getConversionSet())) {
                listMobileField.setConversionSet("[]");
            }
            listMobileField.setShowNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listMobileField.getShowNameLabelId(),user.getEmployeeId(), user.getTenantKey()));
            newListFields.add(listMobileField);
        }
        // 分批插入PC和移动表格字段
        if (newListFields.size() > 0) {
            // Columns are inserted 50 at a time.
            List<List<ListField>> partition = Lists.partition(newListFields, 50);
            partition.forEach(
                    newTempListFields ->{
                        ebCommonlistDao.addListFields(newTempListFields);
                    }
            );

        }
        List<ListOrder> listOrders;
        if(isVform){
            listOrders= ebCommonlistUtil.getVformListOrder(listId, user);
        } else {
            listOrders = ebCommonlistOrderPublicDao.getOrders(listId, user.getTenantKey(),isTpa ? 1 : 0);
        }
        List<ListOrder> newListOrders = new ArrayList<>();
        for (ListOrder listOrder : listOrders) {
            listOrder.setId(IdGenerator.generate());
            listOrder.setListId(list.getId());
            listOrder.setCreator(user.getEmployeeId());
            listOrder.setCreateTime(new Date());
            newListOrders.add(listOrder);
        }
        if (newListOrders.size() > 0) {
            listOrderBaseService.addListOrders(newListOrders);
        }

        List<ListFilter> listFilters;
        if(isVform){
            listFilters = ebCommonlistUtil.getVformListFilters(oldList, tenantKey);
        } else {
            listFilters = ebCommonlistFilterDao.getSearchFilters(listId, user.getTenantKey(), isTpa ? 1 : 0);
        }

        List<ListFilter> newListFilters = new ArrayList<>();
        List<ListGroupSet> newListGroupSets = new ArrayList<>();

        // For each filter, its filter sets and its group sets are copied under the new filter id,
        // and startValue is redirected to the copied set.
        for (ListFilter listFilter : listFilters) {
            List<ListFilterSet> listFilterSets = ebCommonlistFilterSetDao.getListFilterSets(listFilter.getId(), user.getTenantKey(), obj.getId());
            List<ListGroupSet> listGroupSets = ebCommonlistGroupSetDao.getByGroupIds(Collections.singletonList(listFilter.getId()),user.getTenantKey());
            List<EbCommonListFilterSetPO> newListFilterSets = new ArrayList<>();
            listFilter.setId(IdGenerator.generate());
            String startValue = "";
            listFilter.setListId(list.getId());

            for (ListFilterSet listFilterSet : listFilterSets) {
                Long listFilterSetId = listFilterSet.getId();
                listFilterSet.setFilterId(listFilter.getId());
                listFilterSet.setId(IdGenerator.generate());
                listFilterSet.setCreator(user.getEmployeeId());
                listFilterSet.setCreateTime(Timestamp.valueOf(LocalDateTime.now()));
                newListFilterSets.add(EBBaseEntity.convert(listFilterSet, EbCommonListFilterSetPO.class));
                // 筛选项默认值指向复制后的筛选项id
                if (StringUtils.toString(listFilterSetId).equals(listFilter.getStartValue())) {
                    // Example: startValue "300" naming set 300 becomes the id of the copy of set
                    // 300; a startValue that names no set keeps its value.
                    startValue = StringUtils.toString(listFilterSet.getId());
                }
            }
            //复制分组字段
            for (ListGroupSet listGroupSet : listGroupSets) {
                listGroupSet.setGroupId(listFilter.getId());
                listGroupSet.setListId(list.getId());
                listGroupSet.setId(IdGenerator.generate());
                listGroupSet.setCreator(user.getEmployeeId());
                listGroupSet.setCreateTime(DateUtil.getTimestamp());
                newListGroupSets.add(listGroupSet);
            }
            if (newListFilterSets.size() > 0) {
                ebCommonlistFilterSetService.saveBatch(newListFilterSets);
            }
            if (Util.isNotEmpty(startValue)) {
                listFilter.setStartValue(startValue);
            }
            listFilter.setShowNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listFilter.getShowNameLabelId(),user.getEmployeeId(),user.getTenantKey()));
            newListFilters.add(listFilter);
        }
        if (newListFilters.size() > 0) {
            ebCommonlistFilterDao.insertListFilters(newListFilters);
        }

        // 复制列表分组
        ebCommonlistFilterGroupService.copyGroupByTargetId(listId, list.getId(), tenantKey);

        // 复制高级分组
        List<ListGroup> groups = groupDao.getByListId(listId, user.getTenantKey(), isTpa ? 1 : 0, 0);

        // Advanced groups were fetched with the third-party flag; their group sets are grouped by
        // group id and moved to the new groups, with label ids duplicated.
        Map<Long, List<ListGroupSet>> listGroupSetsMap = new HashMap<>();
        if (Util.isNotEmpty(groups)) {
            listGroupSetsMap = ebCommonlistGroupSetDao.getByGroupIds(groups.stream().map(BaseEntity::getId).collect(Collectors.toList()), user.getTenantKey())
                    .stream().collect(Collectors.groupingBy(ListGroupSet::getGroupId));
        }
        List<ListGroup> newGroups = new ArrayList<>();
        for (ListGroup group : groups) {
            List<ListGroupSet> listGroupSets = listGroupSetsMap.getOrDefault(group.getId(), Collections.emptyList());
            group.setListId(list.getId());
            group.setId(IdGenerator.generate());
            group.setCreator(user.getEmployeeId());
            group.setCreateTime(DateUtils.getCurrentTimestamp());

            group.setTenantKey(tenantKey);
            newGroups.add(group);
            for (ListGroupSet listGroupSet : listGroupSets) {
                listGroupSet.setGroupId(group.getId());
                listGroupSet.setListId(list.getId());
                listGroupSet.setId(IdGenerator.generate());
                listGroupSet.setCreator(user.getEmployeeId());
                listGroupSet.setCreateTime(DateUtil.getTimestamp());
                listGroupSet.setSetNameLabelId(mutilangSetUtil.copyMultilangeSetV2(listGroupSet.getSetNameLabelId(), user.getEmployeeId(), user.getTenantKey()));
                newListGroupSets.add(listGroupSet);
            }
        }
        if (Util.isNotEmpty(newGroups)) {
            groupDao.batchInsert(newGroups);
        }
        // Group sets from both the filters and the advanced groups go in one insert.
        if (Util.isNotEmpty(newListGroupSets)) {
            ebCommonlistGroupSetDao.batchInsert(newListGroupSets);
        }

        // 复制列表统计项
        copyStatistics(listId, list.getId(), user);


        // Buttons showing on the original list (key listId + "_table" in showPosition) get the
        // same positions under the copy's key. Example: {"111_table":["lineEnd"]} for list 111
        // copied to 222 becomes {"111_table":["lineEnd"],"222_table":["lineEnd"]}.
        List<Button> buttonList = buttonDao.getButtonsBy(list.getObjId(), user.getTenantKey());
        for (Button button : buttonList) {
            if (Util.isNotEmpty(button.getShowPosition()) && button.getShowPosition().contains(listId + "_table")) {
                JSONObject showPositionObject = JSONObject.parseObject(button.getShowPosition());
                showPositionObject.put(list.getId() + "_table", showPositionObject.get(listId + "_table"));
                button.setShowPosition(showPositionObject.toJSONString());
                buttonDao.updateById(button);
            }
        }
        //复制表格样式中的代码块
        String viewType = Util.null2String(buttonEventRequestd.getViewType());
        // Code blocks are copied only when the request's viewType is tableView.
        if (viewType.equals("tableView")) {
            ebCommoncodeBlockService.copyCodeBlock(oldList.getId(), list.getId(), viewType, user, obj.getAppId());
        }
        /**
         * 记录日志到记录日志菜单
         */
        try {
            // A separate "new table" log entry is written for the copy; a failure here is logged
            // and does not undo the copy.
            LoggerContext loggerContext4copy = new LoggerContext();
            loggerContext4copy.setModuleName("form");
            loggerContext4copy.setFunctionName("advancedview");
            loggerContext4copy.setOperateType("1");
            loggerContext4copy.setOperateTypeName(SystemEnv.getHtmlLabelName(190255L, languageId, tenantKey, "新建表格"));
            loggerContext4copy.setGroupId("List");
            loggerContext4copy.setGroupNameLabel(SystemEnv.getHtmlLabelName(190256L, languageId, tenantKey, "表格"));
            loggerContext4copy.setTargetId(list.getId() + "");
            loggerContext4copy.setTargetName(list.getName() + "");
            loggerContext4copy.setNewValues(this.getListForCreate(list.getId()));
            ebuilderLoggerTemplate.write(loggerContext4copy);
        } catch (Exception e) {
            log.error("copy log error:", e);
        }

        // 发布事件总线消息
        EbCommonListUtil.publish(list, user, EventBusMessageType.add);
        return list;
    }

    @Override
    public void copyStatistics(Long listId, Long newListId, SimpleEmployee user) {
        String tenantKey = user.getTenantKey();
        List<ListStatistics> statisticsList = ebCommonstatisticsDao.getByListId(listId, tenantKey, false);
        Map<Long, List<ListStatisticsJoinField>> statisticsJoinFieldGroup = ebCommonstatisticsJoinFieldDao.getByListId(listId, tenantKey, false)
                .stream().collect(Collectors.groupingBy(ListStatisticsJoinField::getStatisticsId));
        List<Long> StatisticConditionIds = statisticsList.stream().map(ListStatistics::getConditionId).collect(Collectors.toList());
        // With no condition ids the query is skipped and an empty map is used.
        Map<Long, ConditionEditor> conditionMap = CollectionUtils.isEmpty(StatisticConditionIds) ? new HashMap<>() : conditionEditorDao.getByIds(StatisticConditionIds,
                tenantKey).stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));

        List<ListStatistics> newStatisticsList = new ArrayList<>();
        List<ListStatisticsJoinField> newStatisticsJoinFieldList = new ArrayList<>();
        List<ConditionEditor> newConditionList = new ArrayList<>();
        for (ListStatistics statistics : statisticsList) {
            ListStatistics newStatistics = new ListStatistics();
            BeanUtils.copyProperties(statistics, newStatistics);
            // Join fields below take newStatistics.getId() after this call, so the id they link to
            // is the one initBaseAttr leaves on the copy.
            BaseEntityUtil.initBaseAttr(newStatistics, user);
            newStatistics.setListId(newListId);


            ConditionEditor conditionEditor = conditionMap.get(statistics.getConditionId());
            if (conditionEditor != null) {
                ConditionEditor newConditionEditor = new ConditionEditor();
                BeanUtils.copyProperties(conditionEditor, newConditionEditor);
                BaseEntityUtil.initBaseAttr(newConditionEditor, user);
                newStatistics.setConditionId(newConditionEditor.getId());
                newConditionList.add(newConditionEditor);
            }

            List<ListStatisticsJoinField> joinFieldList = statisticsJoinFieldGroup.getOrDefault(statistics.getId(), Collections.emptyList());
            for (ListStatisticsJoinField joinField : joinFieldList) {
                ListStatisticsJoinField newJoinField = new ListStatisticsJoinField();
                BeanUtils.copyProperties(joinField, newJoinField);
                BaseEntityUtil.initBaseAttr(newJoinField, user);
                newJoinField.setStatisticsId(newStatistics.getId());
                newStatisticsJoinFieldList.add(newJoinField);
            }
            //新建统计表多语言复制
            newStatistics.setShowUnitLabelId(mutilangSetUtil.copyMultilangeSetV2(newStatistics.getShowUnitLabelId(), user.getEmployeeId(), user.getTenantKey()));
            newStatistics.setStatisticsNameLabelId(mutilangSetUtil.copyMultilangeSetV2(newStatistics.getStatisticsNameLabelId(), user.getEmployeeId(), user.getTenantKey()));

            newStatisticsList.add(newStatistics);
        }

        if (!CollectionUtils.isEmpty(newStatisticsList)) {
            ebCommonstatisticsDao.insertList(newStatisticsList);
        }
        if (!CollectionUtils.isEmpty(newStatisticsJoinFieldList)) {
            ebCommonstatisticsJoinFieldDao.insertList(newStatisticsJoinFieldList);
        }
        if (!CollectionUtils.isEmpty(newConditionList)) {
            conditionEditorDao.insertList(newConditionList);
        }
    }

    @Override
    public List<ListField> saveMobileListField(List<ListField> listFields, @ElogPrimaryKey Long listId,
                                               SimpleEmployee user) {
        // Third-party flag 0.
        return saveMobileListField(listFields, listId, 0, user);
    }

    /**
     * Upserts the mobile columns of a list: rows without an id are inserted, others updated, both
     * 40 at a time, and stored mobile columns outside the kept ids are deleted; the list's field
     * cache is then evicted.
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "getMobileListField", infoMethod = "getMobileListField", groupid = "List", groupName = "表格")
    public List<ListField> saveMobileListField(List<ListField> listFields, Long listId, Integer thirdPartyFlag, SimpleEmployee user) {
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        List<String> ids = new ArrayList<>();
        // The "0" sentinel keeps the kept-id list non-empty for the delete query.
        ids.add("0");
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        Long formId = objDao.getFormIdById(list.getObjId(), user.getTenantKey());
        Map<String, String> fieldIdToName = ebCommonlistUtil.getFieldIdToNameList(user, null, list, formId);
        // 更新listfield表，有就做修改，没有就新增
        List<ListField> addListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        List<ListField> updateListFieldList = Lists.newArrayListWithExpectedSize(listFields.size());
        for (int i = 0; i < listFields.size(); i++) {
            ListField listField = listFields.get(i);
            Long fieldId = Util.getLongValue(Util.null2String(listField.getFieldId()));
            // Operate columns are skipped entirely on mobile but still use up an index. Example:
            // [Title, operate, Amount] gives Title showOrder 0 and Amount showOrder 2.
            if (SystemFieldEnum.operate.getFieldId().equals(fieldId)) {
                continue;
            }
            listField.setShowOrder(i);
            listField.setDeleteType(0);
            String showName = StringUtils.toString(listField.getShowName());
            String fieldName = StringUtils.toString(fieldIdToName.get(StringUtils.toString(listField.getFieldId())));
            // 当为默认列的名称时，不记录该列的名称(存入数据库为空,读取时填充默认名称)
            if (showName.equals(fieldName)) {
                listField.setShowName("");
            }
            listField.setListId(listId);
            listField.setTenantKey(user.getTenantKey());
            // Missing widths default to 150 and 5%.
            int width = listField.getWidth() == null ? 150 : listField.getWidth();
            String widthPercent = Util.isEmpty(listField.getWidthPercent()) ? "5%" : listField.getWidthPercent();
            listField.setWidth(width);
            listField.setWidthPercent(widthPercent);
            listField.setIsMobile(1);

            if (StringUtils.isBlank(listField.getConversionSet())) {
                listField.setConversionSet("[]");
            }

            if (StringUtils.isEmpty(listField.getId()))
            // 新增
            {
                listField.setId(IdGenerator.generate());
                listField.setCreator(user.getEmployeeId());
                listField.setCreateTime(new Date());
                addListFieldList.add(listField);
            } else
            // 修改
            {
                listField.setUpdateTime(new Date());
                updateListFieldList.add(listField);
            }
            ids.add(Util.null2String(listField.getId()));
        }

        if (Util.isNotEmpty(addListFieldList)) {
            List<List<ListField>> partition = Lists.partition(addListFieldList, 40);
            for (List<ListField> p : partition) {
                ebCommonlistDao.addListFields(p);
            }
        }

        if (Util.isNotEmpty(updateListFieldList)) {
            List<List<ListField>> partition = Lists.partition(updateListFieldList, 40);
            for (List<ListField> p : partition) {
                ebCommonlistDao.updateListFieldBatchSelective(p);
            }
        }

        // A list stored as third-party (flag 1) passes 2 to the delete query; otherwise the passed
        // flag is used, or 0 when it is missing.
        ebCommonlistDao.deleteMobileListFieldNotIn(ids, listId, user.getTenantKey(),
                Util.equals(1,list.getThirdPartyFlag()) ? 2 : Util.getIntValue(thirdPartyFlag, 0));
        // 清除缓存
        cache.del(CacheKeyPrefixEnum.listFieldDao.getKey(listId));
        // Returns the request list itself, with generated ids filled in.
        return listFields;
    }

    public List<ListField> getMobileListField(Long listId) {
        User user = UserContext.getCurrentUser();
        return ebCommonlistDao.getMobileListFields(listId, user.getTenantKey(), 0);
    }

    @Override
    public void listRename(Long listId, String name, String tenantKey) {
        // Third-party flag 0.
        listRename(listId, name, tenantKey, 0);
    }

    @Override
    public void listRename(Long listId, String name, String describe, String tenantKey) {
        // Third-party flag 0.
        listRename(listId, name, describe, tenantKey, 0);
    }

    /**
     * Name-only rename stamped with the current time; third-party (flag 1) renames are logged
     * under "List_tpa".
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "编辑", infoMethod = "getListName", groupid = "List", groupName = "表格")
    public void listRename(@ElogPrimaryKey Long listId, String name, String tenantKey, Integer thirdPartyFlag) {
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        ebCommonlistDao.listRename(listId, name, tenantKey, new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Info method for the rename log: the list's name under its localized label, plus the log
     * target name; an unknown id gives an empty map.
     */
    public Map<String, Object> getListName(Long listId) {
        Map<String, Object> apidatas = new HashMap<>();
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if (list == null) {
            return apidatas;
        }
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            AdvancedviewLoggerContext advancedviewLoggerContext = new AdvancedviewLoggerContext();
            advancedviewLoggerContext.setObjId(list.getObjId());
            loggerContext.setCustomInfo(advancedviewLoggerContext);
            loggerContext.setTargetName(ebCommonlogUtil.getNames(listId + "", "List"));
        }
        apidatas.put(SystemEnv.getHtmlLabelName(190237L, "名称"), list.getName());

        return apidatas;
    }

    /**
     * Renames and rewrites the description in one DAO call.
     */
    @Override
    @Elog(module = "form", function = "advancedview", operateType = "2", operateTypeName = "编辑", infoMethod = "getListName", groupid = "List", groupName = "表格")
    public void listRename(@ElogPrimaryKey Long listId, String name, String describe, String tenantKey, Integer thirdPartyFlag) {
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        ebCommonlistDao.listRenameAndDescribe(listId, name, describe, tenantKey,
                new Timestamp(System.currentTimeMillis()));
    }

    /**
     * Copies the matching ListInfoDto properties onto a fresh list entity, updates it by id, then
     * looks up its objId for the published event. The user for the event comes from the current
     * context.
     */
    @Override
    @Elog(module = "form", function = "advancedview",operateType = "2", operateTypeName = "219662", infoMethod = "getListName", groupid = "List",groupName = "219569")
    public void listRename(@ElogPrimaryKey Long listId, ListInfoDto listInfoDto) {
        Integer thirdPartyFlag = listInfoDto.getThirdPartyFlag();
        if (thirdPartyFlag != null && thirdPartyFlag == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        BeanUtils.copyProperties(listInfoDto, list);
        list.setId(listId);
        ebCommonlistDao.updateListInfoById(list);
        SimpleEmployee user = UserUtils.getCurrentEmp();
        Long objId = ebCommonlistDao.getObjIdByListId(list.getId(), user.getTenantKey());
        list.setObjId(objId);
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
    }

    /**
     * 获取列表的表单ID，表ID，表类型，表名等信息
     */
    @Override
    public Map<String, Object> getFormInfoByListId(Long listId, SimpleEmployee user) {
        // Gathers what the runtime needs about a list's object. A null or non-positive listId
        // gives an empty map, and a missing list throws. Without a positive objId only pageSize,
        // name and an empty tableType are returned.
        Map<String, Object> result = new HashMap<String, Object>();
        if (listId != null && listId > 0) {
            com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonlistDao.selectByPrimaryKey(listId);
            if (listInfo == null) {
                throw new AppException("表单或表格不存在！");
            }
            String tableType = "";
            Long objId = listInfo.getObjId();
            if (objId != null && objId > 0) {
                Obj obj = objDao.selectByPrimaryKey(listInfo.getObjId(), user.getTenantKey());
                tableType = obj.getTableType();
                Long formId = objDao.getFormIdById(objId, user.getTenantKey());
                result.put("objId", Util.null2String(objId));
                result.put("formId", Util.null2String(formId));
                //增加判断虚拟表单标识位
                result.put("isVirtualForm", this.virtualFormUtil.checkIsVirtualFormByListId(listId));
                // conditionId follows the same rule as in getListList: with inline conditionData
                // and no stored id, the list id is used.
                result.put("conditionId", Util.null2String(listInfo.getConditionId()));
                //当筛选存储字段为空且筛选条件有值时，conditionId取listId
                if (Util.isEmpty(Util.null2String(listInfo.getConditionId())) && !Util.isEmpty(listInfo.getConditionData())) {
                    result.put("conditionId", Util.null2String(listId));
                }
                result.put("conditionText", Util.null2String(listInfo.getConditionText()));
                result.put("groupField", Util.null2String(listInfo.getGroupField()));
                // 外部视图
                if ("vform".equals(tableType)) {
                    // vform objects also return their view source info and follow info.
                    Map<String, String> vformInfo = this.vformUtil.getVformInfoNew(obj);
                    vformInfo.put("vformFollowinfo", Util.null2String(obj.getVformFollowinfo()));
                    result.put("vformInfo", vformInfo);
                }
            }
            if (!Util.isEmpty(listInfo)) {
                result.put("pageSize", listInfo.getPageSize());
                //多语言处理
                if (Util.isNotEmpty(listInfo.getNameLabelId())){
                    // The name is localized only when a label id is stored.
                    String listName = replaceMultilangsetData(listInfo.getName(), "", user.getEmployeeId(), user.getTenantKey(), listInfo.getNameLabelId());
                    listInfo.setName(listName);
                }
                result.put("name", listInfo.getName());
            }
            result.put("tableType", tableType);
        }
        return result;
    }

    @Override
    public List<HashMap<String, Object>> getAllBatchAddFieldsByObjId(Long objId, Long listId, SimpleEmployee user) {
        // Offers the form's importable components restricted to main fields, each with fieldid,
        // title, componentkey and whether listId already has it checked. Example: components 501
        // and 900, where only 501 is a main field and 501 is stored as checked, give one entry
        // with checked true.
        String tenantKey = user.getTenantKey();
        List<com.zalmevel.ebuilder.form.client.entity.field.Field> mainfields = Util.emptyOr(fieldPublicDao.getMainFieldsByObjId(objId, user),Collections.emptyList());
        List<Long> mainFieldsList = Util.mapList(mainfields, e->e.getId());
        Long formId = objDao.getFormIdById(objId, tenantKey);
        FormDataImportEntity formDataImportEntity = new FormDataImportEntity();
        formDataImportEntity.setFormId(formId);
        formDataImportEntity.setSplitStr(",");
        formDataImportEntity.setRequired(true);
        List<EditableComponent> editableComponentList = this.formDataImportAPIService.listImportComponentByFormId(formDataImportEntity, user);
        ArrayList<String> checkedField = this.ebCommonlistDao.getcheckedBatchAddFieldsByListId(listId,tenantKey);
        if (Objects.isNull(checkedField)) {
            checkedField = new ArrayList<>();
        }
        List<HashMap<String, Object>> result = new ArrayList<>(editableComponentList.size());
        Iterator<EditableComponent> iterator = editableComponentList.iterator();
        while(iterator.hasNext()){
            EditableComponent editableComponent = iterator.next();
            if(!mainFieldsList.contains(Util.getLongValue(editableComponent.getFieldId()))){
                // Non-main components are removed from editableComponentList itself as well as
                // being left out of the result.
                iterator.remove();
                continue;
            }
            HashMap<String, Object> mainFieldObj = new HashMap<>();
            String fieldid = editableComponent.getFieldId();
            mainFieldObj.put("fieldid", fieldid);
            mainFieldObj.put("title", editableComponent.getTitle());
            mainFieldObj.put("componentkey", editableComponent.getComponentKey());
            mainFieldObj.put("checked", checkedField.contains(fieldid));
            result.add(mainFieldObj);
        }
        return result;
    }

    @Override
    public HashMap<String, Object> saveOrUpdateBatchAddFieldsByListId(EbCommonBatchAddRequest batchAddRequest, SimpleEmployee user) {
        HashMap<String, Object> result = new HashMap<>();
        String tenantKey = user.getTenantKey();
        Long listId = batchAddRequest.getListId();
        List<BatchAdd> batchAddList = batchAddRequest.getBatchAddList();
        Iterator<BatchAdd> iterator = batchAddList.iterator();
        boolean hasShowFiled = false;
        while(iterator.hasNext()){
            BatchAdd batchAddField = iterator.next();
            if (batchAddField.getShowtype()) {
                hasShowFiled = true;
                break;
            }
        }
        if (!hasShowFiled) { result.put("status",false);
        }
        return null;
    }

    @Override
    public EbCommonListBaseInfoRequestMul getBaseInfo(Long listId, SimpleEmployee user) {
        // An empty id throws before any lookup; otherwise the list is read and passed on with
        // listInit false.
        if (Util.isEmpty(listId)) {
            throw new NoSuchFormOrListException();
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        return getBaseInfo(list, user, false);
    }

    @Override
    public EbCommonListBaseInfoRequestMul getBaseInfo(com.zalmevel.ebuilder.form.common.entity.list.List list, SimpleEmployee user,boolean listInit) {

        // A missing list or object throws NoSuchFormOrListException.
        if (Util.isEmpty(list)) {
            throw new NoSuchFormOrListException();
        }
        Long objId = list.getObjId();
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if(Objects.isNull(obj)){
            throw new NoSuchFormOrListException();
        }
        // Stored batch-add and batch-edit field arrays are rendered again with current field
        // translations.
        String batchAddFields = ebCommonlistCommonUtil.getFieldI18n(JSONObject.parseArray(list.getBatchAddFields()), user);
        list.setBatchAddFields(batchAddFields);
        String batchEditFields = ebCommonlistCommonUtil.getFieldI18n(JSONObject.parseArray(list.getBatchEditFields()), user);
        list.setBatchEditFields(batchEditFields);
        EbCommonListBaseInfoRequest listBaseInfoRequest = new EbCommonListBaseInfoRequest();
        BeanUtils.copyProperties(list, listBaseInfoRequest);
        if(Objects.nonNull(list.getEnableGroup()) && list.getEnableGroup() == 1){
            listBaseInfoRequest.setEnableGroup(true);
        }
        // supField 0 means no superior field and is sent as null.
        if(list.getSupField()!=null && list.getSupField().equals(0L)){
            listBaseInfoRequest.setSupField(null);
        }
        if(Util.isEmpty(list.getOperatColumnFixation())){
            listBaseInfoRequest.setOperatColumnFixation(0);
        }
        // When no expand level is stored: 1 for a plain list (child lists off and no superior
        // field), 0 otherwise.
        if(Util.isEmpty(list.getExpandLevel())){
            if(!Util.equals(list.getOpenChildList(),1) && (Util.isEmpty(list.getSupField()) || Util.equals(list.getSupField(),0L))){
                listBaseInfoRequest.setExpandLevel(1);
            }else{
                listBaseInfoRequest.setExpandLevel(0);
            }
        }
        // Expand limit defaults to 50; the configured ceiling goes out separately as
        // maxExpandNumLimit.
        if(Util.isEmpty(list.getExpandNumLimit())){
            listBaseInfoRequest.setExpandNumLimit(50);
        }
        // List initialisation skips approval, set-top rule, batch-edit button and batch field
        // refresh, each of which needs further queries.
        if(!listInit){//列表初始化加载时跳过以下查询
            Long formId = Util.getLongValue(obj.getFormId());
            boolean associatedApproval = ebCommonlistUtil.getAssociatedApproval(user, formId);
            listBaseInfoRequest.setAssociatedApproval(associatedApproval ? 1 : 0);

            loadSetTopRule(list, listBaseInfoRequest, user.getTenantKey());
            handleBatchEditButton(list, listBaseInfoRequest, user);
            handleBatchAddAndEditFields(listBaseInfoRequest, user, list.getObjId());
        }
        EbCommonListBaseInfoRequestMul listBaseInfoRequestMul = new EbCommonListBaseInfoRequestMul();
        BeanUtils.copyProperties(listBaseInfoRequest, listBaseInfoRequestMul);//先进行一次基本属性转换
        //中文，繁体，英文名称转换
        Map<String, Object> nameMap = packingMultilangsetMap(list.getName(), list.getNameLabelId(),user);//包装多语言返回格式
        // The name is sent as a multilingual map when one can be built; otherwise the plain name
        // copied above stays.
        if(Util.isNotEmpty(nameMap)){
            listBaseInfoRequestMul.setName(nameMap);
        }
        // OBJ属性配置是否物理表单
        listBaseInfoRequestMul.setPhysical(PhysicalTableUtil.checkIsPhysicalTableByObj(obj));
        boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());
        // hideSwitchButton 1 is sent as {"hideSwitchButton":true} in
        // defaultDisplayEditModalPermission, the shape parseHideSwitchButton reads back on save.
        if(Objects.equals(list.getHideSwitchButton(),1)){
            JSONObject switchButton = new JSONObject();
            switchButton.put("hideSwitchButton",true);
            listBaseInfoRequestMul.setDefaultDisplayEditModalPermission(switchButton.toJSONString());
        }
        listBaseInfoRequestMul.setEnableMyModule(enableMyModule);
        listBaseInfoRequestMul.setMultiTables(list.getMultiTables());
        listBaseInfoRequestMul.setMaxExpandNumLimit(openChildMaxExpandNumLimit);
        // Defaults: expandPageType "0" and groupEnableCount 0.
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
        // When no batch-add or batch-edit list is stored, every main field eligible for batch
        // setting (display type, isBatchSet "1") is used. When one is stored, each entry's
        // fieldName and nameSpan are refreshed from the current name of its fieldId, and unknown
        // ids keep their text.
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

        if (Util.isEmpty(batchAddFields)) {
            list.setBatchAddFields(fieldsConfig);
        } else {
            // 使用id去取当前应该是的名字
            JSONArray batchAddFieldArray = JSONObject.parseArray(batchAddFields);
            for (Object o : batchAddFieldArray) {
                Map jsonObject = (Map) o;
                String fieldId = Util.null2String(jsonObject.get("fieldId"));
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
        // Defaults to 1 and turns 0 when there is no batchEditValue button, the button is
        // disabled, or this list's entry in showPosition is an empty array or holds an empty
        // position. Example: {"5_table":["top"]} for list 5 keeps 1; {"5_table":[]} or
        // {"5_table":["","top"]} gives 0. A missing key or a non-array value keeps 1.
        Integer batchEditButton = 1;

        Long id = list.getId();
        Long objId = list.getObjId();

        List<Button> buttons = buttonDao.getButtonsByButtonKey(objId, new String[]{"batchEditValue"}, user.getTenantKey());
        if (!Util.isEmpty(buttons)) {
            Button button = buttons.get(0);
            if (1 == button.getEnable()) {
                String showPosition = Util.null2String(button.getShowPosition());
                if (!"".equals(showPosition)) {
                    JSONObject jsonObj = JSONObject.parseObject(showPosition);
                    String key = id + "_table";
                    if (jsonObj.containsKey(key)) {
                        Object listPosition = jsonObj.get(key);
                        if (listPosition instanceof List) {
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

    /**
     * Copies the set-top rule's condition text and the list's set-top flag and type onto the
     * response.
     */
    private void loadSetTopRule(com.zalmevel.ebuilder.form.common.entity.list.List list, EbCommonListBaseInfoRequest listBaseInfoRequest, String tenantId) {
        SetTopRuleDto setTopRuleDto = setTopRuleService.getSetTopRuleByListId(list.getId(), tenantId);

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
        
        // Saves base settings. The request name may be a multilingual map; enableGroup true is
        // stored as 1; auto width (gridWidthType "0") clears gridWidth; list mode 2 clears
        // openChildList, and modes 2 and 3 clear multiTables.
        if(listBaseInfoRequestMul.getThirdPartyFlag() != null && listBaseInfoRequestMul.getThirdPartyFlag() == 1) {
            ElogUtils.currentElogContext().setGroupId("List_tpa");
        }
        
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        EbCommonListBaseInfoRequest listBaseInfoRequest = new EbCommonListBaseInfoRequest();
        BeanUtils.copyProperties(listBaseInfoRequestMul, listBaseInfoRequest);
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
        BeanUtils.copyProperties(listBaseInfoRequest, list);

        // hideSwitchButton is derived from the JSON in defaultDisplayEditModalPermission.
        parseHideSwitchButton(listBaseInfoRequest, list);

        list.setUpdateTime(new Date());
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

        // Read-state and set-top handling read the stored list through getListInfo, so they run
        // against the values from before this save's update.
        parseReadState(listBaseInfoRequest);
        parseCondition(listBaseInfoRequest);
        list.setMultiTables(listBaseInfoRequestMul.getMultiTables());
        if(Util.equals("2",listBaseInfoRequestMul.getListModeType()) || Util.equals("3",listBaseInfoRequestMul.getListModeType())){
            list.setMultiTables("");
        }
        // When no row is updated, AppException stops the rest of the save.
        int i = ebCommonlistDao.updateBaseInfoById(list);
        if (i <= 0) {
            throw new AppException("更新失败");
        }

        // Unless detail columns are shown as main (subFormMain "1"), the list's detail columns are
        // deleted; failures are only logged.
        if(!"1".equals(Util.null2String(list.getSubFormMain()))){//不显示从表字段时删除明细字段
            try {
                ebdfListFieldBaseService.deleteDetailFields(list.getId(), user);
            }catch (Exception e){
                log.error("deleteDetailFields error:{}",e);
            }
        }

        //更新分页设置 start
        Page pageSetting = new Page();
        // Same per-employee page setting upsert as in saveListField.
        com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil.initBaseAttr(pageSetting, user);
        String pageUid = "e-builder_list_" + list.getId() + "_" + user.getEmployeeId();
        pageSetting.setPageUid(pageUid);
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
        // Turning follow on initialises follow for the object (not for vform objects); switching
        // it off later changes nothing here.
        if ("1".equals(isShowFollow)) {
            Obj obj = objDao.getObjInfoByListId(list.getId(),user.getTenantKey());
            if(!VformUtil.checkVformByObj(obj)){
                ebCommonfollowService.isEnableFollow(obj.getId(), 1, null, user);
            }
        }

        // 刷新按钮
        flushButton(list.getId(), user.getTenantKey());

        // The button cache was flushed just before; the objId is looked up again for the published
        // event.
        Long objId = ebCommonlistDao.getObjIdByListId(list.getId(),user.getTenantKey());
        list.setObjId(objId);
        EbCommonListUtil.publish(list, user, EventBusMessageType.update);
        return listBaseInfoRequest;
    }

    /**
     * 获得列表基本设置
     *
     * @param params 请求参数
     * @return 获得列表基本设置
     */
    public Map<String, Object> getBaseInfoLogDetailForUpdate(EbCommonListBaseInfoRequestMul params) {
        // Info method for saveBaseInfo's log: reloads the full base info and the list row, sets
        // the log target, and returns localized labels with enabled or disabled text for each
        // switch, plus name, superior field, group field name and page size. A null or 0 id
        // returns an empty map.
        Map<String, Object> apidatas = new HashMap<>();
        Long id = params.getId();
        SimpleEmployee user = UserUtils.getCurrentEmp();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        //解析参数到实体类
        EbCommonListBaseInfoRequestMul listBaseInfoRequestMul = getBaseInfo(id, user);
        EbCommonListBaseInfoRequest baseInfo = new EbCommonListBaseInfoRequest();
        BeanUtils.copyProperties(listBaseInfoRequestMul, baseInfo);
        if (listBaseInfoRequestMul.getName() instanceof Map) {
            Map<String, Object> nameMap = (Map<String, Object>) listBaseInfoRequestMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            baseInfo.setName(name);
        } else {
            baseInfo.setName(Util.null2String(listBaseInfoRequestMul.getName()));
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectById(id);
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
        if (null != id && id != 0L) {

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
            apidatas.put(SystemEnv.getHtmlLabelName(190241L, languageId, tenantKey, "置顶类型"),
                    "1".equals(baseInfo.getSetTopType()) ? SystemEnv.getHtmlLabelName(190242L, languageId, tenantKey, "规则置顶") : SystemEnv.getHtmlLabelName(190243L, languageId, tenantKey, "手动置顶"));
            apidatas.put(SystemEnv.getHtmlLabelName(107798L, languageId, tenantKey, "启用分组"),
                    Util.isNotEmpty(baseInfo.getEnableGroup()) && baseInfo.getEnableGroup() ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用"));
            apidatas.put(SystemEnv.getHtmlLabelName(107799L, languageId, tenantKey, "分组字段"), Util.emptyOr(groupField, new com.zalmevel.ebuilder.form.client.entity.field.Field()).getShowName());
            apidatas.put(SystemEnv.getHtmlLabelName(116120L, languageId, tenantKey, "隐藏check框"),
                    (1 == Util.getIntValue(baseInfo.getHideCheckbox()) ? SystemEnv.getHtmlLabelName(190239L, languageId, tenantKey, "已启用") : SystemEnv.getHtmlLabelName(190240L, languageId, tenantKey, "未启用")));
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
        // Only a real boolean true in the JSON turns hideSwitchButton on. Example:
        // {"hideSwitchButton":true} gives 1, while {"hideSwitchButton":"true"} gives 0. An empty
        // string leaves the field untouched.
        String defaultDisplayEditModalPermission = listBaseInfoRequest.getDefaultDisplayEditModalPermission();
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

    /**
     * Clears the button cache of the list's object, so changed button visibility takes effect on
     * the next read.
     */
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
        // Chooses the open strategy for readState 1 and the close strategy otherwise, and lets it
        // apply the change to the stored list.
        Long listId = listBaseInfoRequest.getListId();
        com.zalmevel.ebuilder.form.common.entity.list.List list = Optional.ofNullable(getListInfo(listId)).orElseThrow(() -> new AppException("list不存在"));
        EbCommonReadStateContext readStateContext;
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
        // With setTop 1 the rule strategy handles setTopType "1" and the manual one any other
        // type; with setTop off and type "2" the cancel strategy runs; other combinations change
        // nothing.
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
        // Defaults to the third-party search config.
        return getFieldOptions(listId, user, TPSearchDto.thirdPartyConfig);
    }

    @Override
    public List getFieldOptions(Long listId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Builds the single-line field choices of a list: child-list field ids of the object plus
        // the module fields of its custom browsers are looked up, filtered by multi-physical
        // tables and by the search config, then each is returned with id, title as content,
        // subFormId and whether the form field is deleted.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        if (Util.isEmpty(list)) {
            throw new AppException("表格不存在");
        }
        Long objId = list.getObjId();

        List<Map<String, Object>> childListField = ebCommonlistDao.getChildListField(objId, user.getTenantKey());

        List<Long> fieldIds = childListField.stream().map(e -> Util.getLongValue(Util.null2String(e.get("id")))).collect(Collectors.toList());

        List<CustomBrowserEntity> customBrowserEntities = Optional.ofNullable(customBrowserService.packageEBCustomBrowserForObjId(objId, user.getTenantKey())).orElse(new ArrayList<>());
        // Only browsers defined on this same object contribute their field ids.
        List<Long> browsers = customBrowserEntities.stream().filter(b -> Util.null2String(b.getObjId()).equals(Util.null2String(objId))).collect(Collectors.toList()).stream().map(b ->
                        Util.getLongValue(b.getModuleField().getFieldId()))
                .collect(Collectors.toList());
        fieldIds.addAll(browsers);

        List<FormFieldDto> formFieldDtos = Optional.ofNullable(formFieldAPIService.listSingleLineField(fieldIds, user)).orElse(new ArrayList<>());
        formFieldDtos = multiPhysicalTableService.filterFormFieldDtos(formFieldDtos, user);
        formFieldDtos = fieldPublicDao.filterEBBackFormFieldDtos(formFieldDtos, tpSearchDto, user);

        List<Long> fids = formFieldDtos.stream().map(FormFieldDto::getFieldId).collect(Collectors.toList());
        List<FormField> formFields = Optional.ofNullable(formFieldAPIService.listFormFieldAndI18n(fids, false, user)).orElse(new ArrayList<>());
        Map<Long, FormField> fieldMap = new HashMap<>();
        if (Util.isNotEmpty(formFields)) {
            fieldMap = formFields.stream().collect(Collectors.toMap(FormField::getId, e -> e));
        }

        List<Map> resultList = new ArrayList<>();
        //取FormFieldDto的title展现
        for (FormFieldDto formFieldDto : formFieldDtos) {
            Long fieldId = formFieldDto.getFieldId();
            String name = formFieldDto.getTitle();
            FormField formField = fieldMap.get(fieldId);
            boolean isDelete = false;
            // Fields missing from the full lookup count as not deleted.
            if(formField!=null){
                isDelete = formField.isDelete();
            }
            Map<String, Object> showMap = new HashMap<>();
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
        // Cleans a column list in place against the buttons: the first operate column is kept and
        // later ones are removed and deleted in the database; with no buttons every operate column
        // leaves the list; tag columns go when the tag module is not registered. Example: [op 1,
        // Title, op 2] with buttons leaves [op 1, Title] and deletes 2; without buttons it leaves
        // [Title] and still deletes only 2.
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
                    if (++k > 1) {
                        //存在多个操作列时，保留第一个操作列即可
                        operateColumns.add(Util.null2String(fieldList.get(i).getId()));
                        flag = true;
                    }
                    if (Util.isEmpty(buttons)) {
                        //IF操作列无按钮，去掉操作列
                        flag = true;
                    }
                } else if (!isServerRegistered && (SystemFieldEnum.batchpubtags.getFieldId().equals(fid)
                        || SystemFieldEnum.batchmytags.getFieldId().equals(fid))) {
                    flag = true;
                }
                if (flag) {
                    // Removing at i and stepping back keeps the element that slid into position i
                    // from being skipped.
                    fieldList.remove(i);
                    i--;
                }
            }
            if (Util.isNotEmpty(operateColumns)) {
                ebCommonlistFieldDao.deleteOperateListFields(operateColumns, user.getTenantKey());
            }
            // A PC list with buttons but no operate column at all gets one inserted and appended.
            if (k == 0 && isPc && Util.isNotEmpty(buttons)) {
                //无操作列但有按钮时，补充操作列
                ListField operListField = new ListField();
                operListField.setFieldId(SystemFieldEnum.operate.getFieldId());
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
                fieldList.add(operListField);
            }
        }
    }

    /**
     * Copies a request action onto the entity. An ecode with the "b64_" prefix is Base64-decoded
     * after String.replace removes every "b64_" occurrence. Each text property may be a
     * multilingual map (nameAlias plus nameAliasLabelId) or plain text; unlike
     * handleListActionMul, translations are not synced here.
     */
    private void handleListFieldActionMul(EbCommonListFieldActionMul listFieldActionMul, ListFieldAction listFieldAction) {
        BeanUtils.copyProperties(listFieldActionMul, listFieldAction);
        String ecode = listFieldAction.getEcode();
        if (Util.isNotEmpty(ecode) && ecode.startsWith("b64_")) {
            ecode = Base64Util.decode(ecode.replace("b64_", ""));
        }

        listFieldAction.setEcode(ecode);

        Map<String, Object> nameMap = new HashMap<>();
        if (listFieldActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) listFieldActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            listFieldAction.setName(name);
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
     * Same mapping as handleListFieldActionMul for line actions, but each multilingual map is also
     * passed to syncMultilangsetValue so its translations are stored.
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

    @Override
    public EbCommonListActionRequest getListActionAndPermission(@ElogPrimaryKey Long listId, SimpleEmployee user) {
        // Line actions of the list, filtered by the little-card utility and converted with
        // translations.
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
        // Replaces a list's line actions; a null action list changes nothing. Otherwise request
        // order becomes showOrder, id-less or negative ids are inserted and others updated, and
        // stored actions not among the updated ids are deleted first, for the same reason as in
        // saveListFieldInfo. URLs feed the moved-object records of the list.
        List<EbCommonListActionMul> listFieldActions = listActionRequest.getlistActionMulLists();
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
                listAction.setShowOrder(i);
                listAction.setListId(listActionRequest.getListId());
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
                    Map<String, Object> urlDataMap = moveObjUtil.getUrlDataMap(listAction.getUrl(), Util.null2String(listAction.getId()));
                    if (Util.isNotEmpty(urlDataMap)) {
                        urlDataList.add(urlDataMap);
                    }
                }
                i++;
            }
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
        // Writes smart-analysis JSON only when both list and JSON are given, returning the updated
        // row count and publishing an update; otherwise it returns 0.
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
     * Keeps the fields usable for grouping exports: doMultiSelect components whose multiSelect is
     * false, excluding read state (14) and classification.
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
        // Main fields of type listGroup plus the list's detail fields, filtered again for
        // grouping.
        List<Map<String, Object>> resultList = Optional.ofNullable(getMainFieldsByObjId(objId, "listGroup", user, false, listId, "", "")).orElse(new ArrayList<>());
        List<Map<String, Object>> detailFields = getDetailFieldsByObjId(objId, "listGroup", user, false, subFormId, listId);
        if (!CollectionUtils.isEmpty(detailFields)) {
            resultList.addAll(detailFields);
        }
        resultList = getExportGroupFields(resultList);
        return resultList;
    }

    @Override
    public com.zalmevel.ebuilder.form.common.entity.list.List getSmartAnalyseById(Long id, SimpleEmployee user) {
        // A null id returns null without a query.
        if (id == null) {
            return null;
        }
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.getSmartAnalyseById(id, user.getTenantKey());
        return list;
    }

    @Override
    public int getOpenChildExpandNumLimit() {
        return openChildMaxExpandNumLimit;
    }
}
