/*
 * Lombok-built serializable value object for one sub-import: a String export id, a sub-import
 * type, an ImportTarget, a group tag and three primitive flags that default to false and cannot be
 * null.
 */
package com.zalmevel.ebuilder.common.installer.common.bean;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.io.Serializable;

@Data
@AllArgsConstructor
@Builder
@NoArgsConstructor
@ToString
public class SubImportDetail implements Serializable {
	
	private static final long serialVersionUID = -5780724117954461787L;
	
	private String exportId;
	
	private String subImportType;
	
	private ImportTarget importTarget;
	
	private boolean esbUpdate;
	
	private boolean needMerge;
	
	private boolean existsSubInsert;
	
	private String groupTag;
}
