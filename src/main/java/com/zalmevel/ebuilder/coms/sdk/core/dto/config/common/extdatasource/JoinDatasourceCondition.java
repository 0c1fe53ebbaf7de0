package com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.extdatasource;

import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.QueryField;
import com.zalmevel.ebuilder.coms.sdk.core.dto.config.common.Dataset;
import lombok.AllArgsConstructor;
import lombok.Data;

/** One join condition: main dataset field = sub (joined) dataset field. */
@Data
public class JoinDatasourceCondition {

    private QueryField mainField;

    private QueryField subField;

    /**
     * The condition as the data service joins on it: the key of the main field in the main
     * dataset's rows (short key for grouped datasets, else name) and the name of the sub field.
     */
    public DsJoinCondition toDsJoinCondition(Dataset mainDataset) {
        // Grouped means the main dataset has a non-empty dataGroupConfig; rows of such a dataset
        // are keyed by short key.
        boolean grouped = mainDataset != null && mainDataset.getDataGroupConfig() != null && !mainDataset.getDataGroupConfig().isEmpty();
        // With name "amount" and short key "f3": grouped gives "f3", not grouped gives "amount". A
        // grouped field without a short key falls back to its name. A null field gives a null key.
        String main = mainField == null ? null : (grouped && mainField.getShortKey() != null ? mainField.getShortKey() : mainField.getName());
        String sub = subField == null ? null : subField.getName();
        return new DsJoinCondition(main, sub);
    }

    /** A join condition by field keys. */
    @Data
    @AllArgsConstructor
    public static class DsJoinCondition {

        private String mainField;

        private String subField;
    }
}
