/*
 * MyBatis mapper for REST interface configurations: lookups of a single record by primary key and
 * tenant, a paged list filtered by a MyBatis-Plus QueryWrapper bound under its standard wrapper
 * name, and reading and writing of a configuration's extend group.
 */
package com.zalmevel.ebuilder.form.remote.dao.restinterface;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Constants;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;

/**
 * @description: REST接口配置Dao
 */
@Mapper
public interface EbCommonEBRestApiCfgDao{

    /**
     *@Description: 根据主键id获取Configuration
     *@param interfacePk
     *@param tenantKey
     *@Return com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto
     */
    EbCommonEBRestApiCfgDto queryByPK(@Param("interfacePk") String interfacePk,String tenantKey);

    /**
     *@Description: 获取接口Page列表
     *@param queryWrapper
     *@param page
     *@Return java.util.List<com.zalmevel.ebuilder.form.remote.pojo.dto.EbCommonEBRestApiCfgDto>
     */
    List<EbCommonEBRestApiCfgDto> queryCfgList(@Param(Constants.WRAPPER) QueryWrapper<String> queryWrapper, Page<EbCommonEBRestApiCfgDto> page);

    /**
     * Keyed by interface primary key and tenant like queryByPK, and returns the same DTO type.
     */
    EbCommonEBRestApiCfgDto queryCfgBaseDtoByPK(@Param("interfacePk") String interfacePk, @Param("tenantKey") String tenantKey);

    /**
     * Reads the extend group for one configuration, returned inside the configuration DTO.
     */
    EbCommonEBRestApiCfgDto getExtendGroup(@Param("interfacePk") String interfacePk, @Param("tenantKey") String tenantKey);

    /**
     * Stores extendGroup for the configuration with this key and tenant.
     */
    Boolean updateExtendGroup(@Param("interfacePk") String interfacePk, @Param("extendGroup") String extendGroup, @Param("tenantKey") String tenantKey);

}
