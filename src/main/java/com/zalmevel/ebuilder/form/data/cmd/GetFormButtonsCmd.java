package com.zalmevel.ebuilder.form.data.cmd;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.SerializationUtils;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.common.module.app.enums.TerminalType;
import com.zalmevel.ebuilder.form.base.cmd.monitorlist.CheckMonitorRightCmd;
import com.zalmevel.ebuilder.form.base.contants.EbdfEncryptShareType;
import com.zalmevel.ebuilder.form.base.contants.ObjConstants;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.entity.list.LikeInfoDTO;
import com.zalmevel.ebuilder.form.base.entity.monitorlist.MonitorRightEntity;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.app.AppUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.data.Data;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.datasecurity.share.EbEncryptShareDetail;
import com.zalmevel.ebuilder.form.common.entity.layout.pagelayout.enums.LayoutTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.data.dao.data.CommonDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.dto.SimpleEbdfData;
import com.zalmevel.ebuilder.form.data.service.impl.data.DataServiceImpl;
import com.zalmevel.ebuilder.form.data.utils.ButtonActionUtil;
import com.zalmevel.ebuilder.form.data.utils.ModuleRightUtil;
import com.zalmevel.ebuilder.form.data.utils.WfUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.datasecurity.share.dao.EbEncryptShareDetailDao;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import com.zalmevel.ebuilder.form.sdk.utils.button.TodoEntityUtil;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.my.api.watch.sdk.MyWatchService;
import com.zalmevel.print.bean.dto.setting.PrintSettingsDto;
import com.zalmevel.print.core.service.PrtCommonService;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Spring singleton whose only fields, besides the static logger, are injected collaborators, so
 * concurrent getButtons calls share nothing but those beans.
 */
@Component
public class GetFormButtonsCmd {
    private static final Logger logger = LoggerFactory.getLogger(GetFormButtonsCmd.class);

    /**
     * Source of configured buttons: called with an array of ButtonType groups, the object id, a
     * record id (empty for unsaved data) and a layout kind of "add_form", "show_form" or
     * "edit_form"; it also supplies the vform buttons.
     */
    @Autowired
    @Qualifier("ebuilderform_EbCommonEbuilderButtonSetServiceImpl")

    private ButtonService buttonService;

    /**
     * Decides whether the acting employee may create records of the object, which gates the
     * new-card buttons and the copy button for unsaved data.
     */
    @Autowired
    private PermissionUtils permissionUtils;

    /**
     * Reads record summaries, follow state, like counts and system field values; every query here
     * is scoped by tenant key.
     */
    @Autowired
    private DataDao dataDao;

    /**
     * Loads the form object by id and tenant; a null result or a non-zero status makes getButtons
     * return null.
     */
    @Autowired
    private ObjDao objDao;

    @Autowired
    private EbuilderFlowForFormRPCService ebuilderFlowForFormService;

    @Autowired
    private EmployeeUtil employeeUtil;

    /**
     * Attaches action data to buttons; it receives the original request map, and its returned list
     * replaces the list passed in.
     */
    @Autowired
    private ButtonActionUtil buttonActionUtil;

    @Autowired
    private AppUtil appUtil;

    @Autowired
    private DataLogUtil logUtil;

    /**
     * Tells whether encrypted sharing is on for a record, which decides whether a mattersForward
     * button gets encrypted-forward handling.
     */
    @Autowired
    private EbdfEncryptHelper encryptHelper;

    /**
     * Supplies the object's encrypted share settings; a share type equal to
     * EbdfEncryptShareType.all renames the forward button outright instead of splitting it.
     */
    @Autowired
    private EbEncryptShareDetailDao encryptShareDetailDao;

    /**
     * Produces the button set for records bound to a flow in status 3 or 4; its result map carries
     * them under "buttons".
     */
    @Autowired
    private WfUtil wfUtil;

    /**
     * Grants read access either through a module or associated-authorization check or through
     * getAgreeRight; either grant adds data_read to the permission list.
     */
    @Autowired
    private ModuleRightUtil moduleRightUtil;
    /**
     * Resolves the object id from a record id when objId is absent, and loads a record from live
     * rows or from deleted rows for recycle-bin entry.
     */
    @Autowired
    private CommonDataDao commonDataDao;
    /**
     * Computes the read, create, update and delete permission names for a record outside monitor
     * mode.
     */
    @Autowired
    private DataServiceImpl dataServiceImpl;
    /**
     * Checks whether the "prints" module is displayed for the tenant; print buttons need it.
     */
    @Autowired
    private BaseEnvInfoService baseEnvInfoService;
    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    @Qualifier("permissSpecificService")
    private PermissSpecificService permissSpecificService;

    @Autowired
    private MyWatchService myWatchService;
    @Autowired
    private TodoEntityUtil todoEntityUtil;
    /**
     * Its checkIsFlowCard answer decides whether viewWorkflow buttons survive filterButton.
     */
    @Autowired
    private EbuilderFlowForFormRPCService formRPCService;
    /**
     * In monitor mode supplies the read, update and delete flags and the custom button ids the
     * monitor may use.
     */
    @Autowired
    private CheckMonitorRightCmd checkMonitorRightCmd;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    /**
     * Reports whether printing is enabled on mobile; filterButton treats a failing check as
     * disabled.
     */
    @Autowired
    PrtCommonService prtCommonService;
    /**
     * Applies the last two filters of getButtons, on viewWorkflow buttons and on edit buttons when
     * a flow is triggered.
     */
    @Autowired
    private ButtonUtil buttonUtil;

