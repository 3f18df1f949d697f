/*
 * Checks the upgrade dialog, how purchase updates and restores set the pro and remove-ads flags
 * and the screen's buttons, and SignatureVerifier.verifyPurchase. Flags are read through
 * AppPreferences under names taken from string resources. Tests that need a starting state store
 * it before launchMain, so the screen is built from that state. Purchases go straight into
 * activity.billingManager.onPurchasesUpdated or activity.onPurchasesRestored, with no billing
 * connection in between. The verifier test signs data with a key pair it makes itself.
 */
package com.seldevan.scancard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.seldevan.scancard.billing.AppPreferences;
import com.seldevan.scancard.purchase.SignatureVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Collections;

/** The upgrade dialog, purchases and their signature check. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest extends AppTestBase {

    /**
     * A new AppPreferences on each call reads the same application storage, so tests need not hold
     * one.
     */
    private static AppPreferences preferences() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    private static boolean flag(int key) {
        // The key is a string resource id, resolved to the preference name before it is read.
        return preferences().getBooleanPref(RuntimeEnvironment.getApplication().getString(key));
    }

    private static Dialog openUpgradeDialog(MainActivity activity) {
        activity.findViewById(R.id.btnUpgradeToPro).performClick();
        // The latest dialog is the one that the tap just opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void upgradeDialogOffersBothAndNeedsNetwork() {
        MainActivity activity = launchMain();
        Dialog dialog = openUpgradeDialog(activity);
        assertTrue(dialog.isShowing());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnUpgradePro).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnRemoveAdsOnly).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means there is no connection, so the pro button shows the toast
        // instead of starting a purchase.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        dialog.findViewById(R.id.btnUpgradePro).performClick();
        assertEquals(activity.getString(R.string.connect_internet_to_perform), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseWithBadSignatureGrantsNothing() throws Exception {
        MainActivity activity = launchMain();
        openUpgradeDialog(activity);
        // The JSON names the pro product as bought, so only its signature failing the check keeps
        // pro from being granted.
        Purchase purchase = new Purchase("{\"orderId\":\"1\",\"packageName\":\"com.seldevan.scancard\","
                + "\"productId\":\"pro_version\",\"purchaseTime\":1,\"purchaseState\":0,"
                + "\"purchaseToken\":\"token\",\"acknowledged\":true}", "bad-signature");
        activity.billingManager.onPurchasesUpdated(BillingResult.newBuilder()
                .setResponseCode(BillingClient.BillingResponseCode.OK).build(), Collections.singletonList(purchase));

        // Pro stays off: the upgrade button remains and the data preview button stays hidden.
        assertFalse(flag(R.string.key_check_pro));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUpgradeToPro).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnDataPreview).getVisibility());
    }

    @Test
    public void proUnlocksDataPreviewUntilRestoreFindsNothing() {
        // Stored before launch, so the screen starts in pro mode.
        preferences().setBooleanPref(RuntimeEnvironment.getApplication().getString(R.string.key_check_pro), true);
        MainActivity activity = launchMain();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnDataPreview).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btnUpgradeToPro).getVisibility());

        // An empty restore list clears both flags and puts the buttons back the other way round.
        activity.onPurchasesRestored(new ArrayList<>());
        assertFalse(flag(R.string.key_check_pro));
        assertFalse(flag(R.string.key_check_remove_ads_only));
        assertEquals(View.GONE, activity.findViewById(R.id.btnDataPreview).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUpgradeToPro).getVisibility());
    }

    @Test
    public void removeAdsKeepsProOfferOnly() {
        // With remove-ads only, the dialog hides that offer and the "or" separator between the
        // offers, but keeps the pro offer.
        preferences().setBooleanPref(RuntimeEnvironment.getApplication().getString(R.string.key_check_remove_ads_only), true);
        MainActivity activity = launchMain();
        Dialog dialog = openUpgradeDialog(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btnUpgradePro).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.btnRemoveAdsOnly).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.tvOr).getVisibility());
    }

    @Test
    public void signatureVerifierAcceptsOnlyMatchingSignatures() throws Exception {
        // Each of the first three calls leaves one of key, data or signature empty, and each is
        // rejected.
        assertFalse(SignatureVerifier.verifyPurchase("", "{}", "c2ln"));
        assertFalse(SignatureVerifier.verifyPurchase("a2V5", "", "c2ln"));
        assertFalse(SignatureVerifier.verifyPurchase("a2V5", "{}", ""));
        // Key text that is not a valid encoded key is rejected, not thrown.
        assertFalse(SignatureVerifier.verifyPurchase("not a key", "{}", "c2ln"));

        // A throwaway key made here only to check the verifier; the app ships none.
        KeyPair pair = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // SHA1withRSA is the algorithm the verifier accepts, as the matching case below shows.
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update("{\"productId\":\"pro_version\"}".getBytes());
        // NO_WRAP keeps the Base64 on one line, with no line breaks.
        String signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
        // getEncoded gives the standard X.509 encoding of the public key, which the verifier takes
        // in Base64.
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        assertTrue(SignatureVerifier.verifyPurchase(key, "{\"productId\":\"pro_version\"}", signature));
        // The same signature over different data is rejected, so the verifier checks the data as
        // well as the key.
        assertFalse(SignatureVerifier.verifyPurchase(key, "{\"productId\":\"remove_ads_only\"}", signature));
    }
}
