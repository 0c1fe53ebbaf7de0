package com.zalmevel.ebuilder.form.base.entity.impExp;

import lombok.Data;

/**
 * 批量导入导出设置
 */
@Data
public class BatchImpExpSetting {

    /**
     * 基础信息
     */
    private ImpExpSettingInfo impExpSettingInfo;

    /**
     * 自定义字段存储状态
     */
    private Integer customFieldStateChange;

    /**
     * 允许自定义导入模板
     */
    private Boolean enableAllowCustomImportTemplate;

    /**
     * 导入选项
     */
    private ImportOptionSetDto importOptionSet;

    /**
     * 启用csv格式导入
     */
    private Boolean enableImportCsv;

    /**
     * 导入前后处理
     */
    private String importAdviceBeanName;

    /**
     * 导出前后处理
     */
    private String exportAdviceBeanName;

}
