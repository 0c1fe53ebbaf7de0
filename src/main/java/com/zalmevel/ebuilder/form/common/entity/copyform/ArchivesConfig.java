/*
 * Lombok data bean that groups the forms to copy with an app id, a copy task id and an untyped
 * object-id map.
 */
package com.zalmevel.ebuilder.form.common.entity.copyform;

import lombok.Data;

import java.util.List;
import java.util.Map;

@Data
public class ArchivesConfig {
    private List<ArchiveCopyItem> forms;

    private String appid;

    private String copyTaskId;

    private Map<Object, Object> ebdfObjIdMap;
}
