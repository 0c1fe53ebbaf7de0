package com.zalmevel.ebuilder.form.multiphysical;

import java.util.List;
import lombok.Data;

/**
 * The physical sub tables a list can use when a form's data spreads over several tables.
 */
@Data
public class ListMultiTableVO {

    private Integer multiPhysicalTableNum;

    private List<ListFormTableVO> formTables;

    @Data
    public class ListFormTableVO {

        private Long id;

        private String name;
    }
}
