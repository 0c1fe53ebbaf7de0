/*
 * Declares one permission check; returning true stops FileRightHandler's chain.
 */
package com.zalmevel.ebuilder.form.fileright;

public interface FileRightProcess {
    boolean process(FileRightContext context);
}
