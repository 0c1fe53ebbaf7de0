/*
 * Service contract for permission request logs: listing a file's logs as JSON, and rerunning a
 * logged check for debugging.
 */
package com.zalmevel.ebuilder.form.fileright;

import com.zalmevel.ebuilder.form.base.service.EbBaseService;
import com.zalmevel.ebuilder.form.core.dao.fileright.po.FileRightRequestPO;
import com.zalmevel.teams.security.user.User;

public interface FileRightRequestService extends EbBaseService<FileRightRequestPO> {
    // 获取当前用户 附件的鉴权情况
    String  getCurFileRightInfo( Long fileId,User user);

    FileRightContext preview(User user, Long fileId, Long logId);
}
