/*
 * Shows one report fetched from the server by the id passed in the launching intent, and lets the
 * user like it, post a comment, or open an edit screen with its current text. Each request runs on
 * a new background thread that posts the raw JSON string to the main-thread handler with a code: 0
 * full load, 1 like result, 2 comment-post result, 3 like refresh, 4 comment refresh. The handler
 * clears all thread fields before dispatching, which lets the follow-up refresh started by a like
 * or comment actually run. onCreate must bind views before wiring events, and build image options
 * before the first load draws avatars.
 */
package com.ln.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记详情界面
 *
 */
public class NotesDetailActivity extends Activity implements View.OnClickListener{
	private TextView tv_SiXiangHuiBao_Title, tv_num_zan,tv_read_more,
			tv_num_comment,tv_detail_zan;
	private TextView tv_SiXiangHuiBao_Content, tv_GongZuoHuiBao_Content,
			tv_SiXiangHuiBao_DangZhiBu, tv_SiXiangHuiBao_HuiBaoRen,
			tv_SiXiangHuiBao_HuiBaoShiJian;

    /**
     * Starts false, so the first load shows the loading prompt; it becomes true after the first
     * successful like, and from then on refreshes run without the prompt.
     */
    private boolean flag = false;
	//widget
	private PromptMessage mPromptMessage;
    private LinearLayout lv_CommentLinearLayout;
    private LinearLayout ly_return,ly_zan,ly_comment,ly_Send,ly_change;


	/**
	 * A non-null field blocks starting another request of that kind. The fields are set back to
	 * null only in StopThread, which the handler calls when any message arrives. The three detail
	 * requests (full load, like refresh, comment refresh) all share thread.
	 */
	private Thread thread, FabulousThread,CommentThread;

	//浏览笔记主题传参
	private String thinkingReportId;
	
	//修改用ThinkingReportId传参
	private String ThinkingReportId;
	//评论对应时间传参
    private String startDateTime;
    /**
     * Holds the post time from the last full load; it is passed to the edit screen as the "data"
     * extra.
     */
    private String datatime;

