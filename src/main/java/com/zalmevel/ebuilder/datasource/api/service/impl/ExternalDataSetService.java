package com.zalmevel.ebuilder.datasource.api.service.impl;

import org.springframework.stereotype.Service;

/**
 * The EXTERNALDATASET data source (data sets defined over external databases). No part of the
 * program defines such data sets, so each call is refused (see DataServiceParentImpl).
 */
@Service("externalDataSetService")
public class ExternalDataSetService extends DataServiceParentImpl {
}
