// Stand-in for BatchExportRest of the platform common library (common.batch) (not in this repository); members as the parts use them.
package com.zalmevel.common.batch.rest;

public interface BatchExportRest {
}
