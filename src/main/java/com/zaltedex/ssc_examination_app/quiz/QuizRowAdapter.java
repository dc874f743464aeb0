/*
 * Builds one list row per quiz item, showing the quiz name, its score as a percentage of the
 * per-quiz question count from resources, a rank image chosen by percentage band, and two linear
 * layouts weighted by the correct and remaining counts. getView inflates a new row on every call
 * and reads from the list given to the constructor.
 */
package com.zaltedex.ssc_examination_app.quiz;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltedex.ssc_examination_app.R;

import java.util.ArrayList;

public class QuizRowAdapter extends ArrayAdapter<QuizItem> {

    ArrayList<QuizItem> quizzes = new ArrayList<QuizItem>();

    public QuizRowAdapter(Context context, int textViewResourceId,
                          ArrayList<QuizItem> objects) {

        super(context, textViewResourceId, objects);
        // Keeps the same list the superclass was given, so getCount from ArrayAdapter and the
        // positions read in getView refer to the same items.
        this.quizzes = objects;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on each call; convertView is not reused and the row is not
        // attached to parent.
        View rowView = inflater.inflate(R.layout.quiz_one_row, null);

        TextView quizname = rowView.findViewById(R.id.quizname);
        TextView quizScoreView = rowView.findViewById(R.id.result);

        String quizName = quizzes.get(position).getName();
        int quizScore = quizzes.get(position).getScore();

        quizname.setText(quizName);
        quizScoreView.setText("" + quizScore);

        // Same view id as quizScoreView, so the score text set above is replaced by the percentage.
        TextView percent = rowView.findViewById(R.id.result);
        ImageView img_percent = rowView.findViewById(R.id.imageView2);
        ImageView lock = rowView.findViewById(R.id.lock);
        int questionsPerQu = rowView.getResources().getInteger(R.integer.qucountquiz);

        // Integer division truncates: a score of 7 with 10 questions per quiz gives 70, and 2 of 3
        // gives 66.
        int percentnum = quizScore * 100 / questionsPerQu;
        percent.setText(percentnum + "%");
        int rankimage;

        // The bands are below 60 for mn, 60 to 79 for mc, 80 to 99 for mb, and 100 or more for ma,
        // which are the same cut-offs ResultQuizActivity uses.
        if (percentnum < 60) {

            rankimage = R.drawable.mn;
        } else if (percentnum >= 60 && percentnum < 80) {
            rankimage = R.drawable.mc;
        } else if (percentnum >= 80 && percentnum < 100) {
            rankimage = R.drawable.mb;
        } else {
            rankimage = R.drawable.ma;
        }


        img_percent.setImageResource(rankimage);

        int remaining = questionsPerQu - quizScore;

        // The weights split the row in proportion to the score and the remaining count, so 7 of 10
        // gives weights of 7 and 3.
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                quizScore);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT,
                remaining);

        LinearLayout complete = rowView.findViewById(R.id.done);
        LinearLayout remain = rowView.findViewById(R.id.remain);
        complete.setLayoutParams(param2);
        remain.setLayoutParams(param1);

        return rowView;
    }


}