    /**
     * Returns the sorted button list, or null when the object is missing or has a non-zero status,
     * or when the record belongs to another object outside new-card mode. "type" selects the view
     * kind: "1" takes the new-card path, "0" fetches show_form buttons and "2" edit_form buttons.
     * "user" must be a SimpleEmployee and present, and "fromRecycle" must be "true" or "false" for
     * record buttons to be built.
     */
    public List<ButtonWithAction> getButtons(Map<String, Object> params) {
        List<ButtonWithAction> buttons = new ArrayList<>();

        // A non-empty "otherOperator" must be numeric text stored as a String, since the cast and
        // Long.valueOf throw otherwise; an empty value leaves it null.
        Long otherOperator = null;
        if (!StringUtils.isEmpty(params.get("otherOperator"))) {
            otherOperator = Long.valueOf((String) params.get("otherOperator"));
        }
        SimpleEmployee user = (SimpleEmployee) params.get("user");
        // A missing or unparseable objId becomes 0, which triggers the lookup from dataId below.
        Long objId = Util.getLongValue(Util.null2String(params.get("objId")), 0L);
        String dataId = Util.null2String(params.get("dataId"));
        String fromMatter = Util.null2String(params.get("fromMatter"));//是否是从待办事宜进入
        boolean associatedAuthorization = Util.equals("1", Util.null2String(params.get("associatedAuthorization")));//是否授权
        //原始的模块,appId,dataId
        String objectModule = Util.null2String(params.get("objectModule"));
        String fromRecycle = Util.null2String(params.get("fromRecycle"));//是否从回收站进入
        String objectId = Util.null2String(params.get("objectId"));
        String objectAppId = Util.null2String(params.get("objectAppId"));
        String layoutTypeStr = Util.null2String(params.get("layoutType"));
        LayoutTypeEnum layoutType = LayoutTypeEnum.getLayoutType(layoutTypeStr);
        // A caller that names both a source object id and its module is treated as coming from a
        // matter, so the module right check below runs for view type "0" even without fromMatter.
        if (!Util.isEmpty(objectId) && !Util.isEmpty(objectModule)) {
            fromMatter = "1";
        }
        // When acting for another operator, a copy of the user carries that operator's id and the
        // extra flag; the copy is used only for the create-permission check, and every other call
        // still uses the real user.
        SimpleEmployee extraSimpleEmployee = user;
        if (Objects.nonNull(otherOperator)) {
            SimpleEmployee tempExtra = new SimpleEmployee();
            BeanUtils.copyProperties(user, tempExtra);
            tempExtra.setId(otherOperator);
            tempExtra.setExtra(true);
            extraSimpleEmployee = tempExtra;
        }
        String tenantKey = user.getTenantKey();
        // Example: with objId absent and dataId "501", the object id comes from record 501's row;
        // if dataId is also empty the lookup runs with 0.
        if (objId == 0) {
            objId = Util.getLongValue(commonDataDao.getObjIdByDataId(Util.getLongValue(dataId, 0L), tenantKey), 0L);
        }
        Obj curObj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // A vform object changes three later steps: the new-card path opens even without create
        // permission, reserved button keys are dropped there, and vform buttons are appended for
        // existing records.
        boolean isVform = VformUtil.checkVformByObj(curObj);
        String formDataId = Util.null2String(params.get("formDataId"));
        String type = Util.null2String(params.get("type"));
        // Monitor mode applies only to view or edit: isMonitor "1" with type "1" gives false, so
        // new cards never use monitor rights.
        boolean isMonitor = Util.null2String(params.get("isMonitor")).equals("1") && (type.equals("0") || type.equals("2"));
        // Falls back to "0" when absent; the terminal type and the mobile-only rewrites below key
        // off the value "1".
        String isMobile = Util.null2String(Util.null2String(params.get("isMobile")), "0");
        Obj obj;
        if (isVform) {
            obj = objDao.selectByPrimaryKey(objId, tenantKey);
        } else {
            obj = curObj;
        }
        // Returns null rather than an empty list, so callers must handle null; the final sorting
        // and filters are skipped as well.
        if (obj == null || obj.getStatus() != 0) return null;

        boolean isFromRecycle = "true".equals(fromRecycle);
        SimpleEbdfData simpleData;
        // The record summary is read from the object's own table when its table type is physical,
        // built in memory for vform objects, and read through the generic lookup otherwise; the
        // last argument is null for recycle-bin entry and 0 otherwise.
        if ("physical".equalsIgnoreCase(obj.getTableType())) {
            simpleData = dataDao.getSimpleDataBeanByDataIdForPhysical(obj.getTableName(), Util.getLongValue(dataId, 0L),
                    tenantKey, isFromRecycle ? null : 0);
        } else if ("vform".equalsIgnoreCase(obj.getTableType())) {
            // The in-memory summary carries the requested objId, so the ownership check below
            // passes for vform objects, and it is marked as not a flow record.
            simpleData = new SimpleEbdfData();
            simpleData.setObjId(objId);
            simpleData.setIsFlow(0);
        } else {
            simpleData = dataDao.getSimpleDataBeanByDataId(Util.getLongValue(dataId, 0L), tenantKey,
                    isFromRecycle ? null : 0);
        }
        // A missing record becomes an empty summary whose object id then reads as 0.
        if (Util.isEmpty(simpleData)) {
            simpleData = new SimpleEbdfData();
        }
        Long dataObjId = Util.getLongValue(simpleData.getObjId(), 0L);
        // Example: objId 12 with a record owned by object 34, or with no record at all (dataObjId
        // 0), returns null for types "0" and "2"; type "1" skips the check because a new card has
        // no record yet.
        if (!dataObjId.equals(objId) && !"1".equals(type)) {
            return null;
        }

        // Auto-save needs the object-wide switch plus, for new (type "1") and edit (type "2")
        // layouts, that layout's own switch; other types use the object-wide switch alone. When
        // on, manual save buttons are stripped further down.
        boolean isAutoSave = ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getAutoSave());
        if ("1".equals(type)) {
            isAutoSave = isAutoSave && ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getAutoSaveNewLayout());
        } else if ("2".equals(type)) {
            isAutoSave = isAutoSave && ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getAutoSaveEditLayout());
        }
        boolean quickEdit = ObjConstants.AUTO_SAVE_STATUS.ON.equals(obj.getQuickEdit());
        //这里添加新建按钮 三个级别的权限
        boolean canCreate = permissionUtils.checkCreatePermissionForCard(Objects.nonNull(otherOperator), extraSimpleEmployee, objId);

        // Stays null when absent and is passed on inside the GetButtonDto together with the
        // terminal type.
        Long layoutId = params.get("layoutId") == null ? null : Util.getLongValue(params.get("layoutId"));
        TerminalType terminalType = Util.equals("1", isMobile) ? TerminalType.MOBILE : TerminalType.PC;

        Boolean relateApproval = false;

        GetButtonDto getButtonDto = new GetButtonDto(false, false, false, false, layoutId, terminalType);
        // && binds tighter than ||: the new-card path runs when both dataId and formDataId are
        // empty, or whenever type is "1" even if ids are given.
        if (com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(dataId) && com.zalmevel.ebuilder.form.common.utils.StringUtils.isEmpty(formDataId)
                || type.equals("1")) {//新建卡片的按钮
            // Without create permission a non-vform object gets no buttons from this path, so the
            // final list is empty.
            if (canCreate || isVform) { //vform页面根据ds控制这里不能进入
                //如果直连流程不显示这个新建的按钮中的"保存并新建"
                ButtonType[] buttonTypes = layoutType == LayoutTypeEnum.pageLayout ?
                        new ButtonType[]{ButtonType.CUSTOM}
                        : new ButtonType[]{ButtonType.FORM_ADD, ButtonType.CUSTOM, ButtonType.GOVERN};
                List<ButtonWithAction> buttonWithActions = new ArrayList<>();
                buttonWithActions.addAll(buttonService.getButtonWithActions(buttonTypes, objId,
                        dataId, "add_form", user, getButtonDto));

                if (relateApproval) {
                    buttonWithActions = buttonWithActions.stream().filter(buttonWithAction -> buttonWithAction.getId() != null && !Util.null2String(buttonWithAction.getButtonKey()).equals("saveAndCreate")).collect(Collectors.toList());
                }
                // For vform objects, buttons whose key appears in ButtonKey.BUTTON_KEY are
                // removed; a null key is compared as an empty string.
                if (isVform) {
                    buttonWithActions = buttonWithActions.stream()
                            .filter(e -> !ButtonKey.BUTTON_KEY.contains(Util.null2String(e.getButtonKey())))
                            .collect(Collectors.toList());
                }
                // Mobile action rewriting runs before handerActions, so the action handler
                // receives the reordered and repointed actions.
                if ("1".equals(isMobile)) {
                    handleButtonWithActions(buttonWithActions);
                }
                //给按钮添加上按钮行为数据
                buttonWithActions = buttonActionUtil.handerActions(params, buttonWithActions, user);
                // With auto-save on, the tempSave, saveAndCopy and saveAndCreate keys are removed
                // after actions are attached.
                if (isAutoSave) {
                    buttonWithActions = filterButtonActions(buttonWithActions, Arrays.asList("tempSave", "saveAndCopy", "saveAndCreate"));
                }
                buttons.addAll(buttonWithActions);
            }
        } else {
            //已存在卡片，进入各种查看态 ,编辑态

            boolean objectDataRight = false;
            boolean moduleDataRight = false;
            // Read access can come from a module or associated-authorization grant, checked only
            // for view type "0" entered from a matter or with authorization, and otherwise from
            // getAgreeRight as a fallback.
            if (type.equals("0") && (fromMatter.equals("1") || associatedAuthorization)) {
                String fieldId = Util.null2String(params.get("fieldId"));
                if (associatedAuthorization) {
                    // With associated authorization the record to check comes from "modeDataId",
                    // replacing any objectId the caller passed.
                    objectId = Util.null2String(params.get("modeDataId"));
                }
                moduleDataRight = moduleRightUtil.getModuleDataRight(associatedAuthorization, fieldId, obj, dataId, objectId, objectModule, objectAppId, user);
            }
            if (moduleDataRight) {
                objectDataRight = moduleDataRight;
            } else {
                objectDataRight = moduleRightUtil.getAgreeRight(dataId, user);
            }
            // Record loading: fromRecycle "false" reads live rows; "true" reads deleted rows and
            // falls back to live rows, setting fromNotDelete; any other value, including absent,
            // leaves data null so only vform buttons can be added.
            Data data = null;
            //如果是从回收站进来的,需要校验下,查询的数据是否为真的被删除了
            Boolean fromNotDelete = false;
            if ("false".equals(fromRecycle)) {
                data = commonDataDao.getDataByDataId(user.getTenantKey(), objId, Util.getLongValue(dataId));
            } else if ("true".equals(fromRecycle)) {
                data = commonDataDao.getDeleteDataByDataId(user.getTenantKey(), objId, Util.getLongValue(dataId));
                if (Util.isEmpty(data)) {
                    data = commonDataDao.getDataByDataId(user.getTenantKey(), objId, Util.getLongValue(dataId));
                    //这里说明数据是真的未删除.
                    fromNotDelete = true;
                }
            }
            // For vform objects the record-based buttons are skipped even when data exists; only
            // the vform buttons further down are added.
            if (!isVform && data != null) {    //如果是流程的话,还有流程的按钮

                // A non-empty flow id with flow status "3" or "4" routes the record to workflow
                // buttons; flow status must then be non-null, since equals is called on it. Any
                // other case falls through to the data-status buttons.
                String flowId = Util.null2String(data.getFlowId());
                String flow_status = data.getFlowStatus();
                String id = Util.null2String(data.getId());
                //包含相同的流程,且流程是审批或者归档中.则,流程优先
                if (!Util.isEmpty(flowId) && (flow_status.equals("3") || flow_status.equals("4"))) {
                    //从待办,发起,打开流程都会提交到这个来.wf的按钮和rpc通用的按钮
                    Map<String, Object> result = wfUtil.getWfInfo(obj, Util.getLongValue(dataId, 0L), user, type, objectDataRight, fromMatter, quickEdit, isMobile.equals("1"), isMonitor, params);
                    // Since data is non-null only for "true" or "false", this holds exactly for a
                    // record found among deleted rows. Trace: "true" with fromNotDelete false
                    // enters; "true" with fromNotDelete true gives (false || false) and takes the
                    // else; "false" fails the first test.
                    if (!"false".equals(fromRecycle) && (!fromNotDelete || !"true".equals(fromRecycle))) {
                        if ("true".equals(fromRecycle) && !fromNotDelete) {
                            //添加删除和还原的按钮.
                            ButtonWithAction restore_button = new ButtonWithAction();
                            restore_button.setButtonKey("restore");
                            restore_button.setHidden(false);
                            restore_button.setId("restore");
                            restore_button.setName(SystemEnv.getHtmlLabelName(190462L, "还原"));
                            restore_button.setShowPosition(JSONArray.parseArray("[\'rightTop\']"));

                            List<ButtonAction> restoreActions = new ArrayList<>();
                            ButtonAction restoreButtonAction = new ButtonAction();
                            restoreButtonAction.setId(-1L);
                            restoreButtonAction.setButtonId(-1L);
                            restoreButtonAction.setActionType("restore");
                            restoreButtonAction.setEnable(1);
                            restoreActions.add(restoreButtonAction);
                            restore_button.setActions(restoreActions);

                            ButtonWithAction remove_button = new ButtonWithAction();
                            remove_button.setButtonKey("remove");
                            remove_button.setHidden(false);
                            remove_button.setId("remove");
                            remove_button.setName(SystemEnv.getHtmlLabelName(190463L, "彻底删除"));
                            remove_button.setShowPosition(JSONArray.parseArray("[\'rightTop\']"));

                            List<ButtonAction> removeActions = new ArrayList<>();
                            ButtonAction removeButtonAction = new ButtonAction();
                            removeButtonAction.setId(-1L);
                            removeButtonAction.setButtonId(-1L);
                            removeButtonAction.setActionType("remove");
                            removeButtonAction.setEnable(1);
                            removeActions.add(removeButtonAction);
                            remove_button.setActions(removeActions);


                            List<ButtonWithAction> newButtons = new ArrayList<>();
                            newButtons.add(remove_button);
                            newButtons.add(restore_button);
                            buttons.addAll(newButtons);
                        }
                    } else {
                        //流程数据
                        List<ButtonWithAction> newButtons = buttonActionUtil.handerActions(params, (List<ButtonWithAction>) result.get("buttons"), user);
                        if (isAutoSave) {
                            newButtons = filterButtonActions(newButtons, Arrays.asList("editSave"));
                        }
                        buttons.addAll(newButtons);
                    }
                } else {
                    // dataStatus "0" selects the unsaved-record set and "1" the saved-record set;
                    // any other value leaves the list empty. The flow-create flag below forces
                    // "0".
                    String dataStatus = com.zalmevel.ebuilder.form.common.utils.StringUtils.toString(data.getDataStatus());
                    boolean fromDoFlowCreateSaveAction = Boolean.parseBoolean(Util.null2String(params.get("fromDoFlowCreateSaveAction")));
                    if (fromDoFlowCreateSaveAction) {
                        //流程创建卡片返回时数据会被修改为保存状态所以数据变更记录需要特殊处理
                        dataStatus = "0";
                    }
                    List<String> permissions;
                    List<Long> mRightbuttonIds;
                    // Monitor mode builds permission names from the monitor right result instead
                    // of the permission service and keeps the custom button ids the monitor may
                    // press.
                    if (isMonitor) {

                        permissions = new ArrayList<>();
                        MonitorRightEntity monitorRightResult = checkMonitorRightCmd.getMonitorRightResult(data.getId(), obj, type, user);
                        if (monitorRightResult.isDataRead()) {
                            permissions.add("data_read");
                        }
                        if (monitorRightResult.isDataUpdate()) {
                            permissions.add("data_update");
                        }
                        if (monitorRightResult.isDataDelete()) {
                            permissions.add("data_delete");
                        }
                        mRightbuttonIds = monitorRightResult.getButtonIds();


                    } else {
                        // Outside monitor mode no custom button ids are collected; only the
                        // monitor filters read this list.
                        mRightbuttonIds = new ArrayList<>();
                        permissions = dataServiceImpl.getPermissions(MapUtil.constructMap(
                                "data_status", data.getDataStatus(),
                                "creator", data.getCreator(),
                                "id", data.getId(),
                                "otherOperator", otherOperator
                        ), obj, isMonitor, user,
                                DataPermissionTypeEnum.data_read,
                                DataPermissionTypeEnum.data_create,
                                DataPermissionTypeEnum.data_update,
                                DataPermissionTypeEnum.data_delete);
                    }
                    // A read grant from module rights or approval appends data_read, and only when
                    // it is not already present.
                    if (!permissions.contains("data_read") && objectDataRight) permissions.add("data_read");
                    boolean isQuickEdit = false;
                    List<ButtonWithAction> buttonWithActions = new ArrayList<>();
                    // Same test as in the workflow branch: true only for a record found among
                    // deleted rows; the condition before handerActions below is its complement.
                    if (!"false".equals(fromRecycle) && (!fromNotDelete || !"true".equals(fromRecycle))) {
                        if ("true".equals(fromRecycle) && !fromNotDelete) {
                            //添加删除和还原的按钮.
                            ButtonWithAction restore_button = new ButtonWithAction();
                            restore_button.setButtonKey("restore");
                            restore_button.setHidden(false);
                            restore_button.setId("restore");
                            restore_button.setName(SystemEnv.getHtmlLabelName(190462L, "还原"));
                            restore_button.setShowPosition(JSONArray.parseArray("[\'rightTop\']"));

                            List<ButtonAction> restoreActions = new ArrayList<>();
                            ButtonAction restoreButtonAction = new ButtonAction();
                            restoreButtonAction.setId(-1L);
                            restoreButtonAction.setButtonId(-1L);
                            restoreButtonAction.setActionType("restore");
                            restoreButtonAction.setEnable(1);
                            restoreActions.add(restoreButtonAction);
                            restore_button.setActions(restoreActions);

                            ButtonWithAction remove_button = new ButtonWithAction();
                            remove_button.setButtonKey("remove");
                            remove_button.setHidden(false);
                            remove_button.setId("remove");
                            remove_button.setName(SystemEnv.getHtmlLabelName(190463L, "彻底删除"));
                            remove_button.setShowPosition(JSONArray.parseArray("[\'rightTop\']"));

                            List<ButtonAction> removeActions = new ArrayList<>();
                            ButtonAction removeButtonAction = new ButtonAction();
                            removeButtonAction.setId(-1L);
                            removeButtonAction.setButtonId(-1L);
                            removeButtonAction.setActionType("remove");
                            removeButtonAction.setEnable(1);
                            removeActions.add(removeButtonAction);
                            remove_button.setActions(removeActions);


                            List<ButtonWithAction> newButtons = new ArrayList<>();
                            newButtons.add(remove_button);
                            newButtons.add(restore_button);
                            buttons.addAll(newButtons);
                        }
                    } else {
                        //添加关注取消关注埋点和待办发起待办的埋点
                        boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, tenantKey);
                        // Module switches are read once per tenant and reused for every button in
                        // the loop below.
                        boolean enableIMMoudle = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.im, tenantKey);
                        boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, tenantKey);
                        // For unsaved data the add, show and edit groups are fetched without a
                        // record id, merged in edit, add, show order, and cut down to editSave,
                        // tempSave, delete and saveAndCopy buttons that have an id.
                        if ("0".equals(dataStatus)) {
                            //dataStatus == 0 未保存的表单数据
                            //可编辑，编辑并保存，暂存，删除，另存
                            List<ButtonWithAction> addFormButtons = buttonService.getButtonWithActions(new ButtonType[]{ButtonType.FORM_ADD}, objId, "", "add_form", user, getButtonDto);
                            List<ButtonWithAction> showFormButtons = buttonService.getButtonWithActions(new ButtonType[]{ButtonType.FORM_SHOW}, objId, "", "show_form", user, getButtonDto);
                            List<ButtonWithAction> editFormButtons = buttonService.getButtonWithActions(new ButtonType[]{ButtonType.FORM_EDIT}, objId, "", "edit_form", user, getButtonDto);
                            buttonWithActions.addAll(editFormButtons);
                            buttonWithActions.addAll(addFormButtons);
                            buttonWithActions.addAll(showFormButtons);
                            buttonWithActions = buttonWithActions
                                    .stream()
                                    .filter(buttonWithAction -> buttonWithAction.getId() != null &&
                                            (buttonWithAction.getButtonKey().equals("editSave") ||
                                                    buttonWithAction.getButtonKey().equals("tempSave") ||
                                                    buttonWithAction.getButtonKey().equals("delete") ||
                                                    buttonWithAction.getButtonKey().equals("saveAndCopy")
                                            )
                                    )
                                    .collect(Collectors.toList());
                            //处理关注按钮埋点

                            if (!isMonitor) {
                                //加入监控右键情况下，不显示待办按钮
                                ButtonType[] buttonTypes = new ButtonType[]{ButtonType.FOLLOW, ButtonType.TODOBTN};
                                buttonWithActions.addAll(buttonService.getButtonWithActions(buttonTypes, objId, dataId, "add_form", user, getButtonDto));
                                // followed is true when at least one follow row exists for the
                                // employee and the loaded record's id.
                                boolean followed = dataDao.existsFollowData(user.getEmployeeId(), id, user.getTenantKey()) > 0;
                                boolean setTodo = false;
                                if (enableTodoModule) {
                                    setTodo = todoEntityUtil.isSetTodo(Util.getLongValue(id), obj, user);
                                }
                                for (ButtonWithAction button : buttonWithActions) {
                                    // Example: followed true hides "follow" and leaves "unfollow";
                                    // watch module off hides every follow button; IM module off
                                    // hides mattersForward. handleTodoBtnHidden receives this
                                    // value and returns the final one.
                                    boolean hidden = (followed && button.getButtonKey().equals("follow")) ||
                                            (!followed && button.getButtonKey().equals("unfollow")) ||
                                            (!enableMyModule && ButtonUtils.isFollowButton(button.getButtonKey())) ||
                                            (!enableIMMoudle && button.getButtonKey().equals("mattersForward"));
                                    hidden = todoEntityUtil.handleTodoBtnHidden(button.getButtonKey(), enableTodoModule, setTodo, hidden);
                                    button.setHidden(hidden);
                                    // An absent custom parameter map is replaced by a new one and
                                    // written back, so each button leaves the loop with a non-null
                                    // map.
                                    Map<String, Object> buttonCustomParm = button.getButtonCustomParm() == null ? new HashMap<>() : button.getButtonCustomParm();
                                    if ("todoListBtn".equalsIgnoreCase(button.getButtonKey()) || "todoBtn".equalsIgnoreCase(button.getButtonKey())) {
                                        Map<String, Object> todoInfo = todoEntityUtil.getTodoEntityInfo(Util.getLongValue(dataId), obj, user);
                                        todoInfo.put("content", Util.null2String(data.getName()));
                                        buttonCustomParm.put("todoInfo", todoInfo);
                                    }
                                    button.setButtonCustomParm(buttonCustomParm);

                                }

                            } else {
                                // Monitor mode keeps save-type buttons only with data_update and
                                // delete only with data_delete. Example: permissions [data_read,
                                // data_delete] leave only delete.
                                buttonWithActions = buttonWithActions
                                        .stream()
                                        .filter(buttonWithAction ->
                                                ((buttonWithAction.getButtonKey().equals("editSave") ||
                                                        buttonWithAction.getButtonKey().equals("tempSave") ||
                                                        buttonWithAction.getButtonKey().equals("saveAndCopy")

                                                ) && permissions.contains("data_update")) ||
                                                        (buttonWithAction.getButtonKey().equals("delete") && permissions.contains("data_delete"))

                                        )
                                        .collect(Collectors.toList());
                            }
                            //加入权限是加入监控不显示另存按钮
                            if (canCreate && !isMonitor) {
                                ButtonType[] buttonTypeForCopy = new ButtonType[]{ButtonType.COPY};
                                buttonWithActions.addAll(buttonService.getButtonWithActions(buttonTypeForCopy, objId, dataId, "show_form", user, getButtonDto));
                            }

                            if (isAutoSave) {
                                buttonWithActions = filterButtonActions(buttonWithActions, Arrays.asList("tempSave", "saveAndCopy", "saveAndCreate"));
                            }
                        } else if ("1".equals(dataStatus)) {
                            //dataStatus == 1 已保存过的表单数据
                            if (type.equals("0")) {
                                // Monitor view keeps custom buttons (empty key) only when their id
                                // is among the monitor's button ids, delete with data_delete and
                                // edit with data_update; && binds tighter than || in the filter.
                                // Outside monitor mode a page layout shows only custom buttons and
                                // other layouts go through getButtonsByPermission.
                                if (isMonitor) {
                                    ButtonType[] buttonTypes = new ButtonType[]{ButtonType.FORM_SHOW, ButtonType.CUSTOM};
                                    buttonWithActions = buttonService.getButtonWithActions(buttonTypes, objId, dataId, "show_form", user, getButtonDto);
                                    buttonWithActions = buttonWithActions.stream().filter(buttonWithAction -> Util.isEmpty(buttonWithAction.getButtonKey()) && mRightbuttonIds.contains(Util.getLongValue(buttonWithAction.getId()))
                                            || permissions.contains("data_delete") && Util.null2String(buttonWithAction.getButtonKey()).equals("delete")
                                            || permissions.contains("data_update") && Util.null2String(buttonWithAction.getButtonKey()).equals("edit")
                                    ).collect(Collectors.toList());
                                } else {
                                    //页面布局不展示页面布局按钮

                                    buttonWithActions = layoutType == LayoutTypeEnum.pageLayout ? buttonService.getButtonWithActions(new ButtonType[]{ButtonType.CUSTOM},
                                            objId, dataId, "show_form", user, getButtonDto)
                                            : getButtonsByPermission(obj, dataId, user, isMobile, id, permissions, isMonitor, getButtonDto);
                                }

                                //isQuickEdit && dataStatus == 1 双击进入编辑态
                                if (isQuickEdit) {
                                    buttonWithActions = buttonWithActions.stream().filter(buttonWithAction -> !Util.null2String(buttonWithAction.getButtonKey()).equals("edit")).collect(Collectors.toList());
                                    List<ButtonWithAction> editButtons = getEditButtons(objId, dataId, user, permissions, isAutoSave, getButtonDto);
                                    List<String> buttonIds = buttonWithActions.stream().map(ButtonWithAction::getId).collect(Collectors.toList());
                                    editButtons = editButtons.stream().filter(editButton -> !buttonIds.contains(editButton.getId()) && !Util.null2String(editButton.getButtonKey()).equals("goBack") && !Util.null2String(editButton.getButtonKey()).equals("cancel")).collect(Collectors.toList());
                                    buttonWithActions.addAll(editButtons);
                                    buttonWithActions = buttonWithActions.stream().sorted(Comparator.comparing(ButtonWithAction::getShowOrder, Comparator.nullsFirst(Integer::compareTo))).collect(Collectors.toList());
                                }
                            } else if (type.equals("2")) {
                                // Monitor edit keeps granted custom buttons plus editSave and
                                // cancel without checking data_update; outside monitor mode a page
                                // layout gets custom edit-form buttons and other layouts get
                                // getEditButtons.
                                if (isMonitor) {
                                    ButtonType[] buttonTypes = new ButtonType[]{ButtonType.FORM_EDIT, ButtonType.CUSTOM};
                                    buttonWithActions = buttonService.getButtonWithActions(buttonTypes, objId, dataId, "edit_form", user, getButtonDto);
                                    buttonWithActions = buttonWithActions.stream().filter(buttonWithAction -> Util.isEmpty(buttonWithAction.getButtonKey()) && mRightbuttonIds.contains(Util.getLongValue(buttonWithAction.getId()))
                                            || Util.null2String(buttonWithAction.getButtonKey()).equals("editSave")
                                            || Util.null2String(buttonWithAction.getButtonKey()).equals("cancel")
                                    ).collect(Collectors.toList());
                                } else {
                                    //页面布局不展示页面布局按钮
                                    buttonWithActions = layoutType == LayoutTypeEnum.pageLayout ? buttonService.getButtonWithActions(new ButtonType[]{ButtonType.CUSTOM},
                                            objId, dataId, "edit_form", user, getButtonDto) : getEditButtons(objId, dataId, user, permissions, isAutoSave, getButtonDto);
                                }

                            }
                            // On mobile the share button is removed from saved-record buttons
                            // only.
                            if (isMobile.equals("1")) {
                                buttonWithActions = buttonWithActions.stream().filter(b -> !Util.null2String(b.getButtonKey()).equals("share")).collect(Collectors.toList());
                            }
                        }
                    }
                    // Live records only: mobile rewriting and action attachment run on the built
                    // list before it joins the result, while recycle-bin buttons were added
                    // directly above.
                    if ("false".equals(fromRecycle) || (fromNotDelete && "true".equals(fromRecycle))) {
                        if ("1".equals(isMobile)) {
                            handleButtonWithActions(buttonWithActions);
                        }
                        buttonWithActions = buttonActionUtil.handerActions(params, buttonWithActions, user);
                        buttons.addAll(buttonWithActions);
                    }
                }
            }
            // Vform buttons are appended for any existing-card request on a vform object, whether
            // or not a record was found; they get actions but no mobile rewrite.
            if (isVform) {
                List<ButtonWithAction> vformButtons = buttonService.getVformButtons(objId, dataId, getButtonDto, user);
                vformButtons = buttonActionUtil.handerActions(params, vformButtons, user);
                buttons.addAll(vformButtons);
            }
        }

        //给按钮排序
        buttons = buttons
                .stream()
                .sorted(Comparator.comparing(e -> Util.emptyOr(e.getShowOrder(), 999999)))
                .collect(Collectors.toList());
        // The sort above puts buttons without a show order last by reading them as 999999, and it
        // is stable, so equal orders keep insertion order; filterButton then drops buttons whose
        // feature is off for the tenant.
        buttons = filterButton(buttons, user, isMobile);
        //默认不展示我的查看审批
        buttons = buttonUtil.filterViewWorkflowButton(buttons, user, obj);
        //处理触发流程隐藏编辑按钮
        buttons = buttonUtil.hideEditBtnForTrigger(buttons, type, formDataId);
        return buttons;
    }

    private List<ButtonWithAction> filterViewWorkflowButton(List<ButtonWithAction> buttons, SimpleEmployee user, Obj obj) {
        try {
            buttons = buttons.stream().filter(buttonWithAction -> {
                String buttonKey = Util.null2String(buttonWithAction.getButtonKey());
                if (Util.equalsIgnoreCase(buttonKey, "viewWorkflow")) {
                    return ebCommonlistUtil.getAssociatedApproval(user, Util.getLongValue(obj.getFormId()), false) && ebuilderFlowForFormService.checkIsFlowCard(user);
                }
                return true;
            }).collect(Collectors.toList());
        } catch (Exception e) {
            logger.error("filterViewWorkflowButton:异常{}", e);
        }
        return buttons;
    }

    private List<ButtonWithAction> filterButton(List<ButtonWithAction> buttons, SimpleEmployee user, String isMobile) {
        buttons = buttons.stream().filter(buttonWithAction -> {
            String buttonKey = Util.null2String(buttonWithAction.getButtonKey());
            if ("batchPrint".equals(buttonKey) || "print".equals(buttonKey)) {
                Boolean mobilePrintEnable = false;
                // The mobile print check runs for each print button, even on desktop; an exception
                // is logged and counts as disabled. Example: isMobile "1" with a failing check
                // drops print even when the prints module is on.
                try {
                    mobilePrintEnable = prtCommonService.checkMobilePrintEnable(new PrintSettingsDto(), user);
                } catch (Exception e) {
                    logger.error("checkMobilePrintEnableError:", e);
                }
                return (!Util.getBooleanValue(isMobile) || mobilePrintEnable) && baseEnvInfoService.checkDisplayModule("prints",
                        user.getTenantKey());
            } else if (Util.equalsIgnoreCase("follow", buttonKey) || Util.equalsIgnoreCase("unfollow", buttonKey)) {
                return ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());
            } else if ("todoBtn".equalsIgnoreCase(buttonKey) || "todoListBtn".equalsIgnoreCase(buttonKey)) {
                return ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, user.getTenantKey());
            } else if ("viewWorkflow".equalsIgnoreCase(buttonKey)) {
                return formRPCService.checkIsFlowCard(user);
            }
            return true;
        }).collect(Collectors.toList());
        return buttons;
    }

    private void handleButtonWithActions(List<ButtonWithAction> buttonWithActions) {
        for (ButtonWithAction buttonWithAction :
                buttonWithActions) {
            List<ButtonAction> actions = buttonWithAction.getActions();
            ButtonAction workflowAction = new ButtonAction();
            // Each removal is followed by i-- so the element shifted into slot i is examined next.
            // Trace: [A workflow, B plain] removes A, i returns to 0, B stays, then A' is
            // appended, giving [B, A']. With several workflow actions only the last one taken out
            // is re-added.
            for (int i = 0; i < actions.size(); i++) {
                // A non-empty url must be JSON object text, since parseObject throws otherwise.
                JSONObject url = JSONObject.parseObject(Util.null2String(actions.get(i).getUrl()));
                if (url != null) {
                    JSONObject page = (JSONObject) url.get("page");
                    if (Objects.nonNull(page)) {
                        if ("NewContactRecord".equals(page.get("pageId")) && "SYSTEMPAGE".equals(page.get("pageType"))) {
                            actions.remove(i);
                            i--;
                        }
                        if ("WORKFLOW".equals(page.get("pageType")) && !"AllMobile".equals(page.get("pageId"))) {
                            workflowAction = actions.get(i);
                            actions.remove(i);
                            i--;
                        }
                    }
                }
            }
            // When nothing was taken out, workflowAction is the blank action created above with no
            // url, and the null check keeps it from being appended.
            JSONObject workflowUrl = JSONObject.parseObject(Util.null2String(workflowAction.getUrl()));
            if (workflowUrl != null) {
                JSONObject page = (JSONObject) workflowUrl.get("page");
                // page is present here because only actions with a page object were taken out.
                page.put("pageId", "todo");
                page.put("pageName", SystemEnv.getHtmlLabelName(190259L, "流程审批"));
                workflowUrl.put("name", SystemEnv.getHtmlLabelName(190259L, "流程审批"));
                workflowUrl.put("page", page);
                workflowAction.setUrl(workflowUrl.toString());
                actions.add(workflowAction);
            }
            buttonWithAction.setActions(actions);
        }
    }

    /**
     * Returns a new list without buttons whose key is in excludeButtonKeys; the input list is not
     * changed, and buttons with a null key are kept unless the list contains null.
     */
    private List<ButtonWithAction> filterButtonActions(List<ButtonWithAction> buttonWithActions, List<String> excludeButtonKeys) {
        return buttonWithActions.stream().filter(n -> !excludeButtonKeys.contains(n.getButtonKey())).collect(Collectors.toList());
    }

    private List<ButtonWithAction> getEditButtons(Long objId, String dataId, SimpleEmployee user, List<String> permissions,
                                                  boolean isAutoSave,
                                                  GetButtonDto getButtonDto) {
        //可编辑，编辑并保存，暂存，删除，另存
        ButtonType[] buttonTypes = new ButtonType[]{
                ButtonType.FORM_EDIT, ButtonType.CUSTOM, ButtonType.GOVERN, ButtonType.COPY, ButtonType.MATTERFORWARD,
                ButtonType.MESSAGERECEIVERSET, ButtonType.EXTERNALSHARE, ButtonType.EXPORTPDF, ButtonType.COPYURL, ButtonType.FOLLOW,
                ButtonType.EXPORTPDF, ButtonType.GROUPCHAT, ButtonType.TODOBTN, ButtonType.LIKEBTN, ButtonType.PREVORNEXT
        };
        List<ButtonWithAction> buttonWithActions = buttonService.getButtonWithActions(buttonTypes, objId, dataId, "edit_form", user, getButtonDto);
        List<ButtonWithAction> showFormButtons = buttonService.getButtonWithActions(new ButtonType[]{ButtonType.FORM_SHOW}, objId, dataId, "edit_form", user, getButtonDto);
        List<String> editButtons = Arrays.asList("follow", "unfollow", "delete", "print", "share", "exportPDF", "copy", "todoBtn", "todoListBtn", "issueGroupChat", "likeBtn", "disLikeBtn", "prevData", "nextData"
        );
        // Show-form buttons are limited to the listed keys, so view-only keys such as edit stay
        // out of the edit layout.
        showFormButtons = showFormButtons.stream().filter(showFormButton -> editButtons.contains(showFormButton.getButtonKey())).collect(Collectors.toList());
        buttonWithActions.addAll(showFormButtons);
        // editSave needs data_update, copy and mattersForward need data_create, delete needs
        // data_delete, and a button without an id is dropped. Example: [data_read, data_update]
        // keeps editSave but drops copy, mattersForward and delete.
        buttonWithActions = buttonWithActions.stream()
                .filter(buttonWithAction -> buttonWithAction.getId() != null &&
                        ((permissions.contains("data_update")) ||
                                !buttonWithAction.getButtonKey().equals("editSave")) &&
                        ((permissions.contains("data_create")) ||
                                !buttonWithAction.getButtonKey().equals("copy")) &&
                        ((permissions.contains("data_create")) ||
                                !buttonWithAction.getButtonKey().equals("mattersForward")) &&
                        ((permissions.contains("data_delete")) ||
                                !buttonWithAction.getButtonKey().equals("delete")))
                .collect(Collectors.toList());
        // With auto-save the goBack button is added first and editSave and cancel are removed
        // afterwards; goBack's key is not in the removed set, so it survives.
        if (isAutoSave) {
            buttonWithActions.add(generateGoBackButton());
            buttonWithActions = filterButtonActions(buttonWithActions, Arrays.asList("editSave", "cancel"));
        }
        //处理关注按钮埋点
        boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());
        boolean enableIMMoudle = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.im, user.getTenantKey());
        boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, user.getTenantKey());
        boolean setTodo = false;
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        if (enableTodoModule) {
            setTodo = todoEntityUtil.isSetTodo(Util.getLongValue(dataId), obj, user);
        }

        boolean followed = dataDao.existsFollowData(user.getEmployeeId(), dataId, user.getTenantKey()) > 0;
        // Like counts are read even when no like button is present; an empty count result gives
        // zeros.
        LikeInfoDTO likeInfoDTO = getLikeInfoByDataId(Util.getLongValue(dataId), objId, user);
        EbEncryptShareDetail encryptShareDetail = encryptShareDetailDao.getShareDetail(user.getTenantKey(), null, objId);
        EbdfData ebdfData = Optional.ofNullable(Util.getLongValue(dataId) > 0 ? dataDao.getSystemFieldValueById(Util.getLongValue(dataId), user.getTenantKey()) : null).orElse(new EbdfData());
        for (ButtonWithAction button : buttonWithActions) {
            boolean hidden = (followed && button.getButtonKey().equals("follow")) ||
                    (!followed && button.getButtonKey().equals("unfollow")) ||
                    (!enableMyModule && ButtonUtils.isFollowButton(button.getButtonKey())) ||
                    (!enableIMMoudle && button.getButtonKey().equals("mattersForward")
                    );
            hidden = todoEntityUtil.handleTodoBtnHidden(button.getButtonKey(), enableTodoModule, setTodo, hidden);
            button.setHidden(hidden);
            if ("likeBtn".equals(button.getButtonKey())) {
                button.setLikeInfo(likeInfoDTO.getLikeInfo());
                button.setLikeNum(likeInfoDTO.getLikeCount());
            } else if ("disLikeBtn".equals(button.getButtonKey())) {
                button.setLikeInfo(likeInfoDTO.getLikeInfo());
                button.setLikeNum(likeInfoDTO.getDislikeCount());
            }
            Map<String, Object> buttonCustomParm = button.getButtonCustomParm() == null ? new HashMap<>() : button.getButtonCustomParm();
            if ("todoListBtn".equalsIgnoreCase(button.getButtonKey()) || "todoBtn".equalsIgnoreCase(button.getButtonKey())) {
                Map<String, Object> todoInfo = todoEntityUtil.getTodoEntityInfo(Util.getLongValue(dataId), obj, user);
                todoInfo.put("content", Util.null2String(ebdfData.getName()));
                buttonCustomParm.put("todoInfo", todoInfo);
            }
            button.setButtonCustomParm(buttonCustomParm);
            //处理加密转发
            if ("mattersForward".equals(button.getButtonKey()) && encryptHelper.isDataEncryptShareEnable(user.getTenantKey(), Util.getLongValue(dataId))) {
                if (EbdfEncryptShareType.all.getShareType().equals(encryptShareDetail.getShareType())) {
                    button.setButtonKey("encryptForward");
                    continue;
                }
                // Otherwise the button keeps its key and gets two serialized deep copies as
                // children, a plain forward and an encrypted forward. The copies are taken after
                // hidden state and custom parameters are set, so both carry them, and before
                // setChildren, so neither has children; ButtonWithAction must be Serializable.
                ButtonWithAction matterForwardButton = SerializationUtils.clone(button);
                ButtonWithAction encryptForwardButton = SerializationUtils.clone(button);
                encryptForwardButton.setButtonKey("encryptForward");
                encryptForwardButton.setName(SystemEnv.getHtmlLabelName(190465L, "加密转发"));
                button.setChildren(Arrays.asList(matterForwardButton, encryptForwardButton));
            }
        }
        return buttonWithActions;
    }


    /**
     * Builds a fresh goBack button on each call, shaped like the recycle-bin buttons: id and key
     * "goBack", right-top position and one enabled action with id -1.
     */
    private ButtonWithAction generateGoBackButton() {
        ButtonWithAction back_button = new ButtonWithAction();
        back_button.setButtonKey("goBack");
        back_button.setHidden(false);
        back_button.setId("goBack");
        back_button.setName(SystemEnv.getHtmlLabelName(190464L, "返回"));
        back_button.setShowPosition(JSONArray.parseArray("[\'rightTop\']"));

        List<ButtonAction> backActions = new ArrayList<>();
        ButtonAction backButtonAction = new ButtonAction();
        backButtonAction.setId(-1L);
        backButtonAction.setButtonId(-1L);
        backButtonAction.setActionType("goBack");
        backButtonAction.setEnable(1);
        backActions.add(backButtonAction);
        back_button.setActions(backActions);
        return back_button;
    }

    private List<ButtonWithAction> getButtonsByPermission(Obj obj, String dataId, SimpleEmployee user, String isMobile, String id, List<String> permissions, boolean isMonitor, GetButtonDto getButtonDto) {
        Long objId = obj.getId();
        List<ButtonWithAction> buttonWithActions;
        if (isMonitor) {
            ButtonType[] buttonTypes = new ButtonType[]{ButtonType.FORM_SHOW, ButtonType.PREVORNEXT};
            buttonWithActions = buttonService.getButtonWithActions(buttonTypes, objId, dataId, "show_form", user, getButtonDto);
            buttonWithActions = buttonWithActions.stream()
                    .filter(buttonWithAction -> buttonWithAction.getId() != null &&
                            (permissions.contains("data_delete")) && Util.null2String(buttonWithAction.getButtonKey()).equals("delete"))
                    .collect(Collectors.toList());
        } else {
            ButtonType[] buttonTypes = new ButtonType[]{
                    ButtonType.FORM_SHOW, ButtonType.CUSTOM, ButtonType.GOVERN,
                    ButtonType.FOLLOW, ButtonType.LIKEBTN, ButtonType.COPY, ButtonType.MATTERFORWARD,
                    ButtonType.MESSAGERECEIVERSET, ButtonType.EXTERNALSHARE, ButtonType.PREVORNEXT, ButtonType.EXPORTPDF,
                    ButtonType.TODOBTN, ButtonType.COPYURL, ButtonType.GROUPCHAT
            };
            buttonWithActions = buttonService.getButtonWithActions(buttonTypes, objId, dataId, "show_form", user, getButtonDto);
            if (isMobile.equals("1")) {
                // Walks from the end so a removal never shifts an element still to be visited.
                for (int i = buttonWithActions.size() - 1; i >= 0; i--) {
                    String buttonKey = Util.null2String(buttonWithActions.get(i).getButtonKey());
                    if (buttonKey.equals("cancel")) {
                        buttonWithActions.remove(i);
                    }
                }
            }
            // copy needs data_create, edit needs data_update, delete needs data_delete, and a null
            // id removes the button. Example: [data_read, data_update] keeps edit and drops copy
            // and delete.
            Predicate<ButtonWithAction> removeButtonPredicate = buttonWithAction ->
                    buttonWithAction.getId() != null &&
                            ((permissions.contains("data_create")) || !buttonWithAction.getButtonKey().equals("copy")) &&
                            ((permissions.contains("data_update")) || !buttonWithAction.getButtonKey().equals("edit")) &&
                            ((permissions.contains("data_delete")) || !buttonWithAction.getButtonKey().equals("delete"));
            //处理按钮埋点已关注取消关注.
            boolean followed = dataDao.existsFollowData(user.getEmployeeId(), id, user.getTenantKey()) > 0;
            LikeInfoDTO likeInfoDTO = getLikeInfoByDataId(Util.getLongValue(dataId), objId, user);
            buttonWithActions = buttonWithActions.stream().filter(removeButtonPredicate).collect(Collectors.toList());
            EbEncryptShareDetail encryptShareDetail = encryptShareDetailDao.getShareDetail(user.getTenantKey(), null, objId);
            boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());
            boolean enableIMMoudle = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.im, user.getTenantKey());
            boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, user.getTenantKey());
            boolean setTodo = false;
            if (enableTodoModule) {
                setTodo = todoEntityUtil.isSetTodo(Util.getLongValue(id), obj, user);
            }
            EbdfData ebdfData = Optional.ofNullable(Util.getLongValue(id) > 0 ? dataDao.getSystemFieldValueById(Util.getLongValue(id), user.getTenantKey()) : null).orElse(new EbdfData());
            for (ButtonWithAction button : buttonWithActions) {
                boolean hidden = (followed && button.getButtonKey().equals("follow")) ||
                        (!followed && button.getButtonKey().equals("unfollow")) ||
                        (!enableMyModule && ButtonUtils.isFollowButton(button.getButtonKey())) ||
                        (!enableIMMoudle && button.getButtonKey().equals("mattersForward")
                        );
                hidden = todoEntityUtil.handleTodoBtnHidden(button.getButtonKey(), enableTodoModule, setTodo, hidden);
                button.setHidden(hidden);
                if ("likeBtn".equals(button.getButtonKey())) {
                    button.setLikeInfo(likeInfoDTO.getLikeInfo());
                    button.setLikeNum(likeInfoDTO.getLikeCount());
                } else if ("disLikeBtn".equals(button.getButtonKey())) {
                    button.setLikeInfo(likeInfoDTO.getLikeInfo());
                    button.setLikeNum(likeInfoDTO.getDislikeCount());
                }
                Map<String, Object> buttonCustomParm = button.getButtonCustomParm() == null ? new HashMap<>() : button.getButtonCustomParm();
                if ("todoListBtn".equalsIgnoreCase(button.getButtonKey()) || "todoBtn".equalsIgnoreCase(button.getButtonKey())) {
                    Map<String, Object> todoInfo = todoEntityUtil.getTodoEntityInfo(Util.getLongValue(dataId), obj, user);
                    todoInfo.put("content", Util.null2String(ebdfData.getName()));
                    buttonCustomParm.put("todoInfo", todoInfo);
                }
                button.setButtonCustomParm(buttonCustomParm);
                // Same forwarding rule as in getEditButtons: the "all" share type renames the
                // button, any other type gives it plain and encrypted forward children.
                if ("mattersForward".equals(button.getButtonKey()) && encryptHelper.isDataEncryptShareEnable(user.getTenantKey(), Util.getLongValue(dataId))) {
                    if (EbdfEncryptShareType.all.getShareType().equals(encryptShareDetail.getShareType())) {
                        button.setButtonKey("encryptForward");
                        continue;
                    }
                    ButtonWithAction matterForwardButton = SerializationUtils.clone(button);
                    ButtonWithAction encryptForwardButton = SerializationUtils.clone(button);
                    encryptForwardButton.setButtonKey("encryptForward");
                    encryptForwardButton.setName(SystemEnv.getHtmlLabelName(190465L, "加密转发"));
                    button.setChildren(Arrays.asList(matterForwardButton, encryptForwardButton));
                }
            }
        }
        return buttonWithActions;
    }

    /**
     * Combines the record's like and dislike counts with the employee's own like state. When
     * getLikeNums returns nothing, both counts are 0, likeInfo is -1 and queryIsLike is not
     * called.
     */
    private LikeInfoDTO getLikeInfoByDataId(Long dataId, Long objId, SimpleEmployee user) {
        LikeInfoDTO likeInfoDTO;
        String tenantKey = user.getTenantKey();
        likeInfoDTO = dataDao.getLikeNums(dataId, tenantKey);
        if (Util.isNotEmpty(likeInfoDTO)) {
            // The employee's like state is read with both record and object id and stored as
            // likeInfo on the count result.
            int isLike = dataDao.queryIsLike(dataId, objId, user.getEmployeeId(), tenantKey);
            likeInfoDTO.setLikeInfo(isLike);
        } else {
            likeInfoDTO = new LikeInfoDTO();
            likeInfoDTO.setLikeCount(0);
            likeInfoDTO.setDislikeCount(0);
            likeInfoDTO.setLikeInfo(-1);
        }
        return likeInfoDTO;
    }


}
