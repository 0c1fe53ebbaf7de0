package com.zalmevel.ebuilder.form.data.service.impl.association;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.ebuilder.common.enums.OptType;
import com.zalmevel.ebuilder.form.base.config.EbuilderFormThreadPoolConfig;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.entity.association.DataAssociationVo;
import com.zalmevel.ebuilder.form.base.entity.field.FieldEntity;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParam;
import com.zalmevel.ebuilder.form.base.entity.link.LinkParamConfigEntity;
import com.zalmevel.ebuilder.form.base.parser.sysvariable.SystemVariableParser;
import com.zalmevel.ebuilder.form.base.service.MultilangSetService;
import com.zalmevel.ebuilder.form.base.utils.ComplexFieldHelper;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.client.entity.field.Field;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationParams;
import com.zalmevel.ebuilder.form.common.entity.association.AssociationPermission;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.common.entity.obj.virtualform.Virtualform;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfig;
import com.zalmevel.ebuilder.form.common.entity.thirdparty.ThirdPartyAppConfigType;
import com.zalmevel.ebuilder.form.base.service.field.EbBaseServiceImpl;
import com.zalmevel.ebuilder.form.common.utils.OrgType;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.association.DataAssociationDao;
import com.zalmevel.ebuilder.form.data.dao.association.po.AssociationActionPO;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.data.service.association.AssociationActionService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationHistoryHandle;
import com.zalmevel.ebuilder.form.data.service.association.AssociationParamsService;
import com.zalmevel.ebuilder.form.data.service.association.AssociationPermissionService;
import com.zalmevel.ebuilder.form.data.service.association.DataAssociationService;
import com.zalmevel.ebuilder.form.data.utils.LinkParamUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.ebuilder.form.thirdparty.TPAAssociationConfigService;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.thirdparty.ThirdPartyAppConfigService;
import com.zalmevel.ebuilder.form.thirdparty.entity.TPAAssociationConfig;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;
import com.zalmevel.teams.security.context.UserContext;

import groovy.lang.DeprecationException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@AopClass
@Service
public class DataAssociationServiceImpl extends EbBaseServiceImpl<DataAssociationDao, DataAssociationPO> implements DataAssociationService, MultilangSetService {

    private static final Logger log = LoggerFactory.getLogger(DataAssociationServiceImpl.class);

    /**
     * 关联信息持久化入口
     */
    @Autowired
    private DataAssociationDao dataAssociationDao;

    /**
     * 数据操作的关联配置服务
     */
    @Autowired
    private AssociationActionService actionService;

    /**
     * 关联权限配置服务
     */
    @Autowired
    @Qualifier("AssociationPermissionServiceImpl")
    private AssociationPermissionService associationPermissionService;
    /**
     * 关联配置参数
     */
    @Autowired
    private AssociationParamsService associationParamsService;
    /**
     * 数据操作持久化入口
     */
    @Autowired
    private DataDao dataDao;
    /**
     * 对象数据持久化入口
     */
    @Autowired
    private ObjDao objDao;

    /**
     * 关联功能主体服务
     */
    @Autowired
    private DataAssociationService dataAssociationService;

    /**
     * 应用服务RPC接口
     */
    @Autowired
    private AppRestRPCService appRest;

    /**
     * 字段公共工具类
     */
    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private ComplexFieldHelper complexFieldHelper;

    @Autowired
    private ThirdPartyAppConfigService thirdPartyAppConfigService;

    @Autowired
    private TPAAssociationConfigService tpaAssociationConfigService;

    @Qualifier("ebuilderform_EbCommonAssociationHistoryHandleImpl")
    @Autowired
    private AssociationHistoryHandle associationHistoryHandle;

    @Autowired
    private LinkParamUtil linkParamUtil;

    @Autowired
    private FieldPublicDao fieldPublicDao;

