/*
 * Declares MyBatis persistence for Distribute records: lookup, insert and the two update variants
 * by id, plus queries by object, form or app id and reverse lookups from distribute ids to app
 * info. Every list and count query also takes a type string.
 */
package com.zalmevel.ebuilder.form.base.dao.distribute;

import com.zalmevel.common.form.metadata.field.FormField;
import com.zalmevel.ebuilder.form.client.service.app.EBAppInfo;
import com.zalmevel.ebuilder.form.common.entity.distribute.Distribute;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface DistributeDao {

    Distribute getById(Long id);

    void addDistribute(Distribute distribute);

    void updateById(Distribute distribute);

    void updateNullById(Distribute distribute);

    List<Distribute> getDistributesByObjId(Long objId, Integer objType, String type);

    Integer getCountByDistribute(Distribute distribute, String type);

    List<FormField> getAllFormFieldByFormId(Long formId, String type);

    String getTenantKeyByObjId(Long objId);

    List<Long> getDistributeIdsByAppId(Long appId, String type);

    List<EBAppInfo> getAppIdByDistributeIds(List<Long> ids, String type);
}
