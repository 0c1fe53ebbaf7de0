/*
 * Creates the Obj record that backs an imported form and the configuration around it. The
 * createObjWithForm overloads funnel into the six-argument version, which checks the field and
 * tenant form limits, fills an Obj with defaults, inserts it, publishes an add event, builds
 * system field indexes and registers a data-log table; the FormImportParam overloads also write an
 * e-log entry. The remaining methods each take that Obj, or the form's layout version, with the
 * acting employee to sync fields, mark the PC layout non-system, set up permissions, build the
 * default list, and initialise buttons and associations.
 */
package com.zalmevel.ebuilder.form.remote.util;

import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.common.form.layout.FormLayoutVersion;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.param.FormImportParam;
import com.zalmevel.common.form.physical.dao.FormTableDao;
import com.zalmevel.common.form.physical.entity.FormTable;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.common.security.util.SecurityUtil;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.ebform.blc.data.datalog.EbFormDataLogComponent;
import com.zalmevel.ebuilder.form.base.ebform.blc.tableindex.EbFormTableIndexManager;
import com.zalmevel.ebuilder.form.base.service.field.FieldService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.obj.EbuilderTenantUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.FormUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.entity.list.List;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.service.association.SystemAssociationService;
import com.zalmevel.ebuilder.form.ebform.field.EbCommonEbFormFieldChangeMonitor;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
public class EbCommonEbFormImportHelper {

    public static final Logger logger = LoggerFactory.getLogger(EbCommonEbFormImportHelper.class);

    @Autowired
    private FieldService fieldService;
    @Autowired
    private EbuilderTenantUtil ebuilderTenantUtil;
    @Autowired
    private ObjDao objDao;
    @Autowired
    private PermissionUtils permissionUtils;
    /**
     * The qualifiers select these three beans by name, not by type alone.
     */
    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;
    @Qualifier("PermissionServiceImpl")
    @Autowired
    private PermissionService permissionService;
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")
    @Autowired
    private ButtonService buttonService;
    @Autowired
    private SystemAssociationService systemAssociationService;
    @Autowired
    private ObjService objService;
    @Autowired
    private FormService formService;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;
    @Autowired
    private BaseEnvInfoService baseEnvInfoService;
    @Autowired
    private FormTableDao formTableDao;
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private EbCommonEbFormFieldChangeMonitor ebFormFieldChangeMonitor;
    @Autowired
    private EbFormTableIndexManager ebFormTableIndexManager;
    @Autowired
    private FormUtil formUtil;
    @Autowired
    private EbFormDataLogComponent ebFormDataLogComponent;

    /**
     * 新建表单，添加对象
     *
     * @param appId
     * @param param
     * @param formLayoutVersion
     * @param employee
     * @return
     */
    public Obj createObjWithForm(Long appId, FormImportParam param, FormLayoutVersion formLayoutVersion, SimpleEmployee employee) {
        // Passes a null show name, so the show name is left to Util.emptyOr together with the form
        // name.
        return createObjWithForm(appId, param, formLayoutVersion, employee, null);
    }

    /**
     * Reads groupId and editableView from the import's custom map, creates the Obj, then writes
     * the e-log entry with the new Obj's ID, so the log always follows the insert.
     */
    public Obj createObjWithForm(Long appId, FormImportParam param, FormLayoutVersion formLayoutVersion, SimpleEmployee employee, String objShowName) {
        Form form = param.getForm();
        Map<String, Object> customParam = param.getCustomParam();
        // When Util.isEmpty finds the custom map empty the group is -1; otherwise the groupId
        // entry is converted through its string form.
        Long groupId = Util.isEmpty(customParam) ? -1l : Util.getLongValue(Util.null2String(customParam.get("groupId")));
        Boolean editableView = customParam == null ? null : Util.getBooleanValue(Util.null2String(customParam.get("editableView")));
        String objType = "";
        // editableView is null when the custom map is null, so it is tested before unboxing; only
        // true makes the object an editview.
        if(editableView!=null && editableView){
            objType = "editview";
        }
        Obj obj = createObjWithForm(form, appId, employee, objShowName,groupId,objType);
        // 记录e-log日志
        writeCreateObjLog(obj.getId(), param, employee);
        return obj;
    }

    /**
     * Five-argument form with an empty objType, giving an ordinary object.
     */
    public Obj createObjWithForm(Form form, Long appId, SimpleEmployee employee, String objShowName,Long groupId) {
        return createObjWithForm(form, appId, employee, objShowName, groupId, "");
    }

