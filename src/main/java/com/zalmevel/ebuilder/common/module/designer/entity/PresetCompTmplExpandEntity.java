/*
 * Holds extension data for a preset component template. Its only constructor links it to the
 * template and stamps a new id, the creator, a fixed tenant key and the creation time.
 */
package com.zalmevel.ebuilder.common.module.designer.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.common.distribution.genid.IdGenerator;

import java.sql.Timestamp;

public class PresetCompTmplExpandEntity extends BaseEntity {

    /**
     * 预设模板id
     */
    private long presetComponentTemplateId;

    public long getPresetComponentTemplateId() {
        return presetComponentTemplateId;
    }

    public void setPresetComponentTemplateId(long presetComponentTemplateId) {
        this.presetComponentTemplateId = presetComponentTemplateId;
    }

    /**
     * 初始化拓展数据
     *
     * @param presetCompTmplId 预设模板id
     * @param userId           当前用户id
     * @param createTime       当前时间
     */
    public PresetCompTmplExpandEntity(long presetCompTmplId, Long userId, Timestamp createTime) {
        this.presetComponentTemplateId = presetCompTmplId;
        // The id always comes from IdGenerator, never from the caller, and the tenant key is
        // always the literal all_teams.
        this.setId(IdGenerator.generate());
        this.setCreator(userId);
        this.setTenantKey("all_teams");
        this.setCreateTime(createTime);
    }
}
