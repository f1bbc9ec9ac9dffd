package com.norsaria.model;

/**
 * A student (or one of his subjects) with a mark.
 */
public class GoldStudent {

    private String idu;
    private String nameUser;
    /**
     * The mark is kept as a String, so any parsing or range check is left to the caller.
     */
    private String note;

    public GoldStudent(String idu, String nameUser, String note) {
        this.idu = idu;
        this.nameUser = nameUser;
        this.note = note;
    }

    public String getIdu() { return idu; }

    public String getNameUser() { return nameUser; }

    public String getNote() { return note; }
}
