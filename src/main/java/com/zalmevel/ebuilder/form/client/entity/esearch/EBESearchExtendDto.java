/*
 * Settings for extending a search index: the full-search switch and its title, an index template,
 * a key, a module flag, the source and further extending objects.
 */
package com.zalmevel.ebuilder.form.client.entity.esearch;

import java.util.List;

import lombok.Data;

@Data
public class EBESearchExtendDto {

    private Boolean enableFullSearch;
    private List<EBESearchExtendObj> extendObjs;
    private String fullSearchTitle;
    private String indexTemplate;
    private String key;
    private String moduleFlag;
    private EBESearchExtendObj sourceCfg;
}
