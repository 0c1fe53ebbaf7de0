/*
 * Serves form objects. Each object row, read through ObjDao by id and tenant key, is tied to a
 * Form record, a default list, a permission table, buttons, associations and layouts, and this
 * service keeps them in step. Reads fill in defaults and localized names. update writes selected
 * columns and renames the linked form. add and copyForm create the row and then its dependent
 * records; add runs most of them as parallel tasks and deletes what it made if anything throws.
 * Changes end with ObjUtil.publish, and refactorDataName rebuilds record titles on a pool while
 * clients poll progress from a cache key.
 */
package com.zalmevel.ebuilder.form.base.service.impl.obj;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.google.common.collect.Lists;
import com.zalmevel.common.authority.service.AppDetachManager;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.cache.base.BaseCache;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.form.layout.WeaFormLayout;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.threadlocal.ElogThreadLocal;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.component.base.Component;
import com.zalmevel.common.form.formapi.FormAPIService;
import com.zalmevel.common.form.formmanage.entity.FormCopyEntity;
import com.zalmevel.common.form.formmanage.service.FormManageService;
import com.zalmevel.common.form.layout.FormLayoutMultiple;
import com.zalmevel.common.form.layout.FormLayoutMultipleService;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.metadata.FormType;
import com.zalmevel.common.form.metadata.ModuleSource;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.common.form.metadata.complex.ComplexFieldService;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.form.physical.service.FormTableAdvanceService;
import com.zalmevel.common.hrm.cache.HrmConfigSetCache;
import com.zalmevel.common.hrm.cache.HrmEmployeeComInfo;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.mybatis.database.mapper.DatabaseMapper;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.datasecurity.entity.EncryptFieldConfig;
import com.zalmevel.datasecurity.entity.WeaDSFormOption;
import com.zalmevel.datasecurity.service.ClassifiedProtectionCommonService;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.common.packing.dao.QueryDatasMapper;
import com.zalmevel.ebuilder.datasource.api.service.DataSetService;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.obj.formlayout.FormLayoutTypeDao;
import com.zalmevel.ebuilder.form.base.dao.obj.po.ObjPO;
import com.zalmevel.ebuilder.form.base.dto.list.EditableListSimpleDto;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.field.maintain.EbFormFieldManager;
import com.zalmevel.ebuilder.form.base.ebform.blc.obj.EbFormAddPhysicalTableCheckComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.obj.EbFormCreateObjAndFormComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.ebform.blc.thread.costtime.EbFormThreadCostTimeAnalysis;
import com.zalmevel.ebuilder.form.base.entity.CompanySeclevelEntity;
import com.zalmevel.ebuilder.form.base.entity.PageQuery;
import com.zalmevel.ebuilder.form.base.entity.matters.MatterDetail;
import com.zalmevel.ebuilder.form.base.entity.multilingual.EBFormBatchMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.GetHadDataObjsResp;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjTrans;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjUnionForm;
import com.zalmevel.ebuilder.form.base.entity.obj.ObjUnionTitleMultilingual;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.base.entity.viewlist.LayoutDetail;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionTableDeleteService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.obj.formlayout.MultipleLayoutService;
import com.zalmevel.ebuilder.form.base.service.obj.pagelayout.PageLayoutService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.CompletableFutureUtil;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.EbRuntimeHelper;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.EbuilderTenantUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.bean.ebform.dto.field.EbFormField;
import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;
import com.zalmevel.ebuilder.form.client.entity.esb.EbuilderESBEventDto;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.EBSubFormInfo;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.entity.formlayout.LayoutTypeSet;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.PageLayout;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.ListField;
import com.zalmevel.ebuilder.form.common.entity.list.ListFieldAction;
import com.zalmevel.ebuilder.form.common.entity.list.enums.EditableListMultiNlistTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.list.permission.ListPermission;
import com.zalmevel.ebuilder.form.common.entity.obj.ObjForm;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.exception.ObjNotExistException;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.list.base.po.ListPO;
import com.zalmevel.ebuilder.form.core.dao.viewdesigner.po.ViewDesignerPO;
import com.zalmevel.ebuilder.form.core.service.list.base.ListBaseService;
import com.zalmevel.ebuilder.form.core.service.viewdesigner.ViewDesignerBaseService;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.association.SystemAssociationService;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.utils.DataNameUtil;
import com.zalmevel.ebuilder.form.data.utils.DataUtil;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.ebform.field.EbCommonEbFormFieldChangeMonitor;
import com.zalmevel.ebuilder.form.ebform.field.EbFormListFieldUtil;
import com.zalmevel.ebuilder.form.entity.SubForm;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.esb.service.EbCommonEbuilderESBEventService;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.esearch.async.SendESNotification;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderDataRemoteRPCService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.LabelRpcService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.controller.bs.history.SyncHisObjFieldUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.field.utils.FieldI18nUtils;
import com.zalmevel.ebuilder.form.sdk.layout.EbFormSDKLayoutManager;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldEntity;
import com.zalmevel.ebuilder.form.sdk.threadlocal.SaveFieldThreadLocal;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.ebuilder.form.view.eblist.util.EbNListUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.ebuilder.form.view.viewlist.service.EbCommonViewListService;
import com.zalmevel.framework.rpc.context.impl.TenantRpcContext;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.my.api.common.entity.SyncType;
import com.zalmevel.publishkit.util.RuntimeHelper;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.user.User;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.dubbo.rpc.RpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AopClass
public class ObjServiceImpl extends EbBaseServiceImpl<ObjDao, ObjPO> implements ObjService, MultilangSetService {
    private static final Logger log = LoggerFactory.getLogger(ObjServiceImpl.class);
    @Autowired
    private ObjDao objDao;
    @Autowired
    private EbuilderTenantUtil tenantUtil;
    @Autowired
    private PageLayoutService pageLayoutService;
    @Autowired
    private FieldService fieldService;
    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;
    @Autowired
    private PermissionUtils permissionUtils;
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Autowired
    private FormUtil formUtil;
    @Autowired
    private FormAPIService formAPIService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private AppRestRPCService appRest;
    @Resource(name = "ebuilderFormCommonExecutor")
    private ThreadPoolTaskExecutor commonExecutor;
    @Autowired
    private BaseCache baseCache;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private MultipleLayoutService multipleLayoutService;
    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;
    @Autowired
    private SyncHisObjFieldUtil syncHisObjFieldUtil;
    private static final Logger logger = LoggerFactory.getLogger(ObjServiceImpl.class);
    @Autowired
    private ObjUtil objUtil;
    @Autowired
    private EmployeeUtil employeeUtil;
    @Autowired
    private DataService dataService;
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    private ButtonService buttonService;
    @Autowired
    private SystemAssociationService systemAssociationService;
    @Autowired
    private HrmConfigSetCache hrmConfigSetCache;
    @Autowired
    private PhysicalTableUtil physicalTableUtil;
    @Autowired
    private FormTableAdvanceService formTableAdvanceService;
    @Autowired
    private FormTableDao formTableDao;
    @Autowired
    private ClassifiedProtectionCommonService classifiedProtectionCommonService;
    @Autowired
    private QueryDatasMapper queryDatasMapper;
    @Autowired
    private BaseEnvInfoService baseEnvInfoService;

    @Autowired
    @Qualifier("formManageService")
    private FormManageService formManageService;

    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private FormService formService;

    @Autowired
    private FormLayoutTypeDao formLayoutTypeDao;

    @Autowired
    private DatabaseMapper databaseMapper;

    @Autowired
    private VformUtil vformUtil;
    @Autowired
    private SendESNotification sendESNotification;

    @Autowired
    private ClassficationHelper classficationHelper;

    @Autowired
    private DataUtil dataUtil;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;

    /**
     * Deployment mode read from configuration. checkShowTableType compares it with "private" and
     * hides the physical-table option when they match.
     */
    @Value("${weaver.deploy}")
    private String deploy;
    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    private EbuilderDataRemoteRPCService ebuilderDataRemoteService;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private EbCache cache;
    @Autowired
    private FieldI18nUtils fieldI18nUtils;
    @Autowired
    private AppDetachManager appDetachManager;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private LabelRpcService labelRpcService;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private DataDao dataDao;
    @Autowired
    private EbFormTableIndexManager ebFormTableIndexManager;

    @Autowired
    private EbFormListFieldUtil ebFormListFieldUtil;

    @Autowired
    @Qualifier("formLayoutMultipleService")
    private FormLayoutMultipleService formLayoutMultipleService;
    @Autowired
    private EbCommonEbFormFieldChangeMonitor ebFormFieldChangeMonitor;

    @Autowired
    private EbFormCreateObjAndFormComponent ebFormCreateObjAndFormComponent;

    @Autowired
    private EsbDao esbDao;

    @Autowired
    private EbCommonEbuilderESBEventService ebuilderESBEventService;
    @Autowired
    private ViewDesignerBaseService viewDesignerBaseService;

    @Autowired
    private EsbListService esbListService;
    @Autowired
    private ButtonActionDao buttonActionDao;
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;

    @Autowired
    private ComplexFieldService complexFieldService;
    @Autowired
    private EbRuntimeHelper ebRuntimeHelper;
    @Autowired
    private RuntimeHelper runtimeHelper;

    @Autowired
    private EbCommonViewListService ebCommonviewListService;
    @Autowired
    private ListBaseService listBaseService;

    @Autowired
    private FormFieldService formFieldService;
    @Autowired
    private EbNListUtil ebNListUtil;
    @Autowired
    private EbFormFieldManager ebFormFieldManager;
    @Autowired
    private EbFormSDKLayoutManager ebFormSDKLayoutManager;

    @Autowired
    private EbFormAddPhysicalTableCheckComponent ebFormAddPhysicalTableCheckComponent;
    @Autowired
    private PermissionTableDeleteService permissionTableDeleteService;

    /**
     * Static pool shared by every instance of this service. add uses it only to append default
     * fields to the default layout after the object is created, and does not wait for that work
     * before returning.
     */
    private static final Executor executor = EbuilderFormThreadPoolConfig.getThreadPool("objServiceImpl", 20, 200, 300);

    @Autowired
    private EbCommonListUtil ebCommonListUtil;

    @Autowired
    private DataSetService dataSetService;


    /**
     * Loads the object and fills display defaults for columns stored as null or empty: dnEnable
     * "0", matterName copied from name, readCardMatter 1, createCardMatter 2, and both hiding
     * flags 0. Precondition: id names an existing object of the user's tenant. The result is the
     * multilingual wrapper that ObjUtil builds from the adjusted object, so callers see localized
     * name fields and not the raw row.
     */
    @Override
    public ObjMultilingual get(User user, Long id) {

        // Classified protection is checked once per call and only decides whether a missing
        // classification is shown as level 0 or left null.
        boolean openClassifiedProtection = classficationHelper.isOpenClassifiedProtection(user.getTenantKey());
        Obj obj = this.objDao.selectByPrimaryKey(id, user.getTenantKey());
        SimpleEmployee employee = new SimpleEmployee();
        employee.setId(user.getEmployeeId());
        employee.setTenantKey(user.getTenantKey());
        // getForm resolves a sub-form object to its parent object before reading the form id, so
        // isAdvance comes from the parent form in that case.
        Form form = getForm(employee, obj.getId());
        // 判断是否新版本的表单结构
        Form newform = formService.queryFormByModuleAndTargetId(ModuleSource.ebuilder, id, user.getTenantKey());
        // isNewLayout is the string "true" only when a form registered under the ebuilder module
        // for this id exists and reports isMulti; every other case, including no such form, gives
        // "false".
        if (Util.isNotEmpty(newform) && newform.isMulti()) {
            obj.setIsNewLayout("true");
        } else {
            obj.setIsNewLayout("false");
        }
        // isAdvance is copied only when a form was found; otherwise the stored value is kept.
        if (!Util.isEmpty(form)) {
            obj.setIsAdvance(form.getIsAdvance());
        }
        if (openClassifiedProtection && Objects.isNull(obj.getClassification())) {
            obj.setClassification(0);
        }
        if (Util.isEmpty(obj.getDnEnable())) {
            obj.setDnEnable("0");
        }
        if (Util.isEmpty(obj.getMatterName())) {
            obj.setMatterName(obj.getName());
        }
        if (Objects.isNull(obj.getReadCardMatter())) {
            obj.setReadCardMatter(1);
        }
        if (Objects.isNull(obj.getCreateCardMatter())) {
            obj.setCreateCardMatter(2);
        }
        if (Util.isEmpty(obj.getIsHiddenHeader())) {
            obj.setIsHiddenHeader(0);
        }
        if (Util.isEmpty(obj.getHiddenFormTitle())) {
            obj.setHiddenFormTitle(0);
        }
        // Share type 1 keeps an employee id in shareContent, which is rewritten as JSON for the
        // client. Example: shareContent "42" with a cached employee becomes a JSON object with id
        // "42" and name set to that employee's username; a cache miss gives an empty name.
        if("1".equals(Util.null2String(obj.getShareType())) && Util.isNotEmpty(obj.getShareContent())){
            HrmEmployeeComInfo info = comInfoCache.getCacheById(HrmEmployeeComInfo.class, obj.getShareContent());
            JSONObject json = new JSONObject();
            json.put("id",obj.getShareContent());
            json.put("name",info == null?"":info.getUsername());
            //分享内容
            obj.setShareContent(json.toJSONString());
        }else if(Util.isEmpty(obj.getShareType()) || Util.isEmpty(obj.getShareContent())){
            // If either share part is missing, both are reset to type 0 with content "2". add
            // writes the same pair when it creates an object.
            obj.setShareType(0);
            obj.setShareContent("2");
        }

        ObjMultilingual objMultilingual = new ObjMultilingual();
        // The wrapper is filled from the adjusted object, so every default set above reaches the
        // caller.
        objUtil.handleMultiLangSetForObjMultilingual(objMultilingual, obj, employee);
        return objMultilingual;
    }

    /**
     * Lists the classification options the user may pick and flags the tenant's initial resource
     * level as the default. An option is marked 1 when its id, as a string, equals that level as a
     * string; all others get null, not 0. Any failure from the classified-protection service is
     * logged and rethrown as one AppException with a fixed message.
     */
    @Override
    public List<WeaDSFormOption> getWeaFormClassificationByUser(User user) {
        try {
            Integer dataDefaultRecourceCalssficationLevel = this.classifiedProtectionCommonService.getInitResourceSecretLevel(user.getTenantKey());
            List<WeaDSFormOption> weaDSFormOptions = this.classifiedProtectionCommonService.getResourceClassificationOption(user.getEmployeeId(), user.getTenantKey());
            weaDSFormOptions.forEach(option -> {
                if (Util.null2String(option.getId()).equals(Util.null2String(dataDefaultRecourceCalssficationLevel))) {
                    //系统默认保密等级
                    option.setIsDefault(1);
                } else {
                    option.setIsDefault(null);
                }
            });
            return weaDSFormOptions;
        } catch (Exception e) {
            log.error("getWeaFormClassificationByUser error", e);
            throw new AppException("weaver-datasecurity-service error");
        }
    }

    /**
     * @return obj
     * @description 校验当前是否显示物理表选项
     */
    @Override
    public Map<String, Object> checkShowTableType(SimpleEmployee user) {
        // The result always holds the single key checkShowTableType. A private deployment answers
        // false without asking the component; other deployments let the component decide for the
        // tenant.
        String tenantKey = user.getTenantKey();
        Map<String, Object> canCreatePhysicalForm = new HashMap<>();
        //私有化部署不显示
        if ("private".equals(deploy)) {
            canCreatePhysicalForm.put("checkShowTableType", false);
        } else {
            canCreatePhysicalForm.put("checkShowTableType", ebFormAddPhysicalTableCheckComponent.checkByTenantKey(tenantKey));
        }
        return canCreatePhysicalForm;

    }

    /**
     * Returns the object's fields that are encrypted and whose id appears in the title template.
     * An empty list is returned when the object has no fields, none are encrypted, or none are
     * referenced.
     */
    @Override
    public List<Field> getTitleEncryptFields(String tenantKey, Long id, String dnTemplate) {
        List<Field> resultFields = new ArrayList<>();
        List<Field> fields = complexFieldHelper.getAllFieldsByObjId(id, tenantKey);
        List<Long> fieldIds = fields.stream().map(BaseEntity::getId).collect(Collectors.toList());
        if (Util.isNotEmpty(fieldIds)) {
            List<Long> encryptFieldIds = encryptHelper.getEncryptFieldIds(tenantKey, fieldIds);
            if (Util.isNotEmpty(encryptFieldIds)) {
                // Matching is a plain substring test on the template text. Example: with encrypted
                // ids 101 and 202 and a template containing "101", only the field with id 101 is
                // returned.
                List<Long> titleEncryptFieldIds = encryptFieldIds.stream().filter(n -> dnTemplate.contains(Util.null2String(n))).collect(Collectors.toList());
                if (Util.isNotEmpty(titleEncryptFieldIds)) {
                    resultFields = fields.stream().filter(n -> titleEncryptFieldIds.contains(n.getId())).collect(Collectors.toList());
                }
            }
        }
        return resultFields;
    }

    /**
     * Builds a MyBatis-Plus query on the user's base scope. The keyword and appId filters are
     * applied only when non-empty. Status must be 0 or 1. Results are ordered by show order, then
     * id.
     */
    @Override
    public List<Obj> getListByAppId(User user, Long appId, Boolean hasVform, String keyword) {
        QueryWrapper<ObjPO> qw = new QueryWrapper<>();
        BaseEntityUtil.initBaseQueryWrapper(qw, user);
        // Each type exclusion is written as "not X or null", because SQL inequality alone would
        // drop rows whose table_type is null. Virtual objects are always excluded; vform objects
        // are excluded only when hasVform is false.
        qw.lambda()
                .like(Util.isNotEmpty(keyword), ObjPO::getObjName, keyword)
                .eq(Util.isNotEmpty(appId), ObjPO::getAppId, appId)
                .in(ObjPO::getStatus, Arrays.asList(0, 1))
                .and(!hasVform, orQw -> orQw
                        .ne(ObjPO::getTableType, "vform")
                        .or()
                        .isNull(ObjPO::getTableType))
                .and(orQw -> orQw
                        .ne(ObjPO::getTableType, "virtual")
                        .or()
                        .isNull(ObjPO::getTableType))
                .orderByAsc(ObjPO::getShowOrder, ObjPO::getId);
        List<ObjPO> objPOS = objDao.selectList(qw);
        return ObjPO.convert(objPOS, Obj.class);
    }

