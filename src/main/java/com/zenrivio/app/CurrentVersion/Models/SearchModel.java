/*
 * Same title-and-id Searchable item as the country model, but the id is a String.
 */
package com.zenrivio.app.CurrentVersion.Models;

import ir.mirrajabi.searchdialog.core.Searchable;

public class SearchModel implements Searchable {

    private String mTitle;
    private String mId;
    public SearchModel(String title, String id) {
        mTitle = title;
        mId = id;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public String getID(){
        return  mId;
    }

    /**
     * Overwrites both fields on this instance and returns it for chaining.
     */
    public SearchModel setTitle(String title, String id) {
        mTitle = title;
        mId=id;
        return this;
    }
}
