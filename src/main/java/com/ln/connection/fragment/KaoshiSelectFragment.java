/*
 * Shows one multiple-choice exam question: the text and number come from a KaoShiBean, and its
 * option list goes to a ListviewAdapter that tracks the chosen row. setDataChanged keeps the same
 * list object, so the chosen flags the adapter sets are visible here through
 * questionAnswerBeanslist. While the inherited isclick flag is true, the confirm image grades the
 * chosen option, shows the verdict, submits it via TestOfPartyActivity2.SubmitAnswer and clears
 * isclick. A later rebuild locks the rows and redraws the verdict from the saved itemposition.
 */
package com.ln.connection.fragment;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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

public class KaoshiSelectFragment extends ComomFragment{


	private TextView tv_title;
	ListviewAdapter  listviewAdapter;
	private ListView lv;

	private TextView tv_flag_rightKey;
	private TextView tv_test_rightKey;
	private TextView tv_test_flag;

	private KaoShiBean kaoShiBean = new KaoShiBean();
	private List<QuestionAnswerBean> questionAnswerBeanslist = new ArrayList<>();

	public ImageView iv_test_commit;
	/**
	 * Index of the submitted option; it stays 0 until a submission, and the read-only branch uses
	 * it to find the answer text.
	 */
	private int itemposition = 0;
	private String IsCorrect;

	public KaoshiSelectFragment() {
	}

	public KaoshiSelectFragment(KaoShiBean kaoShiBean) {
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

		View rootView = inflater.inflate(R.layout.test_select, null);
		lv = (ListView)rootView.findViewById(R.id.lv);
		iv_test_commit = (ImageView)rootView.findViewById(R.id.iv_test_commit);

		tv_flag_rightKey = (TextView)rootView.findViewById(R.id.tv_flag_rightKey);
		tv_test_rightKey = (TextView)rootView.findViewById(R.id.tv_test_rightKey);
		tv_title = (TextView) rootView.findViewById(R.id.tv_test_title);
		tv_test_flag = (TextView)rootView.findViewById(R.id.tv_test_flag);

		tv_title.setText(kaoShiBean.getContent());
		tv_test_flag.setText(kaoShiBean.getNo()+".");

		listviewAdapter = new ListviewAdapter(getActivity());
		listviewAdapter.setDataChanged(questionAnswerBeanslist);
		lv.setAdapter(listviewAdapter);

		final String ExaminationId = kaoShiBean.getExaminationId();
		final String QuestionId = kaoShiBean.getQuestionId();
		final String CorrectAnswer = kaoShiBean.getCorrectAnswer();
		// Read before branching, so the option list must hold at least one entry or get throws; in
		// the unanswered branch the listener reads its own value instead.
		String answer = questionAnswerBeanslist.get(itemposition).getContent();

		if (!isclick)
		{
			iv_test_commit.setImageResource(R.drawable.queren_h);
			iv_test_commit.setClickable(false);
			// Locks every row through the adapter's isEnabled and its tap guard, so the choice
			// cannot change after grading.
			listviewAdapter.setclickfalse();
			// The option's content text, not its No, is compared with CorrectAnswer, so a match
			// needs the bean's correct answer to equal the full option text.
			if (!answer.equals(CorrectAnswer)){
				tv_flag_rightKey.setText("回答错误 ！    正确答案：");
				tv_test_rightKey.setText(CorrectAnswer);
				tv_flag_rightKey.setTextColor(Color.rgb(255,0,0));
				tv_test_rightKey.setTextColor(Color.rgb(255,0,0));
				IsCorrect = "0";
			}else {
				tv_flag_rightKey.setText("回答正确！");
				tv_flag_rightKey.setTextColor(Color.rgb(60,179,113));
				IsCorrect = "1";
			}
		}else{
			iv_test_commit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// getChosedPosition returns -1 when no row is marked, for example before the
					// first tap. In that case only a toast appears and the normal confirm image is
					// restored, leaving the question open.
					if (listviewAdapter.getChosedPosition() != -1){
						SysApplication.num+=1;
						iv_test_commit.setImageResource(R.drawable.queren_h);
						iv_test_commit.setClickable(false);
						listviewAdapter.setclickfalse();
						// Kept in the field so a rebuilt view can show the same verdict.
						itemposition = listviewAdapter.getChosedPosition();
						String answer = questionAnswerBeanslist.get(itemposition).getContent();

						if (!answer.equals(CorrectAnswer)){
							tv_flag_rightKey.setText("回答错误 ！    正确答案：");
							tv_test_rightKey.setText(CorrectAnswer);
							tv_flag_rightKey.setTextColor(Color.rgb(255,0,0));
							tv_test_rightKey.setTextColor(Color.rgb(255,0,0));
							IsCorrect = "0";
						}else {
							tv_flag_rightKey.setText("回答正确！");
							tv_flag_rightKey.setTextColor(Color.rgb(60,179,113));
							IsCorrect = "1";
						}
						//提交用户回答
						new TestOfPartyActivity2().SubmitAnswer(ExaminationId,QuestionId,questionAnswerBeanslist.get(listviewAdapter.getChosedPosition()).getContent(),CorrectAnswer,IsCorrect);
						isclick = false;
					}else {
						Toast.makeText(getActivity(),"请先选择答案",Toast.LENGTH_SHORT).show();
						iv_test_commit.setImageResource(R.drawable.queren);
					}
				}
			});
		}
		return rootView;
	}

}
