/*
 * Empty data class: no properties, only the Lombok-generated object methods.
 */
package com.zalmevel.ebuilder.form.remote.pojo.dto;

import lombok.Data;

@Data
public class EbCommonEBRestIdNameDto {
}
