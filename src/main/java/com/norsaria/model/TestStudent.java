/*
 * Holds one homework test's id, mark and lesson, all fixed at construction with no setters; the
 * mark is an int, so a fractional mark cannot be stored.
 */
package com.norsaria.model;

/**
 * A student's homework test of a lesson with its mark.
 */
public class TestStudent {

    private int idTest;
    private int note;
    private String lesson_name;
    private int lesson_id;

    public TestStudent(int idTest, int note, String lesson_name, int lesson_id) {
        this.idTest = idTest;
        this.note = note;
        this.lesson_name = lesson_name;
        this.lesson_id = lesson_id;
    }

    public int getIdTest() { return idTest; }

    public int getNote() { return note; }

    public String getLesson_name() { return lesson_name; }
}
