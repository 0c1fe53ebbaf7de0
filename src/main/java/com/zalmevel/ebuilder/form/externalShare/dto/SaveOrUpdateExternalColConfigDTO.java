/*
 * Request that saves the external-share settings together with the external collection field
 * configuration in one call.
 */
package com.zalmevel.ebuilder.form.externalShare.dto;

import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;

import lombok.Data;

@Data
public class SaveOrUpdateExternalColConfigDTO {
    /**
     * 外部共享配置
     */
    private UpdateExternalShareDTO externalShare;
    /**
     * 外部集合字段配置
     */
    private ExternalColBaseConfigPO externalColBaseConfig;
}
