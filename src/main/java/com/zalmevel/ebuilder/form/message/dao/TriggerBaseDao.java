/*
 * MyBatis mapper for TriggerBase records: insert, update, delete and lookup by string id, plus
 * lookups by app id, by name or by object id. Paged listing takes two calls: getTriggerCount
 * returns the total and getTriggerList returns one window. Both are filtered by app id, search
 * text, tenant, tpaConfig and tpaSelect, and these filters should match in both calls so the total
 * agrees with the pages.
 */
package com.zalmevel.ebuilder.form.message.dao;

import cn.hutool.core.map.CaseInsensitiveMap;

import com.zalmevel.ebuilder.form.common.entity.message.TriggerBase;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface TriggerBaseDao {

    int insert(TriggerBase record);


    int insertSelective(TriggerBase record);

    int deleteTriggerBaseRecord(@Param("id") String id,@Param("tenantKey") String tenantKey);

    int updateByPrimaryKeySelective(TriggerBase record);

    int updateByPrimaryKey(TriggerBase record);

    TriggerBase selectByPrimaryKey(@Param("id") String id,@Param("tenantKey") String tenantKey);

    /**
     * The Java argument tpaConfigId is bound as tpaConfig. Both filter values are boxed Integers,
     * so callers can pass null.
     */
    Long getTriggerCount(@Param("appid") String appid,@Param("searchValue") String searchValue,@Param("tenant_key") String tenant_key,
                         @Param("tpaConfig") Integer tpaConfigId,@Param("tpaSelect") Integer tpaSelect
    );

    /**
     * start and end are plain ints bound for the row window. The caller decides how they are
     * derived from page index and size.
     */
    List<CaseInsensitiveMap<String, Object>> getTriggerList(@Param("appid") String appid,
                                                            @Param("searchValue") String searchValue,
                                                            @Param("start") int start,
                                                            @Param("end") int end,
                                                            @Param("tenant_key") String tenant_key,
                                                            @Param("tpaConfig") Integer tpaConfigId,@Param("tpaSelect") Integer tpaSelect
    );

    /**
     * Looks up a single trigger by app id and name. MyBatis throws TooManyResultsException if the
     * SQL yields more than one row.
     */
    TriggerBase selectTriggerBase(@Param("apid") Long apId,@Param("name") String name,@Param("tenantKey") String tenantkey);
    List<TriggerBase> selectTriggerList(@Param("apid") Long apid,@Param("tenantKey") String tenantkey);

    /**
     * The formId argument is bound as objId.
     */
    List<TriggerBase> selectTriggerListByObjId(@Param("objId")Long formId,@Param("tenantKey")String tenantKey);

    /**
     * Unlike the other queries in this mapper, it receives no tenant key or any other parameter.
     */
    List<String> getOldTriggerBaseList();
}
