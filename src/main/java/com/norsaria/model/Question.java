package com.norsaria.model;

/**
 * A message to the student (question, reply, seen), or a question of the question bank (title, question, reply).
 */
public class Question {

    private int id;
    private String title;
    private String question;
    private String reponse;
    private Boolean vue;

    /**
     * This form leaves title null. It is told apart from the other constructor only by the fourth
     * argument's type (Boolean vs String), so a bare null there will not compile.
     */
    public Question(int id, String question, String reponse, Boolean vue) {
        this.id = id;
        this.question = question;
        this.reponse = reponse;
        this.vue = vue;
    }

    /**
     * This form leaves vue null.
     */
    public Question(int id, String title, String question, String reponse) {
        this.id = id;
        this.title = title;
        this.question = question;
        this.reponse = reponse;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }

    public String getQuestion() { return question; }

    public String getReponse() { return reponse; }

    public Boolean getVue() { return vue; }
}
