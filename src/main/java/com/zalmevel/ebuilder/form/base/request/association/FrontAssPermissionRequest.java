/*
 * An object id with the list of AssociationPermissionRequest entries that go with it.
 */
package com.zalmevel.ebuilder.form.base.request.association;

import java.util.List;

import lombok.Data;

@Data
public class FrontAssPermissionRequest {

    private Long objId;
    private List<AssociationPermissionRequest> permissions;
}
