// Stand-in for the maker's polling SDK (com.cvent.pollingsdk, not available): shows the survey
// handed to prepare() as its title, one text field per question and an OK button, and returns
// RESULT_OK with the answers (EXTRA_ANSWERS, in question order).
package com.cvent.pollingsdk.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cvent.pollingsdk.init.LaunchStatus;

import java.util.ArrayList;
import java.util.List;

public class PollingSDKActivity extends Activity {

    public static final String EXTRA_ANSWERS = "answers";

    private static String surveyTitle;
    private static List<String> surveyQuestions;

    /**
     * Holds the survey for the next start of this activity and reports the launch on the main
     * thread: SUCCESS when it has questions, FAILURE otherwise.
     */
    public static void prepare(String title, List<String> questions, final LaunchStatus status) {
        surveyTitle = title;
        surveyQuestions = new ArrayList<>(questions);
        final LaunchStatus.LaunchStateEnum state = surveyQuestions.isEmpty()
                ? LaunchStatus.LaunchStateEnum.FAILURE : LaunchStatus.LaunchStateEnum.SUCCESS;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                status.call(state);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (surveyQuestions == null || surveyQuestions.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        TextView title = new TextView(this);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setText(surveyTitle);
        form.addView(title);

        final List<EditText> answerFields = new ArrayList<>();
        for (String question : surveyQuestions) {
            TextView questionView = new TextView(this);
            questionView.setText(question);
            questionView.setPadding(0, padding, 0, 0);
            form.addView(questionView);
            EditText answer = new EditText(this);
            answerFields.add(answer);
            form.addView(answer);
        }

        Button submit = new Button(this);
        submit.setText(android.R.string.ok);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> answers = new ArrayList<>();
                for (EditText field : answerFields) {
                    answers.add(field.getText().toString());
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_ANSWERS, answers));
                finish();
            }
        });
        form.addView(submit);

        ScrollView scroll = new ScrollView(this);
        scroll.addView(form);
        setContentView(scroll);
    }
}
