/*
 * Grid adapter for AlbumItem entries built on BasePictureAdapter. The base class decides when to
 * load and reports results, while this class shows the bitmap or a loading spinner and overlays a
 * status icon. Tapping a picture hands its URL to the ClickListener.
 */
package game.chen.piece.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.wang.avi.AVLoadingIndicatorView;

import game.chen.piece.Constant;
import game.chen.piece.R;
import game.chen.piece.album.AlbumItem;

import java.util.List;

public class AlbumAdapter extends BasePictureAdapter<AlbumAdapter.ViewHolder> {

    private ClickListener listener;

    /**
     * The caller's list is kept as passed; getListCount and getUrl read it live.
     */
    List<AlbumItem> list;

    public AlbumAdapter(Context context, RecyclerView recyclerView, List<AlbumItem> list, ClickListener listener) {
        super(context, recyclerView);
        this.listener=listener;
        this.list=list;
    }

    @Override
    protected int getListCount() {
        return list.size();
    }

    @Override
    protected ViewHolder createHolder(View view) {
        return new ViewHolder( view);
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_album;
    }


    @Override
    protected void handleImageShow(Bitmap bitmap, ViewHolder holder,int position) {
        holder.iv_show.setImageBitmap(bitmap);
        holder.avi_process.hide();

        // The status picks the overlay: STATUS_PAUSE shows the pause icon, STATUS_OK the finish
        // icon, and null or any other value hides it.
        if( list.get(position).getStatus()==null){

            holder.iv_status.setVisibility(View.GONE);

        }else if(list.get(position).getStatus().equals(Constant.STATUS_PAUSE)){

            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setImageResource(R.drawable.pause);
            //恢复

        }else if(list.get(position).getStatus().equals(Constant.STATUS_OK)){

            holder.iv_status.setVisibility(View.VISIBLE);
            holder.iv_status.setImageResource(R.drawable.finish);
            //完成

        }else{
            holder.iv_status.setVisibility(View.GONE);
        }

        Log.d(TAG,"name:"+ list.get(position).getUrl()+"  ,status:"+ list.get(position).getStatus());

    }

    @Override
    protected void handleImageHide(ViewHolder holder,int position) {
        // Only shows the spinner; iv_show keeps whatever bitmap it had until a new one is shown.
        holder.avi_process.show();
    }

    @Override
    protected String getUrl(int position) {
        return list.get(position).getUrl();
    }

    /**
     * No per-item work is done while scrolling; images appear only when the base class calls back.
     */
    @Override
    protected void scrolling(int position) {

    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_show,iv_status;
        AVLoadingIndicatorView avi_process;


        public ViewHolder(final View itemView) {
            super(itemView);

            iv_show= itemView.findViewById( R.id.iv_show);
            iv_status=itemView.findViewById( R.id.iv_status);
            avi_process=itemView.findViewById( R.id.avi_process);


            // The click reads the item at the holder's current adapter position, not the position
            // it was bound at.
            iv_show.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    listener.onClick(list.get(getAdapterPosition()).getUrl());

                }
            });

        }
    }


    /**
     * Receives the URL of the tapped album picture.
     */
    public interface ClickListener{
        void onClick(String url);
    }


}
