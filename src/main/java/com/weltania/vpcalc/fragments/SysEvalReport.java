/*
 * Displays a pump energy-savings evaluation held in a SysEvalModel that the host activity
 * provides, and turns it into a PDF or an upload record. The host drives the screen by calling
 * initialize, updateProgress and updateReport. These switch among four panels: a message about
 * missing inputs, a progress bar, a contact form and the finished report. The contact form's Skip
 * and Proceed buttons ask the host to generate the report. Save and Send run PDFWriterTask, which
 * draws the same figures onto a PDF template and hands the file to a viewer or mail app.
 * uploadEfficiencyCheck passes the figures to EfficiencyCheckCalcDataAPIHelper, and a failed
 * upload is queued in shared preferences as JSON.
 */
package com.weltania.vpcalc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltania.net.EfficiencyCheckCalcDataAPIHelper;
import com.weltania.utils.Constants;
import com.weltania.utils.Paragraph;
import com.weltania.vpcalc.R;
import com.weltania.vpcalc.beans.EfficiencyCheck;
import com.weltania.vpcalc.beans.PumpData;
import com.weltania.vpcalc.beans.Savings;
import com.weltania.vpcalc.beans.SysEvalModel;
import com.weltania.vpcalc.beans.UserDetails;
import com.weltania.vpcalc.calc.PumpDetails;
import com.weltania.vpcalc.calc.SavingsCalculator;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LargeValueFormatter;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

public class SysEvalReport extends Fragment {

	/**
	 * Contract the host activity must implement, since onAttach casts the activity to it. getModel
	 * supplies the model that every method here reads and writes, and generateReport is called
	 * once the contact step is done.
	 */
	public interface SysEvalReportInterface extends SysEvalModelProvider {
		public void enablePaging();

		public void disablePaging();

		public void generateReport();
	}

	/**
	 * One shared listener serves both the Save and Send buttons; the clicked view's id tells the
	 * PDF task which action to take when it finishes.
	 */
	private OnExportClickListener mOnExportClickListener;

	private BarChart mChart;

	/**
	 * Four sibling panels; each show*View method makes exactly one of them visible and hides the
	 * other three.
	 */
	private View messageView, progressView, reportView, collectInfoView;

	Button proceed, skip;

	TextView noPumpsMsg, invalidParamsMsg;

	EditText name, email, phone, company, address;

	/**
	 * Null when the host does not implement the interface; every method that reads the model needs
	 * it set.
	 */
	SysEvalReportInterface mReportInterface;

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cancels an export still in progress, with interruption, so it does not keep running for
		// a destroyed fragment; clearing the field lets a later click start a fresh task.
		if (this.mPDFWriterTask != null) {
			this.mPDFWriterTask.cancel(true);
		}

