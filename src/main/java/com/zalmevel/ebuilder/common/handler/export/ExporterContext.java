/*
 * Empty Lombok @Data holder; with no fields it carries no state.
 */
package com.zalmevel.ebuilder.common.handler.export;

import lombok.Data;

@Data
public class ExporterContext {
}
