/*
 * Stand-in for the platform export-import (ei) library: EiSpringBeanBridge, written from its callers in this repository.
 */
package com.zalmevel.common.ei.map.bridge;

public class EiSpringBeanBridge {
}
