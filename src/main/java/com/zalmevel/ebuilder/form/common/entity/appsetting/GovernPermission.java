/*
 * Serializable permission options for governance: a string rightType and two Integer switches, for
 * shared deletion and downward control, under a Long id. The accessors read and write fields
 * directly. Jackson omits null options, ignores unknown fields and writes id as a string.
 */
package com.zalmevel.ebuilder.form.common.entity.appsetting;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class GovernPermission implements Serializable {


	/**
	 * Fixed stream version for Java serialization of this class.
	 */
	private static final long serialVersionUID = 1632636891645L;

	@JsonSerialize(using= ToStringSerializer.class)
	private Long id;
	/**
	 * Kept as a free-form string; nothing here restricts its values.
	 */
	private String rightType;
	/**
	 * Boxed, so both switches can be null and are then left out of the JSON.
	 */
	private Integer isDeleteShare;
	private Integer isControlDown;

	public static long getSerialVersionUID() {
		return serialVersionUID;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getRightType() {
		return this.rightType;
	}

	public void setRightType(String rightType) {
		this.rightType = rightType;
	}

	public Integer getIsDeleteShare() {
		return this.isDeleteShare;
	}

	public void setIsDeleteShare(Integer isDeleteShare) {
		this.isDeleteShare = isDeleteShare;
	}

	public Integer getIsControlDown() {
		return this.isControlDown;
	}

	public void setIsControlDown(Integer isControlDown) {
		this.isControlDown = isControlDown;
	}
}
