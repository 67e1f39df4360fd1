/*
 * Holds the server's cursor params for a list. A null map means there is no page in that
 * direction, and the empty map from initNext asks for the first page.
 */
package com.naver.plug.moot.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Cursor params of a lounge list page as the server sends them: the params that ask for the next
 * and for the previous page, null when there is none.
 */
public class Paging {
    /** No page loaded yet: nothing before or after it. Read it; do not change it. */
    public static final Paging FIRST_PAGE = new Paging();

    private Map<String, String> nextPageParams;
    private Map<String, String> previousPageParams;

    public Map<String, String> getNextPageParams() {
        return nextPageParams;
    }

    public Map<String, String> getPreviousPageParams() {
        return previousPageParams;
    }

    public boolean hasNextPage() {
        return nextPageParams != null;
    }

    public boolean hasPreviousPage() {
        return previousPageParams != null;
    }

    /** Empty next-page params: the request for the first page. */
    public void initNext() {
        nextPageParams = new HashMap<>();
    }

    /**
     * The chosen map must already exist: put on a null side throws NullPointerException, so call
     * initNext first before adding params to the next side.
     */
    public void putCustomParams(boolean next, String key, String value) {
        (next ? nextPageParams : previousPageParams).put(key, value);
    }
}
