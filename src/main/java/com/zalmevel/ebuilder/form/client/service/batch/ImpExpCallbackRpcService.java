/*
 * Contract for receiving a single callback after an import.
 */
package com.zalmevel.ebuilder.form.client.service.batch;

import com.zalmevel.ebuilder.form.bean.batch.ImportCallbackDto;

public interface ImpExpCallbackRpcService {

    void importCallback(ImportCallbackDto importCallbackDto);
}
