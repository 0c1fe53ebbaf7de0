package com.zalmevel.ebuilder.form.data.service.impl.association;
import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.hrm.cache.HrmDepartmentComInfo;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.request.association.AssociationActionMul;
import com.zalmevel.ebuilder.form.base.request.association.AssociationPermissionRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequest;
import com.zalmevel.ebuilder.form.base.request.association.DataAssociationRequestMul;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.multilangset.MutilangSetUtil;
import com.zalmevel.ebuilder.form.base.utils.permission.EbuilderVirtualDimensionsUtils;
import com.zalmevel.ebuilder.form.base.utils.vform.VformUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.condition.ConditionEditorBsRequest;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.core.dao.association.po.AssociationBaseConfigPO;
import com.zalmevel.ebuilder.form.core.service.association.AssociationBaseConfigService;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.dto.AssociationBaseConfigDTO;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.thirdparty.TPAAssociationConfigService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.ebuilder.form.thirdparty.entity.TPAAssociationConfig;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
@AopClass
public class DataAssociationServiceImpl extends EbBaseServiceImpl<DataAssociationDao, DataAssociationPO> implements DataAssociationService, MultilangSetService {

    @Autowired
    private ObjDao objDao;

    @Autowired
    private ComInfoCache comInfoCache;

    @Autowired
    private VformUtil vformUtil;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private EbuilderVirtualDimensionsUtils ebuilderVirtualDimensionsUtils;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private TPAAssociationConfigService tpaAssociationConfigService;

    @Autowired
    private AssociationBaseConfigService associationBaseConfigService;

