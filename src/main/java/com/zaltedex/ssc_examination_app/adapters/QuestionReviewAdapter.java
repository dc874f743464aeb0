/*
 * Binds each row of a question cursor to a review card with the question numbered by cursor
 * position, four options, an optional explanation and an optional image. The text columns and ans
 * are Base64-decoded as UTF-8, then passed through Html.fromHtml and reduced to plain text. The
 * correct letter comes from removing the row's _id from the decoded ans. Comparing that letter
 * with yourans sets the card background and the tick, weight and color of each option. A Report
 * button opens an email chooser whose body carries the question, app version name, catid and _id.
 */
package com.zaltedex.ssc_examination_app.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.ResourceCursorAdapter;

import com.zaltedex.ssc_examination_app.R;

import java.io.UnsupportedEncodingException;

public class QuestionReviewAdapter extends ResourceCursorAdapter {

    public QuestionReviewAdapter(Context context, int layout, Cursor c, int flags) {
        super(context, layout, c, flags);
    }


    @Override
    public void bindView(final View view, final Context context, final Cursor cursor) {

        // Zero-based cursor position, used only to number the heading from 1.
        final int position = cursor.getPosition();

        TextView textView_question = view.findViewById(R.id.qu);
        TextView textView_option_a = view.findViewById(R.id.opta);
        TextView textView_option_b = view.findViewById(R.id.optb);
        TextView textView_option_c = view.findViewById(R.id.optc);
        TextView textView_option_d = view.findViewById(R.id.optd);
        TextView textView_explanation = view.findViewById(R.id.exp);
        ImageView imageView = view.findViewById(R.id.qu_img);
        Button buttonReport = view.findViewById(R.id.buttonReport);


        final String _id = cursor.getString(cursor.getColumnIndex("_id"));
        final String catid = cursor.getString(cursor.getColumnIndex("catid"));
        final String question = cursor.getString(cursor.getColumnIndex("question"));
        final String option_a = cursor.getString(cursor.getColumnIndex("opta"));
        final String option_b = cursor.getString(cursor.getColumnIndex("optb"));
        final String option_c = cursor.getString(cursor.getColumnIndex("optc"));
        final String option_d = cursor.getString(cursor.getColumnIndex("optd"));
        final String ans = cursor.getString(cursor.getColumnIndex("ans"));
        final String yourans = cursor.getString(cursor.getColumnIndex("yourans"));
        final String explanation = cursor.getString(cursor.getColumnIndex("explanation"));


        // Question texts are stored Base64-encoded
        byte[] data_question = Base64.decode(question, Base64.DEFAULT);
        byte[] data_option_a = Base64.decode(option_a, Base64.DEFAULT);
        byte[] data_option_b = Base64.decode(option_b, Base64.DEFAULT);
        byte[] data_option_c = Base64.decode(option_c, Base64.DEFAULT);
        byte[] data_option_d = Base64.decode(option_d, Base64.DEFAULT);
        byte[] data_explanation = Base64.decode(explanation, Base64.DEFAULT);

        // The answer is decoded like the texts, and the row's _id is later stripped from the
        // result to get the letter.
        byte[] dataans = Base64.decode(ans, Base64.DEFAULT);



        // The raw column values are kept as fallbacks in case the UTF-8 conversion below fails.
        String new_form_question = question;
        String new_form_option_a = option_a;
        String new_form_option_b = option_b;
        String new_form_option_c = option_c;
        String new_form_option_d = option_d;
        String new_form_explanation = explanation;
        String finalans = ans;


        // UTF-8 is a charset every Java platform must support, so the catch is not expected to
        // run. If it did, fields converted before the throw keep their decoded text and the rest
        // keep their raw Base64 value.
        try {
            new_form_question = new String(data_question, "UTF-8");
            new_form_option_a = new String(data_option_a, "UTF-8");
            new_form_option_b = new String(data_option_b, "UTF-8");
            new_form_option_c = new String(data_option_c, "UTF-8");
            new_form_option_d = new String(data_option_d, "UTF-8");
            new_form_explanation = new String(data_explanation, "UTF-8");


            finalans = new String(dataans, "UTF-8");



        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // API 24 and later take the mode flag, and older releases use the one-argument form. Both
        // branches render HTML to a Spanned and keep only its plain text, so tags and entities
        // disappear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            new_form_question = Html.fromHtml(new_form_question, Html.FROM_HTML_MODE_LEGACY).toString();
            new_form_option_b = Html.fromHtml(new_form_option_b, Html.FROM_HTML_MODE_LEGACY).toString();
            new_form_option_c = Html.fromHtml(new_form_option_c, Html.FROM_HTML_MODE_LEGACY).toString();
            new_form_option_d = Html.fromHtml(new_form_option_d, Html.FROM_HTML_MODE_LEGACY).toString();
            new_form_option_a = Html.fromHtml(new_form_option_a, Html.FROM_HTML_MODE_LEGACY).toString();
            // Raw newlines would collapse as HTML whitespace, so they become <br /> first and
            // return as line breaks in the rendered text.
            new_form_explanation = Html.fromHtml(new_form_explanation.replace("\n", "<br />"), Html.FROM_HTML_MODE_LEGACY).toString();


        } else {
            new_form_question = Html.fromHtml(new_form_question).toString();
            new_form_option_a = Html.fromHtml(new_form_option_a).toString();
            new_form_option_b = Html.fromHtml(new_form_option_b).toString();
            new_form_option_c = Html.fromHtml(new_form_option_c).toString();
            new_form_option_d = Html.fromHtml(new_form_option_d).toString();
            new_form_explanation = Html.fromHtml(new_form_explanation.replace("\n", "<br />")).toString();

        }


        // replaceAll treats _id as a regular expression. For example, a decoded ans of "57c" with
        // _id "57" leaves answerLetter "c".
        String answerLetter = finalans.replaceAll(_id,"");
        String heading_with_num = (position + 1) +". "+ new_form_question;

        textView_question.setText(heading_with_num);
        textView_option_a.setText(new_form_option_a);
        textView_option_b.setText(new_form_option_b);
        textView_option_c.setText(new_form_option_c);
        textView_option_d.setText(new_form_option_d);
        textView_explanation.setText(new_form_explanation);

        LinearLayout linearexp = view.findViewById(R.id.expbox);


        // The explanation box is hidden when the rendered explanation is the literal word nothing
        // or renders to empty text.
        if(!new_form_explanation.equals("nothing") && !textView_explanation.getText().toString().equals("")) {
            linearexp.setVisibility(View.VISIBLE);

        }else{
            linearexp.setVisibility(View.GONE);
        }




        // Image names are looked up in raw resources, not drawables, and an empty name hides the
        // image view.
        String img_name = cursor.getString(cursor.getColumnIndex("img"));


        if(!img_name.equals("")) {
            final int resId = this.mContext.getResources().getIdentifier(img_name, "raw", this.mContext.getPackageName());
            imageView.setImageResource(resId);
            imageView.setVisibility(View.VISIBLE);
        }else{

            imageView.setVisibility(View.GONE);
        }


        LinearLayout questionBox = view.findViewById(R.id.l3);

        // A match gets the right_c background. Otherwise a yourans of "0" gets the neutral
        // background and clears any drawables on the question text, and any other answer gets
        // wrong_c. The match is tested first, so it wins over the "0" case.
        if(answerLetter.equals(yourans)){
            questionBox.setBackgroundResource(R.drawable.right_c);
        } else if(yourans.equals("0")){
            questionBox.setBackgroundResource(R.drawable.button_custom_plan);
            textView_question.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }else{
            questionBox.setBackgroundResource(R.drawable.wrong_c);

        }





        // Each option follows one three-way rule. The correct letter gets a trailing ic_right
        // tick, bold text and green. The user's differing choice gets plain red, and all others
        // plain primary_text. Every branch resets drawable, typeface and color, so nothing set on
        // the view by an earlier bind carries over.
        if(answerLetter.equals("a")){
            textView_option_a.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
            textView_option_a.setTypeface(null, Typeface.BOLD);
            textView_option_a.setTextColor(ContextCompat.getColor(context, R.color.green));
        }else if(yourans.equals("a")){
            textView_option_a.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_a.setTypeface(null, Typeface.NORMAL);
            textView_option_a.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else{
            textView_option_a.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_a.setTypeface(null, Typeface.NORMAL);
            textView_option_a.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }
        /*b*/
        if(answerLetter.equals("b")){
            textView_option_b.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
            textView_option_b.setTypeface(null, Typeface.BOLD);
            textView_option_b.setTextColor(ContextCompat.getColor(context, R.color.green));
        }else if(yourans.equals("b")){
            textView_option_b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_b.setTypeface(null, Typeface.NORMAL);
            textView_option_b.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else{
            textView_option_b.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_b.setTypeface(null, Typeface.NORMAL);
            textView_option_b.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }


        /*c*/
        if(answerLetter.equals("c")){
            textView_option_c.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
            textView_option_c.setTypeface(null, Typeface.BOLD);
            textView_option_c.setTextColor(ContextCompat.getColor(context, R.color.green));
        }else if(yourans.equals("c")){
            textView_option_c.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_c.setTypeface(null, Typeface.NORMAL);
            textView_option_c.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else{
            textView_option_c.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_c.setTypeface(null, Typeface.NORMAL);
            textView_option_c.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }

        /*d*/
        if(answerLetter.equals("d")){
            textView_option_d.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right, 0);
            textView_option_d.setTypeface(null, Typeface.BOLD);
        }else if(yourans.equals("d")){
            textView_option_d.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_d.setTypeface(null, Typeface.NORMAL);
        }else{
            textView_option_d.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            textView_option_d.setTypeface(null, Typeface.NORMAL);
        }




        /*d*/
        if(answerLetter.equals("d")){
            textView_option_d.setTextColor(ContextCompat.getColor(context, R.color.green));
        }else if(yourans.equals("d")){
            textView_option_d.setTextColor(ContextCompat.getColor(context, R.color.red));
        }else{
            textView_option_d.setTextColor(ContextCompat.getColor(context, R.color.primary_text));
        }



        // The listener captures this row's final values, so a later click still reports this row.
        buttonReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays empty if the package lookup fails, leaving just the c_ prefix in the
                // report body.
                String versionName = "";
                try {
                    PackageInfo packageInfo = context.getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }



                // The message/rfc822 type steers the chooser toward mail apps, and the recipient
                // comes from the email string resource.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("message/rfc822");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{context.getString(R.string.email)});
                intent.putExtra(Intent.EXTRA_SUBJECT, "Report from " + context.getString(R.string.app_name));
                // For example, heading "3. ..." with version name V, catid 4 and _id 57 gives "Qu.
                // 3. ... ( Vc_4_q 57 )", then "Ans: c", then the suggestion prompt line.
                intent.putExtra(Intent.EXTRA_TEXT, "Qu. " + heading_with_num+" ( "+versionName+"c_"+catid+"_q "+_id +" )\n" + "Ans: "+ answerLetter+"\nMy Suggestion is : ");

                // If no app can take the intent, startActivity throws ActivityNotFoundException
                // and a short toast is shown instead.
                try {
                    context.startActivity(Intent.createChooser(intent, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(context, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


}
