/*
 * Declaration order is the rank; compareTo and MatchPattern rely on it.
 */
package com.nd.module_im.search_v2.utils;

/**
 * How well a search keyword matched a text, best first.
 */
public enum MatchTypes {
    FULL, START, CONTAIN, NO_MATCH
}
