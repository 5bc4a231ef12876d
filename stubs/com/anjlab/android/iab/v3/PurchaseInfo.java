// Stand-in for the anjlab Android In-App Billing library (not served by any registry here): the details of a purchase (the stand-in store never completes one).
package com.anjlab.android.iab.v3;

public class PurchaseInfo {
}
