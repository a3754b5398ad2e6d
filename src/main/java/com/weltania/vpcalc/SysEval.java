/*
 * Hosts a four-page pager (parameters, assess, review, report) whose fragments all work on one
 * SysEvalModel, which is kept across recreation through the saved-state bundle. Fragments call
 * back through their interfaces to add, update or delete pumps, switch pages, lock swiping and
 * start report generation. The activity then finds sibling fragments by the pager's own tag scheme
 * and pushes the changes to them. Report generation runs SavingsCalculator on a background task,
 * sends progress to the report page, and ends by sending one Google Analytics hit per pump. Title
 * taps open help dialogs, and other handlers open a bundled PDF or a privacy page.
 */
package com.weltania.vpcalc;

import android.app.ActionBar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Toast;

import com.weltania.vpcalc.analytics.AppAnalytics;
import com.weltania.vpcalc.beans.SysEvalModel;
import com.weltania.vpcalc.calc.PumpDetails;
import com.weltania.vpcalc.calc.SavingsCalculator;
import com.weltania.vpcalc.fragments.WeltaNiaInfoDialogFragment;
import com.weltania.vpcalc.fragments.FragmentMessageHandler;
import com.weltania.vpcalc.fragments.SysEvalAssess;
import com.weltania.vpcalc.fragments.SysEvalParameters;
import com.weltania.vpcalc.fragments.SysEvalReport;
import com.weltania.vpcalc.fragments.SysEvalReview;
import com.weltania.vpcalc.fragments.WebDialogFragment;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SysEval extends ACActivity implements SysEvalParameters.SysEvalParamInterface, SysEvalAssess.SysEvalAssessInterface, SysEvalReview.SysEvalReviewInterface, SysEvalReport.SysEvalReportInterface, FragmentMessageHandler {

	/**
	 * Bundle key under which onSaveInstanceState stores the model and onCreate looks for it.
	 */
	public static final String KEY_MODEL = "model";
	
	/**
	 * Each constant's val is its pager position, and onBackPressed, makeFragmentName and the tab
	 * callbacks compare against it. The order must match the tabs array and the cases in
	 * getPageTitle.
	 */
	public static enum SYSEVAL_TAB {
		PARAMS(0), ASSESS(1), REVIEW(2), REPORT(3);

		public final int val;

		SYSEVAL_TAB(int val) {
			this.val = val;
		}
	}

	// model that is shared by all fragments
	private SysEvalModel model;
	/**
	 * Non-null from generateReport until updateReport runs at the end of the task, so further
	 * generate requests are ignored during that time.
	 */
	private GenerateReportTask genReport = null;
	
	private void showHelp(int title, int msg) {
		WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(this, title, msg);
		dlg.show(getSupportFragmentManager(), "dlg");
	}
	
	private boolean isExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}
	
	/**
	 * Copies the bundled PDF into a ".atlas" folder, on external storage if it is mounted and
	 * otherwise in the cache directory, overwriting pocket_card.pdf each time. It then opens a
	 * chooser for a PDF viewer, and a failed copy only shows a toast.
	 */
	public void onClickDownloadPocketCard(View v) {
		File dir = null;
		if(isExternalStorageAvailable()) {
			// use public repository
			dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), ".atlas");
		}
		else {
			// user private data
			dir = new File(getCacheDir(), ".atlas");
		}
		if(!dir.exists()) {
			dir.mkdirs();
		}
		
		File pocket_card = new File(dir, "pocket_card.pdf");
		
		// copy from assets
		InputStream in = null;
		OutputStream out = null;
		try {
			in = getAssets().open("pocket_card_v9.pdf");
			out = new FileOutputStream(pocket_card);
			
			// Transfer bytes from in to out
		    byte[] buf = new byte[1024];
		    int len;
		    // read returns -1 at the end of the asset, which ends the loop, and each write passes
		    // only the len bytes actually read into buf.
		    while ((len = in.read(buf)) > 0) {
		        out.write(buf, 0, len);
		    }
		    in.close();
		    out.close();
		} catch (IOException e) {
			e.printStackTrace();
			// A failed copy closes what it opened and offers no viewer a missing or cut file
			try {
				if (in != null) in.close();
				if (out != null) out.close();
			} catch (IOException ignored) {
			}
			Toast.makeText(this, "The pocket card could not be copied.", Toast.LENGTH_SHORT).show();
			return;
		}
		
	    Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(pocket_card);

        intent.setDataAndType(uri, "application/pdf");
        // With NO_HISTORY the viewer activity is not kept in the history stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        Intent intentChooser = Intent.createChooser(intent, "Open File");
        try {
       	// If no installed app can handle the chooser, the exception is turned into a toast instead
       	// of a crash.
       	startActivity(intentChooser); 
        }  catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No application installed to view pdf file.", Toast.LENGTH_SHORT).show();
        }
		
		
	}
	
	public void onClickPumpQuantityTitle(View v) {
		showHelp(R.string.help_title_pump_count, R.string.help_msg_pump_count);
	}
	
	public void onClickPumpAgeTitle(View v) {
		showHelp(R.string.help_title_pump_age, R.string.help_msg_pump_age);
	}
	
	public void onClickMinPressureTitle(View v) {
		showHelp(R.string.help_title_pressure_min, R.string.help_msg_pressure_min);
	}
	
	public void onClickPickUnitTitle(View v) {
		
	}
	
	public void onClickMaxPressureTitle(View v) {
		showHelp(R.string.help_title_pressure_max, R.string.help_msg_pressure_max);
	}
	
	public void onClickFlowTitle(View v) {
		// Unlike showHelp, this passes already-resolved strings to the dialog rather than resource
		// ids.
		WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(getString(R.string.help_title_nameplate_capacity), getString(R.string.help_msg_nameplate_capacity));
		dlg.show(getSupportFragmentManager(), "dlg");
	}
	
	public void onClickAppTypeTitle(View v) {
		
	}
	
	public void onClickCurrentSolutionTypeTitle(View v) {
		// Html.fromHtml turns the inline markup into styled Spanned text, so the two terms show in
		// bold.
		Spanned msg = Html.fromHtml("<html><b>'Centralized'</b> means one central pump to control multiple applications. <br/>" +
										"<b>'Dedicated'</b> means that each application has it's own vacuum pump</html>");
		WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(getString(R.string.help_title_solution_type), msg);
		dlg.show(getSupportFragmentManager(), "dlg");		
	}
	
	public void onClickPumpTypeTitle(View v) {
		
	}
	
	public void onClickCurrencyTitle(View v) {
		
	}
	
	public void onClickMeasurementSystemTitle(View v) {
		
	}
	
	public void onClickUnitTitle(View v) {
		showHelp(R.string.help_title_unit, R.string.help_msg_unit);
	}
	
	public void onClickRunningHoursTitle(View v) {
		showHelp(R.string.help_title_running_hrs, R.string.help_msg_running_hrs);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// putSerializable stores the whole model object, so every pump and calculated value the
		// user entered comes back after recreation.
		super.onSaveInstanceState(outState);
		if (model != null) {
			outState.putSerializable(KEY_MODEL, model);
		}
	}

	/*
	 * tag under which the FragmentPagerAdapter stores the fragment at the given position
	 */
	private String makeFragmentName(int index) {
		// Rebuilds the tag FragmentPagerAdapter gives its pages: for the review page (index 2) it
		// is "android:switcher:" plus the pager id plus ":2". findFragmentByTag returns null for a
		// page that has not been created yet.
		return "android:switcher:" + mViewPager.getId() + ":" + index;
	}

	private Fragment getFragmentForTab(SYSEVAL_TAB tab) {

		Fragment frag = null;

		switch (tab) {
		case PARAMS:
			frag = new SysEvalParameters();
			break;
		case ASSESS:
			frag = new SysEvalAssess();
			break;
		case REVIEW:
			frag = new SysEvalReview();
			break;
		case REPORT:
			frag = new SysEvalReport();
			break;
		default:
			frag = new SysEvalReview();
		}

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A restored model takes priority, and a fresh empty model is used on first launch.
		if (savedInstanceState != null && savedInstanceState.containsKey(KEY_MODEL)) {
			model = (SysEvalModel) savedInstanceState.getSerializable(KEY_MODEL);
		}
		else {
			model = new SysEvalModel();
		}
		// A limit of 3 with four pages keeps every page alive once created, so the tag lookups
		// below can find any of them, not just neighbours of the current page.
		mViewPager.setOffscreenPageLimit(3);	
	}
	
	@Override
	protected void onResume() {
		super.onResume();

		// Google Analytics
		AppAnalytics app = (AppAnalytics)getApplication();
		Tracker t = app.getTracker(AppAnalytics.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(getString(R.string.com_weltania_vpcalc_SysEval));
		t.send(new HitBuilders.ScreenViewBuilder().build());
	}

	@Override
	public void onBackPressed() {
		// Back walks the pages in reverse: ASSESS goes to PARAMS, REPORT goes to REVIEW, and
		// REVIEW goes to ASSESS unless the model is in editing mode. On PARAMS the default back
		// handling runs.
		if (mViewPager.getCurrentItem() == SYSEVAL_TAB.ASSESS.val) {
			mViewPager.setCurrentItem(SYSEVAL_TAB.PARAMS.val);
		}
        else if(mViewPager.getCurrentItem() == SYSEVAL_TAB.REVIEW.val) {
        	// In editing mode the default back handling runs first, and then the editing flag is
        	// cleared so the next back press uses the normal page rule.
        	if(this.model.isEditing()) {
                // edit mode
        		super.onBackPressed();
        		this.model.setEditing(false);
            }
            else {
                // normal mode
                mViewPager.setCurrentItem(SYSEVAL_TAB.ASSESS.val);
            }	
        }
        else if(mViewPager.getCurrentItem() == SYSEVAL_TAB.REPORT.val) {
            mViewPager.setCurrentItem(SYSEVAL_TAB.REVIEW.val);
        }
		else {
			super.onBackPressed();		
		}
	}
	
	public void onClickPrivacyPolicyLink(View v) {
		// The policy location is a string resource, and SHOW_BACK asks the web dialog to show its
		// back control.
		DialogFragment newFragment = new WebDialogFragment();
		Bundle args = new Bundle();
		args.putString(WebDialogFragment.LOCATION,getString(R.string.privacy_policy));
		args.putBoolean(WebDialogFragment.SHOW_BACK, true);
		newFragment.setArguments(args);
	    newFragment.show(getSupportFragmentManager(), "dlg");				
	}	

	/* -- from ACActivity -- */

	@Override
	protected FragmentPagerAdapter getFragmentPagerAdapter() {
		// Returns the adapter that defines the four pages; each call makes a new adapter instance.
		return new AppSectionsPagerAdapter();
	}
	
	/* -- /from ACActivity -- */
	
	/* -- implements SysEvalModelProvider -- */
		
	@Override
	public SysEvalModel getModel() {
		return model;
	}
	
	/* -- /implements SysEvalModelProvider -- */
	
	@Override
	public void delete(int position) {
		// Only the model is changed here; this method does not notify the review page.
		model.removePump(position);
	}
	
	@Override
	public void moveTo(int position) {
		// position is a pager index, so the SYSEVAL_TAB val values apply, and the change is
		// animated.
		mViewPager.setCurrentItem(position, true);
	}
	
	@Override
	public void save(int lposition, SavingsCalculator.PumpType lpumptype, double lflow,
			SavingsCalculator.ConversionFlowFactor conversionFlowFactor, double lpressuremin,
			double lpressuremax,
			SavingsCalculator.ConversionPressureFactor conversionPressureFactor, int lage) {
		
		// Both conversion factors are written to the model on every save, so the units of the most
		// recently saved pump become the model's units.
		model.setConversionFlowFactor(conversionFlowFactor);
		model.setConversionPressureFactor(conversionPressureFactor);
		
		// A position of -1 means a new pump: it is added, handed to the review page, and the pager
		// moves there. Any other position updates that pump in place, refreshes that row, and then
		// applies the back rule of the current page.
		if (lposition == -1) {
			PumpDetails pd = model.addPump(lposition, lpumptype, lflow, conversionFlowFactor, lpressuremin, lpressuremax, conversionPressureFactor, lage);
			SysEvalReview review = (SysEvalReview) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.REVIEW.val));
			review.addPump(pd);
			mViewPager.setCurrentItem(SYSEVAL_TAB.REVIEW.val, true);
		}
		else {
			model.updatePump(lposition, lpumptype, lflow, conversionFlowFactor, lpressuremin, lpressuremax, conversionPressureFactor, lage);
			SysEvalReview review = (SysEvalReview) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.REVIEW.val));
			review.updatePump(lposition);
			onBackPressed();
		}
	}
	
	@Override
	public void generateReport() {
		if(genReport == null) {
			genReport = new GenerateReportTask();
			genReport.execute();
		}
	}
	
	@Override
	public void disablePaging() {
		mViewPager.setPagingEnabled(false);
	}

	@Override
	public void enablePaging() {
		mViewPager.setPagingEnabled(true);
	}
	
	public void updateReport() {
		// Runs on the UI thread from onPostExecute. Clearing genReport last lets the next
		// generateReport call start a new task.
		SysEvalReport report = (SysEvalReport) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.REPORT.val));
		report.updateReport();		
		// only here, after a generation: later showings of the tab do not post the check again
		report.uploadEfficiencyCheck();
		genReport = null;
	}
	
	private void updateProgress(Integer val) {
		// The value goes into the model before the report page is told, because updateProgress on
		// the page takes no argument.
		model.setProgressValue(val);
		SysEvalReport report = (SysEvalReport) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.REPORT.val));
		report.updateProgress();
	}

	/* -- from TabListener -- */
	
	@Override
	public void onTabUnselected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// Leaving PARAMS saves its inputs. Leaving ASSESS or REVIEW disables pressure input on the
		// ASSESS page, since both branches look up the ASSESS fragment.
		if (tab.getPosition() == SYSEVAL_TAB.PARAMS.val) {
			SysEvalParameters fragment = (SysEvalParameters) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.PARAMS.val));
			fragment.save();
		} 
		if (tab.getPosition() == SYSEVAL_TAB.ASSESS.val) {
			SysEvalAssess fragment = (SysEvalAssess)getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.ASSESS.val));
			fragment.disablePressureInput();
		} 

		if (tab.getPosition() == SYSEVAL_TAB.REVIEW.val) {
			SysEvalAssess fragment = (SysEvalAssess)getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.ASSESS.val));
			fragment.disablePressureInput();
		} 		
		super.onTabUnselected(tab, ft);
	}
	
	@Override
	public void onTabSelected(ActionBar.Tab tab, android.app.FragmentTransaction ft) {
		// Entering ASSESS reinitialises and revalidates it. Entering REPORT or REVIEW sets
		// isFirstTime on the ASSESS page, and entering REPORT also reinitialises the report.
		if (tab.getPosition() == SYSEVAL_TAB.ASSESS.val) {

			SysEvalAssess assess = (SysEvalAssess) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.ASSESS.val));
			assess.initialize();
			assess.performValidationOnAssessFragment();
		}
		else if (tab.getPosition() == SYSEVAL_TAB.REPORT.val) {
			SysEvalReport report = (SysEvalReport) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.REPORT.val));
			report.initialize();
			SysEvalAssess fragment = (SysEvalAssess)getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.ASSESS.val));
			    fragment.isFirstTime = true;
		}
		else if (tab.getPosition() == SYSEVAL_TAB.PARAMS.val) {
			// The null check skips validation when no parameters fragment is attached under that
			// tag yet.
			if(getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.PARAMS.val)) != null) {
			    SysEvalParameters params = (SysEvalParameters) getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.PARAMS.val));
			    params.performValidationOnParameterFragment();
			}
		}
		else if (tab.getPosition() == SYSEVAL_TAB.REVIEW.val) {
			SysEvalAssess fragment = (SysEvalAssess)getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.ASSESS.val));
			fragment.isFirstTime = true;
		}
		super.onTabSelected(tab, ft);
	}
	
	/* -- /from TabListener -- */

	/* -- from FragmentMessageHandler -- */
	
	@Override
	public void handleFragmentMessage(int msgCode) {
		switch (msgCode) {
		// RESET_ASSESS clears all pumps and calculated results, then resets the Assess input and
		// the Review list so they match the empty model.
		case RESET_ASSESS:
			model.getPumpsList().clear();
			model.resetCalculations();
			
		    SysEvalAssess fragment1 = (SysEvalAssess)getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.ASSESS.val));
		    fragment1.disablePressureInput();

			SysEvalReview review = (SysEvalReview)getSupportFragmentManager().findFragmentByTag(makeFragmentName(SYSEVAL_TAB.REVIEW.val));
			review.clear();		
			
			break;

		default:
			break;
		}
	}
	
	/* -- /from FragmentMessageHandler -- */
	
	/* -- adapter -- */

	public class AppSectionsPagerAdapter extends FragmentPagerAdapter {

		public AppSectionsPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int i) {
			// getCount limits i to 0..3, so the modulo leaves it unchanged; for example, i = 2
			// maps to REVIEW.
			return getFragmentForTab(tabs[i % tabs.length]);
		}

		@Override
		public int getCount() {
			// total pages
			return tabs.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Any position outside 0..3 keeps the empty title.
			String title = "";
			switch (position) {
			case 0:
				title = getString(R.string.parameters);
				break;
			case 1:
				title = getString(R.string.assess);
				break;
			case 2:
				title = getString(R.string.review);
				break;
			case 3:
				title = getString(R.string.report);
			}
			return title;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE tells the pager every page is stale whenever notifyDataSetChanged is
			// called, so it removes and reinstantiates them rather than reusing their positions.
			return FragmentPagerAdapter.POSITION_NONE;
		}

	}

	/**
	 * Array order sets the pager positions and must agree with each constant's val.
	 */
	private final SYSEVAL_TAB[] tabs = { SYSEVAL_TAB.PARAMS,
			SYSEVAL_TAB.ASSESS, SYSEVAL_TAB.REVIEW, SYSEVAL_TAB.REPORT };

	/**
	 * onPreExecute sets the in-progress flag and shows 0 before work starts. doInBackground runs
	 * the calculation, passing this task as the progress listener. Progress reaches the UI through
	 * onProgressUpdate, and onPostExecute refreshes the report, clears the flag and starts the
	 * analytics upload.
	 */
	class GenerateReportTask extends AsyncTask<Void, Integer, Void> implements SavingsCalculator.IProgress {
		@Override
		protected void onPostExecute(Void result) {
			updateReport();
			model.setGenerationInProgress(false);
			// The uploader is built here, after the calculation, so its snapshot holds the new
			// power and cost results.
			new EffCheckParamsToGAUploaderTask().execute();
		}

		@Override
		protected void onPreExecute() {
			model.setGenerationInProgress(true);
			updateProgress(0);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// ui thread
			updateProgress(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// doCalc runs on the worker thread; the UI only sees its progress through
			// publishProgress.
			SavingsCalculator.doCalc(model, this);
			return null;
		}

		@Override
		public void setProgress(int progress) {
			// Called by SavingsCalculator on the worker thread; publishProgress moves the value to
			// the UI thread.
			publishProgress(progress);
		}
	};
	
	/**
	 * Sends one analytics hit per pump in the snapshot, about one second apart.
	 */
	private class EffCheckParamsToGAUploaderTask extends AsyncTask<Void, Void, Void> {
		// Taken on the UI thread when the task is made: pumps cleared or deleted while the hits go
		// out do not reach the loop
		private final List<PumpDetails> l = new ArrayList<PumpDetails>(model.getPumpsList());
		private final float powerValue = model.getPowerValue().floatValue();
		/**
		 * The saving is the competitor cost minus the AC cost; for example, 1200 and 800 give 400.
		 */
		private final float costSaving = (float) (model.getCalcCompetitorCost() - model.getCalcACCost());

		@Override
		protected Void doInBackground(Void... params) {
			// Google Analytics
			AppAnalytics app = (AppAnalytics)getApplication();
			for(int i = 0; i < l.size(); i++) {
				// The tracker is fetched and its screen name set again for each hit.
				Tracker t = app.getTracker(AppAnalytics.TrackerName.GLOBAL_TRACKER);
				t.setScreenName(getString(R.string.report));
				
				PumpDetails pump = l.get(i); 
				int age = pump.getAge();
				// Dimension 12 joins the first 8 characters of a random UUID with "_Record_" and a
				// 1-based index, so the third pump gets a suffix of "_Record_3". Ages above 3 are
				// sent as 4, so 5 is sent as 4 and 2 as 2. Model-wide fields are read from the
				// model at send time, while per-pump values come from the snapshot.
				t.send(new HitBuilders.AppViewBuilder()
						.setCustomDimension(12, UUID.randomUUID().toString().substring(0,8) + "_Record_" + (i+1))
					    .setCustomDimension(1, model.getAppType())
					    .setCustomDimension(2, model.getSolution())
					    .setCustomDimension(3, model.getPumpType().toString())
					    .setCustomDimension(4, model.getCurrency())
					    .setCustomDimension(8, pump.getFlowUnit().toString())
					    .setCustomDimension(9, pump.getPressureUnit().toString())
					    .setCustomMetric(1, model.getUnit().floatValue())
					    .setCustomMetric(2, model.getRunningHours().intValue())
					    .setCustomMetric(3, age > 3 ? 4f : age)
					    .setCustomMetric(4, (float)pump.getFlow())
					    .setCustomMetric(5, (float)pump.getPressureMax())
					    .setCustomMetric(6, (float)pump.getPressureMin())
					    .setCustomMetric(8, powerValue)
					    .setCustomMetric(9, costSaving)
					    .setCustomMetric(10, l.size())
					    .build());
				try {
					// The pause spaces the hits out; an interrupt is ignored and the loop goes on.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
			}
			return null;
		}
	}

}
