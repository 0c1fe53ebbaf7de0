package com.zalmevel.ebuilder.form.core.dao.batch.enums;

public enum ExportTemplateTypeEnum {
    style, custom;
}