    public void synThirdPartyAppConfig(List<DataAssociation> associations , List<TPAAssociationConfig> configList , Long dataId , SimpleEmployee user , TPSearchDto tpSearchDto) {
        // Associations that already have a third-party config, matched by belongId, are skipped,
        // so each association is synced at most once.
        Set<Long> associationIds = configList.stream().map(ThirdPartyAppConfig::getBelongId).collect(Collectors.toSet());
        List<TPAAssociationConfig> configs = new ArrayList<>();
        for (DataAssociation association : associations) {
            if (associationIds.contains(association.getId())) {
                continue;
            }
            TPAAssociationConfig config = new TPAAssociationConfig();
            config.setBelongId(association.getId());
            config.setBelongType(ThirdPartyAppConfigType.Association);
            config.setObjId(association.getObjId());
            config.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
            // getIsOpen must hold a numeric string; anything else throws NumberFormatException.
            config.setOpened(Integer.valueOf(association.getIsOpen()));
            config.setShowOrder(association.getOrder());
            config.setDataId(dataId);
            configs.add(config);
        }
        // Runs even when configs is empty, in which case the batch insert gets an empty list.
        tpaAssociationConfigService.batchInsertAssociationConfig(configs, user);
    }

    @Override
    public void checkHistoryData(Long objId , SimpleEmployee user){
        try {
            // Runs asynchronously on the shared form pool. The catch only covers submission
            // failures, not exceptions thrown inside the task.
            CompletableFuture.runAsync(() -> {
                Long appid = objDao.getappIdById(user.getTenantKey(), objId);
                // An object with no resolvable app ID is skipped silently.
                if (appid != null){
                    associationHistoryHandle.handleHistoryData(appid, false);
                }
            }, EbuilderFormThreadPoolConfig.getThreadPool());
        }catch (Exception e){
            log.error("关联历史数据同步异常：",e);

        }
    }

    /**
     * 为对象创建默认关联配置，并为每条配置生成默认权限与参数配置
     *
     * @param objId 业务对象ID
     * @param user  当前操作用户
     * @param tpSearchDto
     */
    @Override
    public void createDefaultAssociatio(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        // obj must exist; a missing object makes obj.getAppId() throw before anything is deleted
        // or created.
        Obj obj = objDao.selectByPrimaryKey(objId, user.getTenantKey());
        // Old default associations are soft-deleted first, so repeated calls do not pile up
        // duplicate defaults.
        deleteDefaultAssociation(objId, user, obj.getAppId());
        List<DataAssociation> defaultList = dataAssociationDao.getDefaultList(objId, user.getTenantKey(), obj.getAppId());
        if (defaultList != null && defaultList.size() > 0) {
            // New defaults get orders after the current maximum, or from 1 when there is none. For
            // example, with a maximum of 4, two defaults get orders 5 and 6.
            int maxOrder = Util.getIntValue(dataAssociationDao.getMaxOrder(objId, user.getTenantKey()), 0);
            for (DataAssociation dataAssociation : defaultList) {
                maxOrder = maxOrder + 1;
                Long id = IdGenerator.generate();
                dataAssociation.setId(id);
                dataAssociation.setTenantKey(user.getTenantKey());
                dataAssociation.setObjId(objId);
                dataAssociation.setOrder(maxOrder);
                dataAssociation.setCreateTime(new Date());
                dataAssociation.setCreator(user.getEmployeeId());
                dataAssociation.setDeleteType(0);
                dataAssociation.setIsDefault("1");
                dataAssociation.setShowLayout("0,2");
                dataAssociation.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
                dataAssociation.setSelected(0);
                // Each association is inserted before its permission and params, because both are
                // keyed by the freshly generated ID.
                dataAssociationDao.insert(dataAssociation);
                //创建默认权限配置
                insertDefaultPermission(dataAssociation, user, tpSearchDto);
                //创建默认参数配置 
                insertDefaultParams(dataAssociation, user);
            }
        }

    }

