package com.zalmevel.ebuilder.form.base.dao.obj;

import com.zalmevel.ebuilder.form.base.dao.obj.po.TemplateFieldPO;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataOperateType;
import com.zalmevel.ebuilder.form.common.entity.impexp.DataType;

import java.sql.Timestamp;
import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * 对象导入模板字段dao
 *
 */
@Mapper
public interface TemplateFieldDao {
    /**
     * 保存导入模板
     * @param templateField
     */
     void saveTemplateField(@Param("templateField") TemplateFieldPO templateField);

    /**
     * 更新导入模板
     * @param templateField
     */
     void updateTemplateField(@Param("templateField") TemplateFieldPO templateField);

    /**
     * listId 为null删除导入模板
     * @param objId 对象id
     * @param dataType 0:主表;1:详细表
     * @param dataOperateType 操作类型，导入、导出
     * @param employeeId ;操作人id
     * @param tenantKey 租户key
     */
     void deleteTemplateFieldByObjId(@Param("objId") Long objId, @Param("dataType") DataType dataType, @Param("dataOperateType") DataOperateType dataOperateType, @Param("employeeId") Long employeeId, @Param("tenantKey") String tenantKey);

    /**
     * 设置是否存在自定义导入模板，enable为0的时候，无论是否有模板记录都采用默认模板
     * @param objId 对象ID
     * @param enable 0:关闭;1:启用
     * @param tenantKey 租户key
     * @param updateTime 更新时间
     */
     void enableImpTemplate(@Param("objId") Long objId, @Param("enable") Integer enable, @Param("tenantKey") String tenantKey, @Param("updateTime") Timestamp updateTime);

    /**
     * 获取是否存在自定义导入模板，enable为0的时候，无论是否有模板记录都采用默认模板
     * @param objId 对象ID
     * @param tenantKey 租户key
     * @return 0:关闭;1:启用
     */
     Integer getEnableImpTemplate(@Param("objId") Long objId, @Param("tenantKey") String tenantKey);

    /**
     * @param objId 对象ID
     * @param employeeId 操作人员，如果为0则是系统默认
     * @param listId 物理列表ID
     * @param dataOperateType 操作类型
     * @param dataType 0:主表;1:详细表
     * @param tenantKey 租户key
     * @return
     */
     List<TemplateFieldPO> getTemplateField(@Param("objId") Long objId, @Param("listId") Long listId, @Param("dataType") DataType dataType, @Param("dataOperateType") DataOperateType dataOperateType, @Param("employeeId") Long employeeId, @Param("tenantKey") String tenantKey);
}
