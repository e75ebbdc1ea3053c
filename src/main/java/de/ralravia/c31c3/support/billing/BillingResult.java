/*
 * The outcome of an in-app billing call: Google Play's response code and a message; response 0
 * (BILLING_RESPONSE_RESULT_OK) is a success, every other code a failure.
 */
package de.ralravia.c31c3.support.billing;

/**
 * Represents an in-app billing result
 *
 */
public final class BillingResult
{

   private final int response;
   final String      message;

   /**
    * @param response
    * @param message
    */
   public BillingResult(int response, String message)
   {
      this.response = response;
      this.message = message;
   }

   public final boolean isSuccess()
   {
      return response == 0;
   }

   public final boolean isFailure()
   {
      return !isSuccess();
   }

}
