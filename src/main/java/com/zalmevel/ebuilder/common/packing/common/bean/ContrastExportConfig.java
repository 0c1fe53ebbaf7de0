/*
 * Contrast export config bean that declares no fields of its own.
 */
package com.zalmevel.ebuilder.common.packing.common.bean;

import lombok.Data;

@Data
public class ContrastExportConfig {
}
