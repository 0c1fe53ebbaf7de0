package com.zalmevel.ebuilder.coms.ei.handler;

/**
 * Export / import handler of the chart components; each chart type (package handler.chart) is a
 * subclass naming its component type.
 */
public abstract class Chart extends AbstractComponentHandler {
}
