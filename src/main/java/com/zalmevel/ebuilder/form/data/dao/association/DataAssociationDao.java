/*
 * MyBatis mapper for data associations, covering their listing, insertion, lookup and ordering
 * statements. Most queries are scoped by objId and tenant key and take a TPSearchDto bound as
 * tpSearchDto; the deprecated overloads of getListByObjId and getListByObjIds drop it. Ordering
 * runs through showOrder: getMaxOrder reads the current highest value, and updateOrder,
 * updateShowOrderUp and updateShowOrderDown move records between positions. Generic CRUD over
 * DataAssociationPO comes from BaseMapper, while the declared statements return the
 * DataAssociation entity.
 */
package com.zalmevel.ebuilder.form.data.dao.association;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.zalmevel.ebuilder.form.common.entity.association.DataAssociation;
import com.zalmevel.ebuilder.form.data.dao.association.po.DataAssociationPO;
import com.zalmevel.ebuilder.form.thirdparty.TPSearchDto;
import com.zalmevel.ebuilder.form.upgrade.util.DBIdEntity;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

@Mapper
public interface DataAssociationDao extends BaseMapper<DataAssociationPO> {

    List<DataAssociation> getListByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * 根据dataId筛选出关联的数据
     *
     * @param objId 表id
     * @param dataId 数据Id
     * @return List<DataAssociation> 已开通范围的所有数据关联
     */
    List<DataAssociation> getListByDataId(@Param("objId") Long objId, @Param("dataId") Long dataId, @Param("tenantKey") String tenantKey,
        @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * MyBatis resolves statements by interface and method name, so this overload and the
     * three-argument getListByObjId share one statement id, and that statement must cope with
     * tpSearchDto being absent.
     */
    @Deprecated
    List<DataAssociation> getListByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    List<DataAssociation> getListByObjIds(@Param("objIds") List<Long> objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * 获取默认所有关联的列表
     *
     * @param tenantKey
     * @return
     */
    List<DataAssociation> getDefaultList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("appId") Long appId);

    /**
     * Shares its statement with the three-argument getListByObjIds, in the same way as the
     * deprecated getListByObjId.
     */
    @Deprecated
    List<DataAssociation> getListByObjIds(@Param("objIds") List<Long> objId, @Param("tenantKey") String tenantKey);

    /**
     * 获取showOrder最大值
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    String getMaxOrder(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * 插入自定义关联
     *
     * @param dataAssociation
     * @return
     */
    int insert(DataAssociation dataAssociation);

    /**
     * 获取表对应的已开通引用字段关联
     *
     * @param refObjId
     * @param tenantKey
     * @return
     */
    List<Map<String, Object>> getRefField(@Param("refObjId") Long refObjId, @Param("tenantKey") String tenantKey);

    DataAssociation getDataAssociationById(@Param("id") Long id, @Param("tenantKey") String tenantKey);
    
    List<DataAssociation> getDataAssociationByIds(@Param("ids") List<Long> ids, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * 根据id更新自定义关联
     */
    int updateByPrimaryKeySelective(DataAssociation dataAssociation);

    /**
     * 当前下标到指定位置
     *
     * @param associationRecord
     * @return
     */
    int updateOrder(@Param("record") DataAssociation associationRecord, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * 根据objId查询所有开通的数据关联
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    List<DataAssociation> getOpenedListByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * 根据objId查询所有数据关联,包括不开通的关联
     *
     * @param objId
     * @param tenantKey
     * @return
     */
    List<DataAssociation> getAllListByObjId(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * 根据dataId筛选出关联的数据
     *
     * @param objId 表id
     * @param dataId 数据Id
     * @return List<DataAssociation> 所有数据关联
     */
    List<DataAssociation> getAllListByDataId(@Param("objId") Long objId, @Param("dataId") Long dataId, @Param("tenantKey") String tenantKey,
        @Param("tpSearchDto") TPSearchDto tpSearchDto);

    Integer getAllCountByObjId(@Param("objId") Long objId,
        @Param("tenantKey") String tenantKey, @Param("tpSearchDto") TPSearchDto tpSearchDto,
        @Param("needCalculateWorkflow") Integer needCalculateWorkflow);

    /**
     * Takes all ids as one String rather than a list, and binds the tenant key as tenantkey in
     * lower case, so the statement must use that spelling.
     */
    List<String> getAssociationNamesByIds(@Param("associationIds") String associationIds, @Param("tenantkey") String tenantKey);

    /**
     * updateShowOrderUp and updateShowOrderDown take the source and target showOrder values of a
     * move, scoped to one object and tenant.
     */
    void updateShowOrderUp(@Param("objId") Long objId, @Param("tenantKey") String tenantKey,  @Param("sourceOrder") Integer sourceOrder, @Param("targetOrder") Integer targetOrder, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    void updateShowOrderDown(@Param("objId") Long objId, @Param("tenantKey") String tenantKey,  @Param("sourceOrder") Integer sourceOrder, @Param("targetOrder") Integer targetOrder, @Param("tpSearchDto") TPSearchDto tpSearchDto);

    /**
     * employeeId and channelId are strings here, although other ids in this mapper are Long; the
     * result is an Integer.
     */
    Integer checkChannelPermission(@Param("employeeId") String employeeId, @Param("channelId") String channelId, @Param("tenantKey") String tenantKey);

    List<Map<String, Object>> getDeleteList(@Param("objId") Long objId, @Param("tenantKey") String tenantKey, @Param("appId")Long appId);

    /**
     * appId is a String here, while getDefaultList and getDeleteList take it as Long.
     */
    void updateAppIdByPageId(@Param("pageIds") List<String> pageIds, @Param("tenantKey") String tenantKey, @Param("appId") String appId);

    /**
     * Neither this method nor getNoSystemAssociationObjIdByPageNames annotates its arguments, so
     * their statements must use MyBatis's positional names unless parameter names are compiled in.
     */
    Long getObjIdByListId(String listId, String tenantKey);

    Long getNeedUpdateIdByAppId(Long appId);
    /**
     * 通过页面名称查询对应的自定义对象Id
     * */
    List<DBIdEntity> getNoSystemAssociationObjIdByPageNames(List<String> listNames, String tenantKey, String applicationId);
}
