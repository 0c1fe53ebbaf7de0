/*
 * Serializable holder of one boxed Long count, returned by queryAddDataLimitRuntime; it reads null
 * until setCurrentYearCount is called.
 */
package com.zalmevel.ebuilder.form.client.ebform.data.entity;

import java.io.Serializable;

public class AddDataLimitRuntimeDTO implements Serializable {
    private Long currentYearCount;

    public Long getCurrentYearCount() {
        return currentYearCount;
    }

    public void setCurrentYearCount(Long currentYearCount) {
        this.currentYearCount = currentYearCount;
    }
}
