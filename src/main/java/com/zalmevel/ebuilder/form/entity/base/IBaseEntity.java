/*
 * Accessors that entities share for id, creation and update timestamps, creator, delete type and
 * tenant key, with no default behaviour.
 */
package com.zalmevel.ebuilder.form.entity.base;

import java.sql.Timestamp;

public interface IBaseEntity {

    Long getId();

    void setId(Long id);

    Timestamp getCreateTime();

    void setCreateTime(Timestamp createTime);

    Timestamp getUpdateTime();

    void setUpdateTime(Timestamp updateTime);

    Long getCreator();

    void setCreator(Long creator);

    Integer getDeleteType();

    void setDeleteType( Integer deleteType);

    String getTenantKey();

    void setTenantKey( String tenantKey);
}
