package com.artifex.core;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page's assets as the book's page database stores them (JSON): {"pageitems": {"links": [...]}}.
 */
public class PageAssets {

    @SerializedName("pageitems")
    private PageItems pageItems = new PageItems();

    public PageItems getPageItems() {
        return pageItems;
    }

    public static class PageItems {
        @SerializedName("links")
        private List<LinkInfo> links = new ArrayList<>();

        public List<LinkInfo> getLinks() {
            return links;
        }
    }
}
