package com.zalmevel.ebuilder.designer.api.rest.dto;

import lombok.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Export of the layouts of pages: the pages asked for and, in the answer, their exported data. */
@Data
public class ExportDto implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The list and the map start empty, not null, so a new export can be filled without null
     * checks.
     */
    private List<Long> pageIds = new ArrayList<>();

    private String tenantKey;

    private Long userId;

    /** Exported rows by table name. */
    private Map<String, List<Map<String, Object>>> data = new HashMap<>();
}
