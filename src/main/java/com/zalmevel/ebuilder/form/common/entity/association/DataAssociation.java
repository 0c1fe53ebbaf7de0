/*
 * Links object objId to object refObjId as a page: its name with label id, type, view type,
 * layouts for PC and mobile, order and group, plus markers kept as strings (isOpen, isDefault) or
 * integers (selected, opened).
 */
package com.zalmevel.ebuilder.form.common.entity.association;

import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import lombok.Data;
import java.util.List;

@Data
public class DataAssociation extends EBBaseEntity {
    private Long pageNameLabelId;

    private Long refObjId;

    private String associationType;

    private Integer order;

    private String pageName;

    private Long objId;

    private String isOpen;

    private String isDefault;

    private Long groupId;

    private Integer selected;

    private Integer thirdPartyFlag;

    /**
     * EBBaseEntity.convert rebuilds this nested list through JSON, so a converted copy gets new
     * AssociationParams objects.
     */
    private List<AssociationParams> associationParamsList;

    private Long selectLayout;

    private Long selectMobileLayout;

    private Long appId;

    private String applicable;

    private String dataSourcePageName;

    private String pageId;

    private String pageType;

    private Integer pageViewType;

    private String showLayout;

    private Integer systemLevel;

    private Long dataId;

    private Integer opened;
}
