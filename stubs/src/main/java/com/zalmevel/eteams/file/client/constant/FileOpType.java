// Stand-in for FileOpType of the eteams file server client (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.constant;

public enum FileOpType {
    delete, download, downloadDoc, edit, preview, print, printDoc, rename, reupload, upload;
}