	//请求网络程序处理
	private Handler handler = new Handler() {
		// The handler is created with the default constructor while the activity is built, so its
		// messages run on the main thread and may touch views. msg.obj is the unparsed response
		// string from the worker thread.
		@Override
		public void handleMessage(Message msg) {
			// Runs for every code, even for like and comment results where no prompt was opened.
			mPromptMessage.CloseLoadingRelativeLayout(0);

			// Must come before the switch: cases 1 and 2 start a refresh through initData_zan or
			// initData_comment, and those start nothing while thread is still non-null.
			StopThread();

			switch (msg.what) {
			case 0:
				try {
					// A response that fails to parse or has no "success" key throws JSONException;
					// it is only printed, and the screen keeps its old content.
					JSONObject root = new JSONObject(msg.obj.toString());
					if (root.getString("success").equals("true")) {
						GetData(root);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:// 点赞
				try {
					JSONObject root = new JSONObject(msg.obj.toString());
					if (root.getString("success").equals("true")) {
						Toast.makeText(NotesDetailActivity.this,
								root.getString("message"), Toast.LENGTH_SHORT).show();

						Intent intent = new Intent("action.Fabulous");
						NotesDetailActivity.this.sendBroadcast(intent);
						
						// Makes the like refresh below, and every later refresh, skip the loading
						// prompt.
						flag = true;
						
						initData_zan();//刷新点赞
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2://发表评论
				try {
					JSONObject root = new JSONObject(msg.obj.toString());
					if (root.getString("success").equals("true")) {
						// Must happen before the comment refresh, because GetData_Comment appends
						// one row per comment; without this step every existing comment would be
						// listed twice.
						lv_CommentLinearLayout.removeAllViews();
						
						et_ReplayCommunication.setText("");
						CloseKeyBoard();//收起键盘
						
						initData_comment();//刷新评论
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:// 点赞刷新
				try {
					JSONObject root = new JSONObject(msg.obj.toString());
					if (root.getString("success").equals("true")) {
                        GetData_Zan(root);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 4:// 评论完成
				try {
					final JSONObject root = new JSONObject(msg.obj.toString());
					if (root.getString("success").equals("true")) {

						Toast.makeText(NotesDetailActivity.this, "评论成功", Toast.LENGTH_SHORT)
								.show();

						GetData_Comment(root);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}

	};

	private DisplayImageOptions options;
	private EditText et_ReplayCommunication;
	private ImageView iv_zan;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notes_detail);

		initView();
		initEvent();
		initOptions();
		initData();
	}

	/**
	 * Redraws only the like area from a detail response: the count, the liker names and the icon.
	 * A JSON null count reads as the text "null" and shows 0. Below 7 likes every name is joined
	 * with "、". Example: three likers A, B, C give "A、B、C觉得很赞". At 7 or more only the first six
	 * are shown and a "read more" link appears.
	 */
	private void GetData_Zan(JSONObject root) {
		try {
			JSONObject json_data = root.getJSONObject("data");
			// 点赞
			if (json_data.getString("FabulousNum").equals("null")) {
				tv_num_zan.setText("0");
				tv_detail_zan.setText("");
			} else {
				tv_num_zan.setText(json_data.getString("FabulousNum"));

				// getInt accepts a number or a numeric string. A non-numeric value throws, so the
				// rest of the method, including the icon, is skipped.
				if (json_data.getInt("FabulousNum") < 7) {
					JSONArray jsonArray = json_data
							.getJSONArray("FabulousUsers");
					String str = "";

					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);

						if (str.equals("")) {
							str = json.getString("FabulousUserName");
						} else {
							str = str + "、"
									+ json.getString("FabulousUserName");
						}
						// Set on each pass, so only the final text counts. An empty user array
						// leaves the previous text in place.
						tv_detail_zan.setText(str + "觉得很赞");
					}
				} else {
					// Shown only in this branch. The listener set below is replaced on each
					// refresh, so it always expands the latest user list.
					tv_read_more.setVisibility(View.VISIBLE);
					final JSONArray jsonArray = json_data
							.getJSONArray("FabulousUsers");
					String str = "";

					// 只显示前6个点赞人
					for (int i = 0; i < jsonArray.length() && i != 6; i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						if (str.equals("")) {
							str = json.getString("FabulousUserName");
						} else {
							str = str + "、"
									+ json.getString("FabulousUserName");
						}
					}
					tv_detail_zan.setText(str + "觉得很赞");

					// 查看更多的监听事件
					tv_read_more.setOnClickListener(new View.OnClickListener() {

						// Hides the link and rebuilds the text from every entry in the captured
						// array. A bad entry is skipped, and the remaining names are still joined.
						@Override
						public void onClick(View v) {
							tv_read_more.setVisibility(View.GONE);
							tv_detail_zan.setText("");
							String tempStr = "";
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject jsonTemp = null;
								try {
									jsonTemp = jsonArray.getJSONObject(j);

									if (tempStr.equals("")) {
										tempStr = jsonTemp
												.getString("FabulousUserName");
									} else {
										tempStr = tempStr
												+ "、"
												+ jsonTemp
														.getString("FabulousUserName");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							tv_detail_zan.setText(tempStr + "觉得很赞");
						}
					});
				}
			}

        	//显示点赞图片
			if (json_data.getString("IsFabulous").equals("true")) {
				// zan2 marks that the server reports the current user has already liked this
				// report, zan1 that the user has not.
				iv_zan.setImageResource(R.drawable.zan2);
			} else {
				iv_zan.setImageResource(R.drawable.zan1);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Updates the comment count and appends one inflated row per entry in CommentList. It does not
	 * clear the container; case 2 of the handler clears it first. A null count shows 0 and adds no
	 * rows.
	 */
	private void GetData_Comment(JSONObject root) {
		try {
			JSONObject json_data = root.getJSONObject("data");
		// 评论
			if (json_data.getString("CommentNum").equals("null")) {
				tv_num_comment.setText("0");
			} else {
				tv_num_comment.setText(json_data.getString("CommentNum"));

				JSONArray array_comment = json_data
						.getJSONArray("CommentList");

				// Each row gets the commenter's name and text, and its avatar is loaded
				// asynchronously through the shared ImageLoader with the options from initOptions.
				if (array_comment.length() > 0) {
					for (int i = 0; i < array_comment.length(); i++) {
						// 加载评论
						View itemView = View.inflate(
								getApplicationContext(),
								R.layout.item_comment, null);
						ImageView iv_pic = (ImageView) itemView
								.findViewById(R.id.iv_pic);
						TextView tv_name = (TextView) itemView
								.findViewById(R.id.tv_name);
						TextView tv_content = (TextView) itemView
								.findViewById(R.id.tv_content);
						JSONObject json_item = array_comment.getJSONObject(i);
						tv_name.setText(json_item.getString("Name"));
						tv_content.setText(json_item.getString("Content"));
						if (json_item.getString("Avatar") != null) {
							ImageLoader.getInstance().displayImage(
									json_item.getString("Avatar"), iv_pic,
									options);
						}
						lv_CommentLinearLayout.addView(itemView);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/*--------------- 显示网络获取的数据 --------------*/
	private void GetData(JSONObject jsonObject) {

		// Full render for the first load: likes, comments and icon (the same logic as GetData_Zan
		// and GetData_Comment), then the body fields, then it saves the post time and report id
		// for the edit screen. Everything sits in one try block, so a missing key stops all later
		// fields, including the saved id.
		try {
			JSONObject json_data = jsonObject.getJSONObject("data");
			// 点赞
			if (json_data.getString("FabulousNum").equals("null")) {
				tv_num_zan.setText("0");
			} else {
				tv_num_zan.setText(json_data.getString("FabulousNum"));
				// 根据点赞人数显示点赞人
				if (json_data.getInt("FabulousNum") < 7) {

					JSONArray jsonArray = json_data
							.getJSONArray("FabulousUsers");
					String str = "";
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject json = jsonArray.getJSONObject(i);
						if (str.equals("")) {
							str = json.getString("FabulousUserName");
						} else {
							str = str + "、"
									+ json.getString("FabulousUserName");
						}
					}
					tv_detail_zan.setText(str + "觉得很赞");
				} else {
					tv_read_more.setVisibility(View.VISIBLE);
					final JSONArray jsonArray = json_data
							.getJSONArray("FabulousUsers");
					String str = "";
					// 只显示前6个点赞人
					for (int i = 0; i < jsonArray.length() && i != 6; i++) {
						JSONObject json = jsonArray.getJSONObject(i);

						if (str.equals("")) {
							str = json.getString("FabulousUserName");
						} else {
							str = str + "、"
									+ json.getString("FabulousUserName");
						}
					}
					tv_detail_zan.setText(str + "觉得很赞");

					tv_read_more.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							tv_read_more.setVisibility(View.GONE);
							tv_detail_zan.setText("");
							String str = "";
							for (int j = 0; j < jsonArray.length(); j++) {
								JSONObject json = null;
								try {
									json = jsonArray.getJSONObject(j);

									if (str.equals("")) {
										str = json.getString("FabulousUserName");
									} else {
										str = str
												+ "、"
												+ json.getString("FabulousUserName");
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							tv_detail_zan.setText(str + "觉得很赞");
						}
					});
				}
			}

			// 评论
			if (json_data.getString("CommentNum").equals("null")) {
				tv_num_comment.setText("0");
			} else {
				tv_num_comment.setText(json_data.getString("CommentNum"));

				JSONArray array_comment = json_data
						.getJSONArray("CommentList");

				if (array_comment.length() > 0) {
					for (int i = 0; i < array_comment.length(); i++) {
						// 加载评论
						View itemView = View.inflate(
								getApplicationContext(),
								R.layout.item_comment, null);
						ImageView iv_pic = (ImageView) itemView
								.findViewById(R.id.iv_pic);
						TextView tv_name = (TextView) itemView
								.findViewById(R.id.tv_name);
						TextView tv_content = (TextView) itemView
								.findViewById(R.id.tv_content);
						JSONObject json_item = array_comment.getJSONObject(i);
						tv_name.setText(json_item.getString("Name"));
						tv_content.setText(json_item.getString("Content"));
						if (json_item.getString("Avatar") != null) {
							ImageLoader.getInstance().displayImage(
									json_item.getString("Avatar"), iv_pic,
									options);
						}
						lv_CommentLinearLayout.addView(itemView);
					}
				}
			}

			if (json_data.getString("IsFabulous").equals("true")) {
				iv_zan.setImageResource(R.drawable.zan2);
			} else {
				iv_zan.setImageResource(R.drawable.zan1);
			}

			// 显示浏览笔记标题内容传参
			tv_SiXiangHuiBao_Title.setText(json_data.getString("Title"));
			tv_SiXiangHuiBao_Content.setText(json_data
					.getString("PostContent"));
			String workContent = json_data.getString("WorkPostContent");
			// A JSON null work section reads as "null". The work title is then hidden, and
			// onActivityResult shows it again after an edit.
			if (workContent != null && workContent.equals("null")) {
				tv_GongZuoHuiBao_Content.setText("");
				findViewById(R.id.tv_GoZuoHuiBao_Title).setVisibility(View.INVISIBLE);
			} else {
				tv_GongZuoHuiBao_Content.setText(json_data
						.getString("WorkPostContent"));
			}

			// The id read below goes into ThinkingReportId, not thinkingReportId: the latter comes
			// from the intent and is used for every request, while the former is only sent to the
			// edit screen.
			tv_SiXiangHuiBao_DangZhiBu.setText(json_data.getString("PartyOrganizationName"));
			tv_SiXiangHuiBao_HuiBaoRen.setText(json_data.getString("UserName"));
			tv_SiXiangHuiBao_HuiBaoShiJian.setText(json_data.getString("PostDateTime"));

			//显示修改用时间传参
			datatime =  json_data.getString("PostDateTime");
			
			//修改用ThinkingReportId传参
			ThinkingReportId =json_data.getString("ThinkingReportId");//主题ThinkingReportId
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/*------------------------------------- 加载数据 -------------------------------*/
	private void initData()
	{
		// Does nothing while any detail request is pending, because thread is shared with the like
		// and comment refreshes. A refresh asked for during that time is dropped and is not
		// queued.
		if (thread == null) {
			if (!flag) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}

			thread = new Thread() {
				@Override
				public void run() {
					// Runs off the main thread. The detail call takes the report id from the
					// intent and the current user id, and its string result is passed on unparsed.
					String message = Basic.inTerfaceLoading.HuiBaoXiangQing(
							thinkingReportId, Basic.UserId);

					Message msg = new Message();
					msg.what = 0;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			};

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	
	/*------------------------------------- 点赞刷新 -------------------------------*/
	private void initData_zan()
	{
		if (thread == null) {
			if (!flag) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}

			thread = new Thread() {
				@Override
				public void run() {
					String message = Basic.inTerfaceLoading.HuiBaoXiangQing(
							thinkingReportId, Basic.UserId);

					Message msg = new Message();
					// Same request as initData, but code 3 routes the answer to GetData_Zan, so
					// only the like area is redrawn.
					msg.what = 3;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			};

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}
	/*------------------------------------- 评论刷新 -------------------------------*/
	private void initData_comment()
	{
		if (thread == null) {
			if (!flag) {
				mPromptMessage.LoadingPrompt(false, "正在加载");
			}

			thread = new Thread() {
				@Override
				public void run() {
					String message = Basic.inTerfaceLoading.HuiBaoXiangQing(
							thinkingReportId, Basic.UserId);

					Message msg = new Message();
					// Code 4 routes the answer to GetData_Comment and shows the success toast. The
					// container was emptied in case 2 beforehand.
					msg.what = 4;
					msg.obj = message;
					handler.sendMessage(msg);
				}
			};

			if (!thread.isAlive()) {
				thread.start();
			}
		}
	}

	// 停止死线程
		private void StopThread() {
			// Only drops the references, without interrupting anything; a thread still running
			// will still post its message. All three are cleared, whichever request finished.
			if (thread != null) {
				thread = null;
			}
			if (FabulousThread != null) {
				FabulousThread = null;
			}
			
			if (CommentThread != null) {
				CommentThread = null;
			}
		}

	/**
	 * All five clickable layouts go through onClick, which tells them apart by view id.
	 */
	private void initEvent() {
		ly_return.setOnClickListener(this);
		ly_zan.setOnClickListener(this);
		
		ly_Send.setOnClickListener(this);
		ly_comment.setOnClickListener(this);
		ly_change.setOnClickListener(this);
	}

	/**
	 * Reads the report id from the "ThinkingReportId" intent extra. It must run before initData,
	 * whose thread reads that field.
	 */
	private void initView() {
		
		//获取思想汇报编号
		thinkingReportId = getIntent().getStringExtra("ThinkingReportId");
		ly_return = (LinearLayout) findViewById(R.id.ly_return);
		ly_zan = (LinearLayout) findViewById(R.id.ly_zan);
		ly_comment = (LinearLayout) findViewById(R.id.ly_comment);
		
		
		mPromptMessage = new PromptMessage(findViewById(R.id.mPromptMessage));

		tv_SiXiangHuiBao_Title = (TextView) findViewById(R.id.tv_SiXiangHuiBao_Title);
		tv_num_zan = (TextView) findViewById(R.id.tv_num_zan);
		tv_read_more = (TextView) findViewById(R.id.tv_read_more);
		tv_detail_zan = (TextView) findViewById(R.id.tv_detail_zan);
		
		tv_SiXiangHuiBao_Content = (TextView) findViewById(R.id.tv_SiXiangHuiBao_Content);
		tv_GongZuoHuiBao_Content = (TextView) findViewById(R.id.tv_GoZuoHuiBao_Content);
		tv_SiXiangHuiBao_DangZhiBu = (TextView) findViewById(R.id.tv_SiXiangHuiBao_DangZhiBu);
		tv_SiXiangHuiBao_HuiBaoRen = (TextView) findViewById(R.id.tv_SiXiangHuiBao_HuiBaoRen);
		tv_SiXiangHuiBao_HuiBaoShiJian = (TextView) findViewById(R.id.tv_SiXiangHuiBao_HuiBaoShiJian);
		iv_zan = (ImageView) findViewById(R.id.iv_zan);
		
		//评论内容布局
		lv_CommentLinearLayout = (LinearLayout) findViewById(R.id.lv_CommentLinearLayout);
		tv_num_comment = (TextView) findViewById(R.id.tv_num_comment);

		ly_Send = (LinearLayout) findViewById(R.id.ly_Send);
		et_ReplayCommunication = (EditText) findViewById(R.id.et_ReplayCommunication);
		ly_change=(LinearLayout) findViewById(R.id.ly_change);
	}

	/*------------------------------------- 点击事件 -------------------------------*/
	@Override
	public void onClick(View v) {
		// Each case handles one of the layouts registered in initEvent; any other id is ignored.
		switch (v.getId()) {
		case R.id.ly_return:
			finish();
			break;
		// 点赞
		case R.id.ly_zan:
			Fabulous();

			break;
		// 评论编辑文本显示
		case R.id.ly_comment:
			// Makes the reply box focusable and toggles the soft keyboard for the user to type a
			// comment.
			et_ReplayCommunication.setFocusable(true);
			
			// 弹出键盘
				InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

				if (inputManager.isActive()) {
					inputManager
							.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
			break;
		// 发表评论
		case R.id.ly_Send:
			// Only a fully empty box is rejected; text made only of spaces passes and is sent.
			if (TextUtils.isEmpty(et_ReplayCommunication.getText().toString())) {
				Toast.makeText(this,"请先输入内容", Toast.LENGTH_SHORT).show();
			} else {
				Date curDate = Calendar.getInstance().getTime(); 
	            // The pattern gives year/month/day-hour:minute:second:milliseconds, with a dash
	            // between date and time.
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS"); 
				// Stored in the field before Comment() starts, because the comment thread reads
				// startDateTime when it runs.
				startDateTime = sdf.format(curDate);
				Comment();
			}
			
			break;
        //修改数据
        case R.id.ly_change:
       	  // Opens the edit screen with flag "0", the saved id and post time, and the currently
       	  // shown texts. A result code of 11 is applied in onActivityResult.
       	  Intent i =new Intent(getApplicationContext(), Direct_TrainActivity.class);
       	  i.putExtra("flag", "0");
       	  i.putExtra("ThinkingReportId", ThinkingReportId);
       	  i.putExtra("title", tv_SiXiangHuiBao_Title.getText().toString());
       	  i.putExtra("data", datatime);
       	  i.putExtra("content", tv_SiXiangHuiBao_Content.getText().toString());
       	  i.putExtra("workContent", tv_GongZuoHuiBao_Content.getText().toString());
       	  startActivityForResult(i, 0);
       	  break;

		default:
			break;
		}
	}
	
	/*--------------- 点赞 --------------------*/
	private void Fabulous() {
		// Allows one like request at a time. If the call throws JSONException no message is
		// posted, so FabulousThread stays set and further taps do nothing until some other message
		// triggers StopThread.
		if (FabulousThread == null) {
			FabulousThread = new Thread() {
				@Override
				public void run() {
					try {
						String message = Basic.inTerfaceLoading
								.FabulousThinkingReport(Basic.UserId, thinkingReportId);

						// 布置发送信息
						Message msg = new Message();
						msg.what = 1;
						msg.obj = message;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			if (!FabulousThread.isAlive()) {
				FabulousThread.start();
			}
		}
	}
	
	/*-------------------评论---------------------*/
	private void Comment() {
		// Same single-request guard as Fabulous. Code 2 makes the handler clear the input box,
		// hide the keyboard and reload the comments.
		if (CommentThread == null) {
			CommentThread = new Thread() {
				@Override
				public void run() {
					try {

						// The comment text and startDateTime are read when the thread runs, not
						// when the send button was pressed.
						String message = Basic.inTerfaceLoading.Comment(Basic.UserId,
								thinkingReportId, et_ReplayCommunication.getText()
										.toString(),startDateTime);
						// 布置发送信息
						Message msg = new Message();
						msg.what = 2;
						msg.obj = message;
						handler.sendMessage(msg);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			};

			if (!CommentThread.isAlive()) {
				CommentThread.start();
			}
		}
	}
	/*------------------------------------- 图片类异步加载 -------------------------------*/
			/*-----------------------------------------------------*/

			protected void initOptions() {

				// Configures the process-wide ImageLoader singleton each time the activity is
				// created. The memory cache is an LRU of 2 MB (2 * 1024 * 1024 bytes), and the
				// loader threads run two steps below normal priority.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						this)
						.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
						.memoryCacheSize(2 * 1024 * 1024)
						.memoryCacheExtraOptions(480, 800)
						.discCacheExtraOptions(480, 800,
								Bitmap.CompressFormat.JPEG, 75, null)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.writeDebugLogs()
						.build();

				// The display options below use RGB_565 (2 bytes per pixel) and the su drawable
				// while loading, for empty URIs and on failure. They cache avatars neither in
				// memory nor on disk, so every comment refresh downloads them again.
				ImageLoader.getInstance().init(config);

				// 显示图片的配置
				options = new DisplayImageOptions.Builder()
						.bitmapConfig(Bitmap.Config.RGB_565)
						.showImageOnLoading(R.drawable.su)
						.showImageForEmptyUri(R.drawable.su)
						.showImageOnFail(R.drawable.su)
						.resetViewBeforeLoading(false).cacheInMemory(false)
						.cacheOnDisc(false).considerExifParams(false)
						.imageScaleType(ImageScaleType.IN_SAMPLE_INT).build();
			}
		
	    /**
	     * Hides the soft keyboard only when the input method is active and a focused view with a
	     * window token exists; otherwise it does nothing.
	     */
	    private void CloseKeyBoard() {
			
			// 捕捉键盘
			InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			if (inputManager.isActive()) {
				if (getCurrentFocus() != null) {
					if (getCurrentFocus().getWindowToken() != null) {
						inputManager.hideSoftInputFromWindow(
								getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
			}
		}
	   /*------------------------------------- 回传数据处理 -------------------------------*/
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Switches on resultCode rather than requestCode. Code 11 means the edit screen
			// returned new texts; they replace the shown ones, and the work title becomes visible
			// again even if the load had hidden it.
			super.onActivityResult(requestCode, resultCode, data);
			
			switch(resultCode){
			case 11:
				tv_SiXiangHuiBao_Title.setText(data.getStringExtra("title"));
				tv_SiXiangHuiBao_Content.setText(data.getStringExtra("content"));
				tv_GongZuoHuiBao_Content.setText(data.getStringExtra("workContent"));
				findViewById(R.id.tv_GoZuoHuiBao_Title).setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
			
		}

}