    /**
     * Updates an object's settings in one transaction that rolls back on any exception. It loads
     * the stored row, rejects a missing object or one that belongs to another app, records old and
     * new names for the operation log, and writes only the non-null columns unless the object is a
     * public form. It then renames the linked form and syncs its label default, and finally
     * publishes an update event carrying both the old and new configuration.
     */
    @Override
    @Elog(module = "form", function = "obj",
            operateType = "2", operateTypeName = "更新表单",
            infoMethod = "getObj",
            groupid = "Obj", groupName = "表单"
    )
    @Transactional(rollbackFor = Exception.class)
    public void update(SimpleEmployee user, @ElogPrimaryBean ObjMultilingual objMultilingual, TPSearchDto tpSearchDto) {
        // Marks the operation log with the third-party flag from tpSearchDto before any other
        // step, so the log written by the annotation reflects it.
        thirdPartyAppConfigService.setThirdPartyLog(null, tpSearchDto);
        Obj obj = new Obj();
        objUtil.handleMultiLangSetForObj(objMultilingual, obj, user);
        String tenantKey = user.getTenantKey();
        // The old row is needed for three things: existence and app checks, the before-value in
        // the log, and the old configuration passed to publish.
        Obj oldObjCfg = this.objDao.selectByPrimaryKey(obj.getId(), tenantKey);
        if (Objects.isNull(oldObjCfg)) {
            throw new AppException("表单不存在!", 156498L);
        }
        // The app id in the request must match the stored one. An object cannot be moved between
        // apps through update.
        if (!oldObjCfg.getAppId().equals(objMultilingual.getAppId())) {
            throw new AppException("当前更新的表单不在当前应用下!更新失败!", 156499L);
        }
        // The logging context exists only when the call runs under the Elog aspect. Without it the
        // old and new values are simply not recorded.
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            Map<String, Object> oldValueMap = new HashMap<>();
            oldValueMap.put("name", oldObjCfg.getName());
            loggerContext.setOldValues(oldValueMap);
            Map<String, Object> newValueMap = new HashMap<>();
            newValueMap.put("name", obj.getName());
            loggerContext.setNewValues(newValueMap);
            loggerContext.setTargetId(obj.getId() + "");
            loggerContext.setTargetName(obj.getName());
        }
        obj.setTenantKey(tenantKey);
        // Public forms skip the object-row update, including the classification handling, but the
        // form rename below still runs for them.
        if (!this.objDao.isPublicForm(obj.getId())) {
            // The table name is checked for SQL safety before it reaches the selective update.
            SecurityUtil.sqlCheck(obj.getTableName());
            obj.setUpdateTime(DateUtils.getCurrentTimestamp());
            // Classification level 1 forces the header and title to be shown, whatever the request
            // asked for.
            if (Util.equals(obj.getClassification(), 1)) {
                //密级为1时，重置名称和头信息的隐藏设置
                obj.setHiddenFormTitle(0);
                obj.setIsHiddenHeader(0);
            }
            this.objDao.updateByPrimaryKeySelective(obj);
            // The classification helper runs only on a change into level 1. Saving an object that
            // was already at 1 does not call it again.
            if (!Util.equals(oldObjCfg.getClassification(), obj.getClassification()) &&
                    Util.equals(obj.getClassification(), 1)) {
                //密级生效
                this.classficationHelper.updateClassification(obj.getId(), null, user.getTenantKey());
            }
        }
        // The form name is updated only when a form id is linked and the request carries a
        // non-empty objName. A null objName leaves the form name untouched.
        Long formId = getFormId(tenantKey, obj.getId());
        if (formId != null && Util.isNotEmpty(obj.getObjName())) {
            this.objDao.updateFormNameById(formId, obj.getObjName(), tenantKey);
            Form form = formService.getById(formId);
            // The label default is synced only when the form's name label id passes
            // hasBeenInternationalized; plain-text names need no label update.
            if (Util.isNotEmpty(form) && hasBeenInternationalized(form.getNameLabelId())) {
                Map<Long, String> langLabelMap = new HashMap<>(1);
                langLabelMap.put(form.getNameLabelId(), form.getName());
                //同步标签名称
                labelRpcService.syncMultilangLabelDefaultValue(langLabelMap, form.getModule().toString(), user.getTenantKey(), user.getEmployeeId());
            }
        }

