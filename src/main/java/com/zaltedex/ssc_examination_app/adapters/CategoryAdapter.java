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

    @Override
    public int getItemViewType(int position) {
        return IGNORE_ITEM_VIEW_TYPE;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView catname = (TextView) view.findViewById(R.id.textCatnamenew);
        TextView l2 = (TextView) view.findViewById(R.id.textQc);
        int qucount = view.getResources().getInteger(R.integer.qucountquiz);
        String catid = cursor.getString(cursor.getColumnIndex("catname"));
        int row = cursor.getInt(cursor.getColumnIndex("NewQu"));
        int scoring = cursor.getInt(cursor.getColumnIndex("scoring"));


        int totalquizzes = 0;

        // A missing column or a failing read leaves totalquizzes at 0, which shows the dailygknull
        // text below.
        try {
            if(!cursor.isNull(cursor.getColumnIndex("totalquizzes"))) {
                totalquizzes = (int) cursor.getInt(cursor.getColumnIndex("totalquizzes"));
            }
        }catch (Throwable e) {
            totalquizzes = 0;
        }
        int totalqufix = (qucount * totalquizzes);
        int totalquestion = (int) cursor.getInt(cursor.getColumnIndex("TotalQu"));

        catname.setText(catid.replace("\\n", "\n"));
        TextView pro = view.findViewById(R.id.newqc);
        pro.setBackground( new CircleBadgeDrawable(view.getResources().getColor(R.color.primary_dark)));


        ImageView thumb_image = view.findViewById(R.id.imageView8);


        String datastring = cursor.getString(cursor.getColumnIndex("img"));
        final int resId = mContext.getResources().getIdentifier(datastring, "drawable", mContext.getPackageName());
        // An empty img falls back to ic_cat, and the identifier looked up above goes unused.
        if(datastring.equals("")) {
            thumb_image.setImageResource(R.mipmap.ic_cat);
        } else {
            thumb_image.setImageResource(resId);
        }


        pro.setText("" + (row));
        if(row>0){
            pro.setVisibility(View.VISIBLE);
        }else {
            pro.setVisibility(View.GONE);
        }
        int total = 0;
        int des = 0;
        // Score as a whole percentage of qucount × totalquizzes. For example, scoring 30 with 10 ×
        // 5 = 50 gives des 60 and total 40. A zero divisor keeps des at 0.
        if(totalqufix!=0) {
            des = (int) (scoring * 100 / totalqufix);
        }
        total = (int) (100 - des);


        // des and total are layout weights that split the bar and always add up to 100.
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, des);
        LinearLayout.LayoutParams p2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, total);
        // The view with id done gets the total weight, and the view with id remain gets des.
        LinearLayout remain = (LinearLayout) view.findViewById(R.id.done);
        LinearLayout done = view.findViewById(R.id.remain);

        remain.setLayoutParams(p2);
        done.setLayoutParams(p);

        LinearLayout progress = (LinearLayout) view.findViewById(R.id.progress);


        if (totalquizzes < 1) {
            l2.setText(R.string.dailygknull);
        } else {
            l2.setText( totalquizzes + " Tests" + "\n(" + totalquestion + " Questions)");
        }



    }
}
