/*
 * A JSONObject holding an error's code, description and identifier, with a short readable form for
 * logs.
 */
package com.torvetia.sdkextension;

import org.json.JSONObject;

class ExtensionResult extends JSONObject {

    ExtensionResult(int code, String description, String identifier) {

        try {
            this.put("code", code);
            this.put("description", description);
            this.put("identifier", identifier);
        } catch (Exception ex) {
            LogManager.e("ExtensionResult", "Exception :" + ex.getLocalizedMessage());
        }
    }


    @Override
    public String toString() {

        // The literal text "null" is returned when a field can't be read, for example when a null
        // description left that key unset; the identifier is not included.
        String result = "null";
        try
        {
            result = "Code :"+this.getString("code") + " Description :"+this.getString("description");

        } catch(Exception ex) {
            LogManager.e("ExtensionResult","Exception in toString() :"+ex.getLocalizedMessage());
        }
        return result;
    }
}
