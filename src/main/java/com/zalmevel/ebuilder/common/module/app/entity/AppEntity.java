package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.module.app.enums.Scope;

import lombok.Data;

@Data
public class AppEntity extends BaseEntity {
    private String name;

    private Long nameLabelId;

    private String shortName;

    private String description;

    private String iconPath;

    private Long folder;

    private Scope scope;

    private String coverType;

    private String coverPath;

    private Long orgId;

    /**
     * Holds AppType codes: 1 is an ordinary app and 2 a sub app. AppType.of gives null for any
     * other value.
     */
    private Integer appType;

    private Long parentId;

    /** Tag shown with the app in the object-structure view. */
    private String tag;

    /** Folder of the app's ecode (front-end code) files; -1 or null when it has none. */
    private Long ecodeId;

    /** Version of the app's ecode (3 = the merged-file version). */
    private Integer ecodeVersion;

    /** License module code the app belongs to (checked by the license filter). */
    private String licenseCode;
}
