/*
 * A tree node with a title, object name, content and leaf flag; its children are loose key-value
 * maps.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import java.util.List;
import java.util.Map;

import lombok.Data;

@Data
public class ObjFields {

    private List<Map<String, Object>> children;
    private String content;
    private Long id;
    private Boolean leaf;
    private String objName;
    private String title;
}
