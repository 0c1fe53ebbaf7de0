/*
 * Common request fields for advice dispatch; Lombok @Data generates the accessors.
 */
package com.zalmevel.ebuilder.form.client.service.batch.dto;

import lombok.Data;

import java.io.Serializable;

@Data
public class BaseAdviceDto implements Serializable {

    private String tenantKey;

    private Long employeeId;

    /**
     * Only the text before the first colon is used as the bean name.
     */
    private String adviceBeanName;

    /**
     * When true, eventAdvice runs; otherwise dataAdvice does.
     */
    private boolean event;
}
