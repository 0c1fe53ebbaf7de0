package com.zalmevel.ebuilder.coms.ei.dto;

import lombok.Data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Events of a tree component node turned into actions: event groups by id and the click action ids. */
@Data
public class TreeActionDto {

    /**
     * Keyed by event group id. Each group holds a list of action lists.
     */
    private Map<String, List<List<Map<String, Object>>>> eventGroupMap = new HashMap<>();

    private List<String> clickActionIdList = new ArrayList<>();
}