    /**
     * 为新建的关联配置建立默认参数配置
     *
     * @param dataAssociation 新增的关联配置数据
     * @param user            用户信息
     */
    private void insertDefaultParams(DataAssociation dataAssociation, SimpleEmployee user) {
        AssociationParams associationParams = new AssociationParams();
        associationParams.setAssociationId(dataAssociation.getId());
        associationParams.setTenantKey(user.getTenantKey());
        associationParams.setId(IdGenerator.generate());
        associationParams.setCreateTime(new Timestamp(System.currentTimeMillis()));
        associationParams.setCreator(user.getEmployeeId());
        associationParams.setDeleteType(0);
        associationParams.setNameType("FORMFIELDS");
        associationParams.setValueType("FORMFIELDS");
        // 默认这个字段最好是ID
        associationParams.setValue("5");
        // 最好是通过过滤ID
        String pageId = dataAssociation.getPageId();
        Long appId = null;
        // pageId must parse as a long; a null or non-numeric pageId throws NumberFormatException
        // and aborts default creation after the association and permission rows are already
        // inserted.
        List<FieldEntity> objFieldEntitysByListId = dataAssociationService.getObjFieldEntitysByListId(Long.valueOf(Long.parseLong(pageId)), user);
        for (FieldEntity fieldEntity : objFieldEntitysByListId) {
            String componentKey = fieldEntity.getComponentKey();
            if ("Ebuilder".equals(componentKey)) {
                String fieldId = fieldEntity.getFieldId();
                Map<String, Object> fieldById = fieldPublicDao.getFieldByIdMap(Util.getLongValue(fieldId), user);
                // A missing "config" entry becomes an empty string before parsing, so the parse
                // yields null and the Util.isNotEmpty check below skips it.
                JSONObject config = JSONObject.parseObject(Util.null2String(fieldById.get("config")));
                String sformId = "";
                if (Util.isNotEmpty(config)) {
                    sformId = Util.null2String(config.get("sformId"));
                    // The param name becomes this field only when the field's configured sformId
                    // equals the association's own object ID, compared as strings.
                    if (sformId.equals(Util.null2String(dataAssociation.getObjId()))) {
                        associationParams.setName(fieldId + "");
                    }
                }
                JSONObject otherProperties = JSONObject.parseObject(Util.null2String(fieldById.get("otherProperties")));

                if (Util.isNotEmpty(otherProperties)) {
                    // Reads sformId from config, not otherProperties, so it throws
                    // NullPointerException when otherProperties is present but config is empty or
                    // missing.
                    sformId = Util.null2String(config.get("sformId"));
                    if (sformId.equals(Util.null2String(dataAssociation.getObjId()))) {
                        // An empty customPrimaryKey falls back to "5", the same value set by
                        // default above.
                        String customPrimaryKey = Util.emptyOr(Util.null2String(otherProperties.get("customPrimaryKey")), "5");
                        associationParams.setValue(customPrimaryKey);
                    }
                }
                // appId comes from the last Ebuilder field whose config holds an sformId, even if
                // that sformId does not match the association's object.
                if (Util.isNotEmpty(sformId)) {
                    Obj obj = objDao.selectByPrimaryKey(Util.getLongValue(sformId), user.getTenantKey());
                    if (Util.isNotEmpty(obj)) {
                        appId = obj.getAppId();
                    }
                }
            }
        }
        // The params are attached before building the data source, so the request map carries the
        // single default parameter.
        dataAssociation.setAssociationParamsList(Arrays.asList(associationParams));
        // The method name is spelled this way on the class; it is called under this name.
        Map<String, Object> datasource = handerDataSource2Reauest(dataAssociation, user);
        Object o = datasource.get("page");
        if (Util.isNotEmpty(o) && o instanceof Map) {
            Map<String, Object> pageMap = (Map<String, Object>) o;
            // A SEARCH page with no pageName takes the association's page name, so the saved
            // action has a display name.
            if (Util.null2String(pageMap.get("pageType")).equals("SEARCH") && pageMap.get("pageName") == null) {
                pageMap.put("pageName", dataAssociation.getPageName());
            }
            // appId stays null when no Ebuilder field matched, and becomes an empty string here.
            pageMap.put("appid", Util.null2String(appId));
        }
        // Marks the saved action so its parameters are filled in automatically.
        datasource.put("autoFillParams", true);
        AssociationActionPO associationActionPO = actionService.getAssociationActionPO(dataAssociation.getId(), user.getTenantKey(), datasource);
        actionService.save(associationActionPO);
    }

