/*
 * An id, a name and a tag, all held as strings.
 */
package com.zalmevel.ebuilder.form.base.entity.objstruct;

import lombok.Data;

@Data
public class AppStructInfoVo {

    private String id;
    private String name;
    private String tag;
}
