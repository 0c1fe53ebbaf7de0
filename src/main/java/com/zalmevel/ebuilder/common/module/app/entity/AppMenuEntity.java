/*
 * A menu entry of an app. It holds a name, the page it opens (page id, page type, open mode and
 * page parameters), a pid, and a list of data rights.
 */
package com.zalmevel.ebuilder.common.module.app.entity;

import com.zalmevel.common.base.entity.base.BaseEntity;
import com.zalmevel.ebuilder.common.function.right.DataRightVO;
import com.zalmevel.ebuilder.common.module.page.enums.PageType;

import lombok.Data;

import java.util.*;

@Data
public class AppMenuEntity extends BaseEntity {
    private String name;

    private String pageId;

    private PageType pageType;

    private String openMode;

    private Long pid;

    private String pageParam;

    private List<DataRightVO> rights;
}