    @Override
    public void deleteDefaultAssociation(Long objId, SimpleEmployee user, Long appId) {
        List<Map<String, Object>> deleteList = dataAssociationDao.getDeleteList(objId, user.getTenantKey(), appId);
        // Rows whose id is empty are dropped, so only real IDs reach the IN clause.
        List<Long> ids = deleteList.stream().filter(s -> !Util.isEmpty(s.get("id"))).map(s -> Util.getLongValue(s.get("id"))).collect(Collectors.toList());
        UpdateWrapper<DataAssociationPO> dataAssociationPOUpdateWrapper = new UpdateWrapper<>();
        dataAssociationPOUpdateWrapper.set("delete_type", 1);
        dataAssociationPOUpdateWrapper.set("update_time", new Date());
        dataAssociationPOUpdateWrapper.in("id", ids);
        // The update runs only when at least one ID exists, since an empty IN list would give
        // invalid SQL.
        if (Util.isNotEmpty(ids)) {
            // This is a soft delete: delete_type is set to 1 and the rows stay in the table.
            dataAssociationDao.update(null, dataAssociationPOUpdateWrapper);
            // Third-party configs belonging to the deleted associations are removed alongside
            // them, keeping the two in step.
            thirdPartyAppConfigService.deleteByBelongIds(ids, ThirdPartyAppConfigType.Association, user.getTenantKey());
        }
    }

    /**
     * 根据对象ID获取所有的关联
     *
     * @param objId
     * @param user
     * @return
     */
    @Override
    public List<DataAssociation> getAllListByObjId(Long objId, SimpleEmployee user, TPSearchDto tpSearchDto) {
        List<DataAssociation> allListByObjId = dataAssociationDao.getAllListByObjId(objId, user.getTenantKey(), tpSearchDto);
        return allListByObjId;
    }

    @Override
    public Map<String, Object> getAssociationParams(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform, boolean isAdvancedView, Map<String, Object> extraMap) {
        List<AssociationParams> params = associationParamsService.getAssParamsByAssId(associationId, user);
        DataAssociation association = dataAssociationDao.getDataAssociationById(associationId, user.getTenantKey());
        // The association must exist; a null result throws NullPointerException here.
        Long rightObjId = association.getObjId();
        LinkParamConfigEntity linkParamConfig = new LinkParamConfigEntity(dataId, objId, rightObjId);
        linkParamConfig.setVirtualform(virtualform);
        linkParamConfig.setAdvancedView(isAdvancedView);
        List<LinkParam> linkParamsList = linkParamUtil.getLinkParamsByAssociationParams(params, user);

        // 传入根字段时，按根字段处理关联参数
        if (Util.isNotEmpty(extraMap.get("rootField"))) {
            Long rootField = Util.getLongValue(Util.null2String(extraMap.get("rootField")));
            linkParamsList = complexFieldHelper.handleRootId(linkParamsList, rootField);
        }

        linkParamConfig.setLinkParamsList(linkParamsList);
        linkParamConfig = linkParamUtil.getLinkParamConfigByParamList(linkParamConfig, user);
        Map<String, Object> result1 = fieldsUtil.getListFilterDefault(linkParamConfig, user, objId);
        result.putAll(result1);
        // 设置当前的appId
        fieldsUtil.addAppIdParams(objId , null , user.getTenantKey(), result);
        return result;
    }

    @Override
    public Map<String, Object> getAssociationParams(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform, boolean isAdvancedView) {
        throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
    }

    @Override
    public Map<String, Object> getAssociationParamsForAdvancedView(Long dataId, Long associationId, Map<String, Object> result, SimpleEmployee user, Long objId, Virtualform virtualform) {
        throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
    }

