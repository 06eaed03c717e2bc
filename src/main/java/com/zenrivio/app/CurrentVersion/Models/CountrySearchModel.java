/*
 * Pairs a display title with an integer id as a Searchable item; the search dialog reads the title
 * through getTitle.
 */
package com.zenrivio.app.CurrentVersion.Models;

import ir.mirrajabi.searchdialog.core.Searchable;

public class CountrySearchModel implements Searchable {

    private String mTitle;
    private int mId;
    public CountrySearchModel(String title, int id) {
        mTitle = title;
        mId = id;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public int getID(){
        return  mId;
    }

    /**
     * Overwrites both values on this same object and returns it, so calls can be chained.
     */
    public CountrySearchModel setTitle(String title, int id) {
        mTitle = title;
        mId=id;
        return this;
    }
}
