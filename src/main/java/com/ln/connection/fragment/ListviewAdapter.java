/*
 * Backs the option ListView of a multiple-choice question, drawing each QuestionAnswerBean as a
 * row with its content and a lettered icon. Selection is stored in the beans themselves: tapping a
 * row marks that bean chosen, clears all the others and refreshes the list. getChosedPosition then
 * scans for the marked bean. setclickfalse turns off isAllItemEnable, so later taps and isEnabled
 * leave the choice frozen. setDataChanged keeps the list reference it is given, so the caller
 * reads the same chosen flags.
 */
package com.ln.connection.fragment;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ln.data.QuestionAnswerBean;
import com.ln.hearben.R;

import java.util.ArrayList;
import java.util.List;

public class ListviewAdapter extends BaseAdapter {

    public FgqReturmListener fgqReturmListener;
    /**
     * Nothing in this class sets it back to true, so once setclickfalse runs the rows stay locked
     * for the adapter's life.
     */
    boolean isAllItemEnable = true;

    public void setFgqReturmListener(FgqReturmListener fgqReturmListener) {
        this.fgqReturmListener = fgqReturmListener;
    }

    /**
     * Holds the views of the row bound most recently; every getView call reassigns it.
     */
    MyViewHolder holder = null;
    private Context context = null;
    private List<QuestionAnswerBean> list = new ArrayList<QuestionAnswerBean>();

    public ListviewAdapter(Context mContext) {
        super();
        this.context = mContext;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Views are inflated and looked up only for a new row; recycled rows reuse the holder
        // stored in their tag.
        if (convertView == null) {
            holder = new MyViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.test_select_h, null);
            holder.ly_select_item = (LinearLayout) convertView.findViewById(R.id.ly_select_item);
            holder.tv_test_select = (TextView) convertView.findViewById(R.id.tv_test_select);
            holder.iv_test_select = (ImageView) convertView.findViewById(R.id.iv_test_select);

            // A No outside "1" to "4" matches no branch here or below, so that row keeps whatever
            // icon it already had, from the layout or from a recycled row.
            if (list.get(position).getNo().equals("1")){
                holder.iv_test_select.setImageResource(R.drawable.ahuise);
            }else if (list.get(position).getNo().equals("2")){
                holder.iv_test_select.setImageResource(R.drawable.bhuise);
            }else if (list.get(position).getNo().equals("3")){
                holder.iv_test_select.setImageResource(R.drawable.chuise);
            }else if (list.get(position).getNo().equals("4")){
                holder.iv_test_select.setImageResource(R.drawable.dhuise);
            }

            convertView.setTag(holder);
        } else {
            holder = (MyViewHolder) convertView.getTag();
        }
        // Text, color and icon are set on every bind, so a recycled row never keeps another
        // option's chosen look.
        holder.tv_test_select.setText(list.get(position).getContent());

        // A chosen row gets red text and one of the ahongse to dhongse icons; any other row gets
        // black text and the matching ahuise to dhuise icon.
        if (list.get(position).isIschosed())
        {
            holder.tv_test_select.setTextColor(Color.parseColor("#FF0000"));
            if (list.get(position).getNo().equals("1")){
                holder.iv_test_select.setImageResource(R.drawable.ahongse);
            }else if (list.get(position).getNo().equals("2")){
                holder.iv_test_select.setImageResource(R.drawable.bhongse);
            }else if (list.get(position).getNo().equals("3")){
                holder.iv_test_select.setImageResource(R.drawable.chongse);
            }else if (list.get(position).getNo().equals("4")){
                holder.iv_test_select.setImageResource(R.drawable.dhongse);
            }
        }else{
            holder.tv_test_select.setTextColor(Color.parseColor("#000000"));
            if (list.get(position).getNo().equals("1")){
                holder.iv_test_select.setImageResource(R.drawable.ahuise);
            }else if (list.get(position).getNo().equals("2")){
                holder.iv_test_select.setImageResource(R.drawable.bhuise);
            }else if (list.get(position).getNo().equals("3")){
                holder.iv_test_select.setImageResource(R.drawable.chuise);
            }else if (list.get(position).getNo().equals("4")){
                holder.iv_test_select.setImageResource(R.drawable.dhuise);
            }
        }



        // A new listener is attached on every bind, and each one captures its own position, so a
        // tap selects the row it was bound for.
        holder.ly_select_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After setclickfalse, a tap only makes the row non-clickable and changes no
                // selection.
                if (!isAllItemEnable){
                    holder.ly_select_item.setClickable(false);
                }else {
                    holder.ly_select_item.setClickable(true);

                    // Exactly one bean ends up chosen; for example, tapping position 2 of four
                    // rows leaves the flags false, false, true, false.
                    for (int i=0;i<list.size();i++){
                        if (i == position){
                            list.get(i).setIschosed(true);
                        }else {
                            list.get(i).setIschosed(false);
                        }
                    }

                    // The optional callback is notified with a fixed string after each selection
                    // change.
                    if (fgqReturmListener != null) {
                        fgqReturmListener.OnReturnstr("hahaha");
                    }
                    // The same list is passed back, so this only triggers notifyDataSetChanged and
                    // every row redraws its colors.
                    setDataChanged(list);
                }
            }
        });

        return convertView;
    }

    class MyViewHolder {

        LinearLayout ly_select_item;
        ImageView iv_test_select;
        TextView tv_test_select;
    }

    /**
     * A null argument empties the current list in place instead of dropping it. Any other list
     * replaces the reference, so chosen flags are later written into the caller's own beans.
     */
    public void setDataChanged(List<QuestionAnswerBean> questionAnswerBeanList) {

        if (questionAnswerBeanList == null) {
            list.clear();
        } else {
            list = questionAnswerBeanList;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the first chosen index, or -1 when nothing is chosen or the list is empty.
     */
    public int getChosedPosition(){
        for (int i=0;i<list.size();i++){
            if (list.get(i).isIschosed()){
                return i;
            }
        }
        return -1;
    }

    /**
     * Every position gets the same answer, so locking affects all rows at once.
     */
    @Override
    public boolean isEnabled(int position) {
        return isAllItemEnable;
    }

    public interface FgqReturmListener {
        public void OnReturnstr(String str);
    }

    /**
     * Refreshes the list so every row is redrawn in the locked state.
     */
    public void setclickfalse(){
        isAllItemEnable = false;
        notifyDataSetChanged();
    }
}