    @Override
    public Boolean checkRight(Long listId, SimpleEmployee user) {
        //校验列表的权限
        Boolean isRight = false;
        try {
            // Any failure, including a missing list or a null result from the RPC, is logged and
            // treated as no permission.
            com.zalmevel.ebuilder.form.common.entity.list.List list = objDao.getListById(listId);
            Long objId = list.getObjId();
            Long appId = objDao.getappIdById(user.getTenantKey(), objId);
            WeaResult<Boolean> booleanWeaResult = appRest.checkRight(appId, OptType.VIEW);
            // getData may be null; the method then returns null rather than false.
            isRight = booleanWeaResult.getData();
        } catch (Exception e) {
            log.error("error", e);
            isRight = false;
        }
        return isRight;
    }

    @Override
    public List<Map> getCreateDefaultValue(String openSourceId, String targetConditionId, SimpleEmployee user) {
        ArrayList<Map> result = new ArrayList<>();
        //1、先根据关联配置ID获取对应的关联配置信息
        long associationId = Util.getLongValue(targetConditionId);
        long dataId = Util.getLongValue(openSourceId);
        DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(associationId, user.getTenantKey());
        // 在新建层根据相同的对象的列表去拿数据
        List<AssociationParams> params = associationParamsService.getAssParamsByAssId(associationId, user);
        // The return value is ignored.
        dataDao.getDataByDataId(user.getTenantKey(), dataId);
        // The null check comes after params are loaded; a missing association still returns an
        // empty list.
        if (dataAssociation == null) {
            return result;
        }
        String pageType = dataAssociation.getPageType();
        // 如果是创建层
        String pageId = dataAssociation.getPageId();
        Long objId = -1L;
        // For LAYOUT pages only a pageId of the form "1/<objId>" counts as a create layout. For
        // example, "1/123" gives objId 123, and anything else returns an empty result.
        if (dataAssociation != null && "LAYOUT".equals(pageType)) {
            boolean isCreateLayout = false;
            if (pageId.contains("/")) {
                String[] s = pageId.split("/");
                if ("1".equals(s[0])) {
                    isCreateLayout = true;
                    // An unparseable second segment leaves objId at -1.
                    objId = Util.getLongValue(s[1], -1L);
                }
            }
            if (!isCreateLayout) {
                return result;
            }
        }

        for (AssociationParams param : params) {
            Map<String, Object> fieldMap = new HashMap<>();
            String nameType = param.getNameType();
            // Params with no nameType, or with the "fixed" nameType, carry no target field and are
            // skipped.
            if (StringUtils.isEmpty(nameType) || "fixed".equals(nameType)) {
                continue;
            }
            // 新建的默认字段
            String name = param.getName();
            // 赋值方式
            String valueType = param.getValueType();
            // 值
            String value = param.getValue();
            String fieldId = StringUtils.toString(name);
            Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
            // Passes only when the field exists and has no subform ID, so subform fields are
            // excluded.
            if (!Util.isEmpty(fieldInfo) && (!Util.isNotEmpty(fieldInfo) || !Util.isNotEmpty(fieldInfo.getSubFormId()))) {
                String componentKey = fieldInfo.getComponentKey();
                String targetFieldName = "";
                // FORMFIELDS values name a source field; any other value type is resolved as a
                // system variable expression.
                if ("FORMFIELDS".equals(valueType)) {
                    targetFieldName = fieldsUtil.getFieldName(value, user);
                } else {
                    value = SystemVariableParser.parse(value);
                }
                Map dataMap = fieldsUtil.getDataMap(value, dataId, targetFieldName, user, fieldId, objId, componentKey, valueType);
                // Fields whose resolved data is empty are left out of the result.
                if (!dataMap.isEmpty()) {
                    fieldMap.put("data", dataMap);
                    fieldMap.put("fieldId", fieldId);
                    result.add(fieldMap);
                }
            }
        }
        return result;
    }

    @Deprecated
    public List<Map> getCreateDefaultValueForAssocation(String openSourceId, String targetConditionId, SimpleEmployee user) {
        throw new DeprecationException("该方法已废弃，请勿调用；后续会删除");
    }

