// Stand-in for the file server's client library (stored file description) (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.file;

import com.zalmevel.teams.domain.EntityType;
import lombok.Data;

import java.util.HashMap;
import java.util.Map;

@Data
public class FileObj {
    private Long id;
    private Long fileid;
    private String name;
    private Map<String, Object> map = new HashMap<>();
    /** The id of the thing the file belongs to, and its module. */
    private Long refId;
    private EntityType module;
    private Long uploadEmployeeId;
    private String contentType;
    private String tenantKey;

    /** Whether the file is a picture (by its content type, else by its name). */
    public boolean isImage() {
        if (contentType != null && !contentType.isEmpty()) {
            return contentType.toLowerCase().startsWith("image/");
        }
        String lower = name == null ? "" : name.toLowerCase();
        return lower.matches(".*\\.(png|jpe?g|gif|bmp|webp|svg|ico|tiff?)$");
    }
}
