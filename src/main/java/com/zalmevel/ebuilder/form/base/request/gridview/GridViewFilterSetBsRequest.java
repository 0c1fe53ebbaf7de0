/*
 * No fields are declared here, so every instance equals every other.
 */
package com.zalmevel.ebuilder.form.base.request.gridview;

import lombok.Data;

@Data
public class GridViewFilterSetBsRequest {
}
