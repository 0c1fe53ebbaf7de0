/*
 * A list button action: its id, type, events and whether deletion is disabled.
 */
package com.zalmevel.ebuilder.form.sdk.vo;

import lombok.Data;
import java.util.List;

@Data
public class NListButtonActionVo {
    private String type;

    private Boolean disableDelete;

    private List<NListButtonActionEventVo> events;

    private String id;
}
