// Stand-in for RemoteEditorTemplateService of the editor server (not in this repository); members as the parts use them.
package com.zalmevel.editor.remote;

import java.util.List;

public interface RemoteEditorTemplateService {
    List<Long> getFileIds(Long businessId);
}
