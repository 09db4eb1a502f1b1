/*
 * Fetches one image URL from PointTypeImgIntro on a background thread and shows it in content_img
 * through ImageLoader, using the options field and the initOptions method from CommPager. The
 * thread field guards against a second request while one is pending. The handler clears that field
 * and the loading prompt on its looper thread before parsing. When success is not "true", or
 * parsing throws, the image is left unchanged.
 */
package com.ln.commonpages;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ln.common.CommPager;
import com.ln.data.Basic;
import com.ln.hearben.R;
import com.quaranix.android.lib.PromptMessage;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class ScoreCategoryPage extends CommPager{


	private PromptMessage mPromptMessage;
	private ImageView ivImage;
	public ScoreCategoryPage(Context mContext) {
		super(mContext);
	}

	@Override
	public View initView(LayoutInflater mInflater) {
		View mView = mInflater.inflate(R.layout.score_category, null);
		ivImage = (ImageView) mView.findViewById(R.id.content_img);
		mPromptMessage = new PromptMessage(mView.findViewById(R.id.mPromptMessage));
		initOptions();
		return mView;
	}

	
	@Override
	public void initData() {
 
		// Only one request at a time: a pending thread makes this call a no-op until StopThread
		// clears the field.
		if (thread == null) {
			mPromptMessage.LoadingPrompt(false, "正在加载");
			
			thread = new Thread() {
				
				@Override
				public void run() {
					String json = Basic.inTerfaceLoading.PointTypeImgIntro();
					Message msg=new Message();
					msg.what=0;
					msg.obj=json;
					handler.sendMessage(msg);
				}
			};
			if(!thread.isAlive()){
				thread.start();
			}
		}
	}
	
	
	
	/**
	 *  处理线程发过来的信息，并且更新当前信息对应的UI
	 */

		private Handler handler=new Handler(){
			

			public void handleMessage(Message msg) 
			{
				mPromptMessage.CloseLoadingRelativeLayout(0);
				StopThread();
				switch (msg.what) {
				case 0:
					try {
						JSONObject json=new JSONObject(msg.obj.toString());
						if (json.getString("success").equals("true")) {
						String image=json.getString("data");
						// data holds the image URL itself, not an object.
						ImageLoader.getInstance().displayImage(image, ivImage, options);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			};
		};
		
		
		/**
		 * 线程对象
		 */
		private Thread thread;
		
		
		
		/**
		 * 停止线程
		 **/
		private void StopThread(){
			// Dropping the reference only allows the next initData to fetch; it does not stop a
			// running thread.
			if (thread != null) {
				thread = null;
			}	
		}

}
