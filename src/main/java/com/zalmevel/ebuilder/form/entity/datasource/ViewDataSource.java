package com.zalmevel.ebuilder.form.entity.datasource;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The data source a view (tree, list ...) is configured with: source type, group (service), table
 * and the application it belongs to.
 */
@Data
@NoArgsConstructor
public class ViewDataSource implements DataSource {
    private String dsSourceType;

    private String dsGroupId;

    private String dsTableId;

    private Integer dsIsPhysical;

    private String ebAppId;

    /**
     * Leaves dsIsPhysical null, as the no-args constructor does too; only setDsIsPhysical fills
     * it.
     */
    public ViewDataSource(String dsSourceType, String dsGroupId, String dsTableId, String ebAppId) {
        this.dsSourceType = dsSourceType;
        this.dsGroupId = dsGroupId;
        this.dsTableId = dsTableId;
        this.ebAppId = ebAppId;
    }
}
