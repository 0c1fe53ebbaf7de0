/*
 * Declares one lookup that maps a SimpleEmployee to a list of App beans.
 */
package com.zalmevel.ebuilder.teams.etform.table.app;

import com.zalmevel.ebuilder.teams.etform.table.app.bean.App;
import com.zalmevel.teams.domain.user.SimpleEmployee;

import java.util.List;

public interface AppClientService {
	
	List<App> getApps(SimpleEmployee employee);

	
}
