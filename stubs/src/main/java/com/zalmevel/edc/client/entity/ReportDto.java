// Stand-in for ReportDto of the EDC report server (not in this repository); members as the parts use them.
package com.zalmevel.edc.client.entity;

import lombok.Data;

@Data
public class ReportDto {
    private Long id;
    private String name;
}
