// Stand-in for the platform's security library (teams): its StringUtils, the commons-lang3 one.
package com.zalmevel.teams.security;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
