package com.zalmevel.ebuilder.form.base.utils.physicaltable;
import com.zalmevel.common.cache.laycache.aspectj.weaCache.annotation.WeaverCacheComInfo;
import com.zalmevel.common.cache.tablecache.impl.ComInfoCache;
import com.zalmevel.common.form.metadata.Form;
import com.zalmevel.common.form.metadata.FormService;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.common.form.physical.service.FormTableService;
import com.zalmevel.common.form.stat.domain.search.FilterFormDataSearchParam;
import com.zalmevel.common.form.stat.filter.FilterFormDataService;
import com.zalmevel.common.hrm.service.HrmCommonEmployeeService;
import com.zalmevel.ebuilder.coms.dev.base.service.EbuilderConditionService;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.util.ebform.EbFormCheckTableType;
import com.zalmevel.ebuilder.form.base.config.EbuilderConfiguration;
import com.zalmevel.ebuilder.form.base.dao.field.FieldDao;
import com.zalmevel.ebuilder.form.base.dao.field.FieldPublicDao;
import com.zalmevel.ebuilder.form.base.dao.group.GroupDao;
import com.zalmevel.ebuilder.form.base.dao.obj.ObjDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlDao;
import com.zalmevel.ebuilder.form.base.dao.permission.RightSqlFilterSetDao;
import com.zalmevel.ebuilder.form.base.list.service.impl.IListSearchConfigServiceUtil;
import com.zalmevel.ebuilder.form.base.service.impl.permission.config.PermissionMergeService;
import com.zalmevel.ebuilder.form.base.utils.EbuilderDBUtil;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.ReconbineFilter;
import com.zalmevel.ebuilder.form.base.utils.right.RightUtil;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.ebuilder.form.common.entity.button.Button;
import com.zalmevel.ebuilder.form.common.entity.list.ListFilter;
import com.zalmevel.ebuilder.form.common.entity.physicaltable.PhysicalData;
import com.zalmevel.ebuilder.form.common.exception.NoSuchFormOrListException;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.dao.PhysicalTableDataDao;
import com.zalmevel.ebuilder.form.data.dao.association.AssociationPermissionDao;
import com.zalmevel.ebuilder.form.data.dao.data.DataDao;
import com.zalmevel.ebuilder.form.datasecurity.ClassficationHelper;
import com.zalmevel.ebuilder.form.multiphysical.MultiPhysicalTableService;
import com.zalmevel.ebuilder.form.sdk.cache.EbuilderObjComInfo;
import com.zalmevel.ebuilder.form.sdk.dao.button.ButtonDao;
import com.zalmevel.framework.spring.annotation.AopClass;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

@Component
@AopClass
public class PhysicalTableUtil implements EbFormCheckTableType {
    /**
     * These per-thread values persist on pooled threads until they are removed, so whoever sets
     * them must also clear them.
     */
    public static final ThreadLocal<List<ListFilter>> advanceFilterListForListGroup = new ThreadLocal<>();
    public static final ThreadLocal<List<Map<String, Object>>> filterListForListGroup = new ThreadLocal<>();
    private static EbuilderConfiguration EB_CONFIGURATION;
    private final char ESCAPE_CHAR = '/';

    @Autowired
    private ObjDao objDao;
    @Autowired
    private FormTableFieldDao formTableFieldDao;
    @Autowired
    private RightSqlDao rightSqlDao;
    @Autowired
    private RightUtil rightUtil;
    @Autowired
    private EbuilderDBUtil ebuilderDBUtil;
    @Autowired
    private FieldDao fieldDao;
    @Autowired
    private RightSqlFilterSetDao rightSqlFilterSetDao;
    @Autowired
    private GroupDao groupDao;
    @Autowired
    private HrmCommonEmployeeService hrmCommonEmployeeService;
    @Autowired
    private FilterFormDataService filterFormDataService;
    @Autowired
    private PhysicalTableDataDao physicalTableDataDao;
    @Autowired
    private PermissionMergeService permissionMergeService;
    @Autowired
    private ButtonDao buttonDao;
    @Autowired
    private FormService formService;
    @Autowired
    private AssociationPermissionDao associationPermissionDao;
    @Autowired
    private PhysicalTableRightSqlUtil physicalTableRightSqlUtil;
    @Autowired
    private PhysicalTableFieldsUtil physicalTableFieldsUtil;
    @Autowired
    private ReconbineFilter reconbineFilter;
    @Autowired
    private ClassficationHelper classficationHelper;
    @Autowired
    private EbuilderConditionService ebuilderConditionService;
    @Autowired
    private FieldsUtil fieldsUtil;
    @Autowired
    private FieldPublicDao fieldPublicDao;
    @Autowired
    @Qualifier("ebuilderform_EbCommonListSearchConfigServiceUtil")
    private IListSearchConfigServiceUtil listSearchConfigServiceUtil;

    @Autowired
    ComInfoCache comInfoCache;
    @Autowired
    private FormTableService formTableService;
    @Autowired
    private DataDao dataDao;
    @Autowired
    private MultiPhysicalTableService multiPhysicalTableService;
    @Autowired
    private EbuilderConfiguration ebuilderConfiguration;

