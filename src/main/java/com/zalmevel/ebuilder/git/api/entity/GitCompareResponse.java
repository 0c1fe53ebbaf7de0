/*
 * A compare result: one commit, the list of commits, and a Diff for each changed file, plus
 * GitLab's timeout and same-ref flags.
 */
package com.zalmevel.ebuilder.git.api.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import lombok.Data;

import java.util.List;

/** GitLab compare / commit diff answer, read with Jackson (unknown keys ignored). */
@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class GitCompareResponse {

    private GitCommitResponse commit;

    private List<GitCommitResponse> commits;

    private List<Diff> diffs;

    private Boolean compare_timeout;

    private Boolean compare_same_ref;

    @Data
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Diff {

        /**
         * Paths before and after the change; the flags below mark new, renamed and deleted files.
         */
        private String old_path;

        private String new_path;

        private String diff;

        private Boolean new_file;

        private Boolean renamed_file;

        private Boolean deleted_file;
    }
}
