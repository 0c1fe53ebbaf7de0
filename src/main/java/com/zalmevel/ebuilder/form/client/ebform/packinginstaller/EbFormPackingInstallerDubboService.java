/*
 * Interface that sets an app's system configuration, given as JSON text, on behalf of an employee
 * and returns a WeaResult.
 */
package com.zalmevel.ebuilder.form.client.ebform.packinginstaller;

import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.ebuilder.form.client.ebform.packinginstaller.entity.SetSystemConfigParam;
import com.zalmevel.ebuilder.form.client.ebform.packinginstaller.entity.SetSystemConfigResult;
import com.zalmevel.teams.domain.user.SimpleEmployee;

public interface EbFormPackingInstallerDubboService {

    /**
     * The method name starts with a capital letter, so implementations and callers must spell it
     * exactly this way.
     */
    WeaResult<SetSystemConfigResult> SetSystemConfig(SetSystemConfigParam setSystemConfigParam, SimpleEmployee employee);
}
