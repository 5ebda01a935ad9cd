package com.daldanex.bean;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

/**
 * The splash ad: image URL (empty for no ad) and the page its tap opens.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StartPageBean {
    private String sp_id;
    private String img;
    private String url;

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
