/*
 * Response that pairs a form's external-share configurations with its external collection field
 * configuration.
 */
package com.zalmevel.ebuilder.form.externalShare.dto;

import com.zalmevel.ebuilder.form.core.dao.external.po.ExternalColBaseConfigPO;

import java.util.List;

import lombok.Data;

@Data
public class GetExternalColConfigVO {
    /**
     * 外部共享配置列表
     */
    private List<EbExternalShareVO> externalShareList;

    /**
     * 外部集合字段配置
     */
    private ExternalColBaseConfigPO externalColBaseConfig;
}
