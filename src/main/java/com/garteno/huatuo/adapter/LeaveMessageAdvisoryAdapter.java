/*
 * Shows a list of left messages, inflating a new row for each one with the user name, the message
 * text and a reply status. Rows whose isreply is "1" are marked as replied, get the service's
 * reply text, and open or close that reply section when the user's message area is tapped. A value
 * of "0" marks the row as in progress.
 */
package com.garteno.huatuo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.huatuo.R;
import com.garteno.huatuo.model.LeaveMessageModel;

import java.util.List;

public class LeaveMessageAdvisoryAdapter extends BaseAdapter {

    private List<LeaveMessageModel> list;
    private Context context;

    public LeaveMessageAdvisoryAdapter(List<LeaveMessageModel> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int index, View convertView, ViewGroup parent) {

        // A new holder for every row, declared final so the click listener below reaches this
        // row's own reply section.
        final ItemView itemView = new ItemView(); //初始化控件类
        // convertView is not used; every row is inflated fresh, so each starts from the layout's
        // default visibility and colors.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_leave_message_infos_item, null);
        //控件绑定
        itemView.userName = (TextView) view.findViewById(R.id.tv_user_name);
        itemView.content = (TextView) view.findViewById(R.id.tv_content);
        itemView.isreply = (TextView) view.findViewById(R.id.tv_isreply);
        itemView.customerServiceReply = (TextView) view.findViewById(R.id.tv_customer_service_reply);
        itemView.userLeaveMessage = (RelativeLayout) view.findViewById(R.id.rl_user_leave_message);
        itemView.serviceReply = (RelativeLayout) view.findViewById(R.id.rl_service_reply);

        //布局中tag设置
        view.setTag(itemView);

        //从集合中获取当前条数据
        LeaveMessageModel model = list.get(index);

        //控件数值绑定
        itemView.userName.setText(model.getUserName());
        itemView.content.setText(model.getContent());

        // equals is called on getIsreply(), so that value must not be null. Values other than "1"
        // and "0" leave the status text and color as the layout sets them.
        if (model.getIsreply().equals("1")) {
            itemView.isreply.setText("已回复");
            itemView.isreply.setTextColor(context.getResources().getColor(R.color.leave_message_isreply_text_color2));
            itemView.customerServiceReply.setText(model.getReply());
            //已回复留言点击后展开或收起客服回复
            itemView.userLeaveMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Any state other than GONE, including INVISIBLE, becomes GONE; the first
                    // state comes from the layout.
                    int status = itemView.serviceReply.getVisibility();
                    if (status == View.GONE) {
                        itemView.serviceReply.setVisibility(View.VISIBLE);
                    } else {
                        itemView.serviceReply.setVisibility(View.GONE);
                    }
                }
            });
        } else if (model.getIsreply().equals("0")) {
            // In-progress rows get no reply text and no click listener, so their reply section
            // cannot be toggled.
            itemView.isreply.setText("进行中");
            itemView.isreply.setTextColor(context.getResources().getColor(R.color.leave_message_isreply_text_color1));
        }


        return view;
    }

    class ItemView {
        private TextView userName;
        private TextView content;
        private TextView isreply;
        private TextView customerServiceReply;
        private RelativeLayout userLeaveMessage;
        private RelativeLayout serviceReply;
    }

}
