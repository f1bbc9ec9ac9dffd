/*
 * Holds one test question with exactly three options and two answer ids, all fixed at
 * construction. Each Option pairs an int id with its text, while the right answer and the chosen
 * answer are Strings, so matching an answer to an option needs a conversion, for example
 * String.valueOf(getId_q()).
 */
package com.norsaria.model;

/**
 * A question of a test: its three options, the right option's id and the student's option id.
 */
public class QuestionExams {

    private String QUESTION;
    private Option OPTA;
    private Option OPTB;
    private Option OPTC;
    private String ANSWER;
    private String user_ANSWER;

    public QuestionExams(String question, Option optA, Option optB, Option optC, String answer, String userAnswer) {
        this.QUESTION = question;
        this.OPTA = optA;
        this.OPTB = optB;
        this.OPTC = optC;
        this.ANSWER = answer;
        // Stored exactly as passed, with no check that it names one of the three options.
        this.user_ANSWER = userAnswer;
    }

    public String getQUESTION() { return QUESTION; }

    public Option getOPTA() { return OPTA; }

    public Option getOPTB() { return OPTB; }

    public Option getOPTC() { return OPTC; }

    public String getANSWER() { return ANSWER; }

    public String getUser_ANSWER() { return user_ANSWER; }

    /**
     * One option of a question.
     */
    public static class Option {

        private int id_q;
        private String response;

        public Option(int id_q, String response) {
            this.id_q = id_q;
            this.response = response;
        }

        public int getId_q() { return id_q; }

        public String getResponse() { return response; }
    }
}
