// Stand-in for the Mobile Core host (com.adobe.marketing.mobile): what a failed host call reports.
package com.adobe.marketing.mobile;

public class ExtensionError {

    private final String errorName;

    ExtensionError(String errorName) {
        this.errorName = errorName;
    }

    public String getErrorName() {
        return errorName;
    }

    @Override
    public String toString() {
        return errorName;
    }
}
