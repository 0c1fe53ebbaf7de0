/*
 * Stand-in for the platform UI component library (table, browser, search, permission): BrowserEntity, written from its callers in this repository.
 */
package com.zalmevel.common.component.browser.entity;

import com.fasterxml.jackson.annotation.JsonProperty;
import lombok.Data;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One resolved browser value: its id and display content.
 */
@Data
public class BrowserEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String dataId;
    private String content;
    private String _entityType;
    private HashMap<String, Object> custom;
    /** The key of the data (field) the value was resolved for. */
    private String dataKey;
    /** The picture shown with the value (e.g. a person's avatar). */
    private String avatar;

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    /** A numeric id, kept as its text. */
    public void setId(Long id) {
        this.id = id == null ? null : String.valueOf(id);
    }
}
