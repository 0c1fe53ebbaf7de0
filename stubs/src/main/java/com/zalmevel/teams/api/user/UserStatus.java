// Stand-in for the platform's teams user directory: the status of an account.
package com.zalmevel.teams.api.user;

public enum UserStatus {
    normal, unavailable
}
