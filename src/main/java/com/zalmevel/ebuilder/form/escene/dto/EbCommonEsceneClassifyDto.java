/*
 * Declares a Lombok data class with no fields, so it carries no data.
 */
package com.zalmevel.ebuilder.form.escene.dto;

import lombok.Data;

@Data
public class EbCommonEsceneClassifyDto {
}
