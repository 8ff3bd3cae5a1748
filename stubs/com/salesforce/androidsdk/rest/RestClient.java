// Stand-in for the Salesforce Mobile SDK's RestClient (sign-in service, not served by any registry):
// the signed-in user's REST client, which the project only receives (SalesforceActivityInterface
// .onResume) and never calls.
package com.salesforce.androidsdk.rest;

public class RestClient {
}
