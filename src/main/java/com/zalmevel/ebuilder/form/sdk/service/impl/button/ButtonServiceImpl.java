package com.zalmevel.ebuilder.form.sdk.service.impl.button;

import com.zalmevel.common.authority.service.AuthorityCacheService;
import com.zalmevel.common.baseserver.info.BaseEnvInfoService;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.common.elog.annotation.ElogPrimaryKey;
import com.zalmevel.common.form.data.FormDataService;
import com.zalmevel.common.form.metadata.field.FormFieldService;
import com.zalmevel.common.form.metadata.subform.SubFormService;
import com.zalmevel.common.hrm.cache.HrmConfigSetCache;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.common.i18n.tool.util.I18nLanguageUtil;
import com.zalmevel.ebuilder.form.apprun.service.EbuilderTpaMenuSetDetailService;
import com.zalmevel.ebuilder.form.base.config.EbuilderLoggerTemplate;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.plugin.condition.ConditionEditorDao;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonMul;
import com.zalmevel.ebuilder.form.base.entity.button.EbuilderButtonListVoMul;
import com.zalmevel.ebuilder.form.base.nList.util.NListUtil;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.service.obj.ObjService;
import com.zalmevel.ebuilder.form.base.service.permission.config.PermissionService;
import com.zalmevel.ebuilder.form.base.service.permission.specific.PermissSpecificService;
import com.zalmevel.ebuilder.form.base.service.plugin.condition.ConditionEditorService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.DataLogUtil;
import com.zalmevel.ebuilder.form.base.utils.EmployeeUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ReadStateHelper;
import com.zalmevel.ebuilder.form.base.utils.action.ActionParamsUtil;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetHelper;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.obj.MoveObjUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCommonUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionUtils;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableFieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.base.utils.right.BaseRightUtil;
import com.zalmevel.ebuilder.form.base.utils.right.DataSqlUtil;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.base.utils.EbCache;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonPermission;
import com.zalmevel.ebuilder.form.common.entity.button.EbuilderButtonListVo;
import com.zalmevel.ebuilder.form.common.entity.button.enums.ButtonListShowType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKey;
import com.zalmevel.ebuilder.form.core.dao.button.ButtonBaseDao;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.data.DataService;
import com.zalmevel.ebuilder.form.data.service.esb.EsbActionService;
import com.zalmevel.ebuilder.form.data.service.javaaction.JavaActionService;
import com.zalmevel.ebuilder.form.data.utils.LinkParamUtil;
import com.zalmevel.ebuilder.form.data.utils.PhysicalTableDataUtil;
import com.zalmevel.ebuilder.form.datasecurity.EbdfEncryptHelper;
import com.zalmevel.ebuilder.form.esb.dao.EsbDao;
import com.zalmevel.ebuilder.form.esb.dao.EsbScenePositionDao;
import com.zalmevel.ebuilder.form.esb.service.EsbListService;
import com.zalmevel.ebuilder.form.rpc.EbuilderFlowForFormRPCService;
import com.zalmevel.ebuilder.form.rpc.FileClientRPCService;
import com.zalmevel.ebuilder.form.sdk.controller.bs.init.InitButtonUtil;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonActionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonFsTpaDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonPermissionDao;
import com.zalmevel.ebuilder.form.sdk.dao.button.EbdfListDao;
import com.zalmevel.ebuilder.form.sdk.field.EbFormSDKGetSubForms;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonPermissionService;
import com.zalmevel.ebuilder.form.sdk.service.button.ButtonService;
import com.zalmevel.ebuilder.form.sdk.tips.service.CustomTipsService;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonActionUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonFsUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonLogUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtil;
import com.zalmevel.ebuilder.form.sdk.utils.button.TodoEntityUtil;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.view.list.dao.list.EbCommonListDao;
import com.zalmevel.ebuilder.form.view.list.utils.EbCommonListUtil;
import com.zalmevel.esb.common.sdk.businessForm.service.OutFormService;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.security.user.User;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.google.common.collect.Lists;
import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.elog.annotation.Elog;
import com.zalmevel.common.elog.annotation.ElogPrimaryBean;
import com.zalmevel.common.elog.dto.LoggerContext;
import com.zalmevel.common.elog.util.ElogUtils;
import com.zalmevel.ebuilder.form.base.utils.obj.ObjUtil;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditor;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.enums.ModuleEnum;
import com.zalmevel.ebuilder.form.common.eventbus.enums.EventBusMessageType;
import com.zalmevel.ebuilder.form.base.utils.BaseEntityUtil;
import com.zalmevel.ebuilder.form.common.utils.DateUtils;
import com.zalmevel.ebuilder.form.common.utils.LanguageUtil;
import com.zalmevel.ebuilder.form.common.utils.ModuleUtil;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonFilterShowType;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonType;
import com.zalmevel.ebuilder.form.sdk.dao.button.po.ButtonPO;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyLog;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;
import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParam;
import com.zalmevel.ebuilder.form.base.entity.button.SaveOrUpdateParamMul;
import com.zalmevel.ebuilder.form.base.request.condition.ConditionEditorDelBsRequest;
import com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum;
import com.zalmevel.ebuilder.form.common.exception.AppException;
import com.zalmevel.ebuilder.form.esb.dao.po.ButtonEsbListPO;
import com.zalmevel.ebuilder.form.sdk.utils.button.ButtonUtils;
import java.util.HashMap;
import org.springframework.transaction.annotation.Transactional;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonActionMul;
import com.zalmevel.ebuilder.form.base.request.button.ButtonRequest;
import com.zalmevel.ebuilder.form.common.entity.advancedview.kanban.EbdfKanban;
import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.eblist.enums.EBListType;
import com.zalmevel.ebuilder.form.common.entity.tips.CustomTips;
import com.zalmevel.ebuilder.form.common.utils.MapUtil;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonKeyEnum;
import com.zalmevel.ebuilder.form.common.utils.button.GroupType;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.ebuilder.common.util.JSONUtil;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonWithAction;
import com.zalmevel.ebuilder.form.base.groupchat.dto.GroupChatFieldDTO;
import com.zalmevel.ebuilder.form.base.groupchat.dto.IssueGroupChatDTO;
import com.zalmevel.ebuilder.form.base.groupchat.util.GroupChatUtil;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.request.button.FileAddressRequestMul;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.common.entity.data.EbdfData;
import com.zalmevel.ebuilder.form.common.entity.field.SystemFieldEnum;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyAndDesc;
import com.zalmevel.ebuilder.form.sdk.dto.GetButtonDto;
import java.util.Iterator;
import java.util.Optional;
import java.util.function.Function;
import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.core.toolkit.SerializationUtils;
import com.zalmevel.common.form.metadata.subform.SubForm;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParam;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParamConfigEntity;
import com.zalmevel.ebuilder.form.base.utils.ListComponentKeyUtil;
import com.zalmevel.ebuilder.form.base.utils.action.ActionTypeEnum;
import com.zalmevel.ebuilder.form.client.entity.field.IField;
import com.zalmevel.ebuilder.form.common.entity.action.BaseAction;
import com.zalmevel.ebuilder.form.tag.BatchTagUtil;
import java.util.LinkedHashMap;
import org.jetbrains.annotations.NotNull;
import com.baomidou.mybatisplus.core.toolkit.CollectionUtils;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionCheckDto;
import com.zalmevel.ebuilder.form.base.dto.permission.PermissionParamDto;
import com.zalmevel.ebuilder.form.base.entity.permission.SimpleBaseRight;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.common.entity.permission.DataPermissionTypeEnum;
import com.zalmevel.ebuilder.form.common.entity.permission.Permission;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.OpenEnum;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.sdk.vo.ButtonHideVo;
import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.common.util.RequestParamsHolder;
import com.zalmevel.ebuilder.form.base.entity.obj.VformField;
import com.zalmevel.ebuilder.form.base.utils.permission.PermissionCondParamsUtils;
import com.zalmevel.ebuilder.form.entity.data.CreateDefaultValueRequest;
import com.zalmevel.ebuilder.form.sdk.entity.ButtonActionParseEntity;
import com.zalmevel.teams.core.entity.IdEntity;
import java.util.Comparator;
import java.util.stream.IntStream;
import com.zalmevel.common.form.data.FormData;
import com.zalmevel.ebuilder.form.common.entity.data.FormFieldValue;
import java.util.Collection;
import com.zalmevel.common.form.metadata.complex.ComplexField;
import com.zalmevel.ebuilder.form.common.utils.ComponentKeyUtil;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleEmpItem;
import com.zalmevel.ebuilder.teams.etform.base.query.SimpleItem;
import com.zalmevel.common.form.data.detail.FormSimpleFileObj;
import com.zalmevel.ebuilder.form.fieldinterface.FieldManager;
import com.zalmevel.ebuilder.form.fieldinterface.impl.abstracts.AbsHrmComboSelectFieldService;
import com.zalmevel.eteams.file.client.file.FileObj;
import lombok.extern.slf4j.Slf4j;
import com.zalmevel.common.form.data.detail.FormDataDetail;
import com.zalmevel.common.form.data.text.FormDataText;
import com.zalmevel.authority.api.entity.AuthRole;
import com.zalmevel.common.hrm.cache.HrmGradeComInfo;
import com.zalmevel.common.hrm.cache.HrmPositionComInfo;
import com.zalmevel.common.hrm.dto.matrix.result.HrmMatrixListResult;
import com.zalmevel.ebuilder.form.common.utils.button.ButtonPermissionType;
import com.zalmevel.ebuilder.form.base.utils.Base64Util;
import com.zalmevel.ebuilder.form.common.entity.permission.CodeType;
import com.zalmevel.ebuilder.form.base.request.esb.RunEsbRequest;
import com.zalmevel.ebuilder.form.base.request.javaaction.JavaActionRequest;
import org.apache.commons.collections.MapUtils;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.common.i18n.tool.util.I18nMultilangsetUtil;
import com.zalmevel.ebuilder.form.base.groupchat.enums.GroupChatTypeEnum;
import com.zalmevel.ebuilder.form.base.request.button.ButtonLogRequest;
import com.zalmevel.ebuilder.form.common.utils.button.DataSourceEnum;
import java.sql.Timestamp;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.zalmevel.ebuilder.common.util.SystemVariableUtil;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonBatchSetting;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonCheckFilterVo;
import com.zalmevel.ebuilder.form.base.entity.button.ButtonListDto;
import com.zalmevel.ebuilder.form.base.request.button.ButtonBaseRequest;
import com.zalmevel.ebuilder.form.base.utils.batchsetting.BatchSettingUtils;
import com.zalmevel.ebuilder.form.esb.dto.ButtonEsbListDto;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Spring singleton. All collaborators are field-injected, and the qualified ones pick a specific
 * implementation by bean name. Per-call state lives only in method locals, so concurrent calls
 * share nothing mutable on the instance.
 */
@Service
@AopClass
public class ButtonServiceImpl implements ButtonService, MultilangSetService {

    @Autowired
    private ButtonDao buttonDao;

    @Autowired
    private ButtonActionDao buttonActionDao;

    @Autowired
    private ButtonPermissionDao buttonPermissionDao;

    @Autowired
    private ConditionEditorService conditionEditorService;

    @Autowired
    private ConditionEditorDao conditionEditorDao;

    @Autowired
    private EbuilderLoggerTemplate ebuilderLoggerTemplate;

    @Autowired
    private ButtonLogUtil logUtil;

    @Autowired
    private EmployeeUtil employeeUtil;

    @Autowired
    private ObjService objService;

    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;

    @Autowired
    private ObjDao objDao;
    @Autowired
    private EsbDao esbDao;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private ComInfoCache comInfoCache;
    @Autowired
    private AuthorityCacheService authorityCacheService;
    @Autowired
    private BaseRightUtil baseRightUtil;
    @Autowired
    private EbdfListDao ebdfListDao;
    @Autowired
    private HrmConfigSetCache hrmConfigSetCache;
    @Autowired
    private EbCache baseCache;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private EbdfEncryptHelper encryptHelper;

    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FormDataService formDataService;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private EsbScenePositionDao esbScenePositionDao;

    @Autowired
    private ReadStateHelper readStateHelper;

    @Autowired
    private PermissionUtils permissionUtils;

    @Autowired
    private FileClientRPCService fileClientService;

    @Autowired
    private BaseEnvInfoService baseEnvInfoService;

    @Autowired
    @Qualifier("ButtonPermissionServiceImpl")
    private ButtonPermissionService buttonPermissionService;

    @Autowired
    private OutFormService outFormService;

    @Autowired
    private EsbListService esbListService;

    @Autowired
    @Qualifier("PermissionServiceImpl")
    private PermissionService permissionService;

    @Autowired
    private CustomTipsService customTipsService;

    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    @Autowired
    private LinkParamUtil linkParamUtil;

    @Autowired
    private DataService dataService;

    @Autowired
    @Qualifier("ebuilderform_EbCommonEsbActionServiceImpl")
    private EsbActionService esbActionService;

    @Qualifier("ebuilderform_EbCommonJavaActionServiceImpl")
    @Autowired
    private JavaActionService javaActionService;

    @Qualifier("permissSpecificService")
    @Autowired
    private PermissSpecificService permissSpecificService;

    @Autowired
    private ButtonActionUtil buttonActionUtil;

    @Autowired
    private MoveObjUtil moveObjUtil;

    @Autowired
    private EbCache cache;

    @Autowired
    private PermissionCommonUtil permissionCommonUtil;

    @Autowired
    private TodoEntityUtil todoEntityUtil;

    @Autowired
    private ButtonFsTpaDao buttonFsTpaDao;

    @Autowired
    private ButtonFsUtil buttonFsUtil;

    @Autowired
    private EbuilderTpaMenuSetDetailService detailService;
    @Autowired
    private MutilangSetHelper mutilangSetHelper;
    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private DataLogUtil dataLogUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    @Autowired
    private ActionParamsUtil actionParamsUtil;

    @Autowired
    private EbFormSDKGetSubForms ebFormSDKGetSubForms;
    @Autowired
    private FormFieldService formFieldService;

    @Autowired
    private InitButtonUtil initButtonUtil;
    @Autowired
    private EbuilderFlowForFormRPCService formRPCService;

    @Autowired
    private EbCommonListUtil ebCommonlistUtil;

    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;


    @Autowired
    private DataSqlUtil dataSqlUtil;

    @Autowired
    private NListUtil nListUtil;

    @Autowired
    private ButtonUtil buttonUtil;

    @Autowired
    private SubFormService subFormService;

    @Autowired
    private EbCommonListDao ebCommonEbCommonListDao;

    @Autowired
    private ButtonBaseDao buttonBaseDao;

    @Autowired
    private PhysicalTableDataUtil physicalTableDataUtil;

    // 简单控件 直接取值即可
    public static List<String> SimpleComponentKey = Arrays.asList("NumberComponent", "Money", "DateComponent", "TimeComponent", "Email", "Raty");

    private static final Logger log = LoggerFactory.getLogger(ButtonServiceImpl.class);

    /**
     * 根据objId获取按钮
     */
    @Override
    public EbuilderButtonListVoMul getButtonList(Long objId, String name, User user, Integer current, Integer pageSize, String module, Boolean onlySystem) {
        // This initial value is always replaced by one of the branches below. Only the branch
        // result is copied into the response.
        EbuilderButtonListVo ebuilderButtonListVo = new EbuilderButtonListVo();

        List<ButtonMul> buttonMulList = new ArrayList<>();

        // The module string is matched against the enum descriptions. Any unmatched or null module
        // falls through to the Normal listing.
        if (ButtonListShowType.ThirdBack.getDesc().equals(module)) {
            // The third-party listings always pass false for onlySystem, so the caller's flag only
            // affects the Normal listing.
            ebuilderButtonListVo = handleButtonList(objId, name, user, current, pageSize, buttonMulList, ButtonListShowType.ThirdBack,false);
        } else if (ButtonListShowType.ThirdBefore.getDesc().equals(module)) {
            ebuilderButtonListVo = handleButtonList(objId, name, user, current, pageSize, buttonMulList, ButtonListShowType.ThirdBefore,false);
        } else {
            ebuilderButtonListVo = handleButtonList(objId, name, user, current, pageSize, buttonMulList, ButtonListShowType.Normal,onlySystem);
        }
        // First, properties are copied from the plain VO, including total and vformInfo. Then the
        // data list is overwritten with the multilingual list that handleButtonList filled in
        // through buttonMulList.
        EbuilderButtonListVoMul ebuilderButtonListVoMul = new EbuilderButtonListVoMul();
        BeanUtils.copyProperties(ebuilderButtonListVo, ebuilderButtonListVoMul);
        ebuilderButtonListVoMul.setDatas(buttonMulList);
        return ebuilderButtonListVoMul;
    }

    @Override
    public EbuilderButtonListVoMul getButtonList(@ElogPrimaryKey Long objId, String name, User user, Integer current, Integer pageSize, String module) {
        // This overload defaults onlySystem to false.
        return getButtonList(objId, name, user, current, pageSize, module, false);
    }

    @Override
    public EbuilderButtonListVo getButtonList(@ElogPrimaryKey Long objId, String name, User user, Integer current, Integer pageSize) {
        // The multilingual list passed here is a throwaway. This overload returns only the plain
        // button VO, without multilingual names.
        EbuilderButtonListVo ebuilderButtonListVo = handleButtonList(objId, name, user, current, pageSize, new ArrayList<>(), ButtonListShowType.Normal,false);
        return ebuilderButtonListVo;
    }


    /**
     * buttonMulList is an output parameter. setButtonNameMul appends to it at the end, so callers
     * must pass a mutable list, and they read it after this returns.
     */
    private EbuilderButtonListVo handleButtonList(Long objId, String name, User user,
                                                  Integer current, Integer pageSize,
                                                  List<ButtonMul> buttonMulList,
                                                  ButtonListShowType buttonListShowType,
                                                  Boolean onlySystem) {
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        I18nLanguageUtil.getLangId(userId);

        EbuilderButtonListVo ebuilderButtonListVo = new EbuilderButtonListVo();
        EbuilderButtonListVoMul ebuilderButtonListVoForMul = new EbuilderButtonListVoMul();


        // obj may be null when no record matches the id and tenant. The vform branch checks for
        // that, but the earlier calls receive it as is.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());

        // The page object is handed to the query, and its total is read afterwards. Because of
        // that, the total must be read only after getButtonListForConfig has run.
        Page<Map<String, Object>> page = new Page<>(current, pageSize, true);
        List<Button> buttonList = getButtonListForConfig(page, obj, name, user, current, pageSize, buttonListShowType, onlySystem);

        // 过滤掉不在ButtonKey中的系统按钮
        buttonList = buttonList.stream().filter(button -> ("1".equals(button.getSystem().toString()) && ButtonKey.BUTTON_KEY.contains(button.getButtonKey())) || !"1".equals(button.getSystem().toString()))
                .collect(Collectors.toList());

        // vform表需过滤掉的按钮
        List<String> filterButtonKeys = Collections.singletonList("externalShare");
        //为按钮设置属性
        buttonList = setOtherProperties(obj, user, buttonList);
        // The total is converted through a string so that a null total becomes an int value
        // instead of failing on unboxing.
        int total = Util.getIntValue(Util.null2String(page.getTotal()));
        // Mutations to individual Button objects after this line still reach the response, because
        // the filters below create new lists holding the same objects.
        ebuilderButtonListVo.setDatas(buttonList);
        ebuilderButtonListVo.setTotal(total);
        // vform表获取Vform相关信息
        if (Objects.nonNull(obj) && "vform".equals(obj.getTableType())) {
            // This only applies to vform tables. The response also gains vformInfo, which stays
            // unset for other table types.
            Map<String, String> vformInfo = this.vformUtil.getVformInfoNew(obj);
            // 过滤掉externalShare按钮
            buttonList = buttonList.stream().filter(button -> !filterButtonKeys.contains(button.getButtonKey())).collect(Collectors.toList());
            ebuilderButtonListVo.setVformInfo(vformInfo);
        }
        // 导出PDF按钮已配置权限时开启权限控制
        for (Button button : buttonList) {
            // Here the flag is raised only when permission rows exist and the flag is empty. An
            // explicitly stored value is left untouched, so a deliberate 0 is respected.
            if ("exportPDF".equals(button.getButtonKey())) {
                // This is one permission lookup per exportPDF button, using the system-config
                // search scope.
                List<ButtonPermission> permissionList = getButtonPermissionList(button.getId(), user, TPSearchDto.systemConfig);
                if (Util.isNotEmpty(permissionList) && Util.isEmpty(button.getOpenPermissionControl())) {
                    button.setOpenPermissionControl(1);
                }
            }
        }

        //设置按钮多语言
        setButtonNameMul(buttonList, buttonMulList, user);

        // The returned VO holds data and total. Multilingual names reach the caller only through
        // buttonMulList.
        return ebuilderButtonListVo;
    }


    /**
     * Results are cached per object id for 30 minutes. The index separates entries by tenant,
     * search name, page, page size, show type, onlySystem flag and current language, so changing
     * any of these reads a different entry. The cache is tied to the ebdf_button table.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#obj.id)",
            index = "{'getButtonListForConfig',#obj.id,#user?.tenantKey?:'',#name," +
                    "#current,#pageSize,#buttonListShowType.name," +
                    "#onlySystem," +
                    "T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button", expireTime = 30 * 60, cacheModule = "EBUILDER_FORM", depict = "获取按钮列表")
    private List<Button> getButtonListForConfig(Page<Map<String, Object>> page, Obj obj, String name, User user, Integer current, Integer pageSize,
                                                ButtonListShowType buttonListShowType,
                                                Boolean onlySystem) {
        // Collects the button keys passed to the DAO queries as the keys to grey out. Each check
        // below only adds to this list and never removes from it.
        List<String> buttonKeyList = new ArrayList<>();
        String tenantKey = user.getTenantKey();

        QueryWrapper<ButtonPO> qw = new QueryWrapper<>();
        qw.lambda()
                .select(ButtonPO::getId, ButtonPO::getShowOrder)
                .eq(ButtonPO::getObjId, obj.getId())
                .eq(BaseEntity::getDeleteType, 0)
                .eq(BaseEntity::getTenantKey, tenantKey)
                .orderByAsc(ButtonPO::getShowOrder);
        List<ButtonPO> buttons = buttonDao.selectList(qw);
        // Looks for a repeated show order among this object's live buttons. Buttons with an empty
        // show order are skipped, and the scan stops at the first repeat.
        Set<Integer> showOrderSet = new HashSet<>();
        boolean hasDuplicateShowOrder = false;
        for (ButtonPO button : buttons) {
            if (!Util.isNotEmpty(button.getShowOrder()))
                continue;
            Integer showOrder = button.getShowOrder();
            if (showOrderSet.contains(showOrder)) {
                hasDuplicateShowOrder = true;
                break;
            }
            showOrderSet.add(showOrder);
        }
        if (hasDuplicateShowOrder) {
            // 展示顺序存在重复时，按当前顺序从1000开始重新编号
            for (int i = 0; i < buttons.size(); i++) {
                ButtonPO button = buttons.get(i);
                button.setShowOrder(i + 1000);
            }
            // Only id and show order were selected, so the copied Button beans carry just those
            // two fields into the batch update.
            List<Button> buttonList = BaseEntityUtil.copyBean(buttons, Button.class);
            buttonDao.batchUpdateButtons(buttonList);
        }

        /**
         * 判断标签模块是否可用，不可用的情况下，把标签按钮置灰
         */
        boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", user.getTenantKey());
        if (!isServerRegistered) {
            buttonKeyList.add("batchMyTags");
            buttonKeyList.add("batchPubTags");
        }

        /**
         * 判断即时沟通模块是否可用，不可用的情况下，把转发按钮置灰
         */
        boolean enableIMMoudle = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.im, user.getTenantKey());
        if (!enableIMMoudle) {
            buttonKeyList.add("mattersForward");
        }


        /**
         * 判断待办模块是否可用，不可用的情况下，把“待办”，“批量转待办”按钮置灰
         */
        boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, tenantKey);
        if (!enableTodoModule) {
            buttonKeyList.add("todoBtn");
            buttonKeyList.add("todoListBtn");
        }

        /**
         * 判断批量模块是否可用，不可用的情况下，把“导入”，“导出”按钮置灰
         */
        boolean enableEbatchModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.ebatch, user.getTenantKey());
        if (!enableEbatchModule) {
            buttonKeyList.add("tableExp");
            buttonKeyList.add("tableImp");
        }

        /**
         * 判断列表视图是否包含条件视图，不包含的话，把“置顶”，“取消置顶”按钮置灰
         */
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = ebdfListDao.findListByCondition(obj.getId());
        // With no list view for this object, the pin and unpin buttons are greyed out.
        if (CollectionUtils.isEmpty(lists)) {
            //不存在条件视图 置灰置顶相关按钮
            List<String> buttonKeys = Lists.newArrayList("setTop", "cancelSetTop");
            buttonKeyList.add("setTop");
            buttonKeyList.add("cancelSetTop");
        }

        /**
         * 判断已阅已办模块是否开启条件视图，未开启的话，把“阅办状态”，“批量转阅办状态”按钮置灰
         */
        boolean existOpenReadStateList = readStateHelper.existOpenReadStateList(obj.getId(), tenantKey);
        if (!existOpenReadStateList) {
            List<String> readStateButtonKeys = Lists.newArrayList("markReadState", "batchMarkReadState");
            buttonKeyList.add("markReadState");
            buttonKeyList.add("batchMarkReadState");
        }

        // True when following is turned off for this object. Following counts as off when
        // enable_follow is empty or 0, or when the third-party setting has enable_follow 0.
        boolean flag = false;
        boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, tenantKey);

        if (enableMyModule) {
            //  是否支持关注 0：不支持; 其他：支持
            Integer enableFollow = obj.getEnableFollow();
            // 逻辑反过来，当enable_follow为0的时候，关注按钮状态才为disable
            if (Util.isEmpty(enableFollow) || enableFollow == 0)
                flag = true;

            // 获取是否支持关注项目/流程的开启关闭
            if (!buttonListShowType.getDesc().equalsIgnoreCase("normal")) {
                Map<String, Object> tpaFollowInfo = buttonFsTpaDao.getTpaFollowInfo(obj.getId(), user.getTenantKey());

                if (Util.isNotEmpty(tpaFollowInfo)) {
                    int tpaEnableFollow = Util.getIntValue(Util.null2String(tpaFollowInfo.get("enable_follow")));

                    if (tpaEnableFollow == 0)
                        flag = true;
                }
            }
        }

        // The follow buttons are also greyed out whenever the watch module is unavailable,
        // whatever the object setting is.
        if (flag || !enableMyModule) {
            ArrayList<String> followButtons = Lists.newArrayList("follow", "unfollow", "batchFollow", "batchUnfollow", "myFollows");
            buttonKeyList.addAll(followButtons);
        }

        int enableLike = objDao.getEnableLike(obj.getId(), tenantKey);
        boolean likeFlag = false;
        // A like setting of 0 greys out both like buttons. In non-normal show types, a third-party
        // enable_like of 0 does the same.
        if (enableLike == 0) {
            // 不支持点赞;
            likeFlag = true;
        }

        if (!buttonListShowType.getDesc().equalsIgnoreCase("normal")) {

            // 获取是否支持点赞的开启关闭
            Map<String, Object> tpaLikeInfo = buttonFsTpaDao.getTpaLikeInfo(obj.getId(), user.getTenantKey());

            if (Util.isNotEmpty(tpaLikeInfo)) {
                int tpaEnableLike = Util.getIntValue(Util.null2String(tpaLikeInfo.get("enable_like")));

                if (tpaEnableLike == 0)
                    likeFlag = true;
            }
        }

        if (likeFlag) {
            buttonKeyList.add("likeBtn");
            buttonKeyList.add("disLikeBtn");
        }

        // 已关联的流程运维卡片
        if (!ebCommonlistUtil.getAssociatedApproval((SimpleEmployee) user, Util.getLongValue(obj.getFormId()), false) || !formRPCService.checkIsFlowCard((SimpleEmployee) user)) {
            buttonKeyList.add("viewWorkflow");
        }

        // 批量编辑
        buttonKeyList.add("batchEdit");
        buttonKeyList.add("initializeColumnWidth");

        List<Button> buttonList = new ArrayList<>();
        ButtonListShowType dataFilterType = ButtonListShowType.Normal;
        Integer allowSet = null;

        // ThirdBack sets allowSet to 1 and goes straight to the fallback query. ThirdBefore on an
        // object with thirdPartyFlag 1 filters by ThirdBefore with allowSet left null. Any other
        // ThirdBefore object runs the configuration query with allowSet 1. All remaining types use
        // the Normal filter.
        switch (buttonListShowType) {
            case ThirdBack: // 查询第三方负责数据
                allowSet = 1;
                break;
            case ThirdBefore: // 查询本系统负责数据
                if (Util.equals(obj.getThirdPartyFlag(), 1)) {
                    dataFilterType = ButtonListShowType.ThirdBefore;
                    break;
                }
                allowSet = 1;
                // The name becomes a LIKE pattern, and an empty name means no name filter. The
                // offset is (current - 1) * pageSize, so page 3 with a size of 20 starts at row
                // 40; current is expected to be at least 1.
                buttonList = buttonDao.getButtonListForConfig(page, obj.getId(), StringUtils.isEmpty(name) ? null : "%" + name + "%", tenantKey, buttonKeyList, (current - 1) * pageSize, pageSize, allowSet);
                break;
            default:
                break;
        }

        // An empty result from the switch, including the ThirdBefore query returning nothing,
        // falls back to the query without third-party data.
        if (Util.isEmpty(buttonList)) {
            buttonList = buttonDao.getButtonListNoThirdParty(page, obj.getId(), StringUtils.isEmpty(name) ? null : "%" + name + "%", tenantKey, buttonKeyList, (current - 1) * pageSize, pageSize, allowSet, dataFilterType.name(), onlySystem);
        }
        return buttonList;

    }

    /**
     * Appends one ButtonMul per button to the caller's list. A name or tip is replaced only when
     * its label id counts as internationalized; otherwise the copied values are kept.
     */
    @Override
    public void setButtonNameMul(List<Button> buttonList, List<ButtonMul> buttonMulList, User user) {
        Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttonList, (SimpleEmployee) user);
        buttonList.forEach(button -> {
            ButtonMul buttonMul = new ButtonMul();
            BeanUtils.copyProperties(button, buttonMul);
            if (hasBeenInternationalized(button.getNameLabelId())) {
                buttonMul.setName(packingMultilangsetMap(i18nButtonName.get(button.getNameLabelId()), button.getNameLabelId()));
            }
            if (hasBeenInternationalized(button.getTipsMessageLabelId())) {
                String tips = replaceMultilangsetData(button.getTipsMessage(), "", user.getEmployeeId(),
                        user.getTenantKey(), button.getTipsMessageLabelId());
                buttonMul.setTipsMessage(tips);
            }
            buttonMulList.add(buttonMul);
        });
    }

    /**
     * Modifies the given buttons in place and returns the same list.
     */
    @Override
    public List<Button> setOtherProperties(Obj obj, User user, List<Button> buttonList) {
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);
        //标识码
        Long objCode = obj.getId();
        TPSearchDto tpSearchDto = new TPSearchDto(obj.getThirdPartyFlag());
        for (Button btn : buttonList) {
            //按钮类型国际化
            btn.setButtonTypeSpan(LanguageUtil.transLanguageButtonTypeSpan(btn.getSystem(), tenantKey, languageId));

            // 处理按钮的名称、禁用/启用、显示/隐藏
            //按钮逻辑处理，关注动态处理显示/隐藏，启用/禁用
            dealWithBtn(btn, user.getTenantKey(), tpSearchDto);

            //系统按钮名称国际化
            if (btn.getSystem() == 1) {
                btn.setName(LanguageUtil.transLanguageBtnName(btn.getButtonKey(), btn.getName(), tenantKey, languageId));
            }

            //前端列表不能null
            if (Util.isEmpty(btn.getName())) {
                btn.setName("");
            }

            //条件数据处理
            if (Util.getLongValue(btn.getConditionId(), -1L) > 0) {
                ConditionEditor conditionEditor = conditionEditorDao.selectByPrimaryKey(new BigDecimal(btn.getConditionId()));
                if (Objects.nonNull(conditionEditor)) {
                    ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                    conditionEditorBsRequest.setRootdata(conditionEditor.getRootdata());
                    conditionEditorBsRequest.setId(conditionEditor.getId());
                    btn.setCondition(conditionEditorBsRequest);
                }
            } else if (!Util.isEmpty(btn.getConditionData())) {
                ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                conditionEditorBsRequest.setRootdata(btn.getConditionData());
                btn.setCondition(conditionEditorBsRequest);
            }

            // Dialog display is the default only for buttons with conditions enabled (1) that have
            // no filter display type yet.
            if (Util.isNotEmpty(btn.getConditionEnable()) && btn.getConditionEnable() == 1) {
                if (Util.isEmpty(btn.getListDataFilterType())) {
                    // 默认弹框展示
                    btn.setListDataFilterType(ButtonFilterShowType.DIALOG.name());
                }
            }

        }
        return buttonList;
    }

    /**
     * Counts buttons matching the same name pattern the list query uses. An empty name counts all
     * buttons.
     */
    @Override
    public Integer getTotal(@ElogPrimaryKey Long objId, String name, User user) {
        return buttonDao.getTotal(objId, StringUtils.isEmpty(name) ? null : "%" + name + "%", user.getTenantKey());
    }

    /**
     * Only a non-empty enable value makes this load the stored button. If that button is missing,
     * the method returns before any update, log or cache flush. Without an enable value, objId
     * stays null for the log target and the cache flush.
     */
    @Override
    @Elog(module = "form", function = "button", operateType = "2", operateTypeName = "219612", infoMethod = "getButton", groupid = "Button", groupName = "219613")
    public void updateById(@ElogPrimaryBean Button button) {
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        Long buttonId = button.getId();
        Long objId = null;
        if (Util.isNotEmpty(button.getEnable())) {
            Button oldButton = buttonDao.selectButtonById(StringUtils.toString(button.getId()), tenantKey);
            if (Util.isEmpty(oldButton)) {
                return;
            }
            // 更新启用、禁用状态
            objId = oldButton.getObjId();
            handlerButtonEnable(oldButton, button, user);
        }

        // 执行正常按钮更新
        buttonUtil.updateById(button);

        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(Util.null2String(objId));
            String lableId = Util.null2String(button.getNameLabelId());
            // With no name label id, the log target name is looked up by button id.
            if (Util.isEmpty(lableId)) {
                lableId = logUtil.getNames(buttonId + "", "Button", user);
            }
            loggerContext.setTargetName(lableId);
            ThirdPartyLog thirdPartyLog = new ThirdPartyLog(buttonId);
            loggerContext.setCustomInfo(thirdPartyLog);
        }
        // 清除缓存，重新加载
        flushButtonCache(objId, tenantKey);
    }

    /**
     * Buttons in a linked group share one enabled state. Turning one on or off applies the same
     * value to the other buttons of its group for the same object.
     */
    private void handlerButtonEnable(Button oldButton, Button button, User user) {
        String tenantKey = user.getTenantKey();

        // 更新附属关注按钮
        String[][] followKeys = {
                {"follow", "unfollow"},
                {"batchFollow", "batchUnfollow"},
                {"myFollows"},
                {"prevData", "nextData"}
        };
        // Each key belongs to exactly one group. Only buttons of that group other than the edited
        // one are updated here.
        if (Arrays.asList(followKeys[0]).contains(oldButton.getButtonKey()) || Arrays.asList(followKeys[1]).contains(oldButton.getButtonKey())
                || Arrays.asList(followKeys[2]).contains(oldButton.getButtonKey())
                || Arrays.asList(followKeys[3]).contains(oldButton.getButtonKey())) {
            List<Button> buttons = Collections.emptyList();

            if (Arrays.asList(followKeys[0]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[0], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            else if (Arrays.asList(followKeys[1]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[1], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            else if (Arrays.asList(followKeys[2]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[2], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            else if (Arrays.asList(followKeys[3]).contains(oldButton.getButtonKey()))
                buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), followKeys[3], oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            // When the edited button is the only one in its group, ids is empty and no group
            // update runs.
            Long[] ids = buttons.stream().map(Button::getId).toArray(Long[]::new);
            if (Util.isNotEmpty(ids)) {
                buttonDao.updateEnableByIds(ids, button.getEnable(), DateUtils.getCurrentTimestamp());
            }
            // 过滤掉自身的数据
            List<Long> excludeIds = new ArrayList<>(Arrays.asList(ids));
            excludeIds.add(oldButton.getId());
            // 查询启用的数据量
            int count = buttonDao.getFollowButtonEnableCount(oldButton.getObjId(), tenantKey, excludeIds);
            log.info("获取关注有效数量lht:" + count);

            // 处理支持关注，决定表是否有关注按钮
            boolean followEnable = count > 0 || button.getEnable() == 1;
            // A failure here is only logged, so the button update still goes ahead even if the
            // object's follow flag or its update event fails.
            try {
                // 更新Obj的数据
                objDao.updateFollowEnable(oldButton.getObjId(), followEnable ? 1 : 0, tenantKey);

                Obj obj = new Obj();
                obj.setId(oldButton.getObjId());
                ObjUtil.publish(obj, user, EventBusMessageType.update);
            } catch (Exception e) {
                log.error("updateFollowEnable in updateById ex：", e);
            }
        }

        // 更新待办按钮的状态
        List<String> todoButtonKey = Arrays.asList("todoBtn", "todoListBtn");
        if (todoButtonKey.contains(oldButton.getButtonKey())) {
            // Selected by button type rather than key, so every to-do button of the object gets
            // the new value, the edited one included.
            List<Button> todoButtons = buttonDao.getButtonsByButtonType(oldButton.getObjId(), ButtonType.TODOBTN.getName(), user.getTenantKey());
            if (Util.isNotEmpty(todoButtons)) {
                Long[] ids = todoButtons.stream().map(Button::getId).toArray(Long[]::new);
                buttonDao.updateEnableByIds(ids, button.getEnable(), DateUtils.getCurrentTimestamp());
            }
        }

        // 更新置顶按钮的状态
        List<String> topButtonKey = Arrays.asList("setTop", "cancelSetTop");
        // Pin and unpin buttons are kept in the same enabled state. Only the other button of the
        // pair is updated here.
        if (topButtonKey.contains(oldButton.getButtonKey())) {
            List<Button> buttons = Collections.emptyList();
            buttons = buttonDao.getButtonsByButtonKey(oldButton.getObjId(), topButtonKey.toArray(new String[0]), oldButton.getTenantKey()).stream().filter(e -> !e.getId().equals(oldButton.getId())).collect(Collectors.toList());
            Long[] ids = buttons.stream().map(Button::getId).toArray(Long[]::new);
            if (Util.isNotEmpty(ids)) {
                buttonDao.updateEnableByIds(ids, button.getEnable(), DateUtils.getCurrentTimestamp());
            }
        }

    }

    /**
     * Builds the log snapshot of a button's enabled state for the audit log; only the value "1"
     * counts as enabled, anything else, including null, shows as "no".
     */
    public Map<String, Object> getButton(Button button) {
        Map<String, Object> apidatas = new HashMap<>();
        Map<String, Object> button4log = new HashMap<>();
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        Long id = button.getId();

        button4log = buttonDao.getButtonById(id + "", tenantKey);

        // 填充日志内容
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            // The log target is the owning object id, not the button id, so entries group under
            // the object.
            loggerContext.setTargetId(button4log.get("obj_id") + "");
            loggerContext.setTargetName(logUtil.getNames(id + "", "Button"));
        }

        String enable = Util.null2String(button4log.get("enable"));

        apidatas.put("启用",
                "1".equals(enable) ? SystemEnv.getHtmlLabelName(62694L, languageId, tenantKey, "是"): SystemEnv.getHtmlLabelName(56273L, languageId, tenantKey, "否"));

        return apidatas;
    }

    @Override
    public EbuilderButtonListVoMul updateOrder(Long sourceId, Long targetId, User user, Long objId, String searchVal, Integer current, Integer pageSize, String module) {
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);

        // 如果拖拽前后的顺序没变，无需排序
        if (sourceId.equals(targetId)) {
            // Same source and target means no reorder; the current page is returned with page 1
            // and 20 rows as defaults, and an empty module.
            return getButtonList(objId, StringUtils.toString(searchVal), user, Util.emptyOr(current, 1), Util.emptyOr(pageSize, 20), "");
        }

        List<Long> idList = new ArrayList<Long>();
        idList.add(sourceId);
        idList.add(targetId);

        List<Button> buttons = buttonDao.getButtonsByIds(idList, tenantKey);
        // Both ids must resolve for this tenant; a missing or duplicate id gives a size other than
        // two and stops the reorder before any order is changed.
        if (buttons.size() != 2) {
            throw new AppException(SystemEnv.getHtmlLabelName(55836L, languageId, tenantKey, "排序失败，获取源按钮和目标按钮失败！"));
        }

        Button sourceBtn = new Button();
        Button targetBtn = new Button();
        for (Button btn : buttons) {
            if (btn.getId().equals(sourceId)) {
                sourceBtn = btn;
            } else if (btn.getId().equals(targetId)) {
                targetBtn = btn;
            }
        }

        // Drag reorder within the button's object: when the source sits below the target (larger
        // order), the rows between move one way; when above, the other. The equal-order branch
        // first pushes the target one step earlier (order minus one) so the source can take the
        // target's old number without a tie, e.g. both at 5: target becomes 4, source becomes 5.
        if (sourceBtn.getShowOrder() > targetBtn.getShowOrder()) {
            buttonDao.updateShowOrderUp(sourceBtn.getObjId(), tenantKey, sourceBtn.getShowOrder(), targetBtn.getShowOrder());
        } else if (sourceBtn.getShowOrder() < targetBtn.getShowOrder()) {
            buttonDao.updateShowOrderDown(sourceBtn.getObjId(), tenantKey, sourceBtn.getShowOrder(), targetBtn.getShowOrder());
        } else if (sourceBtn.getShowOrder().equals(targetBtn.getShowOrder())) {
            int newOrder = targetBtn.getShowOrder() - 1;
            buttonDao.updateBtnOrderById(newOrder, tenantKey, targetBtn.getId());
        }

        // The source always takes the target's order number, read before any of the DAO shifts
        // above, so this relies on targetBtn still holding the pre-move value.
        sourceBtn.setShowOrder(targetBtn.getShowOrder());

        buttonDao.updateById(sourceBtn);

        //“跟进”按钮与其他按钮互换时，所有“跟进”按钮同步为同一排序号
        if ((ButtonType.FOLLOW.toString().equalsIgnoreCase(sourceBtn.getButtonType()) || ButtonType.FOLLOW.toString()
                .equalsIgnoreCase(targetBtn.getButtonType())) && !(ButtonType.FOLLOW.toString()
                .equalsIgnoreCase(sourceBtn.getButtonType()) && ButtonType.FOLLOW.toString()
                .equalsIgnoreCase(targetBtn.getButtonType()))) {
            Button followButton;
            if (ButtonType.FOLLOW.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
                followButton = sourceBtn;
            } else {
                followButton = targetBtn;
            }
            List<Button> followButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.FOLLOW.toString(), tenantKey);
            // With a single follow button there is nothing to align, so the bulk update is
            // skipped.
            if (followButtons.size() > 1) {
                Integer showOrder = followButton.getShowOrder();
                List<Long> ids = followButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
                buttonDao.updateShowOrderByIds(objId, ids, showOrder, tenantKey);
            }
        }

        //“置顶”按钮与其他按钮互换时，所有“置顶”按钮同步为同一排序号
        if ((ButtonType.SETTOP.toString().equalsIgnoreCase(sourceBtn.getButtonType()) || ButtonType.SETTOP.toString()
                .equalsIgnoreCase(targetBtn.getButtonType())) && !(ButtonType.SETTOP.toString()
                .equalsIgnoreCase(sourceBtn.getButtonType()) && ButtonType.SETTOP.toString()
                .equalsIgnoreCase(targetBtn.getButtonType()))) {
            Button followButton;
            if (ButtonType.SETTOP.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
                followButton = sourceBtn;
            } else {
                followButton = targetBtn;
            }
            List<Button> followButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.SETTOP.toString(), tenantKey);
            if (followButtons.size() > 1) {
                Integer showOrder = followButton.getShowOrder();
                List<Long> ids = followButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
                buttonDao.updateShowOrderByIds(objId, ids, showOrder, tenantKey);
            }
        }
        if ((ButtonType.TODOBTN.getName().equalsIgnoreCase(Util.null2String(sourceBtn.getButtonType())) || ButtonType.TODOBTN
                .getName().equalsIgnoreCase(Util.null2String(targetBtn.getButtonType()))) && !(ButtonType.TODOBTN.toString()
                .equalsIgnoreCase(sourceBtn.getButtonType()) && ButtonType.TODOBTN.toString()
                .equalsIgnoreCase(targetBtn.getButtonType()))) {
            Button todoButton;
            if (ButtonType.TODOBTN.toString().equalsIgnoreCase(sourceBtn.getButtonType())) {
                todoButton = sourceBtn;
            } else {
                todoButton = targetBtn;
            }
            List<Button> todoButtons = buttonDao.getButtonsByButtonType(objId, ButtonType.TODOBTN.getName(), tenantKey);
            if (Util.isNotEmpty(todoButtons)) {
                Integer showOrder = todoButton.getShowOrder();
                List<Long> ids = todoButtons.stream().map(BaseEntity::getId).collect(Collectors.toList());
                buttonDao.updateShowOrderByIds(objId, ids, showOrder, tenantKey);
            }
        }

        // Per-list button permission caches are cleared for every list of the object before the
        // early return below, so they are dropped even when objId is empty.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, tenantKey, 0);
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            baseCache.del("BUTTON_RIGHT_FOR_LIST" + StringUtils.toString(list.getId()));
        }

        // An empty objId skips the full cache flush and returns no list.
        if (Util.isEmpty(objId)) {
            return null;
        }

        flushButtonCache(objId, tenantKey);

        return getButtonList(objId, StringUtils.toString(searchVal), user, Util.emptyOr(current, 1), Util.emptyOr(pageSize, 20), module);
    }

    /**
     * Returns the raw source and target rows, in whatever order the DAO gives, for order logging.
     */
    public Map<String, Object> getOrder(Long sourceId, Long targetId) {
        Map<String, Object> apidatas = new HashMap<>();
        User user = UserContext.getCurrentUser();
        String tenantKey = user.getTenantKey();

        List<Long> idList = new ArrayList<Long>();
        idList.add(sourceId);
        idList.add(targetId);

        apidatas.put("orders", buttonDao.getButtonsByIds(idList, tenantKey));
        return apidatas;
    }

    /**
     * 保存或更新按钮
     *
     * @param saveOrUpdateParam
     */
    @Override
    @Elog(module = "form", function = "button", operateType = "2", operateTypeName = "219614", infoMethod = "getButtonForUpdate", groupid = "Button", groupName = "219613")
    public ButtonMul saveOrUpdate(@ElogPrimaryBean SaveOrUpdateParamMul saveOrUpdateParam, User user) {
        // The cache is flushed only after the save returns, so readers never see the cache
        // refilled from pre-save data by this call.
        ButtonMul buttonMul = buttonUtil.saveOrUpdateButton(saveOrUpdateParam, user);
        // 删除缓存
        flushButtonCache(buttonMul.getObjId(), user.getTenantKey());
        return buttonMul;
    }

    /**
     * Log settings may carry the message either as a plain string or as a multilanguage map with
     * an alias and label id; only the map form updates the label id and syncs translations.
     */
    private void handleLogMessageMul(Object logMessage, Button button, User user) {
        if (logMessage instanceof Map) {
            Map<String, Object> logMap = (Map<String, Object>) logMessage;

            // 校验message是多语言还是字符串
            Object message = logMap.get("message");
            if (message instanceof Map) {
                Map<String, Object> messageMap = (Map<String, Object>) message;
                button.setLogMessage(Util.null2String(messageMap.get("nameAlias")));
                button.setLogLabelId(Util.getLongValue(Util.null2String(messageMap.get("nameAliasLabelId"))));
                syncMultilangsetValue(messageMap);
            } else {
                button.setLogMessage(Util.null2String(message));
            }

            // enableLog is always overwritten when a map is given, even if the key is absent.
            button.setEnableLog(Util.getIntValue(logMap.get("enableLog")));
        }
    }

    @Override
    public Button saveOrUpdate(SaveOrUpdateParam saveOrUpdateParam, User user) {
        return null;
    }

    /**
     * 保存批量操作条件
     *
     * @param button 按钮实体
     * @return 返回条件ID
     */
    public Long saveBathOperateCondition(Button button, SimpleEmployee user) {
        ConditionEditorBsRequest condition = button.getCondition();
        Long buttonId = button.getId();
        if (Objects.nonNull(condition) && Objects.nonNull(condition.getRootdata())) {
            condition.setModuleId(buttonId);
            condition.setType("buttonBatchOperate");
            // Only positive ids are kept, so the service updates an existing condition rather than
            // inserting.
            if (Util.getLongValue(condition.getId(), -1L) > 0) {
                condition.setId(condition.getId());
            }
            ConditionEditor conditionEditor = conditionEditorService.saveOrUpdate(condition, user);
            return conditionEditor.getId();
        } else {
            // 条件为空时删除已有的条件
            Long oldConditionId = button.getConditionId();
            if (oldConditionId != null && oldConditionId > 0) {
                //删除旧的条件表达式
                ConditionEditorDelBsRequest conditionDelTemp = new ConditionEditorDelBsRequest();
                conditionDelTemp.setModuleId(buttonId);
                conditionDelTemp.setConditionId(oldConditionId);
                conditionEditorService.delete(conditionDelTemp, user);
            }
        }
        return 0L;
    }

    /**
     * Supplies the before-state for the save log; a new button (null or zero id) yields an empty
     * map, so only updates record old name, position and enabled flag.
     */
    public Map<String, Object> getButtonForUpdate(SaveOrUpdateParam saveOrUpdateParam) {
        Map<String, Object> apidatas = new HashMap<>();
        ButtonUtils buttonUtils = new ButtonUtils();
        Button button4log = new Button();

        User user = UserContext.getCurrentUser();
        int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
        String tenantKey = user.getTenantKey();
        Button button = saveOrUpdateParam.getButton();

        Long id = button.getId();

        // 填充日志内容
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(button.getObjId() + "");
            loggerContext.setTargetName(logUtil.getNames(id + "", "Button"));
        }

        if (null != id && id != 0) {
            button4log = buttonDao.selectButtonById(id + "", tenantKey);

            apidatas.put("按钮名称", Util.null2String(button4log.getName()));

            apidatas.put(SystemEnv.getHtmlLabelName(190228L, "显示位置"),
                    getShowPosition(button4log, tenantKey));
            String enable = Util.null2String(button4log.getEnable());
            apidatas.put("启用",
                    "1".equals(enable) ? SystemEnv.getHtmlLabelName(62694L, languageId, tenantKey, "是"): SystemEnv.getHtmlLabelName(56273L, languageId, tenantKey, "否"));
        }
        return apidatas;
    }

    @Override
    public void delete(Long buttonId, User user) {
        delete(buttonId, user, false);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    @Elog(module = "form", function = "button", operateType = "3", operateTypeName = "删除按钮数据", groupid = "Button", groupName = "按钮")
    public void delete(Long buttonId, User user, Boolean isThirdParty) {
        Button button = new Button();
        List<Long> ids = new ArrayList<>();
        ids.add(buttonId);
        List buttonList = buttonDao.getButtonsByIds(ids, user.getTenantKey());
        if (buttonList.size() > 0) {
            button = buttonDao.getButtonsByIds(ids, user.getTenantKey()).get(0);
        }

        // 填充日志内容
        LoggerContext loggerContext = ElogUtils.currentElogContext();
        if (loggerContext != null) {
            loggerContext.setTargetId(button.getObjId() + "");
            loggerContext.setTargetName(logUtil.getNames(buttonId + "", "Button", user));

            // Third-party deletions are logged under a separate group id so they can be told apart
            // from user deletions.
            if (isThirdParty) {
                loggerContext.setGroupId("Button_tpa");
            }

            ThirdPartyLog thirdPartyLog = new ThirdPartyLog(buttonId);
            loggerContext.setCustomInfo(thirdPartyLog);
        }

        // The button row goes first, then its actions; the ESB list update below finds its rows
        // through a subquery on the action table, so it depends on the action rows still matching
        // button_id and action_type 'esb' after deleteByButtonId.
        buttonDao.delete(buttonId);
        buttonActionDao.deleteByButtonId(user.getTenantKey(), buttonId);

        List<String> buttonIds = new ArrayList<>();
        buttonIds.add(Util.null2String(buttonId));
        moveObjUtil.removeRedundantData(buttonIds, (SimpleEmployee) user);

        //删除网关上报场景下按钮定位
        esbScenePositionDao.deleteByButtonId(button.getId(), user.getTenantKey());
        //删除网关场景了
        StringBuilder deleteAction = new StringBuilder("select id from ebdf_button_action where button_id =");
        deleteAction.append(buttonId);
        deleteAction.append(" and action_type='esb' ");
        deleteAction.append(" and tenant_key='").append(user.getTenantKey()).append("'");
        UpdateWrapper<ButtonEsbListPO> uw = new UpdateWrapper<>();
        // ESB list entries are soft-deleted: only live rows (delete type 0) of this tenant are
        // marked 1 and stamped with the update time.
        uw.lambda()
                .eq(BaseEntity::getTenantKey, user.getTenantKey())
                .eq(BaseEntity::getDeleteType, 0)
                .inSql(ButtonEsbListPO::getActionId, deleteAction.toString())
                .set(BaseEntity::getDeleteType, 1)
                .set(BaseEntity::getUpdateTime, DateUtils.getCurrentTimestamp());
        esbListService.update(uw);

        buttonPermissionDao.deleteByButtonId(user.getTenantKey(), buttonId);
        // The cache flush is last so no cache is rebuilt from rows this method is about to remove.
        flushButtonCache(button.getObjId(), user.getTenantKey());
    }

    @Override
    public void flushButtonCache(Long objId, String tenantKey) {
        // Passes null here where updateOrder passes 0 to the same lookup, so the two may return
        // different list sets.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, tenantKey, null);
        baseCache.del(CacheKeyPrefixEnum.listFilterSetDao.getKey(objId));
        baseCache.del(CacheKeyPrefixEnum.listFilterDaoForObj.getKey(objId));
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            baseCache.del("BUTTON_RIGHT_FOR_LIST" + StringUtils.toString(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.getListSearchCriteriasUs.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.showFilters.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.listFieldDao.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.listFilterDao.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.hasListPersonalTabs.getKey(list.getId()));
            baseCache.del(CacheKeyPrefixEnum.listDao.getKey(list.getId()));

        }
        baseCache.del(CacheKeyPrefixEnum.getMainFieldsByObjId.getKey(objId));
        baseCache.del(CacheKeyPrefixEnum.getButtons.getKey(objId));
        baseCache.del(CacheKeyPrefixEnum.NlistButton.getKey(objId));
        if (Util.isNotEmpty(lists)) {
            List<Long> listIds = lists.stream().map(e -> e.getId()).collect(Collectors.toList());
            // A bare employee carrying only the tenant key is built, since the flush helpers take
            // a user but need only the tenant here.
            SimpleEmployee user = new SimpleEmployee();
            user.setTenantKey(tenantKey);
            nListUtil.flushGeneralConfigCache(listIds, user);
            nListUtil.flushPageVersion(listIds, user);
        }
    }

    @Override
    public void deleteButtonPerm(ButtonRequest buttonRequest, User user) {
        List<ButtonPermission> deletePermissionList = new ArrayList<>();
        List<Long> deletePermissionIdList = new ArrayList<>();
        Long buttonid = buttonRequest.getButtonId();
        List<Long> deletePermission = buttonRequest.getPermissionDatas();
        // A null permission list throws here; an empty one still issues the batch delete with an
        // empty id list.
        for (Long deletePermissionId : deletePermission) {
            ButtonPermission buttonPermission = new ButtonPermission();
            buttonPermission.setId(deletePermissionId);
            buttonPermission.setButtonId(buttonid);
            // The built entities and their update time are never persisted; only the id list
            // reaches the delete, scoped to this button and tenant.
            buttonPermission.setUpdateTime(DateUtils.getCurrentTimestamp());
            deletePermissionList.add(buttonPermission);
            deletePermissionIdList.add(buttonPermission.getId());
        }
        buttonPermissionDao.batchDeleteIn(deletePermissionIdList, buttonid, user.getTenantKey());
    }

    @Override
    public Map<String, Object> getViewDatas(@ElogPrimaryKey Long objId, String buttonType, String buttonKey, User user) {
        // Delegates with thirdPartyFlag 0, which restricts the table lists to the system
        // (non-third-party) ones.
        return getViewDatas(objId,buttonType,buttonKey,user,0);
    }

    @Override
    public Map<String, Object> getViewDatas(@ElogPrimaryKey Long objId, String buttonType, String buttonKey, User user, int thirdPartyFlag) {
        String tenantKey = user.getTenantKey();
        Long userId = user.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(userId);

        boolean isVform = vformUtil.checkVformByObjId(objId);
        Map<String, Object> res = new HashMap<>();
        List<Map<String, Object>> groupList = new ArrayList<>();

        //针对特定功能按钮，数据视图精简至1~3项，其他保持原样
        //用于跟随、取消跟随按钮
        if (buttonType.equals(ButtonType.FOLLOW.toString())) {
            if (!isVform) {
                groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
            }
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        }
        //用于置顶按钮
        else if (buttonType.equals(ButtonType.SETTOP.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        }
        //用于复制功能按钮/导出PDF按钮/点赞按钮/群聊按钮/待办按钮/复制链接按钮
        else if (buttonType.equals(ButtonType.COPY.toString()) || buttonType.equals(ButtonType.EXPORTPDF.toString())
                || buttonType.equals(ButtonType.LIKEBTN.toString()) || buttonType.equals(ButtonType.GROUPCHAT.toString())
                || buttonType.equals(ButtonType.TODOBTN.toString())
                || buttonType.equals(ButtonType.COPYURL.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        } else if (buttonType.equals(ButtonType.READ_STATE.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        } else if (buttonType.equals(ButtonType.MESSAGERECEIVERSET.toString()) || buttonType.equals(ButtonType.MATTERFORWARD.toString()) || buttonType.equals(ButtonType.PREVORNEXT.toString()) || buttonType.equals(ButtonType.EXTERNALSHARE.toString()) || buttonType.equals(ButtonType.VIEWWORKFLOW.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
        } else if (buttonType.equals(ButtonType.QUICKORDER.toString())) {
            groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                    "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
        } else {
            if (!buttonType.equals(ButtonType.TABLE.toString())) {
                groupList.add(MapUtil.constructMap("id", GroupType.Form.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56706, languageId, tenantKey, "表单视图")));
            }
            // Types named with the "FORM_" prefix are form-only and get no table view group,
            // except FORM_SHOW, which gets the table group added back just below.
            if (!buttonType.startsWith("FORM_")) {
                groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));

            }
            // FORM_SHOW is excluded by the prefix check above, so this restores the table view
            // group for it alone; other FORM_ types keep only the form group.
            if (buttonType.equals(ButtonType.FORM_SHOW.toString())) {
                groupList.add(MapUtil.constructMap("id", GroupType.Table.getCode(),
                        "content", SystemEnv.getHtmlLabelName(56224, languageId, tenantKey, "表格视图")));
            }

        }


        //看板按钮只显示看板视图
        if (buttonType.equals(ButtonType.KANBAN.toString())) {
            // The kanban type discards whatever the fallback branch built, so a kanban button ends
            // up with exactly one group, the kanban view.
            groupList.clear();
            groupList.add(MapUtil.constructMap("id", GroupType.Kanban.getCode(),
                    "content", GroupType.Kanban.getTxt() + SystemEnv.getHtmlLabelName(190503, "视图")));
        }
        res.put("dataGroup", groupList);

        // Throws IllegalArgumentException when buttonType is not a ButtonType constant name; every
        // string comparison above assumes the same names, so a caller passing an unknown type
        // still gets past the view-group logic and fails only here.
        ButtonType type = ButtonType.valueOf(buttonType);
        List<Map<String, Object>> formList = new ArrayList<>();


        //表单视图下有显示权限的按钮类型
        List<ButtonType> showButtonTypes = Arrays.asList(ButtonType.FORM_SHOW, ButtonType.LIKEBTN, ButtonType.CUSTOM,
                ButtonType.FOLLOW, ButtonType.COPY, ButtonType.MESSAGERECEIVERSET, ButtonType.MATTERFORWARD, ButtonType.PREVORNEXT,
                ButtonType.EXPORTPDF, ButtonType.EXTERNALSHARE, ButtonType.TODOBTN, ButtonType.VIEWWORKFLOW, ButtonType.COPYURL,
                ButtonType.GROUPCHAT);

        //表单视图下可编辑权限的flag
        List<ButtonType> editButtonTypes = Arrays.asList(ButtonType.FORM_EDIT, ButtonType.CUSTOM, ButtonType.COPY, ButtonType.EXTERNALSHARE, ButtonType.MATTERFORWARD, ButtonType.MESSAGERECEIVERSET, ButtonType.COPYURL);

        //这些按钮在表单视图下只保留编辑和显示权限
        List<String> editButtons = Arrays.asList("follow", "unfollow", "delete", "print", "share", "exportPDF",
                "copy", "todoBtn", "todoListBtn", "issueGroupChat", "likeBtn", "disLikeBtn", "prevData", "nextData");
        // This check passes the tenant key, unlike the earlier isVform lookup, so the two results
        // can differ; the form permission list follows this one, while the final removal of "form"
        // follows isVform.
        if (!vformUtil.checkVformByObjId(objId, user.getTenantKey())) {
            //表单视图下新建权限，包含新建按钮/自定义按钮
            if (buttonType.equals(ButtonType.FORM_ADD.toString()) || buttonType.equals(ButtonType.CUSTOM.toString())) {
                formList.add(MapUtil.constructMap("id", "add",
                        "name", SystemEnv.getHtmlLabelName(54007, languageId, tenantKey, "新建")));
            }
            if (editButtonTypes.contains(type)) {
                formList.add(MapUtil.constructMap("id", "edit",
                        "name", SystemEnv.getHtmlLabelName(54009, languageId, tenantKey, "编辑")));

            }
            if (showButtonTypes.contains(type)) {
                formList.add(MapUtil.constructMap("id", "show",
                        "name", SystemEnv.getHtmlLabelName(54039, languageId, tenantKey, "显示")));
            }
            // Matching on buttonKey, not type, overrides everything added above: these system
            // buttons always end with exactly edit and show, in that order, even if their type
            // would have added "add".
            if (editButtons.contains(buttonKey)) {
                formList.clear();
                formList.add(MapUtil.constructMap("id", "edit",
                        "name", SystemEnv.getHtmlLabelName(54009, languageId, tenantKey, "编辑")));
                formList.add(MapUtil.constructMap("id", "show",
                        "name", SystemEnv.getHtmlLabelName(54039, languageId, tenantKey, "显示")));
            }

        } else {
            // In a virtual form, prev/next keeps no show permission, and only CUSTOM can carry
            // "add"; edit is never offered here.
            List<ButtonType> showExcludeButtonTypes = Arrays.asList(ButtonType.PREVORNEXT);
            if (showButtonTypes.contains(type) && !showExcludeButtonTypes.contains(type)) {
                formList.add(MapUtil.constructMap("id", "show",
                        "name", SystemEnv.getHtmlLabelName(54039, languageId, tenantKey, "显示")));
            }
            if (Util.equals(type, ButtonType.CUSTOM)) {
                formList.add(MapUtil.constructMap("id", "add",
                        "name", SystemEnv.getHtmlLabelName(54007, languageId, tenantKey, "新建")));
            }

        }
        res.put("form", formList);
        if (buttonType.equals(ButtonType.TABLE.toString()) || buttonType.equals(ButtonType.CUSTOM.toString()) ||
                buttonType.equals(ButtonType.FOLLOW.toString()) || buttonType.equals(ButtonType.SETTOP.toString()) ||
                buttonType.equals(ButtonType.LIKEBTN.toString()) || buttonType.equals(ButtonType.COPY.toString()) ||
                buttonType.equals(ButtonType.READ_STATE.toString()) || buttonType.equals(ButtonType.FORM_SHOW.toString()) ||
                buttonType.equals(ButtonType.EXPORTPDF.toString()) || buttonType.equals(ButtonType.TODOBTN.toString()) ||
                buttonType.equals(ButtonType.QUICKORDER.toString()) || buttonType.equals(ButtonType.GROUPCHAT.toString()) ||
                buttonType.equals(ButtonType.COPYURL.toString())) {
            // A thirdPartyFlag of 1 passes null as the filter, any other value passes 0, so the
            // flag selects which lists are fetched.
            List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, user.getTenantKey(),thirdPartyFlag==1?null:0);
            // Lists whose view type is empty are kept; only hidden lists and browser lists are
            // dropped.
            if (lists!=null && lists.size()>0){
                lists = lists.stream().filter((e)-> Util.isEmpty(e.getViewType()) || (!EBListType.NListHide.equals(e.getViewType()))).collect(Collectors.toList());
                lists = lists.stream().filter((e)-> Util.isEmpty(e.getViewType()) || (!EBListType.ebBrowserList.equals(e.getViewType()))).collect(Collectors.toList());
            }
            if (Util.isNotEmpty(lists)) {

                // Names are replaced only for lists whose label id counts as internationalized;
                // the others keep their stored name.
                Map<Long, String> i18nListName = mutilangSetHelper.getI18nListName(lists, (SimpleEmployee) user);
                lists.forEach(list -> {
                    if (hasBeenInternationalized(list.getNameLabelId())) {
                        list.setName(i18nListName.get(list.getNameLabelId()));
                    }
                });
            }
            res.put("table", lists);
            // 置顶按钮只取已开启置顶且置顶类型为2的列表
            if (buttonType.equals(ButtonType.SETTOP.toString())) {
                lists = lists.stream()
                        .filter(list -> 1 == list.getSetTop() && "2".equals(list.getSetTopType()))
                        .collect(Collectors.toList());
                res.put("table", lists);
            }
        }

        if (buttonType.equals(ButtonType.KANBAN.toString())) {
            List<EbdfKanban> kanbans = buttonDao.getAllKanbanByObjId(objId, user.getTenantKey());
            res.put("kanban", kanbans);
        }
        // Drops the whole "form" entry rather than leaving an empty list, so callers must handle
        // the key being absent for a virtual-form follow button.
        if(isVform){
            //虚拟表单的跟随按钮不返回表单权限项
            if (buttonType.equals(ButtonType.FOLLOW.toString())){
                res.remove("form");
            }
        }
        return res;
    }

    private String getJobLevelTextSpan(String jobLevelText) {
        // Empty input and unknown department ids both yield an empty string, never null.
        if (Util.isEmpty(jobLevelText))
            return "";
        // The text is parsed as a department id and resolved through the HRM department cache.
        HrmDepartmentComInfo hrmDepartmentComInfo = comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobLevelText));
        if (Objects.nonNull(hrmDepartmentComInfo))
            return hrmDepartmentComInfo.getName();
        return "";
    }

    @Override
    public Map<String, Object> getActionAndPermission(@ElogPrimaryKey Long buttonId, User user) {
        Map<String, Object> res = new HashMap<>();
        Button button = buttonDao.selectButtonById(String.valueOf(buttonId), user.getTenantKey());
        // thirdPartyFlag is a boxed Integer compared with 1 below, so a null flag throws on
        // unboxing; button itself is assumed found for the id and tenant.
        Integer thirdPartyFlag = button.getThirdPartyFlag();
        //获取动作
        List<ButtonAction> actionList = buttonActionDao.getList(buttonId, user.getTenantKey());
        // The action list is refreshed against the button before it is post-processed, so
        // handleActionList works on the refreshed entries.
        refreshButtonAction(user,button,actionList);
        actionList = buttonActionUtil.handleActionList(actionList,user);

        //获取权限
        List<ButtonPermission> permissionList = new ArrayList<>();
        // A flag of 1 reads third-party permission config; every other value reads system config.
        if(thirdPartyFlag == 1){
            permissionList = getButtonPermissionList(buttonId, user, TPSearchDto.thirdPartyConfig);
        }else{
            permissionList = getButtonPermissionList(buttonId, user, TPSearchDto.systemConfig);
        }
        Map<String, Object> layoutMap = new HashMap<>();
        // The layout map is loaded only when at least one permission references a PC or mobile
        // layout id; otherwise an empty map is returned, which avoids the lookup.
        if(!CollectionUtils.isEmpty(permissionList) && !CollectionUtils.isEmpty(permissionList.stream().filter(p->Util.isNotEmpty(p.getPcLayoutId()) || Util.isNotEmpty(p.getMobileLayoutId())).collect(Collectors.toList()))){
            layoutMap = permissionService.getLayoutMap((SimpleEmployee) user, button.getObjId());
        }
        res.put("layoutMap",layoutMap);
        List<ButtonActionMul> buttonActionMuls = buttonActionUtil.handleActionMul(actionList,user);
        //获取自定义提示
        CustomTips customTips = customTipsService.getTipsBytargetId(buttonId, user.getTenantKey());
        // Multi-action results take precedence; the plain action list is returned only when no
        // multi-action entries were produced.
        if (Util.isNotEmpty(buttonActionMuls)) {
            res.put("actions", buttonActionMuls);
        } else {
            res.put("actions", actionList);
        }
        res.put("permissions", permissionList);
        res.put("customTips", customTips);
        Map<String, Object> logMessage = new HashMap<>();
        Integer enableLog = button.getEnableLog();
        Long labelid = button.getLogLabelId();
        logMessage.put("enableLog", enableLog);
        // Without a label id the raw log message string is returned; with one, a map holding the
        // translated alias and the label id as a string.
        if (Util.isEmpty(labelid)) {
            logMessage.put("message", button.getLogMessage());
        } else {
            HashMap<String, String> message = new HashMap<>();
            String logMessageName = mutilangSetHelper.replaceMultilangsetData(button.getLogMessage(), "", user.getEmployeeId(), user.getTenantKey(), labelid);
            message.put("nameAlias", logMessageName);
            message.put("nameAliasLabelId", labelid + "");
            logMessage.put("message", message);
        }
        res.put("logMessage", logMessage);

        String buttonKey = button.getButtonKey();
        ButtonKeyEnum buttonKeyEnum = ButtonKeyEnum.getValue(buttonKey);
        // Buttons whose key maps to no ButtonKeyEnum default to allowing permission setup.
        if (Util.isNotEmpty(buttonKeyEnum)) {
            res.put("canSetButtonPermission",buttonKeyEnum.getCanSetPermission());
        }else {
            res.put("canSetButtonPermission",true);
        }
        return res;
    }

    private void refreshButtonAction(User user, Button button, List<ButtonAction> actionList) {
        Long objId = button.getObjId();
        if (ButtonKeyEnum.issueGroupChat.toString().equals(button.getButtonKey())) {
            // The first "system" action carries the group-chat settings as JSON in its url. When
            // the button has none, a default action is built for this object and its url is
            // rewritten below. That default action is not added to actionList.
            Optional<ButtonAction> actionOptional = actionList.stream().filter(s -> "system".equals(s.getActionType())).findFirst();
            ButtonAction buttonAction;
            if (actionOptional.isPresent()) {
                buttonAction = actionOptional.get();
            } else {
                buttonAction = GroupChatUtil.getDefaultButtonAction(user.getTenantKey(), button.getId(), objDao.selectByPrimaryKey(objId, user.getTenantKey()));
            }

            String issueGroupChatData = buttonAction.getUrl();
            IssueGroupChatDTO actionData;
            if (Util.isEmpty(issueGroupChatData)) {
                //默认的数据
                actionData = GroupChatUtil.getDefaultIssueGroupChatData();
            } else {
                actionData = JSONObject.parseObject(issueGroupChatData, IssueGroupChatDTO.class);
            }
            List<GroupChatFieldDTO> groupChatMemberRange = Optional.ofNullable(actionData.getGroupChatMemberRange()).orElse(new ArrayList<>());
            // Members are keyed by fieldId and subFormId joined with "_", each side null turned to
            // "". An example key is "123_" for a main-form field and "123_456" for a sub-form
            // field. On a duplicate key the first entry wins, so toMap never throws.
            Map<String, GroupChatFieldDTO> memberDTOMap = groupChatMemberRange.stream().collect(Collectors.toMap(k -> Util.null2String(k.getFieldId()) + "_" + Util.null2String(k.getSubFormId()), Function.identity(), (pre, cur) -> pre));
            SimpleEmployee simpleEmployee;
            // fieldPublicDao needs a SimpleEmployee. A plain User is turned into a minimal one
            // that holds only the tenant key and employee id.
            if (user instanceof SimpleEmployee) {
                simpleEmployee = (SimpleEmployee) user;
            } else {
                simpleEmployee = new SimpleEmployee();
                simpleEmployee.setTenantKey(user.getTenantKey());
                simpleEmployee.setId(user.getEmployeeId());
            }
            //所有的员工字段和创建人和跟新人
            List<Field> fieldList = fieldPublicDao.getAllFieldsByObjId(objId, simpleEmployee);
            // The candidate members are the employee-type components plus the system creator and
            // updater fields.
            List<Field> employeeFieldList = fieldList.stream().filter(s -> ComponentKeyAndDesc.Employee.getComponentKey().equals(s.getComponentKey())
                    || SystemFieldEnum.creator.getFieldId().equals(s.getId())
                    || SystemFieldEnum.updater.getFieldId().equals(s.getId())
            ).collect(Collectors.toList());
            List<GroupChatFieldDTO> newGroupMembers = new ArrayList<>();
            for (Field employeeField : employeeFieldList) {
                String subFormIdStr = Util.null2String(employeeField.getSubFormId());
                String fieldIdStr = Util.null2String(employeeField.getId());
                // An existing member entry is reused, so its saved settings survive. Entries for
                // fields that are no longer employee fields are dropped, because the range is
                // rebuilt only from the current fields.
                GroupChatFieldDTO memberDTO = memberDTOMap.get(fieldIdStr + "_" + subFormIdStr);
                if (Util.isEmpty(memberDTO)) {
                    memberDTO = new GroupChatFieldDTO();
                    memberDTO.setFieldId(fieldIdStr);
                    if (Util.isNotEmpty(subFormIdStr)) {
                        memberDTO.setSubFormId(subFormIdStr);
                    }
                }
                // The display name is always refreshed from the current field, even for a reused
                // entry, so field renames show up here.
                memberDTO.setFieldName(employeeField.getShowName());
                newGroupMembers.add(memberDTO);
            }
            actionData.setGroupChatMemberRange(newGroupMembers);
            String newUrlStr = JSONObject.toJSONString(actionData);
            buttonAction.setUrl(newUrlStr);
        }
    }

    @Override
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getButtonsDropDown',#emp?.employeeId?:''," +
                    "T(java.util.Arrays).hashCode(#buttonTypes)," +
                    "#showKey,#objId,#targetId,#position,"
                    + "T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            expireTime = 30 * 60,
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            depict = "根据按钮类型获取按钮数据")
    public List<ButtonWithAction> getButtonsDropDown(ButtonType[] buttonTypes, @ElogPrimaryKey Long objId, String targetId,
                                                     String showKey, SimpleEmployee emp, String position) {
        // An empty or null type list returns an empty list before any DAO call. Note that emp is
        // dereferenced right after, so it must not be null.
        if (buttonTypes == null || buttonTypes.length == 0) {
            return new ArrayList<>();
        }
        List<Button> buttons = buttonDao.getButtonsDropDown(objId, buttonTypes, emp.getTenantKey(), showKey, position);
        if (Util.isNotEmpty(buttons)) {
            buttons = buttonFsUtil.filterTpaButton(buttons);
        }
        List<ButtonWithAction> buttonWithActions = new ArrayList<>();
        // A dropdown passes "" as dataId, so the per-data condition filter is skipped and
        // permission is checked without a record.
        buttonWithActions = getButtonWithPremission(objId, showKey, emp, buttons, position, "", GetButtonDto.noIgnore);
        return buttonWithActions;
    }

    @Override
    public List<ButtonWithAction> getButtonWithActions(ButtonType[] buttonTypes, @ElogPrimaryKey Long objId, String targetId,
                                                       String showKey, SimpleEmployee emp) {
        return getButtonWithActions(buttonTypes, objId, targetId, showKey, emp, GetButtonDto.noIgnore);
    }

    @Override
    public List<ButtonWithAction> getButtonWithActions(ButtonType[] buttonTypes, @ElogPrimaryKey Long objId,
                                                       String targetId, String showKey, SimpleEmployee emp, GetButtonDto getButtonDto) {
        if (buttonTypes == null || buttonTypes.length == 0) {
            return new ArrayList<>();
        }
        //根据表单id获取按钮数据
        List<Button> buttons = buttonDao.getAllButtonsByType(objId, buttonTypes, emp.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(objId, emp.getTenantKey()); //对象信息
        if (Util.isNotEmpty(buttons)) {
            buttons = buttonFsUtil.filterTpaButton(buttons);
        }

        //查询本地组件是否安装
        boolean isServerRegistered = ModuleUtil.checkDisplayModuleLocal("tag", emp.getTenantKey());
        boolean enableIMMoudle = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.im, emp.getTenantKey());
        boolean enableTodoModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.wait, emp.getTenantKey());
        //根据模块启禁用情况对按钮进行二次过滤
        buttons = buttons.stream().filter(button -> {
            if ((!isServerRegistered && ("batchMyTags".equalsIgnoreCase(button.getButtonKey()) || "batchPubTags".equalsIgnoreCase(button.getButtonKey())))
                    || (!enableIMMoudle && "mattersForward".equalsIgnoreCase(button.getButtonKey()))
                    || (!enableTodoModule && ("todoBtn".equalsIgnoreCase(button.getButtonKey()) || "todoListBtn".equalsIgnoreCase(button.getButtonKey())))) {
                return false;
            }

            // A system button (system == 1) is kept only when its key is in ButtonKey.BUTTON_KEY.
            // Non-system buttons always pass. getSystem() must be non-null or this throws.
            if ("1".equals(button.getSystem().toString()) && ButtonKey.BUTTON_KEY.contains(button.getButtonKey()) ||
                    !"1".equals(button.getSystem().toString())) {
                return true;
            } else {
                return false;
            }
        }).collect(Collectors.toList());

        List<ButtonWithAction> buttonWithActions = new ArrayList<>();

        // Here targetId is passed as dataId and position is "", so position matching is skipped in
        // the loop below.
        buttonWithActions = getButtonWithPremission(objId, showKey, emp, buttons, "", targetId, getButtonDto);
        return buttonWithActions;
    }

    @Override
    public List<ButtonWithAction> getButtonsForOperateColumn(Long objId, String targetId, Long listId, SimpleEmployee emp) {
        ButtonType[] buttonTypes = ButtonType.getLineEndButtonKey();
        String position = "lineEnd";//行末
        List<ButtonWithAction> buttons = this.getButtonsDropDown(buttonTypes, objId, targetId,
                Util.null2String(listId) + "_table", emp, position);
        return buttons;
    }

    /**
     * 根据权限控制按钮
     */
    private List<ButtonWithAction> getButtonWithPremission(Long objId, String showKey, SimpleEmployee emp,
                                                           List<Button> buttons, String position, String dataId, GetButtonDto getButtonDto) {
        //初始化工具工具类
        ButtonUtils buttonUtils = new ButtonUtils();
        List<ButtonWithAction> buttonWithActions = new ArrayList<>();
        Obj obj = objDao.selectByPrimaryKey(objId, emp.getTenantKey()); //对象信息
        if (Util.isEmpty(obj)) {
            return buttonWithActions;
        }
        Long formId = Util.getLongValue(obj.getFormId());//表单id

        Long employeeId = emp.getEmployeeId();
        int languageId = I18nLanguageUtil.getLangId(employeeId);
        // 数据权限检查
        if (Util.getLongValue(dataId) > 0) {
            //根据条件对按钮进行了过滤
            buttons = buttonUtils.filterButtonByCondition(buttons, emp, dataId, obj);

        }

        // A null getButtonDto reads as ignorePermission=false here. Note, though, that
        // isIgnorePosition is later called on getButtonDto directly.
        boolean ignorePermission = Util.emptyOr(getButtonDto, new GetButtonDto()).isIgnorePermission();
        //行末操作列不的按钮不验证权限
        if (!"lineEnd".equals(position) && !"LineEndDropDown".equals(position)) {
            buttons = ignorePermission ? buttons : buttonUtils.filterButtonByPermission(buttons, emp, showKey, dataId, obj, false, getButtonDto);
        }
        List<Long> buttonIds = new ArrayList<>();

        Map<Long, ButtonWithAction> buttonWithActionMap = new HashMap<>();
        // When there is no valid data id, an empty EbdfData is used so later getName() calls do
        // not hit null.
        EbdfData ebdfData = Optional.ofNullable(
                        Util.validId(Util.getLongValue(dataId)) ? dataDao.getSystemFieldValueById(Util.getLongValue(dataId), emp.getTenantKey()) : null)
                .orElse(new EbdfData());
        TPSearchDto tpSearchDto = new TPSearchDto(obj.getThirdPartyFlag());
        for (Button button : buttons) {
            dealWithBtn(button, emp.getTenantKey(), tpSearchDto);

            // A blank showPosition is read as an empty object, so the button has no positions and
            // is skipped unless position checks are ignored.
            JSONObject jsonObj = JSONObject.parseObject(StringUtils.isEmpty(button.getShowPosition()) ? "{}" : button.getShowPosition());

            // ignorePosition 为真时不校验显示位置
            if (!getButtonDto.isIgnorePosition()) {
                if (!jsonObj.containsKey(showKey)) { // 没有显示位置
                    continue;
                }
                JSONArray posArr = jsonObj.getJSONArray(showKey);
                // An empty position only requires that the showKey entry exists. A non-empty one
                // must be listed in that entry's array.
                if (!Util.isEmpty(position) && !posArr.contains(position)) { // 按钮设置的显示位置不包含该条件
                    continue;
                }
                if (jsonObj.get(showKey) instanceof List) {
                    List tempObj = (List) jsonObj.get(showKey);
                    // An explicitly empty position array for this showKey hides the button.
                    if (tempObj.size() == 0) {
                        continue;
                    }
                }
            }
            //导入按钮：移除表单字段类参数，解析其余参数中的系统变量
            if ("tableAdd".equalsIgnoreCase(button.getButtonKey())) {
                String sysParams = button.getSysParams();
                if (Util.isNotEmpty(sysParams)) {
                    Object sysParamsJson = JSONArray.parse(sysParams);
                    if (sysParamsJson instanceof List) {
                        Iterator iterator = ((List) sysParamsJson).iterator();
                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            if (next != null && next instanceof Map) {
                                Map<String, Object> tempMap = (Map<String, Object>) next;

                                String nameType = Util.null2String(tempMap.get("nameType"));
                                if ("FORMFIELDS".equalsIgnoreCase(nameType)) {
                                    // Form-field parameters are removed through the iterator so
                                    // the list can be changed safely while it is walked. The other
                                    // values have their system variables replaced before the JSON
                                    // is written back onto the button.
                                    iterator.remove();
                                    continue;
                                }

                                String value = Util.null2String(tempMap.get("value"));
                                value = SystemVariableParser.parse(value);
                                tempMap.put("value", value);
                            }
                        }
                    }
                    String newSysParams = JSONUtil.stringify(sysParamsJson);
                    button.setSysParams(newSysParams);
                }
            }
            ButtonWithAction buttonWithAction = new ButtonWithAction();
            buttonWithAction.setButton(button);
            // 条件过滤的按钮 未配置 按钮点击后显示方式 按点击弹框显示
            if (Util.isNotEmpty(button.getConditionEnable()) && button.getConditionEnable() == 1 && Util.isEmpty(button.getListDataFilterType())) {
                buttonWithAction.setListDataFilterType(ButtonFilterShowType.DIALOG.name());
            }
            buttonWithAction.setShowPosition(jsonObj.getJSONArray(showKey));
            String buttonName = replaceMultilangsetData(button.getName(), "", employeeId, emp.getTenantKey(), button.getNameLabelId());
            // When the multilang lookup returns the stored name unchanged, the button is treated
            // as built in and named by key and language. getName() must not be null.
            if (button.getName().equalsIgnoreCase(buttonName)) {
                buttonWithAction.setName(LanguageUtil.transLanguageBtnName(button.getButtonKey(), button.getName(), emp.getTenantKey(), languageId));  //内置按钮取多语言上的名字
            } else {
                buttonWithAction.setName(buttonName);
            }
            CustomTips customTips = customTipsService.getSimpleTipsBytargetId(button.getId(), emp.getTenantKey());
            if (customTips != null && customTips.isTipsEnable()) {
                buttonWithAction.setCustomTips(customTips);
            }
            String tipsMessage = this.replaceMultilangsetData(button.getTipsMessage(), "", employeeId, emp.getTenantKey(), button.getTipsMessageLabelId());
            buttonWithAction.setTipsMessage(tipsMessage);
            Map<String, Object> buttonCustomParm = new HashMap<>();
            if ("todoListBtn".equalsIgnoreCase(button.getButtonKey()) || "todoBtn".equalsIgnoreCase(button.getButtonKey())) {
                Map<String, Object> todoInfo = todoEntityUtil.getTodoEntityInfo(Util.getLongValue(dataId), obj, emp);
                todoInfo.put("content", Util.null2String(ebdfData.getName())); //用于页面控制未添加表单名称的高度
                buttonCustomParm.put("todoInfo", todoInfo);
            } else if ("likeBtn".equalsIgnoreCase(button.getButtonKey())) {
                int showLikeUser = obj.getShowLikeUser();
                // A non-empty third-party setting overrides the object's showLikeUser. Like users
                // are loaded only when the result is 1.
                Integer tpaShowLikeUser = buttonDao.getTpaShowLikeUser(objId, emp.getTenantKey());
                if (Util.isNotEmpty(tpaShowLikeUser)) {
                    showLikeUser = tpaShowLikeUser;
                }
                if (showLikeUser == 1) {
                    Map<String, Object> likeUsers = buttonActionUtil.getLikeUsersById(Util.getLongValue(dataId), emp);
                    buttonCustomParm.put("likeUsers", likeUsers.get("likeUserDatas"));
                    buttonCustomParm.put("hasMoreLikeUsers", likeUsers.get("hasMoreLikeUsers"));
                }

            }
            if (Objects.equals(button.getEnableLog(), 1)) {
                buttonCustomParm.put("enableLog", 1);
            }

            buttonWithAction.setButtonCustomParm(buttonCustomParm);
            buttonIds.add(button.getId());
            buttonWithActionMap.put(button.getId(), buttonWithAction);
            buttonWithActions.add(buttonWithAction);

        }

        // All actions are fetched in one query for the kept buttons. The four confirm-text maps
        // are resolved in bulk before the loop.
        if (buttonIds.size() > 0) {
            List<ButtonAction> actions = buttonActionDao.getByButtonIds(buttonIds, emp.getTenantKey());
            Map<Long, String> i18nConfirmTitle = mutilangSetHelper.getI18nConfirmTitle(actions, emp);
            Map<Long, String> i18nConfirmContent = mutilangSetHelper.getI18nConfirmContent(actions, emp);
            Map<Long, String> i18nConfirmTrue = mutilangSetHelper.getI18nConfirmTrue(actions, emp);
            Map<Long, String> i18nConfirmFalse = mutilangSetHelper.getI18nConfirmFalse(actions, emp);

            //多语言id设置值
            for (ButtonAction buttonAction : actions) {
                Long confirmTitleLabelId = buttonAction.getConfirmTitleLabelId();
                // A confirm text is replaced only when its label id counts as internationalized. A
                // missing translation leaves the text null.
                if (this.hasBeenInternationalized(confirmTitleLabelId)) {
                    buttonAction.setConfirmTitle(i18nConfirmTitle.get(confirmTitleLabelId));
                }
                Long confirmContentLabelId = buttonAction.getConfirmContentLabelId();
                if (this.hasBeenInternationalized(confirmContentLabelId)) {
                    buttonAction.setConfirmContent(i18nConfirmContent.get(confirmContentLabelId));
                }
                Long confirmTrueLabelId = buttonAction.getConfirmTrueLabelId();
                if (this.hasBeenInternationalized(confirmTrueLabelId)) {
                    buttonAction.setConfirmTrue(i18nConfirmTrue.get(confirmTrueLabelId));
                }
                Long confirmFalseLabelId = buttonAction.getConfirmFalseLabelId();
                if (this.hasBeenInternationalized(confirmFalseLabelId)) {
                    buttonAction.setConfirmFalse(i18nConfirmFalse.get(confirmFalseLabelId));
                }

                // Only actions whose button passed every filter are attached. The map holds just
                // the buttons emitted by the loop, so each action's buttonId is looked up there.
                // An import button (tableAdd) keeps only its "system" action and drops the rest.
                // Every other button keeps all of its actions.
                if ("system".equals(buttonAction.getActionType()) && "tableAdd".equals(buttonWithActionMap.get(buttonAction.getButtonId()).getButtonKey())) {  // 导入功能特殊处理
                    buttonWithActionMap.get(buttonAction.getButtonId()).getActions().add(buttonAction);
                } else if (!"tableAdd".equals(buttonWithActionMap.get(buttonAction.getButtonId()).getButtonKey())) {
                    buttonWithActionMap.get(buttonAction.getButtonId()).getActions().add(buttonAction);
                }
            }
        }

        return buttonWithActions;
    }

    @Override
    public List<FileAddressRequestMul> checkfileAddress(List<FileAddressRequestMul> fileAddress, SimpleEmployee emp) {
        List<FileAddressRequestMul> result = new ArrayList<>();
        // The returned list holds the entries whose interface path cannot be loaded as a class.
        // Empty paths are never reported.
        for (int i = 0; i < fileAddress.size(); i++) {
            FileAddressRequestMul fileAddressRequest = fileAddress.get(i);
            String javafileaddress = Util.null2String(fileAddressRequest.getInterfacePath());
            if (!javafileaddress.equals("")) {
                try {
                    // A ".java" or ".class" suffix is stripped so a file name can be given. For
                    // example "a.b.C.java" becomes "a.b.C". Any exception from loading, and not
                    // only ClassNotFound, marks the entry.
                    if (javafileaddress.endsWith(".java")) {
                        javafileaddress = javafileaddress.substring(0, javafileaddress.length() - 5);
                    }
                    if (javafileaddress.endsWith(".class")) {
                        javafileaddress = javafileaddress.substring(0, javafileaddress.length() - 6);
                    }
                    if (!shouldSkipCheck(javafileaddress)) {
                        Class.forName(javafileaddress);
                    }
                } catch (Exception e) {
                    result.add(fileAddressRequest);
                }
            }
        }
        return result;
    }

    // 这些类不需要校验
    private boolean shouldSkipCheck(String javafileaddress) {
        if (!"com.zalmevel.ebuilder.form.action.component.ComponentAction".equals(javafileaddress)
                && !"com.zalmevel.ebuilder.form.action.contract.ContractBookmarkAction".equals(javafileaddress)
                && !"com.zalmevel.ebuilder.form.customjavacode.CustomTipsDemoCode".equals(javafileaddress)
                && !"com.zalmevel.ebuilder.form.customjavacode.SyscAreaField".equals(javafileaddress)) {
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Object> getAssociationParams(String openSourceId, String targetConditionId, Map<String, Object> result, SimpleEmployee user, Long objId,
                                                    boolean isAdvancedView) {
        return getAssociationParams(openSourceId, targetConditionId, result, user, objId, isAdvancedView, new HashMap());
    }

    @Override
    public Map<String, Object> getAssociationParams(String openSourceId, String targetConditionId, Map<String, Object> result, SimpleEmployee user, Long objId, boolean isAdvancedView,
                                                    Map<String, Object> extraMap) {
        ButtonAction action = buttonActionDao.getActionById(Util.getLongValue(targetConditionId), user.getTenantKey());
        String url = Util.null2String(action.getUrl());
        Long buttonId = action.getButtonId();
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), user.getTenantKey());
        Long rightObjId = button.getObjId();


        // Every comma-separated id is resolved through the same button URL. An empty openSourceId
        // still yields one entry, an empty string, which is parsed by Util.getLongValue.
        List<String> openSourceIdList = Arrays.asList(openSourceId.split(","));
        Map<String, Object> dataParams = new HashMap<>();
        for (String dataId : openSourceIdList) {

            LinkParamConfigEntity linkParamConfig = new LinkParamConfigEntity(Util.getLongValue(dataId), objId, rightObjId);
            linkParamConfig.setAdvancedView(isAdvancedView);
            List<LinkParam> linkParamList = linkParamUtil.getLinkParamsByButtonUrl(url, user);
            // 剔除根以外的字段
            if (Util.isNotEmpty(extraMap.get("rootField"))) {
                Long rootField = Util.getLongValue(Util.null2String(extraMap.get("rootField")));
                linkParamList = complexFieldHelper.handleRootId(linkParamList, rootField);
            }
            linkParamConfig.setLinkParamsList(linkParamList);
            linkParamConfig = linkParamUtil.getLinkParamConfigByParamList(linkParamConfig, user);
            Map<String, Object> result1 = fieldsUtil.getListFilterDefault(linkParamConfig, user, objId);
            /*
             * 当一个按钮选中多个表单数据的时候，此时会将多个表单参数合并为一个
             * 简单类型字段（数字、金额、日期、时间、邮箱、评分）不参与合并
             */
            if (openSourceIdList.size() > 1) {
                Map<String, String> leftShowNameMap2 = linkParamConfig.getLeftShowNameMap2();
                Map<String, IField> leftFieldMap2 = linkParamConfig.getLeftFieldMap2();
                // This holds display names, not field ids, because the keys of result1 are matched
                // against leftShowNameMap2 values. Simple-type fields keep no merged value at all
                // across rows: their keys are skipped entirely.
                List<String> simpleFieldIds = new ArrayList<>();
                for (LinkParam linkParam : linkParamList) {
                    String fieldId = Util.null2String(linkParam.getName());
                    IField leftField = Optional.ofNullable(leftFieldMap2.get(fieldId)).orElse(new Field());
                    String componentKey = Util.null2String(leftField.getComponentKey());
                    if (SimpleComponentKey.contains(componentKey)) {
                        String fieldName = Util.null2String(leftShowNameMap2.get(fieldId));
                        simpleFieldIds.add(fieldName);
                    }
                }
                // With several source rows selected, each key's values are merged across the rows.
                // List values are appended into the first list that was stored, so that list grows
                // in place. For Map values the last row wins. Other values are joined as
                // "newer,older", but only when a value is already held; an empty earlier value is
                // never replaced by a later one.
                for (String key : result1.keySet()) {
                    if (!simpleFieldIds.contains(key)) {

                        if (!dataParams.containsKey(key)) {
                            dataParams.put(key, result1.get(key));
                        } else if (result1.get(key) instanceof List && dataParams.get(key) instanceof List) {
                            List<Object> resultData = (List<Object>) result1.get(key);
                            List<Object> allData = (List<Object>) dataParams.get(key);
                            allData.addAll(resultData);
                        } else if (result1.get(key) instanceof java.util.Map && dataParams.get(key) instanceof java.util.Map) {
                            dataParams.put(key, result1.get(key));
                        } else {
                            String resultData = Util.null2String(result1.get(key));
                            if (Util.isNotEmpty(dataParams.get(key))) {
                                String allData = Util.null2String(dataParams.get(key));
                                dataParams.put(key, resultData + "," + allData);
                            }
                        }
                    }
                }

            } else {
                // With a single selected id, the row's parameters are copied as they are, with no
                // merge rules applied.
                dataParams.putAll(result1);
            }
        }

        // Merged row parameters overwrite any entries with the same key already in the caller's
        // result map, and the same map is returned.
        result.putAll(dataParams);
        fieldsUtil.addAppIdParams(objId, null, user.getTenantKey(), result);
        return result;

    }

    @Override
    public List<ButtonAction> getButtonAction(Long objId, String buttonKey, SimpleEmployee user) {
        Button button = buttonDao.getSysButtonById(objId, buttonKey, user.getTenantKey());
        Long buttonId = button.getId();
        List<ButtonAction> actions = Optional.ofNullable(buttonActionDao.getList(buttonId, user.getTenantKey())).orElse(
                new ArrayList<>());
        return actions;
    }

    @Override
    public List<ButtonWithAction> handlerListParams(Long id, List<ButtonWithAction> buttons, String tenantKey, int openType) {
        return this.handlerListParams(id, buttons, tenantKey, openType, null, null);
    }

    @Override
    public List<ButtonWithAction> handlerListParams(Long id, List<ButtonWithAction> buttons, String tenantKey, int openType, List<Map<String, Object>> datasByDataIds,
                                                    Map<String, ? extends IField> objFieldsMap) {
        return this.handlerListParams(id, buttons, tenantKey, openType, datasByDataIds, objFieldsMap, false, null);
    }

    @Override
    public List<ButtonWithAction> handlerListParams(Long id, List<ButtonWithAction> buttons, String tenantKey, int openType, List<Map<String, Object>> datasByDataIds,
                                                    Map<String, ? extends IField> objFieldsMap, boolean isPhysical, Map<String, String> fieldDbNameMap) {
        // Buttons are deep-copied by serialization, so setting the resolved actions never changes
        // the caller's buttons. ButtonWithAction and everything it holds must therefore be
        // Serializable.
        List<ButtonWithAction> buttonsNew = new ArrayList<>(buttons.size());
        for (ButtonWithAction button : buttons) {
            buttonsNew.add(SerializationUtils.clone(button));
        }
        for (ButtonWithAction button : buttonsNew) {
            List<ButtonAction> actions = button.getActions();
            // The row whose "id" string equals the given id is used. If no row matches, an empty
            // map is used, and a null or empty list gives an empty map too. Only the first match
            // is taken.
            Map<String, Object> dataByDataId = Util.isEmpty(datasByDataIds) ? Collections.emptyMap() : datasByDataIds.stream()
                    .filter(data -> Objects.equals(Util.null2String(data.get("id")), Util.null2String(id)))
                    .findFirst()
                    .orElse(new HashMap<>());
            // The raw-list casts bridge the util's generic types; it is expected to return
            // ButtonAction instances.
            actions = (List<ButtonAction>) actionParamsUtil.handlerActionParams(id, (List) actions, dataByDataId, objFieldsMap, openType, fieldDbNameMap);
            button.setActions(actions);
        }
        return buttonsNew;
    }

    @Override
    public Map getActionParamsByActionId(String dataId, Long actionId, String type, SimpleEmployee user, Long objId) {
        Map<String, Object> resultMap = new LinkedHashMap<>();
        //添加appId
        fieldsUtil.addAppIdParams(objId, null, user.getTenantKey(), resultMap);

        BaseAction baseAction = actionParamsUtil.getBaseActionByActionId(ActionTypeEnum.getActionType(type), actionId, user.getTenantKey());
        if (baseAction == null) {
            return resultMap;
        }
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        List<Field> fields = fieldPublicDao.getFieldsByObjId(obj.getId(), user);
        // Collectors.toMap throws on duplicate field ids, so each field id must be unique within
        // the object.
        Map<Long, Field> sourceFieldsMap = fields.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));

        Map<String, Object> dataInfo = new HashMap<>();
        Long formDataId = -1L;
        boolean isVform = Util.isNotEmpty(objId) && VformUtil.checkVformByObj(obj);
        //获取用到的字段
        Set<String> fieldIds = getFieldIdsOrSetResult(dataId, user, resultMap, baseAction, obj, null, null, isVform, true, sourceFieldsMap, type);
        if (isVform) {
            dataInfo = vformUtil.getDataById(obj, dataId);
        } else {
            // For non-vform objects, the id is used only when Util.validId accepts it. Otherwise
            // dataInfo stays empty and formDataId stays -1.
            EbdfData ebdfData = Util.validId(Util.getLongValue(dataId)) ? dataDao.getSystemFieldValueById(Util.getLongValue(dataId), user.getTenantKey()) : null;
            if (Util.isNotEmpty(ebdfData)) {
                formDataId = ebdfData.getFormDataId();
                Map<String, String> dataInfoByFormDataId = dataService.getDataInfoByFormDataId(Util.getLongValue(dataId), formDataId, fieldIds, user, ebdfData);
                dataInfo.putAll(dataInfoByFormDataId);
            }
        }
        //设置参数
        getFieldIdsOrSetResult(dataId, user, resultMap, baseAction, obj, dataInfo, formDataId, isVform, false, sourceFieldsMap, type);
        return resultMap;
    }

    /**
     * 获取动作参数并且获取fieldIds 或者 设置参数
     *
     * @param dataId        数据id
     * @param user          当前用户
     * @param resultMap     结果
     * @param baseAction    动作
     * @param sourceObj     当前表单
     * @param dataInfo      数据信息
     * @param formDataId    原始表单数据id
     * @param isVform       是否自定义表单
     * @param getFieldIds   是否获取fieldId
     * @param sourceDataMap 该表单全部字段，
     * @param type          动作类型
     * @return 用到的字段集合
     */
    private Set<String> getFieldIdsOrSetResult(String dataId, SimpleEmployee user, Map<String, Object> resultMap, BaseAction baseAction, Obj sourceObj,
                                               Map<String, Object> dataInfo, Long formDataId, boolean isVform, boolean getFieldIds, @NotNull Map<Long, Field> sourceDataMap, String type) {
        Set<String> fieldIds = new HashSet<>();
        String url = Util.null2String(baseAction.getUrl());
        String actionType = Util.null2String(baseAction.getActionType());
        String params = Util.null2String(baseAction.getParams());
        boolean standardAction = ActionTypeEnum.isStandardAction(type);
        Integer parseType = baseAction.getParseType();
        // Only parseType 2 counts as the v2 parsing mode. A null value is treated as not v2.
        boolean v2ParseType = Util.isNotEmpty(parseType) && parseType == 2;

        // reply and viewLogs actions read their parameters from params, not url, and only the
        // first config entry is used. They always return here and never fall through to the URL
        // handling below.
        if ("reply".equals(actionType) || "viewLogs".equals(actionType)) {
            if (("reply".equals(actionType) || "viewLogs".equals(actionType)) && !Util.isEmpty(params)) {
                Object parse = JSON.parse(params);
                List<Map<String, Object>> paramsList = null;
                if (parse instanceof List) {
                    paramsList = (List) parse;
                }
                if (!Util.isEmpty(paramsList)) {
                    Map<String, Object> configMap = paramsList.get(0);
                    String valueType = Util.null2String(configMap.get("type"));
                    String name = Util.null2String(configMap.get("name"));
                    String fieldValue = "";
                    String value = "";
                    String fieldName = "";
                    if ("FORMFIELDS".equals(valueType)) {
                        // A dataId of "-1" means there is no saved row, so form-field values
                        // cannot be resolved and nothing is put into the result.
                        if (dataId.equals("-1")) {
                            return fieldIds;
                        }
                        if (configMap.get("value") instanceof Map) {
                            Map valueMap = (Map) configMap.get("value");
                            value = (String) valueMap.get("id");
                            fieldName = fieldsUtil.getFieldName(value, user);
                        }
                        // 仅检索用到的字段，或设置参数值
                        if (getFieldIds) {
                            fieldIds.add(fieldName);
                        } else {
                            fieldValue = StringUtils.toString(dataInfo.get(fieldName));
                        }
                    } else {
                        fieldValue = Util.null2String(configMap.get("value"));
                    }
                    resultMap.put(name, fieldValue);
                    // When the parameter is named "id", the first pass also requests flow_id. The
                    // second pass adds the requestId and formDataId found for that data.
                    if ("id".equals(name)) {
                        if (getFieldIds) {
                            fieldIds.add("flow_id");
                        } else {
                            // For EB forms with a sub-form entity, id is replaced by the row's
                            // form_data_id, which defaults to 0 when it is absent.
                            if (VformUtil.checkEbForm(sourceObj)) {
                                String sid = sourceObj.getVformSourceId();
                                SubForm entity = (SubForm) (Object) subFormService.getById(Util.getLongValue(sid), user);
                                if (Util.isNotEmpty(dataInfo)) {
                                    if (Util.isNotEmpty(entity)) {
                                        Long form_data_id = Util.getLongValue(dataInfo.get("form_data_id"), 0L);
                                        resultMap.put("id", Util.null2String(form_data_id));
                                    }
                                }
                            }
                            //真实ID id
                            Long id = Util.getLongValue(Util.null2String(resultMap.get("id")), 0L);
                            // 根据id查询原始表的formDataId
                            Long formDataIdTemp = objDao.getFormDataId(user.getTenantKey(), id);

                            // The flow lookup uses fieldValue, which is the value before any
                            // form_data_id override; a non-numeric value becomes -1.
                            Map<String, String> map = dataDao.getFlowIdAndFlowStatusByDataId(user.getTenantKey(), Util.getLongValue(fieldValue, -1L));
                            if (!Objects.isNull(map) && map.containsKey("requestId")) {
                                resultMap.put("requestId", Util.null2String(map.get("requestId")));
                            }

                            if (!Util.isEmpty(formDataIdTemp)) {
                                resultMap.put("formDataId", Util.null2String(formDataIdTemp));
                            }
                        }
                    }
                }
            }

            return fieldIds;
        }

        if (!"".equals(url)) {
            JSONObject urlObject = JSONObject.parseObject(url);
            List<Map<String, Object>> paramsList = (List) urlObject.get("params");
            /*是否开启了新建*/
            boolean openCreate = ActionParamsUtil.isOpenCreate(urlObject);
            if (!Util.isEmpty(paramsList)) {
                for (Map<String, Object> stringObjectMap : paramsList) {
                    String nameType = Util.null2String(stringObjectMap.get("nameType"));
                    String valueType = Util.null2String(stringObjectMap.get("type"));
                    String name = "";
                    String value = "";
                    IField fieldInfo = null;
                    String componentKey = "";
                    String fieldValue = "";
                    String fieldName = "";
                    if ("FORMFIELDS".equals(nameType)) {
                        // 跳过不处理：标准动作开启了新建并且为v2解析方式
                        if (standardAction && openCreate && v2ParseType) {
                            continue;
                        }
                        Object nameObj = stringObjectMap.get("name");
                        if (nameObj instanceof java.util.Map) {
                            name = Util.null2String(((java.util.Map) nameObj).get("name"));
                            //name为空取id
                            if (Util.isEmpty(name)) {
                                // A field name given only by id becomes "field_<id>", for example
                                // id 42 becomes "field_42".
                                name = "field_" + Util.null2String(((java.util.Map) nameObj).get("id"));
                            }
                        }
                    } else {
                        name = Util.null2String(stringObjectMap.get("name"));
                    }

                    if ("FORMFIELDS".equals(valueType)) {
                        String fieldKey = "";
                        if (stringObjectMap.get("value") instanceof java.util.Map) {
                            Map<String, String> valueMap = (Map) stringObjectMap.get("value");
                            value = valueMap.get("id");
                            // A vform resolves its field by name, and the lookup key equals that
                            // name. Other forms read values by the system key of the field id, and
                            // unknown ids fall back to an empty Field.
                            if (isVform) {
                                fieldInfo = vformUtil.getVformFieldById(value, sourceObj);
                                if (!Util.isEmpty(fieldInfo)) {
                                    fieldName = fieldInfo.getName();
                                    fieldKey = fieldName;
                                }
                            } else {
                                fieldInfo = sourceDataMap.getOrDefault(Util.getLongValue(value), new Field());
                                fieldName = fieldsUtil.getFieldName(value, user);
                                fieldKey = FieldsUtil.getSystemKeyById(value);
                            }
                        }
                        if (!Util.isEmpty(fieldInfo)) {
                            componentKey = fieldInfo.getComponentKey();
                        }
                        //仅检索用到的字段，或设置参数值
                        if (getFieldIds) {
                            fieldIds.add(fieldKey);
                        } else {
                            // 字段存在多值，仅有已列出组件会存在多值，动作参数应当传递字符串
                            if (ListComponentKeyUtil.componentKeyList.contains(componentKey) || ComponentKeyAndDesc.isOptionKey(componentKey)) {
                                if (isVform) {
                                    if (dataInfo.get(fieldName) instanceof List) {
                                        List<?> valueList = (List<?>) dataInfo.get(fieldName);
                                        List<String> values = new ArrayList<>();
                                        for (Object valueObj : valueList) {
                                            String id;
                                            if (valueObj instanceof Map) {
                                                id = StringUtils.toString(((Map) valueObj).get("id"));
                                            } else {
                                                id = StringUtils.toString(valueObj);
                                            }
                                            values.add(id);
                                        }
                                        fieldValue = String.join(",", values);
                                    }
                                } else {
                                    fieldValue = Util.null2String(dataInfo.get(fieldKey));
                                }
                            } else {
                                // dataInfo can be null in the second pass only if a caller passes
                                // null, so a null check falls back to "" here. The value is then
                                // converted through the tag helper.
                                fieldValue = StringUtils.toString(Objects.nonNull(dataInfo) ? dataInfo.get(fieldKey) : "");
                                fieldValue = BatchTagUtil.getTagValStr(fieldValue, fieldKey);
                            }
                        }
                    } else if ("fixed".equals(valueType)) {
                        fieldValue = Util.null2String(stringObjectMap.get("value"));
                        // Fixed values may contain system variables, and these are replaced before
                        // the value is sent.
                        fieldValue = SystemVariableParser.parse(fieldValue);
                    } else {
                        Object jsonObj = stringObjectMap.get("value");
                        if (jsonObj instanceof Map) {
                            Map map = (Map) jsonObj;
                            fieldValue = Util.null2String(map.get("id"));
                        }
                    }
                    // An entry is dropped only when both name and value are empty. An empty name
                    // with a non-empty value is still stored under the "" key.
                    if (!Util.isNotEmpty(name) && !Util.isNotEmpty(fieldValue)) {
                        continue;
                    }
                    resultMap.put(name, fieldValue);
                }
            }
        }

        return fieldIds;
    }

    @Override
    public Map<Long, Map<Long, Boolean>> isShowButton(Long[] idsArr, List<ButtonWithAction> buttonWithActions, SimpleEmployee user, Obj sourceObj) {
        return null;
    }

    @Override
    public Map<Long, Map<Long, Boolean>> isShowButton(Long[] idsArr, List<ButtonWithAction> buttonWithActions, SimpleEmployee user, Obj sourceObj,
                                                      Map<String, Map<String, Object>> flowInfo) {
        Map extraMap = new HashMap();
        return isShowButton(idsArr, buttonWithActions, user, sourceObj, flowInfo, extraMap);
    }

    @Override
    public Map<Long, Map<Long, Boolean>> isShowButton(Long[] idsArr, List<ButtonWithAction> buttonWithActions, SimpleEmployee user, Obj obj,
                                                      Map<String, Map<String, Object>> flowInfo, Map<Long, Map<Long, ButtonHideVo>> hasRightbutNeedHide) {
        // Result maps button id to a map of data id to visibility. An empty button list returns
        // this empty map before the thread-local cache is set, so no cleanup is needed on that
        // path.
        Map<Long, Map<Long, Boolean>> allShowButton = new HashMap<>();
        if(Util.isEmpty(buttonWithActions)){
            return allShowButton;
        }

        Map<String, ModuleField> moduleFields = physicalTableFieldsUtil.getModuleFieldByObjId(obj.getId(),user);
        Map<String,Map<String, ModuleField>> moduleFieldsObj = new HashMap<>();
        moduleFieldsObj.put(Util.null2String(obj.getId()),moduleFields);
        // The field map is published on a thread-local for the permission and condition helpers
        // called below. The finally block removes it, so a pooled thread never carries this
        // object's fields into a later request.
        PhysicalTableFieldsUtil.MODULE_FIELDS_CACHE.set(moduleFieldsObj);
        // Button ids are collected before the try, so an id that cannot be converted fails outside
        // the catch and propagates instead of yielding a partial result.
        List<Long> buttonIdList = buttonWithActions.stream().map(e -> Util.getLongValue(e.getId())).collect(Collectors.toList());
        try {
            List<Button> buttons = buttonDao.getButtonsByIds(buttonIdList, user.getTenantKey());
            List<ButtonPermission> permissionList = new ArrayList<>();
            // Skips the permission query when no ids were collected; the empty list keeps the
            // grouping loop below harmless.
            if(Util.isNotEmpty(buttonIdList)) {
                permissionList = buttonPermissionDao.getListByButtonIds(buttonIdList, user.getTenantKey(), new TPSearchDto(OpenEnum.OPEN));
            }
            // Groups the opened permission rows by button. A button with no rows maps to null,
            // which the checks below read as "no permission configured".
            Map<Long, List<ButtonPermission>> buttonPermissionMap = new HashMap<>();
            for (ButtonPermission buttonPermission : permissionList) {
                if (buttonPermissionMap.containsKey(buttonPermission.getButtonId())) {
                    buttonPermissionMap.get(buttonPermission.getButtonId()).add(buttonPermission);
                } else {
                    List<ButtonPermission> pl = new ArrayList<>();
                    pl.add(buttonPermission);
                    buttonPermissionMap.put(buttonPermission.getButtonId(), pl);
                }
            }
            // 关注
            boolean hasFollowButton = buttons.stream().anyMatch(e -> ButtonType.FOLLOW.toString().equals(e.getButtonType()));
            // 设置置顶
            boolean hasSetTopButton = buttons.stream().anyMatch(e -> ButtonType.SETTOP.toString().equals(e.getButtonType()));
            // 标记已读
            boolean hasMarkReadButton = buttons.stream().anyMatch(e -> ButtonType.READ_STATE.toString().equals(e.getButtonType()));
            // 待办
            boolean hasTodoButton = buttons.stream().anyMatch(e -> ButtonType.TODOBTN.getName().equals(e.getButtonType()));

            // 是否物理表
            boolean isPhysical = "physical".equals(obj.getTableType());
            //已关注
            List<Long> followIds = new ArrayList<>();
            List<Long> setTopDataIds = new ArrayList<>();
            List<Long> unReadDataIds = new ArrayList<>();
            List<Long> todoIds = new ArrayList<>();

            // 只校验数据的，判断是否关注了
            if (!VformUtil.checkVformByObj(obj) && hasFollowButton) {
                followIds = dataDao.getFollowIdsByDatasAndUserId(Arrays.asList(idsArr), user.getEmployeeId(), user.getTenantKey());
            }
            /**
             * 查已经是待办的数据id
             */
            if (hasTodoButton) {
                // Each lookup below runs only when a matching button type is present, so a list
                // without those buttons costs no extra queries.
                todoIds = todoEntityUtil.getTodoListEntity(Arrays.asList(idsArr), obj.getAppId(), user);
            }

            if (hasSetTopButton) {
                boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByObjId(obj.getId());
                if (isPhysicalTable) {
                    List<PhysicalData> mapList = physicalTableDataDao.getPhysicalDataByFormTableIds(Arrays.asList(idsArr));
                    if (!CollectionUtils.isEmpty(mapList)) {
                        // A row counts as pinned when its top flag parses to a number above zero.
                        // For example, "2" is pinned, while "0", null or unparsable text is not.
                        setTopDataIds = mapList.stream().filter(data -> Util.getLongValue(Util.null2String(data.getIsTop())) > 0L).mapToLong(data -> Util.getLongValue(Util.null2String(data.getFormTableId()))).boxed().collect(Collectors.toList());
                    }
                } else {
                    List<Map<String,Object>> mapList = dataDao.getObjIdByDataIds(Arrays.asList(idsArr),user.getTenantKey());
                    if (!CollectionUtils.isEmpty(mapList)) {
                        setTopDataIds = mapList.stream().filter(data -> Util.getLongValue(Util.null2String(data.get("is_top"))) > 0L).mapToLong(data -> Util.getLongValue(Util.null2String(data.get("id")))).boxed().collect(Collectors.toList());
                    }
                    mapList.size();
                }
            }

            if (hasMarkReadButton) {
                Map<String, Object> readStateMap = new HashMap<>();
                readStateMap.put("objId", obj.getId());
                Map<String, String> dataReadMap = readStateHelper.getDataReadMap(Arrays.asList(idsArr), user, readStateMap);
                if (CollectionUtils.isNotEmpty(dataReadMap)) {
                    unReadDataIds = dataReadMap.entrySet().stream().filter(data -> {
                        String dataValue = data.getValue();
                        // Only a read-state value of exactly "1" puts the id in the unread list,
                        // and only unread rows get the mark-read button.
                        return "1".equals(dataValue);
                    }).mapToLong(result -> Util.getLongValue(result.getKey())).boxed().collect(Collectors.toList());
                }
                log.info("数据的读取状态: {}", dataReadMap);
            }

            boolean enableMyModule = ModuleUtil.checkDisplayModuleLocal(ModuleEnum.watch, user.getTenantKey());

            // 编辑 复制 删除
            List<PermissionCheckDto> editPermissions = new ArrayList<>(idsArr.length);
            List<PermissionCheckDto> copyPermissions = new ArrayList<>(idsArr.length);
            List<PermissionCheckDto> deletePermissions = new ArrayList<>(idsArr.length);
            // 编辑、复制、流程表单、删除
            List<Button> systemButtonForLine = buttons.stream().filter(button -> ButtonType.FORM_SHOW.toString().equals(button.getButtonType())
                    || ButtonType.COPY.toString().equals(button.getButtonType())).collect(Collectors.toList());

            if (Util.isNotEmpty(systemButtonForLine)) {
                PermissionParamDto permissionParamDto = new PermissionParamDto();
                permissionParamDto.setUser(user);
                permissionParamDto.setObj(obj);
                permissionParamDto.setDataIds(Arrays.asList(idsArr));
                // The alias names the data table the permission SQL runs against: physical objects
                // use form_table_data, others use ebdf_data.
                if (isPhysical) {
                    permissionParamDto.setTabeleAlias("form_table_data");
                } else {
                    permissionParamDto.setTabeleAlias("ebdf_data");
                }

                // 编辑
                boolean isContainsEditButton = systemButtonForLine.stream().anyMatch(button -> "edit".equalsIgnoreCase(button.getButtonKey()));
                if (isContainsEditButton) {
                    permissionParamDto.setDataPermissionType(DataPermissionTypeEnum.data_update);
                    permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_update);
                    editPermissions = permissionCommonUtil.checkDataPermission(permissionParamDto);
                }

                // 复制
                boolean isContainsCopyButton = systemButtonForLine.stream().anyMatch(button -> "copy".equalsIgnoreCase(button.getButtonKey()));
                if (isContainsCopyButton) {
                    permissionParamDto.setDataPermissionType(DataPermissionTypeEnum.data_read);
                    permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_read);
                    copyPermissions = permissionCommonUtil.checkDataPermission(permissionParamDto);
                }

                // 删除
                boolean isContainsDeleteButton = systemButtonForLine.stream().anyMatch(button -> "delete".equalsIgnoreCase(button.getButtonKey()));
                if (isContainsDeleteButton) {
                    permissionParamDto.setDataPermissionType(DataPermissionTypeEnum.data_delete);
                    permissionParamDto.setFlowPermissionType(DataPermissionTypeEnum.data_archived_delete);
                    deletePermissions = permissionCommonUtil.checkDataPermission(permissionParamDto);
                }
            }

            for (Button button : buttons) {
                // A missing permission-control flag counts as 0 (off). The exportPDF key is the
                // exception: when its flag is unset, it defaults to 1 (on).
                Integer openPermissionControl = Util.emptyOr(button.getOpenPermissionControl(), 0);
                if(Util.isEmpty(button.getOpenPermissionControl()) && ButtonKeyEnum.exportPDF.name().equals(button.getButtonKey())){
                    openPermissionControl = 1;
                }
                Map<Long,Boolean> sysHideFlag = new HashMap<>();
                List<ButtonPermission> pList = buttonPermissionMap.get(button.getId());
                List<ButtonPermission> buttonMatrixPermissions = new ArrayList<>();
                List<Map<String, Object>> allMaps = new ArrayList<>();
                // These per-id maps are built on every button iteration.
                for (Long value : idsArr) {
                    Map<String, Object> allMap = new HashMap<>();
                    allMap.put("id", value);
                    allMaps.add(allMap);
                }
                //关注
                if (ButtonType.FOLLOW.toString().equals(button.getButtonType()) && enableMyModule) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    Map<Long, ButtonHideVo> buttonHideVoMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        // Ids absent from flowInfo get an empty map, so a virtual form without
                        // flow data reads as not followed.
                        Map<String, Object> flowMap = Optional.ofNullable(flowInfo.get(Util.null2String(aLong))).orElse(new HashMap<>());
                        boolean isFollow = false;
                        if (VformUtil.checkVformByObj(obj)) {
                            String followStr = Util.null2String(flowMap.get("isFollow"));
                            if ("1".equals(followStr)) {
                                isFollow = true;
                            }
                        } else {
                            isFollow = followIds.contains(aLong);
                        }

                        ButtonHideVo buttonHideVo = new ButtonHideVo();
                        // Follow is offered only on rows not yet followed, and unfollow only on
                        // followed rows. sysHideFlag keeps that same value, so permission grants
                        // later cannot show a state-hidden button.
                        if ("follow".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, !isFollow);
                            sysHideFlag.put(aLong, !isFollow);
                            buttonHideVo.setNeedHide(!isFollow);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        } else if ("unfollow".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, isFollow);
                            sysHideFlag.put(aLong, isFollow);
                            buttonHideVo.setNeedHide(isFollow);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                }
                //点赞
                if (ButtonType.LIKEBTN.toString().equals(button.getButtonType()) || ButtonType.EXPORTPDF.getName().equalsIgnoreCase(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        showButtonMap.put(aLong, true);
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                }
                //群聊
                if (ButtonType.GROUPCHAT.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        showButtonMap.put(aLong, true);
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                }
                //置顶
                if (ButtonType.SETTOP.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    Map<Long, ButtonHideVo> buttonHideVoMap = new HashMap<>();
                    for (Long aLong : idsArr) {
                        Map<String, Object> flowMap = Optional.ofNullable(flowInfo.get(Util.null2String(aLong))).orElse(new HashMap<>());
                        boolean isTop = false;
                        if (VformUtil.checkVformByObj(obj)) {
                            String isTopStr = Util.null2String(flowMap.get("isTop"));
                            Long isTopl = Util.getLongValue(isTopStr, 0L);
                            if (isTopl > 0L) {
                                isTop = true;
                            }
                        } else {
                            // Non-virtual forms use the pinned ids queried earlier. Virtual forms
                            // read isTop from flowInfo, defaulting to 0.
                            isTop = setTopDataIds.contains(aLong);
                        }
                        ButtonHideVo buttonHideVo = new ButtonHideVo();
                        if ("setTop".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, !isTop);
                            // sysHideFlag is always taken from setTopDataIds, even for virtual
                            // forms, while showButtonMap uses isTop.
                            sysHideFlag.put(aLong, !setTopDataIds.contains(aLong));
                            buttonHideVo.setNeedHide(!isTop);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        } else if ("cancelSetTop".equals(button.getButtonKey())) {
                            showButtonMap.put(aLong, isTop);
                            sysHideFlag.put(aLong, setTopDataIds.contains(aLong));
                            buttonHideVo.setNeedHide(isTop);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                }
                // Only the markReadState key fills rows. Any other read-state key stores an empty
                // map, which shows the button on no rows.
                if (ButtonType.READ_STATE.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    if ("markReadState".equals(button.getButtonKey())) {
                        for (Long aLong : idsArr) {
                            showButtonMap.put(aLong, unReadDataIds.contains(aLong));
                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                }
                //编辑、复制、流程图 、系统打印 、单个分享
                else if (ButtonType.FORM_SHOW.toString().equals(button.getButtonType()) || ButtonType.COPY.toString().equals(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    String buttonKey = Util.null2String(button.getButtonKey());
                    // Print and share need no data permission and show on every row.
                    if ("print".equalsIgnoreCase(buttonKey) || "share".equalsIgnoreCase(buttonKey)) {
                        for (Long dataId : idsArr) {
                            showButtonMap.put(dataId, true);
                        }
                    } else {
                        List<PermissionCheckDto> permissionCheckDtos = new ArrayList<>();
                        // 编辑
                        if ("edit".equalsIgnoreCase(buttonKey)) {
                            permissionCheckDtos.addAll(editPermissions);
                        } else if ("copy".equalsIgnoreCase(buttonKey)) {
                            permissionCheckDtos.addAll(copyPermissions);
                        } else if ("delete".equalsIgnoreCase(buttonKey)) {
                            permissionCheckDtos.addAll(deletePermissions);
                        }

                        // Only rows with the right are added. Rows without it stay absent from the
                        // map rather than being set to false.
                        if (Util.isNotEmpty(permissionCheckDtos)) {
                            for (PermissionCheckDto permissionCheckRes : permissionCheckDtos) {
                                //有数据权限
                                if (permissionCheckRes.getHasRight()){
                                    showButtonMap.put(permissionCheckRes.getDataId(), true);
                                }
                            }

                        }
                    }
                    allShowButton.put(button.getId(), showButtonMap);
                } else if (ButtonType.TODOBTN.getName().equalsIgnoreCase(button.getButtonType())) {
                    Map<Long, Boolean> showButtonMap = new HashMap<>();
                    Map<Long, ButtonHideVo> buttonHideVoMap = new HashMap<>();

                    if ("todoListBtn".equals(button.getButtonKey())) {
                        for (Long aLong : idsArr) {
                            showButtonMap.put(aLong, !todoIds.contains(aLong));
                            sysHideFlag.put(aLong, !todoIds.contains(aLong));
                            ButtonHideVo buttonHideVo = new ButtonHideVo();
                            buttonHideVo.setNeedHide(!todoIds.contains(aLong));
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    } else if ("todoBtn".equals(button.getButtonKey())) {
                        for (Long aLong : idsArr) {
                            showButtonMap.put(aLong, todoIds.contains(aLong));
                            sysHideFlag.put(aLong, todoIds.contains(aLong));
                            ButtonHideVo buttonHideVo = new ButtonHideVo();
                            buttonHideVo.setNeedHide(todoIds.contains(aLong));
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }

                    }
                    allShowButton.put(button.getId(), showButtonMap);
                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                }

                // Permission control on with no permission rows hides a non-custom button on every
                // row. This overrides any visibility set above, and any existing hide entries are
                // marked as having no right.
                if (!button.getButtonType().equals(ButtonType.CUSTOM.toString())
                        && openPermissionControl == 1 && Util.isEmpty(pList)) {
                    Map<Long,Boolean> showButtonMap = new HashMap<>();
                    Map<Long,ButtonHideVo>  buttonHideVoMap = hasRightbutNeedHide.get(button.getId());
                    for (Long aLong : idsArr) {
                        showButtonMap.put(aLong,false);
                        if(Util.isNotEmpty(buttonHideVoMap)){
                            ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong),new ButtonHideVo());
                            buttonHideVo.setHasRight(false);
                            buttonHideVoMap.put(aLong,buttonHideVo);
                        }
                    }
                    allShowButton.put(button.getId(),showButtonMap);
                    if(Util.isNotEmpty(buttonHideVoMap)){
                        hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                    }
                }
                // With permission control off, a system button keeps its type-based visibility,
                // and every existing hide entry is marked as having the right. The final filtering
                // is done by checkSystemButtonFilter.
                boolean isSysButtonCheckRight = !button.getButtonType().equals(ButtonType.CUSTOM.toString())
                        && openPermissionControl == 0;
                if (isSysButtonCheckRight) {
                    Map<Long, ButtonHideVo> buttonHideVoMap = hasRightbutNeedHide.get(button.getId());
                    for (Long aLong : idsArr) {
                        if (Util.isNotEmpty(buttonHideVoMap)) {
                            ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                            buttonHideVo.setHasRight(true);
                            buttonHideVoMap.put(aLong, buttonHideVo);
                        }
                    }
                    if (Util.isNotEmpty(buttonHideVoMap)) {
                        hasRightbutNeedHide.put(button.getId(), buttonHideVoMap);
                    }

                    checkSystemButtonFilter(idsArr, user, obj, button, allShowButton, sysHideFlag);
                }

                // Runs for custom buttons and for system buttons with control on. A null
                // permission list skips it, so the visibility set above is kept.
                if (!isSysButtonCheckRight && pList != null) {
                    // Starts from the map already stored for this button, so state-based entries
                    // written above survive unless overwritten here.
                    Map<Long, Boolean> showButtonMap = Util.emptyOr(allShowButton.get(button.getId()), new HashMap());
                    Map<Long, ButtonHideVo> buttonHideVoMap = hasRightbutNeedHide.get(button.getId());

                    // Form-field and matrix permissions are moved out of pList. They are resolved
                    // per row by SQL further down, not by checking the user's organisation.
                    buttonMatrixPermissions = pList.stream()
                            .filter(bp -> ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) == OrgType.ebuilder_form
                                    || ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) == OrgType.matrix)
                            .collect(Collectors.toList());
                    pList = pList.stream()
                            .filter(bp -> ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) != OrgType.ebuilder_form
                                    && ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()) != OrgType.matrix)
                            .collect(Collectors.toList());

                    String dataIds = Arrays.stream(idsArr).map(id -> StringUtils.toString(id)).collect(Collectors.joining(","));
                    // A button condition applies only when it is enabled ("1") and has either a
                    // positive condition id or condition data.
                    boolean buttonCondition = Util.null2String(button.getConditionEnable()).equals("1")
                            && ((!Objects.isNull(button.getConditionId()) && button.getConditionId() > 0L) || !Util.isEmpty(button.getConditionData()));
                    List<Map<String, Object>> condToIds = new ArrayList<>();
                    if (buttonCondition) {
                        condToIds = Optional.ofNullable(condToIds(button, dataIds, obj, user)).orElse(new ArrayList<>());
                    }
                    List<ButtonPermission> inheritUpdateList = pList.stream().filter(p -> "inheritUpdate".equals(p.getPermissionType())).collect(Collectors.toList());

                    List<ButtonPermission> condList = pList.stream()
                            .filter(p -> (Objects.nonNull(p.getConditionId()) && p.getConditionId() > 0L) || !Util.isEmpty(p.getConditionData()))
                            .collect(Collectors.toList());
                    List<ButtonPermission> noCondList = pList.stream()
                            .filter(p -> (p.getConditionId() == null || p.getConditionId() == 0L)
                                    && Util.isEmpty(p.getConditionData()) && !"inheritUpdate".equals(p.getPermissionType()))
                            .collect(Collectors.toList());
                    Map<Long, List<Map<String, Object>>> condPermissionToIds = condPermissionToIds(condList, dataIds, user, obj);
                    List<Long> conformConditionIds = new ArrayList<>(idsArr.length);
                    List<Long> disContentIds = new ArrayList<>();
                    if (buttonCondition) {
                        List<Long> meetCondIds = condToIds.stream()
                                .map(condToId -> Util.getLongValue(Util.null2String(condToId.get("id"))))
                                .collect(Collectors.toList());

                        if (!CollectionUtils.isEmpty(meetCondIds)) {
                            conformConditionIds = Arrays.stream(idsArr).filter(id -> meetCondIds.contains(id)).collect(Collectors.toList());
                        }

                        // Rows that fail the button condition are forced to false later, whatever
                        // permissions the user holds. If no row meets the condition,
                        // conformConditionIds stays empty and every row falls here.
                        disContentIds = Arrays.stream(idsArr).filter(id -> !meetCondIds.contains(id)).collect(Collectors.toList());
                    } else {
                        // Without a button condition, every row is a candidate.
                        conformConditionIds = new ArrayList<>(Arrays.asList(idsArr));
                    }

                    boolean conformNoCondRight = false;

                    // 无条件权限，任一满足即可
                    for (ButtonPermission bp : noCondList) {
                        // A content that cannot be parsed becomes -1. The data id argument is null
                        // because these rights do not depend on a row.
                        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(bp.getRelation(),
                                ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()),
                                Long.valueOf(Util.getLongValue(bp.getContent(), -1L)), user,
                                bp.getContainExtra(), null, bp.getMaxShowlevel(),
                                bp.getMinShowlevel() , bp.getJobLevel(),bp.getJobLevelText(),
                                bp.getOrgVirtualType(),bp.getOrgVirtualTypeSpan(),bp.getRoleLevel());
                        if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
                            conformNoCondRight = true;
                            break;
                        }
                    }
                    // 如果无条件权限已控制 则这里直接赋
                    if (conformNoCondRight) {
                        conformConditionIds.forEach(aLong -> {
                            Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                            if(isshow){
                                showButtonMap.put(aLong, true);
                            }
                            allShowButton.put(button.getId(), showButtonMap);
                            if (Util.isNotEmpty(buttonHideVoMap)) {
                                ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                buttonHideVo.setHasRight(true);
                                buttonHideVoMap.put(aLong, buttonHideVo);
                                hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                            }
                        });

                        // 不满足的
                        disContentIds.forEach(id -> {
                            showButtonMap.put(id, false);
                            allShowButton.put(button.getId(), showButtonMap);
                        });
                    } else {
                        // With no unconditional grant, rows are gathered from conditional
                        // permissions the user satisfies, limited to the rows each permission's
                        // condition matched.
                        List<Long> hasRightIds = new ArrayList<>();
                        // 带条件的权限
                        for (ButtonPermission bp : condList) {
                            // 继承更新的权限后面单独校验
                            if ("inheritUpdate".equals(bp.getPermissionType())) {
                                continue;
                            }
                            SimpleBaseRight simpleBaseRight = new SimpleBaseRight(bp.getRelation(),
                                    ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()),
                                    Long.valueOf(Util.getLongValue(bp.getContent(), -1L)), user,
                                    bp.getContainExtra(), null, bp.getMaxShowlevel(),
                                    bp.getMinShowlevel() , bp.getJobLevel(),bp.getJobLevelText(),
                                    bp.getOrgVirtualType(),bp.getOrgVirtualTypeSpan(),bp.getRoleLevel());
                            if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
                                List<Map<String, Object>> hasRightMaps = Optional.ofNullable(condPermissionToIds.get(bp.getId())).orElse(new ArrayList<>());

                                hasRightIds.addAll(hasRightMaps.stream()
                                        .map(hasRightMap -> Util.getLongValue(Util.null2String(hasRightMap.get("id"))))
                                        .collect(Collectors.toList()));
                            }
                        }


                        // The matrix and form-field SQL runs only while some rows still lack a
                        // right, and only if such permissions exist. The ids it returns are added
                        // without duplicates.
                        if (hasRightIds.size()<idsArr.length && !CollectionUtils.isEmpty(buttonMatrixPermissions)) {
                            List<Permission> matrixPermissions = new ArrayList<>(buttonMatrixPermissions.size());
                            buttonMatrixPermissions.forEach(bp -> {
                                Permission permission = new Permission();
                                permission.setId(bp.getId());
                                permission.setOrgType(ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()));
                                // An unparsable content becomes org id -1, the same default used
                                // for the other permission types.
                                permission.setOrgId(Util.getLongValue(bp.getContent(),-1l));
                                permission.setConditionData(bp.getConditionData());
                                permission.setMatrixConditionData(bp.getMatrixConditionData());
                                permission.setMatrixValueRelation(bp.getMatrixValueRelation());
                                permission.setBelongId(obj.getId());
                                matrixPermissions.add(permission);
                            });
                            List<Long> idList = Arrays.stream(idsArr).collect(Collectors.toList());
                            List<Long> conformMatrixDatas = dataSqlUtil.conformMatrixDatas(obj.getId(),idList,matrixPermissions,user);
                            conformMatrixDatas.forEach( confId -> {
                                if(!hasRightIds.contains(confId)){
                                    hasRightIds.add(confId);
                                }
                            });
                        }

                        // 就是因为可能都是继承更新的 所以在遍历一下
                        List<Long> needCheckInheritUpdate = new ArrayList<>();
                        // Rows meeting the condition but without a right are set to false first.
                        // They are then given a second chance through inheritUpdate.
                        for (Long aLong : conformConditionIds) {
                            if (hasRightIds.contains(aLong)) {
                                Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                                if(isshow){
                                    showButtonMap.put(aLong, true);
                                }
                                allShowButton.put(button.getId(), showButtonMap);
                                if (Util.isNotEmpty(buttonHideVoMap)) {
                                    ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                    buttonHideVo.setHasRight(true);
                                    buttonHideVoMap.put(aLong, buttonHideVo);
                                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                                }
                            } else {
                                // 将无权限的设置为false
                                showButtonMap.put(aLong, false);
                                allShowButton.put(button.getId(), showButtonMap);

                                needCheckInheritUpdate.add(aLong);
                            }
                        }

                        disContentIds.forEach(id -> {
                            showButtonMap.put(id, false);
                            allShowButton.put(button.getId(), showButtonMap);
                        });

                        // Each row left without a right is checked against every inheritUpdate
                        // permission, with the row id passed so the right can depend on that row's
                        // data.
                        if (!CollectionUtils.isEmpty(needCheckInheritUpdate) && !CollectionUtils.isEmpty(inheritUpdateList)) {
                            needCheckInheritUpdate.forEach(aLong -> {
                                inheritUpdateList.forEach(bp -> {
                                    SimpleBaseRight simpleBaseRight = new SimpleBaseRight(bp.getRelation(),
                                            ButtonUtils.getOrgTypeByPermissionType(bp.getPermissionType()),
                                            Long.valueOf(Util.getLongValue(bp.getContent(), -1L)), user,
                                            bp.getContainExtra(), aLong, bp.getMaxShowlevel(),
                                            bp.getMinShowlevel() , bp.getJobLevel(),bp.getJobLevelText(),
                                            bp.getOrgVirtualType(),bp.getOrgVirtualTypeSpan(),bp.getRoleLevel());

                                    if (baseRightUtil.checkSimpleBaseRight(simpleBaseRight)) {
                                        // An inheritUpdate permission that also carries a
                                        // condition grants the row only if that same permission's
                                        // condition matched the row.
                                        if (!(bp.getConditionId() == null || bp.getConditionId() == 0L) || !Util.isEmpty(bp.getConditionData())) {
                                            // 判断相同的权限配置id
                                            List<Map<String, Object>> hasRightMaps = Optional.ofNullable(condPermissionToIds.get(bp.getId())).orElse(new ArrayList<>());

                                            List<Long> tempHasRightIds = hasRightMaps.stream()
                                                    .map(hasRightMap -> Util.getLongValue(Util.null2String(hasRightMap.get("id"))))
                                                    .collect(Collectors.toList());

                                            if (tempHasRightIds.contains(aLong)) {
                                                Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                                                if (isshow) {
                                                    showButtonMap.put(aLong, true);
                                                }
                                                allShowButton.put(button.getId(), showButtonMap);
                                                if (Util.isNotEmpty(buttonHideVoMap)) {
                                                    ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                                    buttonHideVo.setHasRight(true);
                                                    buttonHideVoMap.put(aLong, buttonHideVo);
                                                    hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                                                }
                                            } else {
                                                showButtonMap.put(aLong, false);
                                                allShowButton.put(button.getId(), showButtonMap);
                                            }
                                        } else {
                                            Boolean isshow = Util.emptyOr(sysHideFlag.get(aLong),true);
                                            if (isshow) {
                                                showButtonMap.put(aLong, true);
                                            }
                                            allShowButton.put(button.getId(), showButtonMap);
                                            if (Util.isNotEmpty(buttonHideVoMap)) {
                                                ButtonHideVo buttonHideVo = Util.emptyOr(buttonHideVoMap.get(aLong), new ButtonHideVo());
                                                buttonHideVo.setHasRight(true);
                                                buttonHideVoMap.put(aLong, buttonHideVo);
                                                hasRightbutNeedHide.put(button.getId(),buttonHideVoMap);
                                            }
                                        }
                                    } else {
                                        // A failed inheritUpdate check writes false. Because every
                                        // inheritUpdate permission runs in turn, the last one
                                        // checked for a row decides its final value.
                                        showButtonMap.put(aLong, false);
                                        allShowButton.put(button.getId(), showButtonMap);
                                    }
                                });
                            });
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged, and whatever was built before it is returned, so buttons not
            // yet processed are simply absent.
            log.error("isShowButton报错", e);
            return allShowButton;
        }finally {
            PhysicalTableFieldsUtil.MODULE_FIELDS_CACHE.remove();
        }
        return allShowButton;
    }

    /**
     * Marks each data id as shown or hidden for this button in allShowButton, keyed by button id
     * then data id. It does nothing unless the condition is enabled ("1") and has either a
     * positive condition id or non-empty condition data. sysHideFlag is not touched here.
     */
    private void checkSystemButtonFilter(Long[] idsArr,SimpleEmployee user, Obj obj, Button button, Map<Long,Map<Long,Boolean>> allShowButton, Map<Long,Boolean> sysHideFlag ){
        //过滤条件－是否合法
        boolean buttonCondition = Util.null2String(button.getConditionEnable()).equals("1") && (Objects.nonNull(button.getConditionId()) && button.getConditionId() > 0 || !Util.isEmpty(button.getConditionData()));
        List<Map<String, Object>> condToIds = new ArrayList<>();
        if (buttonCondition){
            // Ids are joined as a comma list, e.g. [3, 7] gives "3,7", which is the form the
            // condition queries take.
            String dataIds = Arrays.stream(idsArr).map(StringUtils::toString).collect(Collectors.joining(","));
            // A null result from the lookup is treated as "no row matched".
            condToIds = Optional.ofNullable(condToIds(button, dataIds, obj, user)).orElse(new ArrayList<>());
            List<Long> meetCondIds = condToIds.stream().map(condToId -> Util.getLongValue(Util.null2String(condToId.get("id")))).collect(Collectors.toList());
            List<Long> conformConditionIds = new ArrayList<>(idsArr.length);
            List<Long> disContentIds = new ArrayList<>(idsArr.length);
            if (!com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isEmpty(meetCondIds)){
                // Filled only when some rows met the condition; otherwise the list stays empty and
                // no id is marked true.
                conformConditionIds = Arrays.stream(idsArr).filter(id -> meetCondIds.contains(id)).collect(Collectors.toList());
            }
            // Every id missing from the condition result is marked false, including when the query
            // returned nothing or failed, so a failed condition lookup hides the button for all
            // rows.
            disContentIds = Arrays.stream(idsArr).filter(id -> !meetCondIds.contains(id)).collect(Collectors.toList());
            // Reuses the button's existing per-id map if one exists, so results from an earlier
            // call for the same button are overwritten id by id rather than replaced as a whole.
            Map<Long, Boolean> showButtonMap = Util.emptyOr(allShowButton.get(button.getId()), new HashMap<Long, Boolean>());
            conformConditionIds.forEach(aLong -> {showButtonMap.put(aLong,true);allShowButton.put(button.getId(), showButtonMap);});
            disContentIds.forEach(aLong -> {showButtonMap.put(aLong,false);allShowButton.put(button.getId(), showButtonMap);});
            //将id集合转换成string　根据id条件获取过滤后的数据ｉｄ集合
            //循环数据－－－对数据进行判断，符合的作为 true.不符合的作为false
        }

    }

    /**
     * Returns the rows among dataIds that satisfy the button condition, each expected to carry an
     * "id" entry. Vform objects are checked against their vform fields; other objects go through
     * generated SQL.
     */
    private   List<Map<String, Object>> condToIds(Button button, String dataIds, Obj obj, SimpleEmployee user){
        boolean isVform = VformUtil.checkVformByObj(obj);
        List<Map<String, Object>> resultMaps = new ArrayList<>();
        if(isVform) {
            Map<Long, VformField> fieldMap = vformUtil.getVformFields(obj).stream()
                    .collect(Collectors.toMap(VformField::getId, e1 -> e1));
            resultMaps = new ButtonUtils().selectVformPageButtonIsShowCheck(button.getConditionId(),button.getConditionData(),obj.getId(),dataIds,user, obj, fieldMap);
        }else{
            try {
                // The parameter map is placed in the request holder before the condition SQL is
                // built. The finally block always clears it, even when the query throws, so values
                // do not leak into later work on the same thread.
                Map<String, String> paramWrapperMap = PermissionCondParamsUtils.getParamWrapperMap();
                RequestParamsHolder.setRequestParams(paramWrapperMap);
                String sqlWhere = new ButtonUtils().getButtonConditionSql(button,obj.getId(),user);
                // Physical tables are queried by their own table name; all other table types use
                // the shared DAO query.
                if ("physical".equals(obj.getTableType())) {
                    resultMaps = new ButtonUtils().selectPhysicalTablePageButtonIsShowCheck(obj,dataIds,sqlWhere,obj.getTableName(),user);
                }else{
                    resultMaps = buttonDao.SelectPageButtonIsShowCheck(dataIds,sqlWhere);
                }
            }catch (Exception e){
                log.error("按钮数据过滤condToIds>>>>>>>error:",e);
            } finally {
                RequestParamsHolder.clearRequestParams();
            }

        }
        return resultMaps;

    }

    /**
     * Returns, per button permission id, the rows that pass that permission's check. Permissions
     * with a null or empty result are left out of the map rather than mapped to an empty list.
     */
    private  Map<Long,List<Map<String, Object>>> condPermissionToIds(List<ButtonPermission> bps, String dataIds, SimpleEmployee user, Obj obj) {
        Map<Long,List<Map<String, Object>>> condPermissionToIds = new HashMap<>();

        boolean isVform = VformUtil.checkVformByObj(obj);
        Map<Long, VformField> fieldMap = new HashMap<>();

        // Vform fields are loaded once here and shared by every permission check in the loop.
        if (isVform) {
            fieldMap.putAll(vformUtil.getVformFields(obj).stream()
                    .collect(Collectors.toMap(VformField::getId, e -> e)));
        }
        bps.forEach(bp -> {
            List<Map<String, Object>> bpTrueMaps = new ButtonUtils().pageButtonIsShowCheck(bp, obj.getId(), dataIds, user, obj, fieldMap);
            if(Objects.nonNull(bpTrueMaps) && !com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isEmpty(bpTrueMaps)){
                condPermissionToIds.put(bp.getId(),bpTrueMaps);
            }
        });
        return condPermissionToIds;
    }

    @Override
    @Deprecated
    public List<Map> getCreateDefaultValue(Map<String, Object> params,
                                           String openSourceId, String targetConditionId, SimpleEmployee user) {
        return null;
    }

    @Override
    @Deprecated
    public List<Map> getCreateDefaultValue(Map<String, Object> params,
                                           String openSourceId,String targetConditionId, SimpleEmployee user,
                                           String openSource) {
        return null;
    }

    /**
     * Builds default field values for a record opened through a button action. It returns an empty
     * list unless the action URL is JSON with a "page" map whose pageType is "LAYOUT" and
     * pageViewType is "1", and whose "params" list is non-empty.
     */
    @Override
    public List<Map> getCreateDefaultValue(CreateDefaultValueRequest createDefaultValueRequest,
                                           String openSourceId, String targetConditionId,
                                           SimpleEmployee user, String openSource) {

        ArrayList<Map> result = new ArrayList<>();
        Object customParam = createDefaultValueRequest.getCustomParam();

        //根据动作类型和动作ID获取动作配置
        BaseAction action = actionParamsUtil.getBaseActionByActionId(
                ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());

        Obj sourceObj = actionParamsUtil.getObjByActionId(
                ActionTypeEnum.getActionType(openSource), Util.getLongValue(targetConditionId), user.getTenantKey());

        String url = Util.null2String(action.getUrl());
        if ("".equals(url)) return result;
        JSONObject urlObject = JSONObject.parseObject(url);
        if (Util.isEmpty(urlObject)) return result;
        // Checking that "page" is a Map allows the unchecked cast below.
        Object paramsObj = urlObject.get("page");
        if (!(paramsObj instanceof Map)) return result;

        List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
        Map<String, String> page = (Map<String, String>) urlObject.get("page");
        String pageType = Util.null2String(page.get("pageType")); //页面类型
        String pageViewType = Util.null2String(page.get("pageViewType")); //布局类型
        if (!("LAYOUT".equals(pageType) && "1".equals(pageViewType))) { //目前只处理布局模式的
            return result;
        }
        if (Util.isEmpty(paramsList)) return result;

        List<FormField> fields; //目标表单字段

        Long targetObjId = getObjId(page);
        if (Util.isEmpty(targetObjId)) return result;
        Obj targetObj = objDao.getObjById(targetObjId);

        // A null field list from the form service becomes empty, so the maps below are also empty
        // rather than failing.
        fields = Optional.ofNullable(formFieldService.getByForm(Util.getLongValue(targetObj.getFormId()),user)).orElse(new ArrayList<FormField>());
        // If two fields share an id, the first one wins.
        Map<Long, FormField> targetFieldId2FormFieldMap = fields.stream().collect(Collectors.toMap(IdEntity::getId, field -> field, (previous, next) -> previous));
        Map<Long, Field> sourceFieldId2FieldMap = fieldPublicDao.getAllFieldsByObjId(sourceObj.getId(), user).stream().collect(Collectors.toMap(BaseEntity::getId, s -> s, (pre, next) -> pre));
        Map<String, Object> customParamMap = parseCustomParams(customParam);
        // openSourceId may hold several source record ids separated by commas.
        List<String> sourceIds = Arrays.asList(openSourceId.split(","));
        ButtonActionParseEntity buttonActionParseEntity = parseParamsList(openSourceId, paramsList, customParamMap, fields);

        //生成目标子表ID与来源子表ID对应关系Map
        buildTargetSubFormId2SourceSubFormIdMap(targetFieldId2FormFieldMap, buttonActionParseEntity, sourceFieldId2FieldMap);
        //生成字段对应关系
        parseFormField(user, result, sourceObj, targetObjId, sourceIds, buttonActionParseEntity, targetFieldId2FormFieldMap);
        parseFixField(user, result, buttonActionParseEntity, targetFieldId2FormFieldMap);
        //按目标字段顺序排序
        List<Long> targetFieldIds = buttonActionParseEntity.getTargetFieldIds();
        // The result is reordered to follow the target field order. For example, with
        // targetFieldIds [5, 2], a row whose fieldId is 2 sorts after a row with 5. Rows whose
        // field is not listed get -1 and move to the front. A duplicate id keeps its last index.
        // Any failure here is logged and leaves the order unchanged.
        if (Util.isNotEmpty(targetFieldIds) || Util.isNotEmpty(result)) {
            try {
                // 创建Map: 映射 ID -> 索引
                Map<Long, Integer> idToIndexMap = IntStream.range(0, targetFieldIds.size())
                        .boxed()
                        .collect(Collectors.toMap(
                                targetFieldIds::get,
                                i -> i,
                                (pre, cur) -> cur // 如果有重复的 ID，选择较新的索引
                        ));
                // 按照 ID 在 targetFieldIds 中的顺序排序 result
                result.sort(Comparator.comparingInt(item -> idToIndexMap.getOrDefault(Util.getLongValue(item.get("fieldId")), -1))); // 如果 ID 不在 targetFieldIds 中，设置为 -1
            } catch (Exception e) {
                log.error("sort error：", e);
            }
        }

        return result;

    }

    @NotNull
    private static void buildTargetSubFormId2SourceSubFormIdMap(Map<Long, FormField> targetFieldId2FormFieldMap, ButtonActionParseEntity buttonActionParseEntity, Map<Long, Field> sourceFieldId2FieldMap) {
        Map<Long, Long> targetSubFormId2SourceSubFormIdMap = new HashMap<>();
        Map<String, String> refMap = buttonActionParseEntity.getRefMap();
        for (Map.Entry<String, String> entry : refMap.entrySet()) {
            Long targetFieldId = Util.getLongValue(entry.getKey());
            Long sourceFieldId = Util.getLongValue(entry.getValue());
            FormField formField = targetFieldId2FormFieldMap.getOrDefault(targetFieldId, new FormField());
            SubForm targetSubForm = formField.getSubForm();  //查看是子表字段还是主表字段
            if (Util.isNotEmpty(targetSubForm)) {
                Long targetSubFormId = targetSubForm.getId();
                Field sourceField = sourceFieldId2FieldMap.getOrDefault(sourceFieldId, new Field());
                Long sourceSubFormId = sourceField.getSubFormId();
                // The first source sub-form found for a target sub-form is never replaced by a
                // later mapping.
                if (Util.isNotEmpty(sourceSubFormId) && Util.isEmpty(targetSubFormId2SourceSubFormIdMap.get(targetSubFormId))) {
                    targetSubFormId2SourceSubFormIdMap.put(targetSubFormId, sourceSubFormId);
                }
            }
        }
        buttonActionParseEntity.setTargetSubFormId2SourceSubFormIdMap(targetSubFormId2SourceSubFormIdMap);
    }

    /**
     * 解析数据库数据到表单字段
     *
     * @param user                       当前用户
     * @param result                     解析结果
     * @param sourceObj                  来源对象
     * @param targetObjId                目标对象
     * @param sourceIds                  来源数据Ids
     * @param buttonActionParseEntity    字段映射配置
     * @param targetFieldId2FormFieldMap 目标字段id到表单字段的映射
     */
    private void parseFormField(SimpleEmployee user,
                                ArrayList<Map> result,
                                Obj sourceObj,
                                Long targetObjId,
                                List<String> sourceIds,
                                ButtonActionParseEntity buttonActionParseEntity,
                                Map<Long, FormField> targetFieldId2FormFieldMap) {
        if (Util.isEmpty(buttonActionParseEntity.getTargetParamIds())) {
            return;
        }
        List<String> sourceParamIds = buttonActionParseEntity.getSourceParamIds();
        List<String> targetParamIds = buttonActionParseEntity.getTargetParamIds();
        Map<String, String> refMap = buttonActionParseEntity.getRefMap();
        List<String> oneFormParamId = buttonActionParseEntity.getOneFormParamId();
        Map<Long, Long> targetSubFormId2SourceSubFormIdMap = buttonActionParseEntity.getTargetSubFormId2SourceSubFormIdMap();
        // Decided once from the source data ids and picks which of the three value-loading
        // branches below runs for a non-vform source.
        boolean sourceObjIsPhysicalTable = checkPhysicalTableByDataId(user, sourceIds);
        List<Long> targetIds = targetParamIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
        List<Long> userValueIds = sourceParamIds.stream().map(e -> Util.getLongValue(e)).collect(Collectors.toList());
        List<Field> targetFieldList;
        boolean targetVform = vformUtil.checkVformByObjId(targetObjId);
        if (vformUtil.checkVformByObjId(targetObjId)) {
            targetFieldList = vformUtil.getVformFieldsForFieldEntity(targetObjId, user);
        } else {
            targetFieldList = fieldPublicDao.getFieldInfoByIds(null, targetIds, user);
        }
        List<Field> sourceFieldList;
        if (VformUtil.checkVformByObj(sourceObj)) {
            sourceFieldList = vformUtil.getVformFieldsForFieldEntity(sourceObj.getId(), user);
        } else {
            sourceFieldList = fieldPublicDao.getFieldInfoByIds(null, userValueIds, user);
            for (Field field : sourceFieldList) {
                field.setObjId(sourceObj.getId());
            }
        }
        //组装systemIdList
        List<Long> subFormIds = ebFormSDKGetSubForms.getSubFormIds(Util.getLongValue(sourceObj.getFormId()));
        for (Long subFormId : subFormIds) {
            Field dataIdField = new Field();
            // Synthetic per-subform field whose id is "-5" followed by the subform id, e.g.
            // subform 12 gives -512, so each source detail table gets its own data-id entry in
            // sourceFieldMap.
            dataIdField.setId(Util.getLongValue("-5" + subFormId));
            dataIdField.setSubFormId(subFormId);
            sourceFieldList.add(dataIdField);
        }
        // Fields with id -1 are dropped, and on duplicate ids the first one wins, so vform fields
        // added earlier take precedence over later entries.
        Map<Long, Field> sourceFieldMap = sourceFieldList.stream().filter(e -> !Objects.equals(e.getId(), -1L))
                .collect(Collectors.toMap(Field::getId, e -> e, (pre, cur) -> pre));
        List<Field> targetSubField = targetFieldList.stream().filter(e -> e.getSubFormId() != null).collect(Collectors.toList());
        List<Long> formDataIds = new ArrayList<>();
        List<FormFieldValue> sourceFormFields = new ArrayList<>();
        // Taken after the synthetic -5 ids were appended, so the value queries below also ask for
        // those per-subform data-id fields.
        List<Long> idList = sourceFieldList.stream().map(e -> e.getId()).collect(Collectors.toList());
        if (VformUtil.checkVformByObj(sourceObj)) {
            sourceFormFields = getVformFieldValueByIds(sourceObj, sourceIds, user);
            formDataIds = sourceFormFields.stream().map(f -> f.getId()).distinct().collect(Collectors.toList());
            // If the loaded values cover fewer records than were requested, the requested ids are
            // used instead so that records with no values still count.
            if (Util.isNotEmpty(formDataIds) && Util.isNotEmpty(sourceIds) && formDataIds.size() < sourceIds.size()) {
                formDataIds = sourceIds.stream().map(f -> Util.getLongValue(f)).collect(Collectors.toList());
            }
        } else {
            if (sourceObjIsPhysicalTable) {
                formDataIds = physicalTableDataDao.getFormDataIds(sourceIds, user.getTenantKey());
                // An empty lookup with non-empty ids is read as the ids being detail-table rows,
                // so their main record ids are fetched instead.
                if (sourceIds.size() > 0 && Util.isEmpty(formDataIds)) {
                    formDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(sourceIds, user.getTenantKey());
                }
                if (Util.isNotEmpty(formDataIds)) {
                    // Only ids above 1000 are passed here, so the synthetic negative ids and small
                    // ids are left out of this query.
                    List<FormData> formDataList = formDataService.getFullFormDatasByIds(formDataIds,
                            idList != null && idList.size() > 0 ? idList.stream().filter(e -> e > 1000).collect(Collectors.toList()) : new ArrayList<>(),
                            user);
                    castFormDataToValueFormFileds(formDataList, sourceFormFields, sourceIds);
                }
            } else {
                formDataIds = fieldDao.getFormIds(sourceIds, user.getTenantKey());
                if (Util.isNotEmpty(formDataIds)) {
                    sourceFormFields = fieldDao.getAllFormFieldValues(formDataIds, idList, null, null, user.getTenantKey());
                }
            }
            // Runs for both the physical-table and the field-dao branch, but not for vform
            // sources.
            addSystemFieldValue(formDataIds, sourceIds, idList, sourceFormFields, user);
        }
        log.error("[sourceFormFields]:" + JSONObject.toJSONString(sourceFormFields), true);
        //开始匹配字段关系
        List<Field> targetEbuildeSubField = new ArrayList<>();
        //判断EpBuilder的组件
        List<Field> targetEbuildeField = targetFieldList.stream().filter(e -> ListComponentKeyUtil.componentKeyList.contains(e.getComponentKey())).collect(Collectors.toList());
        //处理多选单明细字段,补充targetEbuildeSubField
        if (CollectionUtils.isNotEmpty(oneFormParamId)) {
            // Long.valueOf throws on a non-numeric id, unlike Util.getLongValue used for the other
            // id lists.
            List<Long> otherTargetIds = oneFormParamId.stream().map(Long::valueOf).collect(Collectors.toList());
            List<Field> otherTargetFieldList;
            if (targetVform) {
                otherTargetFieldList = vformUtil.getVformFieldsForFieldEntity(targetObjId, user);
            } else {
                otherTargetFieldList = fieldPublicDao.getFieldInfoByIds(null, otherTargetIds, user);
            }
            if (CollectionUtils.isNotEmpty(otherTargetFieldList)) {
                List<Field> otherTargetEbuildeSubField = otherTargetFieldList.stream().filter(e -> ListComponentKeyUtil.componentKeyList.contains(e.getComponentKey())).collect(Collectors.toList());
                if (CollectionUtils.isNotEmpty(otherTargetEbuildeSubField)) {
                    targetEbuildeSubField.addAll(otherTargetEbuildeSubField);
                }
            }
        }
        // Computed before EpBuilder fields are removed from targetSubField, so the row counts
        // still include those subforms.
        LinkedHashMap<String, Integer> dataSumFormCount = getDataSumFormCountMap(refMap, sourceFieldMap,
                targetSubField, sourceFormFields);
        if (CollectionUtils.isNotEmpty(targetEbuildeField)) {
            // 特殊组件单独取值,所以这里剔除
            targetEbuildeSubField.addAll(targetEbuildeField);
            // Relies on Field equality, since contains is used to remove EpBuilder fields from the
            // ordinary lists.
            targetFieldList = targetFieldList.stream().filter(e -> !targetEbuildeSubField.contains(e)).collect(Collectors.toList());
        }
        targetSubField = targetSubField.stream().filter(e -> !targetEbuildeSubField.contains(e)).collect(Collectors.toList());
        List<Field> otherField = targetFieldList.stream().filter(e -> e.getSubFormId() == null && !targetEbuildeSubField.contains(e)).collect(Collectors.toList());
        // With several source records, values are merged and detail rows from each record are
        // appended one after another. A single record takes the else branch, which copies rows as
        // they are.
        if (sourceIds.size() > 1) {
            //多条数据,合并取值,明细字段追加
            log.error("[dataSumFormCount]" + JSONObject.toJSONString(dataSumFormCount), true);
            /**
             * 特殊组件EpBuilder全取
             */
            for (Field targetField : targetEbuildeSubField) {
                // A target with no mapping gives a null ref, getLongValue of it finds no source
                // field, and the target is skipped.
                Field sourceField = sourceFieldMap.get(Util.getLongValue(refMap.get(targetField.getId().toString())));
                if (sourceField != null) {
                    Object dataMap = fieldsUtil.getFieldValueByFieldPV(formDataIds, targetField, sourceField, user);
                    // Both ends are detail fields, so a List result is treated as rows from
                    // several records that must be shifted into one continuous index range.
                    if (targetField.getSubFormId() != null && sourceField.getSubFormId() != null) {
                        if (dataMap instanceof Map) {
                            Map<String, Object> map = (Map<String, Object>) dataMap;
                            Object data = map.get("data");
                            if (Util.isEmpty(data)) {
                                continue;
                            }
                            result.add(map);
                        }
                        if (dataMap instanceof List) {
                            // Rows are ordered by oldDataId so that the groups follow the same
                            // record order as dataSumFormCount.
                            LinkedHashMap<String, List<Map<String, Object>>> ebMap = ((List<Map<String, Object>>) dataMap).stream().sorted(Comparator.comparingLong(e -> Util.getLongValue(e.get("oldDataId").toString()))).
                                    collect(Collectors.groupingBy(e -> e.get("oldDataId").toString(), LinkedHashMap::new, Collectors.toList()));
                            for (Map.Entry<String, List<Map<String, Object>>> entry : ebMap.entrySet()) {
                                //按oldDataId分组,计算明细行的偏移量
                                String ebFormDataId = entry.getKey();
                                Integer num = 0;
                                int start = 0;
                                // The offset is the sum of the row counts of all entries before
                                // this subform and record key. For example, counts {a:2, b:3,
                                // this:4} give an offset of 5.
                                for (Map.Entry<String, Integer> formCount : dataSumFormCount.entrySet()) {
                                    if (!formCount.getKey().equals(sourceField.getSubFormId() + "_" + ebFormDataId)) {
                                        num = num + formCount.getValue();
                                        start++;
                                    } else {
                                        // If the key is never found, the loop adds up every count,
                                        // so unmatched rows are placed after all known rows.
                                        if (start == 0) {
                                            num = 0;
                                        }
                                        break;
                                    }
                                }
                                for (Map<String, Object> fieldValue : entry.getValue()) {
                                    // A missing dataIndex counts as 0, so such a row lands exactly
                                    // on the offset.
                                    Integer dataIndex = fieldValue.get("dataIndex") == null ? 0 : Integer.valueOf(fieldValue.get("dataIndex").toString());
                                    fieldValue.put("dataIndex", num + dataIndex);
                                    result.add(fieldValue);
                                }
                            }
                        }
                    } else {
                        if (dataMap instanceof Map) {
                            Map<String, Object> map = (Map<String, Object>) dataMap;
                            Object data = map.get("data");
                            if (Util.isEmpty(data)) {
                                continue;
                            }
                            result.add(map);
                        }
                        if (dataMap instanceof List) {
                            List<Map<String, Object>> dataMapList = (List<Map<String, Object>>) dataMap;
                            dataMapList = postHandleDataMapList4MainFieldMapDetailField(targetSubFormId2SourceSubFormIdMap,
                                    formDataIds,
                                    dataSumFormCount,
                                    targetField,
                                    sourceField,
                                    dataMapList);
                            result.addAll(dataMapList);
                        }
                    }
                }
            }
            // Without any detail counts, each main record is treated as one row, keyed by its id
            // alone.
            if (dataSumFormCount.isEmpty()) {
                // This stream is never collected, so formDataIds keeps its current order and the
                // keys are inserted in that order.
                formDataIds.stream().sorted(Comparator.comparingLong(e -> e));
                for (Long id : formDataIds) {
                    dataSumFormCount.put(String.valueOf(id), 1);
                }
            }
            for (Field field : targetSubField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                // A ref that points to no known source field yields a null sourceField, and the
                // lambda below then throws a NullPointerException.
                Field sourceField = sourceFieldMap.get(Util.getLongValue(refMap.get(field.getId().toString())));
                List<FormFieldValue> curFormFields = sourceFormFields.stream().
                        filter(e -> e.getFieldId().equals(sourceField.getId())).collect(Collectors.toList());
                List<Map<String, Object>> dataMap = getFieldValueByFieldType(curFormFields, field, sourceIds.size(),
                        sourceIds.size(), dataSumFormCount, user);
                dataMap = postHandleDataMapList4MainFieldMapDetailField(targetSubFormId2SourceSubFormIdMap, formDataIds,
                        dataSumFormCount, field, sourceField, dataMap);
                if (dataMap != null) {
                    handleDateInterval(result, targetFieldId2FormFieldMap, field, dataMap);
                }
            }
            for (Field field : otherField) {
                String vFieldId = refMap.get(field.getId().toString());
                if (Objects.isNull(vFieldId)) {
                    continue;
                }
                Field valueFile = sourceFieldMap.get(Util.getLongValue(vFieldId));
                List<FormFieldValue> curFormFields;
                // Detail-id system fields are matched on the raw ref id, since they may have no
                // entry in sourceFieldMap.
                if (vFieldId.startsWith(Util.null2String(SystemFieldEnum.mxid.getFieldId()))) {
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(Util.getLongValue(vFieldId))).collect(Collectors.toList());
                } else {
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                }
                // A main target field gets all records' values merged into one entry.
                Map<String, Object> dataMap = getMergeFieldValueByFieldType(curFormFields, field, sourceIds.size(), user);
                handleDateInterval(result, targetFieldId2FormFieldMap, field, Arrays.asList(dataMap));
            }
        } else {
            // Maps each target subform to the largest number of rows any of its mapped fields
            // produces, and this sets how many times main values are copied into it.
            Map<Long, Integer> subFiledCount = new HashMap<>();
            for (Field field : targetSubField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                final Field valueFile = sourceFieldMap.get(Util.getLongValue((refMap.get(field.getId().toString()))));
                final List<FormFieldValue> curFormFields = sourceFormFields.stream()
                        .filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                // Each distinct fieldId_dataIndex pair is one row, so the group count is the row
                // count for this field.
                final Map<String, List<FormFieldValue>> groupValue = curFormFields.stream().collect(Collectors.groupingBy(e -> e.getFieldId() + "_" + e.getDataIndex()));
                if (subFiledCount.get(field.getSubFormId()) != null) {
                    // 取次数最多的明细
                    if (subFiledCount.get(field.getSubFormId()) > groupValue.size()) {
                        continue;
                    }
                    subFiledCount.put(field.getSubFormId(), groupValue.size());

                } else {
                    subFiledCount.put(field.getSubFormId(), groupValue.size());
                }
            }
            //特殊组件EpBuilder循环到main,然后赋值
            for (Field field : targetEbuildeSubField) {
                //源字段有可能找不到,需要判空
                Field valueFile = sourceFieldMap.get(Util.getLongValue(Util.null2String(refMap.get(field.getId().toString()))));
                if (valueFile != null) {
                    //源字段为主表字段,目标字段为明细字段时,按明细行数复制取值
                    Object dataMap = fieldsUtil.getFieldValueByFieldPV(formDataIds, field, valueFile, user);
                    if (dataMap instanceof Map) {
                        Map<String, Object> map = (Map<String, Object>) dataMap;
                        Object data = map.get("data");
                        if (Util.isEmpty(data)) {
                            continue;
                        }
                        // A main source mapped to a detail target is copied into every row, with
                        // dataIndex running from 1 to count. If the subform had no counted rows,
                        // one row is written.
                        if (field.getSubFormId() != null && valueFile.getSubFormId() == null) {
                            //判断执行次数
                            Integer count = subFiledCount.get(field.getSubFormId()) != null ? subFiledCount.get(field.getSubFormId()) : 1;
                            int indexNum = 1;
                            for (int i = 0; i < count; i++) {
                                Map<String, Object> resultMap = new HashMap<>();
                                resultMap.put("fieldId", map.get("fieldId"));
                                resultMap.put("subFormId", map.get("subFormId"));
                                resultMap.put("data", data);
                                resultMap.put("dataIndex", indexNum);
                                result.add(resultMap);
                                indexNum++;
                            }
                            continue;
                        } else {
                            result.add((Map) dataMap);
                        }
                    }
                    if (dataMap instanceof List) {
                        if (CollectionUtils.isNotEmpty((Collection<?>) dataMap)) {
                            // Only the first element of a list result is used when it is copied
                            // down into detail rows. Otherwise the whole list is added.
                            Map<String, Object> map = ((List<Map<String, Object>>) dataMap).get(0);
                            Object data = map.get("data");
                            if (Util.isEmpty(data)) {
                                continue;
                            }
                            if (field.getSubFormId() != null && valueFile.getSubFormId() == null) {
                                //判断执行次数
                                Integer count = subFiledCount.get(field.getSubFormId()) != null ? subFiledCount.get(field.getSubFormId()) : 1;
                                int indexNum = 1;
                                for (int i = 0; i < count; i++) {
                                    Map<String, Object> resultMap = new HashMap<>();
                                    resultMap.put("fieldId", map.get("fieldId"));
                                    resultMap.put("subFormId", map.get("subFormId"));
                                    resultMap.put("data", data);
                                    resultMap.put("dataIndex", indexNum);
                                    result.add(resultMap);
                                    indexNum++;
                                }
                                continue;
                            } else {
                                result.addAll((Collection<? extends Map>) dataMap);
                            }
                        }
                    }
                }

            }
            //正常逻辑
            for (Field field : targetSubField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                final Field valueFile = sourceFieldMap.get(Util.getLongValue((refMap.get(field.getId().toString()))));
                Integer count = subFiledCount.get(field.getSubFormId()) != null ? subFiledCount.get(field.getSubFormId()) : 1;
                final List<FormFieldValue> curFormFields = sourceFormFields.stream()
                        .filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                // An empty count map is passed here, unlike the multi-record branch, so values are
                // not shifted by a per-record offset.
                List<Map<String, Object>> dataMap = getFieldValueByFieldType(curFormFields, field, count, sourceIds.size(), new LinkedHashMap<>(), user);
                dataMap = postHandleDataMapList4MainFieldMapDetailField(targetSubFormId2SourceSubFormIdMap, formDataIds,
                        dataSumFormCount, field, valueFile, dataMap);
                if (dataMap != null) {
                    handleDateInterval(result, targetFieldId2FormFieldMap, field, dataMap);
                }
            }
            for (Field field : otherField) {
                if (Objects.isNull(refMap.get(field.getId().toString()))) {
                    continue;
                }
                String vFieldId = refMap.get(field.getId().toString());
                final Field valueFile = sourceFieldMap.get(Util.getLongValue(vFieldId));
                List<FormFieldValue> curFormFields;
                Map<String, Object> dataMap = null;
                boolean isMxId = false;
                if (vFieldId.startsWith(Util.null2String(SystemFieldEnum.mxid.getFieldId()))) {
                    isMxId = true;
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(Util.getLongValue(vFieldId))).collect(Collectors.toList());
                } else {
                    curFormFields = sourceFormFields.stream().filter(e -> e.getFieldId().equals(valueFile.getId())).collect(Collectors.toList());
                }
                // A plain main-to-main mapping takes a single value. Detail-id or detail-sourced
                // values are merged into one instead.
                if (!isMxId && valueFile.getSubFormId() == null) {
                    dataMap = getMasterRefOne(curFormFields, field, user);
                } else {
                    dataMap = getMergeFieldValueByFieldType(curFormFields, field, sourceIds.size(), user);
                }
                handleDateInterval(result, targetFieldId2FormFieldMap, field, Arrays.asList(dataMap));
            }
        }
    }

    /**
     * Returns the input list unchanged when it is empty or when the source field belongs to a
     * sub-form.
     */
    private static List<Map<String, Object>> postHandleDataMapList4MainFieldMapDetailField(Map<Long, Long> targetSubFormId2SourceSubFormIdMap,
                                                                                           List<Long> formDataIds, LinkedHashMap<String, Integer> dataSumFormCount,
                                                                                           Field field, Field sourceField, List<Map<String, Object>> dataMapList) {
        if (Util.isEmpty(dataMapList)) {
            return dataMapList;
        }
        // Duplicate data ids would otherwise repeat the whole expansion for the same record, so
        // only the first occurrence of each id is kept, in order.
        formDataIds = formDataIds.stream().distinct().collect(Collectors.toList());
        // Expansion only happens when the source field sits on the main table. A main-table value
        // is then copied once per detail row of the source sub-form, to fill a detail-field
        // target.
        if (Util.isEmpty(sourceField.getSubFormId())) {
            int curIndex = 1;
            String sourceSubFormId = Util.null2String(targetSubFormId2SourceSubFormIdMap.get(field.getSubFormId()));
            List<Map<String, Object>> dataMapListTemp = new ArrayList<>();
            for (int i = 0; i < formDataIds.size(); i++) {
                String dataSumFormKey = buildDataSumFormKey(sourceSubFormId, Util.null2String(formDataIds.get(i)));
                // With no mapped source sub-form each record gives exactly one row. A record with
                // no rows recorded for its key gives none.
                Integer dataCount = Util.isEmpty(sourceSubFormId) ? 1 : dataSumFormCount.getOrDefault(dataSumFormKey, 0);
                Map map;
                // When there are fewer value maps than data ids, the first map is reused for the
                // extra ids.
                if (dataMapList.size() > i) {
                    map = dataMapList.get(i);
                } else {
                    map = dataMapList.get(0);
                }
                for (Integer index = 0; index < dataCount; index++) {
                    Map tempMap = new HashMap(map);
                    // dataIndex keeps counting across all records and starts at 1. For example,
                    // ids A (2 rows) and B (3 rows) get indexes 1..5.
                    tempMap.put("dataIndex", curIndex++);
                    dataMapListTemp.add(tempMap);
                }
            }
            dataMapList = dataMapListTemp;
        }
        return dataMapList;
    }

    @NotNull
    private static LinkedHashMap<String, Integer> getDataSumFormCountMap(Map<String, String> refMap, Map<Long, Field> sourceFieldMap, List<Field> targetSubField, List<FormFieldValue> valueFormFields) {
        LinkedHashMap<String, Integer> dataSumFormCount = new LinkedHashMap<>();
        for (Field field : targetSubField) {
            Field sourceField = sourceFieldMap.get(Util.getLongValue(refMap.get(field.getId().toString())));
            if (sourceField == null) {
                continue;
            }
            Long sourceSubFormId = sourceField.getSubFormId();
            if (sourceSubFormId == null) {
                continue;
            }
            List<FormFieldValue> curFormFields = valueFormFields.stream().filter(e -> e.getFieldId().equals(sourceField.getId())).collect(Collectors.toList());
            // Values are grouped by form data id in encounter order. The second sort wins, and
            // because Java's stream sort is stable, ties keep the data-id order from the first
            // sort, so groups come out in ascending form data id.
            LinkedHashMap<String, List<FormFieldValue>> formGroupDataValues = curFormFields.stream().sorted(Comparator.comparingLong(e -> e.getFormDataId())).sorted(Comparator.comparingLong(e -> e.getFieldId())).collect(Collectors.groupingBy(e -> (e.getFormDataId() + ""), LinkedHashMap::new, Collectors.toList()));
            for (Map.Entry<String, List<FormFieldValue>> entrys : formGroupDataValues.entrySet()) {
                String formDataId = entrys.getKey();
                String datasumFormKey = buildDataSumFormKey(Util.null2String(sourceSubFormId), formDataId);
                // Each distinct fieldId_dataIndex pair is one detail row, so the group count is
                // the row count. For example, indexes 1, 2, 2 give 2 rows.
                LinkedHashMap<String, List<FormFieldValue>> groupValue = entrys.getValue().stream().sorted(Comparator.comparing(e -> e.getFieldId())).collect(Collectors.groupingBy(e -> (e.getFieldId() + "_" + e.getDataIndex()), LinkedHashMap::new, Collectors.toList()));
                // Several target fields can map into the same source sub-form. The stored count
                // only ever grows, so each key keeps the largest row count seen across those
                // fields.
                if (dataSumFormCount.get(datasumFormKey) != null) {
                    if (dataSumFormCount.get(datasumFormKey) <= groupValue.size()) {
                        dataSumFormCount.put(datasumFormKey, groupValue.size());
                    }
                    continue;
                }
                dataSumFormCount.put(datasumFormKey, groupValue.size());
            }
        }
        return dataSumFormCount;
    }

    @NotNull
    private static String buildDataSumFormKey(String sourceSubFormId, String formDataId) {
        String datasumFormKey = sourceSubFormId + "_" + formDataId;
        return datasumFormKey;
    }

    /**
     * Adds fixed-value and custom-parameter assignments to result. Detail-table targets are
     * repeated once per row already present in result for their sub-form, so this must run after
     * the mapped field values have been added.
     */
    private void parseFixField(SimpleEmployee user, ArrayList<Map> result, ButtonActionParseEntity buttonActionParseEntity, Map<Long, FormField> targetFieldId2FormFieldMap) {
        if (Util.isEmpty(buttonActionParseEntity.getOneFormParamId())) {
            return;
        }
        // Row counts are taken from result before any fixed values are appended, so the values
        // added here do not change the counts.
        Map<String, Integer> subFormId2DataCountMap = getSubFormId2DataCountMap(result);
        Map<String, String> masterMap = buttonActionParseEntity.getMasterMap();
        List<String> oneFormParamId = buttonActionParseEntity.getOneFormParamId();

        List<Long> fixNameIds = oneFormParamId.stream().map(Long::valueOf).collect(Collectors.toList());
        List<Field> fixFieldList = fieldPublicDao.getFieldInfoByIds(null, fixNameIds, user);
        Map<Long, Field> fixAllFiledMap = fixFieldList.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        List<Field> fixedEbuildeField = fixFieldList.stream().filter(e -> ListComponentKeyUtil.componentKeyList.contains(e.getComponentKey())).collect(Collectors.toList());
        Map<Long, Field> fixFiledMap = new HashMap<>();
        if (com.baomidou.mybatisplus.core.toolkit.CollectionUtils.isNotEmpty(fixedEbuildeField)) {
            fixFiledMap = fixedEbuildeField.stream().collect(Collectors.toMap(BaseEntity::getId, e -> e));
        }
        for (Map.Entry entry : masterMap.entrySet()) {
            // Fields whose component key is in the list component set get their value resolved as
            // a data map. Only the first map of a list result is used.
            if (!fixFiledMap.isEmpty() && fixFiledMap.get(Util.getLongValue(Util.null2String(entry.getKey()))) != null) {
                Object obj = fieldsUtil.getFieldValueByFixValue(entry.getValue().toString(), fixFiledMap.get(Util.getLongValue(Util.null2String(entry.getKey())))
                        , user);
                if (obj instanceof Map) {
                    Map curDataMap = (Map) obj;
                    String subFormId = Util.null2String(curDataMap.get("subFormId"));
                    fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                }
                if (obj instanceof List) {
                    List<? extends Map> objList = (List) obj;
                    if (objList.size() > 0) {
                        Map curDataMap = objList.get(0);
                        String subFormId = Util.null2String(curDataMap.get("subFormId"));
                        fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                    }
                }
                continue;
            }
            // A key that is missing from the looked-up fields gives a null fixField, and the next
            // line then throws.
            Field fixField = fixAllFiledMap.get(Util.getLongValue(Util.null2String(entry.getKey())));
            String fieldType = fixField.getComponentKey();
            if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                // For multi-select fields only the first comma-separated fixed value is resolved.
                String fixValue = Util.null2String(entry.getValue().toString()).split(",")[0];
                Object obj = fieldsUtil.getFieldValueByFixValue(fixValue, fixField, user);
                if (obj instanceof Map) {
                    Map curDataMap = (Map) obj;
                    String subFormId = Util.null2String(curDataMap.get("subFormId"));
                    fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                }
                if (obj instanceof List) {
                    List<? extends Map> objList = (List) obj;
                    if (objList.size() > 0) {
                        Map curDataMap = objList.get(0);
                        String subFormId = Util.null2String(curDataMap.get("subFormId"));
                        fillInDetailTable(result, subFormId2DataCountMap, curDataMap, subFormId);
                    }
                }
                continue;
            }
            Map<String, Object> fieldMap = new HashMap<>();
            Map<String, Object> fixMap = new HashMap<>();
            if (fixField != null && fixField.getSubFormId() != null) {
                fieldMap.put("subFormId", String.valueOf(fixField.getSubFormId()));
            }
            if ("TextArea".equalsIgnoreCase(fieldType)) {
                fixMap.put("content", Util.null2String(entry.getValue()));
            } else if ("text".equalsIgnoreCase(fieldType)) {
                fixMap.put("content", entry.getValue());
            } else {
                fixMap.put("content", entry.getValue());
            }
            fieldMap.put("data", fixMap);
            fieldMap.put("fieldId", entry.getKey());
            String subFormId = Util.null2String(fieldMap.get("subFormId"));
            // A main-table field has an empty sub-form id and gets 1 row. A sub-form field with no
            // rows in result also gets 1 row.
            Integer dataCount = subFormId2DataCountMap.getOrDefault(subFormId, 1);
            for (Integer i = 1; i <= dataCount; i++) {
                Map tempDataMap = new HashMap(fieldMap);
                tempDataMap.put("dataIndex", i);
                handleDateInterval(result, targetFieldId2FormFieldMap, fixField, Arrays.asList(tempDataMap));
            }
        }
    }

    /**
     * Appends one copy of curDataMap for each existing row of the sub-form, numbered with
     * dataIndex from 1. It appends one copy when the sub-form has no rows.
     */
    private void fillInDetailTable(ArrayList<Map> result, Map<String, Integer> subFormId2DataCountMap, Map curDataMap, String subFormId) {
        Integer dataCount = subFormId2DataCountMap.getOrDefault(subFormId, 1);
        for (Integer i = 1; i <= dataCount; i++) {
            Map tempDataMap = new HashMap(curDataMap);
            tempDataMap.put("dataIndex", i);
            result.add(tempDataMap);
        }
    }

    /**
     * Records the highest dataIndex for each sub-form. The count starts at 1, so a sub-form whose
     * entries all have index 1 or below has no entry here, and callers fall back to 1.
     */
    private static Map<String, Integer> getSubFormId2DataCountMap(ArrayList<Map> result) {
        Map<String, Integer> subFormId2DataCountMap = new HashMap<>();
        for (Map map : result) {
            if (Util.isNotEmpty(map.get("subFormId"))) {
                String subFormId = Util.null2String(map.get("subFormId"));
                Integer curDataIndex = Util.getIntValue(map.get("dataIndex"));
                Integer dataIndex = subFormId2DataCountMap.getOrDefault(subFormId, 1);
                if (curDataIndex > dataIndex) {
                    subFormId2DataCountMap.put(subFormId, curDataIndex);
                }
            }
        }
        return subFormId2DataCountMap;
    }

    /**
     * Date fields that carry a complex field are handed to setComplexField one map at a time. All
     * other fields are appended to result unchanged. A date field missing from the map causes a
     * NullPointerException.
     */
    private void handleDateInterval(ArrayList<Map> result, Map<Long, FormField> fieldId2FormFieldMap, Field field, List<Map<String, Object>> dataMapList) {
        if (ComponentKeyAndDesc.DateComponent.getComponentKey().equals(field.getComponentKey())) {
            FormField formFieldById = fieldId2FormFieldMap.get(field.getId());
            ComplexField complexField = formFieldById.getComplexField();
            if (Util.isNotEmpty(complexField)) {   // 说明是时间区间
                for (Map<String, Object> fieldMap : dataMapList) {
                    actionParamsUtil.setComplexField(result, complexField, fieldMap);
                }
            } else {
                result.addAll(dataMapList);
            }
        } else {
            result.addAll(dataMapList);
        }
    }

    /**
     * Splits the parameter list into two groups. Field-to-field mappings go into refMap with the
     * target and source id lists. Constant or variable values go into masterMap and
     * oneFormParamId. Only FORMFIELDS entries are read.
     */
    private ButtonActionParseEntity parseParamsList(String openSourceId, List<Map<String, Object>> paramsList, Map<String, Object> customParamMap, List<FormField> fields) {
        Map<String, String> refMap = new HashMap<>();
        Map<String, String> masterMap = new HashMap<>();
        List<String> targetParamIds = new ArrayList<>();
        List<String> sourceParamIds = new ArrayList<>();
        List<String> oneFormParamId = new ArrayList<>();
        List<Long> targetFieldIds = new ArrayList<>();
        Set<Long> targetFieldSet = new HashSet<>();
        for (int i = 0; i < paramsList.size(); i++) {
            Map tempMap = paramsList.get(i);
            String targetType = (String) tempMap.get("nameType");
            if ("FORMFIELDS".equals(targetType)) {
                String targetFieldId = "";
                if (tempMap.get("name") instanceof Map) {
                    Map targetMap = (Map) tempMap.get("name");
                    targetFieldId = Util.null2String(targetMap.get("id"));
                    Long targetFieldIdLong = Util.getLongValue(targetFieldId);
                    // A target field listed twice is ignored after its first entry, so the first
                    // mapping wins.
                    if (targetFieldSet.contains(targetFieldIdLong)) {
                        continue;
                    }
                    targetFieldSet.add(targetFieldIdLong);
                    targetFieldIds.add(targetFieldIdLong);
                }
                String sourceFieldId = "";

                if (tempMap.get("value") instanceof Map) {
                    // Source-field mappings are skipped only when openSourceId is exactly "-1".
                    if (!StringUtils.isNotBlank(openSourceId) || !openSourceId.equals("-1")) {
                        Map sourceMap = (Map) tempMap.get("value");
                        sourceFieldId = Util.null2String(sourceMap.get("id"));
                        targetParamIds.add(targetFieldId);
                        sourceParamIds.add(sourceFieldId);
                        refMap.put(targetFieldId, sourceFieldId);
                    }
                } else {
                    sourceFieldId = Util.null2String(tempMap.get("value"));
                    sourceFieldId = SystemVariableParser.parse(sourceFieldId);
                    // After system variable parsing, a value that is still wrapped in braces must
                    // be a custom parameter key. Unknown keys drop the entry entirely instead of
                    // assigning the literal text.
                    if (sourceFieldId.startsWith("{") && sourceFieldId.endsWith("}")) {
                        if (!customParamMap.containsKey(sourceFieldId)) {
                            continue;
                        }
                        sourceFieldId = Util.null2String(customParamMap.get(sourceFieldId));
                    }
                    oneFormParamId.add(targetFieldId);
                    masterMap.put(targetFieldId, sourceFieldId);
                }

            }
        }
        return new ButtonActionParseEntity().setRefMap(refMap).setMasterMap(masterMap).setTargetParamIds(targetParamIds).setSourceParamIds(sourceParamIds).setOneFormParamId(oneFormParamId).setTargetFieldIds(targetFieldIds);
    }

    @NotNull
    private static Long getObjId(Map<String, String> page) {
        // Returns -1 unless pageId has the form "1/<id>", where the part after the slash parses as
        // a number. For example, "1/88" gives 88.
        Long objId = -1L;
        String pageId = Util.null2String(page.get("pageId"));
        if (pageId.contains("/")) {
            String[] s = pageId.split("/");
            if ("1".equals(s[0])) {
                objId = Util.getLongValue(s[1], -1L);
            }
        }
        return objId;
    }

    /**
     * 校验物理表 选中的数据id
     *
     * @param user
     * @param sourceIds
     * @return
     */
    private boolean checkPhysicalTableByDataId(SimpleEmployee user, List<String> sourceIds) {
        // Only the first selected id is checked. It may be a detail row id, in which case its main
        // record id is used when one is found.
        Long mainDataId = Util.getLongValue(sourceIds.get(0));
        Long realMainDataId = physicalTableDataDao.getMainTableDataIdByDetailTableDataId(mainDataId, user.getTenantKey());
        if (realMainDataId != null) {
            mainDataId = realMainDataId;
        }
        boolean isPhysicalTable = physicalTableUtil.checkIsPhysicalTableByDataId(mainDataId);
        return isPhysicalTable;
    }

    @NotNull
    private static Map<String, Object> parseCustomParams(Object customParam) {
        Map<String, Object> customParamMap = new HashMap<>();
        if (Util.isNotEmpty(customParam) && customParam instanceof Map<?, ?>) {
            Map tempMap = (Map) customParam;
            Set<Map.Entry<String, Object>> entries = tempMap.entrySet();
            for (Map.Entry<String, Object> entry : entries) {
                customParamMap.put("{" + Util.null2String(entry.getKey()) + "}", Util.null2String(entry.getValue()));
            }
        }
        return customParamMap;
    }

    /**
     * Converts rows of the virtual form into FormFieldValue entries, one for each non-empty field
     * value. A list value produces one entry per element, and option elements fill the option id
     * and name instead of the value.
     */
    private List<FormFieldValue> getVformFieldValueByIds(Obj curObj, List<String> sourceIds, SimpleEmployee user) {
        List<FormFieldValue> formFieldValueList = new ArrayList<>();
        List<VformField> vformFields = vformUtil.getVformFields(curObj);
        List<Map<String, Object>> dataByIds = vformUtil.getDataByIds(curObj, sourceIds);
        log.error("getVformFieldValueByIds：dataByIds：" + Util.toJSONString(dataByIds), Boolean.TRUE);
        log.error("getVformFieldValueByIds：curObj：" + Util.toJSONString(curObj) + " -- " + sourceIds, Boolean.TRUE);

        for (Map<String, Object> dataMap : dataByIds) {
            String dataId = Util.null2String(dataMap.get("id"));
            String formDataId = Util.null2String(dataMap.get("form_data_id"));
            // Rows without form_data_id use their own id as the form data id.
            if (Util.isEmpty(formDataId)) {
                formDataId = dataId;
            }
            for (VformField field : vformFields) {
                Object fieldValueObj = dataMap.get(field.getName());
                if (Util.isNotEmpty(fieldValueObj)) {
                    String componentKey = Util.null2String(field.getComponentKey());
                    String fieldType = convertComponentKeyToFieldType(componentKey);
                    if (fieldValueObj instanceof Map) {
                        String fieldValue = Util.null2String(fieldValueObj);
                        FormFieldValue formFieldValue = new FormFieldValue();
                        formFieldValue.setFieldId(field.getId());
                        formFieldValue.setFieldValue(fieldValue);
                        formFieldValue.setFormDataId(Util.getLongValue(formDataId));
                        formFieldValue.setId(Util.getLongValue(dataId));
                        formFieldValue.setFieldType(fieldType);
                        formFieldValueList.add(formFieldValue);
                    } else if (fieldValueObj instanceof List) {
                        List<Object> fieldValueList = (List) fieldValueObj;
                        for (Object fieldValueObject : fieldValueList) {
                            FormFieldValue formFieldValue = new FormFieldValue();
                            formFieldValue.setFieldId(field.getId());
                            formFieldValue.setFormDataId(Util.getLongValue(formDataId));
                            formFieldValue.setId(Util.getLongValue(dataId));
                            formFieldValue.setFieldType(fieldType);
                            if (fieldValueObject instanceof Map) {
                                Map<String, Object> fieldValueMap = (Map) fieldValueObject;
                                String optionId = Util.null2String(fieldValueMap.get("id"));
                                String optionName = Util.null2String(fieldValueMap.get("name"));
                                formFieldValue.setFieldOptionId(optionId);
                                formFieldValue.setFieldOptionName(optionName);
                            } else if (fieldValueObject instanceof SimpleEmpItem) {
                                SimpleEmpItem simpleEmpItem = (SimpleEmpItem) fieldValueObject;
                                String optionId = Util.null2String(simpleEmpItem.getId());
                                String optionName = Util.null2String(simpleEmpItem.getName());
                                formFieldValue.setFieldOptionId(optionId);
                                formFieldValue.setFieldOptionName(optionName);
                            } else if (fieldValueObject instanceof SimpleItem) {
                                SimpleItem simpleItem = (SimpleItem) fieldValueObject;
                                String optionId = Util.null2String(simpleItem.getId());
                                String optionName = Util.null2String(simpleItem.getName());
                                formFieldValue.setFieldOptionId(optionId);
                                formFieldValue.setFieldOptionName(optionName);
                            } else {
                                formFieldValue.setFieldValue(Util.null2String(fieldValueObject));
                            }
                            formFieldValueList.add(formFieldValue);
                        }
                    } else {
                        String fieldValue = Util.null2String(fieldValueObj);
                        FormFieldValue formFieldValue = new FormFieldValue();
                        formFieldValue.setFieldId(field.getId());
                        formFieldValue.setFieldValue(fieldValue);
                        formFieldValue.setFormDataId(Util.getLongValue(formDataId));
                        formFieldValue.setId(Util.getLongValue(dataId));
                        formFieldValue.setFieldType(fieldType);
                        formFieldValueList.add(formFieldValue);
                    }

                }

            }
        }
        return formFieldValueList;
    }

	private String convertComponentKeyToFieldType(String componentKey) {
		//todo 需要补充类型映射关系
		return componentKey;
	}

	/**
	 * Adds synthetic values for system field id 5 to valueFormFields, one per form data id, using
	 * the row id that the DAO returns for each form data id. Other field ids in fieldIdList are
	 * ignored.
	 */
	private void addSystemFieldValue(List<Long> formDataIds, List<String> sourceIds, List<Long> fieldIdList, List<FormFieldValue> valueFormFields, SimpleEmployee user) {
		List<Long> systemFieldList = Arrays.asList(new Long[]{5L});
		List<String> ids = formDataIds.stream().map(x -> x + "").collect(Collectors.toList());
		HashMap<String, String> idMap = new HashMap<>();
		// An empty id list returns before the DAO query, and nothing is added.
		if (Util.isEmpty(ids)) {
			return;
		}
		List<Map<Object, Object>> formMapDataIds = fieldDao.getSysFieldValues(ids, user.getTenantKey());
		for (Map<Object, Object> formMapDataId : formMapDataIds) {
			String form_data_id = Util.null2String(formMapDataId.get("form_data_id"));
			String id = Util.null2String(formMapDataId.get("id"));
			// When the DAO returns the same form_data_id more than once, the last row wins.
			idMap.put(form_data_id, id);
		}
		for (Long fieldId : fieldIdList) {
			if (systemFieldList.contains(fieldId)) {
				for (Long formDataId : formDataIds) {
					FormFieldValue formFieldValue = new FormFieldValue();
					formFieldValue.setFieldId(fieldId);
					formFieldValue.setFormDataId(formDataId);
					if (5L == fieldId.longValue()) {
						formFieldValue.setFieldType("Text");
						// A form data id with no DAO row gets an empty string value and whatever
						// Util.getLongValue returns for an empty string as its id.
						formFieldValue.setFieldValue(Util.null2String(idMap.get(formDataId + "")));
						formFieldValue.setId(Util.getLongValue(Util.null2String(idMap.get(formDataId + ""))));
					}
					valueFormFields.add(formFieldValue);
				}
			}
		}
	}

	/**
	 * 获取组件值数据(根据组件type)
	 */
	public Map<String, Object> getMasterRefOne(List<FormFieldValue> formFieldValueList, Field field, SimpleEmployee user) {
		if (CollectionUtils.isEmpty(formFieldValueList)) {
			return new HashMap<>();
		}
		// Only the first value decides the source field type. Every value in the list is treated
		// as that type, and a null type returns an empty map.
		String fieldType = formFieldValueList.get(0).getFieldType();
		// The branch below is chosen by the target field's component key, while file and HRM
		// handling still go by the source field type.
		String leftType = field.getComponentKey();
		if (fieldType == null) {
			return new HashMap<>();
		}
		String value = "";
		Long isDataOption = 1L;
		Map<String, Object> dataMap = new HashMap<>();
		//主表
		Map<String, List<FormFieldValue>> groupValue = formFieldValueList.stream().collect(Collectors.groupingBy(e -> e.getFieldId() + ""));
		for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
			List<Map> listMap = new ArrayList<>();
			Map<String, Object> rowData = new HashMap<>();

			for (FormFieldValue fieldValue : entry.getValue()) {
				if (ComponentKeyUtil.isDoMultiSelect(leftType)) {
					Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
					fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
					fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
					// One file service call is made per option. When no file is found, optionObj
					// is left out and only optionId and content are sent.
					if ("FileComponent".equalsIgnoreCase(fieldType)) {
						String fileId = fieldValue.getFieldOptionId();
						// Util.getLongValue converts the option id string into the file id passed
						// to the lookup.
						List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
						if (Util.isNotEmpty(fileObjs)) {
							// 将fileObj的属性拷贝到FormSimpleFileObj
							FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
							BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
							formSimpleFileObj.setImg(fileObjs.get(0).isImage());
							fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
						}
					} else if (ComponentKeyAndDesc.isHrmMultiSelect(fieldType)) {
						String type = fieldValue.getAttribute();
						// Only EmployeeShare converts its attribute through its field service and
						// also sends the raw attribute parsed as JSON. Other HRM multi-selects
						// send the attribute unchanged as type.
						if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(fieldType)) {
							AbsHrmComboSelectFieldService absHrmComboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager
									.buildFieldService(fieldType);
							type = absHrmComboSelectFieldService.formatTypes(fieldValue.getAttribute());
							fieldValuesForSelectMap.put("optionObj", JSONObject.parseObject(fieldValue.getAttribute()));
						}
						fieldValuesForSelectMap.put("type", type);
					}
					listMap.add(fieldValuesForSelectMap);
					rowData.put("dataOptions", listMap);
				} else {
					if ("TextArea".equalsIgnoreCase(leftType)) {
						String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
						rowData.put("content", str);
					} else if ("text".equalsIgnoreCase(leftType)) {
						String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
						rowData.put("content", str);
					} else if ("Switch".equalsIgnoreCase(leftType)) {
						// The switch value is sent twice: once as a single data option and once as
						// plain content.
						rowData.put("dataOptions", Arrays.asList(Collections.singletonMap("optionId", fieldValue.getFieldOptionId())));
						rowData.put("content", fieldValue.getFieldOptionId());
					} else if ("String".equalsIgnoreCase(leftType)) {
						rowData.put("content", fieldValue.getFieldValue());
					} else if ("PositionComponent".equalsIgnoreCase(leftType)) {
						rowData.put("content", Util.null2String(fieldValue.getFieldValue()));
						rowData.put("latitude", Util.null2String(fieldValue.getFieldLatitude()));
						rowData.put("longitude", Util.null2String(fieldValue.getFieldLongitude()));
					} else {
						rowData.put("content", fieldValue.getFieldValue());
					}

				}
			}
			if (!rowData.isEmpty()) {
				// "dataIndex" is fixed at 1 whenever the target field belongs to a sub-form.
				if (field.getSubFormId() != null) {
					dataMap.put("subForm", String.valueOf(field.getSubFormId()));
					dataMap.put("dataIndex", 1);
				}
				dataMap.put("fieldId", field.getId() != null ? String.valueOf(field.getId()) : "");
				dataMap.put("data", rowData);
			}
		}
		return dataMap;
	}

	public List<Map<String, Object>> getFieldValueByFieldType(List<FormFieldValue> formFieldValueList, Field targetField, Integer count, Integer dataIds, LinkedHashMap<String, Integer> dataSumFormCount, SimpleEmployee user) {
		if (CollectionUtils.isEmpty(formFieldValueList)) {
			return new ArrayList<>();
		}
		// As in getMasterRefOne, the first value's type and sub-form id decide the path taken for
		// the whole list.
		String fieldType = formFieldValueList.get(0).getFieldType();
		Long subFormId = formFieldValueList.get(0).getSubFormId();
		if (fieldType == null) {
			return new ArrayList<>();
		}
		List<Map<String, Object>> resultMap = new ArrayList<>();
		// Sub-form source: group rows per form data id, in ascending id order. The first sort is
		// undone by the second, since a later sorted() reorders the whole stream, so the list runs
		// by field id and groupingBy keeps the order in which each data id first appears under
		// that ordering.
		if (subFormId != null) {
			// 明细对明细
			LinkedHashMap<String, List<FormFieldValue>> formGroupDataValues = formFieldValueList.stream()
					.sorted(Comparator.comparingLong(e -> e.getFormDataId()))
					.sorted(Comparator.comparingLong(e -> e.getFieldId()))
					.collect(Collectors.groupingBy(e -> e.getFormDataId() + "", LinkedHashMap::new, Collectors.toList()));
			log.info("[dataSumFormCount][{}][formGroupDataValues][明细对明细][{}]", JSONObject.toJSONString(dataSumFormCount), JSONObject.toJSONString(formGroupDataValues));
			for (Map.Entry<String, List<FormFieldValue>> entrys : formGroupDataValues.entrySet()) {
				int start = 0;
				Integer num = 0;
				String ebFormDataId = entrys.getKey();
				// The row offset for this data id is the sum of the counts of every
				// dataSumFormCount entry before the key "subFormId_dataId", in insertion order.
				// Example: entries a=3, b=2, then the match give num 5. If no key matches, num is
				// the sum of all counts.
				for (Map.Entry<String, Integer> formCount : dataSumFormCount.entrySet()) {
					if (!formCount.getKey().equals(subFormId + "_" + ebFormDataId)) {
						num = num + formCount.getValue();
						start++;
					} else {
						if (start == 0) {
							num = 0;
						}
						break;
					}
				}
				List<FormFieldValue> formDataValue = entrys.getValue();
				// Each key "fieldId_dataIndex" becomes one output row, so a multi-select field
				// with several options at the same data index yields one row whose dataOptions
				// list holds them all.
				LinkedHashMap<String, List<FormFieldValue>> groupValue = formDataValue.stream().sorted(Comparator.comparing(e -> e.getFieldId()))
						.collect(Collectors.groupingBy(e -> e.getFieldId() + "_" + e.getDataIndex(), LinkedHashMap::new, Collectors.toList()));
				for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
					Map<String, Object> rowData = new HashMap<>();
					List<Map> listMap = new ArrayList<>();
					for (FormFieldValue fieldValue : entry.getValue()) {
						if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
							Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
							fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
							fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
							if ("FileComponent".equalsIgnoreCase(fieldType)) {
								String fileId = fieldValue.getFieldOptionId();
								List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
								if (Util.isNotEmpty(fileObjs)) {
									// 将fileObj的属性拷贝到FormSimpleFileObj
									FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
									BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
									formSimpleFileObj.setImg(fileObjs.get(0).isImage());
									fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
								}
							} else if(ComponentKeyAndDesc.isHrmMultiSelect(fieldType)){
                                String type = fieldValue.getAttribute();
                                if (fieldType.equals(ComponentKeyAndDesc.EmployeeShare.getComponentKey())) {
                                    AbsHrmComboSelectFieldService absHrmComboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(fieldType);
                                    type = absHrmComboSelectFieldService.formatTypes(fieldValue.getAttribute());
                                    // The attribute is parsed as JSON only when it is non-empty.
                                    // The main-to-main path below checks it the same way.
                                    if (Util.isNotEmpty(fieldValue.getAttribute())){
                                        fieldValuesForSelectMap.put("optionObj", JSONObject.parseObject(fieldValue.getAttribute()));
                                    }
                                }
                                fieldValuesForSelectMap.put("type", type);
                            }
							listMap.add(fieldValuesForSelectMap);
							rowData.put("dataOptions", listMap);
						} else {
							if ("TextArea".equalsIgnoreCase(fieldType)) {
								rowData.put("content", Util.null2String(fieldValue.getFieldTextValue()));
							} else if ("text".equalsIgnoreCase(fieldType)) {
								rowData.put("content", fieldValue.getFieldValue());
							} else if ("String".equalsIgnoreCase(fieldType)) {
								rowData.put("content", fieldValue.getFieldValue());
							} else {
								rowData.put("content", fieldValue.getFieldValue());
							}
						}
					}
					Map<String, Object> dataMap = new HashMap<>();
					if (!rowData.isEmpty()) {
						dataMap.put("fieldId", targetField.getId() != null ? String.valueOf(targetField.getId()) : "");
						dataMap.put("subFormId", targetField.getSubFormId() != null ? String.valueOf(targetField.getSubFormId()) : "");
						// Final index = offset of earlier data ids + the row's own dataIndex.
						// Example: offset 5 and dataIndex 2 give 7. A null dataIndex on the first
						// value throws on unboxing.
						dataMap.put("dataIndex", num + entry.getValue().get(0).getDataIndex());
						dataMap.put("data", rowData);
						resultMap.add(dataMap);
					}
				}
			}
		} else {
			// No sub-form on the source but more than one data id: each source data id becomes one
			// target row, and its index is counted from dataSumFormCount instead of read from the
			// values.
			if (dataIds > 1) {
				// 主对明细 明细无dataIndex,需手动生成dataIndex
				LinkedHashMap<String, List<FormFieldValue>> formGroupDataValues = formFieldValueList.stream()
						.sorted(Comparator.comparingLong(e -> e.getFormDataId()))
						.sorted(Comparator.comparingLong(e -> e.getFieldId()))
						.collect(Collectors.groupingBy(e -> e.getFormDataId() + "", LinkedHashMap::new, Collectors.toList()));
				log.info("[dataSumFormCount][{}][formGroupDataValues][主对明细][{}]", JSONObject.toJSONString(dataSumFormCount), JSONObject.toJSONString(formGroupDataValues));
				// start is declared outside the loop, so it keeps growing across data ids; after
				// the first non-matching entry the start == 0 branch no longer applies.
				int start = 0;
				for (Map.Entry<String, List<FormFieldValue>> entrys : formGroupDataValues.entrySet()) {
					Integer subNum = 0;
					String ebFormDataId = entrys.getKey();
					// subNum is the 1-based position of the key "subFormId_dataId" in
					// dataSumFormCount. Here subFormId is always null, so keys are of the form
					// "null_<id>". Example: a match in third place gives 3. With no match it
					// equals the number of entries.
					for (Map.Entry<String, Integer> formCount : dataSumFormCount.entrySet()) {
						if (!formCount.getKey().equals(subFormId + "_" + ebFormDataId)) {
							subNum++;
							start++;
						} else {
							if (start == 0) {
								subNum = 1;
							} else {
								subNum++;
							}
							break;
						}
					}
					List<FormFieldValue> formDataValue = entrys.getValue();
					LinkedHashMap<String, List<FormFieldValue>> groupValue = formDataValue.stream().sorted(Comparator.comparing(e -> e.getFieldId()))
							.collect(Collectors.groupingBy(e -> e.getFieldId() + "", LinkedHashMap::new, Collectors.toList()));
					// One rowData for the whole data id: every field's values merge into it, and a
					// later field's "content" overwrites an earlier one.
					Map<String, Object> rowData = new HashMap<>();
					List<Map> listMap = new ArrayList<>();
					for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
						for (FormFieldValue fieldValue : entry.getValue()) {
							if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
								Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
								fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
								fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
								if ("FileComponent".equalsIgnoreCase(fieldType)) {
									String fileId = fieldValue.getFieldOptionId();
									List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
									if (Util.isNotEmpty(fileObjs)) {
										// 将fileObj的属性拷贝到FormSimpleFileObj
										FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
										BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
										formSimpleFileObj.setImg(fileObjs.get(0).isImage());
										fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
									}
								}
								listMap.add(fieldValuesForSelectMap);
								rowData.put("dataOptions", listMap);
							} else {
								if ("TextArea".equalsIgnoreCase(fieldType)) {
									rowData.put("content", Util.null2String(fieldValue.getFieldTextValue()));
								} else if ("text".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else if ("String".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else {
									rowData.put("content", fieldValue.getFieldValue());
								}
							}
						}
					}
					Map<String, Object> dataMap = new HashMap<>();
					if (!rowData.isEmpty()) {
						dataMap.put("fieldId", targetField.getId() != null ? String.valueOf(targetField.getId()) : "");
						dataMap.put("subFormId", targetField.getSubFormId() != null ? String.valueOf(targetField.getSubFormId()) : "");
						dataMap.put("dataIndex", subNum);
						dataMap.put("data", rowData);
						resultMap.add(dataMap);
					}
				}
			} else {
				// 主对主
				Map<String, List<FormFieldValue>> groupValue = formFieldValueList.stream().collect(Collectors.groupingBy(e -> e.getFieldId() + ""));
				int indexNum = 1;
				for (int i = 0; i < count; i++) {
					Map<String, Object> rowData = new HashMap<>();
					List<Map> listMap = new ArrayList<>();
					for (Map.Entry<String, List<FormFieldValue>> entry : groupValue.entrySet()) {
						for (FormFieldValue fieldValue : entry.getValue()) {
							if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
								Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
								fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
								fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
								if ("FileComponent".equalsIgnoreCase(fieldType)) {
									String fileId = fieldValue.getFieldOptionId();
									List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(Util.getLongValue(fileId)), user.getId());
									if (Util.isNotEmpty(fileObjs)) {
										// 将fileObj的属性拷贝到FormSimpleFileObj
										FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
										BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
										formSimpleFileObj.setImg(fileObjs.get(0).isImage());
										fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
									}
								}else if(ComponentKeyAndDesc.isHrmMultiSelect(fieldType)){
                                    String type = fieldValue.getAttribute();
                                    if (fieldType.equals(ComponentKeyAndDesc.EmployeeShare.getComponentKey())) {
                                        AbsHrmComboSelectFieldService absHrmComboSelectFieldService = (AbsHrmComboSelectFieldService) FieldManager.buildFieldService(fieldType);
                                        type = absHrmComboSelectFieldService.formatTypes(fieldValue.getAttribute());
                                        if (Util.isNotEmpty(fieldValue.getAttribute())){
                                            fieldValuesForSelectMap.put("optionObj", JSONObject.parseObject(fieldValue.getAttribute()));
                                        }
                                    }
                                    fieldValuesForSelectMap.put("type", type);
                                }
								listMap.add(fieldValuesForSelectMap);
								rowData.put("dataOptions", listMap);
							} else {
								if ("TextArea".equalsIgnoreCase(fieldType)) {
									// The TextArea branch skips null entries before reading the
									// text value. The other branches do not check for null.
									if (Util.isNotEmpty(fieldValue)) {
										rowData.put("content", Util.null2String(fieldValue.getFieldTextValue()));
									}
								} else if ("text".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else if ("String".equalsIgnoreCase(fieldType)) {
									rowData.put("content", fieldValue.getFieldValue());
								} else {
									rowData.put("content", fieldValue.getFieldValue());
								}
							}
						}
					}
					if (!rowData.isEmpty()) {
						Map<String, Object> dataMap = new HashMap<>();
						dataMap.put("fieldId", targetField.getId() != null ? String.valueOf(targetField.getId()) : "");
						dataMap.put("subFormId", targetField.getSubFormId() != null ? String.valueOf(targetField.getSubFormId()) : "");
						dataMap.put("dataIndex", indexNum);
						dataMap.put("data", rowData);
						resultMap.add(dataMap);
						indexNum++;
					}
				}
			}
		}

		return resultMap;
	}

    /**
     * Flattens form data into one FormFieldValue per option for option-type fields, or one per
     * detail for all other fields. For sub-form rows it also adds one extra entry carrying the row
     * id, but only when that row id or the owning form data id is listed in sourceIds. Results are
     * appended to valueFormFields in detail order; empty or null formDataList adds nothing.
     */
    private void castFormDataToValueFormFileds(List<FormData> formDataList,
                                               List<FormFieldValue> valueFormFields, List<String> sourceIds) {
        // Holds "subFormId_rowId" keys, so each sub-form row gets its row-id entry at most once,
        // however many fields that row has.
        List<String> subFormIds = new ArrayList<String>();
        if (org.apache.commons.collections.CollectionUtils.isNotEmpty(formDataList)) {
            formDataList.stream().forEach(e -> {
                List<FormDataDetail> dataDetails = e.getDataDetails();
                // Form data with no details contributes nothing; the return only skips this
                // element of the forEach.
                if (Util.isEmpty(dataDetails)) {
                    return;
                }
                dataDetails.stream().forEach(data -> {
                    if (Util.isNotEmpty(data.getDataOptions())) {
                        // An option field produces one entry per selected option, each with the
                        // same field and row but its own option id and name.
                        data.getDataOptions().stream().forEach(option -> {
                            String componentKey = data.getFormField().getComponentKey();
                            FormFieldValue formFieldValue1 = new FormFieldValue();
                            formFieldValue1.setFormDataId(data.getFormData().getId());
                            formFieldValue1.setFieldId(data.getFormField().getId());
                            formFieldValue1.setFieldType(componentKey);
                            if (data.getSubForm() != null) {
                                formFieldValue1.setSubFormId(data.getSubForm().getId());
                            }
                            if (data.getDataIndex() != null) {
                                formFieldValue1.setDataIndex(data.getDataIndex());
                            }
                            formFieldValue1.setFieldOptionId(option.getOptionId());
                            formFieldValue1.setFieldOptionName(option.getContent());

                            // Only person multi-selects get an attribute. An EmployeeShare option
                            // with an option object stores that object as JSON, and every other
                            // option stores its type name.
                            if (ComponentKeyAndDesc.isHrmMultiSelect(componentKey)) {
                                if (ComponentKeyAndDesc.EmployeeShare.getComponentKey().equals(componentKey)
                                        && Util.isNotEmpty(option.getOptionObj())) {

                                    formFieldValue1.setAttribute(JSONObject.toJSONString(option.getOptionObj()));
                                } else {
                                    formFieldValue1.setAttribute(option.getType().name());
                                }
                            }

                            valueFormFields.add(formFieldValue1);
                        });
                    } else {
                        FormFieldValue formFieldValue = new FormFieldValue();
                        formFieldValue.setFormDataId(data.getFormData().getId());
                        formFieldValue.setFieldId(data.getFormField().getId());
                        formFieldValue.setFieldType(data.getFormField().getComponentKey());
                        if (data.getSubForm() != null) {
                            formFieldValue.setSubFormId(data.getSubForm().getId());
                        }
                        if (data.getDataIndex() != null) {
                            formFieldValue.setDataIndex(data.getDataIndex());
                        }
                        // Blank content leaves fieldValue unset rather than storing an empty
                        // string.
                        if (org.apache.commons.lang3.StringUtils.isNotBlank(data.getContent())) {
                            formFieldValue.setFieldValue(data.getContent());
                        }
                        if (data.getDataText() != null) {
                            FormDataText dataText = data.getDataText();
                            String richContent = Util.null2String(dataText.getRichContent());
                            String content = Util.null2String(dataText.getContent());
                            // Rich text wins over plain text when both are present; each is
                            // reduced to a non-null string first.
                            formFieldValue.setFieldTextValue(Util.isNotEmpty(richContent) ? richContent : content);
                        }

                        valueFormFields.add(formFieldValue);
                    }
                    //获取数据id
                    if (data.getSubForm() != null) {
                        // The key joins sub-form id and row id, e.g. sub-form 7 and row 3 give
                        // "7_3", so rows with the same id in different sub-forms stay distinct.
                        if (!subFormIds.contains(data.getSubForm().getId() + "_" + data.getRowId())) {
                            subFormIds.add(data.getSubForm().getId() + "_" + data.getRowId());
                            // The pseudo field id is the mxid system field id followed by the
                            // sub-form id as text, then read as a long. For example, a system id
                            // "X" and sub-form 7 give the number spelled "X7".
                            Long k = Util.getLongValue(Util.null2String(SystemFieldEnum.mxid.getFieldId() + Util.null2String(data.getSubForm().getId())));
                            String v = Util.null2String(data.getRowId());
                            if (sourceIds.contains(v) || sourceIds.contains(Util.null2String(data.getFormData().getId()))) {
                                FormFieldValue formFieldValue = new FormFieldValue();
                                formFieldValue.setFormDataId(data.getFormData().getId());
                                formFieldValue.setFieldId(k);
                                formFieldValue.setFieldType(data.getFormField().getComponentKey());
                                if (data.getSubForm() != null) {
                                    formFieldValue.setSubFormId(data.getSubForm().getId());
                                }
                                if (data.getDataIndex() != null) {
                                    formFieldValue.setDataIndex(data.getDataIndex());
                                }
                                formFieldValue.setFieldValue(v);
                                valueFormFields.add(formFieldValue);
                            }
                        }
                    }
                });
            });
        }
    }

    /**
     * Merges the values of one field into {"fieldId", "data"}. The list is expected to hold values
     * of a single field, since only the first element's type is read. dataIds above 1 selects the
     * multi-record branch. An empty list, a null first type or an empty result all give an empty
     * map.
     */
    public Map<String, Object> getMergeFieldValueByFieldType(List<FormFieldValue> formFieldValueList, Field field, Integer dataIds, SimpleEmployee user) {
        if (org.apache.commons.collections.CollectionUtils.isEmpty(formFieldValueList)) {
            return new HashMap<>();
        }
        // Stored type of the values, used to decide file lookups and the output shape.
        // componentKey, from the field definition, drives the per-value formatting.
        String fieldType = formFieldValueList.get(0).getFieldType();
        String componentKey = field.getComponentKey();
        if (fieldType == null) {
            return new HashMap<>();
        }
        List<Map> listMap = new ArrayList<>();
        Map<String, Object> rowData = new HashMap<>();
        String value = "";
        // dataIds is unboxed here, so a null count throws.
        if (dataIds > 1) {
            for (FormFieldValue fieldValue : formFieldValueList) {
                if ("TextArea".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strAre = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + Util.null2String(Util.isNotEmpty(strAre) ? strAre : str);
                    } else {
                        value = Util.null2String(Util.isNotEmpty(strAre) ? strAre : str);
                    }
                } else if ("Text".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strAre = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        // In this branch, Text puts the text value before the plain value; the
                        // single-record branch uses the opposite order.
                        value = value + "," + strAre + str;
                    } else {
                        value = strAre + str;
                    }
                } else if (SimpleComponentKey.contains(componentKey)) {

                } else if ("String".equalsIgnoreCase(componentKey)) {
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + fieldValue.getFieldValue();
                    } else {
                        value = fieldValue.getFieldValue();
                    }
                } else if ("FileComponent".equalsIgnoreCase(componentKey)) {
                    Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
                    fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
                    fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
                    if ("FileComponent".equalsIgnoreCase(fieldType)) {
                        String fileId = fieldValue.getFieldOptionId();
                        // One file-service call per value, scoped by the user's tenant and id. A
                        // missing file leaves the option without optionObj but keeps the option.
                        List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(new Long[]{Util.getLongValue(fileId)}), user.getId());
                        if (Util.isNotEmpty(fileObjs)) {
                            FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
                            BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
                            formSimpleFileObj.setImg(fileObjs.get(0).isImage());
                            fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
                        }
                    }
                    listMap.add(fieldValuesForSelectMap);
                }
            }
            if ("TextArea".equalsIgnoreCase(componentKey)) {
                rowData.put("content", value);
            } else if ("FileComponent".equalsIgnoreCase(componentKey)) {
                rowData.put("dataOptions", listMap);
            } else {
                // For types other than TextArea and FileComponent, blank merged content leaves
                // rowData empty, so the method returns an empty map.
                if (StringUtils.isNotBlank(value)) {
                    rowData.put("content", value);
                }
            }
        } else {
            for (FormFieldValue fieldValue : formFieldValueList) {
                // Multi-select values become option maps; the value loop below still runs for them
                // too.
                if (ComponentKeyUtil.isDoMultiSelect(componentKey)) {
                    Map<String, Object> fieldValuesForSelectMap = new HashMap<>();
                    fieldValuesForSelectMap.put("optionId", fieldValue.getFieldOptionId());
                    fieldValuesForSelectMap.put("content", fieldValue.getFieldOptionName());
                    if ("FileComponent".equalsIgnoreCase(fieldType)) {
                        String fileId = fieldValue.getFieldOptionId();
                        List<FileObj> fileObjs = fileClientService.findFileObjs(user.getTenantKey(), Arrays.asList(new Long[]{Util.getLongValue(fileId)}), user.getId());
                        if (Util.isNotEmpty(fileObjs)) {
                            FormSimpleFileObj formSimpleFileObj = new FormSimpleFileObj();
                            BeanUtils.copyProperties(fileObjs.get(0), formSimpleFileObj);
                            formSimpleFileObj.setImg(fileObjs.get(0).isImage());
                            fieldValuesForSelectMap.put("optionObj", formSimpleFileObj);
                        }
                    }
                    listMap.add(fieldValuesForSelectMap);
                }
                if ("TextArea".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";

                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                    } else {
                        value = Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                    }
                } else if ("Text".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + str + strArea;
                    } else {
                        value = str + strArea;
                    }
                } else if (SimpleComponentKey.contains(componentKey)) {

                } else if ("String".equalsIgnoreCase(componentKey)) {
                    String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                    String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + str + strArea;
                    } else {
                        value = str + strArea;
                    }

                } else {
                    if (StringUtils.isNotBlank(value)) {
                        value = value + "," + fieldValue.getFieldValue();
                    } else {
                        value = fieldValue.getFieldValue();
                    }
                }
            }
            //特殊组件进行处理，多选
            if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                rowData.put("dataOptions", listMap);
            } else {
                if ("TextArea".equalsIgnoreCase(fieldType)) {
                    rowData.put("content", value);
                } else {
                    rowData.put("content", value);
                }
            }
        }
        Map<String, Object> dataMap = new HashMap<>();
        if (!rowData.isEmpty()) {
            dataMap.put("fieldId", field.getId() != null ? String.valueOf(field.getId()) : "");
            dataMap.put("data", rowData);
        }
        return dataMap;
    }

    /**
     * @param formFieldValueList
     * @return
     */
    public String getOneFieldValueByFieldType(List<FormFieldValue> formFieldValueList) {
        if (org.apache.commons.collections.CollectionUtils.isEmpty(formFieldValueList)) {
            return "";
        }

        Map<Long, List<Map<String, Object>>> optionValue = new HashMap<>();
        Map<Long, String> fieldValuesForSelectMap = new HashMap<>();
        String value = "";
        // Type is checked on the first element only; a single value of any type goes through the
        // loop.
        if (Util.isNotEmpty(formFieldValueList) && formFieldValueList.size() > 1) {
            String fieldType = formFieldValueList.get(0).getFieldType();
            if (ComponentKeyAndDesc.isNumberField(fieldType) || ComponentKeyAndDesc.isOptionKey(fieldType) || "Number".equals(fieldType)) {
                return "";
            }
        }
        for (FormFieldValue fieldValue : formFieldValueList) {
            String fieldType = fieldValue.getFieldType();
            if (fieldType == null) {
                continue;
            }
            if (ComponentKeyUtil.isDoMultiSelect(fieldType)) {
                // Option ids accumulate per field id. For example, options 11 then 12 of field 5
                // store "11,12". The returned string is whatever value was assigned last in the
                // loop.
                String optionId = fieldValuesForSelectMap.get(fieldValue.getFieldId());
                if (StringUtils.isNotBlank(optionId)) {
                    value = optionId + "," + fieldValue.getFieldOptionId();
                } else {
                    value = StringUtils.toString(fieldValue.getFieldOptionId());
                }
                fieldValuesForSelectMap.put(fieldValue.getFieldId(), value);
            } else if ("TextArea".equals(fieldType)) {//多行文本
                String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                // Values are joined with commas, with text preferred over plain value. Blank
                // entries still add a separator once value is non-blank.
                if (StringUtils.isNotBlank(value)) {
                    value = value + "," + Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                } else {
                    value = Util.null2String(Util.isNotEmpty(strArea) ? strArea : str);
                }

            } else {
                String str = StringUtils.isNotBlank(fieldValue.getFieldValue()) ? fieldValue.getFieldValue() : "";
                String strArea = StringUtils.isNotBlank(fieldValue.getFieldTextValue()) ? fieldValue.getFieldTextValue() : "";
                if (StringUtils.isNotBlank(value)) {
                    value = value + "," + str + strArea;
                } else {
                    value = str + strArea;
                }
            }
        }
        return value;
    }

    @Override
    public void generateSystemButton(Long objId, User user, TPSearchDto tpSearchDto) {
        generateSystemButton(objId, user, null, tpSearchDto);
    }

    @Override
    @Deprecated
    public void generateSystemButton(Long objId, User user) {
        generateSystemButton(objId, user, null, TPSearchDto.systemConfig);
    }

    /**
     * Builds the default system buttons for an object and passes them to addListButton. A "vform"
     * table type gets only the list-wide buttons (export, follow, quick order, personalization)
     * without form or record-navigation buttons. Keys added to unableButtons are passed along with
     * the buttons.
     */
    @Override
    public void generateSystemButton(Long objId, User user, String tableType, TPSearchDto tpSearchDto) {
        List<Button> buttonList = new ArrayList<>();
        List<String> tableIds = new ArrayList<String>();
        DateUtils.getCurrentTimestamp();
        List<String> unableButtons = new ArrayList<String>();

        if (!"vform".equals(tableType)) {
            // 表单按钮
            List<ButtonKeyEnum> needAddList = Arrays.asList(ButtonKeyEnum.save, ButtonKeyEnum.saveAndCreate, ButtonKeyEnum.tempSave, ButtonKeyEnum.editSave, ButtonKeyEnum.cancel, ButtonKeyEnum.edit, ButtonKeyEnum.copy, ButtonKeyEnum.saveAndCopy, ButtonKeyEnum.delete, ButtonKeyEnum.print, ButtonKeyEnum.tableAdd);
            addButtons(buttonList, needAddList);
        }
        //列表导出
        Button btnTableExp = buildButton(ButtonKeyEnum.tableExp);
        buttonList.add(btnTableExp);
        //关注按钮
        Button btnFollow = buildButton(ButtonKeyEnum.follow);
        buttonList.add(btnFollow);
        //取消关注按钮
        Button btnUnFollow = buildButton(ButtonKeyEnum.unfollow);
        buttonList.add(btnUnFollow);
        //批量关注按钮
        Button btnBatchFollow = buildButton(ButtonKeyEnum.batchFollow);
        buttonList.add(btnBatchFollow);
        //批量取消关注按钮
        Button btnBatchUnFollow = buildButton(ButtonKeyEnum.batchUnfollow);
        buttonList.add(btnBatchUnFollow);

        //我关注的列表
        Button myFollows = buildButton(ButtonKeyEnum.myFollows);
        buttonList.add(myFollows);
        // Follow-related buttons are created but listed in unableButtons.
        unableButtons.add("follow");
        unableButtons.add("unfollow");
        unableButtons.add("batchFollow");
        unableButtons.add("batchUnfollow");
        unableButtons.add("myFollows");

        if (!"vform".equals(tableType)) {
            //上一条
            Button prevButton = buildButton(ButtonKeyEnum.prevData);
            // Record navigation shows only an icon; the icon path is a JSON string of path and
            // style.
            prevButton.setOnlyIcon(1);
            prevButton.setIconPath("{\"path\":\"#icon-left-arrow02\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            buttonList.add(prevButton);

            //下一条
            Button nextButton = buildButton(ButtonKeyEnum.nextData);
            nextButton.setOnlyIcon(1);
            nextButton.setIconPath("{\"path\":\"#icon-Right-arrow02\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
            buttonList.add(nextButton);

            List<ButtonKeyEnum> needAddList2 = Arrays.asList(ButtonKeyEnum.batchAdd, ButtonKeyEnum.batchEdit, ButtonKeyEnum.batchEditValue, ButtonKeyEnum.tableDelete, ButtonKeyEnum.batchAddSave, ButtonKeyEnum.batchEditSave, ButtonKeyEnum.tableImp, ButtonKeyEnum.batchPubTags, ButtonKeyEnum.batchMyTags, ButtonKeyEnum.likeBtn, ButtonKeyEnum.disLikeBtn, ButtonKeyEnum.share, ButtonKeyEnum.shareToMe, ButtonKeyEnum.batchShare, ButtonKeyEnum.batchPrint, ButtonKeyEnum.batchAggregationPrint, ButtonKeyEnum.mattersForward, ButtonKeyEnum.initializeColumnWidth, ButtonKeyEnum.messageReceiveSet, ButtonKeyEnum.externalShare, ButtonKeyEnum.exportPDF, ButtonKeyEnum.todoBtn, ButtonKeyEnum.todoListBtn);
            //列表按钮
            addButtons(buttonList, needAddList2);
            // These keys are listed in unableButtons only for non-vform tables, since their
            // buttons are added only there.
            unableButtons.add("batchEdit");
            unableButtons.add("batchAggregationPrint");
            unableButtons.add("saveAndCopy");
            unableButtons.add("batchPrint");
            unableButtons.add("exportPDF");
            unableButtons.add("todoListBtn");
            unableButtons.add("todoBtn");
        }
        //快捷排序按钮
        Button quickOrderButton = buildButton(ButtonKeyEnum.quickOrder);
        // Quick order is the only button explicitly set with enable 0 here.
        quickOrderButton.setEnable(0);
        buttonList.add(quickOrderButton);
        //个性化设置
        Button personalizationButton = buildButton(ButtonKeyEnum.personalization);
        buttonList.add(personalizationButton);
        tableIds = objDao.getAllListByObjId(objId, user.getTenantKey(), tpSearchDto.getThirdPartyFlag()).stream().map(e -> StringUtils.toString(e.getId())).collect(Collectors.toList());
        // Every button takes the caller's third-party flag before being passed on, so the handling
        // in addListButton sees the same scope as the object lookup.
        buttonList.forEach(button -> {
            button.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        });
        addListButton(buttonList, unableButtons, objId, user, tpSearchDto);
    }

    private void addButtons(List<Button> buttonList, List<ButtonKeyEnum> needAddList) {
        for (ButtonKeyEnum buttonKeyEnum : needAddList) {
            Button button = buildButton(buttonKeyEnum);
            buttonList.add(button);
        }
    }

    @Override
    public Button buildButton(ButtonKeyEnum buttonKeyEnum) {
        // An enum constant without a button type yields a blank Button with no key or name; it is
        // still added to the list.
        if (buttonKeyEnum.getButtonType() == null) {
            return new Button();
        }
        return new Button(buttonKeyEnum.toString(), buttonKeyEnum.getDesc(), buttonKeyEnum.getButtonType());
    }

    private boolean matchBatchOperation(String buttonKey) {
        String[] buttonKeys = new String[]{"batchFollow", "batchUnfollow", "batchEditValue", "tableDelete", "batchMyTags", "batchPubTags", "batchShare", "batchPrint", "batchAdd", "batchAddSave", "batchEditSave", "batchEdit"};
        // A key matches when it is a substring of any listed key. For example, "Edit" matches
        // through "batchEdit", and an empty key matches everything.
        return Arrays.stream(buttonKeys).anyMatch(keys -> keys.contains(buttonKey));
    }

    @Override
    public void dealWithBtn(Button btn, String tenantKey, TPSearchDto tpSearchDto) {

    }

    @Override
    public void dealWithBtn(Button btn, String tenantKey) {

    }

    @Override
    public String getShowPosition(Button btn, String tenantKey) {
        return "";
    }

    @Override
    public String getActionUrlByActionId(Long dataId, Long actionId, SimpleEmployee user) {
        String result = "";
        // A missing actionId is looked up as 0, which is expected to find no action, so an empty
        // string is returned.
        ButtonAction action = buttonActionDao.getActionById(Util.isEmpty(actionId) ? 0 : actionId, user.getTenantKey());
        if (action == null) {
            return result;
        }
        Map<String, Object> dataInfo = objDao.getDataByDataId(user.getTenantKey(), Util.isEmpty(dataId) ? 0 : dataId);

        // id:表结构的主键
        if ("1".equals(action.getUrlType())) {
            Long urlFieldId = action.getUrlFieldId();
            if (Util.isNotEmpty(urlFieldId)) {
                String fieldName = fieldsUtil.getFieldName(Util.null2String(urlFieldId), user);
                // If no row exists for dataId, dataInfo could be null here. The field name is
                // resolved from urlFieldId for the current user.
                String fieldValue = StringUtils.toString(dataInfo.get(fieldName));
                result = fieldValue;
            }
        }
        return result;
    }

    /**
     * 动作高级参数
     */
    @Override
    public Map<String, Object> getActionParamsByActionIdAndDataIds(String dataIds, Long actionId, String type, SimpleEmployee user, Long objId) {
        HashMap<String, Object> resultMap = new HashMap<>();
        List<HashMap<String, Object>> resultList = new ArrayList();
        ButtonAction action = buttonActionDao.getActionById(Util.isEmpty(actionId) ? 0 : actionId, user.getTenantKey());
        if (action == null) {
            return resultMap;
        }
        // 解析模式2
        Integer parseType = action.getParseType();
        boolean v2ParseType=false;
        if (Util.isNotEmpty(parseType) && parseType == 2) {
            v2ParseType = true;
        }

        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Vform objects take their data from vformUtil by source id. All other objects go through
        // form data ids and the field value tables.
        boolean isVform = Util.isNotEmpty(objId) && vformUtil.checkVformByObjId(objId, user.getTenantKey());

        String url = Util.null2String(action.getUrl());
        if (!"".equals(url)) {
            JSONObject urlObject = JSONObject.parseObject(url);
            List<Map<String, Object>> paramsList = (List<Map<String, Object>>) urlObject.get("params");
            if (!Util.isEmpty(paramsList)) {
                List<String> idList = new ArrayList<>();
                boolean openCreate = ActionParamsUtil.isOpenCreate(urlObject);
                for (Map<String, Object> stringObjectMap : paramsList) {
                    String nameType = Util.null2String(stringObjectMap.get("nameType"));
                    String valueType = Util.null2String(stringObjectMap.get("type"));
                    String value = "";

                    // 新建打开且解析模式2时，表单字段参数不做替换
                    if (openCreate && "FORMFIELDS".equals(nameType) && v2ParseType) {
                        continue;
                    }
                    if (stringObjectMap.get("value") instanceof Map) {
                        Map<?, ?> valueMap = (Map<?, ?>) stringObjectMap.get("value");
                        value = (String) valueMap.get("id");
                    }
                    if (StringUtils.isNotBlank(value)) {
                        idList.add(value);
                    }
                    //审批url 有时候是固定值 有时候是绑定字段
                    if ("approval".equals(nameType) && "FORMFIELDS".equals(valueType) && stringObjectMap.get("value") instanceof Map) {
                        Map<?, ?> valueMap = (Map<?, ?>) stringObjectMap.get("value");
                        value = (String) valueMap.get("id");
                        idList.add(value);
                    }
                }
                //转成id
                List<Long> userValueIds = idList.stream().map(Util::getLongValue).collect(Collectors.toList());

                // id:表结构的主键
                List<String> sourceIds = Arrays.asList(dataIds.split(","));
                List<String> mainIdList = conversionDetailId2MainId(sourceIds, null, user);


                List<Map<String, Object>> dataInfos = Collections.emptyList();
                List<FormFieldValue> valueFormFields = new ArrayList<>();
                // Only ids above 1000 are fetched as custom form fields from the physical-table
                // data; smaller ids are system fields that come from the EbdfData lookup instead.
                List<Long> list = userValueIds.stream().filter(e -> e > 1000).collect(Collectors.toList());
                boolean containsSystemField = userValueIds.stream().map(String::valueOf).anyMatch(SystemFieldEnum::checkSystemField);
                List<Long> formDataIds = null;
                Map<Long, EbdfData> ebdfDataMap;//创建人和创建时间都可以从这个实体获取
                if (isVform) {
                    ebdfDataMap = new HashMap<>();
                    dataInfos = vformUtil.getDataByIds(obj, sourceIds);
                } else {
                    if ("physical".equals(obj.getTableType())) {
                        formDataIds = sourceIds.stream().map(Util::getLongValue).collect(Collectors.toList());
                        //没有需要查询的自定义字段可跳过
                        if (Util.isNotEmpty(list)) {
                            List<FormData> formDataList = formDataService.getFullFormDatasByIds(formDataIds, list, user);
                            castFormDataToValueFormFileds(formDataList, valueFormFields, sourceIds);
                        }
                    } else {
                        List<Map<String, String>> formMapDataIds = fieldDao.getFormDataIds(sourceIds, user.getTenantKey());
                        // Database drivers may return form_data_id as BigDecimal. toPlainString
                        // avoids scientific notation such as 1E+3, so getLongValue parses the full
                        // number.
                        formDataIds = formMapDataIds.stream().map(e -> {
                            Object formDataId = e.get("form_data_id");
                            if (formDataId instanceof BigDecimal) {
                                BigDecimal dataId = (BigDecimal) formDataId;
                                return dataId.toPlainString();
                            }
                            return formDataId.toString();
                        }).map(Util::getLongValue).collect(Collectors.toList());
                        if (Util.isNotEmpty(userValueIds)) {
                            valueFormFields = fieldDao.getAllFormFieldValues(formDataIds, userValueIds, null, null, user.getTenantKey());
                        }
                    }
                    if (containsSystemField) {
                        // toMap has no merge function, so two rows with the same form data id
                        // would throw IllegalStateException.
                        ebdfDataMap = dataDao.getSystemFieldValueByFormDataIds(formDataIds, user.getTenantKey()).stream().collect(Collectors.toMap(EbdfData::getFormDataId, s -> s));
                    } else {
                        ebdfDataMap = new HashMap<>();
                    }
                }

                for (Map<String, Object> stringObjectMap : paramsList) {
                    HashMap<String, Object> resultItem = new HashMap<>();
                    String nameType = Util.null2String(stringObjectMap.get("nameType"));
                    String valueType = Util.null2String(stringObjectMap.get("type"));
                    String name = "";
                    Long value = 0L;
                    // 新建打开且解析模式2时，表单字段参数不做替换
                    if (openCreate && "FORMFIELDS".equals(nameType) && v2ParseType) {
                        continue;
                    }
                    if (stringObjectMap.get("name") instanceof Map) {
                        Map valueMap = (Map) stringObjectMap.get("name");
                        name = "field_" + Util.null2String(valueMap.get("id"));
                    } else {
                        name = Util.null2String(stringObjectMap.get("name"));
                    }
                    //参数名id 需格式化 修改为value字段的内容 iframe和新窗口都需要获取id 比较hack
                    if("id".equals(name) && stringObjectMap.get("value") instanceof Map){
                        Map valueMap = (Map) stringObjectMap.get("value");
                        resultItem.put("name", name);
                        resultItem.put("value", valueMap.get("id"));
                    }
                    if ("FORMFIELDS".equals(valueType)) {
                        String fieldName = "";
                        if (stringObjectMap.get("value") instanceof Map) {
                            // The bound field's id selects which values to read. fieldName is only
                            // used for vform data, where rows are keyed by field name.
                            Map valueMap = (Map) stringObjectMap.get("value");
                            value = Util.getLongValue(valueMap.get("id").toString());
                            fieldName = Util.null2String(valueMap.get("fieldName"));
                        }
                        String backValue;
                        Long finalValue = value;
                        //field可能是虚拟表字段id或者真实表的字段id
                        if (isVform) {
                            List<String> backValueList = new ArrayList<>();
                            // Vform values are flattened across all rows. List values (including
                            // maps carrying an id) contribute each element's id, and the result is
                            // joined with commas; for example rows [a,b] and c give "a,b,c".
                            for (Map<String, Object> dataInfo : dataInfos) {
                                if (dataInfo.get(fieldName) instanceof List) {
                                    List<?> valueList = (List<?>) dataInfo.get(fieldName);
                                    List<String> values = new ArrayList<>();
                                    for (Object valueObj : valueList) {
                                        String id;
                                        if (valueObj instanceof Map) {
                                            id = StringUtils.toString(((Map) valueObj).get("id"));
                                        } else {
                                            id = StringUtils.toString(valueObj);
                                        }
                                        values.add(id);
                                    }
                                    backValueList.addAll(values);
                                } else {
                                    backValueList.add(StringUtils.toString(dataInfo.get(fieldName)));
                                }
                            }
                            backValue = String.join(",", backValueList);
                        } else {
                            List<FormFieldValue> strFormFields = valueFormFields.stream().filter(e -> finalValue.equals(e.getFieldId())).collect(Collectors.toList());
                            //处理类型
                            backValue = getOneFieldValueByFieldType(strFormFields);
                        }
                        //列表传ids兼容
                        if (Objects.equals(Long.valueOf(5L), finalValue)) {
                            if (Util.isNotEmpty(mainIdList)) {
                                backValue = mainIdList.stream().collect(Collectors.joining(","));
                            } else {
                                backValue = dataIds;
                            }
                        }
                        //创建人相关 物理表名/虚拟表名 还有 创建人id/更新人id
                        if (Objects.equals(Long.valueOf(1L), finalValue)) {
                            // Field id 1 is resolved per form data id through ebdfDataMap, which
                            // is filled only when containsSystemField was true. In the vform
                            // branch the map is always empty and formDataIds stays null.
                            backValue = formDataIds.stream().map(s -> ebdfDataMap.get(s).getName()).collect(Collectors.joining(","));
                        }
                        if (Objects.equals(Long.valueOf(2L), finalValue)) {
                            backValue = formDataIds.stream().map(s -> String.valueOf(ebdfDataMap.get(s).getCreator())).collect(Collectors.joining(","));
                        }
                        if (Objects.equals(Long.valueOf(6L), finalValue)) {
                            backValue = formDataIds.stream().map(s -> String.valueOf(ebdfDataMap.get(s).getUpdater())).collect(Collectors.joining(","));
                        }

                        // An entry is added only when a value was resolved. Otherwise resultItem
                        // stays empty unless the "id" branch filled it, and the empty map is still
                        // appended to resultList.
                        if (Util.isNotEmpty(backValue)) {
                            resultItem.put("name", name);
                            resultItem.put("value", backValue);
                        }
                    }
                    //审批url 有时候是固定值 有时候是绑定字段 审批中的处理
                    if ("approval".equals(nameType) && "fixed".equals(valueType)) {

                        resultItem.put("name", Util.null2String(stringObjectMap.get("name")));
                        resultItem.put("value", stringObjectMap.get("value"));
                    }
                    resultList.add(resultItem);
                }
            }
        }
        resultMap.put("resultList", resultList);
        fieldsUtil.addAppIdParams(objId, obj, user.getTenantKey(), resultMap);
        return resultMap;

    }

    /**
     * 按钮权限
     */
    @Override
    @Deprecated
    public List<ButtonPermission> getButtonPermissionList(Long buttonId, User user) {
        return getButtonPermissionList(buttonId, user, TPSearchDto.systemConfig);
    }

    @Override
    public List<ButtonPermission> getButtonPermissionList(Long buttonId, User user, TPSearchDto tpSearchDto) {
        List<ButtonPermission> permissionList = buttonPermissionDao.getList(buttonId, user.getTenantKey(), tpSearchDto);
        return handleButtonPermission(permissionList, user);
    }

    @Override
    public List<ButtonPermission> handleButtonPermission(List<ButtonPermission> permissionList, User user) {
        List<String> resources = new ArrayList<>();
        List<String> departments = new ArrayList<>();
        List<String> channels = new ArrayList<>();
        List<Map<String, String>> virtualInfos = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), false);

        //通过矩阵id批量获取矩阵名称
        List<ButtonPermission> matrixPermissions = permissionList.stream().filter(lp -> Util.equals(lp.getPermissionType(), "matrix")).collect(Collectors.toList());
        List<ButtonPermission> ebuilderFormPermissions = permissionList.stream().filter(lp -> Util.equals(lp.getPermissionType(), "ebuilder_form")).collect(Collectors.toList());

        List<HrmMatrixListResult> hrmMatrixListResults = permissionUtils.getMatrixList(matrixPermissions.stream().map(ButtonPermission::getContent).map(Util::getLongValue).collect(Collectors.toList()), (SimpleEmployee) user);
        // Duplicate matrix ids keep the first name, so toMap does not throw.
        Map<Long, String> matrixMap = hrmMatrixListResults.stream().collect(Collectors.toMap(m -> m.getId(), m -> m.getName(), (k1, k2) -> k1));
        //仓库权限 通过ids获取表名称
        Map<Long, String> ebuilderFormPermissionTableName = permissionUtils.getEbuilderFormPermissionTableName(ebuilderFormPermissions.stream().map(ButtonPermission::getContent).map(Util::getLongValue).collect(Collectors.toList()), (SimpleEmployee) user);


        for (ButtonPermission bp : permissionList) {
            if (ButtonPermissionType.RESOURCE.getCode().equals(bp.getPermissionType())) {// 人员
                resources.add(bp.getContent());
            } else if (ButtonPermissionType.DEPARTMENT.getCode().equals(bp.getPermissionType()) || "company".equals(bp.getPermissionType())) { // 部门
                departments.add(bp.getContent());
            } else if (ButtonPermissionType.CHANNEL.getCode().equals(bp.getPermissionType())) { // 渠道
                channels.add(bp.getContent());
            } else if (ButtonPermissionType.ALL.getCode().equals(bp.getPermissionType()) || ButtonPermissionType.EXTERNALALL.getCode().equals(bp.getPermissionType())) { // 所有
                bp.setContentSpan("");
            } else if (ButtonPermissionType.POST.getCode().equals(bp.getPermissionType())
                    || ButtonPermissionType.PARTTIME.getCode().equals(bp.getPermissionType())) { // 岗位或岗位副岗
                HrmPositionComInfo hrmPositionComInfo = comInfoCache.getCacheById(HrmPositionComInfo.class, bp.getContent());
                bp.setContentSpan(Objects.isNull(hrmPositionComInfo) ? "" : hrmPositionComInfo.getName());
            } else if (ButtonPermissionType.GRADE.getCode().equals(bp.getPermissionType())) { // 职务
                HrmGradeComInfo hrmGradeComInfo = comInfoCache.getCacheById(HrmGradeComInfo.class, bp.getContent());
                bp.setContentSpan(Objects.isNull(hrmGradeComInfo) ? "" : hrmGradeComInfo.getName());
            } else if (ButtonPermissionType.Role.getCode().equals(bp.getPermissionType())) { // 角色
                AuthRole role = authorityCacheService.getRoleCache(user.getTenantKey(), Util.getLongValue(bp.getContent(), -1L));
                bp.setContentSpan(Objects.isNull(role) ? "" : role.getRoleName());
            } else if (ButtonPermissionType.EXTERNAL.getCode().equals(bp.getPermissionType())) { // 外部人员
                resources.add(bp.getContent());
            } else if (ButtonPermissionType.MATRIX.getCode().equals(bp.getPermissionType())) { // 矩阵
                bp.setContentSpan(Util.null2String(matrixMap.get(Util.getLongValue(bp.getContent()))));
            } else if (ButtonPermissionType.EBUILDER_FORM.getCode().equals(bp.getPermissionType())) { // 仓库
                bp.setContentSpan(Util.null2String(ebuilderFormPermissionTableName.get(Util.getLongValue(bp.getContent()))));
            }

            // 未设置时默认权限级别为3
            bp.setRoleLevel(Objects.isNull(bp.getRoleLevel()) ? 3 : bp.getRoleLevel());
            Map<String, Object> levelScope = new HashMap<>();
            levelScope.put("minShowlevel", Util.null2String(bp.getMinShowlevel()));
            levelScope.put("maxShowlevel", Util.null2String(bp.getMaxShowlevel()));
            bp.setLevelScope(levelScope);
            bp.setJobLevelTextSpan(getJobLevelTextSpan(bp.getJobLevelText()));

            //虚拟维度类型初始化
            bp.setOrgVirtualType(Util.null2String(bp.getOrgVirtualType()));
            String orgVirtualTypeName = ebuilderVirtualDimensionsUtils.getVirtualTypeName(bp.getOrgVirtualType(), user.getTenantKey(), virtualInfos);
            bp.setOrgVirtualTypeSpan(Util.null2String(orgVirtualTypeName));
        }
        Map<String, Object> resourcesMap = new HashMap<>();
        Map<String, Object> departmentsMap = new HashMap<>();
        Map<String, Object> channelsMap = new HashMap<>();
        // Batch queries run only for non-empty id lists, so no query is issued with an empty IN
        // list. Unmatched ids end up with the toString of null as their span.
        if (resources.size() > 0) {
            resourcesMap = MapUtil.convertListToMap(buttonPermissionDao.getResourcesByIds(resources, user.getTenantKey()));
        }
        if (departments.size() > 0) {
            departmentsMap = MapUtil.convertListToMap(buttonPermissionDao.getDepartmentsByIds(departments, user.getTenantKey()));
        }
        if (channels.size() > 0) {
            channelsMap = MapUtil.convertListToMap(buttonPermissionDao.getChannelsByIds(channels, user.getTenantKey()));
        }
        for (ButtonPermission bp : permissionList) {
            if (ButtonPermissionType.RESOURCE.getCode().equals(bp.getPermissionType())) {// 人员
                bp.setContentSpan(StringUtils.toString(resourcesMap.get(bp.getContent())));
            } else if (ButtonPermissionType.DEPARTMENT.getCode().equals(bp.getPermissionType()) || "company".equals(bp.getPermissionType())) { // 部门
                bp.setContentSpan(StringUtils.toString(departmentsMap.get(bp.getContent())));
            } else if (ButtonPermissionType.CHANNEL.getCode().equals(bp.getPermissionType())) { // 渠道
                bp.setContentSpan(StringUtils.toString(channelsMap.get(bp.getContent())));
            } else if (ButtonPermissionType.EXTERNAL.getCode().equals(bp.getPermissionType())) { // 外部
                bp.setContentSpan(StringUtils.toString(resourcesMap.get(bp.getContent())));
            }
        }


        // 设置按钮权限的条件信息
        for (ButtonPermission bp : permissionList) {
            Long ConditionId = buttonPermissionDao.getButtonPermissionConditionId(bp.getId(), user.getTenantKey());
            if (Util.getLongValue(ConditionId, -1L) > 0) {
                // The condition row is loaded by a BigDecimal key. If no row is found, the
                // permission keeps no condition and no conditionId.
                ConditionEditor ConditionEditor = conditionEditorDao.selectByPrimaryKey(new BigDecimal(ConditionId));
                if (ConditionEditor != null) {
                    ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                    BeanUtils.copyProperties(ConditionEditor, conditionEditorBsRequest);
                    bp.setConditionId(ConditionId);
                    bp.setCondition(conditionEditorBsRequest);
                }
            } else {
                // Without a stored condition, inline conditionData is wrapped as rootdata. When
                // both are empty the permission is left without a condition.
                if (Util.isEmpty(bp.getConditionData())) {
                    continue;
                }
                ConditionEditorBsRequest conditionEditorBsRequest = new ConditionEditorBsRequest();
                conditionEditorBsRequest.setRootdata(bp.getConditionData());
                bp.setCondition(conditionEditorBsRequest);
            }
        }
        return permissionList;
    }

    /**
     * 按钮和按钮多语言处理
     *
     * @param buttonMul
     * @param button
     * @param employId
     */
    private void handleParamMulAndButtonMul(ButtonMul buttonMul, Button button, Long employId, String tenantKey) {
        // copyProperties runs first, so the name handling below overwrites whatever name was
        // copied from buttonMul.
        BeanUtils.copyProperties(buttonMul, button);
        Map<String, Object> nameMap = new HashMap<>();
        // The name is either a multilingual map or a plain value. For a map, nameAlias becomes the
        // stored name and nameAliasLabelId becomes the label id.
        if (buttonMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) buttonMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            button.setName(name);
            button.setNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            button.setName(Util.null2String(buttonMul.getName()));
        }
    }

    /**
     * 动作和动作多语言处理
     *
     * @param buttonActionMul
     * @param buttonAction
     */
    private void handleButtonActionMul(ButtonActionMul buttonActionMul, ButtonAction buttonAction) {
        BeanUtils.copyProperties(buttonActionMul, buttonAction);
        String ecode = buttonAction.getEcode();
        // A value encoded with the "b64_" prefix is decoded after the prefix is removed. Other
        // values are stored unchanged.
        if (Util.isNotEmpty(ecode) && ecode.startsWith("b64_")) {
            // ecode存在base64转码
            ecode = Base64Util.decode(ecode.replace("b64_", ""));
        }
        buttonAction.setEcode(ecode);
        Map<String, Object> nameMap = new HashMap<>();
        // Each text field (name, desc, confirm title, content, true and false labels) follows the
        // same rule: a map supplies nameAlias and nameAliasLabelId and is synced, while any other
        // value is stored as a string with null turned into empty.
        if (buttonActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setName(name);
            buttonAction.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setName(Util.null2String(buttonActionMul.getName()));
        }
        if (buttonActionMul.getDesc() instanceof Map) {
            // nameMap is reused for each field, so every branch reassigns it before it is read.
            nameMap = (Map<String, Object>) buttonActionMul.getDesc();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setDesc(name);
            buttonAction.setInterfaceDescLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setDesc(Util.null2String(buttonActionMul.getDesc()));
        }
        if (buttonActionMul.getConfirmTitle() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmTitle();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmTitle(name);
            buttonAction.setConfirmTitleLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmTitle(Util.null2String(buttonActionMul.getConfirmTitle()));
        }
        if (buttonActionMul.getConfirmContent() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmContent();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmContent(name);
            buttonAction.setConfirmContentLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmContent(Util.null2String(buttonActionMul.getConfirmContent()));
        }
        if (buttonActionMul.getConfirmTrue() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmTrue();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmTrue(name);
            buttonAction.setConfirmTrueLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmTrue(Util.null2String(buttonActionMul.getConfirmTrue()));
        }
        if (buttonActionMul.getConfirmFalse() instanceof Map) {
            nameMap = (Map<String, Object>) buttonActionMul.getConfirmFalse();
            String name = Util.null2String(nameMap.get("nameAlias"));
            buttonAction.setConfirmFalse(name);
            buttonAction.setConfirmFalseLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            buttonAction.setConfirmFalse(Util.null2String(buttonActionMul.getConfirmFalse()));
        }
    }

    /**
     * 保存多语言并同步默认值
     *
     * @param tableDataid
     * @param nameMap
     * @param tableField
     * @param employeeId
     * @param tenantKey
     */
    private void handleMutilingset(Long tableDataid, Map<String, Object> nameMap, String tableField, Long employeeId, String tenantKey) {
        // The multilingual values are saved before the default value is synced from the same map.
        mutilangSetUtil.saveEBFormMultilingual(tableDataid, nameMap, tableField, employeeId, tenantKey);
        mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    /**
     * 获取listId和listName的映射
     *
     * @param objId
     * @return
     */
    @Override
    public Map<String, Object> getListIdToNameMap(Long objId, User user) {
        // Each list name is resolved through its multilingual entry, and the stored name is used
        // when no entry exists. Keys are list ids as strings, and a later list with the same id
        // overwrites an earlier one.
        List<com.zalmevel.ebuilder.form.common.entity.list.List> lists = objDao.getAllListByObjId(objId, user.getTenantKey(), null);
        Map<String, Object> listIdToName = new HashMap<>();
        for (com.zalmevel.ebuilder.form.common.entity.list.List list : lists) {
            Map<String, Object> listNameMap = mutilangSetUtil.getMultilingualNameMap(list.getName(), list.getId(), "ebdf_list.name", user.getEmployeeId(), user.getTenantKey());
            if (Util.isNotEmpty(listNameMap)) {
                listIdToName.put(StringUtils.toString(list.getId()), Util.null2String(listNameMap.get("nameAlias")));
            } else {
                listIdToName.put(StringUtils.toString(list.getId()), Util.null2String(list.getName()));
            }
        }
        return listIdToName;
    }

    /**
     * Maps a system button key to the list position it is shown in. It also acts as the allow-list
     * of system buttons that getFormButtons returns.
     */
    private static Map<String, Object> formSystemButton = new HashMap<>();

    static {
        // 集中按钮 '新建', 'rightTop'
        // 集中按钮 '删除', 'rightTopBatch'
        formSystemButton.put("tableAdd", "rightTop");
        formSystemButton.put("tableDelete", "rightTopBatch");
        formSystemButton.put("tableImp", "rightTopDropDown");
        formSystemButton.put("tableExp", "rightTopDropDown");
        // 集中按钮 '打印', 'rightTopBatch'
        formSystemButton.put("batchPrint", "rightTopBatch");
        // 集中按钮 '共享', 'rightTopBatch'
        formSystemButton.put("batchShare", "rightTopBatch");
        // 集中按钮 '复制', 'rightTopBatch'
        formSystemButton.put("batchAdd", "rightTopBatch");
        // 集中按钮 '编辑', 'rightTopBatch'
        // 集中按钮 '修改值', 'rightTopBatch'
        formSystemButton.put("batchEdit", "rightTopBatch");
        formSystemButton.put("batchEditValue", "rightTopBatch");
        // 每行 '关注', 'LineEndDropDown'
        // 每行 '取消关注', 'LineEndDropDown'
        // 集中按钮 '批量关注', 'rightTopBatch'
        // 集中按钮 '批量取消关注', 'rightTopBatch'
        // '我关注的', 'rightTopDropDown'
        formSystemButton.put("follow", "LineEndDropDown");
        formSystemButton.put("unfollow", "LineEndDropDown");
        formSystemButton.put("batchFollow", "rightTopBatch");
        formSystemButton.put("batchUnfollow", "rightTopBatch");
        formSystemButton.put("myFollows", "rightTopDropDown");
        // 集中按钮 '批量公共标签设置', 'rightTopBatch'
        // 集中按钮 '批量我的标签设置', 'rightTopBatch'
        formSystemButton.put("batchPubTags", "rightTopBatch");
        formSystemButton.put("batchMyTags", "rightTopBatch");
        // 每行“点赞”，“LineEndDropDown”
        // 每行“取消点赞”，“LineEndDropDown”
        formSystemButton.put("likeBtn", "LineEndDropDown");
        formSystemButton.put("disLikeBtn", "LineEndDropDown");
        // 集中按钮 '个性化配置', 'rightTopDropDown'
        formSystemButton.put("personalization", "rightTopDropDown");
    }

    /**
     * Entries are keyed per employee, object, view flag and language id and expire after 1800
     * seconds; writes to ebdf_button or ebdf_button_permission are declared as the tables that
     * affect this cache.
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getFormButtons:',#user?.employeeId?:'',#objId,#isView,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            expireTime = 1800,
            depict = "列表组件获取表单按钮"
    )
    @Override
    public List<Map<String, Object>> getFormButtons(Long objId, boolean isView, SimpleEmployee user) {
        // The shortest overload always ignores the enable state; its cache index omits
        // ignoreEnable because it is fixed to true here.
        return getFormButtons(objId, isView, user, true);
    }

    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getFormButtons:',#user?.employeeId?:'',#objId,#isView,#ignoreEnable,T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            expireTime = 1800,
            depict = "列表组件获取表单按钮"
    )
    @Override
    public List<Map<String, Object>> getFormButtons(Long objId, boolean isView, SimpleEmployee user, boolean ignoreEnable) {
        // Delegates with GetButtonDto.noIgnore; the cache index of the full overload adds
        // getButtonDto.hashCode(), so the DTO's hashCode decides which cached entries are shared.
        return getFormButtons(objId, isView, user, ignoreEnable, GetButtonDto.noIgnore);
    }

    /***
     * 获取表单按钮
     * @param objId 表单id
     */
    @WeaverCacheComInfo(
            cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getButtons.getKey(#objId)",
            index = "{'getFormButtons:',#user?.employeeId?:'',#objId,#isView,#ignoreEnable,#getButtonDto.hashCode(),T(com.zalmevel.common.i18n.tool.util.I18nLanguageUtil).getLangId()}",
            tableNames = "ebdf_button,ebdf_button_permission",
            cacheModule = "EBUILDER_FORM",
            expireTime = 1800,
            depict = "列表组件获取表单按钮"
    )
    @Override
    public List<Map<String, Object>> getFormButtons(Long objId, boolean isView, SimpleEmployee user, boolean ignoreEnable, GetButtonDto getButtonDto) {
        List<Map<String, Object>> results = new ArrayList<>();
        List<Button> buttonList = buttonDao.getButtonList(objId, null, user.getTenantKey());
        if (CollectionUtils.isEmpty(buttonList)) {
            return new ArrayList<>();
        }
        // 过滤带第三方标记的按钮
        buttonList = buttonList.stream()
                .filter(button -> !Util.null2String(button.getThirdPartyFlag()).equals("1"))
                .collect(Collectors.toList());
        // System buttons survive only if their key is in formSystemButton; non-system buttons
        // always pass. A new system button key must be added to the static map or it disappears
        // from the list.
        buttonList = buttonList.stream()
                .filter(button -> !Util.null2String(button.getSystem()).equals("1") || formSystemButton.containsKey(button.getButtonKey())).collect(Collectors.toList());
        // The like and dislike buttons are filtered according to getButtonDto before the
        // permission checks.
        buttonList = dealLikeBtn(buttonList, getButtonDto);
        if (isView) {
            // 预览时删除没权限的按钮，只校验新建、导入、导出
            CodeType[] codeTypes = new CodeType[]{CodeType.obj, CodeType.data_imp_exp};
            Map<String, Boolean> rightMap = permissionService.checkSystemRightForList(user, objId, codeTypes);
            // A right missing from the returned map counts as denied, so tableAdd, tableExp and
            // tableImp are hidden unless the permission service reports them explicitly.
            boolean canCreate = rightMap.getOrDefault("canCreate", false);
            boolean canExp = rightMap.getOrDefault("canExp", false);
            boolean canImp = rightMap.getOrDefault("canImp", false);
            buttonList = buttonList.stream().filter(button -> {
                // Buttons without an id are dropped in preview, because their actions and
                // permissions are later matched by id.
                return (button.getId() != null) &&
                        (!Util.null2String(button.getButtonKey()).equals("tableAdd") || canCreate) &&         // 无新建权限则过滤
                        (!Util.null2String(button.getButtonKey()).equals("tableExp") || canExp) &&      // 无导出权限则过滤
                        (!Util.null2String(button.getButtonKey()).equals("tableImp") || canImp);        // 无导入权限则过滤
            }).collect(Collectors.toList());
        }
        //根据nameLabelId获取多语言信息
        Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttonList, user);
        //处理按钮名称的多语言取值
        for (Button button : buttonList) {
            String buttonName = button.getName();
            Long nameLabelId = button.getNameLabelId();
            // Only an internationalized label id replaces the stored name; otherwise the name
            // saved on the button is kept.
            if (hasBeenInternationalized(nameLabelId)) {
                buttonName = i18nButtonName.get(nameLabelId);
            }
            // 跳过不在映射表中的系统按钮
            if (Util.null2String(button.getSystem()).equals("1") && !formSystemButton.containsKey(button.getButtonKey())) continue;
            // System buttons are then translated by their key for the employee's language, which
            // takes precedence over the label lookup above.
            if (Util.equals(1, button.getSystem())) {
                int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
                buttonName = LanguageUtil.transLanguageBtnName(button.getButtonKey(), buttonName, user.getTenantKey(), languageId);
            }
            button.setName(buttonName);
            Map<String, Object> buttonInfo = JSONUtil.convertBeanToMap(button);
            if (Util.null2String(button.getSystem()).equals("1")) {
                if ("tableExp".equals(button.getButtonKey())) {
                    // The export button is limited to the PC scope.
                    buttonInfo.put("scope", "PC");
                }
                // 补充系统按钮需要的显示位置
                buttonInfo.put("showPosition", Arrays.asList(formSystemButton.get(button.getButtonKey())));
            } else {
                buttonInfo.put("showPosition", "");
            }
            // 忽略启用状态
            if (ignoreEnable) {
                // Ignoring the enable state forces every button's enable value to 0 in the result.
                buttonInfo.put("enable", 0);
            }
            // enableLog is moved into a nested buttonCustomParm map rather than returned as a
            // top-level field.
            if (Util.isNotEmpty(buttonInfo.get("enableLog"))) {
                buttonInfo.put("buttonCustomParm", MapUtil.constructMap("enableLog", buttonInfo.get("enableLog")));
                buttonInfo.remove("enableLog");
            }
            results.add(buttonInfo);
        }

        // Returning early avoids querying actions and permissions with an empty id list.
        if (CollectionUtils.isEmpty(results)) {
            return results;
        }

        // 填充按钮动作
        List<Long> btnIds = results.stream().map(r -> Util.getLongValue(Util.null2String(r.get("id")))).collect(Collectors.toList());
        // openType stays 0 on every path; the ignoreEnable branch below does not change it.
        int openType = 0;
        List<ButtonAction> buttonActions = Optional.ofNullable(buttonActionDao.getByButtonIds(btnIds, user.getTenantKey()))
                .orElse(new ArrayList<>());
        if (!ignoreEnable) {
            openType = 0;
        }
        buttonActions = buttonActionUtil.handleButtonAction(buttonActions, -1L, user.getTenantKey(), openType, null, null, false, null);
        buttonActions = buttonActionUtil.handleActionList(buttonActions, user);
        List<ButtonActionMul> buttonActionMuls = buttonActionUtil.handleActionMul(buttonActions, Boolean.valueOf(false), user);
        boolean actionMul = Util.isNotEmpty(buttonActionMuls);
        // When the multilingual list is non-empty it replaces the plain actions entirely; only one
        // of the two maps is filled, so the lookup below must branch on the same flag.
        Map<Long, List<ButtonAction>> buttonActionMaps = actionMul ?
                new HashMap<>() :
                buttonActions.stream().collect(Collectors.groupingBy(ButtonAction::getButtonId));
        Map<Long, List<ButtonActionMul>> buttonActionMulMaps = actionMul ?
                buttonActionMuls.stream().collect(Collectors.groupingBy(ButtonActionMul::getButtonId)) :
                new HashMap<>();

        // 填充按钮权限
        List<ButtonPermission> buttonPermissions = Optional.ofNullable(buttonPermissionDao.getListByButtonIds(btnIds, user.getTenantKey(), new TPSearchDto(OpenEnum.OPEN)))
                .orElse(new ArrayList<>());
        // Permissions are post-processed for the current user before they are grouped by button
        // id.
        buttonPermissions = handleButtonPermission(buttonPermissions, user);
        Map<Long, List<ButtonPermission>> btnPermissionMaps = buttonPermissions.stream().collect(Collectors.groupingBy(ButtonPermission::getButtonId));

        // 填充按钮动作、按钮权限
        for (Map<String, Object> result : results) {
            // Buttons with no actions still receive an empty "actions" list, because missing
            // groups fall back to an empty list before conversion.
            Long btnId = Util.getLongValue(Util.null2String(result.get("id")));
            Object actions = actionMul ?
                    BaseEntityUtil.batchConvertBeanToMap(Optional.ofNullable(buttonActionMulMaps.get(btnId)).orElse(new ArrayList<>())) :
                    BaseEntityUtil.batchConvertBeanToMap(Optional.ofNullable(buttonActionMaps.get(btnId)).orElse(new ArrayList<>()));
            if (Objects.nonNull(actions)) {
                result.put("actions", actions);
            }
            List<ButtonPermission> btnPermissions = btnPermissionMaps.get(btnId);
            // The "permissions" key is set only when the button has at least one permission row,
            // so callers must handle its absence.
            if (Objects.nonNull(btnPermissions)) {
                result.put("permissions", BaseEntityUtil.batchConvertBeanToMap(btnPermissions));
            }
        }

        return results;
    }

    @Override
    public Map<String, Object> doBatchSaveAction1(Long objId, String actionType, List<String> ids, List<String> formDataIds, SimpleEmployee employee) {
        Map<String, Object> actionResult = new HashMap<String, Object>();
        String[] buttonKey = null;
        // Any actionType other than "batchEditSave" (case-insensitive), including null, is treated
        // as batch add.
        if ("batchEditSave".equalsIgnoreCase(actionType)) { //批量编辑保存
            buttonKey = new String[] {"batchEditSave"};
        }
        else { //批量添加保存
            buttonKey = new String[] {"batchAddSave"};
        }
        // 通过按钮标识找到按钮
        Button button = null;
        // Only the first button with the matching key is used. If none exists, an empty map is
        // returned and no action is run.
        List<Button> buttonList = buttonDao.getButtonsByButtonKey(objId, buttonKey, employee.getTenantKey());
        if (Util.isNotEmpty(buttonList)) {
            button = buttonList.get(0);
        }
        if (Util.isEmpty(button)) {
            return actionResult;
        }

        // 根据按钮id找到按钮对应的按钮动作
        List<ButtonAction> buttonActionList = buttonActionDao.getList(button.getId(), employee.getTenantKey());

        // Both id lists are joined with commas, so ["3","7"] becomes "3,7". The esb request only
        // receives the ids; the custom interface also receives formDataIds.
        String idsStr = org.apache.commons.lang.StringUtils.join(ids, ",");
        String formDataIdsStr = org.apache.commons.lang.StringUtils.join(formDataIds, ",");
            // 执行按钮动作，即按钮绑定的esb，client等
        for (ButtonAction buttonAction : buttonActionList) {
            Long id = buttonAction.getId();
            // An action without a name falls back to the localized default label; the name is not
            // used afterwards in this loop.
            String name = Util.isNotEmpty(buttonAction.getName()) ? buttonAction.getName() : SystemEnv.getHtmlLabelName(190507L, "按钮动作");
            String type = Util.null2String(buttonAction.getActionType());
            String interfacePath = Util.null2String(buttonAction.getInterfacePath());
            String interfaceType = Util.null2String(buttonAction.getInterfaceType());
            JSONObject jsonObject = null;
            if ("esb".equals(type)) {// 按钮为esb类型
                RunEsbRequest esbRequest = new RunEsbRequest();
                esbRequest.setDataIds(idsStr);// esb请求参数
                esbRequest.setEsbActionIds(id + "");// esb动作id
                jsonObject = esbActionService.runEsb(esbRequest, employee);
            }
            else if ("customInterface".equals(type)) {// 按钮为自定义接口类型
                JavaActionRequest javaActionRequest = new JavaActionRequest(idsStr, interfacePath, Util.null2String(objId), formDataIdsStr);
                javaActionRequest.setInterfaceType(interfaceType);
                jsonObject = javaActionService.doCustomAction(javaActionRequest, employee);
            }
            
                // A null result, or an action type other than "esb" or "customInterface", adds
                // nothing to the messages; the loop then moves on to the next action.
                if (Util.isNotEmpty(jsonObject)) {
                    // A failNum above zero stops the loop. Later actions are not run and add no
                    // success text, but success text from earlier actions is kept.
                    if (jsonObject.containsKey("failNum") && jsonObject.getInteger("failNum") > 0) {// java方式批量操作返回数据
                        // Messages accumulate with a leading space, so one action appends " msgA"
                        // and a second appends " msgA msgB".
                        actionResult.put("failMsg", Util.null2String(actionResult.get("failMsg")) + " " + Util.null2String(jsonObject.get("failMsg")));
                    // 一条动作失败，则直接返回提示，不管后面动作是否成功
                    break;
                }
                if (jsonObject.containsKey("successNum") && jsonObject.getInteger("successNum") > 0) {// java方式批量操作返回数据
                        actionResult.put("successMsg", Util.null2String(actionResult.get("successMsg")) + " " + Util.null2String(jsonObject.get("successMsg")));
                    }
                }
            }
        StringBuilder msg = new StringBuilder();
        boolean needSp = false;
        if (Util.isNotEmpty(actionResult.get("successMsg"))) {
            msg.append(actionResult.get("successMsg"));
            needSp = true;
        }
        if (Util.isNotEmpty(actionResult.get("failMsg"))) {
            if (needSp) {
                msg.append(" , ");
            }
            msg.append(actionResult.get("failMsg"));
        }
        // The returned "msg" is built directly from the stored texts and joined by a single space.
        // The " , " separator built in the local StringBuilder does not reach it.
        actionResult.put("msg", Util.null2String(actionResult.get("successMsg")) + " " + Util.null2String(actionResult.get("failMsg")));
        return actionResult;
    }

    @Override
    public List<Map<String, Object>> doBatchSaveAction(Long objId, String actionType, List<String> ids, List<String> formDataIds, SimpleEmployee employee) {
        return null;
    }

    /**
     * Adds a synthetic comment button when an enabled non-system button shown in "LineEndDropDown"
     * carries an enabled "reply" action. Its display data goes into commentMap for
     * dealCommentButtonAction.
     */
    private void addCommentBtn(Map<String,Object> commentMap, List<Button> buttonList, Long objId, SimpleEmployee user) {
        // 添加评论按钮
        List<Long> btnIds = buttonList.stream().filter(button -> Util.null2String(button.getSystem()).equals("0") && Util.null2String(button.getEnable()).equals("1") &&
                Util.isNotEmpty(Util.null2String(button.getShowPosition())) &&  Util.null2String(button.getShowPosition()).indexOf("LineEndDropDown") > -1)
                .map(r -> Util.getLongValue(Util.null2String(r.getId()))).collect(Collectors.toList());
        List<ButtonAction> buttonActions = new ArrayList<ButtonAction>();
        if (CollectionUtils.isNotEmpty(btnIds)) {
             // A null DAO result is replaced by an empty list so the reply filter below does not
             // need a null check.
             buttonActions = Optional.ofNullable( buttonActionDao.getByButtonIds(btnIds, user.getTenantKey())).orElse(new ArrayList<ButtonAction>());
        }
        List<ButtonAction> replyButtonActions = buttonActions.stream().filter(buttonAction -> Util.null2String(buttonAction.getActionType()).equalsIgnoreCase("reply") && Util.null2String(buttonAction.getEnable()).equals("1")).collect(Collectors.toList());
        if (CollectionUtils.isNotEmpty(replyButtonActions)) {
            // Only the first matching reply action is used, even if several buttons qualify.
            ButtonAction buttonAction = replyButtonActions.get(0);
            List<Button> bu = buttonList.stream().filter(button -> Util.equals(Util.null2String(button.getId()), Util.null2String(buttonAction.getButtonId()))).collect(Collectors.toList());
            Long buttonId = -100000L;
            Long buttonShowStatus = 1000001L;
            Button b = new Button(SystemEnv.getHtmlLabelName(190102L, "评论"), "commentBtn", objId, 1, "COMMENTBTN", "", "", 0, -1);
            b.setId(buttonId);
            b.setDeleteType(0);
            b.setEnable(0);
            b.setShowOrder(-1);
            b.setIconPath("");
            b.setIconSelectedPath("");
            // The button is added to the caller's list, so the list must be mutable. The id of
            // -100000 set above is only a fallback for the next line.
            buttonList.add(b);
            // The id is replaced by the reply action's buttonId when it parses as a long, so the
            // comment button shares the source button's id.
            b.setId(Util.getLongValue(buttonAction.getButtonId(), buttonId));
            if (Util.isNotEmptyList(bu) && Objects.nonNull(bu.get(0))) {
                try {
                    b.setIconPath(bu.get(0).getIconPath());//评论使用"评论按钮来源的回复按钮"中的图标url
                    b.setIconSelectedPath(bu.get(0).getIconSelectedPath());
                    b.setOperateType(bu.get(0).getOperateType());
                    // showPosition is parsed as a JSON object. Every key overwrites the same
                    // "showPosition" entry, so the value of the last key iterated is kept.
                    Map map = JSONUtil.parse(bu.get(0).getShowPosition(), Map.class);
                    if (MapUtils.isNotEmpty(map)) {
                        Iterator<String> iter = map.keySet().iterator();
                        while (iter.hasNext()) {
                            String key = iter.next();
                            commentMap.put("showPosition", map.get(key));
                        }
                    }
                }catch(Exception e){
                    log.error("setShowPosition异常!!!!",e);
                }
            }
            List<ButtonAction> actionsList = new ArrayList<ButtonAction>();
            actionsList.add(buttonAction);
            commentMap.put("actions", actionsList);
        }
    }

    /**
     * Unless ignoreOpen is set, likeBtn and disLikeBtn are kept only when enable equals 1; all
     * other buttons pass through unchanged. A new list is returned.
     */
    private List<Button>  dealLikeBtn(List<Button> buttonList, GetButtonDto getButtonDto) {
        if (!getButtonDto.isIgnoreOpen()) {
            buttonList = buttonList.stream().filter(button -> (!(Util.equals(button.getButtonKey(),"likeBtn") || Util.equals(button.getButtonKey(),"disLikeBtn")) || (Util.equals(button.getEnable(),1) && (Util.equals(button.getButtonKey(),"likeBtn") || Util.equals(button.getButtonKey(),"disLikeBtn"))))).collect(Collectors.toList());
        }
        return buttonList;
    }

    /**
     * Merges commentMap into every result whose buttonKey is "commentBtn", overwriting keys of the
     * same name.
     */
    private void dealCommentButtonAction(List<Map<String, Object>> results,Map<String,Object> commentMap) {
            results.forEach(r -> {
                if (Util.equals(Util.null2String(r.get("buttonKey")), "commentBtn")) {

                    r.putAll(commentMap);

                }
            });
    }

    @Override
    public Map<String,Object> getButtonInfoByButtonId(Long buttonId, User user) {
        Map<String,Object> result = new HashMap<>();
        // A missing button yields an empty map instead of null.
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), user.getTenantKey());
        if(Objects.isNull(button)){
            return result;
        }
        String buttonName = this.replaceMultilangsetData(button.getName(),"",user.getEmployeeId(),user.getTenantKey(),button.getNameLabelId());
        // System buttons get a name translated from their key in the user's language, applied
        // after the multilanguage replacement.
        if(Util.equals(1,button.getSystem())){
            int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
            buttonName = LanguageUtil.transLanguageBtnName(button.getButtonKey(),buttonName,user.getTenantKey(),languageId);
        }
        button.setName(buttonName);
        result.putAll(JSONUtil.convertBeanToMap(button));
        // Action and permission entries are merged last, so they overwrite bean properties with
        // the same key.
        result.putAll(this.getActionAndPermission(buttonId,user));
        return result;
    }

    @Override
    public List<ButtonWithAction> getVformButtons(Long objId, String dataId, SimpleEmployee user) {
        // Passes a null GetButtonDto, so the lookup must accept null.
        return this.getVformButtons(objId, dataId, null, user);
    }

    @Override
    public List<ButtonWithAction> getVformButtons(Long objId, String dataId, GetButtonDto getButtonDto, SimpleEmployee user) {
        List<ButtonWithAction> result = new ArrayList<>();
        ButtonType[] buttonTypes = new ButtonType[]{ButtonType.CUSTOM};
        // Only CUSTOM buttons in the "show_form" context are checked.
        List<ButtonWithAction> buttonWithActions = this.getButtonWithActions(buttonTypes, objId, dataId, "show_form", user, getButtonDto);
        if(Util.isEmpty(buttonWithActions)){
            return result;
        }
        for(ButtonWithAction buttonWithAction:buttonWithActions){
            Long buttonId = Util.getLongValue(buttonWithAction.getId());
            List<String> conditionDatas = new ArrayList<>();
            List<ButtonPermission> buttonPermissionList = this.getButtonPermissionList(buttonId,user, new TPSearchDto(OpenEnum.OPEN));
            // Permissions that fail the base-right check are skipped. Conditions from the ones
            // that pass are collected for a single check per button.
            for(ButtonPermission buttonPermission:buttonPermissionList){
                // dataId is converted to a long for each permission; the same value is passed to
                // the condition check below.
                SimpleBaseRight simpleBaseRight = this.getSimpleBaseRight(buttonPermission,user,Util.getLongValue(dataId));
                boolean hasBaseRight = baseRightUtil.checkSimpleBaseRight(simpleBaseRight);
                if(!hasBaseRight){
                    continue;
                }
                if(Util.isNotEmpty(buttonPermission.getCondition())){
                    conditionDatas.add(buttonPermission.getCondition().getRootdata());
                }
            }
            // The button is shown only when this check passes. With an empty list, the result
            // depends solely on this service.
            boolean hasConditionPermission = permissSpecificService.checkVFormSignalDataConditionPermission(conditionDatas,objId,Util.getLongValue(dataId),user);
            if(hasConditionPermission){
                result.add(buttonWithAction);
            }
        }
        return result;
    }

    public SimpleBaseRight getSimpleBaseRight(ButtonPermission permission,SimpleEmployee user,Long dataId){
        SimpleBaseRight simpleBaseRight = new SimpleBaseRight(permission.getRelation(), ButtonUtils.getOrgTypeByPermissionType(permission.getPermissionType()),
                Long.valueOf(Util.getLongValue(permission.getContent(),-1L)),user,permission.getContainExtra(),dataId,
                permission.getMaxShowlevel(), permission.getMinShowlevel(), permission.getJobLevel(),permission.getJobLevelText(),
                permission.getOrgVirtualType(), permission.getOrgVirtualTypeSpan(), permission.getRoleLevel());
        return simpleBaseRight;
    }

    @Override
    public void addListButton(List<Button> buttonList, List<String> unableButtons, Long objId,
                              User user, TPSearchDto tpSearchDto) {
        List<ButtonAction> actionList = new ArrayList<>();
        // The list cache for the object is cleared first so getAllListByObjId reads the current
        // lists rather than a cached set.
        cache.del(CacheKeyPrefixEnum.listDao.getKey(objId));
        List<String> tableIds = objDao
                .getAllListByObjId(objId, user.getTenantKey(), tpSearchDto.getThirdPartyFlag())
                .stream().map(e -> StringUtils.toString(e.getId()))
                .collect(Collectors.toList());
        // One timestamp is shared by every button and action created in this call.
        Timestamp createTime = DateUtils.getCurrentTimestamp();
        boolean isVform = vformUtil.checkVformByObjId(objId);
        // Index i only sets the display order, so the order of buttonList decides how the buttons
        // are ranked; the first gets showOrder 1000, the fifth 1004.
        for (int i = 0; i < buttonList.size(); i++) {
            Button btn = buttonList.get(i);
            btn.setId(IdGenerator.generate());
            btn.setTenantKey(user.getTenantKey());
            btn.setObjId(objId);

            btn.setShowOrder(i + 1000);
            btn.setCreator(user.getEmployeeId());
            btn.setDeleteType(0);
            btn.setCreateTime(createTime);
            btn.setSystem(1);

            String buttonType = btn.getButtonType();
            btn.setButtonType(buttonType);
            // Form buttons: copy, delete, print and share go into the drop-down, the rest on the top right
            if (buttonType.startsWith("FORM_")) {
                JSONObject obj = new JSONObject();
                // Later branches may overwrite this position entirely, since each one builds a
                // fresh JSON object.
                obj.put(buttonType.split("_")[1].toLowerCase() + "_" + GroupType.Form.getCode(),
                        btn.getButtonKey().equals("copy")
                                || btn.getButtonKey().equals("delete") || btn
                                .getButtonKey().equals("print") || btn
                                .getButtonKey().equals("share") ? Arrays.asList("rightTopDropDown") : Arrays.asList("rightTop"));
                btn.setShowPosition(obj.toJSONString());
            }

            if (btn.getButtonType().equals(ButtonType.FOLLOW.toString())) {
                JSONObject showPosition = new JSONObject();
                // A vform object gets an empty show_form list, so the follow button is stored but
                // not placed on the form.
                if (isVform) {
                    showPosition.put("show_form", new ArrayList<String>());
                } else {
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                }
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());

            } else if (matchBatchOperation(btn.getButtonKey())) {
                JSONObject showPosition = new JSONObject();
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopBatch"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());
            } else if (btn.getButtonKey().equals("myFollows")
                    || btn.getButtonKey().equals("personalization")
                    || btn.getButtonKey().equals("initializeColumnWidth")
                    || btn.getButtonKey().equals("quickOrder")) {
                JSONObject showPosition = new JSONObject();
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("rightTopDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());

            } else if (!btn.getButtonKey().equals("copy") && !btn
                    .getButtonKey().equals("mattersForward") && !btn
                    .getButtonKey().equals("messageReceiveSet") && !btn
                    .getButtonKey().equals("externalShare")) {
                if (btn.getButtonKey().equals("saveAndCopy")) {
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("add_form", Collections.singletonList("rightTopDropDown"));
                    btn.setShowPosition(showPosition.toJSONString());
                } else if (btn.getButtonKey().equals("prevData") || btn
                        .getButtonKey().equals("nextData")) {
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                    btn.setShowPosition(showPosition.toJSONString());
                } else if (buttonType.equalsIgnoreCase(ButtonType.TODOBTN.getName())) {
                    String todoIconPath = "{\"path\":\"#icon-approval\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}";
                    btn.setIconPath(todoIconPath);
                    JSONObject showPosition = new JSONObject();
                    showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                    if (Util.isNotEmpty(tableIds)) {
                        for (String tableId : tableIds) {
                            showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                        }
                    }
                    btn.setShowPosition(showPosition.toJSONString());
                }
            } else {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                showPosition.put("edit_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());
            }
            // PDF export: shown in the form drop-down and open to everyone
            if (btn.getButtonKey().equals("exportPDF")) {
                // Merges into any position already built above instead of replacing it, so an
                // exportPDF button keeps its list-table or edit_form entries and only show_form is
                // overwritten.
                JSONObject showPosition = Util.isEmpty(btn.getShowPosition()) ? new JSONObject() : JSONObject.parseObject(btn.getShowPosition());
                showPosition.put("show_form", Collections.singletonList("rightTopDropDown"));
                btn.setShowPosition(showPosition.toJSONString());

                ButtonPermission permission = new ButtonPermission();
                buttonPermissionService.setBaseAttribute(permission, user);
                permission.setButtonId(btn.getId());
                permission.setPermissionType(ButtonPermissionType.ALL.name());
                permission.setMaxShowlevel(0);
                permission.setMaxShowlevel(100);
                permission.setContentSpan("");
                permission.setContent("");
                permission.setRelation(0);
                buttonPermissionService.save(permission);
            }
            // Buttons named in unableButtons are stored disabled (0), all others enabled (1);
            // likeBtn and disLikeBtn below are then forced to 0 whatever this line set.
            btn.setEnable(unableButtons.contains(btn.getButtonKey()) == true ? 0 : 1);


            if (btn.getButtonKey().equals("likeBtn")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setIconPath(
                        "{\"path\":\"#icon-satisfied-o\",\"style\":{\"bgColor\":\"#ffffff\",\"color\":\"#111111\"}}");
                btn.setIconSelectedPath(
                        "{\"path\":\"#icon-satisfied\",\"style\":{\"bgColor\":\"\",\"color\":\"#999\"}}");
                btn.setShowPosition(showPosition.toJSONString());
                btn.setEnable(0);

            } else if (btn.getButtonKey().equals("disLikeBtn")) {
                JSONObject showPosition = new JSONObject();
                showPosition.put("show_form", Collections.singletonList("rightTop"));
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setIconPath(
                        "{\"path\":\"#icon-step-on\",\"style\":{\"color\":\"#111111\",\"bgColor\":\"#ffffff\"}}");
                btn.setIconSelectedPath(
                        "{\"path\":\"#icon-step-on-o\",\"style\":{\"color\":\"#999\",\"bgColor\":\"\"}}");
                btn.setOnlyIcon(0);
                btn.setShowPosition(showPosition.toJSONString());
                btn.setEnable(0);
            }

            // Every button gets exactly one system action tied to it by the id generated above.
            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setId(IdGenerator.generate());
            buttonAction.setCreateTime(createTime);
            buttonAction.setCreator(user.getEmployeeId());
            buttonAction.setName(btn.getName());
            buttonAction.setTenantKey(user.getTenantKey());
            buttonAction.setButtonId(btn.getId());
            buttonAction.setActionType("system");
            // tableAdd and edit open with type "1", every other key with "0"; the comparison
            // ignores case.
            if (btn.getButtonKey().equalsIgnoreCase("tableAdd")
                    || btn.getButtonKey().equalsIgnoreCase("edit")) {
                buttonAction.setOpenType("1");
            } else {
                buttonAction.setOpenType("0");
            }
            buttonAction.setEnable(1);
            buttonAction.setShowOrder(0);
            buttonAction.setWindowSize(60.0f);
            buttonAction.setDeleteType(0);
            actionList.add(buttonAction);

        }
        // Buttons are inserted before their actions; both lists are written in one call each,
        // after the loop, so nothing is saved if a button throws part way.
        buttonDao.addList(buttonList);
        buttonActionDao.addList(actionList);
    }

    @Override
    public List<Button> getButtonsByButtonKey(Long objId, String[] buttonKeys, String tenantKey) {

        List<Button> buttons = buttonDao.getButtonsByButtonKey(objId, buttonKeys, tenantKey);
        return buttons;
    }

    /**
     * Returns false when the button's object is a vform or virtual table, when logging is not
     * enabled on the button, or on any exception; returns true when there are no data ids to log.
     */
    @Override
    public boolean writeLog(ButtonLogRequest buttonLogRequest, User user) {
        try {
            String buttonId = buttonLogRequest.getButtonId();
            // A button id that matches nothing leads to a null button, and the exception is caught
            // below and reported as false.
            Button button = buttonDao.selectButtonById(buttonId, user.getTenantKey());
            Long objId = button.getObjId();
            Obj objById = objDao.getObjById(objId);
            String tableType = objById.getTableType();
            if ("vform".equals(tableType) || "virtual".equals(tableType)) {
                return false;
            }
            // Objects.equals treats a null enableLog as not enabled.
            if (!Objects.equals(button.getEnableLog(), Integer.valueOf(1))) {
                return false;
            }
            Long logLabelId = button.getLogLabelId();
            // "-1" is the operate type name written when the button has no log label id.
            String operateTypeName = "-1";
            if (Util.isNotEmpty(logLabelId)) {
                operateTypeName =
                        I18nMultilangsetUtil
                                .replaceMultilangsetData(button.getLogMessage(), "ebuilder_form", "",
                                        I18nLanguageUtil.getLangId(user.getEmployeeId()),
                                        user.getTenantKey(), logLabelId);
            }

            String dataIds = buttonLogRequest.getDataIds();
            if (Util.isEmpty(dataIds)) {
                return true;
            }
            // Duplicate ids in the comma-separated string are logged only once.
            List<String> dataIdList = Arrays.stream(dataIds.split(",")).distinct()
                    .collect(Collectors.toList());


            String listId = buttonLogRequest.getListId();
            if (Util.isNotEmpty(listId)) {
                // Detail rows are logged against their main record
                dataIdList = conversionDetailId2MainId(dataIdList, listId, user);
            }
            // One log entry is written per distinct id, so a failure part way leaves earlier
            // entries written and returns false.
            for (String dataId : dataIdList) {
                dataLogUtil.operateLog(user, "buttonClick", dataId, operateTypeName, buttonId, objId);
            }
        } catch (Exception e) {
            log.error("\u6309\u94ae\u8bb0\u5f55\u65e5\u5fd7\u5f02\u5e38\uff1a", e);
            return false;
        }
        return true;
    }

    @Override
    public Map<String, Object> getButtonAddMultiName(Long objId, SimpleEmployee user) {
        Map<String, Object> result = new HashMap<>();
        // The default label is returned when no tableAdd button exists or when the lookup throws.
        result.put("addBtnName", SystemEnv.getHtmlLabelName(54007L, "\u65b0\u5efa"));
        try {
            Button button =
                    buttonDao.getSysButtonById(objId, "tableAdd", user.getTenantKey());
            if (Util.isNotEmpty(button)) {
                List<Button> buttonList = new ArrayList<>();
                buttonList.add(button);
                Map<Long, String> i18nButtonName = mutilangSetHelper.getI18nButtonName(buttonList, user);
                // A translated name from the multilanguage set wins; otherwise the stored name is
                // translated by button key for the user's language.
                if (hasBeenInternationalized(button.getNameLabelId())) {
                    Map<String, Object> nameMap = packingMultilangsetMap(i18nButtonName.get(button.getNameLabelId()), button.getNameLabelId());
                    button.setName(Util.null2String(nameMap.get("nameAlias")));
                } else {
                    int languageId = I18nLanguageUtil.getLangId(user.getEmployeeId());
                    button.setName(LanguageUtil.transLanguageBtnName(button.getButtonKey(), button.getName(), user.getTenantKey(), languageId));
                }
                result.put("addBtnName", button.getName());
            }
        } catch (Exception e) {
            log.error("getButtonActionsForAdvanceView Error:{]", e);
        }
        return result;
    }

    /**
     * Copies the template buttons stored under object 0 and tenant "all_teams" onto the given
     * object, giving each new ids, permissions and an action.
     */
    @Override
    public void initButtonsBase(Long objId, User user, String tableType, TPSearchDto tpSearchDto) {
        List<ButtonAction> actionList = new ArrayList<>();
        // The template button cache is cleared so the template list is read fresh.
        cache.del(CacheKeyPrefixEnum.getButtons.getKey(0L));
        List<Button> baseButtonList = buttonDao.getButtonList(0L, null, "all_teams");
        // The template buttons are mutated in place and then inserted as the object's own buttons.
        baseButtonList.forEach(button -> button.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag()));
        cache.del(CacheKeyPrefixEnum.listDao.getKey(objId));
        List<String> tableIds = objDao
                .getAllListByObjId(objId, user.getTenantKey(), tpSearchDto.getThirdPartyFlag())
                .stream().map(e -> StringUtils.toString(e.getId()))
                .collect(Collectors.toList());
        Timestamp createTime = DateUtils.getCurrentTimestamp();

        boolean isVform = vformUtil.checkVformByObjId(objId);
        // A vform object only receives templates whose supportVform is 1; a null flag counts as 0
        // and the button is skipped.
        if (isVform) {
            baseButtonList = baseButtonList.stream()
                    .filter(e -> Util.emptyOr(e.getSupportVform(), Integer.valueOf(0)).intValue() == 1)
                    .collect(Collectors.toList());
        }

        for (Button btn : baseButtonList) {
            btn.setId(IdGenerator.generate());
            btn.setTenantKey(user.getTenantKey());
            // Update and create time are read separately here, so they may differ slightly;
            // actions use the shared createTime.
            btn.setUpdateTime(DateUtils.getCurrentTimestamp());
            btn.setCreateTime(DateUtils.getCurrentTimestamp());
            btn.setObjId(objId);
            btn.setCreator(user.getEmployeeId());
            btn.setOpenPermissionControl(0);

            if (btn.getButtonType().equals(ButtonType.FOLLOW.toString())) {
                JSONObject showPosition = new JSONObject();
                if (isVform) {
                    showPosition.put("show_form", new ArrayList<String>());
                } else {
                    showPosition.put("show_form", Collections.singletonList("rightTop"));
                }
                if (Util.isNotEmpty(tableIds)) {
                    for (String tableId : tableIds) {
                        showPosition.put(tableId + "_table", Collections.singletonList("LineEndDropDown"));
                    }
                }
                btn.setShowPosition(showPosition.toJSONString());

            } else {
                // Expand the "listId_table" template position to every list of the object
                String showPosition = btn.getShowPosition();
                if (Util.isNotEmpty(showPosition)) {
                    JSONObject positionJson = JSONObject.parseObject(showPosition);
                    JSONArray listIdTable = positionJson.getJSONArray("listId_table");
                    if (Util.isNotEmpty(listIdTable)) {
                        if (Util.isNotEmpty(tableIds)) {
                            for (String tableId : tableIds) {
                                positionJson.put(tableId + "_table", listIdTable);
                            }
                        }
                        // The template key is dropped even when the object has no lists, so the
                        // button then keeps only its other positions.
                        positionJson.remove("listId_table");
                    }
                    btn.setShowPosition(positionJson.toJSONString());
                }
            }

            // Only keys known to ButtonKeyEnum and marked as permission-settable get a default
            // permission open to everyone.
            ButtonKeyEnum key = ButtonKeyEnum.getValue(btn.getButtonKey());
            if (Util.isNotEmpty(key) && key.getCanSetPermission()) {
                ButtonPermission permission = new ButtonPermission();
                buttonPermissionService.setBaseAttribute(permission, user);
                permission.setButtonId(btn.getId());
                permission.setPermissionType(ButtonPermissionType.ALL.name());
                permission.setMaxShowlevel(0);
                permission.setMaxShowlevel(100);
                permission.setContentSpan("");
                permission.setContent("");
                permission.setRelation(0);
                buttonPermissionService.save(permission);
            }

            ButtonAction buttonAction = new ButtonAction();
            buttonAction.setId(IdGenerator.generate());
            buttonAction.setCreateTime(createTime);
            buttonAction.setCreator(user.getEmployeeId());
            buttonAction.setName(btn.getName());
            buttonAction.setTenantKey(user.getTenantKey());
            buttonAction.setButtonId(btn.getId());
            buttonAction.setActionType("system");
            if (btn.getButtonKey().equalsIgnoreCase("tableAdd")
                    || btn.getButtonKey().equalsIgnoreCase("edit")) {
                buttonAction.setOpenType("1");
            } else {
                buttonAction.setOpenType("0");
            }
            // tableDelete acts on the checked rows of the list.
            if ("tableDelete".equals(btn.getButtonKey())) {
                buttonAction.setDataSource(DataSourceEnum.CheckData.getValue());
            }
            buttonAction.setEnable(1);
            buttonAction.setShowOrder(0);
            buttonAction.setWindowSize(60.0f);
            buttonAction.setDeleteType(0);

            // Group chat button: creator as default member, name field as default group name
            if (key == ButtonKeyEnum.issueGroupChat) {
                btn.setEnable(1);
                IssueGroupChatDTO dto = new IssueGroupChatDTO();
                List<GroupChatFieldDTO> memberDTOS = new ArrayList<>();
                GroupChatFieldDTO memberDTO = new GroupChatFieldDTO();
                memberDTO.setIsDisplay(1);
                memberDTO.setDefaultSelected(1);
                memberDTO.setFieldId(SystemFieldEnum.creator.getFieldId().toString());
                memberDTO.setFieldName(SystemFieldEnum.creator.getI18ShowName());
                memberDTOS.add(memberDTO);
                dto.setGroupChatMemberRange(memberDTOS);
                dto.setGroupChatType(GroupChatTypeEnum.IM);
                dto.setDefaultGroupFieldId(SystemFieldEnum.name.getFieldId().toString());
                dto.setDefaultGroupFieldName(SystemFieldEnum.name.getI18ShowName());
                String issueGroupChatData = JSONObject.toJSONString(dto);
                buttonAction.setUrl(issueGroupChatData);
            }

            actionList.add(buttonAction);
        }
        buttonDao.addList(baseButtonList);
        // Actions are inserted in batches of 20; with 45 actions that is three inserts of 20, 20
        // and 5.
        List<List<ButtonAction>> partition = Lists.partition(actionList, 20);
        for (List<ButtonAction> p : partition) {
            buttonActionDao.addList(p);
        }
    }

    // 明细表数据id转换为主表数据id
    private List<String> conversionDetailId2MainId(List<String> detailIdList, String listId, User user) {
        // An empty or null input returns an empty list without any database call.
        if (Util.isEmpty(detailIdList)) {
            return Collections.emptyList();
        }
        List<Long> mainDataIdsByDetailTableDataIds = physicalTableDataDao.getMainDataIdsByDetailTableDataIds(detailIdList, user.getTenantKey());
        // The main ids come back as Long values and are turned into strings to match the id-list
        // format used elsewhere.
        return mainDataIdsByDetailTableDataIds.stream().map(s -> s + "").collect(Collectors.toList());
    }

    @Override
    public ButtonCheckFilterVo checkButtonFilter(ButtonBaseRequest buttonCheckFilterRequest, SimpleEmployee currentUser){
        ButtonUtils buttonUtils = new ButtonUtils();
        // Parsing the id to a long and back to a string normalises the text before the lookup.
        String buttonId = Util.null2String(Util.getLongValue(buttonCheckFilterRequest.getButtonId()));
        String dataId = buttonCheckFilterRequest.getDataId();
        String listId = buttonCheckFilterRequest.getListId();
        Button button = buttonDao.selectButtonById(buttonId, currentUser.getTenantKey());
        // An empty dataId means the call comes from the list's top-right area and has no row. In
        // that case the row condition is skipped and the list-level "_table" permission is checked
        // instead.
        boolean isFromListRightTop = Util.isEmpty(dataId);
        Boolean meetCondition = true;
        ButtonCheckFilterVo result = new ButtonCheckFilterVo();
        // A button that is missing or is a system button (system "1") always passes the check.
        if(Util.isEmpty(button)){
            result.setMeetCondition(meetCondition);
            return  result;
        }
        if(Util.null2String(button.getSystem()).equals("1")){
            result.setMeetCondition(meetCondition);
            return  result;
        }
        Long objId = button.getObjId();
        Obj obj = objDao.getObjById(objId);
        List<Button> buttons = new ArrayList<>();
        buttons.add(button);
        // The condition filter only applies when the condition is enabled and a data row is
        // present.
        if(Util.null2String(button.getConditionEnable()).equals("1") && !isFromListRightTop){
            buttons = buttonUtils.filterButtonByCondition(buttons, currentUser, dataId, obj);
        }
        // 判断按钮权限
        if(!isFromListRightTop) {
            // 判断数据按钮权限
            buttons = buttonUtils.filterButtonByPermission(buttons, currentUser, "show_form", dataId, obj);
        }else{
            // 判断头部按钮权限
            buttons = buttonUtils.filterButtonByPermission(buttons, currentUser, listId + "_table", "", obj);
        }
        // If either the condition filter or the permission filter removed the button, the check
        // fails.
        if(Util.isEmpty(buttons)){
            meetCondition = false;
        }
        result.setMeetCondition(meetCondition);
        return result;
    }

    @Override
    public ButtonCheckFilterVo checkBatchButtonFilter(ButtonBaseRequest buttonCheckFilterRequest, SimpleEmployee currentUser){
        String buttonId = buttonCheckFilterRequest.getButtonId();
        String objId = buttonCheckFilterRequest.getObjId();
        List<String> dataIdList = buttonCheckFilterRequest.getDataIdList();
        String listId = buttonCheckFilterRequest.getListId();
        Map<String, Object> params = buttonCheckFilterRequest.getParams();
        // When the request has no listId, it falls back to params. In that case params must not be
        // null.
        if(Util.isEmpty(listId)){
            listId = Util.null2String(params.get("listId"));
        }
        Button button = buttonDao.selectButtonById(buttonId, currentUser.getTenantKey());
        Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(objId), currentUser.getTenantKey());
        com.zalmevel.ebuilder.form.common.entity.list.List listInfo = ebCommonEbCommonListDao.selectByPrimaryKey(Util.getLongValue(listId));
        ButtonUtils buttonUtils = new ButtonUtils();
        ButtonCheckFilterVo buttonCheckFilterVo = new ButtonCheckFilterVo();
        // For a vform object, only the button condition is checked against the list, and no data
        // permission check is made. Ids that are not returned by the condition query are reported
        // as not meeting the condition.
        if ("vform".equalsIgnoreCase(obj.getTableType())) {
            List<Map<String, Object>> list = buttonUtils.selectVformByButtonAndListCondition(button, listInfo, obj, StringUtils.strip(dataIdList, ","), currentUser, buttonCheckFilterRequest.getParams());
            List<String> meetCondIds = list.stream().map(condToId -> Util.null2String(condToId.get("id"))).collect(Collectors.toList());
            if(Util.isNotEmpty(meetCondIds)){
                buttonCheckFilterVo.setSuccessIdList(meetCondIds);
                buttonCheckFilterVo.setSuccessIdCount(meetCondIds.size());
            }
            List<String> noMeetCondIds = dataIdList.stream().filter(e -> !meetCondIds.contains(e)).collect(Collectors.toList());;
            if(Util.isNotEmpty(noMeetCondIds)){
                buttonCheckFilterVo.setNotMeetConditionIdList(noMeetCondIds);
                buttonCheckFilterVo.setNotMeetConditionIdCount(noMeetCondIds.size());
            }
        } else {
            // 判断拿到的id列表中，是否有当前用户的查看权限的数据
            List<String> canReadIdList = buttonUtil.checkBatchButtonDataRight(Util.getLongValue(objId), dataIdList, currentUser);
            // Rows the user cannot read are reported as having no right and are left out of the
            // condition check. Because of this, a row is never counted both as no right and as
            // failing the condition.
            List<String> canNotReadIdList = dataIdList.stream().filter(e -> !canReadIdList.contains(e)).collect(Collectors.toList());
            if(Util.isNotEmpty(canNotReadIdList)) {
                buttonCheckFilterVo.setNoRightIdList(canNotReadIdList);
                buttonCheckFilterVo.setNoRightIdCount(canNotReadIdList.size());
            }
            // 在按照条件筛选一次
            List<String> meetCondIds = buttonUtils.checkBatchButtonCondition(button, listInfo, obj, canReadIdList, currentUser);
            if(Util.isNotEmpty(meetCondIds)) {
                buttonCheckFilterVo.setSuccessIdList(meetCondIds);
                buttonCheckFilterVo.setSuccessIdCount(meetCondIds.size());
            }
            // Ids without rights were already filtered out before this step, so failing the
            // condition is worked out from the readable ids only.
            List<String> noMeetCondIds = canReadIdList.stream().filter(e -> !meetCondIds.contains(e)).collect(Collectors.toList());;
            if(Util.isNotEmpty(noMeetCondIds)) {
                buttonCheckFilterVo.setNotMeetConditionIdList(noMeetCondIds);
                buttonCheckFilterVo.setNotMeetConditionIdCount(noMeetCondIds.size());
            }
        }
        return buttonCheckFilterVo;
    }

    @Override
    public String analysisWeComAction(String dataId, String actionConfig, Long objId, SimpleEmployee currentUser) {
        // In the short form, the data id is also used as the form data id.
        String configStr = analysisWeComAction(dataId,dataId, actionConfig, objId, currentUser);
        return configStr;
    }

    @Override
    public String analysisWeComAction(String dataId, String formDataId, String actionConfig, Long objId, SimpleEmployee currentUser) {
        Obj obj = objDao.selectByPrimaryKey(objId, currentUser.getTenantKey());
        // A vform record is read through vformUtil, and each value is serialised to JSON text.
        // Other records are loaded by id and need dataId and formDataId to be numeric, or
        // parseLong throws.
        boolean isVform = Util.isNotEmpty(objId) && VformUtil.checkVformByObj(obj);
        Map<String, String> dataInfo = new HashMap<>();
        if(isVform){
            Map<String, Object> vformData = vformUtil.getDataById(obj, dataId);
            if (vformData != null) {
                Gson gson = new GsonBuilder().create();
                for (Map.Entry<String, Object> entry : vformData.entrySet()) {
                    dataInfo.put(entry.getKey(), gson.toJson(entry.getValue()));
                }
            }
        }else {
            dataInfo = dataService.getDataInfoByFormDataId(Long.valueOf(Long.parseLong(dataId)),Long.valueOf(Long.parseLong(formDataId)),currentUser);
        }
        String configStr = replaceEvenGroupVariable(actionConfig, StringUtils.toString(objId) ,dataInfo,currentUser);
        return configStr;
    }

    @Override
    @Elog(module = "form", function = "button", operateType = "2", operateTypeName = "221206", infoMethod = "getButtonForUpdate", groupid = "Button", groupName = "219613")
    public ButtonMul copyButton(Long buttonId, Object buttonName, SimpleEmployee currentUser) {
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), currentUser.getTenantKey());
        Map<String, Object> actionAndPermission = getActionAndPermission(buttonId, currentUser);
        List<ButtonActionMul> actions = (List<ButtonActionMul>) actionAndPermission.get("actions");
        List<ButtonPermission> permissions = (List<ButtonPermission>) actionAndPermission.get("permissions");
        CustomTips customTips = (CustomTips) actionAndPermission.get("customTips");
        Map<String, Object> logMessage = (Map<String, Object>) actionAndPermission.get("logMessage");
        Boolean canSetButtonPermission = (Boolean) actionAndPermission.get("canSetButtonPermission");
        if (Util.isNotEmpty(actions)) {
            actions.forEach(action -> {
                // Ids are set to null on the actions, ESB entries, permissions and tips so that
                // saveOrUpdate inserts new rows for the copy and does not overwrite the source
                // button's rows.
                action.setId(null);
                List<ButtonEsbListDto> buttonEsbList = action.getButtonEsbList();
                if (Util.isNotEmpty(buttonEsbList)) {
                    buttonEsbList.forEach(e -> {
                        e.setId(null);
                    });
                }
            });
        }
        if (Util.isNotEmpty(permissions)) {
            permissions.forEach(permission -> {
                permission.setId(null);
            });
        }
        if (Util.isNotEmpty(customTips)) {
            customTips.setId(null);
        }

        // 日志处理
        Map<String, Object> nameMap = new HashMap<>();
        String newName = "";
        // buttonName is either a map that holds a "nameAlias" entry or a plain value. Only the
        // resolved text is used to rename the button in the log message.
        if (buttonName instanceof Map) {
            nameMap = (Map<String, Object>) buttonName;
            newName = Util.null2String(nameMap.get("nameAlias"));
        } else {
            newName = Util.null2String(buttonName);
        }
        Object message = logMessage.get("message");
        if (message instanceof Map) {
            Map<String, Object> messageMap = (Map<String, Object>) message;
            String nameAlias = Util.null2String(messageMap.get("nameAlias"));
            // The old button name is swapped for the new one inside the log text. If the log text
            // does not contain the old name, it stays unchanged.
            nameAlias = nameAlias.replace(button.getName(), newName);
            button.setLogMessage(nameAlias);
            button.setLogLabelId(Util.getLongValue(Util.null2String(messageMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(messageMap);
        } else {
            button.setLogMessage(Util.null2String(message).replace(button.getName(), newName));
        }
        button.setEnableLog(Util.getIntValue(logMessage.get("enableLog")));

        ButtonMul buttonMul = new ButtonMul();
        BeanUtils.copyProperties(button, buttonMul);
        // A null id makes saveOrUpdate create a new button. The name is set from buttonName as
        // given, either a plain string or a multilingual map.
        buttonMul.setId(null);
        buttonMul.setName(buttonName);
        buttonMul.setCustomEnable(button.getEnable());

        SaveOrUpdateParamMul saveOrUpdateParam = new SaveOrUpdateParamMul();
        saveOrUpdateParam.setButton(buttonMul);
        saveOrUpdateParam.setActionDatas(actions);
        saveOrUpdateParam.setPermissionDatas(permissions);
        saveOrUpdateParam.setCustomTips(customTips);
        ButtonMul copyButtonMul = saveOrUpdate(saveOrUpdateParam, currentUser);
        return copyButtonMul;
    }

    @Override
    public boolean handleMissButton(Long objId, SimpleEmployee currentUser) {
        buttonUtil.handleMissButton(objId, currentUser);
        return true;
    }

    @Override
    public EbuilderButtonListVoMul getSystemButtonList(ButtonListDto buttonListDto) {
        SimpleEmployee currentUser = UserContext.getCurrentUser();
        EbuilderButtonListVoMul ebuilderButtonListVoMul = new EbuilderButtonListVoMul();
        // objId 0 with "all_teams" loads the shared system button templates. The buttons listed
        // below are removed from that list.
        List<com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO> systemButtons = buttonBaseDao.getButtonListByObjId(0L, "all_teams");
        List<String> filerButton = Arrays.asList("batchEdit", "batchAddSave", "batchEditSave", "recycleData", "batchFollow","batchUnfollow" , "follow", "unfollow", "myFollows", "likeBtn", "disLikeBtn", "initializeColumnWidth","viewWorkflow", "createWorkflow");
        systemButtons = systemButtons.stream().filter(e-> !filerButton.contains(e.getButtonKey())).collect(Collectors.toList());
        List<ButtonMul> buttonMulList = new ArrayList<>();
        int languageId = I18nLanguageUtil.getLangId(currentUser.getEmployeeId());
        for (com.zalmevel.ebuilder.form.core.dao.button.po.ButtonPO systemButton : systemButtons) {
            ButtonMul buttonMul = new ButtonMul();
            BeanUtils.copyProperties(systemButton, buttonMul);
            buttonMul.setShowPosition(null);
            // A null enable flag becomes 0, and the show position is cleared for each template.
            buttonMul.setEnable(Util.emptyOr(systemButton.getEnable(),0));
            buttonMul.setButtonTypeSpan(LanguageUtil.transLanguageButtonTypeSpan(buttonMul.getSystem(), currentUser.getTenantKey(), languageId));
            buttonMulList.add(buttonMul);
        }
        ebuilderButtonListVoMul.setDatas(buttonMulList);
        ebuilderButtonListVoMul.setTotal(buttonMulList.size());
        return ebuilderButtonListVoMul;
    }

    @Override
    public void batchUpdateButtons(List<ButtonBatchSetting> batchButton, List<Long> objIds, SimpleEmployee currentUser) {
        if (Util.isEmpty(batchButton) || Util.isEmpty(objIds)) {
            return;
        }
        List<Button> buttonList = buttonDao.getButtonByObjIdsAndKey(objIds, null, currentUser.getTenantKey());
        Map<Long, List<Button>> objIdButtonMap = buttonList.stream().collect(Collectors.groupingBy(Button::getObjId));

        // Collectors.toMap throws IllegalStateException when two settings share a buttonKey, so
        // each key may appear only once in batchButton.
        Map<String, ButtonBatchSetting> buttonBatchSettingMap = batchButton.stream().collect(Collectors.toMap(ButtonBatchSetting::getButtonKey, e -> e));
        for (int i = 0; i < objIds.size(); i++) {
            Long objId = objIds.get(i);
            List<Button> buttons = objIdButtonMap.get(objId);
            // Objects with no buttons skip the update and the cache clear, but they still count
            // towards progress.
            if(Util.isNotEmpty(buttons)) {
                List<Button> updateButtons = new ArrayList<>();
                for (Button button : buttons) {
                    String buttonKey = button.getButtonKey();
                    ButtonBatchSetting buttonBatchSetting = buttonBatchSettingMap.get(buttonKey);
                    if (Util.isNotEmpty(buttonBatchSetting)) {
                        button.setEnable(buttonBatchSetting.getEnable());
                        button.setUpdateTime(DateUtils.getCurrentTimestamp());
                        updateButtons.add(button);
                    }
                }
                buttonDao.batchUpdateButtons(updateButtons);
                // The caches for this object are cleared only after the update is written, so the
                // next read reloads the new enable flags. The clear runs even when no button
                // matched and updateButtons is empty.
                baseCache.del(CacheKeyPrefixEnum.getMainFieldsByObjId.getKey(objId));
                baseCache.del(CacheKeyPrefixEnum.getButtons.getKey(objId));
                baseCache.del(CacheKeyPrefixEnum.NlistButton.getKey(objId));
            }
            // Progress is the share of objIds done, rounded to a percentage. For example, with 3
            // objIds the steps are 33, 67 and 100. It advances even for objects that have no
            // buttons.
            BatchSettingUtils.setProgress(Util.getIntValue(Math.round(((i + 1) / (double) objIds.size()) * 100)));
        }
    }

    /**
     * 替换配置中的变量占位符
     */
    private String replaceEvenGroupVariable(String actionConfig, String objId, Map<String, String> dataInfo, SimpleEmployee currentUser) {
        // Strips every "objId." prefix so qualified references such as "{123.field}" match the
        // unqualified keys in dataInfo. objId is used as a regex, so it is assumed to contain only
        // digits.
        actionConfig = actionConfig.replaceAll(objId + "\\.", "");
        // Each system field is registered a second time under its field id, so a placeholder can
        // name the field either by id or by name. A field absent from dataInfo maps to null under
        // its id.
        dataInfo.put(Util.null2String(SystemFieldEnum.id.getFieldId()), dataInfo.get(SystemFieldEnum.id.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.name.getFieldId()), dataInfo.get(SystemFieldEnum.name.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.creator.getFieldId()), dataInfo.get(SystemFieldEnum.creator.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.create_time.getFieldId()), dataInfo.get(SystemFieldEnum.create_time.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.updater.getFieldId()), dataInfo.get(SystemFieldEnum.updater.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.update_time.getFieldId()), dataInfo.get(SystemFieldEnum.update_time.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.data_status.getFieldId()), dataInfo.get(SystemFieldEnum.data_status.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.classification.getFieldId()), dataInfo.get(SystemFieldEnum.classification.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.flow_id.getFieldId()), dataInfo.get(SystemFieldEnum.flow_id.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.flow_status.getFieldId()), dataInfo.get(SystemFieldEnum.flow_status.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.batchmytags.getFieldId()), dataInfo.get(SystemFieldEnum.batchmytags.getFieldName()));
        dataInfo.put(Util.null2String(SystemFieldEnum.batchpubtags.getFieldId()), dataInfo.get(SystemFieldEnum.batchpubtags.getFieldName()));

        // 匹配 {xxx} 或 {"xxx"} 形式的变量
        String regex = "\\{\"?([^\"{}]+)\"?\\}";
        Pattern parttern = Pattern.compile(regex);
        Matcher matcher = parttern.matcher(actionConfig);
        List<String> exist = new ArrayList<>();
        while (matcher.find()) {
            String group = matcher.group();
            String value = SystemVariableUtil.replace(group, dataInfo, currentUser.getEmployeeId(), currentUser.getTenantKey());
            // A placeholder that SystemVariableUtil leaves unchanged has no value, and it is
            // blanked instead of left in the config. As a result, the check that follows is always
            // true.
            if(group.equals(value)){
                value = "";
            }
            if (!group.equals(value)) {
                // Because String.replace swaps every copy of the text at once, each distinct
                // placeholder is replaced only once. The matcher still runs over the original
                // string, so later matches come from text that has already been replaced.
                if (!exist.contains(group)) {
                    exist.add(group);
                    actionConfig = actionConfig.replace(group, value);
                }
            }
        }
        return actionConfig;
    }
}
