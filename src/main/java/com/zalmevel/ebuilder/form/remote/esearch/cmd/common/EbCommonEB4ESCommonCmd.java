/*
 * Shared helpers for the full-text search commands: tenant-scoped DAO queries that find which
 * objects and data ids have full-text search enabled, MyBatis-Plus condition builders for those
 * queries, and assembly of search result maps. A raw row first becomes a flat map through
 * packageSimpleResultMap. buildData2Result then uses that map's objId and form_data_id keys to
 * join form data with object and app info, and enriches each map in place through packageResultMap
 * plus extension fields. buildData2Result sets per-thread tenant context for the app lookup and
 * removes it in a finally block. The rest resolve field names with a "name" fallback and normalise
 * integer and page-number inputs; apart from injected beans the class keeps no state.
 */
package com.zalmevel.ebuilder.form.remote.esearch.cmd.common;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zalmevel.common.form.physical.dao.FormTableFieldDao;
import com.zalmevel.common.form.physical.entity.FormTableField;
import com.zalmevel.ebuilder.common.module.app.entity.AppEntity;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.base.utils.FieldsUtil;
import com.zalmevel.ebuilder.form.base.utils.fullsearch.FullSearchUtil;
import com.zalmevel.ebuilder.form.base.utils.physicaltable.PhysicalTableUtil;
import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendDto;
import com.zalmevel.ebuilder.form.client.utils.UserUtils;
import com.zalmevel.ebuilder.form.common.utils.StringUtils;
import com.zalmevel.ebuilder.form.common.utils.Util;
import com.zalmevel.ebuilder.form.data.utils.DataTransUtils;
import com.zalmevel.ebuilder.form.remote.esearch.dao.EbCommonESearchDao;
import com.zalmevel.ebuilder.form.remote.esearch.entity.EBESearchBuildDataDto;
import com.zalmevel.ebuilder.form.remote.esearch.entity.EbCommonObjAppDto;
import com.zalmevel.ebuilder.form.remote.esearch.util.EbCommonEB4ESFormDataUtil;
import com.zalmevel.ebuilder.form.rpc.AppRestRPCService;
import com.zalmevel.framework.log4j2.container.MainThreadTagContainer;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;

/**
 * <p>
 *     ES 全文检索 公共方法
 * </p>
 *
 */
@Component
public class EbCommonEB4ESCommonCmd {

    @Autowired
    private AppRestRPCService appRest;

    @Autowired
    private EbCommonESearchDao ebCommoneSearchDao;

    @Autowired
    private EbCommonEB4ESFormDataUtil ebCommoneb4ESFormDataUtil;

    @Autowired
    private PhysicalTableUtil physicalTableUtil;

    @Autowired
    private FormTableFieldDao formTableFieldDao;

    @Autowired
    private FieldsUtil fieldsUtil;

    @Autowired
    private FullSearchUtil fullSearchUtil;

    private final static Logger logger = LoggerFactory.getLogger(EbCommonEB4ESCommonCmd.class);

    /**
     * A null DAO result becomes a new empty list, so callers can iterate without a null check.
     */
    public List<String> getAllEnableFullSearchObj(String tenantKey) {
        List<String> allEnableFullSearchObj = ebCommoneSearchDao.getAllEnableFullSearchObj(tenantKey);
        return Optional.ofNullable(allEnableFullSearchObj).orElse(new ArrayList<>());
    }

    /**
     * Runs the paged DAO query with the caller's conditions, with a new empty Page passed to
     * Util.emptyOr as the fallback.
     */
    public Page<String> getEnableFullSearchObj(QueryWrapper<String> queryWrapper, Page<String> page) {
        Page<String> enableFullSearchObj = ebCommoneSearchDao.getEnableFullSearchObj(queryWrapper, page);
        return Util.emptyOr(enableFullSearchObj,new Page<>());
    }

