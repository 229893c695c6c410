/*
 * Main settings screen with three toggles for rotation, piece tips and automatic pieces, plus
 * buttons that open the info, interval and add-album screens. Each toggle listener writes its new
 * value into the stored AppParam data and reloads MyApplication.APP_PARAM from the first stored
 * row. The boolean fields mirror the saved values, so a listener writes only when the state really
 * changes direction. onResume reloads those fields and the toggles from APP_PARAM, which also
 * picks up an interval changed in IntervalActivity.
 */
package game.chen.piece.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.nightonke.jellytogglebutton.JellyToggleButton;
import com.nightonke.jellytogglebutton.State;

import game.chen.piece.BaseActivity;
import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.entity.AppParam;

public class SettingActivity extends BaseActivity {


	private TextView tv_interval;
	private JellyToggleButton tg_rotate;
	private JellyToggleButton tg_piece_tip;
	private JellyToggleButton tg_piece_auto;

	/**
	 * Last known saved values; they are set in onResume before the toggles are set, so the
	 * listener guards already match what is stored.
	 */
	private boolean isRotate;
	private boolean isPieceTip;
	private boolean isAuto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		tv_interval = findViewById(R.id.tv_interval);
		tg_rotate = findViewById(R.id.tg_rotate);
		tg_piece_tip = findViewById(R.id.tg_piece_tip);
		tg_piece_auto = findViewById(R.id.tg_piece_auto);

		tg_rotate.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
			@Override
			public void onStateChange(float v, State state, JellyToggleButton jellyToggleButton) {
				// LEFT_TO_RIGHT is treated as switching on and RIGHT_TO_LEFT as off; the flag
				// check skips repeated events for the same direction, so the database is written
				// once per change.
				if(state.equals(State.LEFT_TO_RIGHT) && !isRotate){
					isRotate = true;

					AppParam appParam = new AppParam();
					appParam.setRotate(true);
					appParam.updateAll();

					// Re-read so the shared cache holds what was just stored; assumes at least one
					// AppParam row.
					MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
				}
				if(state.equals(State.RIGHT_TO_LEFT) && isRotate){
					isRotate = false;
					AppParam appParam = new AppParam();
					appParam.setRotate(false);
					appParam.updateAll();
					MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
				}
			}
		});

		tg_piece_tip.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
			@Override
			public void onStateChange(float v, State state, JellyToggleButton jellyToggleButton) {
				if(state.equals(State.LEFT_TO_RIGHT) && !isPieceTip){
					isPieceTip = true;

					AppParam appParam = new AppParam();
					appParam.setPieceTip(true);
					appParam.updateAll();

					MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
				}
				if(state.equals(State.RIGHT_TO_LEFT) && isPieceTip){
					isPieceTip = false;

					AppParam appParam = new AppParam();
					appParam.setPieceTip(false);
					appParam.updateAll();

					MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
				}
			}
		});
		tg_piece_auto.setOnStateChangeListener(new JellyToggleButton.OnStateChangeListener() {
			@Override
			public void onStateChange(float v, State state, JellyToggleButton jellyToggleButton) {
				// Same on/off mapping and flag guard as the other two toggles, written as else-if
				// since both directions cannot match at once.
				if (state.equals(State.LEFT_TO_RIGHT) && !isAuto) {
					isAuto = true;

					AppParam appParam = new AppParam();
					appParam.setPieceAuto(true);
					appParam.updateAll();

					MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
				}else if (state.equals(State.RIGHT_TO_LEFT) && isAuto) {
					isAuto = false;

					AppParam appParam = new AppParam();
					appParam.setPieceAuto(false);
					appParam.updateAll();

					MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read again on each resume so a change made in IntervalActivity shows when the user
		// returns.
		int days = MyApplication.APP_PARAM.getInterval();
		if(days == -1){
			tv_interval.setText(IntervalActivity.NO_UPDATE);
		}else{
			tv_interval.setText(days+"天");
		}

		isRotate = MyApplication.APP_PARAM.getRotate();
		isPieceTip = MyApplication.APP_PARAM.getPieceTip();
		isAuto = MyApplication.APP_PARAM.getPieceAuto();

		// Set without animation from the cached values; because the flags were already updated
		// above, any state change this reports fails the guards and writes nothing.
		tg_rotate.setCheckedImmediately(MyApplication.APP_PARAM.getRotate());
		tg_piece_tip.setCheckedImmediately(MyApplication.APP_PARAM.getPieceTip());
		tg_piece_auto.setCheckedImmediately(MyApplication.APP_PARAM.getPieceAuto());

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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Reloads the shared cache from the first stored row when the screen is closed, then logs
		// the three toggle values.
		MyApplication.APP_PARAM = AppParam.findAll(AppParam.class).get(0);
		Log.d("SettingActivity","getPieceTip:"+MyApplication.APP_PARAM.getPieceTip()+
				",getRotate:"+MyApplication.APP_PARAM.getRotate()+
				",getPieceAuto:"+MyApplication.APP_PARAM.getPieceAuto());
	}

	public static void startAction(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Click handlers for the layout's buttons; each only opens the matching screen.
	 */
	public void btnInfo(View view){
		InfoActivity.startAction(this);
	}

	public void btnInterval(View view){
		IntervalActivity.startAction(this);
	}

	public void btnAddAlbum(View view){
		AddAlbumActivity.startAction(this);
	}
}
