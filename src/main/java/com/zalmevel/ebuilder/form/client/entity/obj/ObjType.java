/*
 * Public String constants, each equal to its own name, such as archive = "archive"; the class has
 * no state or methods beyond these literals.
 */
package com.zalmevel.ebuilder.form.client.entity.obj;

import java.io.Serializable;

public class ObjType implements Serializable {
    public static final String special = "special";

    public static final String editview = "editview";

    // 集成
    public static final String interWork = "interWork";

    public static final String tempHide = "tempHide";
    // 存档
    public static final String archive = "archive";

    //存档xml
    public static final String archiveXml = "archiveXml";

}
