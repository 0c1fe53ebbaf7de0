/*
 * Declares no fields, so it carries no state beyond its class.
 */
package com.zalmevel.ebuilder.form.client.entity.obj;

import lombok.Data;

@Data
public class EBObjInfo {
}
