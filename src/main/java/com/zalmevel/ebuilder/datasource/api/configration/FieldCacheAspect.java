/*
 * Before advice for methods marked FieldThreadCache that builds per-thread query context in
 * LogicBaseCache.datasourceThreadLocal. It copies the parameter named queryDto, may tag it with a
 * link key, and stores the query and the source type. Unless the ETEAMS short path or an ESB group
 * id applies, it also loads the table's LogicField list, fills missing dbFieldType values through
 * SqlGenerateUtil, and stores the fields under several keys. The after-returning and
 * after-throwing advice both remove the map when the call ends.
 */
package com.zalmevel.ebuilder.datasource.api.configration;

import com.alibaba.fastjson.JSONObject;
import com.zalmevel.common.distribution.genid.IdGenerator;
import com.zalmevel.component.utils.base.Utils;
import com.zalmevel.ebuilder.datasource.api.entity.DsLinkInfo;
import com.zalmevel.ebuilder.datasource.api.entity.DsMarkServiceRelation;
import com.zalmevel.ebuilder.datasource.api.entity.LogicField;
import com.zalmevel.ebuilder.datasource.api.enums.SourceType;
import com.zalmevel.ebuilder.datasource.api.query.dto.dw.QueryDto;
import com.zalmevel.ebuilder.datasource.api.service.impl.LogicBaseCache;
import com.zalmevel.ebuilder.datasource.api.util.SqlGenerateUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.AfterThrowing;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class FieldCacheAspect {

    private static final Logger logger = LoggerFactory.getLogger(FieldCacheAspect.class);

    /**
     * Owns datasourceThreadLocal, the per-thread map this aspect fills and clears, and provides
     * the field and routing lookups.
     */
    @Autowired
    private LogicBaseCache logicBaseCache;
    @Autowired
    private SqlGenerateUtil sqlGenerateUtil;

    /**
     * Supplies the monitorLinkMark flag, which decides whether a missing link key is generated.
     */
    @Autowired
    private PreConfiguration preConfiguration;

    /**
     * 声明切点
     */
    @Pointcut("@annotation(com.zalmevel.ebuilder.datasource.api.configration.FieldThreadCache)")
    public void annotationPointCut() {

    }

    /**
     * 前置通知(在访问注解下的方法时生效)
     */
    @Before("annotationPointCut()")
    public void before(JoinPoint joinPoint) {
        MethodSignature signature = (MethodSignature) joinPoint.getSignature();
        String[] parameterNames = signature.getParameterNames();
        Object[] args = joinPoint.getArgs();
        // index walks args in step with parameterNames, so the matched name picks out its own
        // argument.
        int index = 0;
        for (String parameterName : parameterNames) {
            if ("queryDto".equalsIgnoreCase(parameterName)) {
                Object arg = args[index];
                Method method = signature.getMethod();
                // The JSON round trip builds a separate QueryDto, so the link key set below stays
                // off the caller's argument.
                QueryDto queryDto = JSONObject.parseObject(JSONObject.toJSONString(arg), QueryDto.class);
                // With link monitoring on, a query without a link key gets a freshly generated id,
                // so the link records below share one key.
                if (preConfiguration.getMonitorLinkMark()&&StringUtils.isEmpty(queryDto.getLinkRedisKey())) {
                    queryDto.setLinkRedisKey(String.valueOf(IdGenerator.generate()));
                }

                String groupId = queryDto.getGroupId();
                FieldThreadCache annotation = method.getAnnotation(FieldThreadCache.class);
                SourceType sourceType = annotation.sourceType();
                // The map may already hold entries from earlier on this thread; both branches add
                // to it rather than replace it.
                Map<String, Object> cacheMap = logicBaseCache.datasourceThreadLocal.get();
                DsMarkServiceRelation serviceRelation = logicBaseCache.getRealGroupId(queryDto.getGroupId());
                String realGroupId = serviceRelation.getApplication();
                //非目标服务的ETEAMS来源只缓存查询参数
                if (!logicBaseCache.checkTargetService(realGroupId, queryDto.getAppId()) && SourceType.ETEAMS == sourceType
                        && !logicBaseCache.checkTargetService("weaver-data-search-service")) {
                    if (MapUtils.isEmpty(cacheMap)) {
                        cacheMap = new HashMap<>();
                    }
                    cacheMap.put("queryDto", JSONObject.toJSONString(queryDto));
                    cacheMap.put("queryDtoObj", queryDto);
                    cacheMap.put("sourceType", sourceType.getFace());
                    logicBaseCache.datasourceThreadLocal.set(cacheMap);
                    return;
                }
                if (MapUtils.isEmpty(cacheMap)) {
                    cacheMap = new HashMap<>();
                }
                cacheMap.put("queryDto", JSONObject.toJSONString(queryDto));
                cacheMap.put("queryDtoObj", queryDto);
                cacheMap.put("sourceType", sourceType.getFace());
                logicBaseCache.datasourceThreadLocal.set(cacheMap);
                String tableId = queryDto.getTableId();
                //自定义sql或esb连接器不需要添加
                if (StringUtils.equalsIgnoreCase("weaver-esb-setting-serviceesbCustom", groupId) || StringUtils.equalsIgnoreCase("weaver-esb-setting-serviceesbConnect", groupId)) {
                    return;
                }
                logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(),
                        DsLinkInfo.buildInstance("切面字段获取", "", "",
                                "",queryDto.getCallerServiceName(), queryDto.getCompId(), queryDto.getCompName()));

                List<LogicField> fields = logicBaseCache.getFieldsWithAppId(tableId, groupId, sourceType, queryDto.getAppId());
                // A null or empty field list leaves only the query entries in the map.
                if (CollectionUtils.isNotEmpty(fields)) {
                    boolean needFieldType = false;
                    //重新检查并缓存实时dbFieldType
                    Map<String, Boolean> fieldInUseList = sqlGenerateUtil.collectFieldInUse(queryDto, "getListData");
                    // Field names from the usage scan are lowercased so they match the lowercased
                    // keys of the map built below.
                    List<String> usedFields = fieldInUseList.keySet().stream().map(org.apache.commons.lang3.StringUtils::lowerCase).collect(Collectors.toList());
                    if (CollectionUtils.isNotEmpty(usedFields)) {
                        // Collectors.toMap throws IllegalStateException if two fields differ only
                        // in case, because both lowercase to the same key.
                        Map<String, LogicField> collect = fields.stream().collect(Collectors.toMap(e -> e.getField().toLowerCase(), Function.identity()));
                        // Example: fields UserName and Age give the keys username and age. A scan
                        // key USERNAME becomes username, and if that field has no dbFieldType the
                        // lookup is needed. Used names with no matching field are ignored.
                        for (String usedField : usedFields) {
                            LogicField logicField = collect.get(usedField);
                            if (logicField != null && StringUtils.isEmpty(logicField.getDbFieldType())) {
                                needFieldType = true;
                                break;
                            }
                        }
                    } else {
                        // When the scan finds no used fields, any field missing dbFieldType
                        // triggers the lookup.
                        for (LogicField logicField : fields) {
                            if (StringUtils.isEmpty(logicField.getDbFieldType())) {
                                //使用全量获取dbFieldType,返回true
                                needFieldType = true;
                                break;
                            }
                        }
                    }

                    if (needFieldType) {
                        logicBaseCache.cacheLinkInfo(queryDto.getLinkRedisKey(),
                                DsLinkInfo.buildInstance("切面处理dbFieldType", "", "",
                                        "",queryDto.getCallerServiceName(), queryDto.getCompId(), queryDto.getCompName()));
                        Map<String, String> fieldTypeMap = sqlGenerateUtil.getFieldType(queryDto, sourceType);
                        if (!MapUtils.isEmpty(fieldTypeMap)) {
                            // The case-insensitive TreeMap lets a type stored as username fill the
                            // field named UserName. Fields that already have a type are left as
                            // they are.
                            Map<String, Object> typesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                            typesMap.putAll(fieldTypeMap);
                            for (LogicField logicField : fields) {
                                if (StringUtils.isEmpty(logicField.getDbFieldType())) {
                                    logicField.setDbFieldType(Utils.null2String(typesMap.get(logicField.getField())));
                                }
                            }
                        }
                    }
                    // The fields are stored under the groupId:tableId key, and again under
                    // fieldInfo as JSON and under fieldObjectInfo as the list itself.
                    cacheMap.put(groupId + ":" + tableId, fields);
                    //需要更新缓存
                    cacheMap.put("fieldInfo", JSONObject.toJSONString(fields));
                    cacheMap.put("groupId", queryDto.getGroupId());
                    cacheMap.put("queryDto", JSONObject.toJSONString(queryDto));
                    cacheMap.put("fieldObjectInfo", fields);
                    logicBaseCache.datasourceThreadLocal.set(cacheMap);
                    logger.info("DataSourceLog--FieldCacheAspect--before success");
                }
            }
            index++;
        }
    }

    /**
     * 正常返回之后删除threadlocal缓存
     */
    @AfterReturning("annotationPointCut()")
    public void afterReturn() {
        // Removing the whole map after a normal return keeps a pooled thread from carrying this
        // query's context into the next request.
        logicBaseCache.datasourceThreadLocal.remove();
    }

    /**
     * 抛出异常后删除threadlocal缓存
     */
    @AfterThrowing("annotationPointCut()")
    public void afterThrow() {
        // The same clearing happens on an exception, so a failed call leaves no state behind
        // either.
        logicBaseCache.datasourceThreadLocal.remove();
    }
}
