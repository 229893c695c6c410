/*
 * Lets the user pick how many days pass between updates, from a no-update option to seven days,
 * through a RecyclerView list. A selection is written into the stored AppParam data, and
 * MyApplication.APP_PARAM is then reloaded from the first stored row so other screens read the new
 * value. The text view shows the current choice, starting from APP_PARAM when the screen opens.
 */
package game.chen.piece.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.widget.TextView;

import game.chen.piece.BaseActivity;
import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.adapter.SettingIntervalAdapter;
import game.chen.piece.entity.AppParam;

import java.util.ArrayList;
import java.util.List;

public class IntervalActivity extends BaseActivity {

	private TextView tv_interval;
	/**
	 * Label for the no-update choice; it is stored as -1, and SettingActivity compares against it
	 * when showing the interval.
	 */
	public static final String NO_UPDATE = "不更新";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interval);

		// Labels in list order; a row's position picks its label, which is then turned into the
		// stored number.
		final List<String> list = new ArrayList<>();
		list.add(NO_UPDATE);
		list.add("1天");
		list.add("2天");
		list.add("3天");
		list.add("4天");
		list.add("5天");
		list.add("6天");
		list.add("7天");

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tv_interval = findViewById(R.id.tv_interval);
		RecyclerView recycler_interval = findViewById(R.id.recycler_interval);
		SettingIntervalAdapter adapter = new SettingIntervalAdapter(this, list, new SettingIntervalAdapter.SelectListener() {
			@Override
			public void onSelected(int position) {
				String day = list.get(position);
				if(day.equals(NO_UPDATE)){
					AppParam appParam = new AppParam();
					// -1 marks the no-update choice; both this screen and SettingActivity read -1
					// back as NO_UPDATE.
					appParam.setInterval(-1);
					appParam.updateAll();
					tv_interval.setText(NO_UPDATE);
				}else {
					// Removes the day suffix and parses the rest, so "3天" becomes 3; every label
					// except NO_UPDATE must keep this form or parsing throws.
					int days = Integer.parseInt(day.replace("天",""));
					Log.d("interval",""+days);

					AppParam appParam = new AppParam();
					appParam.setInterval(days);
					appParam.updateAll();
					tv_interval.setText(days+"天");
				}
				// Refreshes the shared cache from the first stored row; this assumes at least one
				// AppParam row exists.
				MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
			}
		});
		recycler_interval.setAdapter(adapter);
		recycler_interval.setLayoutManager(new LinearLayoutManager(this));
		MyDividerItemDecoration dividerItemDecoration = new MyDividerItemDecoration(this,LinearLayoutManager.VERTICAL);
		dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this,R.drawable.line));
		recycler_interval.addItemDecoration(dividerItemDecoration);

		// Shows the saved choice on open, using the same -1 mapping as the selection handler.
		int days = MyApplication.APP_PARAM.getInterval();
		if(days == -1){
			tv_interval.setText(NO_UPDATE);
		}else{
			tv_interval.setText(days+"天");
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
		}
		return true;
	}

	public static void startAction(Context context) {
		Intent intent = new Intent(context, IntervalActivity.class);
		context.startActivity(intent);
	}
}
