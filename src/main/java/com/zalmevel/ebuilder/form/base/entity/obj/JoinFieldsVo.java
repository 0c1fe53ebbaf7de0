/*
 * Two field ids, field1 and field2, under an id of their own.
 */
package com.zalmevel.ebuilder.form.base.entity.obj;

import lombok.Data;

@Data
public class JoinFieldsVo {

    private Long field1;
    private Long field2;
    private Long id;
}
