/*
 * Holds one @-mention inside a comment: the mentioned object's id, name and EntryType, an index,
 * the owning comment's id and the tenant. Null fields are left out of the JSON. The three Long ids
 * are written as strings through ToStringSerializer, so JavaScript clients, which read JSON
 * numbers as doubles, get ids above 2^53 without rounding.
 */
package com.zalmevel.ebuilder.form.common.entity.comment;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.zalmevel.ebuilder.form.common.utils.EntryType;

import java.io.Serializable;

@JsonInclude(JsonInclude.Include.NON_NULL)
public class CommentAtLink implements Serializable{
	private static final long serialVersionUID = 7643758333293769942L;
	
	private Long id;
	/**
	 * 租户key
	 */
	private String tenantKey;
	/**
	 * atObjId and atObjName both describe the mentioned target; only the id needs the string
	 * serializer because the name is already text.
	 */
	private Long atObjId;
	private String atObjName;
	private EntryType atType;
	private Integer atIndex;
	/**
	 * Links the mention back to its comment; serialized as a string like the other ids.
	 */
	private Long commentId;
	
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getTenantKey() {
		return tenantKey;
	}
	public void setTenantKey(String tenantKey) {
		this.tenantKey = tenantKey;
	}
	public EntryType getAtType() {
		return atType;
	}
	public void setAtType(EntryType atType) {
		this.atType = atType;
	}
	public Integer getAtIndex() {
		return atIndex;
	}
	public void setAtIndex(Integer atIndex) {
		this.atIndex = atIndex;
	}
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getCommentId() {
		return commentId;
	}
	public void setCommentId(Long commentId) {
		this.commentId = commentId;
	}
	
	@JsonSerialize(using = ToStringSerializer.class)
	public Long getAtObjId() {
		return atObjId;
	}
	public void setAtObjId(Long atObjId) {
		this.atObjId = atObjId;
	}
	public String getAtObjName() {
		return atObjName;
	}
	public void setAtObjName(String atObjName) {
		this.atObjName = atObjName;
	}
}
