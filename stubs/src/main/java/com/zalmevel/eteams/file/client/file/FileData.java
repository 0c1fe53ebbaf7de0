// Stand-in for the file server's client library (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.file;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/** A stored file's description and bytes. */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileData {
    private FileObj fileObj;
    private byte[] data;

    public InputStream getInputStream() {
        return new ByteArrayInputStream(data == null ? new byte[0] : data);
    }
}
