package com.zalmevel.ebuilder.form.bean.ebform.entity;

import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.Map;

/**
 * The outcome of a check or a long task: whether it passed, the message to show and any data
 * (progress, limits ...) that goes with it.
 */
@Data
@NoArgsConstructor
public class StatusMsg {
    /**
     * Boxed, so it stays null after the no-arg constructor. Test it with Boolean.TRUE.equals.
     */
    private Boolean status;

    private String msg;

    /**
     * Raw map, so its entries are untyped.
     */
    private Map data;

    public StatusMsg(Boolean status) {
        this.status = status;
    }

    public StatusMsg(Boolean status, String msg) {
        this.status = status;
        this.msg = msg;
    }

    public StatusMsg(Boolean status, String msg, Map data) {
        this.status = status;
        this.msg = msg;
        this.data = data;
    }
}
