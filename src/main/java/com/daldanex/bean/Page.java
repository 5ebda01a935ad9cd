/*
 * Paging cursor held as strings. reset and refresh both set from and last to "0", while loadMore
 * takes a new from and sets last back to "0".
 */
package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/*
用于分页和搜索功能等
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class Page {

    public String last;
    public String from;
    public String size = "10";

    public Page() {
        reset();
    }

    public void reset() {
        from = "0";
        last = "0";
    }

    public void refresh() {
        last = "0";
        from = "0";
    }

    public void loadMore(String from) {
        this.from = from;
        last = "0";
    }
}
