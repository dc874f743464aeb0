/*
 * Binds each category row of a cursor to a list item showing the name, a thumbnail, a badge with
 * the NewQu count, a two-part progress bar and a test/question count. The bar split is scoring as
 * a percentage of the qucountquiz resource times totalquizzes. The two weights are written to the
 * done and remain views.
 */
package com.zaltedex.ssc_examination_app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.zaltedex.ssc_examination_app.R;
import com.zaltedex.ssc_examination_app.utils.CircleBadgeDrawable;

public class CategoryAdapter extends ResourceCursorAdapter {

    public CategoryAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }

    /**
     * No row's view is recycled for another: one view type, which the list ignores for recycling.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * Returning IGNORE_ITEM_VIEW_TYPE for every position is what makes the list skip recycling,
     * paired with the single view type above.
     */
    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView catname = view.findViewById(R.id.textCatnamenew);
        TextView quizCountView = view.findViewById(R.id.textQc);
        // This resource integer is multiplied by totalquizzes below to form the divisor for the
        // score percentage.
        int qucount = view.getResources().getInteger(R.integer.qucountquiz);
        String subjectName = cursor.getString(cursor.getColumnIndex("catname"));
        int newCount = cursor.getInt(cursor.getColumnIndex("NewQu"));
        int scoring = cursor.getInt(cursor.getColumnIndex("scoring"));


        int totalquizzes = 0;

        // A null totalquizzes column leaves 0, and any throw while reading it also falls back to
        // 0, which later selects the dailygknull text.
        try {
            if(!cursor.isNull(cursor.getColumnIndex("totalquizzes"))) {
                totalquizzes = cursor.getInt(cursor.getColumnIndex("totalquizzes"));
            }
        }catch (Throwable e) {
            totalquizzes = 0;
        }
        int totalqufix = (qucount * totalquizzes);
        int totalquestion = cursor.getInt(cursor.getColumnIndex("TotalQu"));

        // Turns the two-character sequence backslash-n stored in the name into a real line break.
        catname.setText(subjectName.replace("\\n", "\n"));
        TextView newBadge = view.findViewById(R.id.newqc);
        newBadge.setBackground( new CircleBadgeDrawable(view.getResources().getColor(R.color.primary_dark)));


        ImageView thumb_image = view.findViewById(R.id.imageView8);


        String datastring = cursor.getString(cursor.getColumnIndex("img"));
        // Looked up by name among drawables, but only used when img is non-empty; an empty img
        // shows the ic_cat mipmap instead.
        final int resId = mContext.getResources().getIdentifier(datastring, "drawable", mContext.getPackageName());
        if(datastring.equals("")) {
            thumb_image.setImageResource(R.mipmap.ic_cat);
        } else {
            thumb_image.setImageResource(resId);
        }


        // The count text is always set, but the badge is visible only when the count is above
        // zero.
        newBadge.setText("" + newCount);
        if(newCount>0){
            newBadge.setVisibility(View.VISIBLE);
        }else {
            newBadge.setVisibility(View.GONE);
        }
        int restPercent = 0;
        int scorePercent = 0;
        // Score as a whole percentage of qucount × totalquizzes. For example, scoring 30 with 10 ×
        // 5 = 50 gives scorePercent 60 and restPercent 40. A zero divisor keeps scorePercent 0.
        if(totalqufix!=0) {
            scorePercent = scoring * 100 / totalqufix;
        }
        restPercent = 100 - scorePercent;


        // scorePercent and restPercent are layout weights that split the bar and add up to 100.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, scorePercent);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, restPercent);
        // The view with id done gets restPercent as its weight, and the view with id remain gets
        // scorePercent.
        LinearLayout done = view.findViewById(R.id.done);
        LinearLayout remain = view.findViewById(R.id.remain);

        done.setLayoutParams(p2);
        remain.setLayoutParams(p);



        // Zero tests, including a null or unreadable totalquizzes, show the dailygknull string.
        // For example, 5 tests and 120 questions give "5 Tests" and then "(120 Questions)" on a
        // second line.
        if (totalquizzes < 1) {
            quizCountView.setText(R.string.dailygknull);
        } else {
            quizCountView.setText( totalquizzes + " Tests" + "\n(" + totalquestion + " Questions)");
        }



    }
}
