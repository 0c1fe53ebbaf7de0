/*
 * An id and a name, both as strings, with Lombok accessors.
 */
package com.zalmevel.ebuilder.form.base.entity.list;

import lombok.Data;

@Data
public class LikeUserInfoDTO {

    private String id;
    private String name;
}