    /**
     * <p>
     *      从当前ID中 过滤出 开启全文检索的 ID
     * </p>
     */
    public Collection<String> filterEnableFullSearchIds(Collection<String> ids, String tenantKey) {
        //如果dataIds 为空直接返回 不需要处理
        if(CollectionUtils.isEmpty(ids)) {
            return new ArrayList<>(1);
        }

        // Copied into a list because splitList takes a List; each batch made with size 1000 is
        // then sent as its own query.
        List<String> dataIds = new ArrayList<>(ids);
        List<List<String>> splitList = EbCommonEB4ESFormDataUtil.splitList(dataIds, 1000);
        // Sized for the input count. Neither pass removes duplicates, so an id returned by both
        // sources is added twice and the result can be longer than ids.
        List<String> fullSearchIds = Lists.newArrayListWithExpectedSize(dataIds.size());
        splitList.forEach(e->{
            // 过滤业务数据表 业务数据
            List<String> dataIds1 = ebCommoneSearchDao.filterEnableFullSearchDataIds(e, tenantKey);
            fullSearchIds.addAll(dataIds1);
        });

        // A second pass over the same batches, so physical-table matches always follow all
        // business-table matches in the returned list.
        splitList.forEach(e->{
            // 过滤物理数据表 业务数据
            List<String> dataIds2 = ebCommoneSearchDao.filterPhyEnableFullSearchDataIds(e, tenantKey);
            fullSearchIds.addAll(dataIds2);
        });

        return fullSearchIds;
    }
    /**
     * <p>
     *      从当前objId 中 过滤出 开启全文检索的 对象ID
     * </p>
     */
    protected List<String> filterEnableObjIds(Collection<String> objIds, String tenantKey) {
        //如果objIds 为空直接返回 不需要处理
        if(CollectionUtils.isEmpty(objIds)) {
            return new ArrayList<>(1);
        }

        // 过滤业务模块数据信息
        QueryWrapper<String> filterEnableObjWrapper = getFilterEnableObjWrapper(objIds, tenantKey);
        List<EbCommonObjAppDto> eBObjAppDtos = ebCommoneSearchDao.queryEnableFullSearchObjApp(tenantKey,filterEnableObjWrapper);
        // Keeps only each row's objId, in the order the DAO returns them; a null DAO result yields
        // an empty list.
        return Optional.ofNullable(eBObjAppDtos).orElse(new ArrayList<>()).stream()
                .map(EbCommonObjAppDto::getObjId).collect(Collectors.toList());
    }

