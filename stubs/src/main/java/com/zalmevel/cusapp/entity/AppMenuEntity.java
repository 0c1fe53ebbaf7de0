// Stand-in for AppMenuEntity of the custom-app server (not in this repository); members as the parts use them.
package com.zalmevel.cusapp.entity;

import lombok.Data;

/** A menu of a custom app. */
@Data
public class AppMenuEntity {
    private Long id;
    private Long appId;
    private Long parentId;
    private String name;
    private String module;
    private String tenantKey;
    /** The page the menu opens and the parameters it passes to it (JSON). */
    private String pageId;
    private String pageParam;
}
