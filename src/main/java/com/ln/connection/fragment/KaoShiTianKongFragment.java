/*
 * Shows one fill-in-the-blank exam question from a KaoShiBean and grades the typed reply against
 * its correct answer. initView builds the layout every time the fragment's view is created, then
 * branches on the inherited isclick flag. While the flag is true, the confirm image waits for a
 * click. That click checks the input, shows the verdict, submits it through
 * TestOfPartyActivity2.SubmitAnswer and sets isclick to false. When the view is rebuilt after
 * that, the saved answer field is put back into the box and the same verdict is redrawn with input
 * and button disabled, without submitting again.
 */
package com.ln.connection.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.activity.TestOfPartyActivity2;
import com.ln.common.ComomFragment;
import com.ln.data.KaoShiBean;
import com.ln.data.QuestionAnswerBean;
import com.ln.hearben.R;
import com.ln.utils.SysApplication;

import java.util.ArrayList;
import java.util.List;

public class KaoShiTianKongFragment extends ComomFragment {

    private TextView tv_test_tiankong;
    private ImageView iv_test_tiankong;
    private EditText et_test_tiankong;
    private TextView tv_test_tiankong_flag;
    private TextView tv_test_tiankong_flag_rightKey;
    private TextView tv_test_tiankong_rightKey;

    /**
     * The empty default bean and list let the no-argument constructor build an instance; the
     * bean-taking constructor replaces both.
     */
    private KaoShiBean kaoShiBean = new KaoShiBean();
    private List<QuestionAnswerBean> questionAnswerBeanslist = new ArrayList<>();
    /**
     * Set to "1" or "0" by grading and passed to SubmitAnswer as the correctness flag.
     */
    private String IsCorrect;
    /**
     * Holds the last submitted text; it starts empty and is written only on an accepted click. A
     * rebuilt view in the answered branch refills the box from this field, because the old
     * EditText is gone.
     */
    private String answer = "";

    public KaoShiTianKongFragment() {
    }

    public KaoShiTianKongFragment(KaoShiBean kaoShiBean) {
        this.kaoShiBean = kaoShiBean;
        questionAnswerBeanslist = this.kaoShiBean.getQuestionAnswerList();
    }

    @Override
    public void initData() {

    }

    @Override
    protected void initevent() {

    }

    @Override
    public View initView(LayoutInflater inflater) {

        View rl_test_tiankong = inflater.inflate(R.layout.test_tiankong,null);
        tv_test_tiankong = (TextView)rl_test_tiankong.findViewById(R.id.tv_test_tiankong);
        tv_test_tiankong_flag = (TextView) rl_test_tiankong.findViewById(R.id.tv_test_tiankong_flag);
        tv_test_tiankong_flag_rightKey = (TextView) rl_test_tiankong.findViewById(R.id.tv_test_tiankong_flag_rightKey);
        tv_test_tiankong_rightKey = (TextView) rl_test_tiankong.findViewById(R.id.tv_test_tiankong_rightKey);
        et_test_tiankong = (EditText)rl_test_tiankong.findViewById(R.id.et_test_tiankong);
        iv_test_tiankong = (ImageView)rl_test_tiankong.findViewById(R.id.iv_test_tiankong);

        //显示题目内容
        final String CorrectAnswer = kaoShiBean.getCorrectAnswer();
        final String ExaminationId = kaoShiBean.getExaminationId();
        final String QuestionId = kaoShiBean.getQuestionId();
        tv_test_tiankong.setText(kaoShiBean.getContent());
        tv_test_tiankong_flag.setText(kaoShiBean.getNo()+".");
        et_test_tiankong.setHintTextColor(R.color.gray);

        // isclick false means the question was already answered, so the graded state is redrawn
        // without a listener and nothing is submitted or counted a second time.
        if (!isclick){
            et_test_tiankong.setText(answer);
            iv_test_tiankong.setImageResource(R.drawable.queren_h);
            et_test_tiankong.setFocusable(false);
            iv_test_tiankong.setClickable(false);
            //根据用户回答判断答对答错
            if (et_test_tiankong.getText().toString().equals(CorrectAnswer)){
                tv_test_tiankong_flag_rightKey.setText("回答正确！");
                tv_test_tiankong_flag_rightKey.setTextColor(Color.rgb(60,179,113));
                IsCorrect = "1";
            }else{
                tv_test_tiankong_flag_rightKey.setText("回答错误 ！    正确答案：");
                tv_test_tiankong_rightKey.setText(CorrectAnswer);
                tv_test_tiankong_flag_rightKey.setTextColor(Color.rgb(255,0,0));
                tv_test_tiankong_rightKey.setTextColor(Color.rgb(255,0,0));
                IsCorrect = "0";
            }
        }else {
            //确认按钮
            iv_test_tiankong.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // An empty box only shows a toast and leaves the input and button enabled, so
                    // the user can retry; only non-empty input is graded.
                    if (et_test_tiankong.getText().toString().equals("")){
                        Toast.makeText(getActivity(),"请先输入答案",Toast.LENGTH_SHORT).show();
                    }else {
                        // The counter rises once per accepted answer, and the button is made
                        // non-clickable right after, so a second tap does not count the same
                        // question again.
                        SysApplication.num++;
                        // Saved here so that a later rebuild of the view can restore the reply.
                        answer = et_test_tiankong.getText().toString();
                        iv_test_tiankong.setImageResource(R.drawable.queren_h);
                        et_test_tiankong.setFocusable(false);
                        iv_test_tiankong.setClickable(false);
                        //根据用户回答判断答对答错
                        if (et_test_tiankong.getText().toString().equals(CorrectAnswer)){
                            tv_test_tiankong_flag_rightKey.setText("回答正确！");
                            tv_test_tiankong_flag_rightKey.setTextColor(Color.rgb(60,179,113));
                            IsCorrect = "1";
                        }else{
                            tv_test_tiankong_flag_rightKey.setText("回答错误 ！    正确答案：");
                            tv_test_tiankong_rightKey.setText(CorrectAnswer);
                            tv_test_tiankong_flag_rightKey.setTextColor(Color.rgb(255,0,0));
                            tv_test_tiankong_rightKey.setTextColor(Color.rgb(255,0,0));
                            IsCorrect = "0";
                        }
                        //提交用户回答
                        new TestOfPartyActivity2().SubmitAnswer(ExaminationId,QuestionId,et_test_tiankong.getText().toString(),CorrectAnswer,IsCorrect);
                        // Clearing the flag sends the next initView into the read-only branch
                        // above.
                        isclick = false;
                    }
                }
            });
        }


        return rl_test_tiankong;
    }

}
