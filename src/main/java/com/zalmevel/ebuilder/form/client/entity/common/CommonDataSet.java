package com.zalmevel.ebuilder.form.client.entity.common;

import java.io.Serializable;

import lombok.Data;

/**
 * A data set as the view components take it: the id of the source (a form object), its type
 * (FORM, ...), its group (the application), its name and its application.
 */
@Data
public class CommonDataSet implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    private String type;

    /**
     * groupId and appId are text while id is a number, so convert before matching them.
     */
    private String groupId;

    private String text;

    private String appId;
}
