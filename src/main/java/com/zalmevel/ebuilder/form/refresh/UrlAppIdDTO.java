/*
 * Plain data holder; Lombok's @Data generates its accessors, equals, hashCode and toString.
 */
package com.zalmevel.ebuilder.form.refresh;

import lombok.Data;

@Data
public class UrlAppIdDTO {
    private Long actionId;
    private String url;
    private String businessId;
    private Long urlAppId;
    private String pageId;
}
