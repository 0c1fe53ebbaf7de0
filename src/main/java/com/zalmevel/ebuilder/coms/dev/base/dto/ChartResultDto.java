package com.zalmevel.ebuilder.coms.dev.base.dto;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Data of a chart: its rows and, for paged charts, the total row count. */
@Data
@NoArgsConstructor
public class ChartResultDto {

    private List<Map<String, Object>> datas = new ArrayList<>();

    /**
     * This stays null unless set; the one-argument constructor leaves it null.
     */
    private Integer total;

    public ChartResultDto(List<Map<String, Object>> datas) {
        // The given list replaces the default empty list, so a null argument leaves datas null.
        this.datas = datas;
    }
}
