/*
 * Carries a level or a subject between screens. Fields are filled through one of the constructors
 * or through the setters, and Serializable lets a whole instance be put into an Intent or a
 * Bundle.
 */
package com.norsaria.model;

import java.io.Serializable;

/**
 * A level, or a subject (matiere) of a level with the user's state in it; travels as an extra.
 */
public class Level implements Serializable {

    private int id;
    private String name;
    private String etat;
    private String rec;
    private boolean research;

    /**
     * Leaves every field at its default (0, null, false), so callers such as DetailGroupActivity
     * set only the fields they need through the setters.
     */
    public Level() {
    }

    public Level(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public Level(int id, String name, String etat, String rec) {
        this.id = id;
        this.name = name;
        this.etat = etat;
        this.rec = rec;
    }

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getEtat() { return etat; }

    public void setEtat(String etat) { this.etat = etat; }

    public String getRec() { return rec; }

    public void setRec(String rec) { this.rec = rec; }

    public boolean getResearch() { return research; }

    public void setResearch(boolean research) { this.research = research; }
}