        // Re-fills the caller's multilingual bean from the saved object, so the annotation's info
        // method and the caller both see the final values.
        objUtil.handleMultiLangSetForObjMultilingual(objMultilingual, obj, user);
        // Publishes after all writes, passing the old row so listeners can compare configurations.
        ObjUtil.publish(obj, oldObjCfg, user, EventBusMessageType.update);
    }

    /**
     * @return void
     * @description 仅提供给联合表单使用
     */
    @Transactional(rollbackFor = Exception.class)
    public void updateUion(SimpleEmployee user, ObjMultilingual objMultilingual) {
        // Same flow as update, used for union forms. The name is cleared, so the stored name stays
        // as it is. There is no classification handling and no form rename, and the log target
        // name is the generic form label, not the object name.
        Obj obj = new Obj();
        objUtil.handleMultiLangSetForObj(objMultilingual, obj, user);

        // updateByPrimaryKeySelective skips null properties, so clearing the name here keeps the
        // stored name column unchanged.
        obj.setName(null);
        String tenantKey = user.getTenantKey();
        Obj oldObjCfg = this.objDao.selectByPrimaryKey(obj.getId(), tenantKey);
        if (Objects.isNull(oldObjCfg)) {
            throw new AppException("表单不存在!", 156498L);
        }
        if (!oldObjCfg.getAppId().equals(objMultilingual.getAppId())) {
            throw new AppException("当前更新的表单不在当前应用下!更新失败!", 156499L);
        }
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            Map<String, Object> oldValueMap = new HashMap<>();
            oldValueMap.put("name", oldObjCfg.getName());
            loggerContext.setOldValues(oldValueMap);
            Map<String, Object> newValueMap = new HashMap<>();
            newValueMap.put("name", obj.getName());
            loggerContext.setNewValues(newValueMap);
            loggerContext.setTargetId(obj.getId() + "");
            // The target name is the form label resolved through SystemEnv, with "表单" as the
            // fallback text.
            loggerContext.setTargetName(SystemEnv.getHtmlLabelName(219576L, "表单"));
        }
        obj.setTenantKey(tenantKey);
        // Public forms get no row update here either, but the event is still published below.
        if (!this.objDao.isPublicForm(obj.getId())) {
            SecurityUtil.sqlCheck(obj.getTableName());
            obj.setUpdateTime(DateUtils.getCurrentTimestamp());
            this.objDao.updateByPrimaryKeySelective(obj);
        }

        objUtil.handleMultiLangSetForObjMultilingual(objMultilingual, obj, user);
        ObjUtil.publish(obj, oldObjCfg, user, EventBusMessageType.update);
    }

    /**
     * Info method named by the infoMethod attribute of the Elog annotations on update and add;
     * copyForm also calls it for its own log record. It returns localized "form name" and "form
     * title" keys mapped to the stored name and show name.
     */
    public Map<String, Object> getObj(Obj obj, SimpleEmployee user) {
        Map<String, Object> apidatas = new HashMap<>();
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(obj.getId() + "");
            loggerContext.setTargetName(SystemEnv.getHtmlLabelName(219576L, "表单"));
        }
        Long employeeId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        String tenantKey = user.getTenantKey();
        Long id = obj.getId();
        // Id null or 0 yields an empty map, and the log gets only the target id and label.
        if (id != null && id != 0L) {
            Obj addObj = this.objDao.selectByPrimaryKey(id, user.getTenantKey());
            apidatas.put(SystemEnv.getHtmlLabelName(56300, languageId, tenantKey, "表单名称"), addObj.getName());
            apidatas.put(SystemEnv.getHtmlLabelName(56301, languageId, tenantKey, "表单标题"), addObj.getShowName());
        }
        return apidatas;
    }

    @Override
    public Obj add(SimpleEmployee user, @ElogPrimaryBean ObjMultilingual objMultilingual) {
        // Without third-party context the system configuration is used, so the created object
        // carries that flag.
        return add(user, objMultilingual, TPSearchDto.systemConfig);
    }

    /**
     * Creates an object and everything it depends on. The row and form are written synchronously.
     * Default list, permission table, buttons, associations, system indexes and the data-log name
     * run as parallel tasks collected by CompletableFutureUtil and handed to doAll. Step timings
     * go to the cost-time analysis. Any exception deletes the object, its form, data-log table and
     * permission table, ignores errors from that cleanup, and rethrows the original exception.
     */
    @Override
    @Elog(module = "form", function = "obj",
            operateType = "1", operateTypeName = "新建表单",
            infoMethod = "getObj",
            groupid = "Obj", groupName = "表单"
    )
    public Obj add(SimpleEmployee user, @ElogPrimaryBean ObjMultilingual objMultilingual, TPSearchDto tpSearchDto) {
        Obj obj = new Obj();
        try {
            // Collects per-step durations under names such as "addObjCheck" and "saveForm". It
            // also wraps each async task so its run time is recorded under the task name.
            EbFormThreadCostTimeAnalysis ebFormThreadCostTimeAnalysis = new EbFormThreadCostTimeAnalysis();
            thirdPartyAppConfigService.setThirdPartyLog(null, tpSearchDto);
            obj.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
            // The id is generated before the multilingual handling and copied back into the
            // request bean, so labels are stored against the final object id.
            obj.setId(IdGenerator.generate());
            obj.setFormId(objMultilingual.getFormId());

            objMultilingual.setId(obj.getId());
            objUtil.handleMultiLangSetForObj(objMultilingual, obj, user);
            logger.info("ObjServiceImpl#add:===Mul End:objId={}" + obj.getId());

            Long start1 = System.currentTimeMillis();
            // The check uses "uf_" plus the raw table name because obj's table name is not
            // prefixed yet. Example: request table "orders" is checked as "uf_orders", the same
            // name the row gets further down.
            WeaResult<String> checkResult = ebFormCreateObjAndFormComponent.addObjCheck(objMultilingual.getTableType(), "uf_" + obj.getTableName(), user);
            Long end1 = System.currentTimeMillis();
            ebFormThreadCostTimeAnalysis.addCommonCostTime("addObjCheck", end1 - start1);
            // A failed check throws. The catch block below then runs its cleanup, even though
            // nothing has been written yet.
            if (!checkResult.isStatus()) {
                throw new AppException(checkResult.getMsg());
            }
            String tenantKey = user.getTenantKey();
            LoggerContext loggerContext = ElogUtils.currentElogContext();
            if (loggerContext != null) {
                loggerContext.setTargetId(obj.getId() + "");
                loggerContext.setTargetName(obj.getName());
            }

            obj.setTenantKey(tenantKey);
            obj.setCreator(user.getEmployeeId());

            // New objects start with sharing type 0 and content "2", the same pair get shows when
            // sharing is unset.
            obj.setShareType(0);
            obj.setShareContent("2");

            // A null order becomes 0 so the insert never writes a null sort value.
            if (obj.getOrder() == null) {
                obj.setOrder(0);
            }
            obj.setCreateTime(DateUtils.getCurrentTimestamp());
            obj.setObjType(objMultilingual.getObjType());

            // The prefix is added only when a table name was given. Example: "orders" becomes
            // "uf_orders"; an empty name stays empty.
            if (Util.isNotEmpty(obj.getTableName())) {
                obj.setTableName("uf_" + obj.getTableName());
            }
            // On creation, header and title default to hidden (1). get defaults them to 0 only
            // when reading rows where they are empty.
            if (Util.isEmpty(obj.getIsHiddenHeader())) {
                obj.setIsHiddenHeader(1);
            }
            if (Util.isEmpty(obj.getHiddenFormTitle())) {
                obj.setHiddenFormTitle(1);
            }
            //写入表申请数据权限字段
            String permissionId = "";
            // Failures when obtaining the permission id are swallowed, leaving an empty string
            // stored on the object and passed to the permission task.
            try {
                permissionId = this.permissionUtils.getPermissionId(tenantKey);
            } catch (Exception e) {
            }
            obj.setPermissionId(permissionId);
            Long start2 = System.currentTimeMillis();
            // The form is saved before the object row is inserted, because the row stores the form
            // id and physical objects need the table the form creates.
            Form form = this.formUtil.saveForm(obj, user, tpSearchDto);
            Long end2 = System.currentTimeMillis();
            ebFormThreadCostTimeAnalysis.addCommonCostTime("saveForm", end2 - start2);
            logger.info("ObjServiceImpl#add:===Form Save End:formId={}" + form.getId());
            // For physical objects, the table name recorded with the new form's table replaces the
            // prefixed name, so the row points at the real table.
            if ("physical".equals(obj.getTableType())) {
                obj.setTableType("physical");
                FormTable formTable = formTableDao.getByFormId(form.getId(), user);
                obj.setTableName(formTable.getTableName());
            }
            /**
             * 根据部署环境判断是否支持权限开关设置，公共云支持
             */

            if(Util.null2String(baseEnvInfoService.getDeployEnv()).equals("public")){
                obj.setPublicRightTable(1);
            }
            // 默认开启
            obj.setEnableComment(1);
            obj.setEnableLog(1);
            obj.setFormId(Util.null2String(form.getId()));
            // The final table name, prefixed or taken from the form table, is checked before the
            // insert.
            SecurityUtil.sqlCheck(obj.getTableName());

            // vformIsPhysical from the request wins. Otherwise it is derived from isPhysical: true
            // gives 1, false gives 0.
            if (obj.getVformIsPhysical() == null) {
                boolean isPhysical = objMultilingual.getIsPhysical();
                if (isPhysical) {
                    obj.setVformIsPhysical(1);
                } else {
                    obj.setVformIsPhysical(0);
                }
            }
            // formDataCreate false and readCardMatter 2 are fixed for every new object, whatever
            // the request held.
            obj.setFormDataCreate(false);
            obj.setReadCardMatter(2);
            // The object row is inserted before the default fields and async tasks, since they
            // reference it by id.
            this.objDao.insertSelective(obj);
            List<EbFormField> ebFormFields = objMultilingual.getDefaultFields();
            // Default fields are saved synchronously, before the async tasks, so later steps that
            // read the object's fields can see them.
            if (objMultilingual.getDefaultFields() != null && objMultilingual.getDefaultFields().size() > 0) {
                Long start3 = System.currentTimeMillis();
                //保存表单默认字段
                this.ebFormFieldManager.saveFormField(obj.getId(), ebFormFields, user);
                Long end3 = System.currentTimeMillis();
                ebFormThreadCostTimeAnalysis.addCommonCostTime("saveFormField", end3 - start3);
            }
            // Computed once and captured by the list and permission tasks; virtual objects get
            // list columns from the virtual source and no permission table.
            boolean isVirtual = VformUtil.checkVformByObj(obj);
            // Tasks registered on futureUtil carry the user context and the name
            // "objServiceImpl-add". The method hands them to doAll further down.
            CompletableFutureUtil<Void> futureUtil = new CompletableFutureUtil<>("objServiceImpl-add", user);
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            BeanUtils.copyProperties(user, simpleEmployee);
            // Each task runs inside performWithAutoSync for the object's app and is timed under a
            // name, here "list".
            futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(()-> runtimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> {
                // Thread-local logging context does not cross threads, so the caller's context is
                // attached again inside the worker.
                ElogThreadLocal.addLoggerContext(loggerContext);

                com.zalmevel.ebuilder.form.common.entity.list.List defaultList;
                // getDefaultNlsit picks a view-designer list (nList); otherwise a classic default
                // list row is created.
                if (objMultilingual.getDefaultNlsit()) {
                    boolean editableView = objMultilingual.getEditableView();
                    defaultList = createDeaultNlist(user, tpSearchDto, obj, editableView);
                } else {
                    defaultList = createDefaultList(obj.getId(), obj.getName(), user, tpSearchDto);
                }
                // The default list id is written onto the shared obj from this worker thread. It
                // is set on obj before the object is returned.
                obj.setDefaultListId(Util.null2String(defaultList.getId()));
                //创建默认的操作列
                ListField operListField = new ListField();
                // Every default list gets an operate column: width 150, show order 99, left
                // aligned, with the width percentage text set to "NaN%".
                operListField.setFieldId(SystemFieldEnum.operate.getFieldId());
                operListField.setListId(defaultList.getId());
                operListField.setId(IdGenerator.generate());
                operListField.setDeleteType(0);
                operListField.setComponentKey("operate");
                operListField.setShowName(SystemEnv.getHtmlLabelName(189872L, "操作"));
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
                fieldDao.addListField(operListField);

                // Virtual objects get one column per main field of their source. Fields without a
                // component type, and those with usage "query" or "filter" (case-insensitive), are
                // skipped. Show order is the index after filtering.
                if (isVirtual) {

                    //虚拟表自动创建所有字段
                    List<VformField> fields = vformUtil.getVformMainFields(obj);

                    fields = fields.stream().filter(e -> Util.isNotEmpty(e.getCompType()) && !"query".equalsIgnoreCase(e.getUsage()) && !"filter".equalsIgnoreCase(e.getUsage())).collect(Collectors.toList());

                    List<ListField> listFields = new ArrayList<ListField>();

                    for (int i = 0; i < fields.size(); i++) {

                        VformField field = fields.get(i);
                        ListField listField = new ListField();
                        listField.setFieldId(field.getId());
                        listField.setListId(defaultList.getId());
                        listField.setId(IdGenerator.generate());
                        listField.setDeleteType(0);
                        listField.setComponentKey(field.getComponentKey());
                        listField.setShowName(field.getShowName());
                        listField.setWidth(150);
                        listField.setWidthPercent("NaN%");
                        listField.setShowOrder(i);

                        listField.setTenantKey(user.getTenantKey());
                        listField.setHrefType("0");
                        listField.setOpenType("2");
                        listField.setCreator(user.getEmployeeId());
                        listField.setAlignment("left");
                        listField.setPageWidth(50);

                        listFields.add(listField);

                    }
                    //批量插入
                    if (Util.isNotEmpty(listFields)) {
                        // Batched inserts go through batchAddListFields, which splits the rows
                        // into groups of 90.
                        batchAddListFields(listFields);
                    }
                }

            }), "list"));
            // The permission id is copied into a variable that is not reassigned, because lambdas
            // may only capture effectively final locals.
            String threadPermissionId = permissionId;
            futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> runtimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> {
                // Only non-virtual objects get a permission table and creator permissions. A
                // failure to create the table is logged, and creator permissions are still added.
                if (!isVirtual) {
                    String permissionKey = permissionUtils.getPermissionKey(threadPermissionId);
                    try{
                        permissSpecificService.createPermissionTable("ebdf_data", permissionKey);
                    }catch (Exception e){
                        logger.error("创建权限表失败",e);
                    }

                    permissionService.addCreatorPermissions(simpleEmployee, obj, tpSearchDto);
                }
            }), "permission"));
            //创建按钮
            futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> runtimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> buttonService.initButtonsBase(obj.getId(), user, obj.getTableType(), tpSearchDto)), "initButtons"));

            //自动初始化关联
            futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> runtimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> systemAssociationService.initAssociationsBase(obj, obj.getAppId(), user, tpSearchDto)), "initAssociations"));

            // The add event is published here, before the index and data-log tasks are registered,
            // and again after doAll, so listeners receive two add events for one creation.
            objUtil.handleMultiLangSetForObjMultilingual(objMultilingual, obj, user);
            ObjUtil.publish(obj, user, EventBusMessageType.add);
            // System-field indexes and the data-log table name are also set up as named tasks
            // alongside the others.
            futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> runtimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> this.ebFormTableIndexManager.createSysFieldIndexs(obj, user.getTenantKey())), "createSysFieldIndexs"));
            futureUtil.addRunnableFuture(ebFormThreadCostTimeAnalysis.dealRunnable(() -> runtimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> this.ebFormDataLogComponent.addDatalogTableName(obj.getAppId(), obj.getId(), user)), "addDatalogTableName"));
            // Runs the registered tasks through the cost-time analysis. Anything it throws reaches
            // the catch block and triggers cleanup.
            ebFormThreadCostTimeAnalysis.doAll(futureUtil);
            logger.info("ObjServiceImpl#add:===Mul return Start");
            objUtil.handleMultiLangSetForObjMultilingual(objMultilingual, obj, user);
            Long start4 = System.currentTimeMillis();
            ObjUtil.publish(obj, user, EventBusMessageType.add);
            Long end4 = System.currentTimeMillis();
            ebFormThreadCostTimeAnalysis.addCommonCostTime("ObjUtil.publish", end4 - start4);
            logger.info("ObjServiceImpl#add:===Mul return End");
            // Only objects of type "editview" with default fields get those fields appended to the
            // default layout. That happens on the static pool after add has returned.
            if (objMultilingual.getDefaultFields() != null && objMultilingual.getDefaultFields().size() > 0 && "editview".equals(Util.null2String(obj.getObjType()))) {
                // Work on this pool is not awaited, and it is not covered by the cleanup in the
                // catch block.
                executor.execute(() -> {
                    ebRuntimeHelper.performWithAutoSync(Util.null2String(obj.getAppId()), () -> {
                        ebFormSDKLayoutManager.appendFieldToDefaultLayout(ebFormFields, form.getId(), user);
                    });
                });
            }

            // The returned obj carries the prefixed or physical table name, the form id and the
            // default list id set by the list task.
            return obj;
        } catch (Exception e1) {
            //删除掉数据
            try {
                // Cleanup uses the ids on obj. The form id is the one saved with the new object,
                // or, if the failure came before saveForm returned, the formId copied from the
                // request at the start.
                this.objDao.removeById(obj.getId(), DateUtils.getCurrentTimestamp(), user.getTenantKey());
                formService.completelyDeleteFormIgnoreDeleteType(Util.getLongValue(obj.getFormId()), user);
                ebFormDataLogComponent.deleteDatalogTable(obj.getId(), user);
                permissionTableDeleteService.dropPermissionTable(obj.getId(), user);
            } catch (Exception e2) {
            }
            // The original exception is rethrown unchanged; cleanup errors are discarded.
            throw e1;
        }

    }

    /**
     * Creates the default nList view through the view-list service: flow form layout, PC terminal,
     * nListView type, the caller's editable flag, and mainEditableNlist true. It then gives the
     * returned list the same defaults as createDefaultList (page size 10, default, unsaved,
     * processed, manual filter), adds the everyone permission, and converts it to the common list
     * type.
     */
    public com.zalmevel.ebuilder.form.common.entity.list.List createDeaultNlist(SimpleEmployee user, TPSearchDto tpSearchDto, Obj obj, boolean
            editableView) {
        Map<String, Object> listMap = new HashMap<>();
        listMap.put("describe", "");
        listMap.put("formLayoutType", "FLOW");
        listMap.put("layoutType", "formLayout");
        listMap.put("name", obj.getName());
        listMap.put("objId", obj.getId());

        listMap.put("subFormMain", false);
        listMap.put("terminalType", TerminalType.PC);
        listMap.put("viewType", "nListView");
        listMap.put("editableView", editableView);
        listMap.put("mainEditableNlist", true);

        // createView returns a map whose "list" entry is expected to be a ListPO. The cast fails
        // if another type is stored there.
        Map<String, Object> result = ebCommonviewListService.createView(listMap, user);

        ListPO list = (ListPO) result.get("list");
        list.setPageSize(10);
        list.setIsDefault("1");
        list.setIsSaved("0");
        list.setProcessed(1);
        list.setManualFilter(1);
        list.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());

        // The defaults are written in a second update, after createView has created the list.
        this.listBaseService.updateById(list);

        createDefaultListPermission(list.getId(), user, tpSearchDto);

        com.zalmevel.ebuilder.form.common.entity.list.List defaultList =
                list.convert(com.zalmevel.ebuilder.form.common.entity.list.List.class);

        return defaultList;
    }

    /**
     * Deletes an object. It refuses when the flow service reports a related approval flow, then
     * deletes the form, the object row and the object's lists, and publishes a remove event. The
     * object is read first through get, so a missing id fails before anything is deleted.
     */
    @Override
    @Elog(module = "form", function = "obj",
            operateType = "3", operateTypeName = "删除表单",
            groupid = "Obj", groupName = "表单"
    )
    public void delete(SimpleEmployee user, @ElogPrimaryKey Long id, TPSearchDto tpSearchDto) {
        // Marks the operation log with the third-party flag before the delete steps run.
        thirdPartyAppConfigService.setThirdPartyLog(null, tpSearchDto);
        String tenantKey = user.getTenantKey();
        ObjMultilingual objMultilingual = get(user, id);
        Obj obj = new Obj();
        objUtil.handleMultiLangSetForObj(objMultilingual, obj, user);
        boolean relateApproval = false;
        // The approval check runs as the current RPC employee in the user's tenant. An
        // RpcException is logged and treated as "no related approval", so deletion continues when
        // the flow service cannot be reached.
        try {
            SimpleEmployee simpleEmployee = new SimpleEmployee();
            Long employeeId = TenantRpcContext.getEmployeeIdLong();
            simpleEmployee.setTenantKey(tenantKey);
            simpleEmployee.setId(employeeId);
            logger.info("getFields==gotocheckAllRelateApproval==mainId:" + id + "<<<TenantKey" + user.getTenantKey());
            // The map's "relateApproval" entry decides the outcome; an empty map is only logged.
            Map<String, Boolean> validApprovalMap = ebuilderFlowForFormService.checkAllRelateApproval(simpleEmployee, id);
            if (Util.isNotEmpty(validApprovalMap)) {
                relateApproval = validApprovalMap.get("relateApproval");
            } else {
                logger.info("relateApprovalGetFields==mainId:" + id + "<<<validApprovalMap isEmpty");
            }
        } catch (RpcException e) {
            logger.error("relateApprovalGetFields==mainId:" + id + "<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e),e);
        }
        // The error message is the localized label for the current employee's language, with the
        // Chinese fallback text.
        if (relateApproval) {
            Long employeeId = Util.getLongValue(UserUtils.getCurrentEmployeeId());
            int languageId = I18nLanguageUtil.getLangId(employeeId);
            throw new AppException(SystemEnv.getHtmlLabelName(151590, languageId, tenantKey, "该表单关联了流程,请先删除对应流程"));
        }
        // Form deletion errors are logged and swallowed, so the object and its lists are still
        // deleted when the form step fails.
        try {
            Form form = formUtil.getForm(user, id);
            this.formService.deleteForm(form, user);
        } catch (Exception e) {
            logger.error("delete>>>>>form",e);
        }
        // The object row and its lists are removed after the form step; the lists get the current
        // date as their delete time.
        this.objDao.delete(id);
        this.objDao.deleteListByObjId(id, user.getTenantKey(), new Date());
        // The event carries the object built from get, so listeners still see its last settings.
        ObjUtil.publish(obj, user, EventBusMessageType.remove);
    }

    @Override
    @Elog(module = "form", function = "obj", operateType = "4", operateTypeName = "219580", groupid = "Obj", groupName = "219576")
    public Obj copyForm(@ElogPrimaryKey Long objId, String tableName, String nameMul, String showNameMul, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // A null appId keeps the source object's app for the copy.
        return copyForm(objId, tableName, nameMul, showNameMul, user, tpSearchDto, null);
    }

    /**
     * Copies an object with a new id, table name and names. It checks the form quota and physical
     * table clash, copies the form with ids remapped, inserts the new row, syncs fields and builds
     * the default list with an operate column. It then saves multilingual names, creates the
     * permission table, buttons and associations, writes a create log, rewrites the title
     * template, publishes and indexes. Steps run in sequence on the calling thread.
     */
    @Override
    @Elog(module = "form", function = "obj",
            operateType = "4", operateTypeName = "复制表单",
            groupid = "Obj", groupName = "表单"
    )
    public Obj copyForm(@ElogPrimaryKey Long objId, String tableName, String nameMul, String showNameMul, SimpleEmployee user, TPSearchDto tpSearchDto, Long appId) {
        thirdPartyAppConfigService.setThirdPartyLog(null, tpSearchDto);
        // Plain names are used as given, with null becoming empty; multilingual JSON replaces them
        // below.
        String name = Util.null2String(nameMul);
        String showName = Util.null2String(showNameMul);
        Map<String, Object> nameMap = new HashMap<>();
        Map<String, Object> showNameMap = new HashMap<>();
        // 多语言json结构目前为存储在name里
        if (Util.isNotEmpty(nameMul) && nameMul.startsWith("{\"nameAlias")) {
            // A name starting with {"nameAlias is multilingual JSON. Its nameAlias entry becomes
            // the stored name, and the whole map is saved as labels after the insert.
            nameMap = mutilangSetUtil.getMultilangNameMap(nameMul, user.getEmployeeId(), user.getTenantKey());
            // 主表取默认值
            if (Util.isNotEmpty(nameMap)) {
                name = Util.null2String(nameMap.get("nameAlias"));
            }
        }
        if (Util.isNotEmpty(showNameMul) && showNameMul.startsWith("{\"nameAlias")) {
            // Same handling for the show name, saved under the show_name label key.
            showNameMap = mutilangSetUtil.getMultilangNameMap(showNameMul, user.getEmployeeId(), user.getTenantKey());
            // 主表取默认值
            if (Util.isNotEmpty(showNameMap)) {
                showName = Util.null2String(showNameMap.get("nameAlias"));
            }
        }
        String tenantKey = user.getTenantKey();
        // A tenant past its purchased form count cannot copy. The message is assembled from
        // several labels with error code 81914.
        if (!this.tenantUtil.checkFormCount(tenantKey)) {
            throw new AppException(SystemEnv.getHtmlLabelName(190061L, "您的团队通过") + "e-Builder" + SystemEnv.getHtmlLabelName(190062L, "构建的" + SystemEnv.getHtmlLabelName(190069L, "表单") + "数已超过购买的数量") + "，" + SystemEnv.getHtmlLabelName(190063L, "请联系客服购买") + "!", 81914L);
        }
        // Example: tableName "orders" gives "uf_orders". This prefixed name is set on every copy,
        // physical or not.
        String ufTableName = "uf_" + tableName;
        //如果是 物理表判断下 数据库中是否存在指定表名
        if (this.physicalTableUtil.checkIsPhysicalTableByObjId(objId) && Util.isNotEmpty(tableName)) {
            // The clash check runs only when the source is physical and a table name was given;
            // any existing table with that name aborts the copy.
            int num = databaseMapper.exists(ufTableName);
            if (num > 0) {
                throw new AppException("数据库中已存在相同名称的表");
            }
        }
        // A missing source returns the empty lookup result as is, without creating anything.
        Obj obj = this.objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (Util.isEmpty(obj)) {
            return obj;
        }
        // Names of 96 or more characters are cut to 96 for the log target name only; the name is
        // replaced by the requested one just after.
        if (Util.isNotEmpty(obj.getName()) && obj.getName().length() >= 96) {
            obj.setName(obj.getName().substring(0, 96));
        }
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetName(obj.getName() + "");
        }
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        SystemEnv.getHtmlLabelName(54010, languageId, tenantKey, "复制");
        // From here on obj is the template for the copy: the source row with new names, form, ids
        // and flags.
        obj.setName(name);
        obj.setShowName(showName);

        // The source form is read before the copy, and its isAdvance flag is carried to the new
        // object.
        Form form = getForm(user, objId);
        obj.setIsAdvance(form.getIsAdvance());
        // The new id is fixed before the form copy so it can be placed in replaceIds.
        Long newObjId = IdGenerator.generate();
        //复制表单
        Form newForm = new Form();
        FormCopyEntity param = new FormCopyEntity();
        param.setSourceFormId(form.getId());
        param.setTargetFormName(name);
        param.setTargetFormType(FormType.company);
        param.setSourceModule(ModuleSource.ebuilder);
        param.setTargetModule(ModuleSource.ebuilder);
        // replaceIds maps the source object id string to the new id string, so copied form
        // configuration that mentions the source object points at the copy.
        param.setReplaceIds(MapUtil.constructStrMap(Util.null2String(obj.getId()), Util.null2String(newObjId)));
        // Physical sources get their copied form built on the new prefixed table.
        if (this.physicalTableUtil.checkIsPhysicalTableByObjId(objId)) {
            newForm.setTableName(ufTableName);
            param.setTargetForm(newForm);
        }
        //三方访问，配置字段需要放在front上
        if (Util.equals(1, tpSearchDto.getThirdPartyFlag())) {
            // Third-party copies add terminal "front" to the custom parameters, keeping any
            // entries already present.
            Map<String, Object> customParam = param.getCustomParam();
            if (Util.isEmpty(customParam)) {
                customParam = new HashMap<>();
            }
            customParam.put("terminal", "front");
            param.setCustomParam(customParam);
        }
        // The copied form's id becomes the new object's form id, and the form's target id is set
        // to the new object after the insert.
        newForm = formService.copyFormByEntity(param, user);
        obj.setFormId(Util.null2String(newForm.getId()));
        obj.setTableName(ufTableName);
        obj.setId(newObjId);
        obj.setCreator(user.getEmployeeId());
        obj.setCreateTime(DateUtils.getCurrentTimestamp());
        //写入表申请数据权限字段
        String permissionId = "";
        // As in add, a failure when obtaining the permission id leaves an empty string.
        try {
            permissionId = this.permissionUtils.getPermissionId(tenantKey);
        } catch (Exception e) {

        }
        obj.setPermissionId(permissionId);
        /**
         * 根据部署环境判断是否支持权限开关设置，公共云支持
         */

        if(Util.null2String(baseEnvInfoService.getDeployEnv()).equals("public")){
            obj.setPublicRightTable(1);
        }
        // Full search is always off on a copy, whatever the source had.
        obj.setEnableFullSearch(false);
        obj.setFullSearch("0");
        SecurityUtil.sqlCheck(obj.getTableName());
        // The copy carries the caller's third-party flag, not the source's.
        obj.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());

        // 当表单名称、字段名存在多语言，如果新建的表单此字段的值继承源表单的值，就会出现错误情况，这里置空，并在后面处理继承关系
        obj.setObjNameLabelId(null);
        obj.setShowNameLabelId(null);
        obj.setLimitAnnoLabelId(null);
        obj.setShowPageNameLabelId(null);
        // Only a positive appId overrides the app copied from the source row.
        if (appId != null && appId > 0) {
            obj.setAppId(appId);
        }
        // The row is inserted first, then the copied form is pointed at it, so the form's target
        // id always names an existing object.
        this.objDao.insertSelective(obj);
        // Links the copied form back to the new object id.
        this.objDao.updateFormTargetIdById(newForm.getId(), obj.getId());

        // Field sync starts from an empty list; the change monitor is then told that nothing
        // changed, for the new form.
        this.fieldService.syncFields(user, newForm.getId(), new ArrayList<>());
        // Notifies the change monitor for the new form with an empty change list.
        ebFormFieldChangeMonitor.after(new ArrayList<>(), newForm.getId(), user);
        //构建默认列表
        com.zalmevel.ebuilder.form.common.entity.list.List defaultList = createDefaultList(obj.getId(), obj.getName(), user, tpSearchDto);
        //生成操作列
        ListField operListField = new ListField();
        // The operate column uses the same settings as in add: width 150, show order 99, left
        // aligned.
        operListField.setFieldId(SystemFieldEnum.operate.getFieldId());
        operListField.setListId(defaultList.getId());
        operListField.setId(IdGenerator.generate());
        operListField.setDeleteType(0);
        operListField.setComponentKey("operate");
        operListField.setShowName(SystemEnv.getHtmlLabelName(189872L, "操作"));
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
        fieldDao.addListField(operListField);
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(user, simpleEmployee);
        // Every synced, non-deleted field of the copy becomes a column of its default list.
        syncDefaultList(obj.getId(), simpleEmployee, fieldService.getSyncedFieldsWithOutDelete(user, obj.getId()));
        // Labels are saved only for names that arrived as multilingual JSON, and their default
        // values are synced afterwards.
        if (Util.isNotEmpty(nameMap)) {
            mutilangSetUtil.saveEBFormMultilingual(obj.getId(), nameMap, "ebdf_obj.obj_name", simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey());
            mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
        }
        if (Util.isNotEmpty(showNameMap)) {
            mutilangSetUtil.saveEBFormMultilingual(obj.getId(), showNameMap, "ebdf_obj.show_name", simpleEmployee.getEmployeeId(), simpleEmployee.getTenantKey());
            mutilangSetUtil.syncMultilangsetDefaultValue(showNameMap);
        }
        // Unlike add, these steps run inline without cleanup. An exception here propagates after
        // the object, form and list rows are already written.
        String permissionKey = permissionUtils.getPermissionKey(permissionId);
        permissSpecificService.createPermissionTable("ebdf_data", permissionKey);
        permissionService.addCreatorPermissions(simpleEmployee, obj, tpSearchDto);
        // Buttons are initialised with a null table type here, while add passes the object's table
        // type.
        buttonService.initButtonsBase(obj.getId(), user, null, tpSearchDto);
        systemAssociationService.initAssociationsBase(obj, obj.getAppId(), user, tpSearchDto);
        //日志埋点
        LoggerContext loggerContext4copy = new LoggerContext();
        // Adds a separate "create form" log record for the new object, beside the copy record from
        // the annotation; its new values come from getObj.
        loggerContext4copy.setModuleName("form");
        loggerContext4copy.setFunctionName("obj");
        loggerContext4copy.setOperateType("1");
        loggerContext4copy.setOperateTypeName(SystemEnv.getHtmlLabelName(190439L, "新建" + SystemEnv.getHtmlLabelName(190069L, "表单")));
        loggerContext4copy.setGroupId("Obj");
        loggerContext4copy.setGroupNameLabel(SystemEnv.getHtmlLabelName(190069L, "表单"));
        loggerContext4copy.setTargetId(obj.getId() + "");
        loggerContext4copy.setTargetName(obj.getName() + "");
        loggerContext4copy.setNewValues(getObj(obj, user));
        this.ebuilderLoggerTemplate.write(loggerContext4copy);
        //重新生成字段dnTemplate
        this.objUtil.processFieldidInDnTemplate(form.getId(), newForm.getId(), obj, tenantKey);

        // Field ids in the title template are rewritten from the source form to the copy before
        // the add event is published.
        ObjUtil.publish(obj, user, EventBusMessageType.add);

        //生成系统字段索引
        ebFormTableIndexManager.createSysFieldIndexs(obj, user.getTenantKey());
        // Clears the thread-local SaveFieldEntity that syncDefaultList reads, so it does not carry
        // over to later work on this thread.
        SaveFieldThreadLocal.remove();
        // The data-log table name is registered last, once the object and its indexes exist.
        ebFormDataLogComponent.addDatalogTableName(obj.getAppId(), obj.getId(), user);
        return obj;
    }


    /**
     * 单据改名时更新多布局名称
     *
     * @param objId           单据id
     * @param newLayoutName   新表单名
     * @param oldLayoutName   旧表单名
     * @param user
     */
    private void renameLayoutName(Long objId, String newLayoutName, String oldLayoutName, SimpleEmployee user) {
        // Matching is by substring: each layout whose name contains the old name has every
        // occurrence replaced. Example: old "Order", new "Sale", layout "Order Mobile" becomes
        // "Sale Mobile". batchUpdate runs only when at least one layout matched.
        List<LayoutDetail> detailList = multipleLayoutService.getLayoutsByObjId(objId, user);
        List<FormLayoutMultiple> layoutMultipleList = new ArrayList<>();
        detailList.forEach(detail -> {
            // Layouts with empty names are skipped before the substring test.
            if (!Util.isEmpty(detail.getName()) && detail.getName().contains(oldLayoutName)) {
                FormLayoutMultiple formLayoutMultiple = new FormLayoutMultiple();
                formLayoutMultiple.setId(detail.getId());
                formLayoutMultiple.setName(detail.getName().replace(oldLayoutName, newLayoutName));
                formLayoutMultiple.setIsSys(null);
                layoutMultipleList.add(formLayoutMultiple);
            }
        });
        if (layoutMultipleList.size() > 0) {
            formLayoutMultipleService.batchUpdate(layoutMultipleList, user);
        }
    }

    /**
     * Lists the app's objects as ObjTrans rows. Each row adds the form id, whether the user
     * created it, whether its form is advanced, and whether it uses the new multi layout. Names
     * are localized in place before copying.
     */
    @Override
    public List<ObjTrans> getPrivateObjs(User user, Long appId, PageQuery pageQuery, String groupId, TPSearchDto tpSearchDto) {
        String tenantKey = user.getTenantKey();
        long userId = user.getEmployeeId();
        List<ObjTrans> res = new ArrayList<>();
        // An empty result returns the empty list without the extra lookups.
        List<Obj> datas = this.objDao.getPrivateObjsV2(tenantKey, appId, pageQuery, groupId, null, false, tpSearchDto);
        if (datas.size() > 0) {
            // Form ids come from a separate lookup keyed by object id. Collectors.toMap throws
            // IllegalStateException if the lookup returns the same object twice.
            Map<Long, String> objFormIdMap = this.objDao.getFormIdByIds(datas.stream().map(BaseEntity::getId).collect(Collectors.toList()), tenantKey).stream().collect(Collectors.toMap(BaseEntity::getId, Obj::getFormId));
            //是否是高级表单
            List<Long> objIds = datas.stream().map(BaseEntity::getId).collect(Collectors.toList());
            List<Map<String, Object>> advanceFormByObjIds = objDao.getAdvanceFormByObjIds(objIds, tenantKey);
            // Keys and values are both stringified, so the advanced test below compares the text
            // "1".
            Map<String, Object> formAdvanceMap = advanceFormByObjIds.stream().collect(Collectors.toMap(e -> StringUtils.toString(e.get("id")), e -> StringUtils.toString(e.get("isAdvance"))));

            //获取新版布局信息
            List<Long> formIds = datas.stream().map(e -> Util.getLongValue(e.getFormId())).collect(Collectors.toList());
            List<Form> forms = this.formService.queryFormByIds(formIds);
            Map<Long, Boolean> targetToNewLayoutMap = new HashMap<>();
            if (Util.isNotEmpty(forms)) {
                // Maps each form's target (object) id to isMulti; two forms with the same target
                // id make toMap throw.
                targetToNewLayoutMap = forms.stream().collect(Collectors.toMap(Form::getTargetId, Form::isMulti));
            }
            //处理国际化Name
            handleObjNameForBatch(datas, userId, tenantKey);
            for (Obj obj : datas) {
                ObjTrans obj1 = new ObjTrans();
                BeanUtils.copyProperties(obj, obj1);
                obj1.setFormId(StringUtils.toString(objFormIdMap.get(obj.getId())));
                obj1.setMyCreate(Util.equals(userId, obj.getCreator()));
                // Only the value "1" counts as advanced; missing entries give false.
                if ("1".equals(formAdvanceMap.get(StringUtils.toString(obj.getId())))) {
                    obj1.setIsAdvance(true);
                } else {
                    obj1.setIsAdvance(false);
                }
                if (Util.isNotEmpty(targetToNewLayoutMap)) {
                    // An object missing from the map, or mapped to null, counts as not using the
                    // new layout.
                    Boolean isNewLayout = Util.isNotEmpty(targetToNewLayoutMap.get(obj.getId())) && targetToNewLayoutMap.get(obj.getId());
                    if (isNewLayout) {
                        obj1.setIsNewLayout("true");
                    } else {
                        obj1.setIsNewLayout("false");
                    }
                } else {
                    obj1.setIsNewLayout("false");
                }
                res.add(obj1);
            }
        }
        return res;
    }

    @Override
    public void orderForms(@ElogPrimaryBean List<String> formIds) {
        // Each id must parse as a long; a non-numeric entry throws NumberFormatException before
        // any order is written.
        List<Long> objIds = formIds.stream().map(Long::parseLong).collect(Collectors.toList());
        this.objDao.orderForms(objIds);
    }

    @Override
    public String getObjShowName(@ElogPrimaryKey Long id) {
        return this.objDao.getObjShowName(id);
    }

    @Override
    public List<Obj> getFormForApproval(User user, String keywords, @ElogPrimaryKey String appId, TPSearchDto tpSearchDto) {
        String tenantKey = user.getTenantKey();
        // appId must be a numeric string; Long.parseLong throws otherwise.
        return this.objDao.getFormForApproval(tenantKey, keywords, Long.parseLong(appId), tpSearchDto);
    }

    /**
     * Reads the object's form id directly from the DAO.
     */
    @Override
    public Long getFormId(String tenantKey, @ElogPrimaryKey Long objId) {
        return this.objDao.getFormIdById(objId, tenantKey);
    }

    /**
     * @return java.lang.Long
     * @description 通过表单formId 得到 objId
     * @param: tenantKey
     * @param: formId
     */
    @Override
    public Long getObjId(String tenantKey, Long formId) {
        return objDao.getObjIdByFormId(tenantKey, formId);
    }

    @Override
    public ObjForm getOrCreateForm(SimpleEmployee employee, @ElogPrimaryKey Long objId, String formDataId, String dataId, String type) {
        // Defaults to no layout, no monitor mode and the PC terminal.
        return getOrCreateForm(employee, objId, formDataId, dataId, type, null, false);
    }

    @Override
    public ObjForm getOrCreateForm(SimpleEmployee employee, @ElogPrimaryKey Long objId, String formDataId, String dataId, String type, Long layoutid, boolean isMonitor) {
        return getOrCreateForm(employee, objId, formDataId, dataId, type, layoutid, isMonitor, TerminalType.PC);
    }

    /**
     * Resolves what a record page opens with: the form (copied into ObjUnionForm), header and
     * title flags, localized names, the app id, the excel-view flag and a data map. The data map
     * holds layoutMultiId and layoutType, plus status and ids when a record is found. An explicit
     * layout id is kept only when it belongs to this object or form; otherwise the multiple-layout
     * service chooses one.
     */
    @Override
    public ObjForm getOrCreateForm(SimpleEmployee employee, @ElogPrimaryKey Long objId, String formDataId, String dataId, String type, Long layoutid, boolean isMonitor, TerminalType terminalType) {
        String tenantKey = employee.getTenantKey();
        // A null objId is rejected before any lookup.
        if (objId == null) {
            throw new AppException("objId不能为空");
        }
        // Sub-form object ids resolve to the parent form; a missing form aborts.
        Form form = getForm(employee, objId);
        if (form == null) {
            throw new AppException("表单不存在！");
        }
        boolean pageLayout = false;
        // A given layout id is validated. A page layout must be related to this object, and a form
        // layout must belong to this form. If not, the id is logged and dropped, and the normal
        // selection applies.
        if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
            pageLayout = this.pageLayoutService.checkPageLayout(StringUtils.toString(layoutid), employee);
            if (pageLayout) {
                Obj objByPageLayoutId = this.pageLayoutService.getRelateObjByPageLayoutId(StringUtils.toString(layoutid), employee);
                if (Util.isEmpty(objByPageLayoutId) || !StringUtils.toString(objId).equals(StringUtils.toString(objByPageLayoutId.getId()))) {
                    logger.info("表单：" + objId + ",获取的layoutid=" + layoutid + "参数不合法!");
                    layoutid = null;
                }
            } else {
                FormLayoutMultiple formLayoutMultiple = formLayoutMultipleService.getById(layoutid);
                if (formLayoutMultiple == null || !formLayoutMultiple.getForm().getId().equals(form.getId())) {
                    logger.info("表单：" + objId + ",获取的layoutid=" + layoutid + "参数不合法!");
                    layoutid = null;
                }
            }
        }
        // The terminal's default multi-layout supplies the form's layout id as its version id, and
        // later the fallback layout for the page name.
        FormLayoutMultiple formLayoutMultiple = this.formLayoutMultipleService.getDefaultByFormId(form.getId(), terminalType, false, employee);
        if (formLayoutMultiple != null) {
            form.setLayoutId(Util.null2String(formLayoutMultiple.getVersionId()));
        }
        ObjUnionForm objForm = new ObjUnionForm();
        BeanUtils.copyProperties(form, objForm);
        Obj tmpObj = this.objDao.selectByPrimaryKey(objId, tenantKey);
        // A missing object row is replaced by an empty Obj, so the following getters return nulls
        // and the defaults apply.
        Obj obj = Optional.ofNullable(tmpObj).orElse(new Obj());
        // Checks that the request reached the right runtime for this object before any data is
        // read.
        this.ebRuntimeHelper.checkCorrectRouteByObj(obj);
        if (Util.isEmpty(obj.getIsHiddenHeader())) {
            objForm.setIsHiddenHeader(0);
        } else {
            objForm.setIsHiddenHeader(obj.getIsHiddenHeader());
        }

        if (Util.isEmpty(obj.getHiddenFormTitle())) {
            objForm.setHiddenFormTitle(0);
        } else {
            objForm.setHiddenFormTitle(obj.getHiddenFormTitle());
        }
        // 多语言字段处理
        if (mutilangSetHelper.hasBeenInternationalized(obj.getObjNameLabelId())) {
            // The form name is replaced by the localized label only when the object's name label
            // is internationalized.
            objForm.setName(this.mutilangSetHelper.replaceMultilangsetData(objForm.getName(), "", employee.getEmployeeId(), employee.getTenantKey(), obj.getObjNameLabelId()));
        }
        Long appId = this.objDao.getappIdById(tenantKey, objId);
        objForm.setAppId(appId);
        // 是否虚拟表
        boolean vform = this.vformUtil.checkVformByObjId(objId, tenantKey);
        // excel视图布局
        if (formLayoutMultiple != null) {
            // The excel-view flag comes from the first layout-type setting of the default
            // multi-layout; with no setting it stays unset.
            List<Long> layoutIds = new ArrayList<>();
            layoutIds.add(formLayoutMultiple.getId());
            List<LayoutTypeSet> layoutTypeSets = formLayoutTypeDao.getLayoutTypeSet(layoutIds, tenantKey);
            if (Util.isNotEmpty(layoutTypeSets)) {
                LayoutTypeSet layoutTypeSet = layoutTypeSets.get(0);
                // Only the exact string "true" turns excel view on.
                if ("true".equals(layoutTypeSet.getIsExcelView())) {
                    objForm.setIsExcelView(true);
                } else {
                    objForm.setIsExcelView(false);
                }

            }
        }
        LayoutDetail layoutDetail = new LayoutDetail();
        // Starts as page layout when the given id was validated as one; the multiple-layout
        // service may replace the whole detail below.
        layoutDetail.setLayoutType(pageLayout ? LayoutTypeEnum.pageLayout : LayoutTypeEnum.formLayout);
        if (StringUtils.toString(formDataId).equals("") && StringUtils.toString(dataId).equals("")) {
            // Neither formDataId nor dataId given: a new record. The explicit layout wins;
            // otherwise the service picks one with no creator and no flow.
            if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
                layoutDetail.setId(layoutid);
            } else {
                layoutDetail = this.multipleLayoutService.getLayoutDetail(objId, null, Util.getLongValue(dataId), type, employee, "", isMonitor, terminalType);
            }
            // Virtual objects with no layout found fall back to their earliest page layout.
            if (Util.isEmpty(layoutDetail.getId()) && vform) {
                buildVformDefaultPageLayout(objId, layoutDetail, terminalType, employee);
            }
            objForm.setData(MapUtil.constructMap("layoutMultiId", Util.null2String(layoutDetail.getId()), "layoutType", layoutDetail.getLayoutType()));
        } else if (!StringUtils.toString(formDataId).equals("")) {
            // Record addressed by form data id: its status, creator and flow id steer layout
            // selection.
            Map<String, Object> data = this.objDao.getSimpleDataByFormDataId(Util.getLongValue(formDataId), employee.getTenantKey());
            if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
                layoutDetail.setId(layoutid);
            } else {
                // When the record exists with data_status "0" and monitor mode is off, type is
                // forced to "1"; every other case keeps the caller's type.
                if (!Util.isNotEmpty(data) || !Util.null2String(data.get("data_status")).equals("0") || isMonitor) {
                } else {
                    type = "1";
                }
                // A missing record passes creator -1 here, while the dataId branch passes null.
                Long creator = data == null ? -1L : Util.getLongValue(data.get("creator"));
                layoutDetail = this.multipleLayoutService.getLayoutDetail(objId, creator, Util.getLongValue(dataId), type, employee, data == null ? "" : StringUtils.toString(data.get("flow_id")), isMonitor, terminalType);
            }
            if (Util.isEmpty(layoutDetail.getId()) && vform) {
                buildVformDefaultPageLayout(objId, layoutDetail, terminalType, employee);
            }
            // With a record found, the data map also carries its status, form data id and data id
            // as strings.
            if (data != null) {
                objForm.setData(MapUtil.constructMap("layoutMultiId", Util.null2String(layoutDetail.getId()), "layoutType", layoutDetail.getLayoutType(), "dataStatus", data.get("data_status"), "formDataId", StringUtils.toString(data.get("form_data_id")), "dataId", StringUtils.toString(data.get("id"))));
            } else {
                objForm.setData(MapUtil.constructMap("layoutMultiId", Util.null2String(layoutDetail.getId()), "layoutType", layoutDetail.getLayoutType()));
            }
        } else {
            // Record addressed by data id; same selection rules as the form-data branch.
            Map<String, Object> data = this.objDao.getSimpleDataByDataId(Util.getLongValue(dataId), employee.getTenantKey());
            if (layoutid != null && !"".equals(Util.null2String(layoutid))) {
                layoutDetail.setId(layoutid);
            } else {
                if (!Util.isNotEmpty(data) || !Util.null2String(data.get("data_status")).equals("0") || isMonitor) {
                } else {
                    type = "1";
                }
                // A missing record passes a null creator to the layout service.
                Long creator = data == null ? null : Util.getLongValue(data.get("creator"));
                layoutDetail = this.multipleLayoutService.getLayoutDetail(objId, creator, Util.getLongValue(dataId), type, employee, data == null ? "" : StringUtils.toString(data.get("flow_id")), isMonitor, terminalType);
            }
            if (Util.isEmpty(layoutDetail.getId()) && vform) {
                buildVformDefaultPageLayout(objId, layoutDetail, terminalType, employee);
            }
            if (data != null) {
                formDataId = StringUtils.toString(data.get("form_data_id"));
                objForm.setData(MapUtil.constructMap("layoutMultiId", Util.null2String(layoutDetail.getId()), "layoutType", layoutDetail.getLayoutType(), "dataStatus", data.get("data_status"), "formDataId", formDataId, "dataId", StringUtils.toString(data.get("id"))));
            } else {
                objForm.setData(MapUtil.constructMap("layoutMultiId", Util.null2String(layoutDetail.getId()), "layoutType", layoutDetail.getLayoutType()));
            }
        }
        // The page name comes from the object's own setting when pageNameAllIn is non-zero,
        // localized if labelled. Otherwise it is the name of the resolved layout.
        String showPageName = "";
        if (obj.getPageNameAllIn() != null && obj.getPageNameAllIn() != 0) {
            if (StringUtils.isNotBlank(obj.getShowPageName())) {
                if (mutilangSetHelper.hasBeenInternationalized(obj.getShowPageNameLabelId())) {
                    showPageName = mutilangSetHelper.replaceMultilangsetData(obj.getShowPageName(), "", employee.getEmployeeId(), employee.getTenantKey(), obj.getShowPageNameLabelId());
                } else {
                    showPageName = obj.getShowPageName();
                }
            }
        } else {
            // With no layout chosen, the default multi-layout's id is used to look up the page
            // name.
            if (layoutDetail.getId() == null && Util.isNotEmpty(formLayoutMultiple) && StringUtils.isNotBlank(Util.null2String(formLayoutMultiple.getId()))) {
                layoutDetail.setId(formLayoutMultiple.getId());
            }
            LayoutDetail showLayoutDetail = this.multipleLayoutService.getLayoutDetailByDetail(layoutDetail, employee);
            if (logger.isInfoEnabled()) {
                logger.info("[showPageName][param][{}][getLayoutDetailByDetail][{}]", JSONObject.toJSONString(layoutDetail),
                        showLayoutDetail != null ? JSONObject.toJSONString(showLayoutDetail) : "空");
            }
            // No layout detail found gives an empty page name.
            showPageName = showLayoutDetail != null ? Util.null2String(showLayoutDetail.getName()) : "";
        }
        // The title is the object's show name, localized when its label is internationalized.
        String showName = "";
        if (mutilangSetHelper.hasBeenInternationalized(obj.getShowNameLabelId())) {
            showName = mutilangSetHelper.replaceMultilangsetData(obj.getShowName(), "", employee.getEmployeeId(), employee.getTenantKey(), obj.getShowNameLabelId());
        } else {
            showName = obj.getShowName();
        }
        // System variables in both names are expanded before returning.
        objForm.setFormPageName(SystemVariableParser.parse(showPageName));
        objForm.setName(SystemVariableParser.parse(showName));
        // For page layouts, the returned layoutMultiId is swapped for the page id.
        changeLayoutMultiId(objForm, employee);
        return objForm;
    }

    /**
     * Picks the earliest-created page layout of the object for the terminal, but only when no
     * layout id is set yet. With none available the detail is left unchanged.
     */
    private void buildVformDefaultPageLayout(Long objId, LayoutDetail layoutDetail, TerminalType terminalType, SimpleEmployee employee) {
        // 高级应用虚拟表构建默认pageLayout

        if (Util.isEmpty(layoutDetail.getId())) {
            List<PageLayout> pageLayouts = pageLayoutService.getPageLayoutsByObjId(StringUtils.toString(objId), null, terminalType, employee);
            if (Util.isNotEmpty(pageLayouts)) {
                // The sort compares create times, so the oldest layout becomes the default.
                pageLayouts.sort(Comparator.comparing(BaseEntity::getCreateTime));
                PageLayout defaultPageLayout = pageLayouts.get(0);
                layoutDetail.setId(defaultPageLayout.getId());
                layoutDetail.setLayoutType(LayoutTypeEnum.pageLayout);
            }
        }
    }

    /**
     * Resolves an object id to its Form. A sub-form info record redirects to its parent object
     * first. An empty form id on the row is filled from the DAO lookup. The object row must exist.
     */
    public Form getForm(SimpleEmployee employee, Long objId) {
        EBSubFormInfo ebSubFormInfo = objDao.getEBSubFormInfo(objId, employee.getTenantKey());
        if (Objects.nonNull(ebSubFormInfo)) {
            objId = ebSubFormInfo.getObjId();
        }
        Obj obj = this.objDao.selectByPrimaryKey(objId, employee.getTenantKey());

        // Form id "" after both lookups is passed through Util.getLongValue to the form API.
        String formId = obj.getFormId();
        if (Util.isEmpty(formId)) {
            formId = StringUtils.toString(this.objDao.getFormIdById(obj.getId(), employee.getTenantKey()));
        }
        Form form = formAPIService.getFormById(Util.getLongValue(formId), employee);
        return form;
    }

    @Override
    public void saveDataName(Long objId, String dnEnable, String dnTemplate, User user, int dnEdit) {
        // The object passed to publish is read before the save, so the event carries the previous
        // dnEnable and dnTemplate values.
        Obj obj = this.objDao.selectByPrimaryKey(objId, user.getTenantKey());
        this.objDao.saveDataName(objId, dnEnable, dnTemplate, user.getTenantKey(), dnEdit);
        ObjUtil.publish(obj, user, EventBusMessageType.update);
    }

    @Override
    public List<Map<String, Object>> getObjsByappIds(String appIds, SimpleEmployee employee, TPSearchDto tpSearchDto) {
        List<Map<String, Object>> tables = new ArrayList<>();
        // An empty string returns an empty list; ids are otherwise comma-separated numbers.
        if ("".equals(appIds)) {
            return tables;

        }
        try {
            String tenantKey = employee.getTenantKey();
            // A parse or query failure is caught and logged, and an empty list is returned.
            List<Long> appidlist = Arrays.stream(appIds.split(",")).map(appid -> Long.parseLong(appid)).collect(Collectors.toList());
            List<Obj> objs = this.objDao.getObjsByIds(tenantKey, appidlist, tpSearchDto);
            tables = objs.stream().map(obj -> {
                HashMap<String, Object> table = new HashMap<>();
                table.put("id", obj.getId());
                table.put("objId", Util.null2String(obj.getId()));
                table.put("formId", Util.null2String(obj.getFormId()));
                table.put("name", obj.getName());
                return table;
            }).collect(Collectors.toList());
        } catch (Exception e) {
            // The error log includes the input ids, the message and the stack trace.
            logger.error("getObjsByappIds Exception appIds:{} , err:{}, msg:{}", appIds, e.getMessage(), ExceptionUtils.getStackTrace(e), e);
        }
        return tables;
    }

    /**
     * @return java.util.List<com.zalmevel.ebuilder.form.base.entity.obj.GetHadDataObjsResp>
     * @description 获取当前应用下表单存在数据且小于规定数量的表单字段 刷新按钮重置缓存
     * @param: appId
     * @param: user
     * @param: refresh
     */
    @Override
    public List<GetHadDataObjsResp> getHadDataObjs(Long appId, SimpleEmployee user, String refresh) {
        // Lists the app's objects that have data and marks which may be exported under the
        // configured limit. Objects once found over the limit are cached for ten hours, and their
        // stored counts are reused instead of recounted unless refresh is "1". Sub-forms of
        // exportable objects are counted too, and a large sub-form makes the object
        // non-exportable.
        String appExportDataLimit = ebuilderConfiguration.getAppExportDatalimit();
        List<GetHadDataObjsResp> excludeObjIdList = new ArrayList<>();
        // refresh "1" ignores the cache, so every object is counted again.
        if (Util.equals(refresh, "1")) {
            excludeObjIdList = new ArrayList<>();
        } else if (cache.containsKey(CacheKeyPrefixEnum.appDataCount.getKey(appId))) {
            // The cached value is round-tripped through JSON to rebuild typed response objects.
            excludeObjIdList = JSONArray.parseArray(JSONObject.toJSONString(cache.get(CacheKeyPrefixEnum.appDataCount.getKey(appId)))).toJavaList(GetHadDataObjsResp.class);
        }
        List<Long> excludeObjIds = excludeObjIdList.stream().map(e -> Util.getLongValue(e.getId())).collect(Collectors.toList());
        // Counts are queried only for objects not in the cached over-limit list.
        List<GetHadDataObjsResp> results = objDao.getObjDataCount(appId, user.getTenantKey(), excludeObjIds, TPSearchDto.systemConfig);
        //移除超过设置值以外的
        List<Obj> allObjs = objDao.getBaseInfoByAppIds(Arrays.asList(new String[]{Util.null2String(appId)}), user.getTenantKey());
        // An app with no objects returns an empty list even when counts were found.
        if (allObjs == null || allObjs.size() == 0) {
            return new ArrayList<>();
        }
        List<Long> allObjIds = allObjs.stream().map(e -> e.getId()).collect(Collectors.toList());
        // Cached entries for objects no longer in the app are dropped; the rest join the results
        // with their cached counts.
        if (excludeObjIdList != null && excludeObjIdList.size() > 0) {
            excludeObjIdList = excludeObjIdList.stream().filter(e -> allObjIds.contains(Util.getLongValue(e.getId()))).collect(Collectors.toList());
            results.addAll(excludeObjIdList);
        }
        // The configured limit is capped at 3000. Example: a setting of 5000 is used as 3000; 2000
        // stays 2000.
        if (Util.getIntValue(appExportDataLimit) > 3000) {
            appExportDataLimit = "3000";
        }
        if (CollectionUtils.isNotEmpty(results)) {
            // Objects with no data, or a null count, are removed.
            results = results.stream().filter(result -> Util.emptyOr(result.getDataCount(), 0L) > 0).collect(Collectors.toList());
        }
        List<Long> formIds = new ArrayList<>();
        Map<Long, GetHadDataObjsResp> formId2ObjMap = new HashMap<>();
        List<GetHadDataObjsResp> cacheExcludeObjIdList = new ArrayList<>();
        // Every remaining result reports table "ebdf_data", even physical ones, with the limit as
        // maxLimit.
        for (GetHadDataObjsResp res : results) {
            res.setTableName("ebdf_data");
            Long dataCount = res.getDataCount();
            // Exportable when the count is at most the limit. Example: with limit 3000, 3000 rows
            // pass and 3001 do not.
            boolean canExport = Util.emptyOr(dataCount, 0L) <= Util.emptyOr(Util.getLongValue(appExportDataLimit), 0L);
            if (!canExport) {
                cacheExcludeObjIdList.add(res);
            } else {
                formIds.add(Util.getLongValue(res.getFormId()));
            }
            res.setCanExport(canExport);
            res.setMaxLimit(Util.getLongValue(appExportDataLimit));
            formId2ObjMap.put(Util.getLongValue(res.getFormId()), res);
        }
        // The cache key is overwritten with this call's over-limit objects for 36000 seconds (ten
        // hours); a call with none leaves the old entry.
        if (cacheExcludeObjIdList.size() > 0) {
            //如果有超过限制的 就记住他  十小时
            cache.set(CacheKeyPrefixEnum.appDataCount.getKey(appId), cacheExcludeObjIdList, 10 * 60 * 60);
        }
        // Sub-form counts are checked only for forms that passed the main count.
        if (formIds.size() > 0) {
            List<SubForm> subForms = objDao.getSubFormByFormIds(formIds, user.getTenantKey());
            for (SubForm subForm : subForms) {
                // Sub-forms are matched back to their object through the form id map.
                GetHadDataObjsResp res = formId2ObjMap.get(Util.getLongValue(subForm.getFormId()));
                if (!res.getCanExport()) {
                    continue;
                }
                Integer n = 0;
                // Physical objects count the sub-form's own table; others count the sub-form rows
                // in shared storage.
                if ("physical".equals(res.getTableType()) && Util.isNotEmpty(subForm.getTableName())) {
                    n = this.physicalTableDataDao.getDataCount(subForm.getTableName(), user.getTenantKey());
                } else {
                    n = this.objDao.getDataCountBySubFormId(subForm.getId(), user.getTenantKey());
                }
                // A sub-form at or above the limit blocks export. Example: with limit 3000, 3000
                // detail rows block it, while the main form passes at exactly 3000. The name gets
                // the sub-form title and count appended.
                if (n >= Util.emptyOr(Util.getIntValue(appExportDataLimit), 0)) {
                    res.setCanExport(false);
                    res.setName(res.getName() + "("
                            + SystemEnv.getHtmlLabelName(190069L, "明细表") + ":" + "【" + subForm.getTitle() + "】"
                            + SystemEnv.getHtmlLabelName(93006L, "数据量") + ":" + n + ")");
                }
            }
        }
        return results;
    }

    /**
     * Rebuilds the stored title of every record of the object from its title template, on a
     * background pool when titles are enabled. It returns at once with a progress tag; the
     * percentage is stored under "dataname_" plus the tag in the EBUILDER_FORM cache for 120
     * seconds and read back by getRefactorDataNameProgress.
     */
    @Override
    public Map<String, Object> refactorDataName(Long objId, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        // A random UUID keeps concurrent rebuilds from sharing a progress key.
        String uuid = UUID.randomUUID().toString();
        Obj obj = this.objDao.selectByPrimaryKey(objId, user.getTenantKey());
        ebRuntimeHelper.checkCorrectRouteByObj(obj);
        // The field maps are built on the caller's thread and captured by the task.
        List<Map<String, Object>> fields = this.fieldPublicDao.getAllFieldsByObjIdMap(obj.getId(), user);
        Map<String, String> fieldIdToDbName = new HashMap<>();
        Map<String, String> fieldIdToComponentKey = new HashMap<>();
        for (Map<String, Object> map : fields) {
            String number = StringUtils.toString(map.get("number"));
            String componentKey = StringUtils.toString(map.get("component_key"));
            // Fields numbered "0" map to their own column name; others map to "field_" plus their
            // number. Example: number 7 maps to "field_7" and records its component key.
            if ("0".equals(number)) {
                fieldIdToDbName.put(StringUtils.toString(map.get("id")), StringUtils.toString(map.get("name")));
                continue;
            }
            fieldIdToDbName.put(StringUtils.toString(map.get("id")), "field_" + number);
            fieldIdToComponentKey.put(StringUtils.toString(map.get("id")), componentKey);
        }
        // Only dnEnable "1" starts a rebuild; otherwise the progress stays 0 until the cache entry
        // expires.
        if (StringUtils.toString(obj.getDnEnable()).equals("1")) {
            // Runs on the shared form pool, so the HTTP call does not wait for the rows to be
            // updated.
            EbuilderFormThreadPoolConfig.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    String template = StringUtils.toString(obj.getDnTemplate());
                    // Tenant and employee context is set on the worker thread and removed in the
                    // finally block.
                    UserUtils.buildTenantInfo(user.getTenantKey(), user.getEmployeeId());
                    try {
                    //解析系统变量
                    template = SystemVariableParser.parse(template);
                    template = ObjUtil.removeContenteditable(template);
                    // A template without field links updates every record to the same escaped text
                    // in one DAO call.
                    if (!template.contains(ObjUtil.dn_prefixContainsStr) || !template.contains("</a>")) {
                        //模板中没有字段引用时，直接按模板更新数据名称，特殊字符需转义
                        objDao.updateDataNameByObjId(obj.getId(), ObjUtil.replaceSpecialChar(template), user.getTenantKey());
                    } else {
                        // Each match of the field-link pattern becomes a map entry: the prefix is
                        // stripped, and the text up to the first double quote is the field id.
                        Pattern r = Pattern.compile(ObjUtil.dn_pattern);
                        Matcher m = r.matcher(template);
                        Map<String, String> toReplaceMap = new HashMap<>();
                        while (m.find()) {
                            String s = m.group();
                            String s1 = s.replaceAll(ObjUtil.dn_prefixStr, "");
                            int n = s1.indexOf("\"");
                            String fieldId = s1.substring(0, n);
                            toReplaceMap.put(s, fieldId);
                        }
                        List<Long> encryptFieldIds = new ArrayList<>();
                        // Encryption settings are loaded for the referenced field ids only.
                        if (Util.isNotEmpty(toReplaceMap)) {
                            List<Long> allFields = toReplaceMap.values().stream().filter(Objects::nonNull).map(Util::getLongValue).collect(Collectors.toList());
                            List<EncryptFieldConfig> encryptFieldConfigList = encryptHelper.getEncryptFieldConfigs(user.getTenantKey(), allFields);
                            Iterator<Map.Entry<String, String>> iterator = toReplaceMap.entrySet().iterator();
                            //过滤存在私密标签的
                            if (Util.isNotEmpty(encryptFieldConfigList)) {
                                // Links to privacy fields are dropped from the map, so those
                                // values are not put into titles. A field counts when its id
                                // equals the numeric fieldLabel of a privacy config.
                                Set<Long> privacyFieldSet = encryptFieldConfigList.stream().filter(EncryptFieldConfig::getIsPrivacyField).map(e -> Util.getLongValue(e.getFieldLabel(), null)).filter(Util::isNotEmpty).collect(Collectors.toSet());
                                while (iterator.hasNext()) {
                                    Map.Entry<String, String> next = iterator.next();
                                    String value = next.getValue();
                                    if (privacyFieldSet.contains(Util.getLongValue(value, null))) {
                                        iterator.remove();
                                    }
                                }
                            }
                            // The encrypted ids passed on are the numeric dataType values of the
                            // configs marked encrypt.
                            encryptFieldIds = encryptFieldConfigList.stream().filter(EncryptFieldConfig::getIsEncrypt).map(n -> Util.getLongValue(n.getDataType())).collect(Collectors.toList());
                        }
                        //查询总数量
                        Integer totalNum = objDao.getFormDataCountByObjId(obj.getId(), user.getTenantKey());
                        // Classification data is prepared once before paging through records.
                        dataUtil.generateClassfications(user);
                        int currentNum = 0;
                        int totalPage = 1;
                        int pageSize = 1000;
                        // Records are processed in pages of 1000. Example: 2500 records give
                        // ((2500 − 1) / 1000) + 1 = 3 pages of 1000, 1000 and 500. A count of 0
                        // skips the loop.
                        if (totalNum > 0) {
                            totalPage = ((totalNum - 1) / pageSize) + 1;
                            for (int k = 1; k <= totalPage; k++) {
                                // Each page first reads record ids, then loads those records in
                                // one query.
                                Page<Long> page = new Page<>(k, pageSize);
                                objDao.getFormDataIdByObjIdPage(page, objId, user.getTenantKey());
                                List<Long> dataList = Optional.ofNullable(page.getRecords()).orElse(new ArrayList<>());
                                List<Map<String, Object>> allDatas = objDao.getDataByDataIds(user.getTenantKey(), dataList);
                                // Records are keyed by their id column, matched
                                // case-insensitively, so the loop can follow page order.
                                Map<Long, Map<String, Object>> allDataMap = allDatas.stream().collect(Collectors.toMap(map -> Util.getLongValue(MapUtil.getObjectIgnoreCase(map, "id").toString()), map -> map));
                                List<EbdfData> updateDatas = new ArrayList<>();
                                // Each record's title is built from the template and escaped, then
                                // queued for the page's batch update.
                                for (Long id : dataList) {
                                    Map<String, Object> data = allDataMap.get(id);
                                    String name = template;
                                    //对标题字段进行处理
                                    name = dataUtil.getDataName(obj, name, toReplaceMap, data, fieldIdToDbName, fieldIdToComponentKey, encryptFieldIds, user);
                                    //然后最后把标题已经存在的特殊字符转义一下 最后存的是作为数据的名称
                                    name = ObjUtil.replaceSpecialChar(name).trim();

                                    // An empty title falls back to the object's show name, the
                                    // user's name joined with "-", and the first 16 characters of
                                    // the current timestamp text.
                                    if (Util.isEmpty(name)) {
                                        name = Util.null2String(obj.getShowName()).trim() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0, 16);
                                    }
                                    EbdfData data1 = new EbdfData();
                                    data1.setId(id);
                                    data1.setName(name);
                                    updateDatas.add(data1);
                                    //将特殊字符串转义去走移动端同步
                                    data.put("name", ObjUtil.replaceSpecialChar(name));
                                    // Each record is also pushed to the remote data service as an
                                    // update, one call per record.
                                    dataService.updateDataForFollowRemote(data, SyncType.UPDATE, user.getTenantKey());
                                    currentNum = currentNum + 1;
                                    // Progress is an integer percentage. Example: 250 of 1000 done
                                    // stores 250 × 100 / 1000 = 25.
                                    baseCache.set("EBUILDER_FORM", "dataname_" + uuid, currentNum * 100 / totalNum, 120);
                                }
                                // Titles are written to the database once per page, after that
                                // page's remote updates.
                                dataDao.batchUpdateDataNameNew(updateDatas, user.getTenantKey());
                            }

                        }
                    }
                    } finally {
                    // The finally block marks progress "100" even when the rebuild threw, and
                    // clears the thread's tenant context.
                    baseCache.set("EBUILDER_FORM", "dataname_" + uuid, "100", 120);
                    UserUtils.remoteTenantInfo(true, true, false);
                    }
                }
            });
        }
        // The tag is returned whether or not a rebuild was started.
        result.put("progressTag", uuid);
        // The initial 0 is stored after the task is submitted, with the same 120-second lifetime.
        baseCache.set("EBUILDER_FORM", "dataname_" + uuid, 0, 120);
        return result;
    }

    @Override
    public Map<String, Object> getRefactorDataNameProgress(String progressTag) {
        Map<String, Object> result = new HashMap<>();
        // Returns whatever the cache holds; after 120 seconds without an update the entry is gone
        // and progress is null.
        result.put("progress", baseCache.get("EBUILDER_FORM", "dataname_" + progressTag));
        return result;
    }

    @Override
    @Deprecated
    public com.zalmevel.ebuilder.form.common.entity.list.List createDefaultList(Long objId, String name, User user) {
        // Kept for old callers; uses the system configuration for the third-party flag.
        return createDefaultList(objId, name, user, TPSearchDto.systemConfig);
    }

    /**
     * Inserts a classic default list named after the object: page size 10, default "1", unsaved
     * "0", processed 1 and manual filter 1. It then adds the everyone permission. The returned
     * list is the one just inserted, with its generated id.
     */
    @Override
    @Elog(module = "form", function = "advancedview",
            operateType = "1", operateTypeName = "默认新建",
            groupid = "List", groupName = "表格"
    )
    public com.zalmevel.ebuilder.form.common.entity.list.List createDefaultList(Long objId, String name, User user, TPSearchDto tpSearchDto) {
        // Marks the operation log with the third-party flag before the list is built.
        thirdPartyAppConfigService.setThirdPartyLog(null, tpSearchDto);
        //默认列表构建
        com.zalmevel.ebuilder.form.common.entity.list.List list = new com.zalmevel.ebuilder.form.common.entity.list.List();
        list.setName(name);
        list.setObjId(objId);
        list.setId(IdGenerator.generate());
        list.setCreator(user.getEmployeeId());
        list.setCreateTime(new Date());
        list.setTenantKey(user.getTenantKey());
        list.setPageSize(10);
        list.setIsDefault("1");
        list.setIsSaved("0");
        list.setProcessed(1);
        list.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        list.setManualFilter(1);
        this.objDao.createDefaultList(list);
        createDefaultListPermission(list.getId(), user, tpSearchDto);
        return list;
    }

    /**
     * Adds one permission row for org type all, so every user may see the list; it carries the
     * caller's third-party flag.
     */
    public void createDefaultListPermission(Long listId, User user, TPSearchDto tpSearchDto) {
        ListPermission listPermission = new ListPermission(listId, OrgType.all, null, 0, 0);
        listPermission.setId(IdGenerator.generate());
        listPermission.setCreator(user.getEmployeeId());
        listPermission.setCreateTime(DateUtils.getCurrentTimestamp());
        listPermission.setTenantKey(user.getTenantKey());
        listPermission.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        this.objDao.addListPermission(listPermission);
    }

    @Override
    public void syncDefaultList(@ElogPrimaryKey Long objId, SimpleEmployee user, List<Field> newFields) {
        // Reads the object's form id from the object cache, then indexes the form's fields by id
        // string for ordering.
        EbuilderObjComInfo obj = this.comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        List<FormField> formFields = Optional.ofNullable(this.formFieldService.getByFormAll(obj.getFormId(), user)).orElse(new ArrayList<>());
        Map<String, FormField> formFieldMap = new HashMap<>();
        if (Util.isNotEmpty(formFields)) {
            // Collectors.toMap throws IllegalStateException if two form fields share an id.
            formFieldMap = formFields.stream().collect(Collectors.toMap(e -> Util.null2String(e.getId()), e -> e));
        }
        // Called without component data and with isFromManager false, so only field and
        // complex-field orders apply.
        syncDefaultList(objId, user, newFields, new HashMap<>(), formFieldMap, false);
    }

    @Override
    @Elog(module = "form", function = "advancedview",
            operateType = "1", operateTypeName = "生成默认的表格数据（后台）",
            groupid = "List", groupName = "表格"
    )
    public void syncDefaultList(@ElogPrimaryKey Long objId, SimpleEmployee user, List<Field> newFields, Map<String, Component> comps, Map<String, FormField> formFieldMap, Boolean isFromManager) {
        // Appends new fields as columns of the object's default list. Each column is 150 wide and
        // gets an equal share of the width percentage. Show order comes from the field, a running
        // counter, the form or component order, and finally the complex field order. Afterwards
        // list actions are adjusted through the thread-local save entity.
        String tenantKey = user.getTenantKey();
        String listId = "";
        List<Map<String, Object>> defaultList = this.objDao.getDefaultList(objId, tenantKey);
        // An object without a default list, or a call with no new fields, returns without writing
        // anything.
        if (defaultList.size() == 0) {
            return;
        }
        listId = StringUtils.toString(defaultList.get(0).get("id"));
        if (CollectionUtils.isEmpty(newFields)) {
            return;
        }
        // Requires a row from getMaxShowOrder; its showOrder, or 0 when unreadable, seeds the
        // counter.
        List<Map<String, Object>> showOrderList = this.objDao.getMaxShowOrder(listId, tenantKey);
        int showOrder = Util.getIntValue(StringUtils.toString(showOrderList.get(0).get("showOrder")), 0);
        // Total width for percentages covers only the new fields. Example: 3 fields give 450, so
        // each column gets about 33.33%; 2 fields give "50%".
        int totalWidth = 150 * newFields.size();
        List<ListField> listFields = new ArrayList<>();

        List<Long> fieldIds = newFields.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // Fields returned by getFrontFieldIds get third-party flag 1 on their column; others get
        // 0.
        List<Long> frontFieldIds = Optional.ofNullable(fieldPublicDao.getFrontFieldIds(fieldIds, user)).orElse(new ArrayList<>());

        for (Field field : newFields) {
            ListField listField = new ListField();
            listField.setId(IdGenerator.generate());
            listField.setFieldId(field.getId());
            listField.setListId(Util.getLongValue(listId));
            listField.setHrefType("0");
            listField.setOpenType("2");
            listField.setWidth(150);
            listField.setWidthPercent(calWidthPercent(150, totalWidth));
            listField.setPageWidth(50);
            listField.setTenantKey(tenantKey);
            // A field's own show order wins over the counter; it is parsed as a double and
            // truncated, with -1 when unreadable.
            if (field.getShowOrder() != null) {
                listField.setShowOrder(Util.getDoubleValue(Util.null2String(field.getShowOrder()), -1D).intValue());
            } else {
                listField.setShowOrder(showOrder + 1);
            }

            //根据字段在表单中的顺序重新设置栏位顺序
            if (isFromManager) {
                //来源于字段管理的复杂字段的更新
                if (formFieldMap.containsKey(Util.null2String(field.getId()))) {
                    // Field-manager updates take the form field's order, but only when it is 0 or
                    // more.
                    FormField currentField = formFieldMap.get(Util.null2String(field.getId()));
                    Integer currentShowOrder = Util.getDoubleValue(Util.null2String(currentField.getShowOrder()), -1D).intValue();
                    if (currentShowOrder >= 0) {
                        listField.setShowOrder(currentShowOrder);
                    }
                }
            } else {
                //来源于保存字段 添加字段的流程
                if (comps.containsKey(Util.null2String(field.getId()))) {
                    // Save-field flows take the component's order even when it is negative.
                    Component com = comps.get(Util.null2String(field.getId()));
                    Integer currentShowOrder = Util.getDoubleValue(Util.null2String(com.getShowOrder()), -1D).intValue();
                    listField.setShowOrder(currentShowOrder);
                }
            }
            //我们这里根据一个字段对应他的复杂字段去给字段排序呢
            if (formFieldMap.containsKey(Util.null2String(field.getId()))) {
                // A field belonging to a complex field takes the complex field's order last,
                // overriding earlier choices when it is 0 or more.
                FormField currentField = formFieldMap.get(Util.null2String(field.getId()));
                if (currentField.getComplexField() != null && currentField.getComplexField().getId() != null) {
                    //来自复杂字段的更新,需要根据复杂字段的顺序去排序
                    Long complexId = currentField.getComplexField().getId();
                    ComplexField complexField = complexFieldService.getById(complexId);
                    if (complexField != null && complexField.getShowOrder() != null) {
                        Integer currentShowOrder = Util.getDoubleValue(Util.null2String(complexField.getShowOrder()), -1D).intValue();
                        if (currentShowOrder >= 0) {
                            listField.setShowOrder(currentShowOrder);
                        }
                    }
                }
            }
            listField.setAlignment("left");
            listField.setCreator(user.getEmployeeId());
            listField.setCreateTime(new Date());
            listFields.add(listField);
            listField.setThirdPartyFlag(frontFieldIds.contains(field.getId()) ? 1 : 0);
            // The counter advances for every field, whichever order was applied.
            showOrder = showOrder + 1;
        }
        if (listFields.size() > 0) {
            batchAddListFields(listFields);
        }

        // 新增列表字段后，处理列表的联动动作
        SaveFieldEntity entity = SaveFieldThreadLocal.get();
        // The thread-local entity set by the save-field flow drives follow-up changes to the
        // list's actions.
        ebFormListFieldUtil.addActionForListAfterFormFieldChange(entity, user);
    }

    /**
     * Inserts in chunks of 90 rows via Guava partition. Example: 200 fields give inserts of 90, 90
     * and 20. A null or empty list does nothing.
     */
    public void batchAddListFields(List<ListField> listFields) {
        if (listFields != null && listFields.size() > 0) {
            List<List<ListField>> listFieldsList = Lists.partition(listFields, 90);
            for (List<ListField> list : listFieldsList) {
                this.objDao.addListFields(list);
            }
        }
    }

    private String calWidthPercent(int width, int totalWidth) {
        String widthPercent = "5%";
        // Falls back to "5%" when totalWidth is 0 or smaller than width.
        if (totalWidth > 0 && totalWidth >= width) {
            NumberFormat numberFormat = NumberFormat.getInstance();
            numberFormat.setMaximumFractionDigits(15);
            // Percentage with up to 15 fraction digits, formatted in the default locale.
            widthPercent = numberFormat.format(((float) width / (float) totalWidth) * 100) + "%";
        }
        return widthPercent;
    }


    @Override
    public String getDataIdByFormDataId(User user, Long formDataId) {
        String tenantKey = user.getTenantKey();
        String dataId = objDao.getDataIdByFormDataId(tenantKey, formDataId);
        return dataId;
    }

    @Override
    public String getDataNameById(User user, Long dataId) {
        // Physical-table records take the name from the physical data; others read the name system
        // field from the shared data row.
        boolean isPhysicalTable = this.physicalTableUtil.checkIsPhysicalTableByDataId(dataId);
        if (isPhysicalTable) {
            PhysicalData data = this.physicalTableUtil.getPhysicalDataByFormTableId(dataId);
            return data.getName();
        } else {
            Map<String, Object> dataMap = objDao.getDataByDataId(user.getTenantKey(), dataId);
            String name = SystemFieldEnum.name.name();
            return Util.null2String(dataMap.get(name));
        }
    }


    /**
     * @return java.util.Map<java.lang.String, java.lang.Object>
     * @description 获取数据名称
     * @param: id 数据id
     */
    @Override
    public Map<String, Object> getDataName(Long objId, Long id, SimpleEmployee user, Boolean isFlowEnd) {
        // Returns objInfo with dnEnable, empty becoming "0", and dataInfo with title, create time,
        // creator and department. For an existing record these come from the record and its
        // creator; otherwise from the current user and time. An empty title gets the show-name
        // fallback, and a finished flow can replace it with the flow name.
        Map<String, Object> result = new HashMap<>();
        Obj obj = this.objDao.selectByPrimaryKey(objId, user.getTenantKey());
        Map<String, Object> objInfo = new HashMap<>();
        String dnEnable = obj.getDnEnable();
        if (dnEnable == null || "".equals(dnEnable)) {
            dnEnable = "0";
        }
        objInfo.put("dnEnable", dnEnable);
        result.put("objInfo", objInfo);
        Map<String, Object> dataInfo = new HashMap<>();
        if (id != null) {
            Map<String, Object> data = this.objDao.getDataByDataId(user.getTenantKey(), id);
            // The record must exist and have a numeric creator; Long.valueOf throws otherwise.
            Long creator = Long.valueOf(StringUtils.toString(data.get("creator")));
            SimpleEmployee creatorSimpleEmployee = this.employeeUtil.getSimpleEmployeeById(user.getTenantKey(), creator);
            dataInfo.put("dataName", data.get("name"));
            dataInfo.put("createTime", StringUtils.toString(data.get("create_time")));
            dataInfo.put("creator", StringUtils.toString(creator));
            dataInfo.put("creatorName", creatorSimpleEmployee.getUsername());
            dataInfo.put("department", StringUtils.toString(creatorSimpleEmployee.getDepartment().getId()));
            dataInfo.put("departmentName", creatorSimpleEmployee.getDepartment().getName());

        } else {
            // Without a record id, the current user and time describe a record about to be
            // created.
            dataInfo.put("createTime", StringUtils.toString(DateUtils.getCurrentTimestamp()));
            dataInfo.put("creator", StringUtils.toString(user.getId()));
            dataInfo.put("creatorName", user.getUsername());
            dataInfo.put("department", StringUtils.toString(user.getDepartment().getId()));
            dataInfo.put("departmentName", user.getDepartment().getName());
        }

        // Fallback title: show name, the current user's name joined with "-", and the first 16
        // characters of the current timestamp. The current user is used even for an existing
        // record.
        if (StringUtils.toString(dataInfo.get("dataName")).trim().equals("")){
            dataInfo.put("dataName",obj.getShowName() + DataNameUtil.dealUserNameWithSymbol("-", user.getUsername()) + " " + Util.null2String(DateUtils.getCurrentTimestamp()).substring(0,16));
        }

        // 流程结束时使用流程名称
        if (isFlowEnd) {
            // A flow name replaces the title only when non-empty; an RpcException is logged and
            // the computed title is kept.
            try {
                String flowName = this.ebuilderFlowForFormService.getFlowNameByDataId(obj.getAppId(), user.getTenantKey(), id);
                if (!StringUtils.isEmpty(flowName)) {
                    dataInfo.put("dataName", flowName);
                }
            } catch (RpcException e) {
                logger.error("getFlowNameByDataId==id:" + id + "<<<" + e.getMessage() + "," + ExceptionUtils.getStackTrace(e),e);
            }
        }
        result.put("dataInfo", dataInfo);
        return result;
    }

    @Override
    public CompanySeclevelEntity companySeclevelEntity(SimpleEmployee user) {
        CompanySeclevelEntity companySeclevelEntity = new CompanySeclevelEntity();
        companySeclevelEntity.setSupportCompany(hrmConfigSetCache.isSubcompanySupport(user.getTenantKey()));
        companySeclevelEntity.setSupportSeclevel(hrmConfigSetCache.isSeclevelSupport(user.getTenantKey()));
        try {
            // A failure reading the disable-all setting is logged and leaves that flag unset on
            // the entity.
            boolean disableAll = appDetachManager.isDisableAll(user.getTenantKey(), user.getId());
            companySeclevelEntity.setDisableAll(disableAll);
        } catch (Exception e) {
            log.error("===disableAll:{}", e);
        }
        return companySeclevelEntity;
    }

    /**
     * @description 处理列表字段操作更新了操作列中的字段id信息
     * @param objId
     * @param cpoyObj
     * @param user
     * @return void
     */
    private void syncListFieldAction(Long objId, Obj cpoyObj, SimpleEmployee user) {
        // ebdf_list_field
        List<Field> fields = fieldService.getSyncedFieldsWithOutDelete(user, objId);
        // Source fields are paired with copy fields by equal field number, skipping number "0".
        // The first match wins.
        List<Field> copyFields = fieldService.getSyncedFieldsWithOutDelete(user, cpoyObj.getId());
        Map<String, String> fieldIdMap = new HashMap<>();
        for (Field field : fields) {
            for (Field copyField : copyFields) {
                if (!"0".equals(Util.null2String(field.getNumber())) && field.getNumber().equals(copyField.getNumber())) {
                    fieldIdMap.put(StringUtils.toString(field.getId()), StringUtils.toString(copyField.getId()));
                    break;
                }
            }
        }
        String listId = "";
        List<Map<String, Object>> defaultList = this.objDao.getDefaultListId(objId, user.getTenantKey());
        String copyListId = "";
        List<Map<String, Object>> copyList = this.objDao.getDefaultList(cpoyObj.getId(), user.getTenantKey());
        // Returns when the source has no default list; the copy must have one, because its first
        // row is read.
        if (defaultList.size() == 0) {
            return;
        }
        listId = StringUtils.toString(defaultList.get(0).get("id"));
        copyListId = StringUtils.toString(copyList.get(0).get("id"));
        // ebdf_list_field_action  ebdf_list_field
        List<ListField> listFieldsOld = this.fieldDao.getListFields(Util.getLongValue(listId), user.getTenantKey());
        List<Long> listFieldIds = listFieldsOld.stream().map(ListField::getId).collect(Collectors.toList());
        List<ListField> copyListFields = this.fieldDao.getListFields(Util.getLongValue(copyListId), user.getTenantKey());
        List<ListFieldAction> listFieldActions = this.fieldDao.getAllByListFieldId(listFieldIds, user.getTenantKey());
        // 表格栏位id
        Map<String, String> copyFieldIdMap = new HashMap<>();
        // List columns pair up when their field ids match after remapping, or when both use the
        // same field id, as system fields do.
        for (ListField listField : listFieldsOld) {
            String fieldId = Util.null2String(fieldIdMap.get(StringUtils.toString(listField.getFieldId())));
            for (ListField copyListField : copyListFields) {
                String copyFieldId = StringUtils.toString(copyListField.getFieldId());
                if (fieldId.equals(copyFieldId) || listField.getFieldId().equals(copyListField.getFieldId())) {
                    copyFieldIdMap.put(StringUtils.toString(listField.getId()), StringUtils.toString(copyListField.getId()));
                    break;
                }
            }
        }
        // 处理操作列的字段id信息
        for (ListFieldAction listFieldAction : listFieldActions) {
            // Each source action is turned into a new row for the copy: new id, creator and time,
            // then its ids are remapped.
            listFieldAction.setId(IdGenerator.generate());
            listFieldAction.setCreator(user.getEmployeeId());
            listFieldAction.setCreateTime(DateUtils.getCurrentTimestamp());
            String url = listFieldAction.getUrl();
            if (Util.isNotEmpty(url)) {
                // page,params
                JSONObject jsonObject = JSON.parseObject(url);
                // The url holds JSON with an optional page object and params array.
                JSONObject page = jsonObject.getJSONObject("page");
                JSONArray params = jsonObject.getJSONArray("params");
                // 层叠页面同步
                if (Util.isNotEmpty(page)) {
                    String pageType = page.getString("pageType");
                    String pageId = page.getString("pageId");
                    // A LAYOUT page whose pageId names the source object after "/" is repointed as
                    // "0/" plus the copy's id.
                    if (pageId.contains("/")) {
                        String pageObjId = pageId.split("/")[1];
                        if (pageObjId.equals(StringUtils.toString(objId)) && "LAYOUT".equals(pageType)) {
                            page.put("pageId", "0/" + cpoyObj.getId());
                        }
                    }
                    jsonObject.put("page", page);
                    listFieldAction.setUrl(JSON.toJSONString(jsonObject));
                }
                // 默认字段参数同步
                if (Util.isNotEmpty(params)) {
                    for (int i = 0; i < params.size(); i++) {
                        JSONObject param = params.getJSONObject(i);
                        // 名称
                        if (param.get("name") instanceof Map) {
                            // Param name and value ids are replaced through the field map; an
                            // unmapped id becomes null.
                            Map<String, Object> name = (Map<String, Object>) param.get("name");
                            String id = StringUtils.toString(name.get("id"));
                            name.put("id", fieldIdMap.get(id));
                            param.put("name", name);
                        }
                        // 链接参数
                        if (param.get("value") instanceof Map) {
                            Map<String, Object> value = (Map<String, Object>) param.get("value");
                            String id = StringUtils.toString(value.get("id"));
                            value.put("id", fieldIdMap.get(id));
                            param.put("value", value);
                        }
                    }
                }
            }
            // 栏位id同步
            listFieldAction.setListFieldId(Util.getLongValue(copyFieldIdMap.get(StringUtils.toString(listFieldAction.getListFieldId()))));
            // Column and url field ids are remapped; the rows are saved in one batch when any
            // exist.
            listFieldAction.setUrlFieldId(Util.getLongValue(fieldIdMap.get(StringUtils.toString(listFieldAction.getUrlFieldId()))));
        }
        //批量保存
        if (Util.isNotEmpty(listFieldActions)) {
            this.fieldDao.addListFieldActionList(listFieldActions);
        }
    }

    private void handleObjName(Obj obj, Long employeeId, String tenantKey) {
        // A localized name is applied only when the multilingual lookup returns a non-empty value.
        String objName = mutilangSetUtil.getMultilingualName(obj.getName(), obj.getId(), "ebdf_obj.obj_name", employeeId, tenantKey);
        if (!Util.isEmpty(objName)) {
            obj.setName(objName);
        }
        String showName = mutilangSetUtil.getMultilingualName(obj.getShowName(), obj.getId(), "ebdf_obj.show_name", employeeId, tenantKey);
        if (!Util.isEmpty(showName)) {
            obj.setShowName(showName);
        }
    }

    @Override
    public Obj getObjByFormId(Long formId, String tenantKey) {
        // A null form id or empty tenant key returns null without a query.
        if (formId == null || StringUtils.isEmpty(tenantKey)) {
            return null;
        }
        Obj obj = this.objDao.getObjByFormId(formId, tenantKey);
        return obj;
    }

    @Override
    public boolean updateObjTag(Long objId, String tag, String tenantKey) {
        // Returns false instead of throwing: on missing parameters, a missing object, no edit
        // right on the app, or a failed right check.
        if (Util.isEmpty(objId) || Util.isEmpty(tenantKey)) {
            logger.info("updateObjTag param is empty objId:{}, tag:{}, tenantKey:{}.", objId, tag, tenantKey);
            return false;
        }
        Obj obj = ObjPO.convert(getById(objId, tenantKey), Obj.class);
        if (Util.isEmpty(obj)) {
            logger.info("updateObjTag none Obj, objId:{}, tag:{}, tenantKey:{}", objId, tag, tenantKey);
            return false;
        }
        Long appId = obj.getAppId();
        boolean canEditApp = false;
        // An exception from the rights service is logged and leaves canEditApp false.
        try {
            canEditApp = appRest.checkRight(appId, OptType.EDIT).getData();
        } catch (Exception e) {
            logger.error("updateObjTag:{}, tag:{}. tenant:{} get appRight ex:", objId, tag, tenantKey, e);
            logger.error("updateObjTag ex:", e);
        }
        if (!canEditApp) {
            logger.info("updateObjTag no AppRight, objId:{}, tag:{}, tenantKey:{}", objId, tag, tenantKey);
            return false;
        }
        logger.info("updateObjTag oldTag:{}, newTag:{}, objId:{}.", obj.getTag(), tag, objId);
        obj.setTag(tag);
        // The whole object is converted and written through updateById, with only the tag changed.
        ObjPO convert = ObjPO.convert(obj, ObjPO.class);
        boolean b = this.updateById(convert);
        return b;
    }

    @Override
    public List<Obj> getObjsByTag(Long appId, String tag, String tenantKey) {
        if (Util.isEmpty(appId) || Util.isEmpty(tenantKey)) {
            logger.info("getObjsByTag param is empty appId:{}, tag:{}, tenantKey:{}.", appId, tag, tenantKey);
            return Collections.emptyList();
        }
        QueryWrapper<ObjPO> qw = new QueryWrapper<>();
        // Returns the app's non-deleted objects with the given tag, newest first. A null tag is
        // passed through Util.null2String before matching.
        qw.lambda().eq(ObjPO::getAppId, appId).eq(ObjPO::getTag, Util.null2String(tag))
                .eq(ObjPO::getTenantKey, tenantKey)
                .eq(ObjPO::getDeleteType, 0)
                .orderByDesc(ObjPO::getCreateTime);
        List<Obj> objList = ObjPO.convert(this.list(qw), Obj.class);
        return objList;
    }

    /**
     * @return java.util.List<java.lang.String>
     * @description 获取租户下表单的权限表名
     * @param: tenantKey
     */
    @Override
    public List<String> getRightTableByTenantKey(String tenantKey) {
        List<String> rightTables = new ArrayList<>();
        // Returns "ebdf_data_ph_" plus the permission key for each object with a permission id
        // above 0. A tenant count of 0 returns an empty list without paging.
        int count = objDao.getCountByTenantKey(tenantKey);
        if (count == 0) {
            return rightTables;
        }
        // Pages of 5000 until the rows seen reach the count. Example: 12000 objects give pages 1,
        // 2 and 3.
        int pageSize = 5000;
        int current = 1;
        int allSize = 0;
        String prefix = "ebdf_data_ph_";
        do {
            Page<Obj> page = new Page<>(current, pageSize);
            Page<Obj> physicalPage = objDao.getObjByTenantKey(page, tenantKey);
            List<Obj> physicalObjs = physicalPage.getRecords();
            if (CollectionUtils.isNotEmpty(physicalObjs)) {
                // Ids are deduplicated within a page before their keys are looked up.
                Set<String> physicalPermissionKeys = physicalObjs.stream().filter(obj -> Util.getLongValue(obj.getPermissionId()) > 0).map(Obj::getPermissionId).collect(Collectors.toSet());
                Map<String, String> permissionKeys = this.permissionUtils.getPermissionKey(new ArrayList<>(physicalPermissionKeys));
                permissionKeys.values().forEach(pk -> {
                    if (Util.isNotEmpty(pk)) {
                        rightTables.add(prefix + pk);
                    }
                });
            }
            allSize = pageSize * current;
            current += 1;
        } while (allSize < count);

        return rightTables;
    }

    @Override
    public Obj selectByPrimaryKey(Long objId, String tenantKey) {
        return this.objDao.selectByPrimaryKey(objId, tenantKey);
    }

    @Override
    public List<Obj> getFollowObjByAppId(Long appId, SimpleEmployee user, Integer isAllFollow, TPSearchDto tpSearchDto) {
        if (appId == null || user == null) {
            return null;
        }
        List<Obj> objs = this.objDao.getFollowObjByAppId(appId, user.getTenantKey(), tpSearchDto);
        // Virtual-form objects are removed first; followed-form lists never include them.
        Iterator<Obj> iterator = objs.iterator();
        while (iterator.hasNext()) {
            Obj obj = iterator.next();
            boolean isVform = VformUtil.checkVformByObj(obj);
            if (isVform) {
                iterator.remove();
            }
        }
        // Unless isAllFollow is 1, the per-object visibility settings filter the list for this
        // user.
        if (isAllFollow == null || isAllFollow != 1) {
            objs = getVisibleFollowOrShearObj(objs, "follow", user);
        }
        // Names are localized, then default list, page and component ids are added.
        handleObjNameForBatch(objs, user.getUserId(), user.getTenantKey());
        handleDefaultListInfo(user, objs);
        return objs;
    }

    private void handleDefaultListInfo(SimpleEmployee user, List<Obj> objs) {
        List<Long> objIds = objs.stream().map(BaseEntity::getId).collect(Collectors.toList());
        if (Util.isEmpty(objIds)) {
            return ;
        }

        // Maps each object to its default list id, then attaches the PC component and page of the
        // list's view designer.
        List<ListPO> defaultListIdByObjIds = this.objDao.getDefaultListByObjIds(objIds, user.getTenantKey());
        // An object without a default list gets an empty default list id string.
        Map<Long, Long> listIdMap = Util.toMap(defaultListIdByObjIds, ListPO::getObjId, BaseEntity::getId);
        List<Long> listIds = new ArrayList<>(listIdMap.values());
        if (Util.isEmpty(listIds)) {
            return ;
        }
        List<ViewDesignerPO> viewDesignerList = this.viewDesignerBaseService.getViewDesignerListByViewIds(listIds, user);
        Map<Long, ViewDesignerPO> viewDesignerMap = Util.toMap(viewDesignerList, ViewDesignerPO::getViewId, e -> e);

        for (Obj obj : objs) {
            Long listId = listIdMap.get(obj.getId());
            obj.setDefaultListId(StringUtils.toString(listId));
            ViewDesignerPO viewDesigner = viewDesignerMap.get(listId);
            if (Util.isNotEmpty(viewDesigner)) {
                // The component id is taken for the PC terminal only.
                String compId = EbNListUtil.getCompIdByTerminalType(viewDesigner, TerminalType.PC);
                obj.setPageId(viewDesigner.getPageId());
                obj.setCompId(compId);
            }
        }
    }

    @Override
    public Long getDefaultListId(Long objId, User user) {
        if (objId == null || user == null) {
            return null;
        }
        // Returns the first default list row's id, or null when the object id, user or list is
        // missing.
        List<Map<String, Object>> defaultList = this.objDao.getDefaultListId(objId, user.getTenantKey());

        if (defaultList == null || defaultList.isEmpty()) {
            return null;
        }
        String idStr = StringUtils.toString(defaultList.get(0).get("id"));
        log.info("关注/共享平台获取默认列表：" + idStr);
        Long id = Util.getLongValue(idStr);
        return id;
    }

    @Override
    public void orderFollow(List<Long> objIds, User user) {
        this.objDao.orderFollow(objIds, user.getTenantKey());
    }

    @Override
    public void followHidden(Long objId, Integer isHidden, User user) {
        // Null arguments do nothing; the hidden flag is stored per object.
        if (objId == null || isHidden == null) {
            return;
        }
        this.objDao.updateFollowHidden(objId, isHidden, user.getTenantKey());
    }

    @Override
    public void saveFollowInfo(Long objId, String setInfoJson, User user) {
        if (objId == null) {
            return;
        }
        // Blank JSON is ignored, so an existing setting cannot be cleared through this call.
        if (StringUtils.isNotBlank(setInfoJson)) {
            this.objDao.updateFollowSetinfo(objId, setInfoJson, user.getTenantKey());
        }
    }

    @Override
    public void updateUnionTitle(SimpleEmployee user, ObjUnionTitleMultilingual objUnionTitleMultilingual) {
        // A missing object throws ObjNotExistException.
        Obj obj = this.objDao.selectByPrimaryKey(objUnionTitleMultilingual.getId(), user.getTenantKey());
        if (Util.isEmpty(obj)) {
            throw new ObjNotExistException();
        }
        ObjMultilingual objMultilingual = new ObjMultilingual();
        // The stored object is copied first, then the title fields over it. enableFullSearch and
        // formDataCreate keep their stored values.
        BeanUtils.copyProperties(obj, objMultilingual);
        BeanUtils.copyProperties(objUnionTitleMultilingual, objMultilingual, "enableFullSearch", "formDataCreate");
        objMultilingual.setShowPageName(objUnionTitleMultilingual.getFormPageName());
        // Goes through updateUion, so the stored name is not changed.
        this.updateUion(user, objMultilingual);
        // The title template is saved only when the request carries one; null leaves it untouched.
        if (Objects.nonNull(objUnionTitleMultilingual.getDnTemplate())) {
            this.saveDataName(objUnionTitleMultilingual.getId(), objUnionTitleMultilingual.getDnEnable(), objUnionTitleMultilingual.getDnTemplate(), user, objUnionTitleMultilingual.getDnEdit());
        }
    }

    @Override
    public ObjUnionTitleMultilingual getUnionInfo(SimpleEmployee user, Long id) {
        ObjMultilingual obj = this.get(user, id);
        ObjUnionTitleMultilingual objUnionTitleMultilingual = new ObjUnionTitleMultilingual();
        BeanUtils.copyProperties(obj, objUnionTitleMultilingual);
        String matterScopeStr = obj.getMatterScope();
        // The matter scope entries get names from the matter layout labels.
        fullIngMatterScope(objUnionTitleMultilingual, matterScopeStr);
        objUnionTitleMultilingual.setFormPageName(obj.getShowPageName());
        // associatedApproval is read from the list utility for the object's form.
        boolean associatedApproval = ebCommonListUtil.getAssociatedApproval(user, Util.getLongValue(obj.getFormId()));
        objUnionTitleMultilingual.setAssociatedApproval(associatedApproval);
        return objUnionTitleMultilingual;
    }

    /**补充事项范围中各项的名称*/
    private static void fullIngMatterScope(ObjUnionTitleMultilingual objUnionTitleMultilingual, String matterScopeStr) {
        // Fills each scope entry's name with the label of the layout item whose id matches, taken
        // from the first layout group of MatterDetail(false). Entries without a label keep their
        // name. Empty input does nothing; parse errors are logged and the copied scope is kept.
        if (Util.isEmpty(matterScopeStr)) {
            return;
        }
        try {
            JSONObject matterScopeObj = JSONObject.parseObject(matterScopeStr);
            List<Map<String, String>> scopeList = (List<Map<String, String>>) matterScopeObj.get("scope");
            // The layout items must have distinct ids, or toMap throws and the error is logged.
            List<WeaFormLayout> layout = new MatterDetail(false).getLayout().get(0);
            Map<String, String> id2LabelMap = layout.stream().collect(Collectors.toMap(WeaFormLayout::getId, WeaFormLayout::getLabel));
            for (Map<String, String> map : scopeList) {
                String label = id2LabelMap.get(map.get("id"));
                if (Util.isEmpty(label)) {
                    continue;
                }
                map.put("name", label);
            }
            matterScopeObj.put("scope", scopeList);
            objUnionTitleMultilingual.setMatterScope(JSONObject.toJSONString(matterScopeObj));
        } catch (Exception e) {
            log.error("fullIngMatterScope -- " + Util.toJSONString(objUnionTitleMultilingual) + "--error:", e);
        }
    }

    @Override
    public List<Obj> getShareObjByAppId(Long appId, SimpleEmployee user, Integer isAllShare, TPSearchDto tpSearchDto) {
        if (appId == null || user == null) {
            return null;
        }
        // Same flow as getFollowObjByAppId, using the share settings, but virtual-form objects are
        // not removed.
        List<Obj> objs = this.objDao.getShareObjByAppId(appId, user.getTenantKey(), tpSearchDto);
        if (isAllShare == null || isAllShare != 1) {
            objs = getVisibleFollowOrShearObj(objs, "share", user);
        }
        handleObjNameForBatch(objs, user.getUserId(), user.getTenantKey());
        handleDefaultListInfo(user, objs);
        return objs;
    }

    @Override
    public void orderShare(List<Long> objIds, User user) {
        this.objDao.orderShare(objIds, user.getTenantKey());
    }

    @Override
    public void shareHidden(Long objId, Integer isHidden, User user) {
        if (objId == null || isHidden == null) {
            return;
        }
        this.objDao.updateShareHidden(objId, isHidden, user.getTenantKey());
    }

    @Override
    public void saveShareInfo(Long objId, String setInfoJson, User user) {
        if (objId == null) {
            return;
        }
        if (StringUtils.isNotBlank(setInfoJson)) {
            this.objDao.updateShareSetinfo(objId, setInfoJson, user.getTenantKey());
        }
    }

    /**
     * "dept" and "user" are the short names used in stored settings; other values follow the rules
     * below.
     */
    private OrgType transOrgType(String selectedType) {
        if ("dept".equals(selectedType)) {
            return OrgType.department;
        } else if ("user".equals(selectedType)) {
            return OrgType.employee;
        }
        // Settings stored without a type name no one in particular, so they are open to everyone
        // (all). Any other text must match an OrgType constant name exactly, otherwise valueOf
        // throws IllegalArgumentException.
        if (StringUtils.isEmpty(selectedType)) {
            return OrgType.all;
        }
        return OrgType.valueOf(selectedType);
    }

    /**
     * Keeps the objects this user may see in the follow or share area. Hidden objects (1) are
     * dropped. Objects without settings are kept. Otherwise the user must pass a right check for
     * at least one listed id of the selected org type, or for the type alone when no ids are
     * listed.
     */
    private List<Obj> getVisibleFollowOrShearObj(List<Obj> objs, String type, SimpleEmployee user) {
        List<Obj> rtobjs = new ArrayList<>();
        if (objs != null) {
            for (Obj obj : objs) {
                // The type string picks which hidden flag and settings JSON are read; an unknown
                // type reads neither and keeps the object.
                Integer isHidden = 0;
                String setinfo = "";
                //是否隐藏
                if ("follow".equals(type)) {
                    isHidden = obj.getFollowHidden();
                    setinfo = obj.getFollowSetinfo();
                } else if ("share".equals(type)) {
                    isHidden = obj.getShareHidden();
                    setinfo = obj.getShareSetinfo();
                }
                if (isHidden != null && isHidden == 1) {
                    continue;
                }
                // Settings that parse to an empty object leave the object out, because neither
                // branch adds it.
                if (Util.isNotEmpty(setinfo)) {
                    JSONObject setinfoJson = JSONObject.parseObject(setinfo);
                    if (Util.isNotEmpty(setinfoJson)) {
                        List<JSONObject> range = setinfoJson.getJSONArray("dataid") == null ? new ArrayList<>() : setinfoJson.getJSONArray("dataid").toJavaList(JSONObject.class);
                        //数据类型
                        String selectedType = setinfoJson.getString("selectedType") == null ? "" : setinfoJson.getString("selectedType");
                        // The org type comes from transOrgType, so an empty type means all users.
                        OrgType orgType = transOrgType(selectedType);

                        // One passing id is enough, so the loop stops at the first match.
                        if (range != null && range.size() > 0) {
                            for (JSONObject rangeObj : range) {
                                String id = rangeObj.getString("id") == null ? "" : rangeObj.getString("id");
                                SimpleBaseRight simpleBaseRight = new SimpleBaseRight(0, orgType, Long.valueOf(id), user, 0, null, null, null, null, null);
                                boolean bol = this.baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
                                if (bol) {
                                    rtobjs.add(obj);
                                    break;
                                }
                            }
                        } else {
                            // With no ids listed, the check runs for the org type with a null id.
                            SimpleBaseRight simpleBaseRight = new SimpleBaseRight(0, orgType, null, user, 0, null, null, null, null, null);
                            boolean bol = this.baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
                            if (bol) {
                                rtobjs.add(obj);
                            }
                        }
                    }
                } else {
                    rtobjs.add(obj);
                }
            }
        }
        return rtobjs;
    }

    //根据平台设置国际化名称
    private void handleObjNameForBatch(List<Obj> datas, Long employeeId, String tenantKey) {
        // Replaces names and show names with labels where the label ids are internationalized, and
        // vform source names with their multilingual values when present. Labels are fetched once
        // for the whole list.
        if (Util.isNotEmpty(datas)) {
            SimpleEmployee user = new SimpleEmployee(employeeId);
            user.setTenantKey(tenantKey);

            List<Long> objIds = datas.stream().map(BaseEntity::getId).collect(Collectors.toList());
            Map<Long, String> i18nName = mutilangSetHelper.getI18nName(datas, user);
            Map<Long, String> i18nShowName = mutilangSetHelper.getI18nShowName(datas, user);
            Map<Long, EBFormBatchMultilingual> vformSourceNameMultilingualMap = mutilangSetUtil.getEBFormBatchMultilingualListMap(objIds, "ebdf_obj.vform_source_name", employeeId, tenantKey);
            datas.forEach(obj -> {
                Long objId = obj.getId();
                // A label missing from the map sets the name to null.
                if (hasBeenInternationalized(obj.getObjNameLabelId())) {
                    obj.setName(i18nName.get(obj.getObjNameLabelId()));
                }
                if (hasBeenInternationalized(obj.getShowNameLabelId())) {
                    obj.setShowName(i18nShowName.get(obj.getShowNameLabelId()));
                }
                if (Util.isNotEmpty(vformSourceNameMultilingualMap)) {
                    EBFormBatchMultilingual vformSourceNameMultilingual = vformSourceNameMultilingualMap.get(objId);
                    if (Util.isNotEmpty(vformSourceNameMultilingual) && Util.isNotEmpty(vformSourceNameMultilingual.getFieldValue())) {
                        obj.setVformSourceName(vformSourceNameMultilingual.getFieldValue());
                    }
                }
            });
        }
    }

    @Override
    public Obj getObjByid(Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (obj == null) {
            return null;
        }
        List<Obj> objs = new ArrayList<>();
        objs.add(obj);
        // Wrapped in a list so the batch localization also serves single lookups.
        handleObjNameForBatch(objs, user.getUserId(), user.getTenantKey());
        return obj;
    }

    @Override
    public List<Obj> getObjByVformFoloowinfo(String keywor, SimpleEmployee user, TPSearchDto tpSearchDto) {
        List<Obj> objs = this.objDao.getObjByVformFoloowinfo(keywor, user.getTenantKey(), tpSearchDto);
        handleObjNameForBatch(objs, user.getUserId(), user.getTenantKey());
        return objs;
    }

    /**
     * Returns the object's Document, Workflow and non-virtual Ebuilder fields with localized
     * names, for authorization settings. Detail-table fields get the detail table name in
     * brackets. A null or non-positive id returns an empty list.
     */
    @Override
    public List<Field> getAuthorizationFields(Long objId, SimpleEmployee user) {
        if (objId == null || objId < 1) {
            return new ArrayList<>();
        }
        List<Field> authorizationFields = this.fieldPublicDao.getFieldsByObjId(objId, user);
        if (CollectionUtils.isEmpty(authorizationFields)) {
            return new ArrayList<>();
        }
        List<Long> fieldIds = authorizationFields.stream().map(BaseEntity::getId).collect(Collectors.toList());
        // System fields use their built-in localized names; others use label values when present.
        Map<String, String> fieldId2LabelValue = this.fieldI18nUtils.getFieldId2LabelValue(fieldIds, user);
        authorizationFields.forEach(field -> {
            String fieldId = StringUtils.toString(field.getId());
            boolean isSystemField = SystemFieldEnum.checkSystemField(fieldId);
            if (isSystemField) {
                field.setShowName(SystemFieldEnum.getI18Name(fieldId, user.getEmployeeId(), user.getTenantKey()));
            } else if (Util.isNotEmpty(fieldId2LabelValue) && fieldId2LabelValue.containsKey(fieldId)) {
                //实现了标签 则取其值
                field.setShowName(fieldId2LabelValue.get(fieldId));
            }
        });
        //只保留文档、流程及非虚拟表的eb关联字段
        authorizationFields = authorizationFields.stream().filter(field -> {
            String componentKey = Util.null2String(field.getComponentKey());
            String otherProperties = field.getOtherProperties();
            if ("Document".equals(componentKey) || "Workflow".equals(componentKey)) {
                return true;
            } else if ("Ebuilder".equals(componentKey)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject = JSONObject.parseObject(otherProperties);
                } catch (Exception e) {
                    log.error("JSONObject.parseObject(otherProperties) error:", e);
                }
                // An Ebuilder field counts as virtual only when virtualTable is true; unreadable
                // properties are logged and the field is kept.
                Boolean virtualTable = jsonObject.getBoolean("virtualTable");
                return (virtualTable == null || !virtualTable);
            } else {
                return false;
            }
        }).collect(Collectors.toList());
        //处理明细表字段名称
        boolean haveDetailField = authorizationFields.stream().anyMatch(field -> field.getSubFormId() != null && field.getSubFormId() > 0);
        if (haveDetailField) {
            Long formId = objDao.getFormIdById(objId, user.getTenantKey());
            Map<String, String> detailFormNameMap = fieldsUtil.getDetailFormNameMap(formId, user.getTenantKey());
            //获取明细表名信息
            authorizationFields.forEach(field -> {
                if (field.getSubFormId() != null && field.getSubFormId() > 0) {
                    String showName = Util.null2String(field.getShowName()) + "[" + detailFormNameMap.get(Util.null2String(field.getSubFormId())) + "]";
                    field.setShowName(showName);
                }
            });
        }
        return authorizationFields;
    }

    @Override
    public String getObjName(Long objId, String tenantKey) {
        return objDao.getObjName(objId, tenantKey);
    }

    @Override
    public List<Obj> getObjAndEsbByAppId(Long appId, SimpleEmployee user) {
        // Objects are listed with third-party flag 0 and no paging or group filter.
        TPSearchDto tpSearchDto = new TPSearchDto();
        tpSearchDto.setThirdPartyFlag(0);
        List<Obj> objs = this.objDao.getPrivateObjsV2(user.getTenantKey(), appId, null, null, null, false, tpSearchDto);
        if (Util.isEmpty(objs)) {
            return Collections.emptyList();
        }

        List<Long> objIds = objs.stream().map(BaseEntity::getId).collect(Collectors.toList());
        //触发开发平台
        List<EsbScene> esbSceneList = Util.emptyOr(this.esbDao.getEsbSceneByAppId(appId, user.getTenantKey()), new ArrayList<>());
        //按钮动作触发
        List<EbuilderESBEventDto> objESBActionByAppId = this.ebuilderESBEventService.getObjESBActionByAppId(appId, user.getTenantKey());
        // Button ESB events are turned into scenes keyed by object id, so both kinds can be
        // grouped together.
        if (Util.isNotEmpty(objESBActionByAppId)) {
            for (EbuilderESBEventDto ebuilderESBEventDto : objESBActionByAppId) {
                EsbScene esbScene = new EsbScene();
                esbScene.setId(ebuilderESBEventDto.getId());
                esbScene.setSourceId(Util.getLongValue(ebuilderESBEventDto.getObjId()));
                esbScene.setApplicationId(ebuilderESBEventDto.getApplicationId());
                esbSceneList.add(esbScene);
            }
        }

        //查询按钮动作中绑定的自定义触发，一个动作可以绑定多个触发
        Map<Long, List<String>> objToApplicationIds = new HashMap<>();
        // Custom triggers bound to ESB button actions are collected per object. Any failure is
        // logged and leaves the map empty.
        try {
            List<String> objIdList = objIds.stream().map(Util::null2String).collect(Collectors.toList());
            // Single quotes in the tenant key are doubled before the key is placed in the SQL
            // text.
            String tenantKeyParam = Util.null2String(user.getTenantKey()).replace("'", "''");
            StringBuilder action = new StringBuilder("select id from ebdf_button_action where button_id in (select id from ebdf_button where obj_id in(")
                    .append(String.join(",", objIdList)).append(")")
                    .append(" and delete_type=0 and tenant_key='").append(tenantKeyParam).append("')")
                    .append(" and action_type='esb' ")
                    .append(" and delete_type=0 and tenant_key='").append(tenantKeyParam).append("'");
            QueryWrapper<ButtonEsbListPO> qw = new QueryWrapper<>();

            qw.lambda().inSql(ButtonEsbListPO::getActionId, action.toString()).
                    eq(ButtonEsbListPO::getDeleteType, 0).
                    eq(ButtonEsbListPO::getTenantKey, user.getTenantKey()).
                    eq(ButtonEsbListPO::getApplicationType, "CustomTrigger");

            List<ButtonEsbListPO> list = this.esbListService.list(qw);
            List<Long> actionIds = list.stream().map(ButtonEsbListPO::getActionId).collect(Collectors.toList());
            List<ButtonAction> buttonActions = this.buttonActionDao.getButtonActionByIds(actionIds, user.getTenantKey());
            List<Long> buttonIds = buttonActions.stream().map(ButtonAction::getButtonId).collect(Collectors.toList());
            List<Button> buttons = this.buttonDao.getButtonsByIds(buttonIds, user.getTenantKey());

            // Maps action to button to object. Duplicate ids make toMap throw, which the catch
            // logs.
            Map<Long, Long> buttonIdToObjId = buttons.stream().collect(Collectors.toMap(BaseEntity::getId, Button::getObjId));
            Map<Long, Long> buttonActionIdtoButtonId = buttonActions.stream().collect(Collectors.toMap(BaseEntity::getId, ButtonAction::getButtonId));
            for (ButtonEsbListPO buttonEsbListPO : list) {
                Long actionId = buttonEsbListPO.getActionId();
                Long buttonId = buttonActionIdtoButtonId.get(actionId);
                Long objId = buttonIdToObjId.get(buttonId);
                // Each object gets a list of application ids, created on first use.
                if (Util.isEmpty(objToApplicationIds.get(objId))) {
                    objToApplicationIds.put(objId, new ArrayList<>());
                }
                objToApplicationIds.get(objId).add(Util.null2String(buttonEsbListPO.getApplicationId()));
            }
        } catch (Exception e) {
            logger.error("==查询自定义触发报错：", e);
        }
        Map<Long, List<EsbScene>> esbGroup = new HashMap<>();
        // Scenes without a source id are skipped before grouping by object.
        if (Util.isNotEmpty(esbSceneList)) {
            esbGroup = Util.emptyOr(
                    esbSceneList.stream().filter(e -> Util.isNotEmpty(e.getSourceId()))
                            .collect(Collectors.groupingBy(EsbScene::getSourceId)
                                    ), new HashMap<>());
        }
        for (Obj obj : objs) {
            List<EsbScene> esbScenes = esbGroup.get(obj.getId());
            if (Util.isNotEmpty(esbScenes)) {
                List<String> applicationId = esbScenes.stream().map(e -> Util.null2String(e.getApplicationId()))
                        .filter(Util::isNotEmpty).collect(Collectors.toList());
                obj.setEsbApplicationIds(applicationId);
            }
            // Trigger ids are appended after the scene ids on the same list.
            if (Util.isNotEmpty(objToApplicationIds.get(obj.getId()))) {
                List<String> objects = Util.emptyOr(obj.getEsbApplicationIds(), new ArrayList<>());
                objects.addAll(objToApplicationIds.get(obj.getId()));
                obj.setEsbApplicationIds(objects);
            }
        }
        //把各表单类型设为中文：自定义共享表、自定义独立表、虚拟表
        for (Obj obj : objs) {
            // Table type is replaced with a localized display name for display; other values stay
            // as stored.
            if (Util.isEmpty(obj.getTableType())) {
                obj.setTableType(SystemEnv.getHtmlLabelName(107905L, "自定义共享表"));
            } else if ("physical".equals(obj.getTableType())) {
                obj.setTableType(SystemEnv.getHtmlLabelName(128926L, "自定义独立表"));
            } else if ("vform".equals(obj.getTableType())) {
                obj.setTableType(SystemEnv.getHtmlLabelName(107904L, "虚拟表"));
            }
        }
        //设置表单关联的视图页面
        QueryWrapper<ViewDesignerPO> queryWrapper = new QueryWrapper<>();
        // Page ids come from the object's non-deleted view designers that have both a page and an
        // object id.
        queryWrapper.lambda().eq(ViewDesignerPO::getTenantKey, user.getTenantKey()).eq(ViewDesignerPO::getDeleteType, 0).in(ViewDesignerPO::getObjId, objIds);
        List<ViewDesignerPO> viewDesignerPOList = this.viewDesignerBaseService.list(queryWrapper);
        if (Util.isNotEmpty(viewDesignerPOList)) {
            Map<Long, List<ViewDesignerPO>> viewGroup = viewDesignerPOList.stream().filter(e -> Util.isNotEmpty(e.getPageId()) && Util.isNotEmpty(e.getObjId())).collect(Collectors.groupingBy(ViewDesignerPO::getObjId));
            for (Obj obj : objs) {
                List<ViewDesignerPO> viewDesigners = viewGroup.get(obj.getId());
                if (Util.isNotEmpty(viewDesigners)) {
                    List<String> pageIds = viewDesigners.stream().map(e -> Util.null2String(e.getPageId())).collect(Collectors.toList());
                    obj.setPageIds(pageIds);
                }
            }
        }
        return objs;
    }

    @Override
    public List<EditableListSimpleDto> getEditableListByObj(Long objId, SimpleEmployee user) {
        List<EditableListSimpleDto> result = new ArrayList<>();
        QueryWrapper<ListPO> qw = this.listBaseService.initQueryWrapper(user.getTenantKey());
        // Selects the object's lists of every editable multi-list type, ordered by id.
        qw.lambda().in(ListPO::getMultiNlistType, Arrays.asList(EditableListMultiNlistTypeEnum.values())).eq(ListPO::getObjId, objId)
                .orderByAsc(ListPO::getId);
        List<ListPO> lists = this.listBaseService.list(qw);
        if (Util.isEmpty(lists)) {
            return result;
        }
        //获取视图的设计信息
        List<ViewDesignerPO> viewDesigners = this.ebNListUtil.getViewDesignerListByViewIds(lists.stream().map(BaseEntity::getId).collect(Collectors.toList()), user);
        Map<Long, ViewDesignerPO> viewDesignerMap = Util.toMap(viewDesigners, ViewDesignerPO::getViewId, e -> e);
        for (ListPO listInfo : lists) {
            EditableListSimpleDto simpleDto = new EditableListSimpleDto();
            simpleDto.setType(listInfo.getMultiNlistType());
            simpleDto.setObjId(objId);
            simpleDto.setViewId(listInfo.getId());
            // A labelled name is resolved through SystemEnv with the stored name as fallback.
            if (Util.isNotEmpty(listInfo.getNameLabelId())) {
                simpleDto.setViewName(SystemEnv.getHtmlLabelName(listInfo.getNameLabelId(), listInfo.getName()));
            } else {
                simpleDto.setViewName(listInfo.getName());
            }
            //设置pageId跟CompId
            ViewDesignerPO viewDesigner = viewDesignerMap.get(listInfo.getId());
            // Page and PC component ids are set only when a view designer exists; viewType is
            // always "nListView".
            if (Util.isNotEmpty(viewDesigner)) {
                simpleDto.setPageId(viewDesigner.getPageId());
                simpleDto.setCompId(EbNListUtil.getCompIdByTerminalType(viewDesigner, TerminalType.PC));
            }
            result.add(simpleDto);
            simpleDto.setViewType("nListView");
        }
        return result;
    }

    private void changeLayoutMultiId(ObjUnionForm objForm, SimpleEmployee employee) {
        Map<String, Object> dataMap = objForm.getData();
        if (dataMap == null) {
            return;
        }
        String layoutType = Util.null2String(dataMap.get("layoutType"));
        // Only page layouts are changed; form layouts or a missing data map are left as they are.
        if (!"pageLayout".equals(layoutType)) {
            return;
        }
        Long layoutid = Util.getLongValue(dataMap.get("layoutMultiId"));
        PageLayout pageLayout = pageLayoutService.getPageLayoutById(layoutid, employee);
        if (pageLayout != null) {
            Long pageId = pageLayout.getPageId();
            // An empty page id keeps the layout id, so layoutMultiId is never blanked.
            pageId = Util.isEmpty(pageId) ? layoutid : pageId;
            dataMap.put("layoutMultiId", Util.null2String(pageId));
        }
    }
}
