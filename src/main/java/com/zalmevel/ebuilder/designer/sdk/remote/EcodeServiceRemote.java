package com.zalmevel.ebuilder.designer.sdk.remote;

import com.zalmevel.ecode.api.dto.FolderDto;

/** The e-code store of page source code: one folder (project) per page layout. */
public interface EcodeServiceRemote {

    /**
     * Answers null when no folder is found.
     */
    FolderDto query(FolderDto folder);

    /**
     * Answers the id of the new folder.
     */
    Long create(FolderDto folder, boolean ignoreCheck);

    void update(FolderDto folder, boolean ignoreCheck);
}
