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

@Service("ebuilderform_EbCommonListServiceImpl")
@AopClass
public class EbCommonListServiceImpl implements EbCommonListService, ReconbineFilterService, MultilangSetService {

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

    @Autowired
    private EbCommonOpenReadStateStrategy ebCommonopenReadStateStrategy;

    @Autowired
    private EbCommonCloseReadStateStrategy ebCommoncloseReadStateStrategy;

    @Autowired
    private MutilangSetUtil mutilangSetUtil;

    @Autowired
    private EbCommonLittleCardUtil ebCommonlittleCardUtil;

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
     * This is read from configuration and falls back to 200 when the property is not set.
     */
    @Value("${weaver.ebuilder.form.list.openChildMaxExpandNumLimit:200}")
    private int openChildMaxExpandNumLimit;

    @Autowired
    private EbCommonListPermissionService ebCommonListPermissionService;

    @Autowired
    private ListPersonalColumnService listPersonalColumnService;

    @Autowired
    private EbuilderFormAppInfoService ebuilderFormAppInfoService;

    @Override
    public com.zalmevel.ebuilder.form.common.entity.list.List getListInfo(@ElogPrimaryKey Long id) {
        // The list entity is returned as the DAO gives it, with no further checks or conversion.
        return ebCommonlistDao.selectByPrimaryKey(id);
    }

    @Override
    public void createDefaultListPermission(Long listId, User user, Integer thirdPartyFlag) {
        // The single default permission row targets OrgType.all. The remaining constructor
        // arguments are passed as null, 0 and 0 and are kept as given.
        ListPermission listPermission = new ListPermission(listId, OrgType.all, null, 0, 0);
        // The primary key is assigned here from the distributed generator, so the insert does not
        // depend on a database-generated id.
        listPermission.setId(IdGenerator.generate());
        listPermission.setCreator(user.getEmployeeId());
        listPermission.setCreateTime(DateUtils.getCurrentTimestamp());
        // The tenant comes from the calling user. The new permission row therefore always belongs
        // to the caller's tenant.
        listPermission.setTenantKey(user.getTenantKey());
        listPermission.setThirdPartyFlag(thirdPartyFlag);
        // The single element is wrapped in a new ArrayList so the batch call gets a resizable list
        // rather than the fixed-size view returned by Arrays.asList.
        List<ListPermission> permissionList = new ArrayList<>(Arrays.asList(listPermission));
        // Both the permission cache key and the list cache key for this list are dropped before
        // the insert. The next read then reloads from the database and sees the new default row.
        // If a new key is added for list permissions, it must be cleared here as well.
        cache.del("listPermissionDao:" + listId);
        cache.del(CacheKeyPrefixEnum.listDao.getKey(listId));
        // The permission is written through the batch insert with a one-element list. Creator,
        // time, tenant and id must already be set, because the DAO receives the entity exactly as
        // built above.
        ebCommonlistPermissionDao.batchAddListPermission(permissionList);
    }

    @Override
    public void createDefaultListPermission(@ElogPrimaryKey Long listId, User user) {
        // Callers without a third-party context always get thirdPartyFlag 0.
        this.createDefaultListPermission(listId, user, Integer.valueOf(0));
    }

    User userTemp = null;

    /**
     * 获取数据列表创建传参
     *
     * @param listId 数据列表主键
     */
    public Map<String, Object> getListForCreate(Long listId) {
        Map<String, Object> apidatas = new HashMap<>();
        // The list name is read from the row returned here. A listId with no row makes the
        // getName() calls below fail.
        com.zalmevel.ebuilder.form.common.entity.list.List list = ebCommonlistDao.selectByPrimaryKey(listId);
        // The map key itself is a localized label, so the key text changes with language. When
        // userTemp is set, the label is resolved in that employee's language for that user's
        // tenant. Otherwise the label is resolved without a user, with "名称" as the fallback text.
        // Readers of this map must look the entry up with the same label resolution.
        if (userTemp != null) {
            String tenantKey = userTemp.getTenantKey();
            // The language is looked up from the employee id. getEmployeeId() is unboxed through
            // longValue(), so a user without an employee id fails at this point.
            int languageId = I18nLanguageUtil.getLangId(userTemp.getEmployeeId().longValue());
            apidatas.put(SystemEnv.getHtmlLabelName(190237L, languageId, tenantKey, "名称"), list.getName());
        } else {
            // 名称
            apidatas.put(SystemEnv.getHtmlLabelName(190237L, "名称"), list.getName());
        }
        // The returned map holds only the localized name entry.
        return apidatas;
    }

    /**
     * 获取列表字段，thirdPartyFlag 默认为 0
     */
    @Override
    public Map<String, Object> getListFields(@ElogPrimaryKey Long listId, boolean isVirtualForm, SimpleEmployee user, String clientType) {
        // Delegates with thirdPartyFlag 0, matching the default used by
        // createDefaultListPermission.
        return getListFields(listId,isVirtualForm,user,clientType,0);
    }

    /**
     * 通过反射将 GetListFieldVO 的字段转换为 Map
     */
    @Override
    public Map<String, Object> getListFields(Long listId, boolean isVirtualForm, SimpleEmployee user, String clientType, int thirdPartyFlag) {
        // Field conversion starts from the VO built for the given flag. This overload passes
        // thirdPartyFlag straight through, while the four-argument overload fixes it to 0.
        GetListFieldVO getListFieldVO = getListFieldVO(listId,isVirtualForm, user,clientType,thirdPartyFlag);
        Map<String, Object> map = new HashMap<>();
        Class<?> clazz = getListFieldVO.getClass();
        // Only fields declared directly on the VO's runtime class are copied. Inherited fields are
        // not included, so moving a field into a superclass removes it from the map. Map keys are
        // the Java field names, so renaming a VO field changes the key that callers see.
        for (Field field : clazz.getDeclaredFields()) {
            // This is needed because the VO fields are read directly instead of through getters.
            // Without it, private fields would throw IllegalAccessException and be dropped by the
            // catch below.
            field.setAccessible(true);
            try {
                // Null field values are still put into the map, so a key can be present with a
                // null value.
                Object value = field.get(getListFieldVO);
                map.put(field.getName(), value);
            } catch (Exception e) {
                log.error("getListFields error:{}", e);
            }
        }
        // The result is a HashMap, so the order of entries does not follow the declaration order
        // of the VO fields.
        return map;
    }

}
