package com.zalmevel.ebuilder.form.client.entity.esearch;

import com.zalmevel.ebuilder.form.client.entity.esearch.EBESearchExtendObj;

import lombok.Data;

@Data
public class EBESearchExtendDto {

    private Boolean enableFullSearch;
    private String extendObjs;
    private String fullSearchTitle;
    private String indexTemplate;
    private String key;
    private String moduleFlag;
    private EBESearchExtendObj sourceCfg;
}
