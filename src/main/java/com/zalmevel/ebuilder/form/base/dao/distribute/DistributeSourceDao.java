/*
 * Declares MyBatis persistence for DistributeSource records: add, update, get and delete by id,
 * plus default and searchable listings and a default reset.
 */
package com.zalmevel.ebuilder.form.base.dao.distribute;

import com.zalmevel.ebuilder.form.common.entity.distribute.DistributeSource;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DistributeSourceDao {

    void add(DistributeSource distributeSource);

    void updateById(DistributeSource distributeSource);

    DistributeSource getById(Long id);

    List<DistributeSource> getDefaultByTenantKey(String type);

    List<DistributeSource> getListByTenantKey(String type, String search);

    void deleteById(Long id, String type);

    /**
     * Like getDefaultByTenantKey, this takes only a type string.
     */
    void resetDefault(String type);
}
