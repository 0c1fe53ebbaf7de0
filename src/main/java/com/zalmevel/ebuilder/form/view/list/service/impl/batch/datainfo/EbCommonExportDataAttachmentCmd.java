/*
 * Supplies the "/" path separator and the attachment directory name for exports; the name starts
 * as a Chinese default and is replaced at bean initialisation by a localized label.
 */
package com.zalmevel.ebuilder.form.view.list.service.impl.batch.datainfo;

import com.zalmevel.common.i18n.label.SystemEnv;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

/**
 * @description: 导出自定义表单数据的附件目录配置
 */
@Component
public class EbCommonExportDataAttachmentCmd {

    public static String ATTACHMENT_DIR_NAME = "附件";

    public static final String PATH_SEPARATOR = "/";

    @PostConstruct
    public void init() {
        ATTACHMENT_DIR_NAME = SystemEnv.getHtmlLabelName(135126L, "附件");
    }
}
