// Stand-in for the message-centre server's string utility (not in this repository); members as the parts use them.
package com.zalmevel.mc.util;

/** The message centre's string helpers: those of commons-lang3. */
public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
