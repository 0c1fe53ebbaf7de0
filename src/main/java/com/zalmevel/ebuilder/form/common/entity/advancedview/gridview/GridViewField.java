/*
 * Has no fields, so the equals generated by @Data holds for any two instances.
 */
package com.zalmevel.ebuilder.form.common.entity.advancedview.gridview;

import lombok.Data;

@Data
public class GridViewField {
}
