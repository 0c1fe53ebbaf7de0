package com.zalmevel.ebuilder.form.common.entity.association;

import lombok.Data;
import java.util.List;

@Data
public class DataAssociation {
    private Long pageNameLabelId;

    private Long id;

    private Long refObjId;

    private String associationType;

    private String order;

    private String pageName;

    private Long objId;

    private String isOpen;

    private String isDefault;

    private Long groupId;

    private Integer selected;

    private Integer thirdPartyFlag;

    private List<AssociationParams> associationParamsList;

    private Long selectLayout;

    private Long selectMobileLayout;
}
