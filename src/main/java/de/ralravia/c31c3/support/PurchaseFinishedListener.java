/*
 * Receives the outcome of a purchase flow started by a SupportActivity button and immediately
 * consumes a successful clubmate or redbull purchase through the activity's helper and
 * consumeListener.
 */
package de.ralravia.c31c3.support;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.support.billing.BillingResult;
import de.ralravia.c31c3.support.billing.Purchase;
import de.ralravia.c31c3.support.billing.PurchaseListener;

/**
 * Listener that's called when we finish a purchase
 *
 *
 */
final class PurchaseFinishedListener implements PurchaseListener
{
   private SupportActivity activity;

   PurchaseFinishedListener(SupportActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onPurchaseFinished(BillingResult result, Purchase purchase)
   {
      // If we were disposed of in the meantime, quit.
      if (activity.billingHelper == null)
         return;

      // Returning here keeps a failed result from reaching the SKU check below.
      if (result.isFailure())
      {
         final String message = "Error purchasing: " + result;
         AppUtils.logError();
         return;
      }

      // A purchase with any other SKU is ignored and left unconsumed.
      if (purchase.getSku().equals("redbull"))
      {
         // bought redbull, so consume it
         activity.billingHelper.consumeAsync(purchase, activity.consumeListener);
      } else if (purchase.getSku().equals("clubmate"))
      {
         // bought clubmate, so consume it
         activity.billingHelper.consumeAsync(purchase, activity.consumeListener);
      }
   }
}
