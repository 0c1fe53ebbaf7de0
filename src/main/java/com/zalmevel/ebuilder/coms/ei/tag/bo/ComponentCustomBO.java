/*
 * Serializable holder that pairs a component id with its config string and an optional custom id;
 * the tag handlers rewrite the config in place through setConfig.
 */
package com.zalmevel.ebuilder.coms.ei.tag.bo;

import java.io.Serializable;

public class ComponentCustomBO implements Serializable {
	
	private String compId;
	private String config;
	private String customId;
	
	public String getCompId() {
		return compId;
	}
	public void setCompId(String compId) {
		this.compId = compId;
	}
	public String getConfig() {
		return config;
	}
	public void setConfig(String config) {
		this.config = config;
	}
	public String getCustomId() {
		return customId;
	}
	public void setCustomId(String customId) {
		this.customId = customId;
	}
	/**
	 * Leaves customId null.
	 */
	public ComponentCustomBO(String compId, String config) {
		this.compId = compId;
		this.config = config;
	}
	
	public ComponentCustomBO(){}
	
}
