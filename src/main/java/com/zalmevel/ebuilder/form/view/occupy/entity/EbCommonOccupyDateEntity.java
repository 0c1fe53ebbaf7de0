/*
 * A serializable holder for a start and end Date plus a SimpleDateFormat supplied by the caller.
 * It can also expose either bound as a LocalDateTime.
 */
package com.zalmevel.ebuilder.form.view.occupy.entity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Date;

public class EbCommonOccupyDateEntity implements Serializable {

    private Date startDate;
    private Date endDate;
    /**
     * Kept only for callers to format the dates with. Nothing in this class calls it.
     */
    private SimpleDateFormat formatter;

    public Date getStartDate() {
        return startDate;
    }
    
    /**
     * jdk8 LocalDateTime
     */
    public LocalDateTime getLocalStartDate() {
        if (startDate == null) {
            return null;
        }

        Instant instant = startDate.toInstant();
        return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
    }

    public LocalDateTime getLocalEndDate() {
        if (endDate == null) {
            return null;
        }

        Instant instant = endDate.toInstant();
        return LocalDateTime.ofInstant(instant, ZoneId.systemDefault());
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public SimpleDateFormat getFormatter() {
        return formatter;
    }

    public void setFormatter(SimpleDateFormat formatter) {
        this.formatter = formatter;
    }

    public EbCommonOccupyDateEntity(Date startDate, Date endDate, SimpleDateFormat formatter) {
        this.startDate = startDate;
        this.endDate = endDate;
        this.formatter = formatter;
    }

    public EbCommonOccupyDateEntity() {
    }

}
