/*
 * Final step of both the purchase path and the inventory path: it does nothing on a successful
 * consume and logs a failure, starting no further billing calls.
 */
package de.ralravia.c31c3.support;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.support.billing.BillingResult;
import de.ralravia.c31c3.support.billing.ConsumeListener;

/**
 * Called when consumption is complete
 *
 *
 */
final class ConsumeFinishedListener implements ConsumeListener
{
   private SupportActivity activity;

   ConsumeFinishedListener(SupportActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onConsumeFinished(BillingResult result)
   {

      // If we were disposed of in the meantime, quit.
      if (activity.billingHelper == null)
         return;

      if (result.isSuccess())
      {
         // successfully consumed
         return;
      } else
      {
         final String message = "Error while consuming: " + result;
         AppUtils.logError();
      }
   }
}
