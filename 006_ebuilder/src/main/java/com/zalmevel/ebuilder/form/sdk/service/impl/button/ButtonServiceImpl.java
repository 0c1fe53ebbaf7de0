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

}
