/*
 * MyBatis mapper for full-search settings. It reads and writes each object's full-search info
 * record and the file index rows tied to a search id. It also finds the objects of an app or
 * extend group that take part, and pages through ids of tagged data. Most calls are scoped by a
 * tenantKey argument, but getFileIndexByIdList, getFullSearchDataByIds and the single and batch
 * updates take none.
 */
package com.zalmevel.ebuilder.form.base.dao.fullsearch;

import com.zalmevel.common.component.table.page.Page;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchFileIndexEntity;
import com.zalmevel.ebuilder.form.base.entity.fullsearchSetting.FullSearchInfoEntity;
import com.zalmevel.ebuilder.form.client.entity.field.ModuleField;
import com.zalmevel.ebuilder.form.client.entity.obj.Obj;
import com.zalmevel.framework.spring.annotation.AopClass;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
@AopClass
public interface FullSearchDao {

    FullSearchInfoEntity getFullSearchInfoByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * Object ids and search ids arrive here as strings, while the single-record lookups take Long.
     */
    List<FullSearchInfoEntity> getFullSearchInfoList(@Param("objIds") List<String> objIds, @Param("tenantKey") String tenantKey);

    List<FullSearchFileIndexEntity> getFileIndexBySearchId(@Param("searchId") Long searchId, @Param("tenantKey") String tenantKey);

    List<FullSearchFileIndexEntity> getFileIndexBySearchIdList(@Param("searchIdList") List<String> searchIdList, @Param("tenantKey") String tenantKey);

    List<FullSearchFileIndexEntity> getFileIndexByIdList(@Param("ids")List<Long> deleteIds);

    /**
     * With one unannotated entity, the SQL reads its properties by bare name, whereas
     * insertFullSearchInfo binds the entity as "entity".
     */
    void updateFullSearchInfo(FullSearchInfoEntity fullSearchInfo);

    void batchUpdateFullSearchInfo(List<FullSearchInfoEntity> fullSearchInfoEntities);

    void insertFullSearchInfo(@Param("entity") FullSearchInfoEntity fullSearchInfo);

    void batchInsertFileIndex(@Param("entities") List<FullSearchFileIndexEntity> fileIndexList);

    void deleteFileIndex(@Param("ids") List<Long> deleteIds, @Param("fullSearch") Long fullSearch, @Param("tenantKey") String tenantKey);

    void batchUpdateFileIndex(List<FullSearchFileIndexEntity> updateFileIndexList);

    List<FullSearchInfoEntity> getFullSearchDataByIds(List<Long> objIdList);

    void updateEnableFullSearch(@Param("objId") Long objId, @Param("enableFullSearch") Integer enableFullSearch, @Param("fullSearch") String fullSearch, @Param("tenantKey") String tenantKey);

    List<Obj> getFullSearchExtendGroupObjByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    List<Obj> getExtendGroupObjs(@Param("extendGroup") String extendGroup, @Param("tenantKey") String tenantKey);

    List<Obj> getAllFullSearhcObjs(@Param("tenantKey") String tenantKey);

    Page<String> getAllExistTagDataIds(Page page,@Param("tenantKey") String tenantKey, @Param("tableName") String tableName, @Param("tagId") List<Long> tagId, @Param("fields") List<ModuleField> fields);
}
