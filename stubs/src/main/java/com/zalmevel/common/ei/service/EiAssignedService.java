/*
 * Stand-in for the platform export-import (ei) library: EiAssignedService, written from its callers in this repository.
 */
package com.zalmevel.common.ei.service;

public interface EiAssignedService {
}