    @Override
    public List<DataAssociationVo> verifyExistAssociation(Long objId, TPSearchDto tpSearchDto) {
        List<DataAssociation> associations = this.getAllListByObjId(objId, (SimpleEmployee) UserContext.getCurrentUser(), tpSearchDto);
        if (!CollectionUtils.isEmpty(associations)) {
            // getSelected must be non-null; a null value fails the auto-unboxing comparison with
            // 1.
            return associations.stream().filter(association -> association.getSelected() == 1).map(association -> {
                DataAssociationVo associationVo = new DataAssociationVo();
                // Copies the properties whose names match between the entity and the VO.
                BeanUtils.copyProperties(association, associationVo);
                return associationVo;
            }).collect(Collectors.toList());
        }
        return Collections.emptyList();
    }


    @Override
    public List<Map> getDefaultValueByDefaultAssociation(String associationId, String dataId, SimpleEmployee user) {
        ArrayList<Map> result = new ArrayList<>();
        //1、先根据关联配置ID获取对应的关联配置信息
        long configId = Util.getLongValue(associationId);
        long id = Util.getLongValue(dataId);
        DataAssociation dataAssociation = dataAssociationDao.getDataAssociationById(configId, user.getTenantKey());

        // 在新建层根据相同的对象的列表去拿数据
        List<AssociationParams> params = associationParamsService.getAssParamsByAssId(configId, user);
        // The return value is ignored.
        dataDao.getDataByDataId(user.getTenantKey(), id);
        if(dataAssociation==null){
            return result;
        }

        String pageType = dataAssociation.getPageType();
        // 如果是创建层
        String pageId = dataAssociation.getPageId();
        Long objId = -1L;
        // Only SEARCH pages yield default values; every other page type returns an empty list.
        if(!"SEARCH".equals(pageType)) {
            return result;
        }

        for (AssociationParams param : params) {
            Map<String, Object> fieldMap = new HashMap<>();
            String nameType = param.getNameType();
            if (StringUtils.isEmpty(nameType) || "fixed".equals(nameType)) {
                continue;
            }


            // 新建的默认字段
            String name = param.getName();
            // 赋值方式
            String valueType = param.getValueType();
            // 值
            String value = param.getValue();
            String fieldId = StringUtils.toString(name);
            Field fieldInfo = fieldPublicDao.getFieldById(Util.getLongValue(fieldId), user);
            // The field must exist; a missing field throws NullPointerException. objId is taken
            // from the target field for each param.
            objId = fieldInfo.getObjId();
            String componentKey = fieldInfo.getComponentKey();
            // The return value is discarded.
            fieldsUtil.getFieldName(fieldId, user);
            String targetFieldName = "";
            if ("FORMFIELDS".equals(valueType)) {
                // 先通过名称找到字段名称
                targetFieldName = fieldsUtil.getFieldName(value, user);
            } else {
                value = SystemVariableParser.parse(value);
            }
            Object fieldValue = "";
            Map dataMap = fieldsUtil.getDataMap(value, id, targetFieldName, user, fieldId, objId, componentKey, valueType);
            if (!dataMap.isEmpty()) {
                fieldMap.put("data", dataMap);
                fieldMap.put("fieldId", fieldId);
                result.add(fieldMap);
            }
        }
        return result;
    }


    /**
     * 插入默认权限
     *
     * @param dataAssociation
     * @param user
     */
    private void insertDefaultPermission(DataAssociation dataAssociation, SimpleEmployee user, TPSearchDto tpSearchDto) {
        AssociationPermission associationPermission = new AssociationPermission();
        associationPermission.setAssociationId(dataAssociation.getId());
        // Org ID 0 paired with OrgType.all grants the default association to everyone.
        associationPermission.setOrgId(0L);
        associationPermission.setOrgType(OrgType.all);
        associationPermission.setThirdPartyFlag(tpSearchDto.getThirdPartyFlag());
        associationPermissionService.insert(associationPermission, user);
    }


}