    /**
     * Entries last four hours, keyed by list id and tied to the ebdf_list table.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listId)",
            index = "{'checkIsPhysicalTableByListId:',#listId}", expireTime = 4 * 60 * 60, tableNames = "ebdf_list",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkIsPhysicalTableByListId(Long listId){
        String tableType=objDao.getObjTableTypeByListId(listId);
        // Unlike checkRealTableType, a view form is not resolved to its source here, so it reports
        // false.
        return "physical".equals(tableType);
    }
    /**
     * 获取真实的表单类型，处理视图表单的场景
     * @param listId
     * @return
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).listDao.getKey(#listId)",
            index = "{'checkRealTableType:',#listId}", expireTime = 4 * 60 * 60, tableNames = "ebdf_list",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkRealTableType(Long listId) {
        // A missing object is replaced by an empty Obj, so an unknown list id yields false rather
        // than an exception.
        Obj obj = Optional.ofNullable(objDao.getObjByListId(listId)).orElse(new Obj());
        String tableType = Util.null2String(obj.getTableType());
        boolean isPhysical = false;
        // A view form has no storage of its own, so the type is taken from its source object. Only
        // one level is followed: if the source is itself a view form, the result is false.
        if ("vform".equals(tableType)) {    //视图表单为逻辑校验场景特殊处理
            String vFormSourceId = Util.null2String(obj.getVformSourceId());
            // A blank or non-numeric source id is handed to Util.getLongValue unchanged, and
            // whatever id it yields is then looked up.
            tableType = Util.null2String(objDao.getObjTableTypeByObjId(Util.getLongValue(vFormSourceId)));
        }
        isPhysical = "physical".equals(tableType);
        return isPhysical;
    }
    /**
     * True when the list belongs to an ordinary form, to a view form sourced from a form, or to a
     * logic view form whose source object still exists for the user's tenant. An unknown list, or
     * a view form of any other source type, gives false.
     */
    public boolean checkFormDataSource(Long listId, SimpleEmployee user) {
        boolean isEbForm = false;
        Obj obj = objDao.getObjByListId(listId);
        if (Util.isNotEmpty(obj)) {
            String tableType = Util.null2String(obj.getTableType());
            if ("vform".equals(tableType)) {
                String sourceType = Util.null2String(obj.getVformSourceType());
                if (SourceType.FORM.getFace().equalsIgnoreCase(sourceType)) {
                    isEbForm = true;
                } else if (SourceType.LOGIC.getFace().equalsIgnoreCase(sourceType)) {
                    String vFormSourceId = Util.null2String(obj.getVformSourceId());
                    //虚拟表,判断源表单是否存在
                    Obj realObj = objDao.selectByPrimaryKey(Util.getLongValue(vFormSourceId), user.getTenantKey());
                    if (Util.isNotEmpty(realObj)) {
                        isEbForm = true;
                    }
                }
            } else {
                isEbForm = true;
            }
        }
        return isEbForm;
    }

    public boolean checkIsPhysicalTableByDataId(Long dataId){
        PhysicalData physicalData =physicalTableDataDao.getPhysicalDataByFormTableId(dataId);
        // A record whose form table id is zero or negative does not count as physical.
        return physicalData!=null && physicalData.getFormTableId() > 0;
    }

