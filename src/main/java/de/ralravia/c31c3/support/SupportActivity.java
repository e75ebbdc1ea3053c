/*
 * Hosts the support screen and the in-app purchase flow for two consumable items, clubmate and
 * redbull. onCreate sends users without session data back to LuncherActivity; otherwise it shows
 * SupportFragment and starts BillingHelper setup, after which the setup, inventory, purchase and
 * consume listeners chain through the shared billingHelper field. That field is null before setup
 * and after onDestroy, and every handler checks it before use.
 */
package de.ralravia.c31c3.support;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;

import com.common.android.util.AppUtils;

import de.ralravia.c31c3.ApplicationScope;
import de.ralravia.c31c3.LuncherActivity;
import de.ralravia.c31c3.R;
import de.ralravia.c31c3.support.billing.BillingHelper;
import de.ralravia.c31c3.support.billing.ConsumeListener;
import de.ralravia.c31c3.support.billing.InventoryListener;
import de.ralravia.c31c3.support.billing.PurchaseListener;

public class SupportActivity extends ActionBarActivity
{

   /**
    * Fields are package-visible so the listener classes, each holding this activity, can read them
    * afresh on every callback.
    */
   InventoryListener inventoryListener = new InventoryQueryListener(this);
   BillingHelper     billingHelper;
   ConsumeListener   consumeListener   = new ConsumeFinishedListener(this);
   private PurchaseListener purchaseListener = new PurchaseFinishedListener(this);

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Pass on the activity result to the helper for handling
      if (billingHelper != null && !billingHelper.handleActivityResult(requestCode, resultCode, data))
         super.onActivityResult(requestCode, resultCode, data);
   }

   @Override
   public void onBackPressed()
   {
      if (getFragmentManager().getBackStackEntryCount() > 0)
         getFragmentManager().popBackStack();
      else
         super.onBackPressed();
   }

   public void onBuyClubmateButtonClicked(View button)
   {
      try
      {
         // Nothing happens when the helper is null; exceptions from starting the purchase flow are
         // logged, not rethrown.
         if (billingHelper != null)
            billingHelper.launchPurchaseFlow(this, "clubmate", 69482, purchaseListener, "");
      } catch (final Exception e)
      {
         AppUtils.logException(e);
      }
   }

   public void onBuyRedbullButtonClicked(View button)
   {
      try
      {
         if (billingHelper != null)
            billingHelper.launchPurchaseFlow(this, "redbull", 69482, purchaseListener, "");
      } catch (final Exception e)
      {
         AppUtils.logException(e);
      }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);

      setContentView(R.layout.activity_main);
      // Without session data billingHelper stays null, so every billing handler in this activity
      // does nothing.
      if (((ApplicationScope) getApplicationContext()).getSessionData() == null)
      {
         finish();
         final Intent launcher = new Intent(getApplicationContext(), LuncherActivity.class);
         startActivity(launcher);
      } else
      {
         getSupportActionBar().setDisplayHomeAsUpEnabled(true);

         getFragmentManager().beginTransaction().replace(R.id.container, new SupportFragment()).commit();

         final SharedPreferences settings = AppUtils.getPreferences(this);
         final String publicKey = settings.getString("SUPPORT_BASE64_ENCODED_PUBLIC_KEY", "");

         // Create the BillingHelper and setup it
         billingHelper = new BillingHelper(this, publicKey);
         // Setup is asynchronous; SetupFinishedListener queries the inventory once it succeeds.
         billingHelper.startSetup(new SetupFinishedListener(this));
      }
   }

   @Override
   protected void onDestroy()
   {
      super.onDestroy();

      try
      {
         if (billingHelper != null)
         {
            billingHelper.dispose();
            // Listeners test for this null to ignore callbacks that arrive after destruction.
            billingHelper = null;
         }
      } catch (final Exception e)
      {
         AppUtils.logException(e);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      boolean result = false;
      switch (item.getItemId())
      {
         case android.R.id.home:
            // The Up arrow pops pushed fragments or closes the activity exactly like Back.
            onBackPressed();
            result = true;
            break;
         default:
            result = super.onOptionsItemSelected(item);
            break;
      }
      return result;
   }

}
