/*
 * Builds one row per AlarmClockModel for a medication-reminder list. Each row shows the reminder
 * time, a friendly-time hint, its music and its content text, plus two tappable parts that open
 * the settings or edit screen with the reminder id as the "id" extra. When the adapter is built
 * with status true, each row also shows a delete button that opens a confirmation dialog.
 * Confirming does not remove anything here: it sends message 1001 to the caller's Handler. The
 * adapter may then switch currentView, the enclosing screen, from the list to its empty-state
 * text.
 */
package com.garteno.huatuo.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garteno.huatuo.MedicationReminderAddActivity;
import com.garteno.huatuo.MedicationReminderSettingActivity;
import com.garteno.huatuo.R;
import com.garteno.huatuo.model.AlarmClockModel;
import com.garteno.huatuo.utils.DateUtils;

import java.util.List;

public class MedicationRemindeShowAdapter extends BaseAdapter {

	/**
	 * Stored by reference from the constructor, so changes the caller makes to this list show up
	 * in getCount and in the empty check after a delete.
	 */
	private List<AlarmClockModel> list;
	private Context context;
	private ItemView itemView;
	/**
	 * When true, rows expose the delete button; when false, getView never touches that button, so
	 * it keeps the visibility set in the item layout.
	 */
	private boolean status;
	/**
	 * Holds the confirmation dialog opened most recently; the dialog's own button listeners cancel
	 * it through this field.
	 */
	private Dialog dialog;
	/**
	 * Receives message 1001 with arg1 set to the row position and obj set to the reminder id when
	 * a delete is confirmed.
	 */
	private Handler mHandler;
	private View currentView;

	public MedicationRemindeShowAdapter(List<AlarmClockModel> list,Context context,View currentView,boolean status,Handler handler) {
		super();
		this.list = list;
		this.context = context;
		this.currentView = currentView;
		this.status = status;
		mHandler = handler;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row layout is inflated on every call and convertView is not reused, so the
		// ItemView built here lives only for this bind.
		View itemLayout = null;
		final AlarmClockModel model = list.get(position);
		itemLayout = LayoutInflater.from(context).inflate(
				R.layout.activity_medication_reminder_item, null);
		itemView = new ItemView();
		itemView.delete = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_delete);
		itemView.details = (RelativeLayout) itemLayout
				.findViewById(R.id.rl_medication_reminder_details);
		itemView.hour = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_hour);
		itemView.minute = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_minute);
		itemView.update = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_update);
		itemView.music = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_music);
		itemView.hint = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_hint_text);
		itemView.music = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_music);
		itemView.content = (TextView) itemLayout
				.findViewById(R.id.tv_medication_reminder_content);
		// The details listener captures the model object itself, so a tap opens settings for this
		// row's reminder.
		itemView.details.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MedicationReminderSettingActivity.class);
				intent.putExtra("id", model.getId());
				context.startActivity(intent);
			}
		});
		itemView.hint.setText(DateUtils.getFriendlyTime(model.getHour()));
		// Even positions (0, 2, 4, ...) get the alternate hint frame; odd rows keep the layout's
		// default background.
		if (position % 2 == 0) {
			itemView.hint.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.medication_reminder_alarm_hint_frame2));
		}
		itemView.music.setText(model.getMusic());
		itemView.content.setText(model.getContent());
		// Single-digit values are zero-padded: hour 7 gives "07:" and hour 12 gives "12:". Minutes
		// are padded the same way without a separator, so minute 5 shows "05".
		itemView.hour.setText(model.getHour() > 9 ? model.getHour() + ":"
				: "0" + model.getHour() + ":");
		itemView.minute.setText(model.getMinute() > 9 ? model.getMinute() + ""
				: "0" + model.getMinute());
		itemView.update.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,
						MedicationReminderAddActivity.class);
				// Unlike the details listener, this reads the id from list at click time through
				// the captured position, so the reminder must still sit at that index.
				intent.putExtra("id", list.get(position).getId());
				context.startActivity(intent);
			}
		});

		if (status) {
			itemView.delete.setVisibility(View.VISIBLE);
			itemView.delete.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog = new Dialog(context, R.style.dialog);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = LayoutInflater.from(context).inflate(
							R.layout.dialog_delete_confirm, null);

					((TextView) view.findViewById(R.id.dialog_delete_tv_title))
							.setText("删除用药提醒");
					((TextView) view
							.findViewById(R.id.dialog_delete_tv_message))
							.setText("您确定删除该条用药提醒 ？ ");
					ImageView tv_colse = (ImageView) view
							.findViewById(R.id.dialog_delete_iv_delete);
					TextView tv_confirm = (TextView) view
							.findViewById(R.id.dialog_delete_tv_confirm);
					TextView tv_cancel = (TextView) view
							.findViewById(R.id.dialog_delete_tv_cancle);

					tv_colse.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.cancel();
						}
					});

					tv_confirm.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
							// Only the request is posted here, with the row index in arg1 and the
							// reminder id in obj, for the Handler's owner to act on.
							Message msg = new Message();
							msg.what = 1001;
							msg.arg1 = position;
							msg.obj = model.getId();
							mHandler.sendMessage(msg);
							// Checks the list as it stands right after posting the message. When
							// it is already empty, the list and its divider in currentView are
							// hidden and the empty-state text is shown.
							if (list.size() == 0) {
								ListView listView = (ListView) currentView
										.findViewById(R.id.medication_reminder_list);
								listView.setVisibility(View.GONE);
								currentView.findViewById(
										R.id.medication_reminder_line)
										.setVisibility(View.GONE);
								currentView.findViewById(
										R.id.tv_medication_reminder_null)
										.setVisibility(View.VISIBLE);
							}
						}
					});
					tv_cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							dialog.cancel();
						}
					});
					// The content is attached only after FEATURE_NO_TITLE was requested, because
					// Android requires window features to be requested before content is set.
					dialog.setContentView(view);
					dialog.setTitle(null);
					dialog.show();

				}
			});
		}

		return itemLayout;
	}

	class ItemView {

		private TextView delete, hour, minute, update, music, hint, content;

		private RelativeLayout details;

	}
}
