/*
 * Mind map settings of a form object's page: the name and its label, whether the root shows, and
 * the default expand depth.
 */
package com.zalmevel.ebuilder.form.common.entity.mindmap;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;

@Data
public class Mindmap extends EBBaseEntity {
    private Long mindmapNameLabelId;

    private String name;

    private Integer thirdPartyFlag;

    private Long objId;

    private Long pageId;

    private Integer isshowroot;

    private Integer defaultexpenddepth;
}
