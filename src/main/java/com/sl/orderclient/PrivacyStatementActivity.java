/*
 * Once the views are ready, it downloads the basic parameter map, takes the privacy statement link
 * from it and loads that link in the inherited HTML viewer. If there is no response or no link, it
 * hides the progress bar and shows an error toast.
 */
package com.sl.orderclient;

import com.google.gson.GsonBuilder;
import com.sl.orderclient.functions.RequestHelper;
import com.sl.orderclient.models.exchanges.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class PrivacyStatementActivity extends HTMLViewerActivity {

	protected RequestHelper requestHelper;

	@Override
	protected void onAfterViews() {
		super.onAfterViews();
		downloadPrivacyStatementUrl();
	}

	protected void downloadPrivacyStatementUrl() {
		showProgressBar(true);
		BaseRequest request = new BaseRequest();
		String response = requestHelper.download(BeanLocator.getBasicParamsUrl(), new GsonBuilder().create().toJson(request));
		// If the activity is closing, it returns without touching the progress bar.
		if (isFinishing()) { return; }
		if (response != null) {
			// The response is parsed as a raw map, and the link is used through toString whatever
			// JSON type it has.
			Map params = new GsonBuilder().create().fromJson(response, HashMap.class);
			Object privacyStatementLink = params.get("taxiorderclient.privacy.statement.link");
			if (privacyStatementLink != null) {
				handlePrivacyStatementUrl(privacyStatementLink.toString());
			} else {
				showProgressBar(false);
				showToast(R.string.privacy_statement_downlaod_error);
			}
		} else {
			showProgressBar(false);
			showToast(R.string.privacy_statement_downlaod_error);
		}
	}

	protected void handlePrivacyStatementUrl(String newUrl) {
		// Sets the inherited url before starting the content download.
		url = newUrl;
		downloadContent();
	}

}
