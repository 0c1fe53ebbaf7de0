package com.zalmevel.ebuilder.form.view.list.service.impl.batch.datainfo;

import org.springframework.stereotype.Component;

/**
 * @description: 导出自定义表单数据文件为Excel和Word时，对路径的设置
 */
@Component
public class EbCommonExportDocumentCmd {
    /**
     * 导出自定义表单数据到word下级目录
     */
    public static final String WORD_DIR_NAME = "word";
    /**
     * 导出自定义表单数据到excel下级目录
     */
    public static final String EXCEL_DIR_NAME = "excel";
}
