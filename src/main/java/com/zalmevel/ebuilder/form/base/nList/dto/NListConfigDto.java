/*
 * Carries a component's config together with the extras that list advices use: a related
 * component, a page id, the acting employee and a flag. Lombok generates the accessors, and
 * equality also compares the parent's fields.
 */
package com.zalmevel.ebuilder.form.base.nList.dto;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zalmevel.ebuilder.designer.api.rest.dto.ConfigDto;
import com.zalmevel.ebuilder.form.view.nlist.entity.EbListConfig;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import org.jetbrains.annotations.Nullable;

@Data
@EqualsAndHashCode(callSuper = true)
public class NListConfigDto extends ConfigDto {

    /**
     * Read by the statistics advice to copy listStatistics on mobile saves.
     */
    private ConfigDto relationComp;

    private Long pageId;

    /**
     * Left out of both Jackson and fastjson serialisation, so the acting employee is never written
     * into config JSON.
     */
    @JsonIgnore
    @JSONField(serialize = false)
    private SimpleEmployee user;

    private Boolean doNotOnSave;

    public NListConfigDto() {
    }

    @Nullable
    @Override
    public Map<String, Object> getConfig() {
        return super.getConfig();
    }

    /**
     * Builds a new EbListConfig through fastjson on every call, so changes to the result do not
     * reach the config map.
     */
    public EbListConfig getEbConfig() {
        Map<String, Object> config = getConfig();
        if (config != null) {
            return new JSONObject(config).toJavaObject(EbListConfig.class);
        }
        return null;
    }

    /**
     * Copies five base fields from the given config; relationComp, pageId, user and doNotOnSave
     * stay null.
     */
    public NListConfigDto(ConfigDto rawConfig) {
        super.setConfig(rawConfig.getConfig());
        super.setCompId(rawConfig.getCompId());
        super.setOperation(rawConfig.getOperation());
        super.setTerminalType(rawConfig.getTerminalType());
        super.setRefCompId(rawConfig.getRefCompId());
    }

}