    //对外接口传递参数转换成对内部使用参数
    @Override
    public void reqPermission2Permission(AssociationPermissionRequest associationPermissionRequest, AssociationPermission associationPermission) {
        ConditionEditorBsRequest condition=associationPermissionRequest.getCondition();
        // 组织数据唯一标识
        String id=associationPermissionRequest.getId();
        // 组织选项 ID
        String dataid=associationPermissionRequest.getDataid();
        // dataid的type
        String selectedType=associationPermissionRequest.getSelectedType();
        // 表单字段类型
        String fieldType=Util.null2String(associationPermissionRequest.getFieldType());
        // 数据范围
        associationPermission.setRelation(Util.getIntValue(associationPermissionRequest.getRelation(), 0));
        // 包含直属组织
        associationPermission.setContainExtra(Util.getIntValue(associationPermissionRequest.getContainExtra(), 0));
        // 组织名称
        String name=associationPermissionRequest.getName();
        // 按条件筛选数据
        associationPermission.setCondition(condition);
        associationPermission.setOrgId(Util.getLongValue(dataid));

        // An empty or null id leaves the permission's id unset, which a caller can treat as a new
        // record. A non-numeric id makes Long.parseLong throw.
        if(id !=null && !"".equals(id)){
            associationPermission.setId(Long.parseLong(Util.null2String(id,"0")));
        }

        associationPermission.setOrgName(Util.null2String(name));
        associationPermission.setOrgType(transOrgType(Util.null2String(selectedType), fieldType));
        // A missing levelScope is treated as empty, so both show-level bounds stay unset rather
        // than being written as zero.
        Map<String, Object> levelScope = Optional.ofNullable(associationPermissionRequest.getLevelScope()).orElse(new HashMap<>());
        // 管理级别范围minShowlevel
        if (!Util.isEmpty(Util.null2String(levelScope.get("minShowlevel")))) {
            associationPermission.setMinShowlevel(Util.getIntValue(Util.null2String(levelScope.get("minShowlevel"))));
        }

        // 管理级别范围maxShowlevel
        if (!Util.isEmpty(Util.null2String(levelScope.get("maxShowlevel")))) {
            associationPermission.setMaxShowlevel(Util.getIntValue(Util.null2String(levelScope.get("maxShowlevel"))));
        }

        // 岗位级别
        associationPermission.setJobLevel(Util.getIntValue(associationPermissionRequest.getJobLevel(),0));
        // 岗位级别选项
        associationPermission.setJobLevelText(Util.null2String(associationPermissionRequest.getJobLevelText()));
        // 维度信息ID
        associationPermission.setOrgVirtualType(Util.null2String(associationPermissionRequest.getOrgVirtualType()));
        // 维度名称
        associationPermission.setOrgVirtualTypeSpan(Util.null2String(associationPermissionRequest.getOrgVirtualTypeSpan()));
        // 角色级别
        associationPermission.setRoleLevel(Util.getIntValue(associationPermissionRequest.getRoleLevel(),3));
        // 矩阵选择条件数据
        associationPermission.setMatrixConditionData(associationPermissionRequest.getMatrixConditionData());
        // 矩阵选择条件数据的关系
        associationPermission.setMatrixValueRelation(associationPermissionRequest.getMatrixValueRelation());
        // PC端样式ID
        associationPermission.setPcLayoutId(associationPermissionRequest.getPcLayoutId());
        // 移动端样式ID
        associationPermission.setMobileLayoutId(associationPermissionRequest.getMobileLayoutId());
    }
   //对外接口返回内部使用参数
    @Override
    public List<AssociationPermissionRequest>  permission2ReqPermission(List<AssociationPermission> associationPermissions,SimpleEmployee user){
        // The virtual dimension list is loaded once per call and reused to resolve each
        // permission's dimension name inside the loop.
        ArrayList<AssociationPermissionRequest> AssociationPermissionRequests = new ArrayList<>();
        List<Map<String, String>> virtualInfos = ebuilderVirtualDimensionsUtils.getVirtualContainsDefaultInfoList(user.getTenantKey(), false);
        for(AssociationPermission associationPermission:associationPermissions){
            AssociationPermissionRequest associationPermissionRequest=new AssociationPermissionRequest();
            // String concatenation turns a null orgId or id into the text "null" rather than an
            // empty string.
            associationPermissionRequest.setDataid(associationPermission.getOrgId()+"");
            associationPermissionRequest.setId(associationPermission.getId()+"");
            associationPermissionRequest.setCondition(associationPermission.getCondition());
            associationPermissionRequest.setSelectedType(transOrgType2String(associationPermission.getOrgType()));
            associationPermissionRequest.setFieldType(transFieldType(associationPermission.getOrgType()));
            associationPermissionRequest.setName(associationPermission.getOrgName());
            // A null relation or containExtra goes back as "0", matching the default of 0 used
            // when the request is read in.
            String relation = Objects.isNull(associationPermission.getRelation()) ? "0" : associationPermission.getRelation()+"";
            String containExtra = Objects.isNull(associationPermission.getContainExtra()) ? "0" : associationPermission.getContainExtra()+"";
            associationPermissionRequest.setRelation(relation);
            associationPermissionRequest.setContainExtra(containExtra);
            //管理范围
            Map<String, Object> levelScope = new HashMap<>();
            // Show levels are returned as strings inside levelScope, the same shape
            // reqPermission2Permission reads, so a round trip keeps them.
            levelScope.put("minShowlevel", Util.null2String(associationPermission.getMinShowlevel()));
            levelScope.put("maxShowlevel", Util.null2String(associationPermission.getMaxShowlevel()));
            associationPermissionRequest.setLevelScope(levelScope);
            associationPermissionRequest.setJobLevel(Util.null2String(associationPermission.getJobLevel()));
            associationPermissionRequest.setJobLevelText(Util.null2String(associationPermission.getJobLevelText()));
            associationPermissionRequest.setJobLevelTextSpan(getJobLevelTextSpan(Util.null2String(associationPermission.getJobLevelText())));
            associationPermissionRequest.setRoleLevel(Util.isEmpty(Util.null2String(associationPermission.getRoleLevel())) ? "3" : Util.null2String(associationPermission.getRoleLevel()));
            associationPermissionRequest.setOrgVirtualType(Util.null2String(associationPermission.getOrgVirtualType()));
            String orgVirtualTypeName = ebuilderVirtualDimensionsUtils.getVirtualTypeName(associationPermission.getOrgVirtualType(),
                    user.getTenantKey(), virtualInfos);
            associationPermissionRequest.setOrgVirtualTypeSpan(Util.null2String(orgVirtualTypeName));
            // 矩阵选择条件数据
            associationPermissionRequest.setMatrixConditionData(associationPermission.getMatrixConditionData());
            // 矩阵选择条件数据的关系
            associationPermissionRequest.setMatrixValueRelation(associationPermission.getMatrixValueRelation());
            // PC端样式ID
            associationPermissionRequest.setPcLayoutId(associationPermission.getPcLayoutId());
            // 移动端样式ID
            associationPermissionRequest.setMobileLayoutId(associationPermission.getMobileLayoutId());
            AssociationPermissionRequests.add(associationPermissionRequest);
        }
        return AssociationPermissionRequests;
    }


