/*
 * Robolectric tests of uploading efficiency checks. Each test marks the device online and runs
 * against a local EfficiencyCheckServer, whose base URL is put into the API base system property
 * and afterwards replaced by the earlier value. Tests drive a system evaluation through the
 * SysEvalReportTest helpers to its report, then inspect either the JSON the server received or,
 * when the URL points at a closed port, the queue kept in shared preferences.
 */
package com.weltania.vpcalc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.weltania.net.APIConstants;
import com.weltania.net.EfficiencyCheckCalcDataAPIHelper;
import com.weltania.vpcalc.beans.EfficiencyCheck;
import com.weltania.vpcalc.beans.PumpData;
import com.weltania.vpcalc.beans.Savings;
import com.weltania.vpcalc.beans.SysEvalModel;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.ServerSocket;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stub.webapi.EfficiencyCheckServer;

@RunWith(RobolectricTestRunner.class)
public class EfficiencyCheckUploadTest {

    /**
     * This is read when the instance is created, before online changes the property, so that
     * restore can put it back.
     */
    private final String configured = System.getProperty(APIConstants.API_BASE_PROPERTY);
    private EfficiencyCheckServer server;

    @Before
    public void online() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // 0 is passed as the port, and the URL actually in use comes from getBaseUrl after start.
        server = new EfficiencyCheckServer(0, null);
        server.start();
        // The tests rely on the upload code reading this property at the time it sends.
        System.setProperty(APIConstants.API_BASE_PROPERTY, server.getBaseUrl());
    }

    @After
    public void restore() {
        server.stop();
        System.setProperty(APIConstants.API_BASE_PROPERTY, configured);
    }

    private static SysEvalDriver generateReport() {
        // Fills in the evaluation with the arguments 0, 200, 300 and 1, then submits the contact
        // form, which generates the report and its upload.
        SysEvalDriver d = SysEvalReportTest.atTheContactForm(0, "200", "300", 1);
        SysEvalReportTest.proceedAs(d, "Ann", "ann@example.com", "Acme");
        return d;
    }

    @Test
    public void eachGeneratedReportPostsItsCheckOnce() {
        SysEvalDriver d = generateReport();
        SysEvalModel model = d.activity.getModel();

        // Exactly one check arrives, carrying values derived from the entered data; for example,
        // the 300 entered shows up as maxPress 300.0 with the M_BAR_a unit.
        assertEquals(1, server.getChecks().size());
        JsonNode check = server.getChecks().get(0);
        assertEquals("Cooling/Drying", check.path("appType").asText());
        assertEquals("TYPE_DRY_VANE", check.path("pumpType").asText());
        assertEquals(6000, check.path("runningHours").asInt());
        assertEquals("Ann", check.path("userDetails").path("name").asText());
        assertEquals(1, check.path("pumpDataList").size());
        JsonNode pumps = check.path("pumpDataList").get(0);
        assertEquals(2, pumps.path("quantity").asInt());
        assertEquals(300.0, pumps.path("maxPress").asDouble(), 0.0);
        assertEquals("M_BAR_a", pumps.path("maxPressUnit").asText());
        assertEquals(model.getPowerValue(), check.path("savings").path("powerValue").asDouble(), 0.0);
        // moneySavings must equal the model's competitor cost minus its AC cost, with zero
        // tolerance.
        assertEquals(model.getCalcCompetitorCost() - model.getCalcACCost(),
                check.path("savings").path("moneySavings").asDouble(), 0.0);
        assertEquals(model.getTotalACPowerConsumption(), check.path("savings").path("powerAC").asDouble(), 0.0);

        // Leaving the report tab and coming back must not post again, so the count stays at one.
        d.selectTab(SysEvalDriver.PARAMS);
        d.selectTab(SysEvalDriver.REPORT);
        assertEquals(1, server.getChecks().size());
    }

    @Test
    public void aFailedPostIsQueued() throws Exception {
        // Opening a socket on port 0 and closing it leaves a port with nothing listening, so the
        // post fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty(APIConstants.API_BASE_PROPERTY, "http://127.0.0.1:" + closed.getLocalPort());
        }
        SysEvalDriver d = generateReport();

        // A failed post is stored as a JSON array under the eff_checks preference: one entry with
        // the entered name, and nothing on the server.
        String queued = PreferenceManager.getDefaultSharedPreferences(d.activity).getString("eff_checks", null);
        JsonNode checks = new ObjectMapper().readTree(queued);
        assertEquals(1, checks.size());
        assertEquals("Ann", checks.get(0).path("userDetails").path("name").asText());
        assertTrue(server.getChecks().isEmpty());
    }

    @Test
    public void theHelperReportsSuccessOnlyForReplyIdOne() {
        Context app = RuntimeEnvironment.getApplication();
        EfficiencyCheck check = new EfficiencyCheck();
        check.setAppType("Preserving");
        check.setPumpDataList(Collections.singletonList(new PumpData()));
        check.setSavings(new Savings());
        // A check with an app type, one pump entry and savings is accepted by the server, so the
        // helper returns UPLOAD_DATA_SUCCESS.
        assertEquals(EfficiencyCheckCalcDataAPIHelper.UPLOAD_DATA_SUCCESS,
                EfficiencyCheckCalcDataAPIHelper.uploadEfficiencyCheckCalculations(app, check));

        // An empty check yields UPLOAD_DATA_FAILED, and the server still holds only the first
        // check.
        assertEquals(EfficiencyCheckCalcDataAPIHelper.UPLOAD_DATA_FAILED,
                EfficiencyCheckCalcDataAPIHelper.uploadEfficiencyCheckCalculations(app, new EfficiencyCheck()));
        assertEquals(1, server.getChecks().size());
    }
}
