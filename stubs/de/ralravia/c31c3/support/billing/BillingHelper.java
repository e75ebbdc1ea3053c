/*
 * Stand-in for Google Play in-app billing (the Play store's billing service is not rebuilt here).
 * It answers unpaid: setup succeeds, the inventory holds only the SKUs in owned (empty unless a test
 * fills it), a purchase flow ends cancelled by the user without a purchase, and consuming a
 * purchase removes its SKU from owned. Calls arrive on the main thread; every callback is
 * delivered directly.
 */
package de.ralravia.c31c3.support.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class BillingHelper
{

   /** Google Play's BILLING_RESPONSE_RESULT_OK. */
   private static final int RESULT_OK            = 0;
   /** Google Play's BILLING_RESPONSE_RESULT_USER_CANCELED. */
   private static final int RESULT_USER_CANCELED = 1;

   /**
    * SKUs the store holds as paid and not yet consumed. Nothing in the app adds to it; only a test
    * in this package may, to stand for a paid purchase.
    */
   static final Set<String> owned = new HashSet<String>();

   /**
    * The stand-in checks no purchase signatures, so the public key is not used.
    *
    * @param context
    * @param publicKey
    */
   public BillingHelper(Context context, String publicKey)
   {
   }

   public final void startSetup(SetupListener listener)
   {
      listener.onSetupFinished(new BillingResult(RESULT_OK, "Setup successful."));
   }

   public final void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, InventoryListener listener)
   {
      final Map<String, Purchase> purchases = new HashMap<String, Purchase>();
      for (final String sku : owned)
         purchases.put(sku, new Purchase(sku));
      listener.onQueryInventoryFinished(new BillingResult(RESULT_OK, "Inventory refresh successful."), new Inventory(purchases));
   }

   public final void launchPurchaseFlow(Activity act, String sku, int requestCode, PurchaseListener listener, String extraData)
   {
      // No payment screen is shown: the flow ends at once as if the user had cancelled it.
      listener.onPurchaseFinished(new BillingResult(RESULT_USER_CANCELED, "User canceled."), null);
   }

   /**
    * @return false, since the stand-in starts no activity whose result it would handle
    */
   public final boolean handleActivityResult(int requestCode, int resultCode, Intent data)
   {
      return false;
   }

   public final void consumeAsync(Purchase purchase, ConsumeListener listener)
   {
      owned.remove(purchase.getSku());
      listener.onConsumeFinished(new BillingResult(RESULT_OK, "Successful consume of sku " + purchase.getSku()));
   }

   public final void dispose()
   {
   }

}
