package com.zalmevel.ebuilder.form.common.entity.layout.pagelayout;

import lombok.Data;
import com.zalmevel.ebuilder.form.common.base.entity.EBBaseEntity;
import java.sql.Timestamp;
import java.util.Date;

@Data
public class PageLayout extends EBBaseEntity {
    private Long pageId;

    private Long objId;

    private String layoutName;

    private String layoutDescribe;

    /** The terminal the layout is for: a TerminalType name (PC, MOBILE). */
    private String terminalType;

    private Boolean isDefault;

    /** The creation time, as a timestamp. */
    @Override
    public Timestamp getCreateTime() {
        Date time = super.getCreateTime();
        // A null time stays null, and a Date that is already a Timestamp is cast. Any other Date
        // is copied into a new Timestamp with the same milliseconds.
        return time == null || time instanceof Timestamp ? (Timestamp) time : new Timestamp(time.getTime());
    }
}
