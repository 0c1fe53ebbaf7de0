/*
 * A group with an id, object id, show order and third-party flag; its groupName is typed only as
 * Object.
 */
package com.zalmevel.ebuilder.form.base.request.association;

import lombok.Data;

@Data
public class AssociationGroupVO {

    private Object groupName;
    private String id;
    private Long objId;
    private Integer showOrder;
    private Integer thirdPartyFlag;
}
