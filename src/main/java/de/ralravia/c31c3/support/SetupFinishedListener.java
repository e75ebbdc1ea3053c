/*
 * Runs once BillingHelper setup finishes and, on success, starts the asynchronous inventory query
 * whose result goes to the activity's inventoryListener.
 */
package de.ralravia.c31c3.support;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.support.billing.BillingResult;
import de.ralravia.c31c3.support.billing.SetupListener;

/**
 * Listener that's called when the in-app billing setup is finished
 *
 *
 */
final class SetupFinishedListener implements SetupListener
{
   private SupportActivity activity;

   SetupFinishedListener(SupportActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onSetupFinished(BillingResult result)
   {
      // Query the inventory only if we have not been disposed of in the meantime.

      if (!result.isSuccess())
      {
         // A failed setup ends the chain here; no inventory query runs, but billingHelper stays
         // set, so the purchase buttons still call launchPurchaseFlow.
         final String message = "Problem setting up in-app billing: " + result;
         AppUtils.logError();
      }
      else if (activity.billingHelper != null)
         activity.billingHelper.queryInventoryAsync(true, null, activity.inventoryListener);
   }
}
