/*
 * Backs a list view with notice entries, where each row shows a notice's title and its start date
 * formatted as year.month.day. The row id is the notice number. Rows are recycled through a
 * ViewHolder kept in the view's tag, so the child view lookups run only when a row is first
 * inflated.
 */
package com.bririria.coupon.coupong.notice;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {

    /**
     * Held by reference, not copied, so a caller that changes this list changes what getCount and
     * getView report.
     */
    private ArrayList<NoticeItem> items;

    public NoticeAdapter(ArrayList<NoticeItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The notice number serves as the row id, so notices parsed without a number all share id
        // -1.
        return items.get(position).getNoticeNo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled view with no holder tag is handled like a missing one, and a fresh row is
        // inflated. attachToRoot is false because the list attaches the returned row itself.
        if (convertView == null || convertView.getTag() == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ncc_notice_list_item, parent, false);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        NoticeItem item = (NoticeItem) getItem(position);
        holder.getTitleView().setText(item.getTitle());
        String date = CommonUtils.formatDate(item.getStartDate(), "yyyy.MM.dd");
        holder.getDateView().setText(date);
        return holder.getRootView();
    }

    private static class ViewHolder {
        private View rootView;
        private TextView titleView;
        private TextView dateView;

        public ViewHolder(View convertView) {
            this.rootView = convertView;
            titleView = convertView.findViewById(R.id.tvTitle);
            dateView = convertView.findViewById(R.id.tvDate);
        }

        public View getRootView() {
            return rootView;
        }

        public TextView getTitleView() {
            return titleView;
        }

        public TextView getDateView() {
            return dateView;
        }
    }

}
