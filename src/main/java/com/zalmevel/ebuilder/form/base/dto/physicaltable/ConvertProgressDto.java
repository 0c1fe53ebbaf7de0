/*
 * Serializable holder for a single progress value, kept as a String and read or written only
 * through its getter and setter.
 */
package com.zalmevel.ebuilder.form.base.dto.physicaltable;

import java.io.Serializable;

public class ConvertProgressDto implements Serializable {

    private String progress;

    public String getProgress() {
        return progress;
    }

    public void setProgress(String progress) {
        this.progress = progress;
    }


}