    /**
     * <p>
     *     将 ID 对应的业务处理后 装载到 resultList 中
     * </p>
     */
    protected void buildData2Result(List<Map<String, Object>> resultList, Collection<String> ids, String tenantKey, boolean isPhysical,Map<String, FullSearchInfoEntity> entityMap) {
        // resultList is left unchanged when ids is empty, even if it has rows.
        if (Util.isEmpty(ids)) {
            return;
        }

        // The form data fetched next is keyed by form data id. Each row later finds its own entry
        // through its form_data_id value, the key packageSimpleResultMap writes.
        List<String> formdataIds = new ArrayList<>(ids);

        // 获取业务的数据 直接 表单数据ID 所以输出的是 表数据
        Map<String, EBESearchBuildDataDto> formDataIdDataValueMap = ebCommoneb4ESFormDataUtil.getAndBuildFormFieldValue(formdataIds,
                tenantKey, isPhysical,entityMap);

        // 去除 objId 列表 重复的 objId 数据
        List<String> objIdList = resultList.stream()
                .map(e -> Util.null2String(e.get("objId")))
                .distinct()
                .collect(Collectors.toList());
        // Every row adds one value before distinct, so this list is empty only when resultList has
        // no rows.
        if (Util.isEmpty(objIdList)) {
            return;
        }

        // 条件构建器
        QueryWrapper<String> qw = getObjAppInfoQueryWrapper(tenantKey, objIdList);

        // 从空间对象表中获取此类数据 EbCommonObjAppDto
        List<EbCommonObjAppDto> objAppDtos = Util.emptyOr(ebCommoneSearchDao.queryEnableFullSearchObjApp(tenantKey, qw), new ArrayList<>());
        // 获取应用ID 根据应用ID获取对应的应用名称
        List<Long> appIdList = objAppDtos.stream().map(e -> Util.getLongValue(e.getAppId())).collect(Collectors.toList());

        // Filled inside the try only for objects whose FullSearchInfoEntity has an extendGroup. If
        // the try fails before the loop, it stays empty and no row gets indexTemplate or
        // moduleFlag.
        Map<String, EBESearchExtendDto> objIdEsearchExtendMap = Maps.newHashMapWithExpectedSize(objIdList.size());
        // Any exception here is logged and swallowed. Rows are still packaged below with whatever
        // object info was set before the failure.
        try{
            // Tenant context must be set before the RPC and extension lookups. It is removed in the
            // finally block, whether or not this block throws.
            UserUtils.buildTenantInfo(tenantKey,null);
            MainThreadTagContainer.jobKeyThreadContext.set(tenantKey);
            // 获取应用ID与应用名称的映射
            Map<String,String> appIdNameMap = appRest.listByIds(appIdList).getData().stream()
                    .collect(Collectors.toMap(e->StringUtils.toString(e.getId()),AppEntity::getName));
            // 按租户构建用户信息
            SimpleEmployee simpleEmployee = new SimpleEmployee(tenantKey);
            // appid 和 name要对应起来:
            for (EbCommonObjAppDto objAppDto : objAppDtos) {
                String objId = objAppDto.getObjId();
                // When no app name is found, appName takes objName as stored, because this runs
                // before the group name replaces objName just below.
                String appName = appIdNameMap.get(objAppDto.getAppId());
                objAppDto.setAppName(Util.isNotEmpty(appName) ? appName : objAppDto.getObjName());
                // entityMap is keyed by objId. An object without an entry keeps its stored name
                // and gets no extension info.
                FullSearchInfoEntity entity = entityMap.get(objId);
                if(Util.isNotEmpty(entity) && Util.isNotEmpty(entity.getGroupName())){
                    objAppDto.setObjName(entity.getGroupName());
                }
                if (Util.isNotEmpty(entity) && Util.isNotEmpty(entity.getExtendGroup())){
                    // 获取对象的全文检索扩展信息
                    EBESearchExtendDto fullSearchExtend = fullSearchUtil.getFullSearchExtend(Util.getLongValue(objId), simpleEmployee);
                    objIdEsearchExtendMap.put(objId,fullSearchExtend);
                }
            }
        } catch (Exception e) {
            logger.error("fullsearch=buildData2Result==getAppInfo err:{}",e);
        } finally {
            //删除上下文，清除租户信息
            UserUtils.removeTenantInfo(true,false, false);
            MainThreadTagContainer.jobKeyThreadContext.remove();
        }

        // objId和对象信息的 映射
        Map<String, EbCommonObjAppDto> objIdObjInfoMap = objAppDtos.stream()
                .collect(Collectors.toMap(EbCommonObjAppDto::getObjId, e -> e));
        // The map above needs each objId only once in objAppDtos, since toMap throws
        // IllegalStateException on a repeated key. Each row is then enriched in place: object and
        // app fields only when both its form data and its object info exist, and extension fields
        // whenever its objId has an entry, independent of the first check.
        for (Map<String, Object> result : resultList) {
            // 根据ID 获取 保存在ES中的业务数据
            EBESearchBuildDataDto dataValue = formDataIdDataValueMap.get(Util.null2String(result.get("form_data_id")));
            String objId = Util.null2String(result.get("objId"));
            // 获取此 ID 对应的业务的key, value
            if(Util.isNotEmpty(dataValue) && objIdObjInfoMap.get(objId) != null){
                // Rows whose objId was not returned by the query are not packaged, since there is
                // no object info to read from.
                this.packageResultMap(result, dataValue, objIdObjInfoMap.get(objId));
            }
            // 获取指定的对象扩展信息
            EBESearchExtendDto ebeSearchExtendDto = objIdEsearchExtendMap.get(objId);
            // Written after packageResultMap, so these two keys overwrite any same-named keys that
            // came from extQuery.
            if(Util.isNotEmpty(ebeSearchExtendDto)){
                String indexTemplate = ebeSearchExtendDto.getIndexTemplate();
                String moduleFlag = ebeSearchExtendDto.getModuleFlag();
                result.put("indexTemplate",indexTemplate);
                result.put("moduleFlag",moduleFlag);
            }
        }
    }

    /**
     * The conditions are ANDed: tenant match, not deleted, search enabled, full_search present and
     * not '0', id among the given ids, newest create_time first. An empty ids is not guarded here;
     * filterEnableObjIds returns before calling this.
     */
    private QueryWrapper<String> getFilterEnableObjWrapper(Collection<String> ids, String tenantKey){
        QueryWrapper<String> qw = new QueryWrapper<>();
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type","0");
        qw.eq("enable_fullsearch","1");
        qw.ne("full_search","0");
        qw.isNotNull("full_search");
        qw.in("id",ids);
        qw.orderByDesc("create_time");
        return qw;
    }

