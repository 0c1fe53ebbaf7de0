/*
 * Declares no fields and carries no data; Lombok adds equals and toString.
 */
package com.zalmevel.ebuilder.form.client.service.batch.dto;

import lombok.Data;

@Data
public class DataForImportEntity {
}
