/*
 * Shows a list of strings, one row each inflated from item_setting_interval, and reports a tap by
 * its row index through SelectListener. The click listener is set again on every bind, so a
 * recycled row replaces its old listener.
 */
package game.chen.piece.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import game.chen.piece.R;

import java.util.List;

public class SettingIntervalAdapter extends RecyclerView.Adapter<SettingIntervalAdapter.ViewHolder> {

    /**
     * Kept by reference; the index passed to the listener points into this same list.
     */
    private List<String> list;
    private Context context;
    private SelectListener listener;


    public SettingIntervalAdapter(Context context, List<String> list, SelectListener listener) {
        this.context = context;
        this.list = list;
        this.listener = listener;
    }

    @Override
    public SettingIntervalAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_setting_interval, parent, false);
        return new ViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.tv_interval.setText(list.get(position));
        holder.rl_interval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSelected(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_interval;
        RelativeLayout rl_interval;


        /**
         * Looks up the two views once per holder so binding does not search the layout again.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            tv_interval = itemView.findViewById(R.id.tv_interval);
            rl_interval = itemView.findViewById(R.id.rl_interval);
        }
    }

    /**
     * Gets the tapped row's index rather than its text.
     */
    public interface SelectListener {
        void onSelected(int position);
    }

}
