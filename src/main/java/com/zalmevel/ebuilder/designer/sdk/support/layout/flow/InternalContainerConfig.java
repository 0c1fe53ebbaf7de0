package com.zalmevel.ebuilder.designer.sdk.support.layout.flow;

/** Config of an internal container of a layout component (a canvas node). */
public class InternalContainerConfig extends BaseConfig {
}