    /**
     * Checks the limits, fills and inserts the Obj, then publishes it and builds its indexes and
     * data-log table; it writes no e-log entry itself, so callers that need one must call
     * writeCreateObjLog.
     */
    public Obj createObjWithForm(Form form, Long appId, SimpleEmployee employee, String objShowName,Long groupId,String objType) {
        //4.验证配置是否合法
        if (!form.isPhysicalTable()) {
            Integer count = fieldService.getCount(employee, form.getId());
            if (count > 100) {
                throw new AppException("字段数量不能大于100");
            }
        }
        //1.查询租户表单数, 验证表单数量是否小于可用表单数
        String tenantKey = employee.getTenantKey();
        // When checkFormCount fails for the tenant, a default message is built first and replaced
        // by a lookup in the employee's language and tenant; if that lookup throws, the error is
        // logged and the default message is thrown instead.
        if (!ebuilderTenantUtil.checkFormCount(tenantKey)) {
            String throwMsg = SystemEnv.getHtmlLabelName(190061, "您的团队通过") + "e-Builder" + SystemEnv.getHtmlLabelName(190062, "构建的表单数已超过购买的数量") + "，" + SystemEnv.getHtmlLabelName(190063, "请联系客服购买") + "!";
            try {
                throwMsg = SystemEnv.getHtmlLabelName(81914, I18nLanguageUtil.getLangId(employee.getEmployeeId()), employee.getTenantKey(), SystemEnv.getHtmlLabelName(190061, "您的团队通过") + "e-Builder" + SystemEnv.getHtmlLabelName(190062, "构建的表单数已超过购买的数量") + "，" + SystemEnv.getHtmlLabelName(190063, "请联系客服购买") + "!");
            } catch (Exception e) {
                logger.error("error", e);
            }
            throw new AppException(throwMsg);
        }
        Obj obj = new Obj();
        // The Obj takes the form's target ID as its own ID, so the later event, index, data-log
        // and permission steps all key on that value.
        obj.setId(form.getTargetId());
        obj.setAppId(appId);
        obj.setAutoSave(0);
        obj.setDnEnable("0");
        obj.setEnableComment(1);
        obj.setGroupId(groupId);
        obj.setIsAdvance(false);
        obj.setMatterIcon("Icon-e-builder-o");
        obj.setMatterRightPass(0);
        obj.setMatterSingle(0);
        obj.setName(form.getName());
        obj.setOpenMatter(0);
        obj.setQuickEdit(0);
        obj.setShowName(Util.emptyOr(objShowName, form.getName()));
        obj.setStatus(Byte.valueOf("0"));
        // A physical form must already have a FormTable row; its table name becomes the Obj's
        // table name, while other forms leave it unset here.
        if (form.isPhysicalTable()) {
            obj.setTableType("physical");
            FormTable formTable = formTableDao.getByFormId(form.getId(), employee);
            obj.setTableName(formTable.getTableName());
        }
        obj.setTenantKey(tenantKey);
        obj.setCreator(employee.getEmployeeId());
        obj.setOrder(0);
        obj.setCreateTime(DateUtils.getCurrentTimestamp());
        obj.setObjType(objType);
        // These display settings apply only to editview objects, which come from editableView in
        // the import path.
        if("editview".equals(objType)){
            obj.setHiddenFormTitle(1);
            obj.setReadCardMatter(2);
            obj.setIsHiddenHeader(1);
        }
        // 公有云部署时，默认公开权限表
        if (Util.null2String(baseEnvInfoService.getDeployEnv()).equals("public")) {
            obj.setPublicRightTable(1);
        }
        String permissionId = "";
        // If the permission ID lookup throws, the Obj is saved with an empty permission ID.
        try{
            permissionId = permissionUtils.getPermissionId(tenantKey);
        }catch (Exception e){
        }
        obj.setPermissionId(permissionId);
        //2.保存中间表
        obj.setFormId(Util.null2String(form.getId()));
        SecurityUtil.sqlCheck(obj.getTableName());
        obj.setFullSearch("1");
        // The insert precedes publishing the add event, creating system field indexes and
        // registering the data-log table, each of which receives this Obj.
        objDao.insertSelective(obj);
        ObjUtil.publish(obj, employee, EventBusMessageType.add);
        this.ebFormTableIndexManager.createSysFieldIndexs(obj, employee.getTenantKey());
        this.ebFormDataLogComponent.addDatalogTableName(obj.getAppId(), obj.getId(), employee);
        return obj;
    }

    /**
     * 同步字段
     *
     * @param formLayoutVersion
     * @param employee
     */
    public void syncFields(FormLayoutVersion formLayoutVersion, SimpleEmployee employee) {
        // Defaults isFromManager to false.
        syncFields(formLayoutVersion, employee, false);
    }

    /**
     * 将表单PC端布局更新为非系统布局
     *
     * @param formLayoutVersion
     * @param employee
     */
    public void updateFormLayoutVersion(FormLayoutVersion formLayoutVersion, SimpleEmployee employee) {
        Long formId = formLayoutVersion.getForm().getId();
        // Only the PC terminal layout is marked non-system; the form comes from the layout
        // version.
        formUtil.updateLayoutIsSys(formId, TerminalType.PC, false, employee, true);
    }

