/*
 * A tree node with a title, content and leaf flag, and a list of AppFormInfo children.
 */
package com.zalmevel.ebuilder.form.base.entity.app;

import java.util.List;

import lombok.Data;

@Data
public class AppInfo {

    private List<AppFormInfo> children;
    private String content;
    private Long id;
    private Boolean leaf;
    private String title;
}
