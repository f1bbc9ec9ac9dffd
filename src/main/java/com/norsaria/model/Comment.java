/*
 * Holds an id, a name and a description, all fixed at construction; BankQuestionAdapter reads only
 * the name for each row.
 */
package com.norsaria.model;

/**
 * A subject of the question bank.
 */
public class Comment {

    private int id;
    private String name;
    private String description;

    public Comment(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() { return id; }

    public String getName() { return name; }
}
