package com.zalmevel.ebuilder.form.common.remind;

/**
 * Whom a form remind goes to: employees, external users, departments, groups, the people in a form
 * field, posts, part-time jobs, grades, roles, companies, or the people of a comment.
 */
public enum EbuilderRemindTypeEnum {
    user, external, dept, group, formField, post, partTime, grade, role, company, comment
}
