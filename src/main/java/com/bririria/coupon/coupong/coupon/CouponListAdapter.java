/*
 * Binds a list of Coupon objects to RecyclerView rows and, while more pages may follow, appends
 * one loading row after the data. getItemCount and getItemViewType both read hasMore and the list
 * size, so setHasMore changes both the row count and the layout of the last coupon.
 * onCreateViewHolder turns each type into a coupon holder or a loading holder, and
 * onBindViewHolder fills only coupon holders. The list is kept by reference, so changes the caller
 * makes to it show on the next bind.
 */
package com.bririria.coupon.coupong.coupon;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.bririria.coupon.coupong.R;
import com.bririria.coupon.coupong.util.CommonUtils;

import java.util.ArrayList;

public class CouponListAdapter extends RecyclerView.Adapter {

    private final ArrayList<Coupon> coupons;
    private final View.OnClickListener itemClickListener;
    private final View.OnClickListener downloadClickListener;
    /**
     * Starts true, so a non-empty first page shows the loading footer until setHasMore(false) is
     * called.
     */
    private boolean hasMore = true;

    public CouponListAdapter(ArrayList<Coupon> coupons, View.OnClickListener itemClickListener, View.OnClickListener downloadClickListener) {
        this.coupons = coupons;
        this.itemClickListener = itemClickListener;
        this.downloadClickListener = downloadClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {

        RecyclerView.ViewHolder holder = null;

        switch (type) {
            case Coupon.VIEW_TYPE_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ncc_main_coupon_list_item, parent, false);
                holder = new CouponViewHolder(view, itemClickListener, downloadClickListener);
                break;
            }
            case Coupon.VIEW_TYPE_LAST_ITEM: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ncc_main_coupon_list_last_item, parent, false);
                holder = new CouponViewHolder(view, itemClickListener, downloadClickListener);
                break;
            }
            case Coupon.VIEW_TYPE_FOOTER_LOADING: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ncc_coupon_list_item_last_loading, parent, false);
                holder = new LoadingViewHolder(view);
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The footer sits at position coupons.size(), so this check and the holder type test below
        // both skip the loading row.
        if (coupons == null) return;
        if (position >= coupons.size()) return;
        if (!(holder instanceof CouponViewHolder))
            return;

        final Coupon coupon = coupons.get(position);
        CouponViewHolder couponHolder = (CouponViewHolder) holder;

        couponHolder.gameName.setText(coupon.getCompanyName());
        couponHolder.promotionName.setText(coupon.getTitle());
        couponHolder.remainCountText.setText(CommonUtils.formatNumber(coupon.getRemainCount()));
        // The listeners set in CouponViewHolder are shared by all rows. These tags carry each
        // row's Coupon on the download area and its promotion number on the row view.
        couponHolder.downloadLayout.setTag(coupon);
        couponHolder.itemView.setTag(coupon.getPromotionNo());


        // Rows are recycled, so the placeholder is set first; otherwise a coupon with an empty URL
        // would keep the previous row's image.
        couponHolder.promotionImage.setImageResource(R.drawable.main_noimg);
        if (!TextUtils.isEmpty(coupon.getNormalImgUrl())) {
            ImageLoader.getInstance().displayImage(coupon.getNormalImgUrl(), couponHolder.promotionImage);
        }

        // The download flag is checked before status, so a coupon already downloaded shows that
        // label even when its status is STATUS_ING.
        if (!coupon.isDownload()) {
            // 이미 다운로드한 경우
            couponHolder.downloadLayout.setVisibility(View.GONE);
            couponHolder.statusText.setVisibility(View.VISIBLE);
            couponHolder.statusText.setText(R.string.coupon_list_status_already_down);
        } else {
            if (Coupon.STATUS_ING.equals(coupon.getStatus())) {
                // 진행중일 경우 다운로드 버튼 노출
                couponHolder.downloadLayout.setVisibility(View.VISIBLE);
                couponHolder.statusText.setVisibility(View.GONE);
            } else {
                int status = R.string.coupon_list_status_end; // 종료, 예약대기가 아닌 경우 "종료" 적용
                if (Coupon.STATUS_BEFORE.equals(coupon.getStatus())) {
                    // 예약 대기
                    status = R.string.coupon_list_status_open_reserve;
                }
                couponHolder.downloadLayout.setVisibility(View.GONE);
                couponHolder.statusText.setVisibility(View.VISIBLE);
                couponHolder.statusText.setText(status);
            }
        }


        // 태그
        couponHolder.tag1.setText("");
        couponHolder.tag2.setText("");
        couponHolder.tag3.setText("");
        // A recycled row may still hold another coupon's tags, so all three views are cleared
        // first. At most three tags are shown and any extras are ignored.
        int tagSize = coupon.getTags().size() > 3 ? 3 : coupon.getTags().size();
        // Without breaks, each case falls through. With 3 tags, case 3 sets tag3, then case 2 sets
        // tag2 and case 1 sets tag1. With 0 tags no case matches and all three stay empty.
        switch (tagSize) {
            case 3:
                couponHolder.tag3.setText(coupon.getTags().get(2).getDisplayText());
            case 2:
                couponHolder.tag2.setText(coupon.getTags().get(1).getDisplayText());
            case 1:
                couponHolder.tag1.setText(coupon.getTags().get(0).getDisplayText());
        }
    }

    @Override
    public int getItemCount() {
        // For example, 5 coupons with hasMore true give 6 rows, the sixth being the footer; with
        // hasMore false they give 5. An empty list gives 0 even when hasMore is true, so a lone
        // footer never appears.
        int count = coupons.size();
        if (count == 0) {
            return 0;
        } else {
            return hasMore ? count + 1 : count;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 coupons and hasMore false, position 4 gets VIEW_TYPE_LAST_ITEM. With hasMore
        // true, position 4 is an ordinary item and position 5 is the footer.
        if (coupons.size() - 1 == position && !hasMore) {
            return Coupon.VIEW_TYPE_LAST_ITEM;
        } else if (coupons.size() == position) {
            return Coupon.VIEW_TYPE_FOOTER_LOADING;
        } else {
            return Coupon.VIEW_TYPE_ITEM;
        }
    }

    /**
     * This only updates the flag; the adapter does not notify itself. RecyclerView sees the new
     * row count and last-row type only after the caller notifies it.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {

        private LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    private static class CouponViewHolder extends RecyclerView.ViewHolder {

        private final ImageView promotionImage;
        private final TextView gameName;
        private final TextView promotionName;
        private final TextView remainCountText;
        private final View downloadLayout;
        private final TextView statusText;

        // 태그
        private final TextView tag1;
        private final TextView tag2;
        private final TextView tag3;


        private CouponViewHolder(View view, View.OnClickListener itemClickListener, View.OnClickListener downloadClickListener) {
            super(view);
            promotionImage = view.findViewById(R.id.ivPromotionImage);
            gameName = view.findViewById(R.id.tvGameName);
            promotionName = view.findViewById(R.id.tvPromotionName);
            remainCountText = view.findViewById(R.id.tvRemainCount);
            tag1 = view.findViewById(R.id.tvTag1);
            tag2 = view.findViewById(R.id.tvTag2);
            tag3 = view.findViewById(R.id.tvTag3);
            downloadLayout = view.findViewById(R.id.llDownlayout);
            statusText = view.findViewById(R.id.tvCouponStatus);
            if (itemClickListener != null) {
                view.setOnClickListener(itemClickListener);
            }

            if (downloadClickListener != null) {
                downloadLayout.setOnClickListener(downloadClickListener);
            }
        }
    }
}