    /**
     * <p>
     *      获取所有对象 以及查询条件
     * </p>
     */
    protected QueryWrapper<String> getAllObjQueryWrapper(String tenantKey, Date startTime, Date endTime){
        // Same base conditions as getFilterEnableObjWrapper, without the id filter. The bounds are
        // strict, so a row created exactly at startTime or endTime is excluded, and a null bound
        // leaves that side open.
        QueryWrapper<String> qw = new QueryWrapper<>();
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type","0");
        qw.eq("enable_fullsearch","1");
        qw.ne("full_search","0");
        qw.isNotNull("full_search");
        if (Util.isNotEmpty(startTime)) {
            qw.gt("create_time",startTime);//大于
        }
        if (Util.isNotEmpty(endTime)) {
            qw.lt("create_time",endTime);//小于
        }
        qw.orderByDesc("create_time");
        return qw;
    }

    /**
     * 构建在业务和应用之间的 关联查询条件
     */
    protected QueryWrapper<String> getObjAppInfoQueryWrapper(String tenantKey,Collection<String> objIds){
        // Drops the full_search checks, so an object with enable_fullsearch '1' matches here even
        // when full_search is null or '0'. objIds should not be empty; buildData2Result calls this
        // only after checking.
        QueryWrapper<String> qw = new QueryWrapper<>();
        qw.eq("tenant_key", tenantKey);
        qw.eq("delete_type","0");
        qw.eq("enable_fullsearch","1");
        qw.in("id",objIds);
        qw.orderByDesc("create_time");
        return qw;
    }


    /**
     * <p>
     *      包装返回结果 key 和 字符串类型 结果
     * </p>
     */
    protected Map<String, Object> packageSimpleResultMap(Map<String, Object> tempSimpleDataMap,String tenantKey,
        boolean openClassfication){
        // A linked map, so keys come out in the order they are put below. The 10 is a capacity
        // hint; the map holds 10 keys, or 11 with seclevel.
        Map<String, Object> dataMap = Maps.newLinkedHashMapWithExpectedSize(10);
        // 根据返回值
        dataMap.put("id", Util.null2String(tempSimpleDataMap.get("id")));
        dataMap.put("indexModule","ebdata");
        dataMap.put("tenantKey",tenantKey);
        // 获取创建时间
        String createTime = DataTransUtils.getFormatDateStr(tempSimpleDataMap.get("create_time"));
        // Strings longer than 19 characters keep only their first 19. For text shaped like
        // yyyy-MM-dd HH:mm:ss.SSS (23 characters) that drops the fraction and leaves yyyy-MM-dd
        // HH:mm:ss.
        if (createTime.length() > 19) {
            createTime = createTime.substring(0,19);
        }
        // 获取更新时间
        String updateTime = DataTransUtils.getFormatDateStr(tempSimpleDataMap.get("update_time"));
        if (updateTime.length() > 19) {
            updateTime = updateTime.substring(0,19);
        }
        dataMap.put("createTime",createTime);
        dataMap.put("updateTime",updateTime);
        dataMap.put("creator", Util.null2String(tempSimpleDataMap.get("creator")));
        // Row columns such as delete_type, dataname and obj_id are renamed to the output keys.
        // objId and form_data_id are the keys buildData2Result later reads from each row.
        String deleteType = Util.null2String(tempSimpleDataMap.get("delete_type"));
        boolean booleanValue = Util.getBooleanValue(deleteType);
        // deleted is "1" when Util.getBooleanValue reports true for delete_type, and "0"
        // otherwise.
        dataMap.put("deleted",booleanValue?"1":"0");
        dataMap.put("name", Util.null2String(tempSimpleDataMap.get("dataname")));
        dataMap.put("objId", Util.null2String(tempSimpleDataMap.get("obj_id")));
        dataMap.put("form_data_id", Util.null2String(tempSimpleDataMap.get("form_data_id")));
        // seclevel is added only when classification is on, so callers must not expect the key
        // otherwise.
        if (openClassfication) {
            dataMap.put("seclevel", Util.null2String(tempSimpleDataMap.get("seclevel")));
        }
        return dataMap;
    }
    /**
     * <p>
     *      将 业务数据保存如返回到 ES 中的结果
     * </p>
     */
    protected void packageResultMap(Map<String, Object> resultMap, EBESearchBuildDataDto dataValue,
            EbCommonObjAppDto objAppDto) {
        // A null dataValue is replaced by an empty DTO so the object and app keys are still
        // written. objAppDto must not be null; buildData2Result checks this before calling.
        dataValue = Util.emptyOr(dataValue, new EBESearchBuildDataDto());
        resultMap.put("alldata", Util.null2String(dataValue.getContent()));
        resultMap.put("objName", Util.null2String(objAppDto.getObjName()));
        resultMap.put("appId", Util.null2String(objAppDto.getAppId()));
        resultMap.put("appName", Util.null2String(objAppDto.getAppName()));

        // Copied last, so any extQuery key such as alldata or appName replaces the value written
        // above.
        Map<String, String> extQuery = dataValue.getExtQuery();
        if (Util.isNotEmpty(extQuery)) {
            resultMap.putAll(extQuery);
        }
    }

