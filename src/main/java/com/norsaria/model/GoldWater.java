package com.norsaria.model;

/**
 * A text of the supporting level: its title, its author and its pdf.
 */
public class GoldWater {

    private int id;
    private String title;
    private String auteur;
    private String pdf;

    /**
     * The constructor does not set pdf; getPdf returns null until setPdf is called.
     */
    public GoldWater(int id, String title, String auteur) {
        this.id = id;
        this.title = title;
        this.auteur = auteur;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getAuteur() { return auteur; }

    public String getPdf() { return pdf; }

    public void setPdf(String pdf) { this.pdf = pdf; }
}
