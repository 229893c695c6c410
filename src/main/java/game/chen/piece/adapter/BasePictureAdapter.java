/*
 * Base RecyclerView adapter that defers image downloads until scrolling stops. A scroll listener
 * records the first visible position and the visible count. The first scroll with visible items,
 * and every return to idle, calls loadImage, which shows cached bitmaps or starts ImageDownloader
 * tasks for the visible rows. Binding only shows a cached bitmap or the loading state, so
 * off-screen rows are never fetched. Subclasses supply the layout, holders, list size and URLs,
 * and how to show or hide an image.
 */
package game.chen.piece.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import game.chen.piece.network.ImageDownloader;
import game.chen.piece.util.ScreenUtil;

public abstract class BasePictureAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    protected ImageDownloader loader;


    //初次进入不预加载，因为会在滑动事件中处理
    protected boolean isFirstEnter=true;

    protected static final String TAG="BasePictureAdapter";
    /**
     * Updated by onScrolled and read when loading; the range is treated as contiguous positions
     * starting at firstVisibleItem.
     */
    protected  int firstVisibleItem,visibleItemCount;

    protected  RecyclerView recyclerView;
    protected  int mSpanCount,mWidth,mHeight;
    protected Context mContext;

    protected BasePictureAdapter(Context context, RecyclerView recyclerView){

        this.recyclerView=recyclerView;
        loader=new ImageDownloader(context);
        mContext=context;

        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                Log.d(TAG, "onScrollStateChanged");

                // Loading waits for the scroll to settle, so a fling does not start a download for
                // every row it passes.
                if(RecyclerView.SCROLL_STATE_IDLE==newState) {
                    loadImage(firstVisibleItem, visibleItemCount);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(TAG, "onScrolled");

                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    firstVisibleItem = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof LinearLayoutManager) {
                    firstVisibleItem = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
                } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                    // Staggered grids report one first position per span and the smallest is used,
                    // e.g. spans at 4, 2 and 3 give 2.
                    int[] firstPositions = new int[((StaggeredGridLayoutManager) layoutManager).getSpanCount()];
                    ((StaggeredGridLayoutManager) layoutManager).findFirstVisibleItemPositions(firstPositions);
                    firstVisibleItem = findMin(firstPositions);
                }
                visibleItemCount = recyclerView.getChildCount();

                Log.d(TAG, "onScrolled: firstVisibleItem-" + firstVisibleItem + ",visibleItemCount:" + visibleItemCount);


                // The first callback with attached children loads at once, since the initial
                // layout brings no scroll-state change. Later callbacks only notify the subclass
                // for each visible position.
                if(isFirstEnter&&visibleItemCount>0){
                    loadImage(firstVisibleItem, visibleItemCount);
                    isFirstEnter = false;
                }else{
                    for(int i=firstVisibleItem;i<(firstVisibleItem+visibleItemCount);i++){
                        scrolling(i);
                    }
                }





            }
        });

    }



    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView recyclerView=(RecyclerView)parent;
        // The parent's layout manager must be a GridLayoutManager, or this cast fails.
        mSpanCount = ((GridLayoutManager)(recyclerView).getLayoutManager()).getSpanCount();

        // Cells are square at screen width divided by span count, e.g. 1080 px over 3 spans gives
        // 360 x 360; these sizes are passed to every download.
        mWidth=(ScreenUtil.getScreenWidth(mContext))/mSpanCount;
        mHeight=mWidth;

        View view = LayoutInflater.from(parent.getContext()).inflate(getItemLayout(), parent, false);    //加载Item的布局
        return createHolder(view);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {


        // Binding never downloads: it shows the loading state, then replaces it with a cached
        // bitmap if one exists.
        handleImageHide(holder, position);
        setImageView(holder, getUrl(position), position);

    }

    @Override
    public int getItemCount() {
        return getListCount();
    }


    protected void setImageView(T holder, String url, final int position) {

        Bitmap bitmap = loader.getBitmapCache(url);
        if (bitmap != null) {
            handleImageShow(bitmap, holder,position);
        } else {
            handleImageHide(holder,position);
        }

    }


    /**
     * Walks the visible range. Empty URLs are skipped and cached bitmaps are shown at once. Any
     * other URL starts a download unless the downloader already holds a task for it, which keeps
     * one request per URL in flight.
     */
    private void loadImage(int firstVisibleItem, int visibleItemCount) {
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {

            final String url = getUrl(i);

            if(!url.equals("")){
                @SuppressWarnings("unchecked")
                final T holder = (T) recyclerView.findViewHolderForAdapterPosition(i);
                final int index = i;
                Bitmap bitmap = loader.getBitmapCache(url);
                // The holder is null while the list has changes not yet laid out; that row then
                // shows its picture when it is bound.
                if (bitmap != null) {
                    Log.d(TAG,"getBitmapCache OK");
                    if (holder != null) handleImageShow(bitmap, holder,index);
                } else if (!loader.getTaskCollection().containsKey(url)) {
                    if (holder != null) handleImageHide(holder, index);
                    loader.loadImage(url, mWidth, mHeight, new ImageDownloader.AsyncImageLoaderListener() {

                        @Override
                        public void onImageLoader(Bitmap bitmap) {
                            // Looked up again: by now the holder found above may show another row.
                            @SuppressWarnings("unchecked")
                            T shown = (T) recyclerView.findViewHolderForAdapterPosition(index);
                            if (shown != null && bitmap != null) {
                                Log.d(TAG, "loadImage OK");
                                handleImageShow(bitmap, shown, index);
                            }
                        }

                    });
                }
            }


        }
    }


    private int findMin(int[] firstPositions) {
        int min = firstPositions[0];
        for (int value : firstPositions) {
            if (value < min) {
                min = value;
            }
        }
        return min;

    }

    protected abstract T createHolder(View view);

    protected abstract void scrolling(int position);

    //由子类修改
    protected abstract int getItemLayout();

    protected abstract void handleImageShow(Bitmap bitmap, T holder, int position);

    protected abstract void handleImageHide(T holder, int position);

    protected abstract int getListCount();

    protected abstract String getUrl(int position);

}