    /**
     * The job level text is read as a department id and looked up in the HRM department cache.
     * Empty text or a cache miss yields an empty display name.
     */
    private String getJobLevelTextSpan(String jobLevelText) {
        if (Util.isEmpty(jobLevelText)) {
            return "";
        }
        HrmDepartmentComInfo hrmDepartmentComInfo = (HrmDepartmentComInfo) comInfoCache.getCacheById(HrmDepartmentComInfo.class, Util.getLongValue(jobLevelText));
        if (Objects.nonNull(hrmDepartmentComInfo)) {
            return hrmDepartmentComInfo.getName();
        }
        return "";
    }

    /**
     * Maps the page's selected-type string to the stored OrgType. Unknown or empty strings fall
     * back to all, and formField is refined by fieldType, defaulting to field_employee. This must
     * stay the inverse of transOrgType2String, which maps all three field types back to
     * "formField".
     */
    public OrgType transOrgType(String selectedType, String fieldType) {
        if ("all".equals(selectedType)) {
            return OrgType.all;
        } else if ("group".equals(selectedType)) {
            return OrgType.group;
        } else if ("dept".equals(selectedType)) {
            return OrgType.department;
        } else if ("company".equals(selectedType)) {
            return OrgType.company;
        } else if ("user".equals(selectedType)) {
            return OrgType.employee;
        } else if ("post".equals(selectedType)) {
            return OrgType.post;
        } else if ("partTime".equals(selectedType)) {
            return OrgType.partTime;
        } else if ("grade".equals(selectedType)) {
            return OrgType.grade;
        } else if ("role".equals(selectedType)) {
            return OrgType.role;
        } else if ("external".equals(selectedType)) {
            return OrgType.external;
        } else if ("externalAll".equals(selectedType)) {
            return OrgType.externalAll;
        } else if ("inheritUpdate".equals(selectedType)) {
            return OrgType.data_update_permission;
        } else if ("matrix".equals(selectedType)) {
            return OrgType.matrix;
        } else if("ebuilder_form".equals(selectedType)){
            return OrgType.ebuilder_form;
        } else if ("formField".equals(selectedType)) {
            if ("employee".equals(fieldType))
                return OrgType.field_employee;
            else if ("department".equals(fieldType))
                return OrgType.field_department;
            else if ("subcompany".equals(fieldType))
                return OrgType.field_company;
            else return OrgType.field_employee;
        } else {
            return OrgType.all;
        }
    }

    /**
     * Returns null for every non-field type, so the request's fieldType is only populated for the
     * three formField variants.
     */
    public String transFieldType(OrgType orgType) {

        if (orgType == OrgType.field_employee || orgType == OrgType.field_company || orgType == OrgType.field_department) {
            return orgType == OrgType.field_employee ? "employee"
                    : orgType == OrgType.field_department ? "department" : "subcompany";
        }
        return null;
    }

    //返回页面格式
    public String transOrgType2String(OrgType orgType) {
        String selectedType = "";
        switch (orgType) {
            case employee:
                selectedType = "user";
                break;
            case department:
                selectedType = "dept";
                break;
            case company:
                selectedType = "company";
                break;
            case group:
                selectedType = "group";
                break;
            case all:
                selectedType = "all";
                break;
            case post:
                selectedType = "post";
                break;
            case partTime:
                selectedType = "partTime";
                break;
            case grade:
                selectedType = "grade";
                break;
            case role:
                selectedType = "role";
                break;
            case external:
                selectedType = "external";
                break;
            case externalAll:
                selectedType = "externalAll";
                break;
            case data_update_permission:
                selectedType = "inheritUpdate";
                break;
            case matrix:
                selectedType = "matrix";
                break;
            case ebuilder_form:
                selectedType = "ebuilder_form";
                break;
            case field_employee:case field_department:case field_company:
                selectedType = "formField";
                break;
            default:
                break;
        }
        return selectedType;
    }


