/*
 * A list id and string ids, for a delete permission request.
 */
package com.zalmevel.ebuilder.form.view.list.request;

import lombok.Data;
import java.util.List;

@Data
public class EbCommonDeletePermissionRequest {
    private Long listId;

    private List<String> ids;
}
