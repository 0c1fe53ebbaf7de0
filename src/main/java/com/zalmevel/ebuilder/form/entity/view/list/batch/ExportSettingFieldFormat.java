package com.zalmevel.ebuilder.form.entity.view.list.batch;

import lombok.Data;

@Data
public class ExportSettingFieldFormat {
    private Long objId;
}