    /**
     * Copies the request bean, then rebuilds the action list and the page name. The name may
     * arrive either as a plain string or as a multilingual map holding nameAlias and
     * nameAliasLabelId. The map is returned so the caller can save translations; it is empty when
     * the name was plain.
     */
    private Map<String,Object> handleDataAssociationRequest(DataAssociationRequestMul dataAssociationRequestMul, DataAssociationRequest dataAssociationRequest, SimpleEmployee memcory) {
        BeanUtils.copyProperties(dataAssociationRequestMul,dataAssociationRequest);
        List<AssociationActionMul> associationActions = dataAssociationRequestMul.getAssociationActions();
        // When no actions are supplied, the actions are left as copyProperties set them rather
        // than being replaced with an empty list.
        if (Util.isNotEmpty(associationActions)){
            List<AssociationActionPO>  associationActionPOS = new ArrayList<>();
            for(AssociationActionMul associationActionMul:associationActions){
                AssociationActionPO associationActionPO = new AssociationActionPO();
                handleListActionMul(associationActionMul,associationActionPO);
                associationActionPOS.add(associationActionPO);
            }
            dataAssociationRequest.setAssociationActions(associationActionPOS);
        }
        Map<String,Object> nameMap = new HashMap<>();
        if (dataAssociationRequestMul.getPageName() instanceof Map) {
            nameMap = (Map<String, Object>) dataAssociationRequestMul.getPageName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            dataAssociationRequest.setPageName(name);//回填主表多语言字段的默认值
            // A missing or non-numeric label id turns into whatever Util.getLongValue returns for
            // bad input.
            dataAssociationRequest.setPageNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            dataAssociationRequest.setPageName(Util.null2String(dataAssociationRequestMul.getPageName()));
        }
        return nameMap;
    }

    /**
     * The same multilingual-name handling as the page name, applied to a single action's name and
     * label id.
     */
    private void handleListActionMul(AssociationActionMul associationActionMul, AssociationActionPO associationActionPO) {
        BeanUtils.copyProperties(associationActionMul,associationActionPO);
        Map<String,Object> nameMap = new HashMap<>();
        if (associationActionMul.getName() instanceof Map) {
            nameMap = (Map<String, Object>) associationActionMul.getName();
            String name = Util.null2String(nameMap.get("nameAlias"));
            associationActionPO.setName(name);//回填多语言字段的默认值
            associationActionPO.setActionNameLabelId(Util.getLongValue(Util.null2String(nameMap.get("nameAliasLabelId"))));
            syncMultilangsetValue(nameMap);
        } else {
            associationActionPO.setName(Util.null2String(associationActionMul.getName()));
        }
    }

    /**
     * Saves the translations before syncing the default value, using the given user's employee id
     * and tenant.
     */
    private void handleMutilingset(Long tableDataid, Map<String, Object> nameMap, String tableField, SimpleEmployee memcory) {
        mutilangSetUtil.saveEBFormMultilingual(tableDataid, nameMap, tableField, memcory.getEmployeeId(), memcory.getTenantKey());
        mutilangSetUtil.syncMultilangsetDefaultValue(nameMap);
    }

    @Override
    public Map<String, String> getVirtualFormInfo(Long objId, SimpleEmployee user) {
        Obj obj = objDao.selectByPrimaryKey(objId,user.getTenantKey());
        return vformUtil.getVformInfoNew(obj);
    }
    public void updateThirdPartyConfig(DataAssociation association, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // Config is persisted only for third-party flags 1 and 2; for any other flag the
        // association is left untouched.
        if (Util.equals(tpSearchDto.getThirdPartyFlag(), 1) || Util.equals(tpSearchDto.getThirdPartyFlag(), 2)) {
            // isOpen must hold an integer string here; a null or non-numeric value makes
            // Integer.valueOf throw before anything is saved.
            Integer opened = Integer.valueOf(association.getIsOpen());
            TPAAssociationConfig config = new TPAAssociationConfig();
            config.setBelongId(association.getId());
            config.setOpened(opened);
            config.setBelongType(ThirdPartyAppConfigType.Association);
            config.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
            config.setDataId(tpSearchDto.getDataId());
            tpaAssociationConfigService.saveOrUpdate(config, user, tpSearchDto);
            // 清空显示隐藏状态
            if (Util.equals(association.getThirdPartyFlag(), 0)) {
                association.setIsOpen(null);
            }
        }
    }

    /**
     * Only flag 1 goes through the generic third-party overlay, which maps showOrder to order and
     * opened to isOpen; other flags return the list as given.
     */
    public List<DataAssociation> setThirdPartyConfig(List<DataAssociation> associations, SimpleEmployee user, TPSearchDto tpSearchDto) {
        if (Util.equals(tpSearchDto.getThirdPartyFlag(), 1)) {
            Map<String, String> fieldMap = new HashMap<>();
            fieldMap.put("showOrder", "order");
            fieldMap.put("opened", "isOpen");
            return thirdPartyAppConfigService.setThirdPartyAppConfigForEntity(associations, fieldMap, user, ThirdPartyAppConfigType.Association);
        }
        return associations;
    }


