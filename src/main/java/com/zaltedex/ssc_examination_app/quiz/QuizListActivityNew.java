/*
 * Builds the quiz list for one subject. For each of the subject's categories it counts the
 * questions, makes one quiz of every full block of qucountquiz questions, looks up that quiz's
 * saved score and collects QuizItems for QuizRowAdapter. The catid and position extras choose
 * which row is checked and scrolled to. A tap sends the tapped quiz's catid and position, with the
 * subject, to QuizQuestionActivity.
 */
package com.zaltedex.ssc_examination_app.quiz;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.activity.AppConfig;
import com.zaltedex.ssc_examination_app.dbhelper.DatabaseHelper;

import java.util.ArrayList;

/**
 * Lists every full quiz of each category of a subject with its saved score, and opens the one
 * tapped. The row of the given catid and position is selected.
 */
public class QuizListActivityNew extends AppCompatActivity {

    private static final String databaseName = AppConfig.getDatabaseName();
    int subjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_list);

        Bundle extras = getIntent().getExtras();
        // getExtras() must not be null. The three ints are read unchecked, and a missing one reads
        // as 0.
        subjectId = extras.getInt("subjectid");
        int selectedCatId = extras.getInt("catid");
        int selectedPosition = extras.getInt("position");
        int qucountquiz = getResources().getInteger(R.integer.qucountquiz);

        SQLiteDatabase database = new DatabaseHelper(this, databaseName).open();
        final ArrayList<QuizItem> quizzes = new ArrayList<>();
        int selected = 0;
        // The LEFT JOIN with COUNT(questions._id) keeps a category with no questions at a count of
        // 0 instead of dropping it; such a category yields no quizzes.
        Cursor categories = database.rawQuery("SELECT category._id, category.catname, COUNT(questions._id) FROM category LEFT JOIN questions ON questions.catid=category._id WHERE category.subjectid=? GROUP BY category._id ORDER BY category._id",
                new String[]{String.valueOf(subjectId)});
        while (categories.moveToNext()) {
            int catId = categories.getInt(0);
            String catName = categories.getString(1);
            // Integer division drops a partial block: if qucountquiz were 10, 25 questions would
            // give 2 quizzes and the last 5 questions would not be listed.
            int quizCount = categories.getInt(2) / qucountquiz;
            for (int position = 0; position < quizCount; position++) {
                // quizscore keeps the 1-based quiz number as realquizid.
                Cursor score = database.rawQuery("SELECT score FROM quizscore WHERE catid=? AND realquizid=?",
                        new String[]{String.valueOf(catId), String.valueOf(position + 1)});
                // A quiz with no saved row shows a score of 0.
                int saved = score.moveToFirst() ? score.getInt(0) : 0;
                score.close();
                if (catId == selectedCatId && position == selectedPosition) {
                    // Records the index the item is about to take; with no match, row 0 stays
                    // selected.
                    selected = quizzes.size();
                }
                quizzes.add(new QuizItem(catName + " टेस्ट : " + (position + 1), saved, catId, position));
            }
        }
        categories.close();

        ListView listView = findViewById(R.id.listView1);
        listView.setAdapter(new QuizRowAdapter(this, R.layout.quiz_one_row, quizzes));
        // setItemChecked marks the row and setSelection scrolls it into view.
        listView.setItemChecked(selected, true);
        listView.setSelection(selected);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                QuizItem quiz = quizzes.get(position);
                Intent i = new Intent(QuizListActivityNew.this, QuizQuestionActivity.class);
                i.putExtra("catid", quiz.getCatId());
                i.putExtra("subjectid", subjectId);
                i.putExtra("position", quiz.getPosition());
                startActivity(i);
            }
        });
    }
}
