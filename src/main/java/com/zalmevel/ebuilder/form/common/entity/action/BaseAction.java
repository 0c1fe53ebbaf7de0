package com.zalmevel.ebuilder.form.common.entity.action;

import java.io.Serializable;
import lombok.Data;

/**
 * Base of the actions of lists and list fields: the action's id.
 */
@Data
public class BaseAction extends com.zalmevel.common.base.entity.base.BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;
}
