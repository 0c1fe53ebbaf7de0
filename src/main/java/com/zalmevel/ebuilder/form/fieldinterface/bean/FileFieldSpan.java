package com.zalmevel.ebuilder.form.fieldinterface.bean;

import lombok.Data;

@Data
public class FileFieldSpan {
    // AUTOFILLED
    private String src;

    private String fileExtendName;

    private String downloadSrc;

    private String id;

    private String type;

    private String name;
}