    public boolean checkIsPhysicalTableByFormDataId(Long formDataId){
        PhysicalData physicalData =physicalTableDataDao.getPhysicalDataByFormDataId(formDataId);
        return physicalData!=null && physicalData.getFormTableId() > 0;
    }
    /**
     * @param objId 表单id
     * @return 是否为物理表单
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#objId)",
            index = "{'checkIsPhysicalTableByObjId:',#objId}", expireTime = 4 * 60 * 60, tableNames = "ebdf_obj",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkIsPhysicalTableByObjId(Long objId) {
        // Unlike the list-id checks, a missing object throws NoSuchFormOrListException carrying
        // the id, instead of returning false.
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        if (Util.isEmpty(obj)) {
            throw new NoSuchFormOrListException(String.valueOf(objId));
        }
        return "physical".equals(obj.getTableType());
    }
    /**
     * The tenant key is part of the cache index, but the lookup itself ignores it. The exception
     * here carries no id.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).checkObj.getKey(#objId)",
            index = "{'checkIsPhysicalTableByObjId:',#objId,#tenantKey}", expireTime = 4 * 60 * 60, tableNames = "ebdf_obj",
            cacheModule = "EBUILDER_FORM", depict = "检查表单类型")
    public boolean checkIsPhysicalTableByObjId(Long objId, String tenantKey) {
        EbuilderObjComInfo obj = comInfoCache.getCacheById(EbuilderObjComInfo.class, objId);
        if (Util.isEmpty(obj)) {
            throw new NoSuchFormOrListException();
        }
        String tableType = obj.getTableType();
        return "physical".equals(tableType);
    }
    public boolean checkIsPhysicalTableByFormId(Long formId){
        Form form=formService.getById(formId);
        return form != null && form.isPhysicalTable();
    }

    public boolean checkIsPhysicalTableByPermissionId(Long permissionId){
        String table_type=permissionMergeService.getTableTypeByBelongId(permissionId);
        return table_type!=null && "physical".equals(table_type);
    }

    public boolean checkIsPhysicalTableByAssociationPermissionId(Long id){
        String table_type=associationPermissionDao.getTableTypeById(id);
        return table_type!=null && "physical".equals(table_type);
    }
    public boolean checkIsPhysicalTableByButtonPermissionId(Long id){
        String table_type=physicalTableDataDao.getTableTypeByButtonPermissionId(id);
        return table_type!=null && "physical".equals(table_type);
    }
    public boolean checkIsPhysicalTableByPageId(String pageId){
        String table_type=physicalTableDataDao.getTableTypeByPageId(pageId);
        return "physical".equals(table_type);
    }
    public boolean checkIsPhysicalTableByButtonId(Long buttonId, String tenantKey){
        Button button = buttonDao.selectButtonById(Util.null2String(buttonId), tenantKey);
        // The button lookup result is dereferenced directly, so an unknown button id fails here.
        Long objId = button.getObjId();
        String tableType = objDao.getObjTableTypeByObjId(objId);
        return "physical".equals(tableType);
    }
    public Map<String, String> checkIsPhysicalTableByIds(List<Long> ids, String tenantKey) {
        Map<String, String> tableTypeMap=new HashMap<>();
        // Null or empty input returns an empty, modifiable map without querying the database.
        if(Util.isEmpty(ids)){
            return tableTypeMap;
        }
        List<Map<String,Object>> maps = physicalTableDataDao.getTableTypeByIds(ids, tenantKey);
        List<Map<String,String>>idTableMapList=new ArrayList<>();
        maps.forEach(
                n->{
                    Map<String, String> idsMap = new HashMap<>();
                    n.forEach((k,v)->{
                        // Column keys are lower-cased so the later lookups of "id" and "tabletype"
                        // match whatever case the database returns for column labels. Null values
                        // become empty strings, so the result map never holds null for a column
                        // that was present.
                        String s = idsMap.put(k.toLowerCase(), Util.null2String(v));
                    });
                    idTableMapList.add(idsMap);
                }
        );
        idTableMapList.forEach(
                n->{String s = tableTypeMap.put(n.get("id"), n.get("tabletype"));}
        );
        return tableTypeMap;
    }

    public boolean checkIsPhysicalTableByBrowserParams(Map<String, Object> param, SimpleEmployee user){
        FilterFormDataSearchParam filterFormDataSearchParam = filterFormDataService.findFilterFormDataSearchParam(param, user);
        // The form id found by the browser-search parameters is treated as an object id. The
        // object found is dereferenced without a null check.
        Long objId = filterFormDataSearchParam.getFormId();
        Obj obj=objDao.selectByPrimaryKey(objId, user.getTenantKey());
        return "physical".equals(obj.getTableType());
    }

    /**
     * The cache index falls back to an empty tenant key when simple or its tenant key is null, so
     * these callers share one entry per form.
     */
    @WeaverCacheComInfo(cacheKey = "T(com.zalmevel.ebuilder.form.base.contants.CacheKeyPrefixEnum).getFieldsIdToNameMap.getKey(#formId)", index = "{#simple?.tenantKey?:'',#formId}",
        tableNames = "ebdf_field", expireTime = 60 * 60, cacheModule = "EBUILDER_FORM", depict = "获取物理表字段id和物理字段名的map")
    public Map<String, String> getFieldsIdToNameMap(Long formId,SimpleEmployee simple){
        Map<String,String> fieldColumnNameMap = new HashMap<>();
        List<FormTableField> fields = formTableFieldDao.getFieldAllByFormId(formId,null,null,simple);
        // Fields flagged as deleted are dropped before the map is built.
        fields = fields.stream().filter(e -> !e.getFormField().isDelete()).collect(Collectors.toList());
        for (FormTableField formTableField : fields) {
            // Fields with no id or no column name are skipped, so every value in the map is a
            // non-empty column name.
            if (Util.isNotEmpty(formTableField.getFormField().getId()) && Util.isNotEmpty(formTableField.getColumnName())) {
                fieldColumnNameMap.put(StringUtils.toString(formTableField.getFormField().getId()), formTableField.getColumnName());
            }
        }
        return fieldColumnNameMap;
    }

    public PhysicalData getPhysicalDataByFormTableId(Long formTableId){
        if (Util.isEmpty(formTableId)) {
            return null;
        }
        // Returns null only for an empty id; when the id is given but no row is found, a blank
        // PhysicalData is returned, so callers must tell these two apart.
        return Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormTableId(formTableId), new PhysicalData());
    }
    public PhysicalData getPhysicalDataByFormDataId(Long formDataId) {
        if (Util.isEmpty(formDataId)) {
            return null;
        }
        // Same contract as the form-table lookup: null for an empty id, and a blank object when
        // nothing is found.
        return Util.emptyOr(physicalTableDataDao.getPhysicalDataByFormDataId(formDataId), new PhysicalData());
    }

}
