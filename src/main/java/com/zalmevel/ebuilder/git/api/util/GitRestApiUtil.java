/*
 * Wraps a Git server's REST API as static calls. Each operation has a private do-method that
 * builds the URL from a GitRestApiUriEnum pattern through format, adds the PRIVATE-TOKEN header
 * and sends the request through HttpClientUtil. Most operations also have two public callers that
 * check the status and body and parse the JSON with the shared objectMapper. The plain caller
 * returns the parsed entity on success, or null, an empty list or false on failure; the
 * WithMessage caller wraps the same outcome in WeaResult and uses the raw response body as the
 * failure message. configCheck calls checkGitLabUserGroupPermission second, to validate a token
 * and then group access.
 */
package com.zalmevel.ebuilder.git.api.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zalmevel.common.base.entity.result.WeaResult;
import com.zalmevel.common.i18n.label.SystemEnv;
import com.zalmevel.ebuilder.git.api.entity.GitBaseRequest;
import com.zalmevel.ebuilder.git.api.entity.GitBranchRequest;
import com.zalmevel.ebuilder.git.api.entity.GitBranchResponse;
import com.zalmevel.ebuilder.git.api.entity.GitCommitDiffRequest;
import com.zalmevel.ebuilder.git.api.entity.GitCommitRequest;
import com.zalmevel.ebuilder.git.api.entity.GitCommitResponse;
import com.zalmevel.ebuilder.git.api.entity.GitCompareRequest;
import com.zalmevel.ebuilder.git.api.entity.GitCompareResponse;
import com.zalmevel.ebuilder.git.api.entity.GitDownloadRepositoryRequest;
import com.zalmevel.ebuilder.git.api.entity.GitMRCreateRequest;
import com.zalmevel.ebuilder.git.api.entity.GitMRCreateResponse;
import com.zalmevel.ebuilder.git.api.entity.GitMRMergeRequest;
import com.zalmevel.ebuilder.git.api.entity.GitMRMergeResponse;
import com.zalmevel.ebuilder.git.api.entity.GitProjectInitBranchRequest;
import com.zalmevel.ebuilder.git.api.entity.GitProjectRequest;
import com.zalmevel.ebuilder.git.api.entity.GitProjectResponse;
import com.zalmevel.ebuilder.git.api.entity.GitRepositoryTreeRequest;
import com.zalmevel.ebuilder.git.api.entity.GitRepositoryTreeResponse;
import com.zalmevel.ebuilder.git.api.entity.GitUserInfo;
import com.zalmevel.ebuilder.git.api.enums.GitRestApiUriEnum;
import com.zalmevel.ebuilder.git.api.exception.HttpProcessFailException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.PropertyPlaceholderHelper;

/**
 * Holds only static members; every call builds its own header and parameter maps, so concurrent
 * calls share nothing but the logger, the placeholder helper and the mapper.
 */
public class GitRestApiUtil {

    private static final Logger logger = LoggerFactory.getLogger(GitRestApiUtil.class);
    /**
     * Resolves brace-delimited placeholders in URI patterns; format feeds it the arguments by
     * position, so a pattern like a/{x}/b/{y} with arguments 5 and main becomes a/5/b/main
     * whatever the placeholder names are.
     */
    private static final PropertyPlaceholderHelper defaultHelper = new PropertyPlaceholderHelper("{", "}");
    /**
     * Configured once in the static block below, before any method can use it, and after that only
     * read by the serialize and parse calls of all operations.
     */
    private static final ObjectMapper objectMapper = new ObjectMapper();


    static {
        // 禁忌空值
        objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        // Response JSON may carry fields the entity classes don't declare; with this off,
        // readValue skips them instead of throwing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Sends a GET with the two refs as the from and to query parameters; the token travels in the
     * PRIVATE-TOKEN header, as in every request built here.
     */
    private static HttpClientUtil.HttpResponse doCompareGitCommit(GitCompareRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_COMPARE, request.getGitBaseUri(), request.getRepId());
        Map<String, String> params = new HashMap<>();
        params.put("from", request.getFrom());
        params.put("to", request.getTo());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendGetForm(url, params, headers);
    }