    /**
     * <p>
     *      根据objId 判定是否物理表
     * </p>
     */
    protected boolean checkIsPhysicalTable(Long objId) {
        return physicalTableUtil.checkIsPhysicalTableByObjId(objId);
    }


    /**
     * <p>
     *      输入的是字段ID 返回的是字段名
     * </p>
     */
    protected String getFieldNameByFieldId(String fieldId,Long objId,Boolean isPhysical,String tenantKey){
        // fieldId must not be null. Any id shorter than 5 characters, for example "123", returns
        // "name" without a lookup.
        if (fieldId.length() < 5) {
            return "name";
        }
        if (isPhysical == null) {// 为空的时候另外判定一次 是否是物理表
            isPhysical = checkIsPhysicalTable(objId);
        }
        // The lookups below need only the tenant, so an employee carrying just the tenant key is
        // built.
        SimpleEmployee simpleEmployee = new SimpleEmployee();
        simpleEmployee.setTenantKey(tenantKey);
        // Both branches fall back to "name" when the lookup yields nothing: the physical branch
        // reads the column name of the stored table field, and the other asks fieldsUtil.
        if (isPhysical) {// 物理表
            FormTableField byFId = formTableFieldDao.getByFieldIdJoinTableField(Util.getLongValue(fieldId), simpleEmployee);
            if (Util.isEmpty(byFId)) {
                return "name";
            }
            String fieldName = Util.null2String(byFId.getColumnName());
            return Util.isEmpty(fieldName) ? "name" : fieldName;
        }else {
            // 返回字段名
            String fieldName = fieldsUtil.getFieldName(fieldId, simpleEmployee);
            return Util.isEmpty(fieldName) ? "name" : fieldName;
        }
    }

    /**
     * <p>
     *      输出info日志
     * </p>
     */
    protected void writeLog(Supplier<String> s){
        // s.get() runs on every call whatever the log level, so the supplier does not defer its
        // work.
        logger.info(s.get());
    }

    /**
     * Returns v, or def when v is null, capped at max when max is given: (null, 20, 100) gives 20,
     * (500, 20, 100) gives 100, (null, 200, 100) gives 100, and (50, 20, null) gives 50. def must
     * not be null when v is null and max is set, since the comparison unboxes it.
     */
    protected Integer getIntegerValue(Integer v,Integer def,Integer max){
        if (v == null) {
            if (max == null) {
                return def;
            } else {
                return def > max ? max : def;
            }
        } else {
            if (max == null) {
                return v;
            } else {
                return v > max ? max : v;
            }
        }
    }

    /**
     * <p>
     *      这含义是页数！！！ 不是PageIndex 所以一定要 +1 不然就变成获取前一页了
     * </p>
     */
    protected Integer getCorrectPageNo(Integer pageNo) {
        // A null pageNo becomes 0 first, so null and 0 both give 1, and 2 gives 3.
        Integer correctPageNo = Util.emptyOr(pageNo, 0);
        correctPageNo = correctPageNo + 1;
        return correctPageNo;
    }
}
