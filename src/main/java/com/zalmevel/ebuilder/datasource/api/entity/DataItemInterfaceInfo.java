/*
 * Empty Lombok data class; it declares no fields and holds nothing.
 */
package com.zalmevel.ebuilder.datasource.api.entity;

import lombok.Data;

@Data
public class DataItemInterfaceInfo {
}
