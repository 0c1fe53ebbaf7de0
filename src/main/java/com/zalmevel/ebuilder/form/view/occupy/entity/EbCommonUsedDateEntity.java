/*
 * Pairs a date string with a flag saying whether that day is used.
 */
package com.zalmevel.ebuilder.form.view.occupy.entity;

import java.io.Serializable;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

public class EbCommonUsedDateEntity implements Serializable{
    private String date;
    private boolean used;
    
    

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public boolean getUsed() {
        return used;
    }

    public void setUsed(boolean used) {
        this.used = used;
    }

    
    public EbCommonUsedDateEntity() {
    }

    public EbCommonUsedDateEntity(String date, boolean used) {
        this.date = date;
        this.used = used;
    }

    public EbCommonUsedDateEntity(LocalDate date, boolean used) {
        // Formats the LocalDate as four-digit year, two-digit month and two-digit day joined by
        // hyphens. A null date throws NullPointerException.
        this.date = date.format(DateTimeFormatter.ofPattern("yyyy-MM-dd"));
        this.used = used;
    }

    

}
