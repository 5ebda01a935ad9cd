// Stand-in for the Baidu search SDK, written from this app's calls (not from Baidu's sources).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

/** Transit routes; the app asks for none, so the stand-in never sends one. */
public class TransitRouteResult extends SearchResult {
}
