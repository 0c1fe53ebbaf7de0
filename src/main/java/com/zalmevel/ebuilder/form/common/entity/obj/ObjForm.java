/*
 * Custom config of a form object as a two-level map, from a key to a map of settings.
 */
package com.zalmevel.ebuilder.form.common.entity.obj;

import lombok.Data;
import java.util.Map;

@Data
public class ObjForm {
    private Map<String, Map<String, Object>> customConfig;
}