		this.mPDFWriterTask = null;
	}

	/**
	 * Error dialog built from a string resource; the overload further down takes ready text
	 * instead.
	 */
	private void showError(int msgResId) {
		WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(getActivity(),
				R.string.error, msgResId);
		dlg.show(getFragmentManager(), "dlg");
	}

	/**
	 * Scales bm to an exact size with independent x and y factors, so the aspect ratio may change;
	 * note that height comes before width. For a 200x100 bitmap with newHeight 50 and newWidth 400
	 * the factors are 2.0 and 0.5, giving a 400x50 result. Filtering is off.
	 */
	public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
		int width = bm.getWidth();
		int height = bm.getHeight();
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// CREATE A MATRIX FOR THE MANIPULATION
		Matrix matrix = new Matrix();
		// RESIZE THE BIT MAP
		matrix.postScale(scaleWidth, scaleHeight);

		// "RECREATE" THE NEW BITMAP
		Bitmap resizedBitmap = Bitmap
				.createBitmap(bm, 0, 0, width, height, matrix, false);

		return resizedBitmap;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The root is kept in a field because updateReport and the PDF task look up views in it
		// later.
		rootView = inflater.inflate(R.layout.syseval_report, container, false);

		messageView = rootView.findViewById(R.id.reportNotGeneratedView);
		progressView = rootView.findViewById(R.id.reportGenerationProgress);
		reportView = rootView.findViewById(R.id.reportView);
		collectInfoView = rootView.findViewById(R.id.collectInfo);

		progressBar = (ProgressBar) rootView.findViewById(R.id.genProgressBar);
		noPumpsMsg = (TextView) rootView.findViewById(R.id.noPumpsMsg);
		invalidParamsMsg = (TextView) rootView.findViewById(R.id.invalidParamsMsg);

		name = (EditText) rootView.findViewById(R.id.collectName);
		email = (EditText) rootView.findViewById(R.id.collectEmail);
		phone = (EditText) rootView.findViewById(R.id.collectPhone);
		company = (EditText) rootView.findViewById(R.id.collectCompany);
		address = (EditText) rootView.findViewById(R.id.collectAddress);


		skip = (Button) rootView.findViewById(R.id.skip);
		proceed = (Button) rootView.findViewById(R.id.proceed);

		mOnExportClickListener = new OnExportClickListener();

		rootView.findViewById(R.id.save).setOnClickListener(
				this.mOnExportClickListener);
		rootView.findViewById(R.id.send).setOnClickListener(
				this.mOnExportClickListener);

		// Skip clears the contact details through the model before asking the host to generate,
		// then shows the progress panel while generation runs.
		skip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				SysEvalModel model = mReportInterface.getModel();

				model.resetContactDetails();

				mReportInterface.generateReport();
				showProgressView();
			}
		});

		proceed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {


				SysEvalModel model = mReportInterface.getModel();
				// Values are trimmed before they reach the model, while the copies saved to
				// preferences below keep the raw field text.
				model.setName(name.getText().toString().trim());
				model.setEmail(email.getText().toString().trim());
				model.setAddress(address.getText().toString().trim());
				model.setCompany(company.getText().toString().trim());
				model.setPhone(phone.getText().toString().trim());

				// Name, email and company are required. On failure the error dialog shows and
				// generation does not start, but the fields are still saved below either way.
				if (model.getName() == null || model.getEmail() == null || model.getCompany() == null) {
					showError(R.string.entercollectinfo);
				} else {
					mReportInterface.generateReport();
					showProgressView();
				}

				// The activity's private preferences keep the form text so onCreateView can refill
				// the fields next time; commit writes synchronously.
				SharedPreferences pref= getActivity().getPreferences(Activity.MODE_PRIVATE);

				SharedPreferences.Editor edit=  pref.edit();

				edit.putString("name", SysEvalReport.this.name.getText().toString());
				edit.putString("email", SysEvalReport.this.email.getText().toString());
				edit.putString("phone", SysEvalReport.this.phone.getText().toString());
				edit.putString("company", SysEvalReport.this.company.getText().toString());

				edit.putString("address", SysEvalReport.this.address.getText().toString());


				edit.commit();


			}
		});



		// Prefills the contact form from the values Proceed saved; a key that was never stored
		// gives an empty field.
		SharedPreferences  prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);

		name.setText(prefs.getString("name", ""));
		email.setText(prefs.getString("email", ""));
		phone.setText(prefs.getString("phone", ""));
		company.setText(prefs.getString("company", ""));

		address.setText(prefs.getString("address", ""));

		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

		// A host that does not implement the interface leaves mReportInterface null instead of
		// failing at attach time.
		try {
			this.mReportInterface = (SysEvalReportInterface) activity;
		} catch (ClassCastException e) {

			this.mReportInterface = null;

		}
	}

	void showCollectInfoView() {

		this.messageView.setVisibility(View.GONE);
		this.progressView.setVisibility(View.GONE);
		this.reportView.setVisibility(View.GONE);
		this.collectInfoView.setVisibility(View.VISIBLE);
	}

	void showReportView() {

		this.collectInfoView.setVisibility(View.GONE);
		this.messageView.setVisibility(View.GONE);
		this.progressView.setVisibility(View.GONE);
		this.reportView.setVisibility(View.VISIBLE);
	}

	private void showMessageView() {

		this.collectInfoView.setVisibility(View.GONE);
		this.messageView.setVisibility(View.VISIBLE);
		this.progressView.setVisibility(View.GONE);
		this.reportView.setVisibility(View.GONE);
	}

	void showProgressView() {

		this.collectInfoView.setVisibility(View.GONE);
		this.messageView.setVisibility(View.GONE);
		this.progressView.setVisibility(View.VISIBLE);
		this.reportView.setVisibility(View.GONE);
	}

	private void createBarChart(int competitorAnnualEnergyCost, int acAnnualEnergyCost) {
		// The chart lives in the fragment's view and the typeface needs the activity, so nothing
		// is drawn while the fragment is detached.
		if (this.isAdded()) {

			this.mChart = (BarChart) this.getView().findViewById(R.id.chart);

			mChart.setDescription("");
			mChart.setUnit("");
			mChart.setClickable(false);
			mChart.setTouchEnabled(false);
			mChart.setDrawYValues(true);
			mChart.setDrawValueAboveBar(true);
			mChart.setMaxVisibleValueCount(60);
			mChart.set3DEnabled(false);
			mChart.setPinchZoom(false);
			mChart.setDrawXLabels(false);
			mChart.setDrawBarShadow(false);
			mChart.setDrawGridBackground(false);
			mChart.setDrawHorizontalGrid(false);
			mChart.setDrawVerticalGrid(false);
			mChart.setValueTextSize(10f);
			mChart.setDrawBorder(false);
			mChart.setDrawLegend(false);

			Typeface tf = Typeface.createFromAsset(getActivity().getAssets(),
					"fonts/Roboto-Regular.ttf");

			// One x label plus two data sets holding one entry each at x index 0 put the two
			// values side by side as a single group. The legend is off, so the set labels do not
			// show.
			ArrayList<String> xVals = new ArrayList<String>();
			xVals.add("Competitor Vs Atlas Copco Solution");

			ArrayList<BarEntry> entries1 = new ArrayList<BarEntry>();
			ArrayList<BarEntry> entries2 = new ArrayList<BarEntry>();

			entries1.add(new BarEntry((float) competitorAnnualEnergyCost, 0));
			entries2.add(new BarEntry((float) acAnnualEnergyCost, 0));

			BarDataSet set1, set2;
			set1 = new BarDataSet(entries1, "Current Solution");
			set1.setColor(getResources().getColor(R.color.yellow));
			set2 = new BarDataSet(entries2, "Atlas Copco Solution");
			set2.setColor(getResources().getColor(R.color.acbg));


			ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
			dataSets.add(set1);
			dataSets.add(set2);

			BarData data = new BarData(xVals, dataSets);
			data.setGroupSpace(0.1f);
			mChart.setData(data);

			mChart.invalidate();

			// Axis labels are styled after setData; LargeValueFormatter shortens large y values.
			mChart.getYLabels().setTextSize(12.0f);
			mChart.getXLabels().setTextSize(12.0f);

			XLabels xLabels = mChart.getXLabels();
			xLabels.setCenterXLabelText(true);
			xLabels.setTypeface(tf);

			YLabels yLabels = mChart.getYLabels();
			yLabels.setTypeface(tf);
			yLabels.setFormatter(new LargeValueFormatter());

			mChart.setValueTypeface(tf);

		}

	}

	public void updateProgress() {

		// Each call forces the progress panel, so it can be called repeatedly as the model's
		// progress value changes.
		SysEvalModel model = mReportInterface.getModel();
		this.showProgressView();
		this.progressBar.setProgress(model.getProgressValue());
	}

	/**
	 * Error dialog with ready text, used when the message needs values formatted into it.
	 */
	private void showError(String msg) {
		WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(
				getString(R.string.error), msg);
		dlg.show(getFragmentManager(), "dlg");
	}

	public void updateReport() {
		SysEvalModel model = this.mReportInterface.getModel();

		// Totals are read as Double so the chart call below can truncate them to int.
		Double compTotalPowerConsumption = model.getTotalCompPowerConsumption().doubleValue();

		Double acTotalPowerConsumption = model.getTotalACPowerConsumption().doubleValue();

		double compAnnualEnergyCost = model.getCalcCompetitorCost();
		double acAnnualEnergyCost = model.getCalcACCost();

		// A higher cost for the proposed solution means there are no savings. An error explains
		// why, and the contact form returns instead of the report.
		if (acAnnualEnergyCost > compAnnualEnergyCost) {

			double maxPressure = model.getPumpsList().get(0).getPressureMax();

			// The pump's max pressure is converted with the model's conversion factor before it is
			// compared with 400. The message converts 400 back, so the user reads it in their own
			// unit.
			maxPressure = SavingsCalculator.DataModel.getPressureInMBar(
					model.getConversionPressureFactor(), maxPressure);

			if (maxPressure > 400d) {
				this.showError(
						String.format(
								getString(R.string.err_no_report_due_to_higher_max_pressure),
								SavingsCalculator.DataModel.convertMBar_aTo(400, model.getConversionPressureFactor()),
								model.getConversionPressureFactor()
						)
				);
			} else {
				this.showError(R.string.err_no_report);
			}
			this.showCollectInfoView();
		} else {

			// The chart compares total power consumption, each value truncated toward zero, so
			// 1234.9 becomes 1234.
			this.createBarChart(compTotalPowerConsumption.intValue(), acTotalPowerConsumption.intValue());

			String cname = model.getCompany();
			TextView cnameView = (TextView) rootView.findViewById(R.id.cname);
			if (cname == null) {
				cname = "";
			}
			cnameView.setText(cname);
			TextView dateView = (TextView) rootView.findViewById(R.id.date);
			String template = "${date}";
			// The English locale keeps the month abbreviation in English whatever the device
			// language is.
			SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

			dateView.setText(template.replace("${date}", format.format(new Date())));

			TextView greetingTextView = (TextView) rootView.findViewById(R.id.greeting_name);

			template = "Dear <strong><i>${name}</i></strong>";

			String name = model.getName();

			// A null name falls back to "Customer"; the comma is appended either way, and
			// Html.fromHtml renders the name bold italic.
			greetingTextView.setText(Html.fromHtml(template.replace("${name}", new StringBuilder().append(name == null ? "Customer" : name).append(",").toString())));

			TextView firstParaView = (TextView) rootView
					.findViewById(R.id.first_para);
			firstParaView.setText(Html
					.fromHtml("We thank you for using Atlas Copco Vacuum Solutions APP. This report shows you the estimations of energy savings possible with our GHS VSD<sup>+</sup> solution."));

			TextView thirdParaView = (TextView) rootView
					.findViewById(R.id.third_para);
			thirdParaView
					.setText(Html
							.fromHtml("The total energy consumption with your current installation and with the Atlas Copco GHS VSD<sup>+</sup> solution are shown on below graph:"));

			TextView fourthParaView = (TextView) rootView
					.findViewById(R.id.fourth_para);
			fourthParaView
					.setText(Html
							.fromHtml("With our GHS VSD<sup>+</sup> the energy savings are:"));


			TextView resultDescrView = (TextView) rootView
					.findViewById(R.id.result_description);

			// Each placeholder is replaced by its value wrapped in bold-italic tags; the pressure
			// is truncated to int and followed by the model's unit factor.
			template = "Your actual installation, in ${app_type} application, is composed of ${pump_count} units comprising of  ${pump_type} technology and the maximum pressure admissible entered as input parameter is ${max_pressure}.";

			resultDescrView
					.setText(Html
							.fromHtml(template
									.replace("${app_type}", "<strong><i>" + model.getAppType() + "</i></strong>")
									.replace("${pump_count}", "<strong><i>" + model.getPumpCount() + "</i></strong>")
									.replace("${pump_type}", "<strong><i>" + model.getPumpType() + "</i></strong>")
									.replace("${max_pressure}", "<strong><i>" + (int) model.getPump(0).getPressureMax() + " " + model.getConversionPressureFactor() + "</i></strong>"))
					);


			// Threshold table keyed on the trimmed application type; the PDF task repeats the same
			// table, so the two must stay in step. An unlisted type leaves the threshold at 0, so
			// the warning below cannot show for any pressure of 0 or more.
			double currentPressureMax = SavingsCalculator.DataModel.getPressureInMBar(model.getConversionPressureFactor(),
					model.getPumpsList().get(0).getPressureMax());
			double lPressureMax = 0.0d;

			switch (model.getAppType().trim()) {

				case "Creating a clean controlled environment":
					lPressureMax = 50.0;
					break;
				case "Holding/Lifting/Moving":
					lPressureMax = 400.0;
					break;
				case "Forming/Shaping":
					lPressureMax = 200.0;
					break;
				case "Cooling/Drying":
					lPressureMax = 200.0;
					break;
				case "Preserving":
					lPressureMax = 80.0;
					break;
				case "Distillation":
					lPressureMax = 150.0;
					break;
				case "De-gassing/De-aerating":
					lPressureMax = 150.0;
					break;
			}

			// Warns when the pump's converted max pressure is below the type's threshold. For
			// example, with Preserving (80) a converted value of 50 shows the paragraph, with 80
			// converted back into the user's unit.
			if (currentPressureMax < lPressureMax) {

				template = "This maximum pressure selected is probably too low for your application. For %s, the maximum pressure is generally %s %s. We invite you to change this value and calculate again your energy savings.";
				template = String.format(template, model.getAppType(), SavingsCalculator.DataModel.convertMBar_aTo(lPressureMax, model.getConversionPressureFactor()), model.getConversionPressureFactor());
				TextView optionalParagraphView = (TextView) rootView.findViewById(R.id.optional_paragraph);
				optionalParagraphView.setVisibility(View.VISIBLE);
				optionalParagraphView.setText(template);
			}

			TextView powerSaving = (TextView) rootView
					.findViewById(R.id.energy_saving);

			// The power saving is truncated toward zero.
			powerSaving.setText(model.getPowerValue().intValue() + " ");

			TextView moneySaving = (TextView) rootView
					.findViewById(R.id.power_saving);
			// The money saving is the cost difference truncated toward zero: 1234.9 minus 200.2
			// gives 1034.7, shown as 1034.
			moneySaving.setText((int) (compAnnualEnergyCost - acAnnualEnergyCost) + " ");

			TextView currencyPerYearView = (TextView) rootView
					.findViewById(R.id.currency_per_year);
			// The asterisks tie the figures to the running-hours and energy-cost footnotes set
			// below.
			currencyPerYearView.setText(model.getCurrency() + "/year**");

			TextView runningHrsView = (TextView) rootView
					.findViewById(R.id.running_hours);
			template = "*Stated running hours: ${total_running_hrs} hrs";
			template = template.replace("${total_running_hrs}", model.getRunningHours() + "");
			runningHrsView.setText(template);

			TextView energyCostView = (TextView) rootView
					.findViewById(R.id.energy_cost);
			template = "**Stated energy cost: ${considered_enery_cost}/kWh";
			template = template.replace("${considered_enery_cost}", model.getUnit() + " " + model.getCurrency());
			energyCostView.setText(template);

			WebView reportFooter = (WebView) rootView.findViewById(R.id.report_footer);
			// Footer content comes from a bundled HTML asset.
			reportFooter.loadUrl("file:///android_asset/report_footer.html");

			this.showReportView();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Only a re-created fragment initializes itself here; on a first creation the panels are
		// left as inflated until initialize is called.
		if (savedInstanceState != null) {
			this.initialize();
		}
	}

	/**
	 * Picks the panel from the model. It shows progress while generation runs, and the message
	 * panel when inputs are missing. When inputs are fine but nothing has been calculated it shows
	 * the contact form; otherwise it shows the report.
	 */
	public void initialize() {
		SysEvalModel model = mReportInterface.getModel();
		if (model.isGenerationInProgress()) {
			this.showProgressView();
		} else {
			boolean paramsOK = false, pumpsOK = false;

			Integer runningHrs = model.getRunningHours();
			// Parameters pass only when unit, currency and running hours are all set and hours lie
			// within 24 to 8000 inclusive, so 23 or 8001 fail.
			if (model.getUnit() != null &&
					model.getCurrency() != null &&
					model.getRunningHours() != null &&
					runningHrs.intValue() >= 24 && runningHrs.intValue() <= 8000) {
				paramsOK = true;
			}

			if (model.getPumpCount() > 0) {

				pumpsOK = true;
			}

			if (paramsOK && pumpsOK) {
				// A null competitor cost means no calculation has finished yet.
				if (model.getCalcCompetitorCost() == null) {
					this.showCollectInfoView();
				} else {
					this.updateReport();
				}
			} else {
				StringBuilder sb;
				if (!paramsOK) {

					sb = new StringBuilder();

					Integer runHrs;

					// The message names a missing unit and missing or out-of-range running hours,
					// joined with the localized "and" when both apply.
					if (model.getUnit() == null) {
						sb.append(
								this.getString(R.string.cost_per_unit) + " "
						);
					}

					runHrs = model.getRunningHours();

					if (runHrs == null) {
						if (sb.length() == 0) {
							sb.append(" " + this.getString(R.string.running_hrs) + " ");
						} else {
							sb.append(" " + this.getString(R.string.and) + " " + this.getString(R.string.running_hrs));
						}
					}

					if (runHrs != null) {
						// Out-of-range hours also raise a dialog on top of the inline message.
						if (runHrs.intValue() < 24 || runHrs.intValue() > 8000) {

							if (sb.length() == 0) {
								sb.append(this.getString(R.string.running_hrs) + " ");
							} else {
								sb.append(" " + this.getString(R.string.and) + " " + this.getString(R.string.running_hrs));
							}
							WeltaNiaInfoDialogFragment dlg = new WeltaNiaInfoDialogFragment(
									this.getActivity(), R.string.error, R.string.invalid_running_hours);
							dlg.show(getFragmentManager(), "dlg");
						}
					}
					// The collected parts are wrapped between the please_specify and
					// in_params_to_proceed strings to form the full sentence.
					String suffix = sb.toString();
					sb.delete(0, sb.length());
					sb.append(this.getString(R.string.please_specify))
							.append(" ")
							.append(suffix)
							.append(" ")
							.append(this.getString(R.string.in_params_to_proceed));

					this.invalidParamsMsg.setText(sb.toString());
					this.invalidParamsMsg.setVisibility(View.VISIBLE);

				} else {
					this.invalidParamsMsg.setVisibility(View.GONE);
				}

				// Missing pumps and bad parameters can both be flagged at once on the same panel.
				if (!pumpsOK) {
					this.noPumpsMsg.setVisibility(View.VISIBLE);
				} else {
					this.noPumpsMsg.setVisibility(View.GONE);
				}
				this.showMessageView();
			}
		}
	}

	/**
	 * Posts the efficiency check of a newly generated report, if that report is shown; a
	 * generation without savings shows the contact form instead and posts nothing.
	 */
	public void uploadEfficiencyCheck() {
		// createEfficiencyCheck runs here on the calling thread, so the task receives an object
		// already filled from the model.
		if (this.reportView.getVisibility() == View.VISIBLE) {
			new EfficiencyCheckCalcDataUploaderTask().execute(createEfficiencyCheck());
		}
	}

	/**
	 * The check holds the parameters, the contact details, one PumpData per set of identical
	 * pumps (the sets the calculation uses) and the savings.
	 */
	private EfficiencyCheck createEfficiencyCheck() {
		SysEvalModel model = this.mReportInterface.getModel();

		EfficiencyCheck check = new EfficiencyCheck();
		check.setAppType(model.getAppType());
		check.setSolution(model.getSolution());
		check.setPumpType(model.getPumpType());
		check.setCurrency(model.getCurrency());
		check.setUnit(model.getUnit());
		check.setRunningHours(model.getRunningHours());

		UserDetails userDetails = new UserDetails();
		userDetails.setName(model.getName());
		userDetails.setEmail(model.getEmail());
		userDetails.setPhone(model.getPhone());
		userDetails.setCompany(model.getCompany());
		userDetails.setAddress(model.getAddress());
		check.setUserDetails(userDetails);

		List<PumpData> pumpDataList = new ArrayList<PumpData>();
		// Pumps are grouped by getPumpSets. The first pump stands for its set and the set size
		// becomes the quantity, so three identical pumps yield one entry with quantity 3.
		for (List<PumpDetails> set : SavingsCalculator.getPumpSets(model.getPumpsList()).values()) {
			PumpDetails pump = set.get(0);
			PumpData pumpData = new PumpData();
			pumpData.setPumpType(pump.getPumpType());
			pumpData.setFlow(pump.getFlow());
			pumpData.setFlowUnit(pump.getFlowUnit());
			pumpData.setMinPress(pump.getPressureMin());
			pumpData.setMaxPress(pump.getPressureMax());
			// Both pressure units come from the model's conversion factor, not from the pump.
			pumpData.setMinPressUnit(model.getConversionPressureFactor());
			pumpData.setMaxPressUnit(model.getConversionPressureFactor());
			pumpData.setAge(pump.getAge());
			pumpData.setQuantity(set.size());
			pumpDataList.add(pumpData);
		}
		check.setPumpDataList(pumpDataList);

		Savings savings = new Savings();
		savings.setPowerValue(model.getPowerValue());
		// Unlike the screen, the money saving is sent without truncation.
		savings.setMoneySavings(model.getCalcCompetitorCost() - model.getCalcACCost());
		savings.setPowerAC(model.getTotalACPowerConsumption());
		savings.setPowerCompetitor(model.getTotalCompPowerConsumption());
		check.setSavings(savings);

		return check;
	}

	private class EfficiencyCheckCalcDataUploaderTask extends
			AsyncTask<EfficiencyCheck, Void, Void> {

		@Override
		protected Void doInBackground(EfficiencyCheck... params) {

			// Coordinates are sent as the string "0".
			UserDetails userDetails = params[0].getUserDetails();

			userDetails.setLat("0");
			userDetails.setLng("0");

			// isAdded guards the getActivity call the upload needs; a detached fragment skips the
			// upload entirely.
			if (SysEvalReport.this.isAdded()) {

				int uploadResult = EfficiencyCheckCalcDataAPIHelper
						.uploadEfficiencyCheckCalculations(
								SysEvalReport.this.getActivity(), params[0]);

				switch (uploadResult) {

					// Only a failed upload queues the check for later; all other results leave the
					// pending list untouched.
					case EfficiencyCheckCalcDataAPIHelper.UPLOAD_DATA_FAILED:

						// keep the check in the pending list, which holds at most 16 entries
						if (SysEvalReport.this.isAdded()) {

							SharedPreferences prefs = PreferenceManager
									.getDefaultSharedPreferences(SysEvalReport.this
											.getActivity());

							String effChecksString = prefs
									.getString(Constants.KEY_EFF_CHECKS, null);

							List<EfficiencyCheck> check = null;

							// Stored JSON is read back as a list. When that list already holds 16
							// checks, the new one is dropped rather than replacing an older entry.
							if (effChecksString != null) {
								ObjectMapper objMapper = new ObjectMapper();
								try {
									check = objMapper
											.readValue(
													effChecksString,
													new TypeReference<List<EfficiencyCheck>>() {
													});

									if (check.size() < 16) {

										check.add(params[0]);
									}
								} catch (IOException exc) {
								}
							} else {
								// With nothing stored yet, a new list starts with this check.
								check = new ArrayList<EfficiencyCheck>();

								check.add(params[0]);
							}

							// The whole list is written back as one JSON string under the same
							// key.
							SharedPreferences.Editor editor = prefs.edit();

							StringWriter writer = new StringWriter();
							ObjectMapper objMapper = new ObjectMapper();
							try {
								objMapper.writeValue(writer, check);
							} catch (IOException exc) {
							}

							editor.putString(Constants.KEY_EFF_CHECKS, writer.toString());
							editor.commit();
						}
						break;
				}
			}

			return null;
		}
	}

	/**
	 * At most one export exists at a time. onPostExecute and onDestroy set this back to null
	 * because an AsyncTask can execute only once.
	 */
	private PDFWriterTask mPDFWriterTask;

	private class PDFWriterTask extends AsyncTask<Integer, Void, Integer> {

		/**
		 * Written by doInBackground, then opened or attached by onPostExecute.
		 */
		private File outputFile;

		private ProgressDialog dlg;

		private SysEvalModel model;

		/**
		 * Loaded into the document by doInBackground and shared with draw.
		 */
		private PDTrueTypeFont arial_italic_bold, arial_italic, arial;

		private PDType0Font arial_uni;

		@Override
		protected void onPreExecute() {

			// Runs on the UI thread, so it reads the model and copies the chart here, since
			// doInBackground must not touch views.
			this.model = SysEvalReport.this.mReportInterface.getModel();

			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			this.dlg = ProgressDialog.show(SysEvalReport.this.getActivity(),
					null,
					SysEvalReport.this.getString(R.string.msg_generating_pdf),
					true, false);

			View graphView = SysEvalReport.this.rootView.findViewById(R.id.graph_view_holder);

			graphView.setDrawingCacheEnabled(true);

			// The drawing cache is copied before it is disabled, because disabling it may release
			// the cached bitmap.
			this.bitmap = Bitmap.createBitmap(graphView.getDrawingCache());

			graphView.setDrawingCacheEnabled(false);


		}

		@Override
		protected void onPostExecute(Integer result) {

			super.onPostExecute(result);

			this.dlg.dismiss();

			SysEvalReport.this.mPDFWriterTask = null;

			// doInBackground returns null on any IOException.
			if (result == null) {
				SysEvalReport.this.showError(R.string.error_msg_generating_report);
				return;
			}

			// The result is the id of the clicked button, passed through from execute.
			switch (result.intValue()) {
				case R.id.save:

					// Opens the saved PDF in a viewer the user picks; NO_HISTORY keeps the viewer
					// out of the back stack.
					Intent target = new Intent(Intent.ACTION_VIEW);

					target.setDataAndType(Uri.fromFile(this.outputFile),
							"application/pdf");

					target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

					Intent intent = Intent
							.createChooser(target, "Open File");

					try {
						SysEvalReport.this.startActivity(intent);

					} catch (ActivityNotFoundException e) {
						SysEvalReport.this
								.showError(R.string.err_no_email_client_intalled);

					}
					break;
				case R.id.send:

					// Sends the PDF as an attachment addressed to the email held in the model.
					intent = new Intent(Intent.ACTION_SEND);
					intent.setType("vnd.android.cursor.dir/email");

					intent.putExtra(Intent.EXTRA_EMAIL, new String[] { SysEvalReport.this.mReportInterface.getModel().getEmail() });

					intent.putExtra(Intent.EXTRA_SUBJECT,
							SysEvalReport.this.getString(R.string.report_email_subject));

					intent.putExtra(Intent.EXTRA_STREAM,
							Uri.fromFile(this.outputFile));

					try {
						SysEvalReport.this
								.startActivity(Intent.createChooser(
										intent,
										SysEvalReport.this
												.getString(R.string.feedback_title_email_client_chooser)));

					} catch (ActivityNotFoundException e) {

						SysEvalReport.this
								.showError(R.string.err_no_email_client_intalled);

					}
					break;
			}
		}

		private boolean isExternalStorageAvailable() {

			// Mounted means external storage is present and writable.
			String state = Environment.getExternalStorageState();

			if (Environment.MEDIA_MOUNTED.equals(state))

			{

				return true;
			} else {
				return false;
			}

		}

		/**
		 * Running x position that draw carries across its recursion.
		 */
		private float widthOffset = 0f;

		@Override
		protected Integer doInBackground(Integer... params) {


			AssetManager assetManager = SysEvalReport.this.getActivity().getAssets();

			try {
				// The template PDF from assets is the page everything is drawn on; its stream is
				// closed once loaded.
				InputStream in = assetManager.open("report_template.pdf");

				PDDocument doc = PDDocument.load(in);
				in.close();

				// Each font is loaded into doc and so belongs to this document; the Type 0 font
				// supplies the superscript plus sign.
				arial = PDTrueTypeFont.loadTTF(doc, SysEvalReport.this.getResources().getAssets().open("fonts/arial.ttf"));
				arial_italic = PDTrueTypeFont.loadTTF(doc, SysEvalReport.this.getResources().getAssets().open("fonts/arial_italic.ttf"));
				arial_italic_bold = PDTrueTypeFont.loadTTF(doc, SysEvalReport.this.getResources().getAssets().open("fonts/arial_italic_bold.ttf"));

				arial_uni = PDType0Font.load(doc, SysEvalReport.this.getResources().getAssets().open("fonts/arial_uni.ttf"));

				File homeDir;

				// Output goes to a hidden folder on external storage when it is mounted, otherwise
				// under the app's cache directory.
				if (this.isExternalStorageAvailable()) {

					homeDir = new File(Environment.getExternalStorageDirectory()
							.getAbsolutePath(), ".atlas");
				} else {
					homeDir = new File(SysEvalReport.this.getActivity().getCacheDir(), ".atlas");
				}

				if (!homeDir.exists()) {
					homeDir.mkdirs();
				}

				// The millisecond timestamp keeps chart file names distinct.
				String tempFileName = "chart_" + (new Date()).getTime() + ".JPEG";
				File tempBitmapFile = new File(homeDir, tempFileName);

				String outfileFileName = SysEvalReport.this
						.getString(R.string.vaceffreporttitle);

				Date date = new Date();

				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss", Locale.ENGLISH);

				// The output name is the title resource with spaces turned into underscores, then
				// a 14-digit yyyyMMddHHmmss stamp and ".pdf". So "Report Title" becomes
				// "Report_Title_" plus the stamp.
				outfileFileName = outfileFileName.replace(" ", "_") + "_"
						+ formatter.format(date) + ".pdf";

				this.outputFile = new File(homeDir, outfileFileName);

				PDPage page = doc.getPage(0);

				// PDF coordinates start at the bottom-left, so each y below is the page height
				// minus a distance from the top.
				float height = page.getMediaBox().getHeight();
				float width = page.getMediaBox().getWidth();

				/** Append the new content stream to the end of the page **/

				boolean appendContent = true;
				/** If the content stream should be compressed **/

				boolean compress = true;

				PDPageContentStream contentStream = new PDPageContentStream(
						doc, page, appendContent, compress, true);

				contentStream.saveGraphicsState();

				int fontSize = 12;
				// Line height is the font bounding box height, in 1000-per-em font units, scaled
				// to points: a box 1200 units high at 12 points gives 14.4.
				float fontHeight = (arial.getFontDescriptor()
						.getFontBoundingBox().getHeight() / 1000) * fontSize;

				contentStream.setFont(arial, fontSize);

				// distance of the current text line below the page's text start
				float yOffset = fontHeight;

				contentStream.beginText();

				// The date is drawn white, 20 points from the left edge and 12 points plus one
				// line below the top.
				contentStream.setNonStrokingColor(255, 255, 255);

				contentStream.moveTextPositionByAmount(20, height - 12
						- yOffset);

				SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH);

				contentStream.drawString(sdf.format(new Date()));

				contentStream.endText();

				contentStream.beginText();

				contentStream.setNonStrokingColor(0, 0, 0);

				contentStream.setFont(arial, fontSize);

				contentStream.moveTextPositionByAmount(65, height
						- 190 - yOffset);

				contentStream.drawString("Dear ");

				contentStream.endText();

				String nameString = model.getName();

				nameString = new StringBuilder().append(nameString == null ? "Customer" : nameString).append(",").toString();

				// Text width in points uses the same rule, font units divided by 1000 times the
				// size; the name starts right after "Dear " on the same baseline.
				float strWidth = (arial.getStringWidth("Dear ") / 1000) * fontSize;

				contentStream.setFont(arial_italic_bold, fontSize);

				contentStream.beginText();

				contentStream.moveTextPositionByAmount(65 + strWidth, height
						- 190 - yOffset);

				contentStream.drawString(nameString);

				contentStream.endText();

				String firstPara = "We thank you for using the Atlas Copco Vacuum Solutions APP. This report shows you the estimation of energy savings possible with our GHS VSD+ solution.";

				float allowableWidth = width - 130;

				// Leaves a little under one line of gap before the first paragraph.
				yOffset += fontHeight - 4;

				contentStream.setFont(arial, fontSize);

				// Wrapped to the page width less 65 points of margin on each side.
				Paragraph paragraph = new Paragraph((int) allowableWidth, arial,
						fontSize, firstPara);

				List<String> lines = paragraph.getLines();

				for (String line : lines) {

					yOffset += fontHeight;

					contentStream.beginText();

					contentStream.moveTextPositionByAmount(65, height
							- 190 - yOffset);

					// Only the first '+' in a line is handled. The text before it uses the regular
					// font, then comes a superscript plus sign from the Type 0 font, then the rest
					// in the regular font. Each piece is placed after the measured width of the
					// pieces before it.
					if (line.contains("+")) {
						int index = line.indexOf("+");

						String str = line.substring(0, index);

						contentStream.drawString(str);

						contentStream.endText();

						contentStream.beginText();

						strWidth = (arial.getStringWidth(str) / 1000) * fontSize;

						contentStream.moveTextPositionByAmount(65 + strWidth, height
								- 190 - yOffset);

						contentStream
								.setFont(arial_uni, fontSize);

						contentStream.drawString("\u207a" + " ");

						contentStream.endText();

						contentStream.beginText();

						strWidth += (arial_uni
								.getStringWidth("\u207a") / 1000)
								* fontSize;

						contentStream.setFont(arial, fontSize);

						contentStream.moveTextPositionByAmount(65 + strWidth, height
								- 190 - yOffset);

						index = line.indexOf('+');

						contentStream.drawString(line.substring(index + 1,
								line.length()));

						contentStream.endText();
					} else {
						contentStream.drawString(line);

						contentStream.endText();
					}

				}

				// The values inserted here are the ones draw looks for to set in bold, so both
				// must format them the same way: pressure truncated to int, a space, then the unit
				// factor.
				firstPara = "Your actual installation, in %s, is composed of %s units comprising of %s technology and the maximum pressure admissible entered as input parameter is %s %s.";

				firstPara = String.format(firstPara,
						model.getAppType(),
						model.getPumpCount() + "",
						model.getPumpType().toString(),
						(int) model.getPumpsList().get(0).getPressureMax(),
						model.getConversionPressureFactor().toString());

				yOffset += fontHeight;

				contentStream.setFont(arial, fontSize);

				paragraph = new Paragraph((int) allowableWidth, arial, fontSize,
						firstPara);

				lines = paragraph.getLines();

				for (String line : lines) {

					yOffset += fontHeight;

					this.widthOffset = 65;

					this.draw(line, contentStream, 65, height - 190
							- yOffset);

				}

				// Same threshold table and test as on screen; currentPressureMax and lPressureMax
				// are reused below to shift the savings block.
				double currentPressureMax = SavingsCalculator.DataModel.getPressureInMBar(model.getConversionPressureFactor(),
						model.getPumpsList().get(0).getPressureMax());
				double lPressureMax = 0d;

				switch (model.getAppType().trim()) {

					case "Creating a clean controlled environment":
						lPressureMax = 50.0;
						break;
					case "Holding/Lifting/Moving":
						lPressureMax = 400.0;
						break;
					case "Forming/Shaping":
						lPressureMax = 200.0;
						break;
					case "Cooling/Drying":
						lPressureMax = 200.0;
						break;
					case "Preserving":
						lPressureMax = 80.0;
						break;
					case "Distillation":
						lPressureMax = 150.0;
						break;
					case "De-gassing/De-aerating":
						lPressureMax = 150.0;
						break;
				}

				if (currentPressureMax < lPressureMax) {

					firstPara = "This maximum pressure selected is probably too low for your application. For %s, the maximum pressure is generally %s %s. We invite you to change this value and calculate again your energy savings.";
					firstPara = String.format(firstPara, model.getAppType(), SavingsCalculator.DataModel.convertMBar_aTo(lPressureMax, model.getConversionPressureFactor()), model.getConversionPressureFactor());

					yOffset += fontHeight;
					paragraph = new Paragraph((int) allowableWidth, arial, fontSize,
							firstPara);

					lines = paragraph.getLines();

					for (String line : lines) {

						yOffset += fontHeight;

						contentStream.beginText();

						contentStream.moveTextPositionByAmount(65, height - 190 - yOffset);

						contentStream.drawString(line);

						contentStream.endText();
					}
				}


				firstPara = "The total energy consumption within your current installation compared to the Atlas Copco GHS VSD+ solution is as follows:";

				yOffset += fontHeight;

				contentStream.setFont(arial, fontSize);

				paragraph = new Paragraph((int) allowableWidth, arial, fontSize,
						firstPara);

				lines = paragraph.getLines();

				for (String line : lines) {

					yOffset += fontHeight;

					contentStream.beginText();

					contentStream.moveTextPositionByAmount(65, height
							- 190 - yOffset);

					if (line.contains("+")) {
						int index = line.indexOf("+");

						String str = line.substring(0, index);

						contentStream.drawString(str);

						contentStream.endText();

						contentStream.beginText();

						strWidth = (arial.getStringWidth(str) / 1000) * fontSize;

						contentStream.moveTextPositionByAmount(65 + strWidth, height
								- 190 - yOffset);

						contentStream
								.setFont(arial_uni, fontSize);

						contentStream.drawString("\u207a" + " ");

						contentStream.endText();

						contentStream.beginText();

						strWidth += (arial_uni
								.getStringWidth("\u207a") / 1000)
								* fontSize;

						contentStream.setFont(arial, fontSize);

						contentStream.moveTextPositionByAmount(65 + strWidth, height
								- 190 - yOffset);

						index = line.indexOf('+');

						contentStream.drawString(line.substring(index + 1,
								line.length()));

						contentStream.endText();
					} else {
						contentStream.drawString(line);

						contentStream.endText();
					}

				}

				yOffset += fontHeight;

				// The chart spans from 180 points plus the text drawn so far down to 50 points
				// above the bottom edge, at half the text width. With a page 842 high and 595 wide
				// and a yOffset of 200, the bitmap is scaled to 232 by 412.
				int imageTopY = (int) (180 + yOffset);

				int imageBaseY = (int) (height - 50);

				int imageWidth = (int) ((width - 130) * 0.5);

				Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap,
						imageWidth, imageBaseY - imageTopY, true);

				// The full-size chart is also written to its own JPEG, which is deleted after the
				// document is saved.
				FileOutputStream chartOutFOS = new FileOutputStream(tempBitmapFile);

				this.bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
						chartOutFOS);
				chartOutFOS.close();

				// Only the resized JPEG is placed on the page; it is read back through JPEGFactory
				// further down.
				File tempFile = new File(homeDir, "temp.JPEG");

				FileOutputStream os = new FileOutputStream(tempFile);

				resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
				os.close();

				firstPara = "With the Atlas Copco GHS VSD+ vacuum pump installed, you can benefit from the following energy savings:";

				// Moves ten lines down before the savings text.
				for (int i = 0; i < 10; i++)
					yOffset += fontHeight;

				contentStream.setFont(arial, fontSize);

				// The savings text sits to the right of the chart, wrapped to half the text width
				// less 90 and starting at half that width plus 120. For a page 595 wide this gives
				// a wrap width of 142 and a left edge at 352.
				paragraph = new Paragraph(((int) (width - 130)) / 2 - 90,
						arial, fontSize, firstPara);

				int baseMargin = (int) (width - 130) / 2 + 120;

				lines = paragraph.getLines();

				for (String line : lines) {

					yOffset += fontHeight;

					contentStream.beginText();

					// The block's base is 40 points higher when the low-pressure warning was
					// drawn, since yOffset has already grown by that paragraph's lines; the same
					// pair of offsets recurs for each figure below.
					contentStream.moveTextPositionByAmount(baseMargin,
							height - (lPressureMax > currentPressureMax ? 370 : 410) - yOffset);

					if (line.contains("+")) {
						int index = line.indexOf("+");

						String str = line.substring(0, index);

						contentStream.drawString(str);

						contentStream.endText();

						contentStream.beginText();

						strWidth = (arial.getStringWidth(str) / 1000) * fontSize;

						contentStream.moveTextPositionByAmount(baseMargin + strWidth,
								height - (lPressureMax > currentPressureMax ? 370 : 410) - yOffset);

						contentStream
								.setFont(arial_uni, fontSize);

						contentStream.drawString("\u207a");

						contentStream.endText();

						contentStream.beginText();

						strWidth += (arial_uni
								.getStringWidth("\u207a") / 1000)
								* fontSize;

						contentStream.setFont(arial, fontSize);

						contentStream.moveTextPositionByAmount(baseMargin + strWidth,
								height - (lPressureMax > currentPressureMax ? 370 : 410) - yOffset);

						index = line.indexOf('+');

						contentStream.drawString(line.substring(index + 1,
								line.length()));

						contentStream.endText();
					} else {
						contentStream.drawString(line);

						contentStream.endText();
					}
				}

				String powerFig = model.getPowerValue().intValue() + "";

				yOffset += fontHeight;

				// Large figures are 65-point bold italic in colour, and their units are 35 points
				// in black.
				fontSize = 65;

				contentStream.setFont(arial_italic_bold, fontSize);
				contentStream.beginText();
				contentStream.setNonStrokingColor(0, 153, 204);
				contentStream.moveTextPositionByAmount(baseMargin,
						height - (lPressureMax > currentPressureMax ? 430 : 470) - yOffset);
				contentStream.drawString(powerFig);

				contentStream.endText();

				yOffset += fontHeight;

				String powerSavingUnitFig = "kWh/year*";

				fontSize = 35;

				contentStream.setFont(arial, fontSize);
				contentStream.beginText();
				contentStream.setNonStrokingColor(0, 0, 0);
				contentStream.moveTextPositionByAmount(baseMargin,
						height - (lPressureMax > currentPressureMax ? 470 : 510) - yOffset);
				contentStream.drawString(powerSavingUnitFig);

				contentStream.endText();

				String moneyFig = (int) (model.getCalcCompetitorCost() - model.getCalcACCost()) + "";

				yOffset += fontHeight;

				fontSize = 65;

				contentStream.setFont(arial_italic_bold, fontSize);
				contentStream.beginText();
				contentStream.setNonStrokingColor(0, 153, 204);
				contentStream.moveTextPositionByAmount(baseMargin,
						height - (lPressureMax > currentPressureMax ? 530 : 570) - yOffset);
				contentStream.drawString(moneyFig);

				contentStream.endText();

				yOffset += fontHeight;

				String currency = model.getCurrency();

				String moneySavingUnitFig = "RMB/year**";

				fontSize = 35;

				contentStream.setFont(arial_italic, fontSize);
				contentStream.beginText();
				contentStream.setNonStrokingColor(0, 0, 0);
				contentStream.moveTextPositionByAmount(baseMargin,
						height - (lPressureMax > currentPressureMax ? 570 : 610) - yOffset);

				// For currencies other than RMB, the text operator is written by hand. In
				// "(x/year**) Tj " the 'x' sits at byte 1 and is replaced by a single byte chosen
				// for "$", for the pound sign, or for any other currency.
				if (!currency.equalsIgnoreCase("RMB")) {
					String command = "(x/year**) Tj ";

					// the placeholder 'x' is replaced by the single-byte currency symbol
					byte[] rawAsciiOperator = command.getBytes();
					rawAsciiOperator[1] = currency.equals("$") ? (byte) 0x24 :
							currency.equals("\u00a3") ? (byte) 0xa3 : (byte) 0x80;

					contentStream.appendRawCommands(rawAsciiOperator);


				} else {

					contentStream.drawString(moneySavingUnitFig);
				}
				contentStream.endText();

				String footText = "*Stated running hours : %s hours";

				footText = String.format(footText, model.getRunningHours());

				fontSize = 8;

				contentStream.setFont(arial_italic, fontSize);

				contentStream.beginText();

				// Footnotes are 8-point italic and white, placed 30 and 20 points above the bottom
				// edge.
				contentStream.setNonStrokingColor(255, 255, 255);

				contentStream.moveTextPositionByAmount(65, 30);

				contentStream.drawString(footText);
				contentStream.endText();

				footText = "**Stated energy cost : %s %s/kWh";

				footText = String.format(footText, model.getUnit(), model.getCurrency());

				contentStream.beginText();

				contentStream.moveTextPositionByAmount(65, 20);

				if (!currency.equalsIgnoreCase("RMB")) {

					footText = "**Stated energy cost : %s x/kWh";

					footText = String.format(footText, model.getUnit());

					String command = "(" + footText + ") Tj ";

					byte[] rawAsciiOperator = command.getBytes();
					// The index is one past the 'x' in footText because the command starts with
					// "(". The arithmetic relies on getBytes giving one byte per character.
					rawAsciiOperator[footText.indexOf('x') + 1] = currency.equals("$") ? (byte) 0x24 :
							currency.equals("\u00a3") ? (byte) 0xa3 : (byte) 0x80;

					contentStream.appendRawCommands(rawAsciiOperator);


				} else {

					contentStream.drawString(footText);
				}

				contentStream.endText();

				// Colour goes back to black before the image is drawn.
				contentStream.setNonStrokingColor(0, 0, 0);

				FileInputStream imgIn = new FileInputStream(tempFile);
				PDImageXObject img = JPEGFactory.createFromStream(doc, imgIn);
				imgIn.close();

				// Placed with its bottom 50 points above the page bottom, since imageBaseY is the
				// height less 50.
				contentStream.drawImage(img, 65, page.getMediaBox().getHeight()
						- imageBaseY);

				// Closes the saveGraphicsState made at the start of drawing; the stream must be
				// closed before doc.save.
				contentStream.restoreGraphicsState();

				contentStream.close();

				doc.save(this.outputFile);
				doc.close();

				// Temporary JPEGs are removed only after a successful save.
				tempBitmapFile.delete();
				tempFile.delete();


			} catch (IOException e) {


				// A failed export reaches onPostExecute as null, which says so.
				e.printStackTrace();
				return null;

			}

			// Returning the button id tells onPostExecute whether to open or mail the file.
			return params[0];
		}

		private Bitmap bitmap;

		/**
		 * Draws one line with the first matching value in bold italic, then recurses on the rest
		 * of the line, starting at x on the baseline y. widthOffset carries the running x position
		 * across the recursion, so callers must reset it to the left margin before each new line.
		 */
		void draw(String line, PDPageContentStream contentStream, float x, float y) throws IOException {

			contentStream.beginText();

			contentStream.setFont(arial, 12);

			contentStream.moveTextPositionByAmount(x, y);

			String boldStr;

			// Match priority is application type, then truncated pressure with unit, then pump
			// count, then pump type; each call bolds only the first match found in the remaining
			// text.
			if (line.contains(model.getAppType())) {
				boldStr = model.getAppType();
			} else if (line.contains((int) model.getPumpsList().get(0).getPressureMax() + " " + model.getConversionPressureFactor().toString())) {
				boldStr = (int) model.getPumpsList().get(0).getPressureMax() + " " + model.getConversionPressureFactor().toString();
			} else if (line.contains("" + model.getPumpCount())) {
				boldStr = model.getPumpCount() + "";
			} else if (line.contains(model.getPumpType().toString())) {
				boldStr = model.getPumpType() + "";
			} else {
				// A sentinel the line is not expected to contain, so indexOf returns -1, the whole
				// line is drawn plain and the recursion ends.
				boldStr = "XXXXX";
			}


			int index = line.indexOf(boldStr);

			String str;

			if (index == -1) {

				str = line;
			} else {
				str = line.substring(0, index);
			}

			contentStream.drawString(str);

			contentStream.endText();

			// Example: "in Distillation, is composed of 2 units" draws "in ", bolds "Distillation"
			// and recurses on ", is composed of 2 units". That call bolds "2", and the last one
			// draws " units" plain and stops.
			if (!str.equals(line)) {

				contentStream.beginText();
				// Each beginText resets the text position, so the x passed on is absolute, built
				// from the margin plus the measured widths.
				widthOffset += (arial.getStringWidth(str) / 1000) * 12;
				contentStream.moveTextPositionByAmount(widthOffset, y);

				contentStream.setFont(arial_italic_bold,
						12);

				contentStream.drawString(boldStr);

				contentStream.endText();

				widthOffset += (arial_italic_bold
						.getStringWidth(boldStr) / 1000) * 12;

				line = line.substring(boldStr.length() + index);
				draw(line, contentStream, widthOffset, y);
			}
		}
	}

	private class OnExportClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// A finished export leaves the field null, so each later click creates a new task.
			if (SysEvalReport.this.mPDFWriterTask == null) {
				SysEvalReport.this.mPDFWriterTask = new PDFWriterTask();

			}

			// Clicks while an export is running are ignored.
			if (SysEvalReport.this.mPDFWriterTask.getStatus() != AsyncTask.Status.RUNNING) {

				SysEvalReport.this.mPDFWriterTask.execute(new Integer[]{Integer
						.valueOf(view.getId())});
			}
		}
	}

	/**
	 * Set in onCreateView; updateProgress writes the model's progress value into it.
	 */
	ProgressBar progressBar;

	View rootView;
}
