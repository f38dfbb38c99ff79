// Stand-in for the Mobile Core host (com.adobe.marketing.mobile): an error the host hands to an
// extension's onUnexpectedError().
package com.adobe.marketing.mobile;

public class ExtensionUnexpectedError extends Exception {
}