    /**
     * 同步字段
     *
     * @param formLayoutVersion
     * @param employee
     * @param isFromManager
     */
    public void syncFields(FormLayoutVersion formLayoutVersion, SimpleEmployee employee, Boolean isFromManager) {
        // The change monitor runs before the sync, and both it and the sync receive an empty
        // change list along with the layout's form.
        ebFormFieldChangeMonitor.after(new ArrayList<>(), formLayoutVersion.getForm().getId(),employee);
        fieldService.syncFieldsForNewLayout(employee, formLayoutVersion, new ArrayList<>(), isFromManager);
    }

    /**
     * Copies the employee into a fresh SimpleEmployee with Spring BeanUtils for the creator
     * permissions, builds tenant info, creates the ebdf_data permission table under the key
     * derived from the Obj's permission ID, and then grants creator permissions on the Obj with
     * OpenEnum.ALL.
     */
    public void savePermssion(Obj obj, SimpleEmployee employee) {
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        BeanUtils.copyProperties(employee, simpleEmployee);
        UserUtils.buildTenantInfo(employee.getTenantKey(), employee.getEmployeeId());
        String permissionKey = permissionUtils.getPermissionKey(obj.getPermissionId());
        try {
            // A failure creating the permission table is only logged, so creator permissions are
            // still added.
            permissSpecificService.createPermissionTable("ebdf_data", permissionKey);
        } catch (Exception e) {
            logger.error("创建权限表失败", e);
        }
        permissionService.addCreatorPermissions(simpleEmployee, obj.getId(), new TPSearchDto(obj.getThirdPartyFlag(), OpenEnum.ALL));
    }

    /**
     * Creates the default list for the Obj, records its ID on the Obj, then loads the form's sync
     * fields, filters them for multi physical tables and syncs them into that list.
     */
    public List generateDefaultList(Long formId, Obj obj, SimpleEmployee employee) {
        List defaultList = objService.createDefaultList(obj.getId(), obj.getName(), employee, TPSearchDto.systemConfig);
        obj.setDefaultListId(Util.null2String(defaultList.getId()));
        // java.util.List is written out because the imported List is the ebuilder list entity.
        java.util.List<Field> allSyncFields = fieldDao.getSyncFields(formId);
        allSyncFields = multiPhysicalTableService.filterFields(allSyncFields, formId, employee);
        objService.syncDefaultList(obj.getId(), employee, allSyncFields);
        return defaultList;
    }

    /**
     * Buttons are initialised before the base associations; both use the Obj's third-party flag
     * with OpenEnum.ALL.
     */
    public void generateSystemConfig(Obj obj, SimpleEmployee employee) {
        generateButton(obj, employee);
        systemAssociationService.initAssociationsBase(obj, obj.getAppId(), employee, new TPSearchDto(obj.getThirdPartyFlag(), OpenEnum.ALL));
    }

    public void generateButton(Obj obj, SimpleEmployee employee) {
        buttonService.initButtonsBase(obj.getId(), employee, null, new TPSearchDto(obj.getThirdPartyFlag(), OpenEnum.ALL));

    }

    /**
     * Writes an e-log create entry for the Obj: operate type 1 with a localized create-form label,
     * the form name as target, and the client IP from the import param.
     */
    public void writeCreateObjLog(Long objId, FormImportParam param, SimpleEmployee employee) {
        //记录结构日志
        LoggerContext loggerContext = new LoggerContext();
        ElogUtils.initRpcInfo(loggerContext);
        loggerContext.setModuleName("form");
        loggerContext.setFunctionName("obj");
        loggerContext.setTargetId(Util.null2String(objId));
        loggerContext.setGroupId("Obj");
        String tenantKey = employee.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(employee.getEmployeeId());
        loggerContext.setGroupNameLabel(SystemEnv.getHtmlLabelName(212591, languageId, tenantKey, "表单"));
        loggerContext.setOperator(Util.null2String(employee.getEmployeeId()));
        loggerContext.setOperatorName(employee.getUsername());
        loggerContext.setTenant_key(employee.getTenantKey());
        loggerContext.setOperateType("1");
        loggerContext.setOperateTypeName(SystemEnv.getHtmlLabelName(212579, languageId, tenantKey, "新建表单"));
        loggerContext.setTargetName(param.getFormName());
        loggerContext.setClientIp(param.getClientIp());
        // A new object has no prior state, so the old values map is empty and the new values pair
        // the form name with both the name and title labels.
        Map<String, String> oldValue = new HashMap<>();
        loggerContext.setOldValues(oldValue);
        Map<String, String> newValue = MapUtil.constructMap(SystemEnv.getHtmlLabelName(56300, languageId, employee.getTenantKey(), "表单名称"),
                param.getFormName(),
                SystemEnv.getHtmlLabelName(56301, languageId, employee.getTenantKey(), "表单标题"),
                param.getFormName());
        loggerContext.setNewValues(newValue);
        ebuilderLoggerTemplate.write(loggerContext);
    }
}
