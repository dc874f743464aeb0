/*
 * Immutable row data built by QuizListActivityNew: the title shown, the score read from quizscore,
 * and the catId and 0-based position that are copied into the intent that opens the quiz.
 */
package com.zaltedex.ssc_examination_app.quiz;

/**
 * One quiz of a category in the quiz list: its title, its saved score, and the category and 0-based
 * position that QuizQuestionActivity opens it by.
 */
public class QuizItem {
    private final String name;
    private final int score;
    private final int catId;
    private final int position;

    public QuizItem(String name, int score, int catId, int position) {
        this.name = name;
        this.score = score;
        this.catId = catId;
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public int getScore() {
        return score;
    }

    public int getCatId() {
        return catId;
    }

    public int getPosition() {
        return position;
    }
}
