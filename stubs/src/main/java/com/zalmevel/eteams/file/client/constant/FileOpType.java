// Stand-in for FileOpType of the eteams file server client (not in this repository); members as the parts use them.
package com.zalmevel.eteams.file.client.constant;

/** Operations on a stored file that rights are checked for. */
public enum FileOpType {
    preview, download, upload, edit, delete, rename, reupload, print, downloadDoc, printDoc
}
