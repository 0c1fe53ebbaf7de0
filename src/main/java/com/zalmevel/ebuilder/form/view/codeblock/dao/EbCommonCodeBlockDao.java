/*
 * MyBatis mapper for code block records, mostly scoped by view id and tenant key. The @Param names
 * given here are what the mapped SQL must refer to.
 */
package com.zalmevel.ebuilder.form.view.codeblock.dao;

import com.zalmevel.ebuilder.form.view.codeblock.entity.EbCommonCodeBlock;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EbCommonCodeBlockDao {

    /**
     * Returns the affected row count, as MyBatis does for an int insert.
     */
    int insertCodeBlockInfo(EbCommonCodeBlock codeBlock);


    int updateCodeBlockInfo(EbCommonCodeBlock codeBlock);

    /**
     * viewType is a primitive int, so a lookup always passes some type value.
     */
    EbCommonCodeBlock getCodeBlockByViewId(@Param("viewId") Long viewId, @Param("viewType") int viewType, @Param("tenantKey") String tenantKey);

    /**
     * Batch calls like this take the caller's update timestamp rather than creating one here.
     */
    void removeCodeBlock(@Param("viewIds") List<Long> viewIds , @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);


    /**
     * Takes no tenant key, unlike the view-scoped methods.
     */
    int updateAppIdForHistoryData();

    List<EbCommonCodeBlock> getAllCodeBlockInfo();

    List<EbCommonCodeBlock> getUninitializedCodeBlockInfo();

    /**
     * The view id list is bound as "ids", not "viewIds" as in the other batch methods, so the
     * mapped SQL must use that name.
     */
    int clearEcodeIdAndUpdateEcodeVersionNew(@Param("ids") List<Long> viewIds,@Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    List<EbCommonCodeBlock> getCodeBlockInfo(@Param("viewIds") List<Long> viewIds, @Param("tenantKey") String tenantKey);

    /**
     * Returns the view ids under one app for the tenant; these can feed batchUpdateCodeAppId.
     */
    List<Long> getAllViewIdByAppId(@Param("appId") Long appId,@Param("tenantKey") String tenantKey);

    void batchUpdateCodeAppId(@Param("viewIds") List<Long> viewIds,@Param("tenantKey") String tenantKey,@Param("appId") Long appId, @Param("updateTime") Timestamp updateTime);

}
