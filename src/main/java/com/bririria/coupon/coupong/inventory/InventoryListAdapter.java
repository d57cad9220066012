/*
 * Backs a RecyclerView of inventory rows with an internal list in which a null entry stands for
 * the loading footer. attachRecyclerView installs a scroll listener that reads the layout manager
 * given to setLayoutManager, so that call must come first. Once the rows left below the visible
 * ones fall within loadThreshold, the listener calls onLoadMore and sets isLoading, which stops
 * further calls until the owner calls setLoading(false). setItems replaces the rows, appendItems
 * adds to them, removeItem drops one by invenNo, and showLoadingFooter adds or removes the
 * trailing null.
 */
package com.bririria.coupon.coupong.inventory;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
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
import java.util.List;

public class InventoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Rows in display order. A null entry is the loading footer, and getItemViewType maps it to
     * TYPE_LOADING.
     */
    private List<InventoryItem> items;

    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;

    /**
     * The responses set TYPE_ITEM as each item's viewType. Any other value gets the loading layout.
     */
    private static final int TYPE_LOADING = 1;
    /**
     * Package-visible so InventoryListResponse can stamp it on each parsed item.
     */
    static final int TYPE_ITEM = 2;

    public interface InventoryListener {
        void onItemClick(int invenNo);
        void onLoadMore();
    }

    private InventoryListener listener;

    private boolean isLoading = false;              // 로딩 상태인지 체크
    private int loadThreshold = 1;              // 남은 데이터가 이 숫자만큼 되면 다시 데이터 로딩

    /**
     * Refreshed on every scroll event and read only by the scroll listener.
     */
    private int visibleItemCount, totalItemCount, firstVisibleItem;

    public InventoryListAdapter(Context context, InventoryListener listener) {
        this.context = context;
        this.listener = listener;

        items = new ArrayList<>();
    }

    public void setLayoutManager(LinearLayoutManager manager) {
        layoutManager = manager;
    }

    public void attachRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // getChildCount counts the attached child views, which can include partly visible
                // rows.
                visibleItemCount = recyclerView.getChildCount();
                totalItemCount = layoutManager.getItemCount();
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                if (!isLoading) {
                    // Example: with 20 rows, 8 visible and the first visible at 11, 20-8=12 <=
                    // 11+1=12, so a load starts. With the first visible at 10, 12 <= 11 fails and
                    // nothing happens.
                    if ((totalItemCount - visibleItemCount) <= (firstVisibleItem + loadThreshold)) {
                        if (listener != null) {
                            listener.onLoadMore();
                        }
                        // This is set after onLoadMore returns, so it stays true until the owner
                        // calls setLoading(false). If the fragment's onLoadMore does nothing
                        // because hasNext is false, the flag stays set until loadInventory clears
                        // it.
                        isLoading = true;
                    }
                }
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        if(items.get(position)!=null) {
            return items.get(position).viewType;
        } else {
            return TYPE_LOADING;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view

        if(viewType==TYPE_ITEM) {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.listitem_inventory, viewGroup, false);
            return new ItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.listitem_inventory_loading, viewGroup, false);
            return new LoadingViewHolder(v);
        }
    }

    public void setItems(List<InventoryItem> items_) {
        // The caller's entries are copied into this adapter's own list. The fragment can therefore
        // clear its buffer afterwards without changing the rows shown.
        this.items.clear();
        this.items.addAll(items_);

        notifyDataSetChanged();
    }

    public void appendItems(List<InventoryItem> items_) {
        // New rows go after whatever is last, so the footer has to be removed first, as the
        // fragment does.
        this.items.addAll(items_);

        notifyDataSetChanged();
    }

    public void removeItem(int invenNo) {
        try {
            // Null footer entries are skipped, and only the first row with a matching invenNo is
            // removed. An unknown invenNo just triggers a full refresh.
            for (int i = 0; i < this.items.size(); i++) {
                if (this.items.get(i) != null && this.items.get(i).invenNo == invenNo) {
                    items.remove(i);
                    break;
                }
            }

            notifyDataSetChanged();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Loading rows have nothing to bind.
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder holderItem = (ItemViewHolder) holder;
            final InventoryItem item = items.get(position);

            // The placeholder is set first so a recycled view never shows the previous row's image
            // while the new one loads, or when the URL is empty.
            holderItem.thumbnailView.setImageResource(R.drawable.noimg);

            if (!TextUtils.isEmpty(item.thumbNailImgURL)) {
                ImageLoader.getInstance().displayImage(
                        item.thumbNailImgURL,
                        holderItem.thumbnailView
                );
            }

            holderItem.titleView.setText(item.title);
            holderItem.companyView.setText(item.companyName);

            // A new listener is created on each bind so it captures this row's item.
            holderItem.layoutList.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null) {
                        listener.onItemClick(item.invenNo);
                    }
                }
            });

            // Expired rows draw the image at alpha 76 of 255, and the text colours use the same
            // 0x4c alpha byte. The period text is replaced by the expired label.
            if (item.isExpired) {
                holderItem.thumbnailView.setImageAlpha(76);
                holderItem.titleView.setTextColor(Color.parseColor("#4c32363d"));
                holderItem.companyView.setTextColor(Color.parseColor("#4c6d727e"));
                holderItem.periodView.setTextColor(Color.parseColor("#4c6d727e"));
                holderItem.periodView.setText(R.string.inventory_expired);
            } else {
                holderItem.thumbnailView.setImageAlpha(255);
                holderItem.titleView.setTextColor(Color.parseColor("#ff32363d"));
                holderItem.companyView.setTextColor(Color.parseColor("#ff6d727e"));
                holderItem.periodView.setTextColor(Color.parseColor("#ff6d727e"));
                // The end time is formatted as yyyy.MM.dd and followed by a fixed suffix.
                holderItem.periodView.setText(CommonUtils.formatDate(item.endDate, "yyyy.MM.dd") + " 까지");
            }
        }
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void showLoadingFooter(boolean show) {
        if (show) {
            // A Handler made here is bound to the calling thread's looper, so the footer is
            // appended after the current callback returns. Removal below happens at once.
            final Handler handler = new Handler();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    items.add(null);
                    notifyItemInserted(items.size() - 1);
                }
            });
        } else {
            // This removes the last entry. After the removal, items.size() equals the old last
            // index, which is the position reported as removed.
            items.remove(items.size() - 1);
            notifyItemRemoved(items.size());
        }
    }

    /**
     * Holds the footer row, which needs no view references.
     */
    static class LoadingViewHolder extends RecyclerView.ViewHolder {

        public LoadingViewHolder(View v) {
            super(v);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View layoutList;
        public ImageView thumbnailView;
        public TextView titleView;
        public TextView companyView;
        public TextView periodView;
        public ItemViewHolder(View v) {
            super(v);
            // The views are looked up once per holder and reused on every bind.
            layoutList = v.findViewById(R.id.layout_list);
            thumbnailView = v.findViewById(R.id.img_coupon);
            titleView = v.findViewById(R.id.txt_title);
            companyView = v.findViewById(R.id.txt_desc);
            periodView = v.findViewById(R.id.txt_period);
        }
    }
}
