package com.zalmevel.ebuilder.form.base.utils;

/**
 * The run mode of the program: the first active Spring profile (spring.profiles.active, from the
 * system properties or the environment), or "default" when none is set.
 */
public final class RunModeUtils {

    private RunModeUtils() {
    }

    /**
     * The system property wins over the environment variable, and a blank value counts as unset.
     * Only the first entry of a comma list is kept, trimmed: "dev, test" gives "dev".
     */
    public static String getMode() {
        String profiles = System.getProperty("spring.profiles.active");
        if (profiles == null || profiles.trim().isEmpty()) {
            profiles = System.getenv("SPRING_PROFILES_ACTIVE");
        }
        if (profiles == null || profiles.trim().isEmpty()) {
            return "default";
        }
        return profiles.split(",")[0].trim();
    }
}
