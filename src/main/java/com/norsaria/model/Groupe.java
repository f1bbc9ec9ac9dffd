package com.norsaria.model;

/**
 * A group of students with its member count.
 */
public class Groupe {

    private String id;
    private String name;
    private Integer nbr;

    /**
     * nbr is boxed and may be null; no getter exposes it.
     */
    public Groupe(String id, String name, Integer nbr) {
        this.id = id;
        this.name = name;
        this.nbr = nbr;
    }

    public String getId() { return id; }

    public String getName() { return name; }
}
