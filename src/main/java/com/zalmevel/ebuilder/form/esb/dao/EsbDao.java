/*
 * MyBatis mapper for ESB scenes, the trigger actions. Inserts, lookups by id, objId or appId,
 * listing, updates and deletes are declared here. Most lookups take a tenant key, while
 * getAllEsbScene takes none.
 */
package com.zalmevel.ebuilder.form.esb.dao;

import com.zalmevel.ebuilder.form.client.entity.button.EsbScene;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface EsbDao {

    /**
     * Batch insert, with the whole list bound as esbScenes for the mapped statement.
     */
    public void addEsbScene(@Param("esbScenes") List<EsbScene> esbScenes);

    /**
     * Fetches a single scene by id within the given tenant.
     */
    public EsbScene getEsbScene(@Param("sceneId") Long sceneId, @Param("tenantKey") String tenantKey);

    /**
     * Takes no tenant key, so the call is not limited to one tenant by its parameters.
     */
    List<EsbScene> getAllEsbScene();

    /**
     * Ids arrive as a String array here, unlike getEsbSceneByIdList, which takes Long ids.
     */
    public List<EsbScene> getEsbSceneByIds(@Param("ids") String[] ids, @Param("tenantKey") String tenantKey);

    /**
     * 根据objId查询触发动作
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    public List<EsbScene> getEsbSceneList(@Param("objId") Long objId, @Param("name") String name, @Param("tenantKey") String tenantKey, @Param("start") Integer start, @Param("end") Integer end);

    /**
     * 根据objId查询触发动作
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    public List<EsbScene> getEsbSceneByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);



    /**
     * 根据appId查询触发动作
     *
     * @param appId
     * @param tenantKey
     */
    public List<EsbScene> getEsbSceneByAppId(@Param("appId") Long appId, @Param("tenantKey") String tenantKey);

    /**
     * 更新esb触发记录
     * @param esbScene
     */
    void updateEsbSceneById(EsbScene esbScene);

    /**
     * 更新状态
     *
     * @param esbScene
     */
    public void updateStatusById(EsbScene esbScene);


    /**
     * 删除esb记录
     * @param id
     * @return
     */
    boolean deleteById(@Param("tenantKey") String tenantKey, @Param("id") Long id);


    /**
     * List-of-Long variant of the id lookup, bound as idList together with the tenant key.
     */
    public List<EsbScene> getEsbSceneByIdList(@Param("idList") List<Long> idList, @Param("tenantKey") String tenantKey);
}
