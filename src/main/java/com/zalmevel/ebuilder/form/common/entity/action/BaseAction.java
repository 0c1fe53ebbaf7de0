package com.zalmevel.ebuilder.form.common.entity.action;

import com.alibaba.fastjson.JSON;
import com.zalmevel.common.base.entity.base.BaseEntity;
import java.io.Serializable;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * Base of the actions of lists, list fields and buttons (an entity with id, tenant and audit fields): its name and description, what it
 * does (action type, the url it opens as a JSON config, the field the url is read from, its
 * params and how they are parsed) and the texts of its confirmation dialog.
 */
@Data
@EqualsAndHashCode(callSuper = true)
public class BaseAction extends BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String desc;

    private String actionType;

    private String url;

    private Long urlFieldId;

    private String params;

    private Integer parseType;

    private String confirmTitle;

    private String confirmContent;

    private String confirmTrue;

    private String confirmFalse;

    /** A copy of this action (of its own class) that shares nothing with it. */
    public BaseAction deepCopy() {
        // The copy uses the runtime class, so a ButtonAction copies as a ButtonAction with its own
        // fields. Only fields that JSON sees are copied.
        return JSON.parseObject(JSON.toJSONString(this), getClass());
    }
}
