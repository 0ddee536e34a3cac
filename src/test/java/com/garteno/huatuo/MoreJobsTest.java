package com.garteno.huatuo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.garteno.huatuo.view.SlipButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {
	@Rule
	public ShopRule shop = new ShopRule();

	@Test
	public void probe() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.moreRadio).performClick();
		MoreActivity more = (MoreActivity) main.getLocalActivityManager().getActivity("MoreActivity");
		TextView version = more.findViewById(R.id.tv_software_version);
		System.out.println("VERSION " + version.getText());
		version.performClick();
		ShopRule.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog d = ShadowDialog.getLatestDialog();
		System.out.println("DIALOG " + ((TextView) d.findViewById(R.id.tv_content)).getText());
		SlipButton auto = more.findViewById(R.id.slipSwitchauto);
		System.out.println("AUTO " + auto.isNowChoose());
		auto.performClick();
		more.findViewById(R.id.softShareBtn).performClick();
		ShopRule.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent i = shadowOf(main).getNextStartedActivity();
		System.out.println("STARTED " + i + " " + i.getExtras());
		more.findViewById(R.id.aboutHuatuo).performClick();
		System.out.println("STARTED " + shadowOf(main).getNextStartedActivity());
		Thread.sleep(500);
	}
}
