/*
 * Serializable holder for one piece of index-building content, with optional extra query fields
 * given as string key and value pairs. The constructors differ only in which fields they set.
 * extQuery stays null unless a map is given, and that map is stored as passed, not copied.
 */
package com.zalmevel.ebuilder.form.remote.esearch.entity;

import java.io.Serializable;
import java.util.Map;

public class EBESearchBuildDataDto implements Serializable {
    //构建语料
    private String content;
    //额外查询字段
    private Map<String, String> extQuery;

    public EBESearchBuildDataDto() {

    }

    public EBESearchBuildDataDto(String content) {
        this.content = content;

    }

    public EBESearchBuildDataDto(String content, Map<String, String> extQuery) {
        this.content = content;
        this.extQuery = extQuery;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Map<String, String> getExtQuery() {
        return extQuery;
    }

    public void setExtQuery(Map<String, String> extQuery) {
        this.extQuery = extQuery;
    }
}
