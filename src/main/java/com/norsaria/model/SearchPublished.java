/*
 * Holds one title, set at construction and readable only through getTitle.
 */
package com.norsaria.model;

/**
 * A published research.
 */
public class SearchPublished {

    private String title;

    public SearchPublished(String title) {
        this.title = title;
    }

    public String getTitle() { return title; }
}
