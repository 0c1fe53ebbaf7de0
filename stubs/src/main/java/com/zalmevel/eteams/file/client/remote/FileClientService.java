// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.remote;

import com.zalmevel.eteams.file.client.file.FileObj;
import com.zalmevel.teams.domain.EntityType;

import java.util.List;

/** Looks up stored files. */
public interface FileClientService {
    List<FileObj> findFileObjList(List<Long> ids);

    List<FileObj> getByIds(List<Long> ids);

    /** Files uploaded for the given object of the given module. */
    List<FileObj> getFileByEntity(Long refId, EntityType entityType);
}
