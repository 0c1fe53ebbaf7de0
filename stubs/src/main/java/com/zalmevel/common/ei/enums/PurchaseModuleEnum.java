/*
 * Stand-in for the platform export-import (ei) library: PurchaseModuleEnum, written from its callers in this repository.
 */
package com.zalmevel.common.ei.enums;

public enum PurchaseModuleEnum {
}
