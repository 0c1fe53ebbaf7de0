/*
 * Holds the import options for added records and for updated records of one object; Lombok
 * generates accessors, and equality also compares the inherited request fields.
 */
package com.zalmevel.ebuilder.form.base.entity.impExp;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.core.domain.batch.ImportOptionEntity;
import com.zalmevel.ebuilder.form.entity.base.BaseRequest;
import lombok.Data;
import lombok.EqualsAndHashCode;

import javax.validation.constraints.NotNull;

@Data
@EqualsAndHashCode(callSuper = true)
public class ImportOptionSetDto extends BaseRequest {

	private ImportOptionEntity addOption;

	private ImportOptionEntity updateOption;

	/**
	 * Written to JSON as a string so long ids keep full precision; validation rejects a null
	 * value.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	@NotNull
	private Long objId;
}
