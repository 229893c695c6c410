/*
 * Binds a list of HomeItem entries to a RecyclerView with two kinds of rows. Type 2 rows are
 * picture items, created and bound through the base adapter, which calls the hooks overridden
 * here. Any other type is a header row, inflated from its own layout and filled with a name and a
 * drawable resource. getItemViewType returns the item's type, so row creation and binding both
 * decide from the same value. Tapping a row's image reports that item's full name to the
 * SelectedItemListener.
 */
package game.chen.piece.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.wang.avi.AVLoadingIndicatorView;

import game.chen.piece.Constant;
import game.chen.piece.R;
import game.chen.piece.home.HomeItem;

import java.util.List;

public class HomeAdapter extends BasePictureAdapter<HomeAdapter.ViewHolder> {

    /**
     * Held by reference, so later changes made by the caller show up on the next bind.
     */
    private List<HomeItem> mHomeItemList;
    private SelectedItemListener mListener;

    public HomeAdapter(Context context, RecyclerView recyclerView, List<HomeItem> mHomeItemList, SelectedItemListener listener) {
        super(context, recyclerView);
        mListener = listener;
        this.mHomeItemList = mHomeItemList;
    }

    @Override
    protected int getListCount() {
        // Gives the base adapter its row count, one row per entry in the list.
        return mHomeItemList.size();
    }

    @Override
    protected HomeAdapter.ViewHolder createHolder(View view) {
        return new HomeAdapter.ViewHolder(view);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_home;
    }

    @Override
    protected void handleImageShow(Bitmap bitmap, HomeAdapter.ViewHolder holder, int position) {
        // type 2 is a normal picture item; any other type is a header item
        if (mHomeItemList.get(position).getType() == 2) {
            holder.iv_show.setImageBitmap(bitmap);
            holder.iv_bg.setVisibility(View.VISIBLE);
            holder.avi_process.hide();
            // Only the text before the first "-" is shown: "Cat-01" shows "Cat", and a name with
            // no "-" shows whole.
            holder.tv_name.setText(mHomeItemList.get(position).getName().split("-")[0]);
            // Rows are recycled, so the marker is set explicitly in every case. A null status
            // hides it, STATUS_PAUSE shows the pause drawable, and any other status hides it.
            if (mHomeItemList.get(position).getStatus() == null) {
                holder.iv_status.setVisibility(View.GONE);
            } else {
                if (mHomeItemList.get(position).getStatus().equals(Constant.STATUS_PAUSE)) {
                    holder.iv_status.setVisibility(View.VISIBLE);
                    holder.iv_status.setImageResource(R.drawable.pause);
                } else {
                    holder.iv_status.setVisibility(View.GONE);
                }
            }
            Log.d(TAG, "name:" + mHomeItemList.get(position).getName() + "  ,status:" + mHomeItemList.get(position).getStatus());
        }
    }

    @Override
    protected void handleImageHide(HomeAdapter.ViewHolder holder, int position) {
        // Loading state for picture rows: the background is hidden and the spinner is shown. The
        // trimmed name is still written so the row is labelled while loading. Header rows are left
        // as bound.
        if (mHomeItemList.get(position).getType() == 2) {
            holder.iv_bg.setVisibility(View.GONE);
            holder.avi_process.show();
            holder.tv_name.setText(mHomeItemList.get(position).getName().split("-")[0]);
        }
    }

    @Override
    protected String getUrl(int position) {
        // Tells the base adapter which image to fetch for a row.
        Log.d(TAG, "getUrl position:" + position + ", " + mHomeItemList.get(position).getUrl());
        return mHomeItemList.get(position).getUrl();
    }

    @Override
    protected void scrolling(int position) {
        // Looks up the holder currently bound at this position and restores its static content.
        // Picture rows get the background hidden and the trimmed name. Header rows get their full
        // name and resource drawable again.
        HomeAdapter.ViewHolder holder = (HomeAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(position);
        if (mHomeItemList.get(position).getType() == 2) {
            holder.iv_bg.setVisibility(View.GONE);
            holder.tv_name.setText(mHomeItemList.get(position).getName().split("-")[0]);
        } else {
            holder.tv_name.setText(mHomeItemList.get(position).getName());
            holder.iv_show.setImageDrawable(mContext.getResources().getDrawable(mHomeItemList.get(position).getResId()));
        }
    }

    @Override
    public HomeAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        ViewHolder holder;
        Log.d(TAG, "onCreateViewHolder viewType:" + viewType);
        // Header rows reuse the same ViewHolder class. Its constructor attaches a click listener
        // to iv_show, so item_home_sample must contain a view with that id.
        if (viewType == 2) {
            Log.d(TAG, "onCreateViewHolder TYPE_NORMAL");
            holder = super.onCreateViewHolder(viewGroup, viewType);
        } else {
            Log.d(TAG, "onCreateViewHolder TYPE_HEAD");
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_home_sample, viewGroup, false);
            holder = new ViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder position:" + position);
        // Decides by the item's type rather than the holder's view type; the two match because
        // getItemViewType returns this same value.
        if (mHomeItemList.get(position).getType() == 2) {
            Log.d(TAG, "onBindViewHolder TYPE_NORMAL");
            super.onBindViewHolder(holder, position);
        } else {
            Log.d(TAG, "onBindViewHolder TYPE_HEAD");
            // Header rows show the untrimmed name and a drawable from resources, with no image
            // loading.
            holder.tv_name.setText(mHomeItemList.get(position).getName());
            holder.iv_show.setImageDrawable(mContext.getResources().getDrawable(mHomeItemList.get(position).getResId()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        Log.d(TAG, "getItemViewType position:" + position);
        return mHomeItemList.get(position).getType();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_show;
        ImageView iv_status;
        TextView tv_name;
        AVLoadingIndicatorView avi_process;
        ImageView iv_bg;

        public ViewHolder(View itemView) {
            super(itemView);
            iv_show = itemView.findViewById(R.id.iv_show);
            iv_status = itemView.findViewById(R.id.iv_status);
            tv_name = itemView.findViewById(R.id.tv_name);
            avi_process = itemView.findViewById(R.id.avi_process);
            iv_bg = itemView.findViewById(R.id.iv_bg);
            // The position is read at click time, so the reported name follows the item the row
            // shows now, not the one it was created for.
            iv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mListener.onSelected(mHomeItemList.get(getAdapterPosition()).getName());
                }
            });
        }
    }

    /**
     * Receives the full, untrimmed item name.
     */
    public interface SelectedItemListener {
        void onSelected(String name);
    }
}
