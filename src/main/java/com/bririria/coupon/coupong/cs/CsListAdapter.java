/*
 * Feeds CsItem rows to an AdapterView. Each row shows the title, the registration date formatted
 * as yyyy.MM.dd, and a waiting or complete label whose text and color follow isAnswered. Row views
 * are recycled through a ViewHolder kept in each view's tag, and every bind reads the caller's
 * list directly.
 */
package com.bririria.coupon.coupong.cs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.util.ArrayList;

public class CsListAdapter extends BaseAdapter {

    /**
     * This is the caller's list, not a copy, so changes to it appear after the usual adapter
     * refresh.
     */
    private ArrayList<CsItem> items;

    public CsListAdapter(ArrayList<CsItem> items) {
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
        // The row id is the server number, so an item whose csNo was missing reports -1.
        return items.get(position).getCsNo();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A recycled view with no holder tag is not reused; a fresh row is inflated instead. The
        // parent is passed only for layout params, since attach is false.
        if (convertView == null || convertView.getTag() == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ncc_cs_list_item, parent, false);
            holder = new ViewHolder(view);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CsItem item = (CsItem) getItem(position);

        holder.getTitleView().setText(item.getTitle());

        String formattedDate = CommonUtils.formatDate(item.getRegDate(), "yyyy.MM.dd");
        holder.getDateView().setText(formattedDate);

        // The same answered flag picks both the label and the color, so the two always agree.
        int stringResId = item.isAnswered() ? R.string.cs_list_reply_complete : R.string.cs_list_reply_wait;
        int color = item.isAnswered() ? 0xff00bab8 : 0xff999da6;

        holder.getStateView().setText(stringResId);
        holder.getStateView().setTextColor(color);

        // When a view is reused this returns the recycled convertView, because the holder was
        // built from it.
        return holder.getRootView();
    }

    /**
     * Caches the three TextViews found once at inflation, so rebinding a recycled row skips
     * findViewById.
     */
    private static class ViewHolder {
        private View rootView;

        private TextView titleView;
        private TextView dateView;
        private TextView stateView;

        public ViewHolder(View rootView) {
            this.rootView = rootView;

            this.titleView = rootView.findViewById(R.id.tvTitle);
            this.dateView = rootView.findViewById(R.id.tvDate);
            this.stateView = rootView.findViewById(R.id.tvState);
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

        public TextView getStateView() {
            return stateView;
        }
    }
}