    /**
     * Accepts only status 200 with a non-blank body. Any other status, or a blank body, is logged
     * and yields null, while a malformed body makes readValue throw to the caller.
     */
    public static GitCompareResponse compareGitCommit(GitCompareRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCompareGitCommit(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitCompareResponse.class);
        } else {
            logger.warn("GitRestApi-compareGitCommit-fail: {}", result.getRes());
            return null;
        }
    }

    /**
     * Same check as compareGitCommit, but a failure returns WeaResult.fail with the raw response
     * body as the message. The flag is true here, as for every server-side failure in this class;
     * the input checks further down pass false.
     */
    public static WeaResult<GitCompareResponse> compareGitCommitWithMessage(GitCompareRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCompareGitCommit(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitCompareResponse.class));
        } else {
            logger.warn("GitRestApi-compareGitCommit-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Fills the commit SHA into the URI pattern after the base URI and repository ID, and sends a
     * GET with no query parameters.
     */
    private static HttpClientUtil.HttpResponse doGetCommitDiff(GitCommitDiffRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_COMMIT_DIFF, request.getGitBaseUri(), request.getRepId(), request.getSha());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendGetForm(url, null, headers);
    }

    /**
     * Parses the diff into GitCompareResponse, the same type used for compare results; a non-200
     * status or a blank body gives null.
     */
    public static GitCompareResponse getCommitDiff(GitCommitDiffRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doGetCommitDiff(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitCompareResponse.class);
        } else {
            logger.warn("GitRestApi-getCommitDiff-fail: {}", result.getRes());
            return null;
        }
    }

    /**
     * WeaResult form of getCommitDiff; on failure the response body becomes the message.
     */
    public static WeaResult<GitCompareResponse> getCommitDiffWithMessage(GitCommitDiffRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doGetCommitDiff(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitCompareResponse.class));
        } else {
            logger.warn("GitRestApi-getCommitDiff-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Serializes the whole request object as the JSON body; because the mapper leaves out null
     * fields, a field left unset is absent from the body rather than sent as null.
     */
    private static HttpClientUtil.HttpResponse doCommitGitFile(GitCommitRequest request) throws JsonProcessingException, HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_COMMIT_FILE, request.getGitBaseUri(), request.getRepId());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendPostJson(url, headers, objectMapper.writeValueAsString(request));
    }

    /**
     * Success here is status 201, not 200, so a 200 reply is logged and treated as a failure that
     * returns null.
     */
    public static GitCommitResponse commitGitFile(GitCommitRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCommitGitFile(request);
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitCommitResponse.class);
        } else {
            logger.warn("GitRestApi-commitGitFile-fail: {}", result.getRes());
            return null;
        }
    }

    /**
     * Same 201 rule as commitGitFile, with the response body as the failure text.
     */
    public static WeaResult<GitCommitResponse> commitGitFileWithMessage(GitCommitRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCommitGitFile(request);
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitCommitResponse.class));
        } else {
            logger.warn("GitRestApi-commitGitFile-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Sends the branch as ref, the sub-path as path and the paging values taken from the request;
     * page is read at call time, so each recursive call in the callers fetches the page they have
     * just advanced to.
     */
    private static HttpClientUtil.HttpResponse doGetRepositoryTreeData(GitRepositoryTreeRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_REPOSITORY_TREE, request.getGitBaseUri(), request.getRepId());
        Map<String, String> params = new HashMap<>();
        params.put("ref", request.getBranch());
        params.put("path", request.getSubPath());
        params.put("page", Integer.toString(request.getPage()));
        params.put("per_page", Integer.toString(request.getPerPage()));
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendGetForm(url, params, headers);
    }

    /**
     * Returns every entry from the requested page onward by recursing once per full page, each
     * level appending the later pages to its own list. Example: perPage 20 with 45 entries in
     * total fetches pages of 20, 20 and 5, stops at the 5 and returns 45 entries. With perPage 0
     * the threshold is 0, so no page counts as short and paging stops only on an empty page or a
     * failed request.
     */
    public static List<GitRepositoryTreeResponse> getRepositoryTreeData(GitRepositoryTreeRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doGetRepositoryTreeData(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            List<GitRepositoryTreeResponse> resList = objectMapper.readValue(result.getRes(), new TypeReference<List<GitRepositoryTreeResponse>>() {
            });
            // Recursion continues while each page comes back full, meaning at least perPage
            // entries (capped at 100). A full page is taken to mean another page may follow, and a
            // short page ends the walk. The request object is changed in place: its page number is
            // left at the last page fetched.
            if (CollectionUtils.isEmpty(resList) || resList.size() < Math.min(request.getPerPage(), 100)) return resList;
            request.setPage(request.getPage() + 1);
            List<GitRepositoryTreeResponse> nextPageData = getRepositoryTreeData(request);
            // Later pages are appended after this page's entries, so the result keeps the server's
            // order across pages.
            resList.addAll(nextPageData);
            return resList;
        } else {
            logger.warn("GitRestApi-getRepositoryTreeData-fail: {}", result.getRes());
            // A failed page yields an empty list rather than null, so when a later page fails, the
            // caller's addAll adds nothing and the earlier entries are still returned.
            return new ArrayList<>();
        }
    }

    /**
     * Only a failure of the first page reaches the caller as WeaResult.fail. A failure on a later
     * page is dropped at the isFail check below, and the entries gathered up to that page come
     * back as success.
     */
    public static WeaResult<List<GitRepositoryTreeResponse>> getRepositoryTreeDataWithMessage(GitRepositoryTreeRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doGetRepositoryTreeData(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            List<GitRepositoryTreeResponse> resList = objectMapper.readValue(result.getRes(), new TypeReference<List<GitRepositoryTreeResponse>>() {
            });
            // Same full-page paging rule as getRepositoryTreeData. The page number on the request
            // is advanced in place.
            if (CollectionUtils.isEmpty(resList) || resList.size() < Math.min(request.getPerPage(), 100)) return WeaResult.success(resList);
            request.setPage(request.getPage() + 1);
            WeaResult<List<GitRepositoryTreeResponse>> nextPageData = getRepositoryTreeDataWithMessage(request);
            if (!nextPageData.isFail()) {
                resList.addAll(nextPageData.getData());
            }
            return WeaResult.success(resList);
        } else {
            logger.warn("GitRestApi-getRepositoryTreeData-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Downloads the archive for the given SHA and sub-path into the file at downloadPath, creating
     * that file first when it is absent; an existing file is passed to the download as it is.
     * Returns false without any request when no file could be created, and otherwise the result of
     * HttpClientUtil.downloadFromGet. An IOException from createNewFile, such as for a missing
     * parent directory, goes to the caller.
     */
    public static boolean downloadRepository(GitDownloadRepositoryRequest request) throws IOException, HttpProcessFailException {
        // The archive format fills the third placeholder, after the base URI and the repository
        // ID.
        String url = format(GitRestApiUriEnum.URI_GIT_DOWNLOAD_REPOSITORY, request.getGitBaseUri(), request.getRepId(), request.getFormat());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        Map<String, String> params = new HashMap<>();
        params.put("sha", request.getSha());
        params.put("path", request.getGitSubPath());
        File downloadFile = new File(request.getDownloadPath());
        // createNewFile runs only when the file is absent, and a false result from it means no
        // file was made, so the method stops before downloading.
        if (!downloadFile.exists() && !downloadFile.createNewFile()) {
            logger.warn("git repository download fail, file path not exists and create fail, downloadPath {}", request.getDownloadPath());
            return false;
        }
        boolean downloadStatus = HttpClientUtil.downloadFromGet(url, params, headers, downloadFile);
        if (downloadStatus) {
            logger.info("git repository download success, downloadPath {}", request.getDownloadPath());
        }
        return downloadStatus;
    }

    /**
     * Returns null, without sending anything, when the project name is blank; both callers check
     * for that null before reading the response.
     */
    private static HttpClientUtil.HttpResponse doCreateRepositoryProject(GitProjectRequest request) throws JsonProcessingException, HttpProcessFailException {
        if (StringUtils.isBlank(request.getName())) {
            return null;
        }
        String url = format(GitRestApiUriEnum.URI_GIT_CREATE_REPOSITORY, request.getGitBaseUri());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        // POSTs the whole request as JSON, with null fields left out.
        return HttpClientUtil.sendPostJson(url, headers, objectMapper.writeValueAsString(request));
    }

    /**
     * A blank name and a failed request both return null here; the WithMessage variant reports
     * them with different messages.
     */
    public static GitProjectResponse createRepositoryProject(GitProjectRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCreateRepositoryProject(request);
        if (result == null) return null;
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitProjectResponse.class);
        } else {
            logger.warn("GitRestApi-createRepositoryProject-fail: {}", result.getRes());
            return null;
        }
    }

    public static WeaResult<GitProjectResponse> createRepositoryProjectWithMessage(GitProjectRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCreateRepositoryProject(request);
        // The blank-name check in doCreateRepositoryProject returns null, which is reported here
        // as fixed text with the flag false.
        if (result == null) return WeaResult.fail("project name is empty", false);
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            GitProjectResponse gitProjectResponse = objectMapper.readValue(result.getRes(), GitProjectResponse.class);
            return WeaResult.success(gitProjectResponse);
        } else {
            logger.warn("GitRestApi-createRepositoryProject-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Sends a DELETE for the repository ID with no parameters.
     */
    private static HttpClientUtil.HttpResponse doDeleteRepositoryProject(GitBaseRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_DELETE_REPOSITORY, request.getGitBaseUri(), request.getRepId());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendDeleteRequest(url, null, headers);
    }

    /**
     * A blank repository ID returns false before any request. Success is status 202 only; any
     * other code, including 200 or 204, is logged and reported as false.
     */
    public static boolean deleteRepositoryProject(GitBaseRequest request) throws HttpProcessFailException {
        if (StringUtils.isBlank(request.getRepId())) {
            return false;
        }
        HttpClientUtil.HttpResponse result = doDeleteRepositoryProject(request);
        if (result.getCode() != 202) {
            logger.warn("GitRestApi-deleteRepositoryProject-fail: {}", result.getRes());
        }
        return result.getCode() == 202;
    }

    /**
     * Same rules as deleteRepositoryProject: a blank ID fails with the flag false, and a server
     * failure fails with the body and the flag true.
     */
    public static WeaResult<Boolean> deleteRepositoryProjectWithMessage(GitBaseRequest request) throws HttpProcessFailException {
        if (StringUtils.isBlank(request.getRepId())) {
            return WeaResult.fail("project id is empty", false);
        }
        HttpClientUtil.HttpResponse result = doDeleteRepositoryProject(request);
        if (result.getCode() != 202) {
            logger.warn("GitRestApi-deleteRepositoryProject-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
        return WeaResult.success(true);
    }

    /**
     * Fetches one project by ID with a GET; the pattern is filled with the base URI and the
     * repository ID.
     */
    private static HttpClientUtil.HttpResponse doSearchRepositoryProject(GitBaseRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_SEARCH_REPOSITORY, request.getGitBaseUri(), request.getRepId());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendGetForm(url, null, headers);
    }

    /**
     * Gives null for any non-200 status or a blank body.
     */
    public static GitProjectResponse searchRepositoryProject(GitBaseRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doSearchRepositoryProject(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitProjectResponse.class);
        } else {
            logger.warn("GitRestApi-searchRepositoryProject-fail: {}", result.getRes());
            return null;
        }
    }

    /**
     * WeaResult form of searchRepositoryProject, using the body as the failure text.
     */
    public static WeaResult<GitProjectResponse> searchRepositoryProjectWithMessage(GitBaseRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doSearchRepositoryProject(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitProjectResponse.class));
        } else {
            logger.warn("GitRestApi-searchRepositoryProject-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * The file path goes into the URI pattern as given, while the branch methods URL-encode their
     * branch names; the whole request is also sent as the JSON body.
     */
    private static HttpClientUtil.HttpResponse doInitRepositoryProject(GitProjectInitBranchRequest request) throws JsonProcessingException, HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_INIT_BRANCH, request.getGitBaseUri(), request.getRepId(), request.getFilepath());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendPostJson(url, headers, objectMapper.writeValueAsString(request));
    }

    /**
     * Expects 201 and parses the reply as GitProjectResponse; anything else is logged and gives
     * null.
     */
    public static GitProjectResponse initRepositoryProject(GitProjectInitBranchRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doInitRepositoryProject(request);
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitProjectResponse.class);
        } else {
            logger.warn("GitRestApi-initRepositoryProject-fail: {}", result.getRes());
            return null;
        }
    }

    public static WeaResult<GitProjectResponse> initRepositoryProjectWithMessage(GitProjectInitBranchRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doInitRepositoryProject(request);
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitProjectResponse.class));
        } else {
            logger.warn("GitRestApi-initRepositoryProject-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Sends at most one filter: a non-blank search term wins, and regex is sent only when search
     * is blank. Example: with search main and regex ^rel both set, only search=main is sent; with
     * neither set, the map stays empty and no filter goes out.
     */
    private static HttpClientUtil.HttpResponse doGetRepositoryBranches(GitBranchRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_SEARCH_BRANCHES, request.getGitBaseUri(), request.getRepId());
        Map<String, String> params = new HashMap<>();
        if (StringUtils.isNotBlank(request.getSearch())) {
            params.put("search", request.getSearch());
        } else if (StringUtils.isNotBlank(request.getRegex())) {
            params.put("regex", request.getRegex());
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendGetForm(url, params, headers);
    }

    /**
     * Parses the body as a JSON array of branches; a failure gives null, while the tree listing
     * gives an empty list.
     */
    public static List<GitBranchResponse> getRepositoryBranches(GitBranchRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doGetRepositoryBranches(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), new TypeReference<List<GitBranchResponse>>() {
            });
        } else {
            logger.warn("GitRestApi-getRepositoryBranches-fail: {}", result.getRes());
            return null;
        }
    }

    public static WeaResult<List<GitBranchResponse>> getRepositoryBranchesWithMessage(GitBranchRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doGetRepositoryBranches(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), new TypeReference<List<GitBranchResponse>>() {
            }));
        } else {
            logger.warn("GitRestApi-getRepositoryBranches-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * URL-encodes the branch name before it goes into the path, so a name like feature/x becomes
     * feature%2Fx and stays one path segment. URLEncoder throws on a null name, so both callers
     * check for blank first.
     */
    private static HttpClientUtil.HttpResponse doGetRepositorySingleBranch(GitBranchRequest request) throws HttpProcessFailException, UnsupportedEncodingException {
        String url = format(GitRestApiUriEnum.URI_GIT_GET_BRANCH, request.getGitBaseUri(), request.getRepId(), URLEncoder.encode(request.getBranch(), "UTF-8"));
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendGetForm(url, null, headers);
    }

    /**
     * Returns null without a request for a blank branch, and also null for any non-200 reply.
     */
    public static GitBranchResponse getRepositorySingleBranch(GitBranchRequest request) throws JsonProcessingException, HttpProcessFailException, UnsupportedEncodingException {
        if (StringUtils.isBlank(request.getBranch())) {
            return null;
        }
        HttpClientUtil.HttpResponse result = doGetRepositorySingleBranch(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitBranchResponse.class);
        } else {
            logger.warn("GitRestApi-getRepositorySingleBranch-fail: {}", result.getRes());
            return null;
        }
    }

    /**
     * A blank branch fails with the flag false before any request is sent.
     */
    public static WeaResult<GitBranchResponse> getRepositorySingleBranchWithMessage(GitBranchRequest request) throws JsonProcessingException, HttpProcessFailException, UnsupportedEncodingException {
        if (StringUtils.isBlank(request.getBranch())) {
            return WeaResult.fail("branch is null", false);
        }
        HttpClientUtil.HttpResponse result = doGetRepositorySingleBranch(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitBranchResponse.class));
        } else {
            logger.warn("GitRestApi-getRepositorySingleBranch-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Posts branch and ref as form fields rather than JSON, with the last argument left null.
     */
    private static HttpClientUtil.HttpResponse doCreateRepositoryBranch(GitBranchRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_CREATE_BRANCH, request.getGitBaseUri(), request.getRepId());
        Map<String, String> params = new HashMap<>();
        params.put("branch", request.getBranch());
        params.put("ref", request.getRef());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendPostForm(url, params, headers, null);
    }

    /**
     * Both branch and ref must be non-blank; otherwise null comes back without a request, the same
     * value a failed create returns.
     */
    public static GitBranchResponse createRepositoryBranch(GitBranchRequest request) throws JsonProcessingException, HttpProcessFailException {
        if (!StringUtils.isBlank(request.getBranch()) && !StringUtils.isBlank(request.getRef())) {
            HttpClientUtil.HttpResponse result = doCreateRepositoryBranch(request);
            if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
                return objectMapper.readValue(result.getRes(), GitBranchResponse.class);
            } else {
                logger.warn("GitRestApi-createRepositoryBranch-fail: {}", result.getRes());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A blank branch or ref fails with the flag false; a non-201 reply fails with the body and the
     * flag true.
     */
    public static WeaResult<GitBranchResponse> createRepositoryBranchWithMessage(GitBranchRequest request) throws JsonProcessingException, HttpProcessFailException {
        if (!StringUtils.isBlank(request.getBranch()) && !StringUtils.isBlank(request.getRef())) {
            HttpClientUtil.HttpResponse result = doCreateRepositoryBranch(request);
            if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
                return WeaResult.success(objectMapper.readValue(result.getRes(), GitBranchResponse.class));
            } else {
                logger.warn("GitRestApi-createRepositoryBranch-fail: {}", result.getRes());
                return WeaResult.fail(result.getRes(), true);
            }
        } else {
            return WeaResult.fail("branch or ref is null", false);
        }
    }

    /**
     * Encodes the branch name for the path in the same way as doGetRepositorySingleBranch.
     */
    private static HttpClientUtil.HttpResponse doDeleteRepositoryBranch(GitBranchRequest request) throws HttpProcessFailException, UnsupportedEncodingException {
        String url = format(GitRestApiUriEnum.URI_GIT_DELETE_BRANCH, request.getGitBaseUri(), request.getRepId(), URLEncoder.encode(request.getBranch(), "UTF-8"));
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        return HttpClientUtil.sendDeleteRequest(url, null, headers);
    }

    /**
     * Success is status 204 only; a blank branch returns false before any request.
     */
    public static boolean deleteRepositoryBranch(GitBranchRequest request) throws HttpProcessFailException, UnsupportedEncodingException {
        if (StringUtils.isBlank(request.getBranch())) {
            return false;
        }
        HttpClientUtil.HttpResponse result = doDeleteRepositoryBranch(request);
        if (result.getCode() != 204) {
            logger.warn("GitRestApi-deleteRepositoryBranch-fail: {}", result.getRes());
        }
        return result.getCode() == 204;
    }

    public static WeaResult<Boolean> deleteRepositoryBranchWithMessage(GitBranchRequest request) throws HttpProcessFailException, UnsupportedEncodingException {
        if (StringUtils.isBlank(request.getBranch())) {
            return WeaResult.fail("branch is null", false);
        }
        HttpClientUtil.HttpResponse result = doDeleteRepositoryBranch(request);
        if (result.getCode() != 204) {
            logger.warn("GitRestApi-deleteRepositoryBranch-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
        // This line is reached only when the code was 204, so the wrapped value is always true.
        return WeaResult.success(result.getCode() == 204);
    }

    /**
     * Posts source_branch, target_branch and title as form fields; none of them is checked here,
     * so blank values are passed on as they are.
     */
    private static HttpClientUtil.HttpResponse doCreateMergeRequest(GitMRCreateRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_CREATE_MR, request.getGitBaseUri(), request.getRepId());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        Map<String, String> params = new HashMap<>();
        params.put("source_branch", request.getSource_branch());
        params.put("target_branch", request.getTarget_branch());
        params.put("title", request.getTitle());
        return HttpClientUtil.sendPostForm(url, params, headers, null);
    }

    /**
     * Success is status 201 with a non-blank body; otherwise null.
     */
    public static GitMRCreateResponse createMergeRequest(GitMRCreateRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCreateMergeRequest(request);
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitMRCreateResponse.class);
        } else {
            logger.warn("GitRestApi-createMergeRequest-fail: {}", result.getRes());
            return null;
        }
    }

    public static WeaResult<GitMRCreateResponse> createMergeRequestWithMessage(GitMRCreateRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doCreateMergeRequest(request);
        if (result.getCode() == 201 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitMRCreateResponse.class));
        } else {
            logger.warn("GitRestApi-createMergeRequest-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Merges with a PUT. The merge request iid becomes a path segment through toString, so it must
     * be set. should_remove_source_branch is added only when it is non-null; otherwise that
     * parameter is left out.
     */
    private static HttpClientUtil.HttpResponse doMergeMergeRequest(GitMRMergeRequest request) throws HttpProcessFailException {
        String url = format(GitRestApiUriEnum.URI_GIT_MERGE_MR, request.getGitBaseUri(), request.getRepId(), request.getMerge_request_iid().toString());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        Map<String, String> params = new HashMap<>();
        if (request.getShould_remove_source_branch() != null)
            params.put("should_remove_source_branch", request.getShould_remove_source_branch().toString());
        return HttpClientUtil.sendPutRequest(url, params, headers);
    }

    /**
     * Success here is status 200, unlike creation, which needs 201.
     */
    public static GitMRMergeResponse mergeMergeRequest(GitMRMergeRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doMergeMergeRequest(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return objectMapper.readValue(result.getRes(), GitMRMergeResponse.class);
        } else {
            logger.warn("GitRestApi-mergeMergeRequest-fail: {}", result.getRes());
            return null;
        }
    }

    public static WeaResult<GitMRMergeResponse> mergeMergeRequestWithMessage(GitMRMergeRequest request) throws JsonProcessingException, HttpProcessFailException {
        HttpClientUtil.HttpResponse result = doMergeMergeRequest(request);
        if (result.getCode() == 200 && !StringUtils.isBlank(result.getRes())) {
            return WeaResult.success(objectMapper.readValue(result.getRes(), GitMRMergeResponse.class));
        } else {
            logger.warn("GitRestApi-mergeMergeRequest-fail: {}", result.getRes());
            return WeaResult.fail(result.getRes(), true);
        }
    }

    /**
     * Validates the base URI and token in two steps: a GET of the current user, then, on 200, the
     * group permission check with that user's ID. Other codes map to localized labels, and codes
     * not listed get the response body appended. Only JSON parsing failures from either step are
     * caught and turned into a fixed message; anything else thrown goes to the caller.
     */
    public static String configCheck(GitBaseRequest request) {
        String url = format(GitRestApiUriEnum.URI_GIT_USER_INFO, request.getGitBaseUri());
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        HttpClientUtil.HttpResponse result = HttpClientUtil.sendGetForm(url, null, headers);
        try {
            if (result.getCode() == 200) {
                // The body is not checked for blankness on this path, so an empty 200 body makes
                // readValue throw and ends in the catch below.
                GitUserInfo userInfo = objectMapper.readValue(result.getRes(), GitUserInfo.class);
                return checkGitLabUserGroupPermission(request, userInfo);
            } else if (result.getCode() == 401) {
                return SystemEnv.getHtmlLabelName(221732, "token配置错误");
            } else if (result.getCode() == 404) {
                return SystemEnv.getHtmlLabelName(249083, "检查用户是否存在以及用户ID是否正确");
            } else if (result.getCode() == 500) {
                return SystemEnv.getHtmlLabelName(249084, "请稍后重试或联系 GitLab 技术支持");
            } else {
                // Codes not matched above, 403 for instance, give the generic label followed by a
                // hyphen and the server's raw text.
                return SystemEnv.getHtmlLabelName(221734, "配置信息异常，请重新校验并配置") + "-" + result.getRes();
            }
        } catch (JsonProcessingException e) {
            logger.error("GitRestApi-configCheck-exception: ", e);
            // Fixed English text rather than a SystemEnv label.
            return "parse git interface res 2 gitUserInfo error";
        }
    }

    /**
     * Returns the literal success when the user's access level in the group is above 30, so 40
     * passes and 30 gets the low-role label. Other codes map to labels as in configCheck, with 403
     * also handled here. A blank repository ID returns a label before any request is sent.
     */
    public static String checkGitLabUserGroupPermission(GitBaseRequest request, GitUserInfo userInfo) throws JsonProcessingException {
        String url = format(GitRestApiUriEnum.URI_GIT_USER_GROUP_PERMISSION, request.getGitBaseUri(), request.getRepId(), userInfo.getId());
        if (StringUtils.isBlank(request.getRepId())) {
            return SystemEnv.getHtmlLabelName(249114, "请先配置Git组ID");
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("PRIVATE-TOKEN", request.getPrivateToken());
        HttpClientUtil.HttpResponse result = HttpClientUtil.sendGetForm(url, null, headers);
        switch (result.getCode()) {
            case 200:
                GitUserInfo userAccessInfo = objectMapper.readValue(result.getRes(), GitUserInfo.class);
                return userAccessInfo.getAccess_level() > 30 ? "success" : SystemEnv.getHtmlLabelName(244948, "账户在当前组中角色等级低，无法管理分组");
            case 401:
                return SystemEnv.getHtmlLabelName(221732, "token配置错误");
            case 403:
                return SystemEnv.getHtmlLabelName(249086, "检查用户是否有Git组访问权限");
            case 404:
                return SystemEnv.getHtmlLabelName(249085, "检查用户或组是否存在以及 ID 是否正确，或配置Git组访问权限");
            case 500:
                return SystemEnv.getHtmlLabelName(249084, "请稍后重试或联系 GitLab 技术支持");
            default:
                return SystemEnv.getHtmlLabelName(221734, "配置信息异常，请重新校验并配置") + "-" + result.getRes();
        }
    }

    /**
     * Replaces placeholders from left to right with args in the order given and ignores their
     * names, so call sites must pass values in the order the pattern lists them. The AtomicInteger
     * serves as a counter the lambda can advance, since captured locals must be effectively final.
     * The pattern must not hold more placeholders than there are args, or the index runs past the
     * array. With no args, the raw URI is returned untouched.
     */
    private static String format(GitRestApiUriEnum uriPattern, String... args) {
        if (args.length == 0) {
            return uriPattern.getUri();
        }
        AtomicInteger i = new AtomicInteger(0);
        return defaultHelper.replacePlaceholders(uriPattern.getUri(), placeholderName -> args[i.getAndIncrement()]);
    }
}