    public List<DataAssociation> setThirdPartyConfigV2(List<DataAssociation> associations, Long dataId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        if (Util.isEmpty(associations)) {
            return associations;
        }
        List<Long> associationIds = associations.stream().map(DataAssociation::getId).collect(Collectors.toList());
        // Flag 1 applies only the front-end configs that have no data id, one per association id.
        // Flag 2 also layers the configs stored under the given data id on top of them. Any other
        // flag returns the list unchanged.
        if (Util.equals(1, tpSearchDto.getThirdPartyFlag())) {
            List<TPAAssociationConfig> frontConfig = tpaAssociationConfigService.getAssociationConfigByBelongIds(associationIds, ThirdPartyAppConfigType.Association, user);
            // Configs that carry a data id belong to a specific record and are excluded here, so
            // only the general front-end setting feeds the map keyed by belong id.
            frontConfig = frontConfig.stream().filter(config -> Util.isEmpty(config.getDataId())).collect(Collectors.toList());
            Map<Long, TPAAssociationConfig> frontConfigMap = Util.toMap(frontConfig, ThirdPartyAppConfig::getBelongId, c -> c);
            for (DataAssociation association : associations) {
                Long id = association.getId();
                setTpaConfig(association, frontConfigMap.get(id));
            }
        } else if (Util.equals(2, tpSearchDto.getThirdPartyFlag())) {
            List<TPAAssociationConfig> frontConfig = tpaAssociationConfigService.getAssociationConfigByBelongIds(associationIds, ThirdPartyAppConfigType.Association, user);
            List<TPAAssociationConfig> customUserConfigs = tpaAssociationConfigService.getAssociationConfigByDataId(dataId, null, ThirdPartyAppConfigType.Association, user);
            Map<Long, TPAAssociationConfig> frontConfigMap = Util.toMap(frontConfig, ThirdPartyAppConfig::getBelongId, c -> c);
            Map<Long, TPAAssociationConfig> customUserConfigMap = Util.toMap(customUserConfigs, ThirdPartyAppConfig::getBelongId, c -> c);
            for (DataAssociation association : associations) {
                Long id = association.getId();
                // 先应用前台配置
                setTpaConfig(association, frontConfigMap.get(id));
                // 再以自定义用户配置覆盖
                setTpaConfig(association, customUserConfigMap.get(id));
            }
        }
        return associations;
    }

    /**
     * Copies only the non-empty values from the config. A null config, or a null opened or
     * showOrder, leaves the association's existing value in place, so calling it twice layers the
     * second config over the first.
     */
    private void setTpaConfig(DataAssociation association, TPAAssociationConfig config) {
        if (Util.isNotEmpty(config)) {
            Integer opened = config.getOpened();
            Integer showOrder = config.getShowOrder();
            if (Util.isNotEmpty(opened)) {
                association.setOpened(opened);
                // opened and isOpen are kept in step so that callers reading either field see the
                // same state, for example opened 1 gives isOpen "1".
                association.setIsOpen(String.valueOf(opened));
            }
            if (Util.isNotEmpty(showOrder)) {
                association.setOrder(showOrder);
            }
        }
    }

	@Override
	public AssociationBaseConfigDTO saveOrUpdateAssociationBaseConfig(AssociationBaseConfigDTO dto, SimpleEmployee user) {
        AssociationBaseConfigPO baseConfig = new AssociationBaseConfigPO();
        BeanUtils.copyProperties(dto, baseConfig);
        // The style object is stored as a JSON string and parsed back into an object after saving,
        // so the returned DTO has the same shape as the input.
        baseConfig.setAssociationSettingStyle(JSONObject.toJSONString(dto.getAssociationSettingStyle()));

        baseConfig = associationBaseConfigService.saveOrUpdateAssociationBaseConfig(baseConfig, user);
        // Copying the saved entity back gives the caller any id or fields that were set by the
        // save.
        BeanUtils.copyProperties(baseConfig, dto);
        dto.setAssociationSettingStyle(JSONObject.parseObject(baseConfig.getAssociationSettingStyle()));
		return dto;
	}

	@Override
	public AssociationBaseConfigDTO getBaseConfig(Long objId, SimpleEmployee user) {
        AssociationBaseConfigPO configPO = associationBaseConfigService.getConfigByObjId(objId, user);
        AssociationBaseConfigDTO result = new AssociationBaseConfigDTO();
        // When no config exists yet, a default is returned with the setting shown flag off (0) and
        // only the object id filled in; nothing is persisted.
        if (Util.isNotEmpty(configPO)) {
            BeanUtils.copyProperties(configPO, result);
            result.setAssociationSettingStyle(JSONObject.parseObject(configPO.getAssociationSettingStyle()));
        } else {
            result.setShowAssociationSetting(0);
            result.setObjId(objId);
        }
		return result;
	}

}
