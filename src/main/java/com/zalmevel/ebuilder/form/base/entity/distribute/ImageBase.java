/*
 * Holds an image string together with its name and type, all as plain text.
 */
package com.zalmevel.ebuilder.form.base.entity.distribute;

import lombok.Data;

@Data
public class ImageBase {

    private String imgStr;
    private String name;
    private String type;
}
