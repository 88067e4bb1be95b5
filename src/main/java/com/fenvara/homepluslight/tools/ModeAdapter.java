/*
 * Binds a list of ModeBean rows into RecyclerView items, each showing an image, a name, info text
 * and a background chosen by the bean's selected flag. Taps and long taps on a whole row go to the
 * OnRecyclerViewClickListener given through setItemClickListener. The small icon in each row
 * toggles an expandable detail area. The expanded row is tracked by one adapter-wide position in
 * opened, which bindView reads on every bind, so at most one row shows its details at a time.
 */
package com.fenvara.homepluslight.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvara.homepluslight.R;

import java.util.ArrayList;
import java.util.List;

//首页模式的
public class ModeAdapter extends RecyclerView.Adapter<ModeAdapter.ViewHolder> {
    /**
     * Starts empty, so getItemCount is 0 until setLists supplies a list.
     */
    private List<ModeBean> lists;
    private Context context;
    private OnRecyclerViewClickListener listener;//点击接口
    /**
     * Position of the single expanded row, or -1 when no row is expanded.
     */
    private int opened = -1;
    private int sec = 0;

    public ModeAdapter(Context context) {
        this.context = context;
        this.lists = new ArrayList<>();

    }


    /**
     * Stores the caller's list itself rather than a copy, then rebinds every row.
     */
    public void setLists(List<ModeBean> lists) {
        this.lists = lists;
        this.notifyDataSetChanged();
    }

    @Override
    public ModeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_mode, viewGroup, false);
        // The listener field is read at tap time, so setItemClickListener must be called before
        // any row is tapped.
        view.setOnClickListener(new View.OnClickListener() {//由外部实现
            @Override
            public void onClick(View v) {
                listener.onItemClickListener(v);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {//由外部实现
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so no ordinary click follows it.
                listener.onItemLongClickListener(v);
                return true;
            }
        });
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ModeAdapter.ViewHolder viewHolder, int position) {
        viewHolder.bindView(position, lists.get(position));
    }


    public void setItemClickListener(OnRecyclerViewClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView item_mdoe_img;
        private ImageView item_mdoe_kai;
        private TextView mode_name;
        private LinearLayout mode_content;
        private TextView mode_info;

        private RelativeLayout mode_rl;
        private LinearLayout mode_ll;

        public ViewHolder(View itemView) {
            super(itemView);
            item_mdoe_img = (ImageView) itemView.findViewById(R.id.item_mdoe_img);
            item_mdoe_kai = (ImageView) itemView.findViewById(R.id.item_mdoe_kai);
            mode_name = (TextView) itemView.findViewById(R.id.mode_name);
            mode_content = (LinearLayout) itemView.findViewById(R.id.mode_content);
            mode_info = (TextView) itemView.findViewById(R.id.mode_info);
            mode_rl = (RelativeLayout) itemView.findViewById(R.id.mode_rl);
            mode_ll = (LinearLayout) itemView.findViewById(R.id.mode_ll);


            // Toggles expansion and rebinds both the old and the new row, so the old row hides its
            // details and the new one shows them. For example, with opened at 2, tapping the icon
            // in row 5 sets opened to 5 and rebinds rows 2 and 5; tapping row 5 again sets opened
            // to -1 and rebinds only row 5.
            item_mdoe_kai.setOnClickListener(new View.OnClickListener() {//展开功能
                @Override
                public void onClick(View v) {


                    if (opened == getAdapterPosition()) {
                        opened = -1;
                        notifyItemChanged(getAdapterPosition());
                    } else {
                        // back holds the previously expanded position, which is -1 when no row was
                        // open.
                        int back = opened;
                        opened = getAdapterPosition();
                        notifyItemChanged(back);
                        notifyItemChanged(opened);


                    }


                }
            });
        }

        void bindView(int pos, ModeBean modeBean) {
            item_mdoe_img.setImageResource(modeBean.getImg());
            item_mdoe_kai.setImageResource(R.mipmap.mode_info);
            if (modeBean.isSelected()) {
                mode_rl.setBackgroundResource(R.drawable.mode_itme2);
            } else {
                mode_rl.setBackgroundResource(R.drawable.mode_itme);
            }

            mode_name.setText(modeBean.getName());
            mode_info.setText(modeBean.getInfo());
            // Visibility is set on every bind, not only on expansion, because recycled holders
            // would otherwise keep another row's state.
            if (pos == opened) {
                mode_ll.setVisibility(View.VISIBLE);
            } else {
                mode_ll.setVisibility(View.GONE);
            }
        }


    }


    //这个接口由外部实现
    public interface OnRecyclerViewClickListener {
        void onItemClickListener(View v);

        void onItemLongClickListener(View v);
    }

}
