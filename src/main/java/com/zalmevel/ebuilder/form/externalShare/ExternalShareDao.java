/*
 * MyBatis mapper for external share records: saving and several updates by entity, lookups by id,
 * by record or by form, and button actions for an object; five of its nine methods take a tenant
 * key.
 */
package com.zalmevel.ebuilder.form.externalShare;

import com.zalmevel.ebuilder.form.common.entity.button.ButtonAction;
import com.zalmevel.ebuilder.form.common.entity.externalShare.EbExternalShare;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;

@Mapper
public interface ExternalShareDao {

    void updateSystemEnableExternalShare(EbExternalShare externalShare);

    void updateExternalShare(EbExternalShare externalShare);

    void saveExternalShare(EbExternalShare externalShare);

    List<EbExternalShare> getAllExternalShareByDataId(Long objId, Long dataId, String tenantKye);

    /**
     * Takes tenantKey before objId, the reverse of getAllExternalShareByDataId, which puts its ids
     * first and the tenant last.
     */
    List<EbExternalShare> getSystemFormLevelExternalShare(String tenantKey,Long objId);

    EbExternalShare getSystemExternalShareByDataId(Long dataId, String tenantKey);

    EbExternalShare getExternalShareConfigById(Long id, String tenantKey);

    List<ButtonAction> getButtonActionByObjId(Long objId, String tenantKey);

    void updateNullById(EbExternalShare externalShare);
}
