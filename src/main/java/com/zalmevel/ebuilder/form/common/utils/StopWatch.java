package com.zalmevel.ebuilder.form.common.utils;

/**
 * Spring's stop watch under the form service's name.
 */
public class StopWatch extends org.springframework.util.StopWatch {

    public StopWatch() {
        super();
    }

    public StopWatch(String id) {
        super(id);
    }
}
