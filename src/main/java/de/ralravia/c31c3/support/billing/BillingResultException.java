/*
 * Checked exception wrapping a BillingResult built from a response code and message, optionally
 * with a cause; the result's message becomes the exception message, and getResult returns that
 * same BillingResult.
 */
package de.ralravia.c31c3.support.billing;

/**
 * Class that represents in-app billing result exception
 *
 */
public final class BillingResultException extends Exception
{

   private BillingResult result = null;

   /**
    * @param responseCode
    * @param responseMessage
    */
   public BillingResultException(int responseCode, String responseMessage)
   {
      this(new BillingResult(responseCode, responseMessage));
   }

   /**
    * @param responseCode
    * @param responseMessage
    * @param ex
    */
   public BillingResultException(int responseCode, String responseMessage, Exception ex)
   {
      this(new BillingResult(responseCode, responseMessage), ex);
   }

   private BillingResultException(BillingResult result)
   {
      // Both public constructors funnel into the private two-argument one, so result is always a
      // newly built, non-null BillingResult after construction.
      this(result, null);
   }

   private BillingResultException(BillingResult result, Exception innerException)
   {
      super(result.message, innerException);
      this.result = result;
   }

   public final BillingResult getResult()
   {
      return result;
   }

}
