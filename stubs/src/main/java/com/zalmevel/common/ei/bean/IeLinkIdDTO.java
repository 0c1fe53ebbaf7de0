/*
 * Stand-in for the platform export-import (ei) library: IeLinkIdDTO, written from its callers in this repository.
 */
package com.zalmevel.common.ei.bean;

import lombok.Data;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * A column of a row that holds ids of other tables, to be replaced by the new ids on import.
 */
@Data
public class IeLinkIdDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String serviceName;
    private String tableService;
    private String tableName;
    private String fieldName;
    private List<IeLinkIdDetailDTO> ieLinkIdDetail;
    private List<IeSpecialLink> ieSpecialLinks;
    private Map<String, Object> relationChange;
}
