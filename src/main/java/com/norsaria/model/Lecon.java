/*
 * Holds one lesson's data, all set by the single constructor and read back through getters only,
 * so an instance does not change after creation.
 */
package com.norsaria.model;

/**
 * A lesson of a matn; status 1 when its homework is done.
 */
public class Lecon {

    private int id;
    private int ordre;
    private String youtube;
    private String title;
    /**
     * The subject id is stored as a String while the lesson id is an int, so compare each of them
     * as its own type.
     */
    private String id_matiere;
    private String matiere_name;
    private int status;

    public Lecon(int id, int ordre, String youtube, String title, String id_matiere, String matiere_name, int status) {
        this.id = id;
        this.ordre = ordre;
        this.youtube = youtube;
        this.title = title;
        this.id_matiere = id_matiere;
        this.matiere_name = matiere_name;
        this.status = status;
    }

    public int getId() { return id; }

    public int getOrdre() { return ordre; }

    public String getYoutube() { return youtube; }

    public String getTitle() { return title; }

    public String getId_matiere() { return id_matiere; }

    public String getMatiere_name() { return matiere_name; }

    public int getStatus() { return status; }
}
