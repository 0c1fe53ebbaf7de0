/*
 * Serializable view-creation request with Lombok accessors; name and describe are typed Object, so
 * any value shape fits, and package-private editableView still gets accessors.
 */
package com.zalmevel.ebuilder.form.view.list.entity;

import com.zalmevel.ebuilder.form.common.entity.list.enums.EditableListMultiNlistTypeEnum;
import lombok.Data;

import java.io.Serializable;

@Data
public class EbCommonCreateViewRequest implements Serializable {

    private Long id;
    private Long objId;
    private Object name;
    private Object describe;
    private Integer thirdPartyFlag;
    boolean editableView;
    private EditableListMultiNlistTypeEnum multiNlistType;

}
