/*
 * Handles the inventory query started after billing setup: an already owned clubmate or redbull
 * purchase is consumed through the activity's helper, and its result goes to the shared
 * consumeListener.
 */
package de.ralravia.c31c3.support;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.support.billing.BillingResult;
import de.ralravia.c31c3.support.billing.Inventory;
import de.ralravia.c31c3.support.billing.InventoryListener;

/**
 * Listener that's called when we finish querying the items and subscriptions we own
 *
 *
 */
final class InventoryQueryListener implements InventoryListener
{
   private SupportActivity activity;

   InventoryQueryListener(SupportActivity activity)
   {
      this.activity = activity;
   }

   @Override
   public final void onQueryInventoryFinished(BillingResult result, Inventory inventory)
   {
      // Have we been disposed of in the meantime? If so, quit.
      if (activity.billingHelper == null) return;

      // Is it a failure?
      if (result.isFailure())
      {
         final String message = "Failed to query inventory: " + result;
         // A failed query is only logged; nothing is consumed.
         AppUtils.logError();
      }
      else
      {
         // Consume clubmate
         if (inventory.getPurchase("clubmate") != null)
            activity.billingHelper.consumeAsync(inventory.getPurchase("clubmate"), activity.consumeListener);
         // Consume redbull
         else if (inventory.getPurchase("redbull") != null)
            activity.billingHelper.consumeAsync(inventory.getPurchase("redbull"), activity.consumeListener);
      }
   }
}
