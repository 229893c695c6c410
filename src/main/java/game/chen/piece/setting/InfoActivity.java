/*
 * Shows a fixed information screen: background text, a version label, a contact line and the game
 * rules, all set as literal strings in onCreate. The toolbar's up arrow closes the screen and
 * startAction opens it from any Context.
 */
package game.chen.piece.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import game.chen.piece.BaseActivity;
import game.chen.piece.R;

public class InfoActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		TextView tv_info = findViewById(R.id.tv_info);
		String str = "由来 : 小妖天气是由android群英传的拼图练习而产生的想法，" +
				"群英传的拼图练习太过简单，后来自己着手重新开发了一款游戏。" +
				"大家对这个app有什么看法或者建议，可以通过邮箱联系我";
		tv_info.setText(str);

		TextView tv_version = findViewById(R.id.tv_version);
		tv_version.setText("版本 ："+"1.6"+" (修复崩溃问题)");

		TextView tv_email = findViewById(R.id.tv_email);
		tv_email.setText("邮箱 : contact@mail.example");

		TextView tv_rule = findViewById(R.id.tv_rule);
		tv_rule.setText("规则 ：从四个角开始拼图，依次拼接图片，图片块滑动到指定位置会自动提示。");
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the up arrow is handled; true is returned for every item, so no other menu handling
		// runs after this.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
		}
		return true;
	}

	/**
	 * Plain explicit intent with no extras, so the screen needs no input from the caller.
	 */
	public static void startAction(Context context) {
		Intent intent = new Intent(context, InfoActivity.class);
		context.startActivity(intent);
	}
}
